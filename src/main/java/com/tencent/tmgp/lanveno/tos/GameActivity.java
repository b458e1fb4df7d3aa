/*
 * Connects game scripts to a login, payment and sharing controller. Static Unity_* entry points
 * reach the single TencentController through getInstance(), and most of them post their work to
 * the UI thread. Results go back as pipe-separated strings, sent with UnitySendMessage to one
 * named GameObject. Values from the controller are URL-encoded so that a '|' inside the data
 * cannot split a field. The activity creates the controller in onCreate and forwards resume, pause
 * and new-intent events to it, so no entry point may run before onCreate has run.
 */
package com.tencent.tmgp.lanveno.tos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanveno.tos.plugins.GaTracker;
import com.pay.api.APPayResponseInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GameActivity extends UnityPlayerActivity {
	private static final String TAG = "TencentController";
	/**
	 * Name of the Unity GameObject that receives every callback; the constants below are method
	 * names on that object, so the two sides must match exactly.
	 */
	private static final String TENCENT_MANAGER = "TencentManager";
	private static final String GET_LOGIN_DATA_CALLBACK = "GetLoginDataCallBack";
	private static final String PURCHASE_LOGIN_CALLBACK = "GetLoginDataCallBack";
	private static final String PURCHASE_RESULT_CALLBACK = "PurchaseResultCallBack";
	private static final String SHARE_TO_TENCENT_CALLBACK = "ShareToTencentCallBack";
	private static final String TLOG_CALLBACK = "SendTLogMessage";
	private static final String DOWNLOAD_IMAGE_CALLBACK = "DownloadImageCallback";
	private static final String WAKEUP_NOTIFY_CALLBACK = "WakeUpNotifyCallBack";
	
	private static String msg = "";
	/**
	 * Created once in onCreate; the lifecycle forwards and every entry point use it without a null
	 * check.
	 */
	private TencentController tencentController;
	
	static {
        // Loaded in a static initializer so the native libraries are present before any instance
        // exists; a missing library makes class initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("NativeRQD");
        System.loadLibrary("tersafe");
    }

	public TencentController getTencentController() {
		return tencentController;
	}

	/**
	 * Casts Unity's current activity, so it works only while that activity is this GameActivity;
	 * any other activity makes the cast throw ClassCastException.
	 */
	public static GameActivity getInstance() {
		return (GameActivity) UnityPlayer.currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes the analytics tracker through GaTracker's static field before the controller
		// starts.
		GaTracker.easyTracker = EasyTracker.getInstance(this);


		// The guard keeps a single controller per activity instance; onResume, onPause and
		// onNewIntent rely on it being set here.
		if (tencentController == null) {
			tencentController = new TencentController(this);
			tencentController.onCreate(savedInstanceState);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		tencentController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		tencentController.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		tencentController.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static String GetLog() {
		return msg;
	}

	public static void Unity_Logout() {
		// Posted to the UI thread, so the call returns before the controller runs; the login
		// methods below work the same way.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().logout();
			}
		});
	}

	public static void Unity_LoginQQ(final String unityState) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().loginQQ(unityState);
			}
		});
	}

	public static void Unity_LoginWeChat(final String unityState) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().loginWeChat(unityState);
			}
		});
	}

	public static void Unity_LoginGuest(final String unityState) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().loginGuest(unityState);
			}
		});
	}

	/**
	 * Returns 1 when isWXInstalled is false, 2 when it is installed but isWXAPISupport is false,
	 * and otherwise 0.
	 */
	public static int Unity_IsWeChatReady() {
		if (!TencentController.isWXInstalled()) {
			return 1;
		} else if (!TencentController.isWXAPISupport()) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * API support is checked first: the result is 0 whenever isQQAPISupport is true, installed or
	 * not. Otherwise it is 2 if installed and 3 if not, so this method never returns 1.
	 */
	public static int Unity_IsQQReady() {
		if (TencentController.isQQInstalled(getInstance().getApplicationContext())) {
			return TencentController.isQQAPISupport(getInstance().getApplicationContext()) ? 0 : 2;
		} else {
			return TencentController.isQQAPISupport(getInstance().getApplicationContext()) ? 0 : 3;
		}
	}

	/**
	 * Joins eight URL-encoded fields with '|' in this order: openId, openKey, pf, pfKey, payToken,
	 * sessionType, sessionId, then the channel id. For example, an openId of "a b" is sent as
	 * "a+b". Returns an empty string when the controller has no login data.
	 */
	public static String Unity_GetLoginData() {
		String str = "";
		LoginData loginData = getInstance().getTencentController().getLoginData();
		if (loginData != null) {
			String channelID = getInstance().getTencentController().getChannelId();
			str = encode(loginData.openId) + "|" + encode(loginData.openKey) + "|" + encode(loginData.pf)
					+ "|" + encode(loginData.pfKey) + "|" + encode(loginData.payToken) + "|"
					+ encode(loginData.sessionType) + "|" + encode(loginData.sessionId) + "|"
					+ encode(channelID);
		}
		return str;
	}

	public static String Unity_GetAppId() {
		String aid = getInstance().getTencentController().getAppId();
		return encode(aid);
	}

	public static String Unity_GetAppKey() {
		String akey = getInstance().getTencentController().getAppKey();
		return encode(akey);
	}

	/**
	 * Appends error and unityState as fields 8 and 9, counting from zero. With no data, eight bars
	 * give eight empty fields, so error still lands at index 8 and the receiver parses a single
	 * layout.
	 */
	public static void getLoginDataCallback(String error, String unityState) {
		String res = Unity_GetLoginData();
		if (res != "") {
			UnityPlayer.UnitySendMessage(TENCENT_MANAGER, GET_LOGIN_DATA_CALLBACK, res + "|" + error + "|"
					+ unityState);
		} else {
			UnityPlayer.UnitySendMessage(TENCENT_MANAGER, GET_LOGIN_DATA_CALLBACK, "||||||||" + error + "|"
					+ unityState);
		}
	}

	/**
	 * Posts to the UI thread and passes imgUrl with null in the byte-array slot.
	 * Unity_ShareImageToTencent does the reverse: raw bytes with an empty imgUrl.
	 */
	public static void Unity_ShareToTencent(final String title, final String desc, final String url,
			final String imgUrl, final int length, final int shareType, final String platform,
			final String unityState) {
		Log.d(TAG, "Unity_ShareToTencent called");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().shareToTencent(title, desc, url, imgUrl, null, length,
						shareType, platform, unityState);
			}
		});
	}
	
	public static void Unity_ShareImageToTencent(final String title, final String desc, final String url,
			final byte[] imagedata, final int length, final int shareType, final String platform,
			final String unityState, final String fileTitle) {
		Log.d(TAG, "Unity_ShareImageToTencent called");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().shareImageToTencent(title, desc, url, "", imagedata, length,
						shareType, platform, unityState, fileTitle);
			}
		});
	}

	/**
	 * Runs on the caller's thread, unlike the posted entry points; the refresh, user-info,
	 * clear-image, web-view and account-check calls also run directly.
	 */
	public static void Unity_SetPaymentEnvironment(boolean bPaymentTest) {
		getInstance().getTencentController().SetPaymentEnvironment(bPaymentTest);
	}

	public static void Unity_Purchase(final int amt, final int num, final String platform,
			final String unityState) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().getTencentController().purchase(amt, num, platform, unityState);
			}
		});
	}

	/**
	 * Returns the whole login-data string, not only the token, or an empty string once the
	 * controller reports the pay token expired; callers cannot tell expiry apart from no login.
	 */
	public static String Unity_GetPayToken() {
		return getInstance().getTencentController().isPayTokenExpired() ? "" : Unity_GetLoginData();
	}

	public static String Unity_GetAccessToken() {
		return getInstance().getTencentController().isAccessTokenExpired() ? "" : Unity_GetLoginData();
	}

	public static void Unity_RefreshToken(String platform, String unityState) {
		getInstance().getTencentController().refreshToken(platform, unityState);
	}
	


	public static void Unity_SafeSetUserInfo(String platform) {
		// Maps the platform name case-insensitively through LoginData.getPlatform; unknown names
		// become NONE.
		getInstance().getTencentController().terSafeSetUserData(LoginData.getPlatform(platform));
	}

	public static void purchaseLoginCallBack(String error, String unityState) {
		String res = Unity_GetLoginData();
		if (res != null) {
			UnityPlayer.UnitySendMessage(TENCENT_MANAGER, GET_LOGIN_DATA_CALLBACK, res + "|" + error + "|"
					+ unityState);
		} else {
			UnityPlayer.UnitySendMessage(TENCENT_MANAGER, PURCHASE_RESULT_CALLBACK, "||||||||" + error
					+ "|" + unityState);
		}
	}

	/**
	 * Builds ten URL-encoded fields in order, from resultCode through payReserve3, then appends
	 * unityState as an eleventh.
	 */
	public static void purchaseResultCallBack(APPayResponseInfo payResponseInfo, String unityState) {
		String result;
		// A resultCode of -1 becomes "3" followed by nine bars: field 0 is "3", fields 1 to 8 are
		// empty and field 9 holds the text. This keeps the ten-field layout of the normal branch.
		if (payResponseInfo.resultCode == -1) {
			result = "3|||||||||Relogin Failed";
		} else {
			result = encode(payResponseInfo.resultCode) + "|" + encode(payResponseInfo.realSaveNum) + "|"
					+ encode(payResponseInfo.payChannel) + "|" + encode(payResponseInfo.payState) + "|"
					+ encode(payResponseInfo.provideState) + "|" + encode(payResponseInfo.resultMsg) + "|"
					+ encode(payResponseInfo.extendInfo) + "|" + encode(payResponseInfo.payReserve1) + "|"
					+ encode(payResponseInfo.payReserve2) + "|" + encode(payResponseInfo.payReserve3);
		}
		UnityPlayer.UnitySendMessage(TENCENT_MANAGER, PURCHASE_RESULT_CALLBACK, result + "|" + unityState);
	}

	/**
	 * Integers need no escaping and go through String.valueOf, so -1 becomes "-1".
	 */
	private static String encode(int value) {
		return String.valueOf(value);
	}

	/**
	 * Encodes with UTF-8, so '|' becomes %7C and cannot split fields; if the encoding is rejected,
	 * the value becomes an empty string.
	 */
	private static String encode(String oriString) {
		String outString = "";
		try {
			outString = URLEncoder.encode(oriString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return outString;
	}

	/**
	 * Error and state are sent as they are, separated by a single '|'.
	 */
	public static void shareToTencentCallBack(String error, String unityState) {
		UnityPlayer.UnitySendMessage(TENCENT_MANAGER, SHARE_TO_TENCENT_CALLBACK, error + "|" + unityState);
	}
	
	public static void Unity_ClearShareImage(){
		getInstance().getTencentController().clearShareImageToQQCache();
	}
	
	public static void tlogCallBack(String info){
		UnityPlayer.UnitySendMessage(TENCENT_MANAGER, TLOG_CALLBACK, info);
	}
	
	/**
	 * Pairs URLs and names by index on the UI thread; fileName must be at least as long as
	 * imageUrl, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public static void Unity_BatchDownloadImage(final String[] imageUrl, final String[] fileName){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < imageUrl.length; i++){
					getInstance().getTencentController().downloadImage(imageUrl[i], fileName[i]);
				}
			}
		});

	}
	
	public static void batchDownloadImageCallBack(String filePath){
		UnityPlayer.UnitySendMessage(TENCENT_MANAGER, DOWNLOAD_IMAGE_CALLBACK, filePath);
	}
	
	/**
	 * Sends the flag as its decimal string, so 1 becomes "1".
	 */
	public static void WakeUpNotifyCallBack(int flag){
		UnityPlayer.UnitySendMessage(TENCENT_MANAGER, 
				WAKEUP_NOTIFY_CALLBACK, String.valueOf(flag));
	}
	
	public static void Unity_OpenMSDKWebView(final String url){
		getInstance().getTencentController().OpenMSDKURL(url);
	}
	
	public static void Unity_CheckAccountAndPlatform(){
		getInstance().getTencentController().CheckAccountAndPlatform();
	}
}
