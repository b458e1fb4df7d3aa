/*
 * Receives Google Cloud Messaging callbacks and turns them into Unity messages or a system
 * notification. Registration, unregistration and errors are forwarded to the game object named in
 * GCMHandler. A pushed message becomes a notification titled with the app name, and tapping it
 * reopens the Unity activity. GCMHandler.senderId is read when the service is constructed.
 */
package com.lanveno.tos.cn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GCMIntentService extends GCMBaseIntentService{
	
	public GCMIntentService() {
		// The sender id is read at construction, so it reflects GCMHandler.senderId as it stands
		// when the system creates this service.
		super(GCMHandler.senderId);
	}
	
	/**
	 * Treats null, empty and the literal text "null" alike, so a payload field serialized as
	 * "null" counts as absent.
	 */
	private String emptyToNull(String name) {
		if (name == null || name.equals("null") || name.equals("")) {
			return null;
		} else {
			return name;
		}
	}

	@Override
	public void onError(Context context, String messageStr) {
		Log.v("GCM", messageStr);
		UnityPlayer.UnitySendMessage(GCMHandler.gameObjectName, "OnError",
				messageStr);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.v("GCM", "Message Received");
	
		     String notificationTicker = emptyToNull(intent.getExtras().getString("notificationTicker"));
		    // The title is the app_name string resource found by name; if none exists
		    // getIdentifier gives 0 and getString throws Resources.NotFoundException.
		    String notificationContentTitle = context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
		     String notificationContentText = emptyToNull(intent.getExtras().getString("notificationMessage"));
		     String notificationIcon = "app_icon";
		     // Messages without text produce no notification; a missing ticker falls back to the
		     // text, so notificationMessage "Hi" with no ticker shows "Hi" in both places.
		     if (notificationContentText != null) {
		             if (notificationTicker == null) {
		                 notificationTicker = notificationContentText;
		             }
		         // Looks up the drawable named app_icon; getIdentifier returns 0 when it is
		         // absent.
		         int icon = context.getResources().getIdentifier(notificationIcon, "drawable", context.getPackageName());
		         // Request code 0 and flags 0; tapping the notification starts
		         // UnityPlayerActivity.
		         PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, UnityPlayerActivity.class), 0);
		         // DEFAULT_ALL turns on every default (sound, vibration, lights). Notifying
		         // with fixed id 0 makes each message replace the previous one.
		         NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setTicker(notificationTicker).setContentTitle(notificationContentTitle).setContentText(notificationContentText).setSmallIcon(icon).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent);
		         ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
		     }
	}

	@Override
	public void onRegistered(Context context, String regId) {
		Log.v("GCM", "onRegistered");
		UnityPlayer.UnitySendMessage(GCMHandler.gameObjectName, "OnRegistered",
				regId);

	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.v("GCM", "onUnregistered");
		// Sends the fixed text "Unregistered" instead of the registration id.
		UnityPlayer.UnitySendMessage(GCMHandler.gameObjectName, "OnUnregistered",
				"Unregistered");
	}

	
}
