/*
 * Each MSDK request is matched to its later notification through one pending slot per kind. login,
 * refreshToken and purchase store Unity's state string, and whether a purchase asked for the
 * login, before calling MSDK; OnLoginNotify reads both back. The share methods do the same with
 * shareState for OnShareNotify, and OnWakeupNotify keeps the wake-up for CheckAccountAndPlatform.
 * GameActivity forwards its lifecycle here: onCreate sets up MSDK and TerSafe and registers this
 * observer, and the other lifecycle methods report focus and returning intents. Tokens, app
 * settings and the Midas session come from MSDK's login record, read anew on every call.
 */
package com.tencent.tmgp.lanveno.tos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanveno.network.ApiConnectTaskBitmap;
import com.lanveno.network.IAsyncTaskCompleteListener;
import com.pay.api.APPayGameService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.consts.TokenType;
import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkGameStatusInfo;
import com.tencent.tp.TssSdkInitInfo;
import com.tencent.tp.TssSdkUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Joins GameActivity to the Tencent services: MSDK for sign-in and share with QQ and WeChat, Midas
 * for payment and TerSafe for anti-cheat. Results go to Unity through GameActivity's static
 * callbacks, with MSDK's flag as text ("0" for success).
 */
public class TencentController implements WGPlatformObserver {
	/**
	 * Tag for the Log.e calls when a share image or a downloaded image cannot be written.
	 */
	private static final String TAG = "TencentController";
	/**
	 * Name of the subfolder of the app's cache folder that holds images written for sharing.
	 */
	private static final String SHARE_CACHE = "share";
	/** Unity's shareType for the timeline or QZone; any other value shares to a friend. */
	private static final int SHARE_TO_ALL = 1;

	/**
	 * Used for resources, the cache and files folders, display metrics and the launch intent.
	 */
	private final GameActivity activity;
	/**
	 * Unity's state string for the newest login or token refresh. A second request before the
	 * first notification overwrites it, so only one login can be pending at a time.
	 */
	private String loginState = "";
	/**
	 * Tells OnLoginNotify how to report the next login. OnLoginNotify sets it back to false after
	 * one purchase login.
	 */
	private boolean purchaseLogin = false;
	/**
	 * Unity's state string for the newest share, sent back with OnShareNotify's flag or with a
	 * write error.
	 */
	private String shareState = "";
	/**
	 * The newest wake-up from QQ or WeChat. It stays null until the first one arrives, and it is
	 * kept so CheckAccountAndPlatform can compare again later.
	 */
	private WakeupRet lastWakeup;

	public TencentController(GameActivity activity) {
		this.activity = activity;
	}

	/**
	 * Initializes MSDK with the QQ and WeChat app ids, then registers this observer, then starts
	 * TerSafe with the game id from resources. The observer is set before the launch intent is
	 * handed to MSDK, so a notification that handling raises finds this controller.
	 */
	public void onCreate(Bundle savedInstanceState) {
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = activity.getString(R.string.qq_app_id);
		baseInfo.wxAppId = activity.getString(R.string.wx_app_id);
		WGPlatform.Initialized(activity, baseInfo);
		WGPlatform.WGSetObserver(this);
		TssSdk.init(new TssSdkInitInfo(activity.getResources().getInteger(R.integer.tersafe_game_id)));
		// the game may have been started from QQ or WeChat
		WGPlatform.handleCallback(activity.getIntent());
	}

	public void onResume() {
		// TerSafe is told the game is in front (status 1) whenever the activity resumes.
		TssSdk.setgamestatus(new TssSdkGameStatusInfo(TssSdkGameStatusInfo.GAME_STATUS_FRONTEND));
	}

	public void onPause() {
		// Status 2 marks the game as in the background while the activity is paused.
		TssSdk.setgamestatus(new TssSdkGameStatusInfo(TssSdkGameStatusInfo.GAME_STATUS_BACKEND));
	}

	public void onNewIntent(Intent intent) {
		// Intents that bring the game back from QQ or WeChat go to MSDK, which answers through
		// this observer.
		WGPlatform.handleCallback(intent);
	}

