/*
 * Builds AdMob requests for one interstitial and one banner and starts loading them. The
 * constructor binds the interstitial to its ad unit. loadBanner keeps the passed view so that
 * destroyBanner can release it later. When ads are not enabled, both request builders get the same
 * non-personalized extra.
 */
package com.beltavio.nexus3d;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper
	{
	public InterstitialAd interstitial;
	public AdView adView;

	public AdHelper(Context context, String adUnitId)
		{
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		}

	public void loadInterstitial(boolean adsEnabled)
		{
		// The three test devices are repeated unchanged in loadBanner; keep both builders
		// identical.
		AdRequest.Builder adBuilder = new AdRequest.Builder().addTestDevice("E270CC5F5CC2B210821E9E8E4D292DC9").addTestDevice("B2765DB79C58C8C9EA786E324E19B9E7")
				.addTestDevice("4E9F9751A3A29F351EAD6E038C3E6B6D");
		// A false flag adds the non-personalized extra built below to this request.
		if (!adsEnabled)
			{
			addNonPersonalizedExtras(adBuilder);
			}

		interstitial.loadAd(adBuilder.build());
		}

	public void destroyBanner()
		{
		if (adView != null)
			{
			adView.destroy();
			// Cleared so that a second call does nothing and Settings' onPause and onResume skip
			// the banner.
			adView = null;
			}
		}

	public void loadBanner(AdView adView, boolean adsEnabled)
		{
		this.adView = adView;
		AdRequest.Builder adBuilder = new AdRequest.Builder().addTestDevice("E270CC5F5CC2B210821E9E8E4D292DC9").addTestDevice("B2765DB79C58C8C9EA786E324E19B9E7")
				.addTestDevice("4E9F9751A3A29F351EAD6E038C3E6B6D");
		if (!adsEnabled)
			{
			addNonPersonalizedExtras(adBuilder);
			}
		adView.loadAd(adBuilder.build());
		}

	/**
	 * Attaches the AdMob network extra npa=1, which asks for non-personalized ads. It must run
	 * before build() is called.
	 */
	private void addNonPersonalizedExtras(AdRequest.Builder adBuilder)
		{
		Bundle extras = new Bundle();
		extras.putString("npa", "1");
		adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

	}
