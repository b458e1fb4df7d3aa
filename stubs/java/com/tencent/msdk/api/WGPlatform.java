package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.msdk.consts.CallbackFlag;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.consts.TokenType;

import java.util.UUID;

/**
 * Plain stand-in for Tencent's MSDK, the sign-in and share service of QQ and WeChat. The QQ and
 * WeChat apps are other apps on the device: this class looks them up through the PackageManager,
 * starts them with an intent (ACTION_LOGIN, ACTION_REFRESH or ACTION_SHARE, with the game's app id
 * and package) and takes their answers from the intents that come back to the game (handleCallback).
 * An answer has the request's action and the extras "flag" and "platform"; a login answer also
 * carries the account: "open_id", "access_token", "pay_token", "pf", "pf_key", "access_token_expire"
 * and "pay_token_expire" (seconds since the epoch). An intent with an account and no such action is a
 * wake-up. The current login is kept in the app's preferences; a guest login makes one local guest id
 * and keeps it.
 */
public class WGPlatform {
	public static final String ACTION_LOGIN = "com.tencent.msdk.LOGIN";
	public static final String ACTION_REFRESH = "com.tencent.msdk.REFRESH";
	public static final String ACTION_SHARE = "com.tencent.msdk.SHARE";
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String WX_PACKAGE = "com.tencent.mm";
	/** The oldest app versions (versionCode) whose sign-in and share API this service speaks. */
	public static final int QQ_API_VERSION = 100;
	public static final int WX_API_VERSION = 600;
	private static final String[] ACCOUNT = { "open_id", "pf", "pf_key", "access_token", "pay_token" };

	private static Activity activity;
	private static MsdkBaseInfo baseInfo;
	private static WGPlatformObserver observer;

