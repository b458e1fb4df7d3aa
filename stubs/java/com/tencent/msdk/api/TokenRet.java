package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: one token of a login; expiration is in seconds
 * since the epoch.
 */
public class TokenRet {
	public int type;
	public String value = "";
	public long expiration;
}