	/**
	 * Each of these three entry points asks for a plain login, so its answer reaches Unity through
	 * getLoginDataCallback.
	 */
	public void loginQQ(String unityState) {
		login(EPlatform.ePlatform_QQ, unityState, false);
	}

	public void loginWeChat(String unityState) {
		login(EPlatform.ePlatform_Weixin, unityState, false);
	}

	public void loginGuest(String unityState) {
		login(EPlatform.ePlatform_Guest, unityState, false);
	}

	/**
	 * The answer goes to Unity as a login, or as the login that a purchase needed.
	 */
	private void login(EPlatform platform, String unityState, boolean forPurchase) {
		// The state is stored before WGLogin, so it is in place whenever OnLoginNotify is called.
		loginState = unityState;
		purchaseLogin = forPurchase;
		WGPlatform.WGLogin(platform);
	}

	public void logout() {
		WGPlatform.WGLogout();
	}

	public static boolean isWXInstalled() {
		return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
	}

	public static boolean isWXAPISupport() {
		return WGPlatform.WGIsPlatformSupportApi(EPlatform.ePlatform_Weixin);
	}

	public static boolean isQQInstalled(Context context) {
		return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
	}

	public static boolean isQQAPISupport(Context context) {
		return WGPlatform.WGIsPlatformSupportApi(EPlatform.ePlatform_QQ);
	}

	/**
	 * The three known platforms map one to one. Any other constant gives ePlatform_None.
	 */
	private static EPlatform toEPlatform(LoginData.LoginPlatform platform) {
		switch (platform) {
		case QQ:
			return EPlatform.ePlatform_QQ;
		case WECHAT:
			return EPlatform.ePlatform_Weixin;
		case GUEST:
			return EPlatform.ePlatform_Guest;
		default:
			return EPlatform.ePlatform_None;
		}
	}

	/**
	 * WGGetLoginRecord fills ret and returns the record's platform value. A result of
	 * ePlatform_None means there is no login, and this method then gives null.
	 */
	private static LoginRet getLoginRecord() {
		LoginRet ret = new LoginRet();
		return WGPlatform.WGGetLoginRecord(ret) == EPlatform.ePlatform_None.val() ? null : ret;
	}

	/**
	 * The login's token of this type; an empty one, expired, when the login carries none.
	 */
	private static TokenRet getToken(LoginRet ret, int type) {
		// The first token of the requested type wins.
		for (TokenRet token : ret.token) {
			if (token.type == type) {
				return token;
			}
		}
		return new TokenRet();
	}

	private static int accessTokenType(int platform) {
		// For example, QQ gives eToken_QQ_Access, WeChat gives eToken_WX_Access, and any other
		// platform value, guest included, gives eToken_Guest_Access.
		if (platform == EPlatform.ePlatform_QQ.val()) {
			return TokenType.eToken_QQ_Access;
		}
		return platform == EPlatform.ePlatform_Weixin.val() ? TokenType.eToken_WX_Access : TokenType.eToken_Guest_Access;
	}

	/**
	 * QQ pays with its own pay token; WeChat and guests pay with the access token.
	 */
	private static int payTokenType(int platform) {
		return platform == EPlatform.ePlatform_QQ.val() ? TokenType.eToken_QQ_Pay : accessTokenType(platform);
	}

