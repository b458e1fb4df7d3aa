package com.tencent.msdk.api;

import java.util.Vector;

/**
 * Part of the plain stand-in for Tencent's MSDK: a login, or the outcome of a login request.
 */
public class LoginRet {
	public int flag;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public Vector<TokenRet> token = new Vector<TokenRet>();
}
