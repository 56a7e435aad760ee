// Stand-in for the mobile ads SDK's ad listener: empty callbacks for subclasses to override.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdImpression() {
	}

	public void onAdClicked() {
	}
}
