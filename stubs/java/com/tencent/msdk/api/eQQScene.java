package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: where a QQ share goes.
 */
public enum eQQScene {
	QQScene_QZone, QQScene_Session
}
