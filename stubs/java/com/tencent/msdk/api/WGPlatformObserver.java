package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: where the answers of QQ and WeChat go.
 */
public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);

	void OnShareNotify(ShareRet ret);

	void OnWakeupNotify(WakeupRet ret);
}