	/**
	 * The current login with the session values that Midas takes for its platform; null when there
	 * is none.
	 */
	public LoginData getLoginData() {
		// Both tokens are taken from the same record, so they belong to the same login.
		LoginRet ret = getLoginRecord();
		if (ret == null) {
			return null;
		}
		String accessToken = getToken(ret, accessTokenType(ret.platform)).value;
		// For WeChat and guests this reads the same token as the access token.
		String payToken = getToken(ret, payTokenType(ret.platform)).value;
		if (ret.platform == EPlatform.ePlatform_QQ.val()) {
			// The last two arguments are fixed strings chosen by platform. purchase passes them on
			// to Midas as the session id and session type.
			return new LoginData(LoginData.LoginPlatform.QQ, ret.open_id, accessToken, ret.pf, ret.pf_key, payToken,
					"kp_actoken", "openid");
		} else if (ret.platform == EPlatform.ePlatform_Weixin.val()) {
			return new LoginData(LoginData.LoginPlatform.WECHAT, ret.open_id, accessToken, ret.pf, ret.pf_key,
					payToken, "wc_actoken", "hy_gameid");
		}
		// Any platform other than QQ or WeChat is reported as GUEST.
		return new LoginData(LoginData.LoginPlatform.GUEST, ret.open_id, accessToken, ret.pf, ret.pf_key, payToken,
				"st_dummy", "hy_gameid");
	}

	public String getChannelId() {
		return activity.getString(R.string.msdk_channel_id);
	}

	public String getAppId() {
		return getPlatformSetting(R.string.wx_app_id, R.string.qq_app_id);
	}

	public String getAppKey() {
		return getPlatformSetting(R.string.wx_app_key, R.string.qq_app_key);
	}

	/**
	 * WeChat's setting for a WeChat login, QQ's for QQ and guest logins, "" without a login.
	 */
	private String getPlatformSetting(int weChatId, int qqId) {
		// Calls getLoginData, which reads the login record anew on every call.
		LoginData loginData = getLoginData();
		if (loginData == null) {
			return "";
		}
		// A guest login reads the QQ resource.
		return activity.getString(loginData.platform == LoginData.LoginPlatform.WECHAT ? weChatId : qqId);
	}

	private static boolean isExpired(TokenRet token) {
		// Expiration is in seconds, so the time now is cut to whole seconds. An expiration equal
		// to now already counts as expired: with expiration 1000 and now 1000999 ms, 1000 <= 1000
		// gives true.
		return token.expiration <= System.currentTimeMillis() / 1000L;
	}

	public boolean isPayTokenExpired() {
		LoginRet ret = getLoginRecord();
		// No login counts as an expired token.
		return ret == null || isExpired(getToken(ret, payTokenType(ret.platform)));
	}

	public boolean isAccessTokenExpired() {
		LoginRet ret = getLoginRecord();
		return ret == null || isExpired(getToken(ret, accessTokenType(ret.platform)));
	}

	/**
	 * WeChat refreshes its access token; the other platforms log in again.
	 */
	public void refreshToken(String platform, String unityState) {
		// Unity names the platform as a string, which LoginData.getPlatform turns into the enum.
		LoginData.LoginPlatform loginPlatform = LoginData.getPlatform(platform);
		if (loginPlatform == LoginData.LoginPlatform.WECHAT) {
			// The state is set as login() would set it, and purchaseLogin is cleared, so any login
			// notification that follows goes to Unity as a plain login.
			loginState = unityState;
			purchaseLogin = false;
			WGPlatform.WGRefreshWXToken();
		} else {
			login(toEPlatform(loginPlatform), unityState, false);
		}
	}

