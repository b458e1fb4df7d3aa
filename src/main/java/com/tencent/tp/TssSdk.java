/*
 * Declares static native entry points bound to the tersafe library, which loads when the class
 * initializes; setsenddatatosvrcb registers an ISendDataToSvr callback object.
 */
package com.tencent.tp;

public class TssSdk {
	static{
		System.loadLibrary("tersafe");
	}

	public static native void init(TssSdkInitInfo init);
	
	public static native void setsenddatatosvrcb(ISendDataToSvr p);
	
	public static interface ISendDataToSvr{
		int sendDataToSvr(byte[] ubData, int ubData_len);
	}
	
	public static native void setuserinfo(TssSdkUserInfo info);
	
	public static native void setgamestatus(TssSdkGameStatusInfo info);
}
