/*
 * Adds a row of five image links to a preference entry through a widget layout. onCreateView finds
 * each image by id and gives it a listener that logs an analytics event under the social-links
 * category and opens a fixed web address. The hosting context must be the Settings activity, whose
 * tracker is used. The int value is loaded, persisted and saved like the other preferences in this
 * package, but the links never use it.
 */
package com.beltavio.nexus3d;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PontiMultiLinksPreference extends Preference {

    private int value = 0;
    /**
     * Filled in onCreateView in the order of linkViewIds, so index 0 is img_link1.
     */
    private ImageView[] linkViews;
    private int[] linkViewIds = {R.id.img_link1, R.id.img_link2, R.id.img_link3, R.id.img_link4, R.id.img_link5};

    public PontiMultiLinksPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout is placed into the standard row that super.onCreateView builds, which
        // is why the link images can be found in that view.
        setWidgetLayoutResource(R.layout.widget_multi_links);
    }

    public PontiMultiLinksPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.widget_multi_links);
    }

    /**
     * Same flag set as the custom preference. The opened page stays out of the back stack and runs
     * as its own task entry, using NEW_DOCUMENT from API 21 and CLEAR_WHEN_TASK_RESET before it.
     */
    private int getIntentFlags() {

        int intentFlags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) intentFlags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        else intentFlags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        return intentFlags;
    }

    private void trackAndOpenLink(String targetUrl, String eventPrefix) {

        int intentFlags = getIntentFlags();
        Tracker tracker = ((Settings) getContext()).tracker;
        // The event action is the prefix plus " clicked", so YouTube gives YouTube clicked; it is
        // sent before the target app is started.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Nexus3D Social Links").setAction(eventPrefix + " clicked").build());
        // The address is handed to whichever app handles VIEW for its scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        intent.addFlags(intentFlags);
        getContext().startActivity(intent);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        View view = super.onCreateView(parent);
        // Sized from linkViewIds, so the five listeners below need all five images in the widget
        // layout.
        linkViews = new ImageView[linkViewIds.length];
        for (int i = 0; i < linkViewIds.length; i++) {
            linkViews[i] = view.findViewById(linkViewIds[i]);
        }

        // Each image gets its own fixed address and event label, in the same order as the ids.
        linkViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAndOpenLink("https://www.facebook.com/example/", "Facebook");
            }
        });

        linkViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAndOpenLink("https://twitter.com/example", "Twitter");
            }
        });

        linkViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAndOpenLink("https://plus.google.com/000000000000000000000", "Google+");
            }
        });

        linkViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAndOpenLink("https://www.youtube.com/channel/UC0000000000000000000000", "YouTube");
            }
        });

        linkViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAndOpenLink("https://www.instagram.com/example/", "Instagram");
            }
        });

        return view;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, 0 when absent.
        value = a.getInt(index, 0);
        return value;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this class's saved-state type is unpacked; anything else goes to the superclass
        // unchanged.
        if (state == null || !state.getClass().equals(MultiLinksSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        MultiLinksSavedState cs = (MultiLinksSavedState) state;
        super.onRestoreInstanceState(cs.getSuperState());
        value = cs.savedValue;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) { // No need to save instance state if it's persistent
            return superState;
        }

        MultiLinksSavedState cs = new MultiLinksSavedState(superState);
        cs.savedValue = this.value;
        return cs;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // Stored int, or the current value when none is stored; the else branch writes the
            // Integer default.
            value = this.getPersistedInt(value);
        }
        else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    // Exists because non-static inner classes can't have statics
    private static class MultiLinksSavedState extends BaseSavedState {

        /**
         * Parceled after the superclass state and read back in the same order by the Parcel
         * constructor.
         */
        int savedValue;

        public MultiLinksSavedState(Parcel source) {
            super(source);
            savedValue = source.readInt();
        }

        public MultiLinksSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedValue);
        }

        /**
         * Static CREATOR required by Parcelable to rebuild this state from a parcel.
         */
        public static final Parcelable.Creator<MultiLinksSavedState> CREATOR =
                new Parcelable.Creator<MultiLinksSavedState>() {
                    public MultiLinksSavedState createFromParcel(Parcel in) {
                        return new MultiLinksSavedState(in);
                    }

                    public MultiLinksSavedState[] newArray(int size) {
                        return new MultiLinksSavedState[size];
                    }
                };
    }
}
