// Stand-in for the analytics SDK's tracker: no analytics server, each hit is one logcat line (tag "Analytics").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;
	/** The flag passed to c(boolean); only recorded. */
	public boolean cFlag;

	/** Sets the screen name sent with later hits. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void c(boolean flag) {
		cFlag = flag;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", "hit=" + hit.get("type") + " screen=" + screenName + " category=" + hit.get("category")
				+ " action=" + hit.get("action") + " label=" + hit.get("label"));
	}
}
