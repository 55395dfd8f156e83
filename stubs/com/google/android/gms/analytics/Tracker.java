// Stand-in for the Google Analytics tracker (not served by any registry here): keeps its settings
// and values, sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mValues = new HashMap<String, String>();
	private boolean mAdvertisingIdCollection = false;
	private boolean mAutoActivityTracking = false;

	Tracker(String trackingId) {
		mValues.put("&tid", trackingId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		mAdvertisingIdCollection = enabled;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		mAutoActivityTracking = enabled;
	}

	public void set(String key, String value) {
		mValues.put(key, value);
	}
}
