package com.beltavio.nexus3d;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Gray is kept as 0xRRGGBB with three equal channels, and the slider edits one 0–255 level. The
 * default 0x404040 is level 64.
 */
public class PontiPickGrayPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private int gray = 0x00000000;
	private int pendingGray = 0x00000000;
	private PontiImageView currentColorView;
	private PontiImageView colorShowView;
	private TextView valueText;
	
	public PontiPickGrayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.widget_image);
		setDialogLayoutResource(R.layout.ponti_pickgray_layout);
	}

	// Getters
	public int getGray() { return gray; }

	// Setters
	public void setGray(int newGray) {
		// The value is stored as given. The dialog reads only the low byte, so a confirmed edit
		// rebuilds all three channels from it.
		gray = newGray;
		if (colorShowView != null) colorShowView.setColor(gray);
		persistInt(gray);
	}
	
    // Creates dialog layout
	@Override
	protected final View onCreateDialogView() {
		// Inflate view from XML
		View view = super.onCreateDialogView();
		// Getting the sub views
		currentColorView = (PontiImageView) view.findViewById(R.id.current_color);
		currentColorView.setColor(gray);
		valueText = (TextView) view.findViewById(R.id.gray_seekbar_val);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.gray_seekbar);
		// Starts from the current value so that confirming without moving the slider keeps it.
		pendingGray = gray;
		seekBar.setMax(255);
		int grayValue = gray & 0xff;
		seekBar.setProgress(grayValue);
		valueText.setText(grayValue + "");
		// The listener is attached after setProgress so opening the dialog doesn't recompute
		// pendingGray.
		seekBar.setOnSeekBarChangeListener(this);
		return view;
	}
	
	// Creates preference layout
	@Override
	protected final View onCreateView(ViewGroup parent) {
		// Inflate view from XML
		View view = super.onCreateView(parent);
		colorShowView = (PontiImageView) view.findViewById(R.id.color_show);
		colorShowView.setColor(gray);
		return view;
	}

	// Saves color when dialog is confirmed
	@Override
	protected void onDialogClosed(boolean positiveResult)  {
		// Confirm: save dialog color
		if (positiveResult) {
			// Only a confirmed dialog commits pendingGray. Cancel keeps the old gray.
			gray = pendingGray;
			persistInt(gray);
			if (colorShowView != null)	colorShowView.setColor(gray);
		}
	}

	// Gets the specified value
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)  {
		// Also sets gray as a side effect. Falls back to 0x404040 when the XML gives no integer.
		gray = a.getInt(index, 0x404040);	
		return gray;
	}

	// Updates color effect when seekbars are changed
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Update value text
		int seekProg = seekBar.getProgress();
		valueText.setText(seekBar.getProgress() + "");
		// Updating color preview
		pendingGray = (seekProg << 16) + (seekProg << 8) + seekProg;
		currentColorView.setColor(pendingGray);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)  {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)  {}
	
	/**
	 * SAVED STATE MANAGEMENT
	 * Persisted settings and any other state are provided by the Android OS.
	 * The following code is used to preserve and also restore any applicable transient state
	 * during operations like screen orientation change.
	 */
	
	private static class GraySavedState extends Preference.BaseSavedState {
		int value;

		public GraySavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		public GraySavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}

		public static final Parcelable.Creator<GraySavedState> CREATOR = new Parcelable.Creator<GraySavedState>() {
			public GraySavedState createSavedState(Parcel in) { return new GraySavedState(in); }
			public GraySavedState[] createSavedStateArray(int size) { return new GraySavedState[size]; }
			@Override
			public GraySavedState createFromParcel(Parcel source) { return createSavedState(source); }        
			@Override
			public GraySavedState[] newArray(int size) { return createSavedStateArray(size); }
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Only non-persistent preferences carry gray across a configuration change.
		if (isPersistent())	return superState;	// No need to save instance state since we're persistent
		final GraySavedState myState = new GraySavedState(superState);
		myState.value = gray;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The match is on the exact class, so any other saved state goes to the superclass
		// unchanged.
		if (state == null || !state.getClass().equals(GraySavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}
		GraySavedState myState = (GraySavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		gray = myState.value;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restoring falls back to the current gray. Otherwise the XML default is stored unchanged.
		if (restorePersistedValue) {
			// Restore existing state
			gray = this.getPersistedInt(gray);
		}	else {
			// Set default state from the XML attribute
			gray = (Integer) defaultValue;
			persistInt(gray);
		}
	}

}
