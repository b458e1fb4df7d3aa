package com.lanveno.tos.plugins.acs;

import android.os.Build;

import java.io.File;

public class Root {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
			"/system/app/Superuser.apk" };

	/**
	 * A build signed with test keys, or an su binary (or the Superuser app) in one of the usual
	 * places, counts as rooted.
	 */
	public static boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
