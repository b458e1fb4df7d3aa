/*
 * Reads the running app processes from the activity service of Unity's current activity, either
 * returning their names as one comma-joined string or checking them against a comma-separated
 * blacklist; root detection is handed to Root.
 */
package com.lanveno.tos.plugins.acs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class AntiCheatSystem {
	
	public static String getRunningProcess() {
		ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		String processString = "";
		// Names are joined in list order with no trailing comma, so processes a and b give "a,b".
		for (int i = 0; i < processes.size(); i++) {
			if (i != 0)
				processString += ",";
			processString += processes.get(i).processName;
		}
		return processString;
	}
	
	public static boolean isDeviceRooted() {
		return Root.isDeviceRooted();
	}
	
	public static boolean isSecure(String blackString) {
		Activity mainActivity = UnityPlayer.currentActivity;
		List<String> blackList = Arrays.asList(blackString.split(","));
		final ActivityManager activityManager = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// Returns false at the first pair where a blacklist entry contains a process name as a
		// substring, e.g. entry "com.x.tool" matches process "com.x"; true only after every pair
		// is checked.
		for (int i = 0; i < processes.size(); i++) {
			for (String item : blackList) {
				if (item.contains(processes.get(i).processName))
					return false;
			}
		}
		return true;
	}
}
