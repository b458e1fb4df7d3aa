package com.tencent.msdk.consts;

/**
 * Part of the plain stand-in for Tencent's MSDK: the kinds of token a login carries.
 */
public class TokenType {
	public static final int eToken_QQ_Access = 1;
	public static final int eToken_QQ_Pay = 2;
	public static final int eToken_WX_Access = 3;
	public static final int eToken_Guest_Access = 7;
}
