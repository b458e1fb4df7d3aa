/*
 * Launches GameActivity, clears Unity's collected messages and sets a sender id before each test.
 * The tests call GCMHandler.Register and feed push-server intents straight into GCMIntentService.
 * They then check the services started, the messages Unity received and the notifications posted.
 * Registration state carries from one Register call to the next within a test.
 */
package com.lanveno.tos.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.tmgp.lanveno.tos.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private GameActivity activity;
	/**
	 * The same static list that UnityPlayer fills, so setUp clears it to keep tests apart.
	 */
	private final List<String> messages = UnityPlayer.messages;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		messages.clear();
		// This value must come back as the "sender" extra of each REGISTER request.
		GCMHandler.senderId = "123456789";
	}

	private void installServicesFramework() {
		// Installing a package with this name makes the services framework present in
		// Robolectric's package manager. Without it, Register throws, as the first test expects.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gsf";
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The push server's answer, as GCMIntentService takes it. */
	private static void deliver(Intent intent) {
		// Creates the service and handles one intent at once, on the calling thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test(expected = UnsupportedOperationException.class)
	public void registerRefusesADeviceWithoutGoogleServices() {
		GCMHandler.Register();
	}

	@Test
	public void registerSendsTheSenderIdAndTakesTheAnswer() {
		installServicesFramework();
		// The first Register with no stored id starts the REGISTER service.
		GCMHandler.Register();
		Intent request = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("123456789", request.getStringExtra("sender"));
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		// Once an id is stored, Register starts no service and reports the stored id again. That
		// is why "OnRegistered: reg-1" appears twice in the list below.
		GCMHandler.Register();
		assertEquals(null, shadowOf(activity).getNextStartedService());
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// The unregistered answer is reported as "Unregistered". The Register that follows sends a
		// fresh request, so the stored id is gone.
		deliver(new Intent(REGISTRATION).putExtra("unregistered", activity.getPackageName()));
		assertEquals(Arrays.asList("Native_GCMListener.OnRegistered: reg-1", "Native_GCMListener.OnRegistered: reg-1",
				"Native_GCMListener.OnError: SERVICE_NOT_AVAILABLE", "Native_GCMListener.OnUnregistered: Unregistered"), messages);
		GCMHandler.Register();
		assertEquals("123456789", shadowOf(activity).getNextStartedService().getStringExtra("sender"));
	}

	@Test
	public void messagesPostANotificationOnlyWithText() {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// The literal text "null" counts as no message, so nothing is posted.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationMessage", "null"));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationMessage", "Event starts"));
		// Pushed notifications use id 0. The title is "TOS", and the ticker defaults to the
		// message text.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("TOS", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Event starts", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Event starts", notification.tickerText);
		// An explicit ticker wins over the message text, and id 0 is reused, so the new
		// notification replaces the old one.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notificationMessage", "Sale")
				.putExtra("notificationTicker", "New"));
		assertEquals("New", shadowOf(manager).getNotification(0).tickerText);
	}
}
