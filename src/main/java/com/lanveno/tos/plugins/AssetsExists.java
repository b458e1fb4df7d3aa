/*
 * Tells whether a named file exists at the top level of the app's assets, comparing names without
 * regard to case. The listing is read once and cached in the static list. An IOException leaves
 * list null, so the next call retries the listing.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class AssetsExists {
	public static String[] list = null;
	public static Activity activity;
	
	public static boolean Check(String fileName) {
		if (activity == null) {
			activity = UnityPlayer.currentActivity;
		}
		if (list == null) {
			// names of the files under /assets
			try {
				list = activity.getAssets().list("");
			}
			catch (IOException e) {	
				return false;
			}
		}
		
		// Linear scan over top-level names only, so a path such as "dir/file" never matches.
		for (int file = 0; file < list.length; file++) {
			if (list[file].equalsIgnoreCase(fileName)) {
				return true;
			}
		}

		return false;
	}
}
