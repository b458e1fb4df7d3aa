package com.lanveno.tos.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class GaTracker {
	public static EasyTracker easyTracker;
	
	/**
	 * Gives "" when no referrer was stored, and "Referrer not found" only if reading the
	 * preferences throws.
	 */
	public static String GetReferrer(Context context) {
		String referrer = "Referrer not found";

		try {
			SharedPreferences prefs = context.getSharedPreferences("ReferrerInfo", Context.MODE_PRIVATE);
	
			if (prefs != null) {
				 referrer = prefs.getString("Referrer", "");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return referrer;
	}	
	
	public static void TrackScreen(String screenName) {
		if (easyTracker != null) {
			// "&cd" is the screen name field; it is cleared after sending so later hits do not
			// carry it.
			easyTracker.set("&cd", screenName);
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.set("&cd", null);
	  	}
	}
	
	public static void TrackTransaction(Context context, String transactionId, String sku, String itemName, String itemCategory, double price, long quantity, String currencyCode){		
		// Nothing is sent until easyTracker has been assigned.
		if (easyTracker != null) {
			// Revenue is the price argument as given, with quantity not applied: price 4.99 and
			// quantity 2 report revenue 4.99. Tax and shipping are always 0.
			easyTracker.send(MapBuilder.createTransaction(transactionId,    // (String) Transaction ID
	                GetReferrer(context),                   // (String) Affiliation
	                price,                       // (Double) Order revenue
	                (double) 0,                    // (Double) Tax
	                (double) 0,                     // (Double) Shipping
	                currencyCode)            // (String) Currency code
	        .build());
			// Set up an item in the transaction
			easyTracker.send(MapBuilder.createItem(transactionId,            // (String) Transaction ID
	                itemName,            // (String) Product name
	                sku,                    // (String) Product SKU/code
	                itemCategory,        // (String) Product category
	                price,                       // (Double) Product price
	                quantity,                            // (Long) Product quantity
	                currencyCode)          // (String) Currency code
	        .build());
		}
	}
	
}
