package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for Unity's engine: the current activity, and UnitySendMessage, which logs each
 * message and keeps it, in order, as "gameObject.method: message" in messages.
 */
public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + ": " + message;
		Log.i("Unity", line);
		messages.add(line);
	}
}
