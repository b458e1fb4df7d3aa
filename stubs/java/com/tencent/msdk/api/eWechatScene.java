package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: where a WeChat share goes.
 */
public enum eWechatScene {
	WechatScene_Session, WechatScene_Timeline
}
