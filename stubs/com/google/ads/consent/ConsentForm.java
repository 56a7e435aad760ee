// Stand-in for the consent SDK's consent form: a plain dialog with one button per offered choice.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
	private final Builder builder;

	private ConsentForm(Builder builder) {
		this.builder = builder;
	}

	/** There is nothing to fetch, so it reports loaded at once. */
	public void load() {
		builder.listener.onConsentFormLoaded();
	}

	/** A choice stores the status and closes the form. */
	public void show() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context).setTitle("Ads consent").setCancelable(false);
		if (builder.personalized)
			dialog.setPositiveButton("Personalized", (d, which) -> choose(ConsentStatus.PERSONALIZED));
		if (builder.nonPersonalized)
			dialog.setNegativeButton("Non-personalized", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
		dialog.show();
	}

	private void choose(ConsentStatus status) {
		ConsentInformation.getInstance(builder.context).setConsentStatus(status);
		builder.listener.onConsentFormClosed(status, false);
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalized = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
