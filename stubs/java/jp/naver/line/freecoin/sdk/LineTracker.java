package jp.naver.line.freecoin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for LINE's free-coin tracker (an ad service that no registry serves): each event it
 * is told is logged and kept in events instead of being reported.
 */
public class LineTracker {
	private static LineTracker instance;
	public final Context context;
	public final List<String> events = new ArrayList<String>();

	private LineTracker(Context context) {
		this.context = context;
	}

	public static void startTracker(Context context) {
		instance = new LineTracker(context);
	}

	public static LineTracker getInstance() {
		return instance;
	}

	public void sendInstallEvent() {
		Log.i("LineTracker", "install " + context.getPackageName());
		events.add("install");
	}
}
