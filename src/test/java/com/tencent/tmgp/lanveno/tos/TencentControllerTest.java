/*
 * Robolectric tests that drive GameActivity's static Unity_ entry points and check the answers
 * they send to Unity, collected in UnityPlayer.messages. QQ and WeChat are imitated by installing
 * package infos through the shadow PackageManager. Each request is read back from the activity's
 * started intents. A QQ answer is delivered with controller.newIntent, and a WeChat answer by
 * building WXEntryActivity with that answer. The app must be installed before the entry point is
 * called; otherwise the request is answered at once as not installed and no intent is started.
 */
package com.tencent.tmgp.lanveno.tos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.pay.api.APPayGameService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.lanveno.tos.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TencentControllerTest {
	/**
	 * Values for the answers' "platform" extra, which handleCallback reads as an int.
	 */
	private static final int WECHAT = 1;
	private static final int QQ = 2;
	/**
	 * Seconds since the epoch, like TokenRet.expiration: LIVE is two hours (7200 s) ahead and GONE
	 * a minute past, both fixed when the class loads.
	 */
	private static final long LIVE = System.currentTimeMillis() / 1000 + 7200;
	private static final long GONE = System.currentTimeMillis() / 1000 - 60;
	private static final String CHANNEL = "placeholder-channel-id";

	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	/**
	 * A static list shared by every test, so setUp must clear it.
	 */
	private final List<String> messages = UnityPlayer.messages;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, and messages are cleared
		// afterwards so that startup messages count in no test.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		messages.clear();
	}

	/**
	 * versionCode decides readiness: any value at or above 0 means installed, and QQ_API_VERSION
	 * or WX_API_VERSION and above means supported, so 200 for QQ and 700 for WeChat pass both
	 * checks.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The answer that QQ or WeChat sends back. */
	private static Intent answer(String action, int platform, int flag) {
		return new Intent(action).putExtra("platform", platform).putExtra("flag", flag);
	}

	/**
	 * Carries every key that handleCallback stores for a login; the access token always lasts
	 * until LIVE, and the caller picks the pay token's expiry.
	 */
	private static Intent account(String action, int platform, String openId, long payExpire) {
		return answer(action, platform, 0).putExtra("open_id", openId).putExtra("access_token", "AT")
				.putExtra("pay_token", "PT").putExtra("pf", "pf").putExtra("pf_key", "pfk")
				.putExtra("access_token_expire", LIVE).putExtra("pay_token_expire", payExpire);
	}

	private Intent nextRequest(String action, String packageName) {
		// This gives null when nothing was started, so the next line then fails the test with a
		// NullPointerException.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, request.getAction());
		assertEquals(packageName, request.getPackage());
		return request;
	}

	/**
	 * Finishes a whole QQ login and clears messages, so the caller's assertions see only what
	 * follows.
	 */
	private void loginQQ(String openId, long payExpire) {
		install(WGPlatform.QQ_PACKAGE, 200);
		GameActivity.Unity_LoginQQ("q");
		nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.QQ_PACKAGE);
		controller.newIntent(account(WGPlatform.ACTION_LOGIN, QQ, openId, payExpire));
		messages.clear();
	}

	private void loginWeChat(String unityState, Intent answer) {
		install(WGPlatform.WX_PACKAGE, 700);
		GameActivity.Unity_LoginWeChat(unityState);
		nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.WX_PACKAGE);
		// The answer is WXEntryActivity's starting intent, and the activity must finish right
		// after passing it on; messages are not cleared here.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
	}

	@Test
	public void loginQQReturnsTheAccountAndTheDeviceLog() {
		install(WGPlatform.QQ_PACKAGE, 200);
		GameActivity.Unity_LoginQQ("s1");
		Intent request = nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.QQ_PACKAGE);
		assertEquals("placeholder-qq-app-id", request.getStringExtra("app_id"));
		controller.newIntent(account(WGPlatform.ACTION_LOGIN, QQ, "q1", LIVE));
		// A successful login first sends a device log beginning with the model and OS release,
		// then the account.
		assertTrue(messages.get(0).startsWith("TencentManager.SendTLogMessage: " + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"));
		// Fields: open id, access token, pf, pf key, pay token, two fixed names, channel, flag
		// and, last, the state string given to Unity_LoginQQ.
		assertEquals("TencentManager.GetLoginDataCallBack: q1|AT|pf|pfk|PT|kp_actoken|openid|" + CHANNEL + "|0|s1", messages.get(1));
		assertEquals("placeholder-qq-app-id", GameActivity.Unity_GetAppId());
		assertEquals("placeholder-qq-app-key", GameActivity.Unity_GetAppKey());
	}

	@Test
	public void loginQQFailsWithoutQQ() {
		GameActivity.Unity_LoginQQ("s1");
		// With QQ missing, send answers at once with its not-installed flag: eight empty fields,
		// then 1004 and the state.
		assertEquals(Arrays.asList("TencentManager.GetLoginDataCallBack: ||||||||1004|s1"), messages);
		assertEquals("", GameActivity.Unity_GetAppId());
	}

	@Test
	public void loginWeChatAnswersThroughWXEntryActivity() {
		loginWeChat("w", account(WGPlatform.ACTION_LOGIN, WECHAT, "w1", 0));
		// WeChat has no pay token, so the access token AT fills the pay-token field where QQ puts
		// PT.
		assertEquals("TencentManager.GetLoginDataCallBack: w1|AT|pf|pfk|AT|wc_actoken|hy_gameid|" + CHANNEL + "|0|w", messages.get(1));
		assertEquals("placeholder-wx-app-id", GameActivity.Unity_GetAppId());
		assertEquals("placeholder-wx-app-key", GameActivity.Unity_GetAppKey());
	}

	@Test
	public void cancelledLoginKeepsNoAccount() {
		loginWeChat("w", answer(WGPlatform.ACTION_LOGIN, WECHAT, 2002));
		// handleCallback stores nothing unless the flag is success, so only the failure callback
		// arrives, with no device log, and no login data remains.
		assertEquals(Arrays.asList("TencentManager.GetLoginDataCallBack: ||||||||2002|w"), messages);
		assertEquals("", GameActivity.Unity_GetLoginData());
	}

	@Test
	public void guestKeepsItsIdAcrossLogoutAndNeverExpires() {
		GameActivity.Unity_LoginGuest("g");
		String guest = GameActivity.Unity_GetLoginData();
		// The open id is "G_" plus a UUID, the access token is a fresh UUID repeated in the
		// pay-token field, and pf and pf key are empty.
		assertTrue(guest.matches("G_[-0-9a-f]+\\|[-0-9a-f]+\\|\\|\\|[-0-9a-f]+\\|st_dummy\\|hy_gameid\\|" + CHANNEL));
		assertTrue(messages.get(1).endsWith(guest + "|0|g"));
		// The guest's token expires at Long.MAX_VALUE, so the pay-token check passes and returns
		// the whole login data.
		assertEquals(guest, GameActivity.Unity_GetPayToken());
		GameActivity.Unity_Logout();
		assertEquals("", GameActivity.Unity_GetLoginData());
		GameActivity.Unity_LoginGuest("g");
		// The guest id lives in msdk_guest preferences, which WGLogout leaves alone. The access
		// token is new on each login, so only the first field is compared.
		assertEquals(guest.split("\\|")[0], GameActivity.Unity_GetLoginData().split("\\|")[0]);
	}

	@Test
	public void readinessFollowsTheInstalledApps() {
		assertEquals(1, GameActivity.Unity_IsWeChatReady());
		assertEquals(3, GameActivity.Unity_IsQQReady());
		// Installed, but version 1 is below both API thresholds, so each check moves to 2.
		install(WGPlatform.WX_PACKAGE, 1);
		install(WGPlatform.QQ_PACKAGE, 1);
		assertEquals(2, GameActivity.Unity_IsWeChatReady());
		assertEquals(2, GameActivity.Unity_IsQQReady());
		install(WGPlatform.WX_PACKAGE, WGPlatform.WX_API_VERSION);
		install(WGPlatform.QQ_PACKAGE, WGPlatform.QQ_API_VERSION);
		assertEquals(0, GameActivity.Unity_IsWeChatReady());
		assertEquals(0, GameActivity.Unity_IsQQReady());
	}

	@Test
	public void tokenChecksFollowTheExpiries() {
		assertEquals("", GameActivity.Unity_GetPayToken());
		assertEquals("", GameActivity.Unity_GetAccessToken());
		// The access token still lasts until LIVE, but the pay token expired at GONE, so only the
		// pay-token check returns empty.
		loginQQ("q1", GONE);
		assertEquals("", GameActivity.Unity_GetPayToken());
		assertEquals(GameActivity.Unity_GetLoginData(), GameActivity.Unity_GetAccessToken());
	}

	@Test
	public void refreshTokenAsksWeChatOrLogsInToQQAgain() {
		loginWeChat("w", account(WGPlatform.ACTION_LOGIN, WECHAT, "w1", 0));
		messages.clear();
		GameActivity.Unity_RefreshToken("wechat", "r");
		// A WeChat refresh sends ACTION_REFRESH carrying the stored open id instead of logging in
		// again.
		assertEquals("w1", nextRequest(WGPlatform.ACTION_REFRESH, WGPlatform.WX_PACKAGE).getStringExtra("open_id"));
		Robolectric.buildActivity(WXEntryActivity.class, account(WGPlatform.ACTION_REFRESH, WECHAT, "w1", 0)).setup();
		// Index 0 is the device log again; the refreshed account ends with flag 0 and the
		// refresh's own state, "r".
		assertTrue(messages.get(1).endsWith("|0|r"));
		install(WGPlatform.QQ_PACKAGE, 200);
		// Spelled "QQ" here and "wechat" above; for QQ the refresh becomes a fresh login request.
		GameActivity.Unity_RefreshToken("QQ", "r");
		nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.QQ_PACKAGE);
	}

	@Test
	public void shareLinkToQQAndWithoutWeChat() {
		install(WGPlatform.QQ_PACKAGE, 200);
		GameActivity.Unity_ShareToTencent("t", "d", "http://u", "http://i", 8, 1, "qq", "sh");
		Intent request = nextRequest(WGPlatform.ACTION_SHARE, WGPlatform.QQ_PACKAGE);
		// With "qq", the sixth argument 1 gives QQScene_QZone; the image test shows 0 with
		// "wechat" giving WechatScene_Session.
		assertEquals("QQScene_QZone", request.getStringExtra("scene"));
		assertEquals("http://u", request.getStringExtra("url"));
		controller.newIntent(answer(WGPlatform.ACTION_SHARE, QQ, 0));
		// WeChat is not installed, so no intent starts and the answer is send's not-installed
		// flag, 2000.
		GameActivity.Unity_ShareToTencent("t", "d", "http://u", "http://i", 8, 0, "wechat", "sh2");
		assertEquals(Arrays.asList("TencentManager.ShareToTencentCallBack: 0|sh",
				"TencentManager.ShareToTencentCallBack: 2000|sh2"), messages);
	}

	@Test
	public void shareImageSharesTheCachedFileAndClearRemovesIt() throws Exception {
		install(WGPlatform.WX_PACKAGE, 700);
		byte[] image = { 1, 2, 3 };
		GameActivity.Unity_ShareImageToTencent("t", "d", "u", image, 3, 0, "wechat", "si", "pic.png");
		Intent request = nextRequest(WGPlatform.ACTION_SHARE, WGPlatform.WX_PACKAGE);
		assertEquals("WechatScene_Session", request.getStringExtra("scene"));
		// The bytes are written to a file named after the last argument, and only its path goes to
		// WeChat.
		File file = new File(request.getStringExtra("image_path"));
		assertEquals("pic.png", file.getName());
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		GameActivity.Unity_ClearShareImage();
		assertFalse(file.exists());
	}

	@Test
	public void purchaseAnswersUnpaidUnlessPaid() {
		GameActivity.Unity_LoginGuest("g");
		messages.clear();
		// Passing true switches the Midas stub's environment from "release" to "test".
		GameActivity.Unity_SetPaymentEnvironment(true);
		assertEquals("test", APPayGameService.GetEnv());
		GameActivity.Unity_Purchase(60, 6, "guest", "p");
		// The stub's static paid flag must be reset in finally, or later tests would see paid
		// answers.
		APPayGameService.setPaidForTest(true);
		try {
			GameActivity.Unity_Purchase(60, 6, "guest", "p");
		} finally {
			APPayGameService.setPaidForTest(false);
		}
		// Fields follow APPayResponseInfo: result code, saved count, channel, pay state, provide
		// state, five strings, then the state. The unpaid stub gives 2, 0, 0, 1, -1 and the paid
		// one 0, 6, 0, 0, 0.
		assertEquals(Arrays.asList("TencentManager.PurchaseResultCallBack: 2|0|0|1|-1||||||p",
				"TencentManager.PurchaseResultCallBack: 0|6|0|0|0||||||p"), messages);
	}

	@Test
	public void purchaseWithExpiredPayTokenLogsInFirst() {
		loginQQ("q1", GONE);
		// The QQ pay token expired at GONE, so the purchase starts a QQ login instead of paying.
		GameActivity.Unity_Purchase(60, 6, "qq", "p");
		nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.QQ_PACKAGE);
		controller.newIntent(answer(WGPlatform.ACTION_LOGIN, QQ, 1002));
		// A failed relogin (flag 1002) ends the purchase with code 3 and no login callback.
		assertEquals(Arrays.asList("TencentManager.PurchaseResultCallBack: 3|||||||||Relogin Failed|p"), messages);
		GameActivity.Unity_Purchase(60, 6, "qq", "p");
		nextRequest(WGPlatform.ACTION_LOGIN, WGPlatform.QQ_PACKAGE);
		controller.newIntent(account(WGPlatform.ACTION_LOGIN, QQ, "q1", LIVE));
		// After the earlier purchase failure and the new device log, the login callback comes
		// third and carries the purchase's state "p".
		assertEquals("TencentManager.GetLoginDataCallBack: q1|AT|pf|pfk|PT|kp_actoken|openid|" + CHANNEL + "|0|p", messages.get(2));
	}

	@Test
	public void antiCheatTakesUserInfoAndStatus() {
		// TerSafe's native functions must link and take the calls
		loginQQ("q1", LIVE);
		GameActivity.Unity_SafeSetUserInfo("qq");
		// There is no assertion: the test passes when these calls, and the pause and resume, throw
		// nothing.
		controller.pause().resume();
	}

	@Test
	public void batchDownloadSavesImagesAndReportsFailures() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4×3 PNG so that "/a" decodes as an image, while "/b" serves text that cannot
		// decode.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system pick a free port, read back below to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/a") ? image : "not an image".getBytes();
			// the JDK's URL.getContent, unlike Android's, gives no stream for image types
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			GameActivity.Unity_BatchDownloadImage(new String[] { url + "a", url + "b" }, new String[] { "a.png", "b.png" });
			// Callbacks arrive asynchronously; this polls for up to 500 × 10 ms = 5 s, idling the
			// main looper each time so posted work runs.
			for (int i = 0; i < 500 && messages.size() < 2; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		File file = new File(activity.getFilesDir(), "a.png");
		// One callback per URL in order: the saved file's absolute path under getFilesDir for "a",
		// and an empty path for the failed "b".
		assertEquals(Arrays.asList("TencentManager.DownloadImageCallback: " + file.getAbsolutePath(),
				"TencentManager.DownloadImageCallback: "), messages);
		assertTrue(file.length() > 0);
	}

	@Test
	public void wakeUpComparesTheAccountWithTheLogin() {
		// An intent carrying an open id but no MSDK action is a wake-up in handleCallback; with no
		// login stored, the game answers 3002.
		Intent wakeUp = new Intent(Intent.ACTION_MAIN).putExtra("platform", QQ).putExtra("open_id", "q1");
		controller = Robolectric.buildActivity(GameActivity.class, wakeUp).setup();
		activity = controller.get();
		assertEquals(Arrays.asList("TencentManager.WakeUpNotifyCallBack: 3002"), messages);
		loginQQ("q1", LIVE);
		GameActivity.Unity_CheckAccountAndPlatform();
		controller.newIntent(new Intent().putExtra("platform", QQ).putExtra("open_id", "q2"));
		// After logging in as q1, the check and then a wake-up for another account, q2, give 0 and
		// then 3001.
		assertEquals(Arrays.asList("TencentManager.WakeUpNotifyCallBack: 0", "TencentManager.WakeUpNotifyCallBack: 3001"), messages);
	}

	@Test
	public void openMSDKWebViewOpensTheUrl() {
		GameActivity.Unity_OpenMSDKWebView("http://example.com/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// WGOpenUrl opens the page with a plain ACTION_VIEW intent.
		assertEquals(Uri.parse("http://example.com/"), intent.getData());
	}
}
