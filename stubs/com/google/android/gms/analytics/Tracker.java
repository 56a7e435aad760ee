// Stand-in for the analytics SDK's tracker: no analytics server, each hit is one logcat line (tag "Analytics").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	/** Sets the screen name sent with later hits. */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * One of the tracker's on/off settings, turned on by every screen. Its calls do not show which one, so it keeps the
	 * short name they use; nothing here depends on it.
	 */
	public void c(boolean flag) {
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "hit=" + hit.get("type") + " screen=" + screenName + " category=" + hit.get("category")
				+ " action=" + hit.get("action") + " label=" + hit.get("label"));
	}
}
