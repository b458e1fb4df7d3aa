/*
 * Starts GameActivity under Robolectric and calls Portal's static entry points and the plugin
 * classes as Unity would. Effects are checked through Robolectric shadows: broadcasts, alarms,
 * notifications, started activities, web views and toasts, together with the messages collected in
 * UnityPlayer.messages. Work the code posts to the main looper is run by idling that looper before
 * the asserts. Web-page activities are built from the intent GameActivity started, and their
 * WebViewClient is called by hand to play page loads, errors and link clicks.
 */
package com.lanveno.tos.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.lanveno.tos.plugins.notification.NotificationReceiver;
import com.lanveno.tos.plugins.notification.StoredNotifications;
import com.tencent.tmgp.lanveno.tos.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.naver.line.freecoin.sdk.LineTracker;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private GameActivity activity;
	/**
	 * Static and shared with UnityPlayer, so setUp clears it before each test.
	 */
	private final List<String> messages = UnityPlayer.messages;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		messages.clear();
	}

	private Intent lastBroadcast() {
		List<Intent> intents = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Returns the newest broadcast, which is the one the call under test just sent.
		return intents.get(intents.size() - 1);
	}

	/** The container of a BaseWebViewActivity: the web view, then the close button. */
	private static ViewGroup container(BaseWebViewActivity web) {
		ViewGroup content = web.findViewById(android.R.id.content);
		// android.R.id.content holds the activity's root layout. The first child of that layout is
		// the container.
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class));
	}

	private static void idle(long seconds) {
		// Moves the main looper's clock forward, so posts delayed by up to that many seconds run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void createShortCutBroadcastsTheLauncherIntent() {
		Portal.CreateShortCut();
		Intent installer = lastBroadcast();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", installer.getAction());
		// The launcher intent carries the app name, a MAIN intent aimed at GameActivity, and the
		// app_icon drawable.
		assertEquals("TOS", installer.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = installer.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		Intent.ShortcutIconResource icon = installer.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertTrue(icon.resourceName.endsWith("drawable/app_icon"));
	}

	@Test
	public void storageFiguresInMegabytes() {
		// blocks of 4 KiB: 256 of them make 1 MiB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 512, 512);
		// External storage: 5120 blocks make 20 MiB in total, and 1280 free blocks make 5 MiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 5120, 1280, 1280);
		// Internal storage: 2560 / 256 gives 10 MiB in total, 512 / 256 gives 2 MiB free, and Busy
		// is 10 − 2 = 8.
		assertEquals(Arrays.asList(10, 2, 8), Arrays.asList(StorageCheck.Total(true), StorageCheck.Free(true), StorageCheck.Busy(true)));
		assertEquals(Arrays.asList(20, 5, 15), Arrays.asList(StorageCheck.Total(false), StorageCheck.Free(false), StorageCheck.Busy(false)));
		// For the external path, 1280 available blocks / 256 gives 5 MiB.
		assertEquals(5, Portal.GetAvailableSpace(Environment.getExternalStorageDirectory().getPath()));
	}

	@Test
	public void operatorNameAndPhoneType() {
		TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setNetworkOperatorName("CMCC");
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertEquals("CMCC", Portal.GetOperatorName());
		assertEquals(TelephonyManager.PHONE_TYPE_GSM, Portal.GetPhoneType());
	}

	@Test
	public void processesBlackListAndRoot() {
		// Two running processes, which GetRunningProcess joins with commas in list order.
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo("com.game", 1, null),
				new ActivityManager.RunningAppProcessInfo("com.cheat", 2, null)));
		assertEquals("com.game,com.cheat", Portal.GetRunningProcess());
		// A listed name "com.cheat.engine" equals no running name, yet IsSecure is false, so the
		// match is not plain equality.
		assertFalse(Portal.IsSecure("org.other,com.cheat.engine"));
		assertTrue(Portal.IsSecure("org.other,org.more"));
		// IsRooted follows the build tags: release-keys gives false and test-keys gives true.
		ShadowBuild.setTags("release-keys");
		assertFalse(Portal.IsRooted());
		ShadowBuild.setTags("test-keys");
		assertTrue(Portal.IsRooted());
	}

	@Test
	public void inMobiAndLineTrackers() {
		// The init call stores "install" as the app goal. ReportDownload records a "download" goal
		// before "level10".
		Portal.InMobiInitAdTracker("install");
		Portal.InMobiAdTrackerReportDownload();
		Portal.InMobiAdTrackerReportGoal("level10");
		assertEquals("install", IMAdTracker.getInstance().appGoal);
		assertEquals(Arrays.asList("download", "level10"), IMAdTracker.getInstance().goals);
		Portal.LineTracker();
		// The Line tracker is started with the activity as its context and logs one "install"
		// event.
		assertEquals(activity, LineTracker.getInstance().context);
		assertEquals(Arrays.asList("install"), LineTracker.getInstance().events);
	}

	@Test
	public void scheduledNotificationIsArmedOnCommitFiresAndCancels() {
		// Next year keeps the time in the future. The arguments read id, message, hour, minute,
		// second, day, month (zero-based like Calendar), year: 9:30:15 on 2 January.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Portal.NotificationSchedule(7, "Stamina full", 9, 30, 15, 2, 0, year);
		// The alarm is armed only on commit.
		Portal.NotificationCommit();
		ShadowAlarmManager alarms = alarms();
		Calendar expected = Calendar.getInstance();
		expected.set(year, 0, 2, 9, 30, 15);
		// Compared in whole seconds, because Calendar.getInstance keeps the current milliseconds,
		// which set() leaves in place.
		assertEquals(expected.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);

		// The alarm's saved intent is handed to the receiver, as if the alarm had fired.
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		new NotificationReceiver().onReceive(activity, fired);
		// The fired notification is posted under the scheduled id 7.
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("TOS", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina full", notification.extras.getString(Notification.EXTRA_TEXT));

		Portal.NotificationCancel(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void receiverPostsNothingWithoutMessage() {
		// An empty message posts no notification.
		new NotificationReceiver().onReceive(activity,
				new Intent().putExtra(NotificationReceiver.MESSAGE, ""));
		assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void cancelAllCancelsStoredAndListedIds() {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		Portal.NotificationSchedule(3, "old", 8, 0, 0, 1, 5, year);
		Portal.NotificationCommit();
		// id 3 is armed but no longer stored, as after an earlier session
		new StoredNotifications(activity).Clear();
		// Two new stored schedules, 1 and 2, join the alarm for id 3 that is still armed, so three
		// alarms are scheduled.
		Portal.NotificationSchedule(1, "a", 8, 0, 0, 1, 5, year);
		Portal.NotificationSchedule(2, "b", 9, 0, 0, 1, 5, year);
		Portal.NotificationCommit();
		ShadowAlarmManager alarms = alarms();
		assertEquals(3, alarms.getScheduledAlarms().size());
		// Ids are separated by "|", and "x" is skipped without error. Stored ids 1 and 2 and
		// listed id 3 are all cancelled.
		Portal.NotificationCancelAll("3|x");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Commit arms nothing afterwards, so cancel-all also empties the stored schedule.
		Portal.NotificationCommit();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootRestoresStoredNotifications() {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Entries are stored without a commit. The one dated two years back is in the past.
		Portal.NotificationSchedule(4, "boot", 8, 0, 0, 1, 5, year);
		Portal.NotificationSchedule(5, "gone", 8, 0, 0, 1, 5, year - 2);
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// After boot only the future entry, id 4, is armed again from storage.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void openUrlShowsTheCloseButtonAfterItsDelays() {
		// With delays 2 and 10, the close button starts hidden and shows 2 seconds after the page
		// finishes loading.
		Portal.OpenUrl("http://example.com/news", 2, 10);
		MainWebViewActivity web = Robolectric.buildActivity(MainWebViewActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView view = (WebView) container(web).getChildAt(0);
		View close = container(web).getChildAt(1);
		assertEquals("http://example.com/news", shadowOf(view).getLastLoadedUrl());
		// A link loads inside the view, since shouldOverrideUrlLoading answers false.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/next"));
		assertEquals(View.INVISIBLE, close.getVisibility());
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://example.com/news");
		idle(2);
		assertEquals(View.VISIBLE, close.getVisibility());

		// The one-argument form shows the close button at once.
		Portal.OpenUrl("http://example.com/news");
		web = Robolectric.buildActivity(MainWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, container(web).getChildAt(1).getVisibility());
	}

	@Test
	public void payReportsThePageResults() {
		// A success page with diamond=10 and totalDiamond=110 reports "10|110", and one without
		// the query reports nothing after the colon. Pending and failed pages give their own
		// messages.
		String[][] cases = { { "http://pay.example.com/pay/result/success?diamond=10&totalDiamond=110", "OnPaymentSuccess: 10|110" },
				{ "http://pay.example.com/pay/result/success", "OnPaymentSuccess: " },
				{ "http://pay.example.com/pay/result/pending", "OnPaymentPending: " },
				{ "http://pay.example.com/pay/result/failed", "OnPaymentFailure: " } };
		for (String[] c : cases) {
			messages.clear();
			Portal.Pay("http://pay.example.com/");
			// Each case builds a new PaymentActivity from the intent Pay started.
			PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			WebView view = (WebView) container(pay).getChildAt(0);
			// An ordinary page loads in the view, while a result page is taken over, finishes the
			// activity and sends exactly one message.
			assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://pay.example.com/pay/item"));
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, c[0]));
			assertTrue(pay.isFinishing());
			assertEquals(Arrays.asList("NativePlugins." + c[1]), messages);
		}
	}

	@Test
	public void payReportsLoadErrorAndCancel() {
		Portal.Pay("http://pay.example.com/");
		ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		WebView view = (WebView) container(controller.get()).getChildAt(0);
		// A load error reports a failure. The back press finishes the activity, and a cancel has
		// been reported by the time destroy has run.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://pay.example.com/");
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("NativePlugins.OnPaymentFailure: ", "NativePlugins.OnPaymentCancel: "), messages);
	}

	@Test
	public void showToast() {
		Portal.ShowToast("Saved");
		// The toast is posted to the main looper, so the test idles the looper before reading it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeUserInformationBroadcastsItsExtras() {
		// Among the arguments, "u1" is uid, 42 is helperCardId, the two longs are serverTime and
		// lastRechargeTime, and 8 is timeZone.
		Portal.StoreUserInformation("u1", "Ann", 42, 10, 20, 1700000000L, 1690000000L, 8);
		Intent intent = lastBroadcast();
		assertEquals("com.lanveno.tos.Broadcast", intent.getAction());
		assertEquals(activity.getPackageName(), intent.getPackage());
		assertEquals("u1", intent.getStringExtra("uid"));
		assertEquals(42, intent.getIntExtra("helperCardId", 0));
		assertEquals(1700000000L, intent.getLongExtra("serverTime", 0));
		assertEquals(1690000000L, intent.getLongExtra("lastRechargeTime", 0));
		// appTime is the device's own time in seconds, so it is allowed to differ from now by up
		// to 5 seconds.
		assertEquals(System.currentTimeMillis() / 1000, intent.getLongExtra("appTime", 0), 5);
		assertEquals(8, intent.getIntExtra("timeZone", 0));
	}

	@Test
	public void trackScreenAndTransactionWithTheStoredReferrer() {
		// The referrer is read from the "ReferrerInfo" preferences and sent as the transaction's
		// affiliation (&ta).
		activity.getSharedPreferences("ReferrerInfo", Context.MODE_PRIVATE).edit().putString("Referrer", "utm_source=store").commit();
		// A static list of recorded hits, cleared so that the indexes 0 to 2 refer to this test.
		List<Map<String, String>> hits = GaTracker.easyTracker.hits;
		hits.clear();
		Portal.TrackScreen("Shop");
		Portal.TrackTransaction("T1", "gem_60", "60 Gems", "IAP", 4.99, 2, "CNY");
		assertEquals("appview", hits.get(0).get("&t"));
		assertEquals("Shop", hits.get(0).get("&cd"));
		assertEquals("transaction", hits.get(1).get("&t"));
		// The transaction hit carries no screen name, so the one set for the screen view does not
		// carry over.
		assertNull(hits.get(1).get("&cd"));
		assertEquals("utm_source=store", hits.get(1).get("&ta"));
		// Revenue and quantity arrive as text, as "4.99" and "2".
		assertEquals("4.99", hits.get(1).get("&tr"));
		assertEquals("item", hits.get(2).get("&t"));
		assertEquals("gem_60", hits.get(2).get("&ic"));
		assertEquals("2", hits.get(2).get("&iq"));
	}

	@Test
	public void assetsExistsCheck() {
		assertTrue(AssetsExists.Check("unity_default_resources.txt"));
		// Asset names match without regard to case.
		assertTrue(AssetsExists.Check("Unity_Default_Resources.TXT"));
		assertFalse(AssetsExists.Check("missing.txt"));
	}

	@Test
	public void overlayWebViewShowsReportsAndDismisses() throws InterruptedException {
		OverlayWebView.Show("http://example.com/event");
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay is added as the last child of the activity's content.
		FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		WebView view = (WebView) overlay.getChildAt(0);
		assertEquals("http://example.com/event", shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageFinished(view, "http://example.com/event");
		client.onReceivedError(view, -2, "host lookup", "http://example.com/event");
		// A clicked link is reported and taken over, so it does not load in the overlay.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/link"));
		overlay.getChildAt(1).performClick();
		// Show reports OnPrompt first. Load complete, load failure, the link and the dismiss from
		// the close button follow in order.
		assertEquals(Arrays.asList("NativePlugins.OverlayWebView_OnPrompt: ",
				"NativePlugins.OverlayWebView_OnLoadUrlComplete: http://example.com/event",
				"NativePlugins.OverlayWebView_OnLoadUrlFail: http://example.com/event",
				"NativePlugins.OverlayWebView_OnLoadUrl: http://example.com/link", "NativePlugins.OverlayWebView_OnDismiss: "), messages);
		// Dismiss hides the overlay and removes its views.
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(0, overlay.getChildCount());
		// the game script's own thread shows it again and dismisses it at once
		Thread script = new Thread(new Runnable() {
			@Override
			public void run() {
				OverlayWebView.Show("http://example.com/next");
				OverlayWebView.Dismiss();
			}
		});
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("NativePlugins.OverlayWebView_OnPrompt: ", "NativePlugins.OverlayWebView_OnDismiss: "),
				messages.subList(messages.size() - 2, messages.size()));
	}
}