	/**
	 * Each login notification reaches Unity once. A plain login goes to getLoginDataCallback, even
	 * on failure. A purchase login goes to purchaseLoginCallBack on success, or is reported as a
	 * failed purchase result otherwise.
	 */
	@Override
	public void OnLoginNotify(LoginRet ret) {
		// The flag is sent as decimal text, so eFlag_Succ becomes "0".
		String flag = String.valueOf(ret.flag);
		if (ret.flag == CallbackFlag.eFlag_Succ) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// A successful login also logs the device as model|release|width|height, for example
			// "ModelX|10|1080|1920".
			GameActivity.tlogCallBack(Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + metrics.widthPixels + "|"
					+ metrics.heightPixels);
		}
		if (!purchaseLogin) {
			GameActivity.getLoginDataCallback(flag, loginState);
			return;
		}
		// Cleared before any callback, so the next login is plain unless purchase asks again.
		purchaseLogin = false;
		if (ret.flag == CallbackFlag.eFlag_Succ) {
			GameActivity.purchaseLoginCallBack(flag, loginState);
		} else {
			// A failed purchase login ends the purchase: resultCode is -1 and every other field
			// keeps its default.
			APPayResponseInfo info = new APPayResponseInfo();
			info.resultCode = -1;
			GameActivity.purchaseResultCallBack(info, loginState);
		}
	}

	public void shareToTencent(String title, String desc, String url, String imgUrl, byte[] imgData, int length,
			int shareType, String platform, String unityState) {
		// Overwrites any earlier pending share state.
		shareState = unityState;
		// Only a string that LoginData maps to QQ shares to QQ, which takes an image URL. Every
		// other platform shares to WeChat with the raw image bytes.
		if (LoginData.getPlatform(platform) == LoginData.LoginPlatform.QQ) {
			WGPlatform.WGSendToQQ(toQQScene(shareType), title, desc, url, imgUrl);
		} else {
			WGPlatform.WGSendToWeixinWithUrl(toWechatScene(shareType), title, desc, url, imgData);
		}
	}

	/**
	 * The image goes to the file fileTitle in the share cache, and that file is shared.
	 */
	public void shareImageToTencent(String title, String desc, String url, String imgUrl, byte[] imgData, int length,
			int shareType, String platform, String unityState, String fileTitle) {
		shareState = unityState;
		// Written into the share cache under fileTitle, so a later share with the same title
		// overwrites the file.
		File file = new File(getShareCache(), fileTitle);
		try {
			writeFile(file, imgData);
		} catch (IOException e) {
			Log.e(TAG, "shareImageToTencent: cannot write " + file, e);
			// A failed write is reported at once as eFlag_Error with this share's state, and
			// nothing is sent to QQ or WeChat.
			GameActivity.shareToTencentCallBack(String.valueOf(CallbackFlag.eFlag_Error), unityState);
			return;
		}
		if (LoginData.getPlatform(platform) == LoginData.LoginPlatform.QQ) {
			// The SDKs get the file's absolute path.
			WGPlatform.WGSendToQQWithPhoto(toQQScene(shareType), file.getAbsolutePath());
		} else {
			WGPlatform.WGSendToWeixinWithPhotoPath(toWechatScene(shareType), file.getAbsolutePath());
		}
	}

	private static eQQScene toQQScene(int shareType) {
		// SHARE_TO_ALL (1) picks QZone; any other value, such as 0 or 2, picks a single chat.
		return shareType == SHARE_TO_ALL ? eQQScene.QQScene_QZone : eQQScene.QQScene_Session;
	}

	private static eWechatScene toWechatScene(int shareType) {
		return shareType == SHARE_TO_ALL ? eWechatScene.WechatScene_Timeline : eWechatScene.WechatScene_Session;
	}

	private File getShareCache() {
		// mkdirs runs on every call. If the folder already exists it does nothing, so callers
		// always get the folder's path.
		File dir = new File(activity.getCacheDir(), SHARE_CACHE);
		dir.mkdirs();
		return dir;
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		// The finally block closes the stream even when write throws, and the IOException still
		// reaches the caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	@Override
	public void OnShareNotify(ShareRet ret) {
		// Reported with the state of the newest share call, so an older share's answer would carry
		// a newer state.
		GameActivity.shareToTencentCallBack(String.valueOf(ret.flag), shareState);
	}

	public void clearShareImageToQQCache() {
		// Deletes each entry directly inside the share cache folder.
		for (File file : getShareCache().listFiles()) {
			file.delete();
		}
	}

	public void SetPaymentEnvironment(boolean test) {
		// true selects Midas's "test" environment; false selects "release".
		APPayGameService.SetEnv(test ? "test" : "release");
	}

	/**
	 * With a live pay token Midas is asked to pay; with an expired one the player logs in again
	 * first, and Unity hears of that login through purchaseLoginCallBack.
	 */
	public void purchase(int amt, int num, String platform, final String unityState) {
		// An expired or missing pay token starts a purchase login and ends this call. No payment
		// is made here; Unity hears the login through OnLoginNotify.
		if (isPayTokenExpired()) {
			login(toEPlatform(LoginData.getPlatform(platform)), unityState, true);
			return;
		}
		// isPayTokenExpired is false only when a login record exists, so getLoginData finds one
		// here.
		LoginData loginData = getLoginData();
		APPayGameService.SaveGameCoinsWithNum(loginData.openId, loginData.payToken, loginData.sessionId,
				loginData.sessionType, loginData.pf, loginData.pfKey, amt, num, new IAPPayGameServiceCallBack() {
					@Override
					public void PayGameServiceCallBack(APPayResponseInfo info) {
						// Each payment answers with the state of its own call, captured in the
						// callback, unlike logins and shares.
						GameActivity.purchaseResultCallBack(info, unityState);
					}
				});
	}

	public void terSafeSetUserData(LoginData.LoginPlatform platform) {
		// QQ maps to ENTRYID_QZONE, WeChat to ENTRYID_MM, and any other value, null included, to
		// ENTRYID_OTHERS.
		int entryId = platform == LoginData.LoginPlatform.QQ ? TssSdkUserInfo.ENTRYID_QZONE
				: platform == LoginData.LoginPlatform.WECHAT ? TssSdkUserInfo.ENTRYID_MM : TssSdkUserInfo.ENTRYID_OTHERS;
		LoginData loginData = getLoginData();
		// Without a login, TerSafe gets an empty open id.
		TssSdk.setuserinfo(new TssSdkUserInfo(entryId, loginData == null ? "" : loginData.openId));
	}

	/**
	 * Saves the image as fileName in the app's files and hands Unity its path, or "" when the fetch
	 * failed.
	 */
	public void downloadImage(String url, String fileName) {
		// The third argument, fileName, comes back as param in onTaskComplete, as
		// ApiConnectTaskTest shows for the bitmap task.
		new ApiConnectTaskBitmap(new IAsyncTaskCompleteListener<Bitmap>() {
			@Override
			public void onTaskComplete(int requestId, Bitmap result, String param) {
				String path = "";
				if (result != null) {
					// Saved under the app's files folder, so an existing file with the same name
					// is overwritten.
					File file = new File(activity.getFilesDir(), param);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					// The bitmap is always re-encoded as PNG, whatever format it was fetched in.
					// PNG ignores the quality value of 100.
					result.compress(Bitmap.CompressFormat.PNG, 100, png);
					try {
						writeFile(file, png.toByteArray());
						path = file.getAbsolutePath();
					} catch (IOException e) {
						Log.e(TAG, "downloadImage: cannot write " + file, e);
					}
				}
				// Unity is always called once per download: with the absolute path on success, or
				// with "" when there was no bitmap or the write failed.
				GameActivity.batchDownloadImageCallBack(path);
			}
		}, 0, fileName, activity, null, false).execute(url);
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		// Kept before the check, so a later call of the public CheckAccountAndPlatform compares
		// this same wake-up.
		lastWakeup = ret;
		CheckAccountAndPlatform();
	}

	/**
	 * Compares the last wake-up's account with the current login: eFlag_Succ when they are the
	 * same, eFlag_NeedLogin without a login, eFlag_NeedSelectAccount for another account.
	 */
	public void CheckAccountAndPlatform() {
		// Nothing is reported before the first wake-up.
		if (lastWakeup == null) {
			return;
		}
		LoginRet ret = getLoginRecord();
		if (ret == null) {
			GameActivity.WakeUpNotifyCallBack(CallbackFlag.eFlag_NeedLogin);
		} else if (ret.platform == lastWakeup.platform && ret.open_id.equals(lastWakeup.open_id)) {
			GameActivity.WakeUpNotifyCallBack(CallbackFlag.eFlag_Succ);
		} else {
			GameActivity.WakeUpNotifyCallBack(CallbackFlag.eFlag_NeedSelectAccount);
		}
	}

	public void OpenMSDKURL(String url) {
		// The page is opened by MSDK itself.
		WGPlatform.WGOpenUrl(url);
	}
}
