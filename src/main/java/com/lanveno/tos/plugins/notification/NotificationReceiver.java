/*
 * Turns an alarm broadcast into a status-bar notification: the message and id come from the intent
 * extras, the icon and title from the app's "app_icon" drawable and "app_name" string looked up by
 * name, and tapping it opens the app's launch activity.
 */
package com.lanveno.tos.plugins.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	
	public static final String MESSAGE = "MH_NOTIFICATION_MESSAGE";
	
	public static final String NOTIFICATION_ID = "MH_NOTIFICATION_ID";
			
	@Override
	public void onReceive(Context context, Intent intent) { 

		Log.v("NotificationReceiver", "onReceive");	

		String message = intent.getExtras().getString(MESSAGE);
		
		if (message != null && message.length() > 0) {
	
			int resId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
			String appName = context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
	
			PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				0,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
				0
			);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setTicker(message);

			// DEFAULT_ALL applies the system default sound, vibration and lights.
			builder.setContentTitle(appName)
				   .setContentText(message)
				   .setSmallIcon(resId)
				   .setAutoCancel(true)
				   .setDefaults(Notification.DEFAULT_ALL)
				   .setContentIntent(contentIntent);
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with the extra's id, or 0 if absent, replaces any notification already shown
			// under that id; auto-cancel removes it when tapped.
			notificationManager.notify(intent.getExtras().getInt(NOTIFICATION_ID, 0), builder.build());
		}
	} 
}
