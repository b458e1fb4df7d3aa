package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for InMobi's ad tracker (an ad service that no registry serves): each goal it is
 * told is logged and kept in goals instead of being reported.
 */
public class IMAdTracker {
	private static IMAdTracker instance;
	public String appGoal;
	public final List<String> goals = new ArrayList<String>();

	public static IMAdTracker getInstance() {
		if (instance == null) {
			instance = new IMAdTracker();
		}
		return instance;
	}

	public void init(Context context, String goal) {
		appGoal = goal;
		Log.i("IMAdTracker", "init " + goal);
	}

	public void reportAppDownloadGoal() {
		reportCustomGoal("download");
	}

	public void reportCustomGoal(String goal) {
		Log.i("IMAdTracker", "goal " + goal);
		goals.add(goal);
	}
}
