package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: the account that QQ or WeChat started the game with.
 */
public class WakeupRet {
	public int platform;
	public String open_id;
}
