// Stand-in for Google Analytics (not served by any registry here): hands out trackers and sends
// no hit anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance = null;

	private int mDispatchPeriod = 1800;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		mDispatchPeriod = seconds;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	// Screen hits would be sent from here; the stand-in has nowhere to send them.
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
