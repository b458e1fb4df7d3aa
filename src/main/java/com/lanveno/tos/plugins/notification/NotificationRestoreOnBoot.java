package com.lanveno.tos.plugins.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class NotificationRestoreOnBoot extends BroadcastReceiver { 

	@Override 
	public void onReceive(Context context, Intent intent) { 
		// Every stored notification is re-armed and stays stored; an alarm set again for the same id
		// replaces the earlier one. Past-due entries are dropped by AddAlarm.
		StoredNotifications sa = new StoredNotifications(context);
		ArrayList<NotificationOptions> notificationOptionsList = sa.GetAll();
		Log.e("notificationOptionsList", "" + notificationOptionsList.size());
		for (int i = 0; i < notificationOptionsList.size(); i++) {
			LocalNotification.AddAlarm(context, notificationOptionsList.get(i));
		}
	} 
}
