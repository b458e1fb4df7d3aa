/*
 * Holds one notification's id, message and trigger time, and converts it to and from a JSON object
 * string that keeps the time as epoch milliseconds, which is how StoredNotifications persists it.
 */
package com.lanveno.tos.plugins.notification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOptions {
	
	private static final String JSON_KEY_MESSAGE = "J_MESSAGE";
	
	private static final String JSON_KEY_C_TIMESTAMP = "J_C_TIMESTAMP";
	
	private static final String JSON_KEY_NOTIFICATION_ID = "J_NOTIFICATION_ID";
	
	public Calendar getCal() {
		return cal;
	}

	public String getJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_KEY_MESSAGE, message);
			json.put(JSON_KEY_C_TIMESTAMP, cal.getTimeInMillis());
			json.put(JSON_KEY_NOTIFICATION_ID, notificationId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getMessage() {
		return message;
	}
	
	public int getNotificationId() {
		return notificationId;
	}

	private Calendar cal = Calendar.getInstance();
	
	private String message = "";

	private int notificationId = 0;
	
	public NotificationOptions(int notificationId, String message, int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		// set leaves the millisecond field alone, so the trigger time keeps the milliseconds of
		// the moment this runs.
		cal.set(year, month, day, hour, minute, second);
		setMessage(message);
		setCal(cal);
		setNotificationId(notificationId);
	}

	public NotificationOptions(int notificationId, String message, Calendar cal) {
		setMessage(message);
		setCal(cal);
		setNotificationId(notificationId);
	}
	
	public NotificationOptions(String JSONString) {
		// If the timestamp or id key is missing, the exception is printed and the fields keep what
		// was set so far: defaults are the current time, an empty message and id 0, while a
		// missing message alone becomes empty.
		try {
			JSONObject json = new JSONObject(JSONString);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(json.getLong(JSON_KEY_C_TIMESTAMP));
			setMessage(json.optString(JSON_KEY_MESSAGE, ""));
			setCal(cal);
			setNotificationId(json.getInt(JSON_KEY_NOTIFICATION_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setCal(Calendar cal) {
		this.cal = cal;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
}
