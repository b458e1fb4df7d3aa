/*
 * Builds an analytics hit as a map of parameter keys to string values; each factory starts a new
 * builder, and build returns a copy.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the plain stand-in for Google Analytics v3 (an analytics service that no registry serves):
 * builds a hit's fields from the arguments.
 */
public class MapBuilder {
	private final Map<String, String> fields = new HashMap<String, String>();

	private MapBuilder set(String key, Object value) {
		fields.put(key, value == null ? null : String.valueOf(value));
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax,
			Double shipping, String currencyCode) {
		return new MapBuilder().set("&t", "transaction").set("&ti", transactionId).set("&ta", affiliation)
				.set("&tr", revenue).set("&tt", tax).set("&ts", shipping).set("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category, Double price,
			Long quantity, String currencyCode) {
		return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name).set("&ic", sku)
				.set("&iv", category).set("&ip", price).set("&iq", quantity).set("&cu", currencyCode);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
