package com.pay.api;

import android.util.Log;

/**
 * Plain stand-in for Tencent's Midas pay service. It charges nothing and answers every payment as
 * unpaid (cancelled); only a test's own call to setPaidForTest makes it answer paid.
 */
public class APPayGameService {
	public static final int PAYRESULT_SUCC = 0;
	public static final int PAYRESULT_CANCEL = 2;
	private static String env = "release";
	private static boolean paid = false;

	public static void SetEnv(String env) {
		APPayGameService.env = env;
	}

	public static String GetEnv() {
		return env;
	}

	public static void setPaidForTest(boolean paid) {
		APPayGameService.paid = paid;
	}

	public static void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
			String pf, String pfKey, int amt, int num, IAPPayGameServiceCallBack callBack) {
		Log.i("Midas", env + ": " + userId + " " + sessionType + " buys " + num + " for " + amt + (paid ? ", paid" : ", unpaid"));
		APPayResponseInfo info = new APPayResponseInfo();
		info.resultCode = paid ? PAYRESULT_SUCC : PAYRESULT_CANCEL;
		info.realSaveNum = paid ? num : 0;
		info.payState = paid ? 0 : 1;
		info.provideState = paid ? 0 : -1;
		callBack.PayGameServiceCallBack(info);
	}
}
