package com.tencent.msdk.api;

/**
 * Part of the plain stand-in for Tencent's MSDK: the outcome of a share.
 */
public class ShareRet {
	public int flag;
	public int platform;
}
