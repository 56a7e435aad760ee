// Stand-in for the mobile ads SDK's banner view: a plain empty View that keeps its last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	/** The last request passed to loadAd. */
	public AdRequest lastRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
