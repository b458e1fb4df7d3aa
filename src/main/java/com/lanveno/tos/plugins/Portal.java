/*
 * Static entry points that the Unity side calls, each acting on UnityPlayer.currentActivity. They
 * cover launcher shortcut creation, storage and telephony queries, anti-cheat checks, ad and
 * install tracking, local notifications, opening web pages and payment, toasts, the user-info
 * broadcast and analytics, and most of them simply forward to helper classes. Only ShowToast
 * switches to the UI thread; every other method runs on the caller's thread.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.lanveno.tos.plugins.acs.AntiCheatSystem;
import com.lanveno.tos.plugins.notification.LocalNotification;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

import jp.naver.line.freecoin.sdk.LineTracker;

//----------------------------------------------------------------------------------------------------------------------

public class Portal {
	
	//------------------------------------------------------------------------------------------------------------------
		
	public static void CreateShortCut() {
		Activity activity = UnityPlayer.currentActivity;
		String packageName = activity.getPackageName();
	    PackageManager packageManager = activity.getPackageManager();
        
	    // getLaunchIntentForPackage returns null when the package has no launcher activity, and
	    // setAction would then throw.
	    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        Intent.ShortcutIconResource iconResource;  
        
        // ACTION_MAIN makes the shortcut start the app the way the launcher icon does.
        intent.setAction(Intent.ACTION_MAIN);
        
        // The icon and the app name are looked up by resource name. A missing name gives id 0, and
        // getString(0) throws.
        int iconId = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        int stringId  = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());
        String appName = activity.getResources().getString(stringId);
        
        iconResource = Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), iconId);
        
        Intent installer = new Intent();  
                                          
        installer.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);        
        installer.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        installer.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // With duplicate set to false, launchers that honour this extra do not add a second
        // shortcut with the same name.
        installer.putExtra("duplicate", false);                                                          
                                                  
        installer.setAction("com.android.launcher.action.INSTALL_SHORTCUT");                  
        activity.sendBroadcast(installer);  
	}
	
	public static int GetAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		// The cast to long comes before the multiply so large volumes do not overflow int. For
		// example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which truncates to 3906
		// MiB.
		return (int) (((long)stat.getAvailableBlocks() * stat.getBlockSize()) / 1024L / 1024L);
	}

    public static String GetOperatorName() {
        Activity activity = UnityPlayer.currentActivity;
        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }
	
	public static int GetPhoneType() {
		Activity activity = UnityPlayer.currentActivity;
		TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);		
		// The result is one of TelephonyManager's PHONE_TYPE_ constants.
		return telephonyManager.getPhoneType();
	}

	public static String GetRunningProcess() {
		return AntiCheatSystem.getRunningProcess();
	}

    public static void InMobiInitAdTracker(String p_strGoal)
    {
        IMAdTracker.getInstance().init(UnityPlayer.currentActivity, p_strGoal);
    }

    public static void InMobiAdTrackerReportDownload() {
        IMAdTracker.getInstance().reportAppDownloadGoal();
    }

    public static void InMobiAdTrackerReportGoal(String p_strGoal)
    {
        IMAdTracker.getInstance().reportCustomGoal(p_strGoal);
    }

	public static boolean IsRooted() {
		return AntiCheatSystem.isDeviceRooted();
	}
	
	public static boolean IsSecure(String allow) {
		return AntiCheatSystem.isSecure(allow);
	}

    public static void LineTracker() {
        Activity activity = UnityPlayer.currentActivity;
        LineTracker.startTracker(activity);
        LineTracker tracker = LineTracker.getInstance();
        // The tracker is started with the activity before its instance is fetched to send the
        // install event.
        tracker.sendInstallEvent();
    }

	public static void NotificationCancel(int dayOfWeek) {
		LocalNotification.Cancel(dayOfWeek);
	}
	
	public static void NotificationCancelAll(String ddMMyyyy) {
		LocalNotification.CancelAll(ddMMyyyy);
	}

	public static void NotificationCommit() {
		LocalNotification.Commit();
	}
	
	public static void NotificationSchedule(int dayOfWeek, String message, int hourOfDay, int minute, int second, int day, int month, int year) {
		// The arguments are reordered. Unity passes the time first and the date last, while
		// LocalNotification takes year, month, day, then hour, minute, second.
		LocalNotification.Schedule(dayOfWeek, message, year, month, day, hourOfDay, minute, second);
	}
	
	//If no need for the close button
    public static void OpenUrl(String url) {
    	// Passes 0 for both close-button timings.
    	OpenUrl(url, 0, 0);
    }
    
	public static void OpenUrl(String url, int closeButtonAppearAfterDelayInSeconds, int closeButtonShowWithinSeconds) {
		// Starts MainWebViewActivity with the url and two close-button timings, both in seconds,
		// as extras.
		Intent intent = new Intent(UnityPlayer.currentActivity, MainWebViewActivity.class);
		intent.putExtra(BaseWebViewActivity.EXTRA_GOTO_URL, url);
		intent.putExtra(BaseWebViewActivity.EXTRA_CLOSE_BUTTON_DELAY, closeButtonAppearAfterDelayInSeconds);
		intent.putExtra(BaseWebViewActivity.EXTRA_SHOW_CLOSE_BUTTON_WITHIN, closeButtonShowWithinSeconds);

		UnityPlayer.currentActivity.startActivity(intent);
	}

	public static void Pay(String url) {
		Payment.Show(url);
	}

	public static void ShowToast(final String message) {
		// A Toast has to be created on a thread with a Looper, so it is posted to the UI thread
		// instead of running on Unity's calling thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public static void StoreUserInformation(String uid, String name, int helperCardId, int currentSta, int maxSta, long serverTimeStamp, long lastStaTimeStamp, int timeZone) {
		Activity activity = UnityPlayer.currentActivity;
		
		UserInformation.UserInformationStore info = new UserInformation.UserInformationStore();
		
		info.userId = uid;
		info.name = name;
		info.helperCardId = helperCardId;
		info.currentStamina = currentSta;
		info.maxStamina = maxSta;
		
		info.timeZone = timeZone;
		
		// The app time is the device's current clock. The server time and the last recharge time
		// come from seconds-based timestamps, so a value of 60 becomes a Date of 60,000 ms.
		info.appTime = new Date();
				
		info.SetLastRechargeTime_TimeStamp(lastStaTimeStamp);
		info.SetServerTime_TimeStamp(serverTimeStamp);
		
		UserInformation.SetInfo(activity, info);
	}

	public static void TrackScreen(String screenName) {
		GaTracker.TrackScreen(screenName);
	}

	public static void TrackTransaction(String transactionId, String itemId, String itemName, String category, double price, long quantity, String currency) {
		// The activity is passed as the context for the tracker.
		GaTracker.TrackTransaction(UnityPlayer.currentActivity, transactionId, itemId, itemName, category, price, quantity, currency);
	}

	//------------------------------------------------------------------------------------------------------------------
}

//----------------------------------------------------------------------------------------------------------------------