	public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
		WGPlatform.activity = activity;
		WGPlatform.baseInfo = baseInfo;
	}

	public static void WGSetObserver(WGPlatformObserver observer) {
		WGPlatform.observer = observer;
	}

	public static boolean WGIsPlatformInstalled(EPlatform platform) {
		return version(platform) >= 0;
	}

	public static boolean WGIsPlatformSupportApi(EPlatform platform) {
		return version(platform) >= (platform == EPlatform.ePlatform_QQ ? QQ_API_VERSION : WX_API_VERSION);
	}

	public static void WGLogin(EPlatform platform) {
		if (platform != EPlatform.ePlatform_Guest) {
			send(platform, new Intent(ACTION_LOGIN));
			return;
		}
		SharedPreferences guest = activity.getSharedPreferences("msdk_guest", Context.MODE_PRIVATE);
		String guestId = guest.getString("guest_id", null);
		if (guestId == null) {
			guestId = "G_" + UUID.randomUUID();
			guest.edit().putString("guest_id", guestId).commit();
		}
		// a guest's key is made here and does not expire
		handleCallback(new Intent(ACTION_LOGIN).putExtra("flag", CallbackFlag.eFlag_Succ)
				.putExtra("platform", platform.val()).putExtra("open_id", guestId)
				.putExtra("access_token", UUID.randomUUID().toString()).putExtra("access_token_expire", Long.MAX_VALUE));
	}

	public static void WGLogout() {
		login().edit().clear().commit();
	}

	/**
	 * Fills ret with the current login and returns its platform, ePlatform_None's value when there
	 * is none.
	 */
	public static int WGGetLoginRecord(LoginRet ret) {
		SharedPreferences login = login();
		ret.platform = login.getInt("platform", EPlatform.ePlatform_None.val());
		ret.open_id = login.getString("open_id", "");
		ret.pf = login.getString("pf", "");
		ret.pf_key = login.getString("pf_key", "");
		int accessType = ret.platform == EPlatform.ePlatform_QQ.val() ? TokenType.eToken_QQ_Access
				: ret.platform == EPlatform.ePlatform_Weixin.val() ? TokenType.eToken_WX_Access : TokenType.eToken_Guest_Access;
		ret.token.add(token(accessType, login.getString("access_token", ""), login.getLong("access_token_expire", 0)));
		if (ret.platform == EPlatform.ePlatform_QQ.val()) {
			ret.token.add(token(TokenType.eToken_QQ_Pay, login.getString("pay_token", ""), login.getLong("pay_token_expire", 0)));
		}
		return ret.platform;
	}

	public static void WGRefreshWXToken() {
		send(EPlatform.ePlatform_Weixin, new Intent(ACTION_REFRESH).putExtra("open_id", login().getString("open_id", "")));
	}

	public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl) {
		send(EPlatform.ePlatform_QQ, new Intent(ACTION_SHARE).putExtra("scene", scene.name()).putExtra("title", title)
				.putExtra("desc", desc).putExtra("url", url).putExtra("image_url", imgUrl));
	}

	public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
		send(EPlatform.ePlatform_QQ, new Intent(ACTION_SHARE).putExtra("scene", scene.name()).putExtra("image_path", imgFilePath));
	}

	public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url, byte[] thumbImgData) {
		send(EPlatform.ePlatform_Weixin, new Intent(ACTION_SHARE).putExtra("scene", scene.name()).putExtra("title", title)
				.putExtra("desc", desc).putExtra("url", url).putExtra("thumb", thumbImgData));
	}

	public static void WGSendToWeixinWithPhotoPath(eWechatScene scene, String imgPath) {
		send(EPlatform.ePlatform_Weixin, new Intent(ACTION_SHARE).putExtra("scene", scene.name()).putExtra("image_path", imgPath));
	}

	public static void WGOpenUrl(String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Takes an answer of QQ or WeChat, or a wake-up, to the observer; false when the intent is
	 * neither.
	 */
	public static boolean handleCallback(Intent intent) {
		String action = intent.getAction();
		int flag = intent.getIntExtra("flag", CallbackFlag.eFlag_Error);
		int platform = intent.getIntExtra("platform", EPlatform.ePlatform_None.val());
		if (ACTION_SHARE.equals(action)) {
			ShareRet ret = new ShareRet();
			ret.flag = flag;
			ret.platform = platform;
			observer.OnShareNotify(ret);
		} else if (ACTION_LOGIN.equals(action) || ACTION_REFRESH.equals(action)) {
			LoginRet ret = new LoginRet();
			if (flag == CallbackFlag.eFlag_Succ) {
				SharedPreferences.Editor editor = login().edit().putInt("platform", platform)
						.putLong("access_token_expire", intent.getLongExtra("access_token_expire", 0))
						.putLong("pay_token_expire", intent.getLongExtra("pay_token_expire", 0));
				for (String key : ACCOUNT) {
					editor.putString(key, intent.getStringExtra(key));
				}
				editor.commit();
				WGGetLoginRecord(ret);
			}
			ret.flag = flag;
			ret.platform = platform;
			observer.OnLoginNotify(ret);
		} else if (intent.hasExtra("open_id")) {
			WakeupRet ret = new WakeupRet();
			ret.platform = platform;
			ret.open_id = intent.getStringExtra("open_id");
			observer.OnWakeupNotify(ret);
		} else {
			return false;
		}
		return true;
	}

	private static SharedPreferences login() {
		return activity.getSharedPreferences("msdk_login", Context.MODE_PRIVATE);
	}

	private static TokenRet token(int type, String value, long expiration) {
		TokenRet token = new TokenRet();
		token.type = type;
		token.value = value;
		token.expiration = expiration;
		return token;
	}

	private static String appPackage(EPlatform platform) {
		return platform == EPlatform.ePlatform_QQ ? QQ_PACKAGE : platform == EPlatform.ePlatform_Weixin ? WX_PACKAGE : "";
	}

	private static int version(EPlatform platform) {
		try {
			return activity.getPackageManager().getPackageInfo(appPackage(platform), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Starts the platform's app with the request, or answers at once that it is not installed.
	 */
	private static void send(EPlatform platform, Intent request) {
		if (version(platform) < 0) {
			int flag = platform == EPlatform.ePlatform_QQ ? CallbackFlag.eFlag_QQ_NotInstall
					: platform == EPlatform.ePlatform_Weixin ? CallbackFlag.eFlag_WX_NotInstall : CallbackFlag.eFlag_Error;
			handleCallback(new Intent(request.getAction()).putExtra("flag", flag).putExtra("platform", platform.val()));
			return;
		}
		request.setPackage(appPackage(platform)).putExtra("package", activity.getPackageName())
				.putExtra("app_id", platform == EPlatform.ePlatform_QQ ? baseInfo.qqAppId : baseInfo.wxAppId);
		activity.startActivity(request);
	}
}
