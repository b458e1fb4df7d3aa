package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: the game's ids at QQ and WeChat.
 */
public class MsdkBaseInfo {
	public String qqAppId;
	public String wxAppId;
}
