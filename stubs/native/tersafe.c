/* Plain stand-in for libtersafe, the native TerSafe anti-cheat library behind com.tencent.tp.TssSdk:
 * the JNI functions that the game calls, each doing nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_tencent_tp_TssSdk_init(JNIEnv *env, jclass cls, jobject info) {
}

JNIEXPORT void JNICALL Java_com_tencent_tp_TssSdk_setuserinfo(JNIEnv *env, jclass cls, jobject info) {
}

JNIEXPORT void JNICALL Java_com_tencent_tp_TssSdk_setgamestatus(JNIEnv *env, jclass cls, jobject info) {
}
