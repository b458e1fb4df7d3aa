/*
 * Persists the list of NotificationOptions as a JSON array of JSON strings under one key in
 * SharedPreferences named after the package, and keeps an in-memory copy that is reloaded after
 * every write. Each instance reads the stored list only when built and on its own writes, and Add
 * and Remove rebuild from that copy, so entries written by another instance in between are
 * overwritten.
 */
package com.lanveno.tos.plugins.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StoredNotifications {

	static final String SP_KEY = "SP_ALARM_SETTING";

	private Context thisContext;
	
	private SharedPreferences alarmSetting;
	
	private ArrayList<NotificationOptions> notificationOptionsList;

	public StoredNotifications(Context context) {
		thisContext = context;
		alarmSetting = thisContext.getSharedPreferences(thisContext.getPackageName(), Context.MODE_PRIVATE);
		Refresh();
	}
	
	private void Refresh() {
		alarmSetting = thisContext.getSharedPreferences(thisContext.getPackageName(), Context.MODE_PRIVATE);
		notificationOptionsList = new ArrayList<NotificationOptions>();
		try {
			JSONArray json = new JSONArray(alarmSetting.getString(SP_KEY, ""));
			for (int i = 0; i < json.length(); i++) {
				if (!json.isNull(i)) notificationOptionsList.add(new NotificationOptions(json.getString(i)));
			}
		} catch (JSONException e) {
			// no records stored
		}
	}
	
	/**
	 * Appends without checking ids, so two entries can share an id; commit writes synchronously
	 * before the reload.
	 */
	public void Add(NotificationOptions notificationOptions) {
		JSONArray newJSONList = new JSONArray();
		if (notificationOptionsList.size() > 0) {
			for (int i = 0; i < notificationOptionsList.size(); i++) {
				try {
					newJSONList.put(notificationOptionsList.get(i).getJSON());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			newJSONList.put(notificationOptions.getJSON());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPreferences.Editor editor = alarmSetting.edit();
		editor.putString(SP_KEY, newJSONList.toString());
		editor.commit();	
		Refresh();
	}
	
	public void Clear() {
		SharedPreferences.Editor editor = alarmSetting.edit();
		editor.remove(SP_KEY);
		editor.commit();
		Refresh();
	}
	
	/**
	 * Returns the live list; a later Refresh replaces it with a new list, so an earlier returned
	 * list keeps the old contents.
	 */
	public ArrayList<NotificationOptions> GetAll() {
		return notificationOptionsList;
	}
	
	public void Remove(int notificationId) {
		JSONArray newJSONList = new JSONArray();
		if (notificationOptionsList.size() > 0) {
			for (int i = 0; i < notificationOptionsList.size(); i++) {
				try {
					// Keeps every entry whose id differs, so all entries with the given id are
					// dropped.
					if (notificationOptionsList.get(i).getNotificationId() != notificationId)
					newJSONList.put(notificationOptionsList.get(i).getJSON());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		SharedPreferences.Editor editor = alarmSetting.edit();
		editor.putString(SP_KEY, newJSONList.toString());
		editor.commit();	
		
		Refresh();
	}
}
