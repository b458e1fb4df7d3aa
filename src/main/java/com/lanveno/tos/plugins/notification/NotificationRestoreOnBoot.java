package com.lanveno.tos.plugins.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class NotificationRestoreOnBoot extends BroadcastReceiver { 

	@Override 
	public void onReceive(Context context, Intent intent) { 
		// The list is read before CancelAll clears storage, so this in-memory copy is what gets
		// re-armed. Past-due entries are dropped by AddAlarm.
		StoredNotifications sa = new StoredNotifications(context);
		ArrayList<NotificationOptions> notificationOptionsList = sa.GetAll();
		LocalNotification.CancelAll(context, "");
		Log.e("notificationOptionsList", "" + notificationOptionsList.size());
		for (int i = 0; i < notificationOptionsList.size(); i++) {
			LocalNotification.AddAlarm(context, notificationOptionsList.get(i));
		}
	} 
}
