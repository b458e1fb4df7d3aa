package com.tencent.msdk.consts;

/**
 * Part of the plain stand-in for Tencent's MSDK: outcome flags. Other outcomes (cancelled, failed)
 * arrive as numbers in the QQ and WeChat apps' answers.
 */
public class CallbackFlag {
	public static final int eFlag_Succ = 0;
	public static final int eFlag_Error = -1;
	public static final int eFlag_QQ_NotInstall = 1004;
	public static final int eFlag_WX_NotInstall = 2000;
	public static final int eFlag_NeedSelectAccount = 3001;
	public static final int eFlag_NeedLogin = 3002;
}
