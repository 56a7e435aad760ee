// Stand-in for the mobile ads SDK's interstitial: there is no ad server, so every load answers no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	/** The last request passed to loadAd. */
	public AdRequest lastRequest;
	private AdListener listener;
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Answers no fill later on the main looper, to whichever listener is set by then. */
	public void loadAd(AdRequest request) {
		lastRequest = request;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		});
	}

	/** Never: no ad is ever loaded. */
	public boolean isLoaded() {
		return false;
	}

	/** There is never an ad to show. */
	public void show() {
	}
}
