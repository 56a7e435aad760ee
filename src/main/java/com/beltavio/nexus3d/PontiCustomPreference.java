/*
 * Turns a plain preference row into an action button whose behavior depends on its key: rating
 * this app, searching the store, sharing, opening one of three featured app listings, opening the
 * privacy page or showing the EU consent form. The hosting context must be the Settings activity,
 * because construction and clicks cast to it and use its analytics tracker, its counters and its
 * static featured-app arrays. applySettings runs in the constructor and may replace a featured
 * row's title, package and icon. onCreateView then registers the click listener so that
 * onPreferenceClick can dispatch. An int value is loaded, persisted and carried through saved
 * state, though clicks never read it.
 */
package com.beltavio.nexus3d;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PontiCustomPreference extends Preference implements Preference.OnPreferenceClickListener {

	/**
	 * Int loaded from the default or persisted store and kept across instance-state saves; none of
	 * the click actions read it.
	 */
	private int value = 0;
    /**
     * Key resources of the three featured-app rows; index i lines up with featAppTitles[i] and
     * featAppPackages[i].
     */
    private int[] featAppNameIds = {R.string.featApp1, R.string.featApp2, R.string.featApp3};
    /**
     * Built-in titles and packages, used unless applySettings overwrites an entry for this
     * instance.
     */
    private String[] featAppTitles = {"Christmas Sparks LWP", "Cubes & Dices LWP", "Hover Blocks 3D LWP"};
    private String[] featAppPackages = {"com.samplestudio.christmassparks", "com.samplestudio.cubesanddices", "com.samplestudio.hoverblocks3d"};

	public PontiCustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Runs during construction, so the context passed in must already be a Settings instance
        // or the cast in applySettings fails.
        applySettings();
	}

	public PontiCustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        applySettings();
	}

    private void applySettings() {

        // defaultCount also bounds the loop over featAppNameIds below, so it may not exceed that
        // array's three entries.
        int nbrFeatApps = ((Settings) getContext()).defaultCount;
        // All three static arrays must exist and hold exactly defaultCount entries. For example,
        // with defaultCount 3 and only two icons, nothing changes and the built-in titles and
        // packages stay.
        if (Settings.icons == null || Settings.packageNames == null || Settings.titles == null ||
                Settings.icons.length != nbrFeatApps || Settings.packageNames.length != nbrFeatApps ||
                Settings.titles.length != nbrFeatApps) return;

        for (int i = 0; i < nbrFeatApps; i++) {
            // Only the entry whose key resource matches this row's key is applied, and only if its
            // icon is present; a row keyed featApp2 takes index 1.
            if (getKey().equals(getContext().getString(featAppNameIds[i])) && Settings.icons[i] != null) {
                featAppPackages[i] = Settings.packageNames[i];
                featAppTitles[i] = Settings.titles[i];
                setTitle(featAppTitles[i]);
                // Wrapping the bitmap with the app's Resources lets the drawable scale for the
                // screen density.
                Drawable iconDrawable = new BitmapDrawable(getContext().getResources(), Settings.icons[i]);
                setIcon(iconDrawable);
            }
        }
    }

    private void openUrl(String targetUrl) {

        int intentFlags = getIntentFlags();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        intent.addFlags(intentFlags);
        getContext().startActivity(intent);
    }

    private int getIntentFlags() {

        // NO_HISTORY keeps the launched screen out of the back stack once the user leaves it. On
        // API 21 and later NEW_DOCUMENT opens it as its own task entry, and older releases get
        // CLEAR_WHEN_TASK_RESET instead.
        int intentFlags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) intentFlags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        else intentFlags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        return intentFlags;
    }

    private void openMarketSearch() {

        int intentFlags = getIntentFlags();

        // The market scheme needs an installed store app; when no activity handles it,
        // ActivityNotFoundException sends the same search to the Play web site instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
            intent.addFlags(intentFlags);
            getContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio"));
            intent.addFlags(intentFlags);
            getContext().startActivity(intent);
        }
    }

    private void shareApp() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        int intentFlags = getIntentFlags();
        intent.addFlags(intentFlags);
        // The shared text is the recommendation string followed by the web listing address built
        // from this app's own package name.
        intent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.tRecommendation) + " http://play.google.com/store/apps/details?id=" +
                getContext().getPackageName());
        getContext().startActivity(intent);
    }

    public void openAppListing(String eventCategory, String eventAction) {
        // Same as trackAndOpenApp, using this app's own package.
        trackAndOpenApp(eventCategory, eventAction, getContext().getPackageName());
    }

    public void trackAndOpenApp(String eventCategory, String eventAction, String packageName) {

        int intentFlags = getIntentFlags();
        Tracker tracker = ((Settings) getContext()).tracker;
        // The analytics event is sent before any launch, so it is recorded even if opening the
        // listing then fails.
        tracker.send(new HitBuilders.EventBuilder().setCategory(eventCategory).setAction(eventAction).build());

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", "market://details", packageName)));
            intent.addFlags(intentFlags);
            getContext().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", "http://play.google.com/store/apps/details", packageName)));
            intent.addFlags(intentFlags);
            getContext().startActivity(intent);
        }
    }

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// The preference found under this row's own key gets this object as its click listener, so
		// clicks route to onPreferenceClick; this repeats each time the view is created.
		Preference preference = findPreferenceInHierarchy(getKey());
		preference.setOnPreferenceClickListener(this);
		return view;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the XML default as an int, 0 when absent, and stores it as the current value.
		value = a.getInt(index, 0);
		return value;
	}

	/**
	 * Compares this row's key with each key resource in turn; the first match decides the action,
	 * and an unmatched key does nothing. Returning true marks the click as handled in every case.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

        Settings context = (Settings) getContext();

		if (this.getKey().equals(getContext().getString(R.string.rateApp))) {
            openAppListing("Nexus3D Other Settings", "'Rate App' clicked");
            // After the listing opens, the saved dialog show count is reset to 0, the app is
            // marked rated on Settings, and the static splashChoice is set to -1.
            context.saveDialogShowCount(0);
            context.markAppRated();
            Settings.splashChoice = -1;
        }
		else if (this.getKey().equals(getContext().getString(R.string.moreApps))) {
            context.tracker.send(new HitBuilders.EventBuilder().setCategory("Nexus3D Other Settings").setAction("'More Apps' clicked").build());
            openMarketSearch();
        }
        else if (this.getKey().equals(getContext().getString(R.string.shareApp))) {
            context.tracker.send(new HitBuilders.EventBuilder().setCategory("Nexus3D Other Settings").setAction("'Share With Friends' clicked").build());
            shareApp();
        }
        else if (this.getKey().equals(getContext().getString(R.string.featApp1))) {
            // Title and package come from the arrays that applySettings may have replaced, so the
            // event label and the opened listing follow the supplied data.
            trackAndOpenApp("Nexus3D Other Settings", "'" + featAppTitles[0] + "' clicked", featAppPackages[0]);
        }
        else if (this.getKey().equals(getContext().getString(R.string.featApp2))) {
            trackAndOpenApp("Nexus3D Other Settings", "'" + featAppTitles[1] + "' clicked", featAppPackages[1]);
        }
        else if (this.getKey().equals(getContext().getString(R.string.featApp3))) {
            trackAndOpenApp("Nexus3D Other Settings", "'" + featAppTitles[2] + "' clicked", featAppPackages[2]);
        }
        else if (this.getKey().equals(getContext().getString(R.string.privacyPolicy))) {
            context.tracker.send(new HitBuilders.EventBuilder().setCategory("Nexus3D Other Settings").setAction("'Privacy Policy' clicked").build());
            openUrl("http://software-house.example/privacy-policy/");
        }
        else if (this.getKey().equals(getContext().getString(R.string.consentEU))) {
            context.tracker.send(new HitBuilders.EventBuilder().setCategory("Nexus3D Other Settings").setAction("'EU Users Consent' clicked").build());
            // The consent form is only requested when Settings has a consentChecker; otherwise the
            // click is just logged.
            if (context.consentChecker != null) context.consentChecker.showConsentFormIfRequired();
        }
        return true;
    }
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only this class's own saved-state type is unpacked; anything else, including the bare
		// state returned for persistent preferences, goes straight to the superclass.
		if (state == null || !state.getClass().equals(CustomSavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		CustomSavedState cs = (CustomSavedState) state;
		super.onRestoreInstanceState(cs.getSuperState());
		value = cs.savedValue;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// A persistent preference already has its value in shared preferences, so the value is not
		// written into the parcel.
		Parcelable superState = super.onSaveInstanceState();
		
		// No need to save instance state if it's persistent
		if (isPersistent()) {
			return superState;
		}

		CustomSavedState cs = new CustomSavedState(superState);
		cs.savedValue = this.value;
		return cs;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// Reads the stored int, falling back to the current value when none is stored.
			value = this.getPersistedInt(value);
		} 
		else {
			// The default must be an Integer, as onGetDefaultValue returns, and it is written so
			// later loads find it.
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	/**
	 * Parcels the superclass state followed by one int; the Parcel constructor must read fields in
	 * the same order that writeToParcel writes them.
	 */
	private static class CustomSavedState extends BaseSavedState {

		int savedValue;

		public CustomSavedState(Parcel source) {
			super(source);
			savedValue = source.readInt();
		}

		public CustomSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(savedValue);
		}

		/**
		 * Parcelable needs this static CREATOR to rebuild the state from a parcel, which is why
		 * the class is static.
		 */
		public static final Parcelable.Creator<CustomSavedState> CREATOR =
			new Parcelable.Creator<CustomSavedState>() {
				public CustomSavedState createFromParcel(Parcel in) {
					return new CustomSavedState(in);
				}

				public CustomSavedState[] newArray(int size) {
					return new CustomSavedState[size];
				}
			};
	}
}
