// Stand-in for the analytics SDK's entry point: hands out trackers that send nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/** The tracker configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
