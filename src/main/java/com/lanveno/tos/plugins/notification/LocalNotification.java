/*
 * Schedules, arms and cancels local notifications in two steps: Schedule only saves the options
 * through StoredNotifications, and Commit arms an alarm for every saved entry by running
 * NotificationRestoreOnBoot's receiver logic directly. Each alarm is a broadcast PendingIntent to
 * NotificationReceiver carrying the message and id, with the notification id as request code, so
 * one id maps to one alarm. Cancel and CancelAll undo both the alarm and the saved record. The
 * overloads without a context use Unity's current activity.
 */
package com.lanveno.tos.plugins.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotification {

	public static void AddAlarm(Context context, NotificationOptions notificationOptions) {
		long now = Calendar.getInstance().getTimeInMillis();
		// A past target time is logged and skipped, so entries re-armed after their time never
		// fire; RTC_WAKEUP wakes the device at the wall-clock time.
		if (now > notificationOptions.getCal().getTimeInMillis()) {
			Log.e("LocalNotification:Add", "Add fail, target time gone");
			return;
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = GetSender(context, notificationOptions);
		alarmManager.set(AlarmManager.RTC_WAKEUP, notificationOptions.getCal().getTimeInMillis(), sender);	
	}
	
	public static void Cancel(int notificationId) {
		Context ctx = UnityPlayer.currentActivity;
		StoredNotifications sn = new StoredNotifications(ctx);
		ArrayList<NotificationOptions> all = sn.GetAll();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getNotificationId() == notificationId) {
				AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				PendingIntent sender = GetSender(ctx, all.get(i));
				alarmManager.cancel(sender);
				// Setting i to the size ends the loop after the first match; Remove then drops
				// every stored entry with that id.
				i = all.size();
				sn.Remove(notificationId);
			}
		}
	}
	
	public static void CancelAll(Context context, String idsNeedCancel) {
		StoredNotifications sm = new StoredNotifications(context);
		ArrayList<NotificationOptions> options = sm.GetAll();
		Intent intent = new Intent(context, NotificationReceiver.class);
		for (int i = 0; i < options.size(); i ++) {
			NotificationOptions no = options.get(i);
			int id = no.getNotificationId();
			// This intent has no extras, but PendingIntent matching ignores extras, so with the
			// same receiver and request code it reaches the PendingIntent GetSender built for this
			// id.
			PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
		}
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < options.size(); i ++) {
			am.cancel(GetSender(context, options.get(i)));
		}
		// Ids arrive separated by '|', e.g. "3|7" cancels 3 and 7 even if they are not stored; a
		// part that is not an integer is logged and skipped.
		String[] ids = idsNeedCancel.split("\\|");
		for (String idst: ids) {
			try {
				Log.e("LocalNotification:CancelAll(Context context)", "current string is " + idst);
				int idInt = Integer.parseInt(idst);
				Log.e("LocalNotification:CancelAll(Context context)", "CancelAll Called id in list is " + idInt);
				PendingIntent sender = PendingIntent.getBroadcast(context, idInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				sender.cancel();
				am.cancel(sender);
			} catch (Exception e) {
				Log.e("LocalNotification:CancelAll(Context context)", "try parse int fail " + e);
			}
		}
		sm.Clear();
	}
	
	public static void CancelAll(String idsNeedCancel) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		CancelAll(context, idsNeedCancel);
	}
	
	public static void Commit() {
		Activity activity = UnityPlayer.currentActivity;
		Commit(activity);
	}
	
	public static void Commit(Activity activity) {
		Context context = activity.getApplicationContext();
		NotificationRestoreOnBoot no = new NotificationRestoreOnBoot();
		Intent intentReceiver = new Intent();
		// An empty intent is enough because the receiver never reads it; every stored entry is
		// armed again, replacing any alarm for the same id.
		no.onReceive(context, intentReceiver);
	}
	
	private static PendingIntent GetSender(Context context, NotificationOptions notificationOptions) {
		Intent intentReceiver = new Intent(context, NotificationReceiver.class);	

		int notificationId = 0;
		if (notificationOptions != null) {
			intentReceiver.putExtra(NotificationReceiver.MESSAGE, notificationOptions.getMessage());
			intentReceiver.putExtra(NotificationReceiver.NOTIFICATION_ID, notificationOptions.getNotificationId());
			notificationId = notificationOptions.getNotificationId();
		}
		
		// FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent for this id already
		// exists; null options give request code 0 and no extras.
		return PendingIntent.getBroadcast(context, notificationId, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public static void Schedule(int notificationId, String message, int year, int month, int day, int hour, int minute, int second) {
		Activity activity = UnityPlayer.currentActivity;

		Schedule(activity, notificationId, message, year, month, day, hour, minute, second);
	}

	public static void Schedule(Activity activity, int notificationId, String message, int year, int month, int day, int hour, int minute, int second) {
		// Calendar months start at 0, so month 0 is January; the entry is only saved and fires
		// after a later Commit.
		final NotificationOptions notificationOptions = new NotificationOptions(notificationId, message, year, month, day, hour, minute, second);
		StoredNotifications sa = new StoredNotifications(activity.getApplicationContext());
		sa.Add(notificationOptions);
	}
}
