// Stand-in for the consent SDK's form listener: empty callbacks for subclasses to override.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	/** The form has loaded. */
	public void a() {
	}

	public void b() {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}

	public void onConsentFormError(String errorDescription) {
	}
}
