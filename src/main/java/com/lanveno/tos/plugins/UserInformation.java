/*
 * Packs player data into a broadcast intent with the action com.lanveno.tos.Broadcast and limits
 * delivery to the running app's own package. The data covers the id, name, helper card, stamina,
 * time zone and three times. UserInformationStore holds the times as Dates and converts them to
 * and from seconds-based timestamps, and SetInfo sends those seconds in the intent extras.
 */
package com.lanveno.tos.plugins;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class UserInformation {
	//------------------------------------------------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------------------------------------------------
	
	private static final String SP_USERINFO_UID = "SP_USERINFO_UID";
	private static final String SP_USERINFO_NAME = "SP_USERINFO_NAME";
	private static final String SP_USERINFO_HELPER_CARD_ID = "SP_USERINFO_HELPER_CARD_ID";
	private static final String SP_USERINFO_CURRENT_STA = "SP_USERINFO_CURRENT_STA";
	private static final String SP_USERINFO_MAX_STA = "SP_USERINFO_MAX_STA";
	private static final String SP_USERINFO_APP_TIME_STAMP = "SP_USERINFO_APP_TIME_STAMP";
	private static final String SP_USERINFO_SERVER_TIME_STAMP = "SP_USERINFO_SERVER_TIME_STAMP";
	private static final String SP_USERINFO_LAST_STA_TIME_STAMP = "SP_USERINFO_LAST_STA_TIME_STAMP";
	private static final String SP_USERINFO_TIME_ZONE = "SP_USERINFO_TIME_ZONE";
	
	/**
	 * The action prefix is fixed here, while the package that receives the broadcast is read from
	 * the context at runtime.
	 */
	private static final String PACKAGE_NAME = "com.lanveno.tos";
	
	
	public static void SetInfo(Context context, UserInformationStore info) {
		Intent intent = new Intent();
		intent.setAction(PACKAGE_NAME + ".Broadcast");
		intent.putExtra("uid", info.userId);
		intent.putExtra("name", info.name);
		intent.putExtra("helperCardId", info.helperCardId);
		intent.putExtra("currentStamina", info.currentStamina);
		intent.putExtra("maxStamina", info.maxStamina);
		// Each getter throws NullPointerException if its Date is null, so all three times must be
		// set first. The Long results match putExtra's Serializable overload, since Java picks
		// overloads that need no unboxing first.
		intent.putExtra("appTime", info.GetAppTime_TimeStamp());
		intent.putExtra("serverTime", info.GetServerTime_TimeStamp());
		intent.putExtra("lastRechargeTime", info.GetLastRechargeTime_TimeStamp());
		intent.putExtra("timeZone", info.timeZone);
		
		String packageName = context.getApplicationInfo().packageName;
		intent.putExtra("packageName", packageName);
		// setPackage restricts delivery to receivers in this package.
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}
	
	
	private static long DateToTimeStamp(Date date) {
		// Milliseconds are truncated to whole seconds. For example, 1,234,567 ms becomes 1234.
		return date.getTime() / 1000;
	}
	
	private static Date TimeStampToDate(Long timeStamp) {
		// The Long is unboxed, so a null argument throws. For example, 1234 becomes 1,234,000 ms,
		// so a round trip drops the sub-second part.
		return new Date(timeStamp * 1000);
	}
	
	/**
	 * A plain holder filled field by field by the caller before it is passed to SetInfo.
	 */
	public static class UserInformationStore {
		public String userId;
		public String name;
		public int helperCardId;
		public int currentStamina;
		public int maxStamina;
		public int timeZone;
		
		public Date appTime;				// Current Local App Time.
		public Date lastRechargeTime;		// Last Refresh Time.
		public Date serverTime;			// Server Time.
		
		public Long GetAppTime_TimeStamp() { return DateToTimeStamp(appTime); }
		public Long GetLastRechargeTime_TimeStamp() { return DateToTimeStamp(lastRechargeTime); }
		public Long GetServerTime_TimeStamp() { return DateToTimeStamp(serverTime); }
		
		public void SetAppTime_TimeStamp(Long timeStamp) { appTime = TimeStampToDate(timeStamp); }
		public void SetLastRechargeTime_TimeStamp(Long timeStamp) { lastRechargeTime = TimeStampToDate(timeStamp); }
		public void SetServerTime_TimeStamp(Long timeStamp) { serverTime = TimeStampToDate(timeStamp); }
	}
	
	
}
