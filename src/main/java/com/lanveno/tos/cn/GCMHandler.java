/*
 * Starts Google Cloud Messaging registration for the current Unity activity and reports the
 * registration id to a Unity game object. When the device already holds an id, it goes straight to
 * OnRegistered. Otherwise registration is requested with senderId, and the result arrives later
 * through GCMIntentService.
 */
package com.lanveno.tos.cn;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMHandler {
	
	public static String gameObjectName = "Native_GCMListener";
	public static String senderId = "";
	public static String apiKey;
	public static String registrationId = "";
	
	
	public static void Register() {
		Activity activity = UnityPlayer.currentActivity;
	
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		final String regId = GCMRegistrar.getRegistrationId(activity);
		// An empty stored id means this device has not registered yet.
		if (regId.equals("")) {
			GCMRegistrar.register(activity, senderId);
		} else {
			Log.v("GCM", "Registered Already");

			UnityPlayer.UnitySendMessage(gameObjectName, "OnRegistered",
					regId);
				
		}
	}
	
}
