/*
 * Static bridge for in-app payment. Show opens PaymentActivity on the payment page, and the result
 * methods forward the outcome to Unity as OnPaymentCancel, OnPaymentFailure, OnPaymentPending or
 * OnPaymentSuccess messages sent through UnityMessage.
 */
package com.lanveno.tos.plugins;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

//----------------------------------------------------------------------------------------------------------------------

public class Payment {

	public static final String EXTRA_GOTO_URL = "gotoUrl";

	//------------------------------------------------------------------------------------------------------------------
	
	public static void Cancel() {
		UnityMessage.Send("OnPaymentCancel");
	}

	public static void Failure(String result) {
		// The result text is not passed on, so Unity receives only the method name with an empty
		// parameter.
		UnityMessage.Send("OnPaymentFailure");
	}

	public static void Pending() {
		UnityMessage.Send("OnPaymentPending");
	}

	//Open the payment page for the given url
	public static void Show(String url) {
		Intent intent = new Intent(UnityPlayer.currentActivity, PaymentActivity.class);
		// PaymentActivity reads the page address from this extra.
		intent.putExtra(BaseWebViewActivity.EXTRA_GOTO_URL, url);

		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	public static void Success() {
		UnityMessage.Send("OnPaymentSuccess");
	}

	public static void Success(String diamond, String totalDiamond) {
		// The two amounts are joined with a bar. For example, "100" and "2500" are sent as
		// "100|2500".
		UnityMessage.Send("OnPaymentSuccess", diamond + "|" + totalDiamond);
	}
	
	//------------------------------------------------------------------------------------------------------------------
}

//----------------------------------------------------------------------------------------------------------------------
