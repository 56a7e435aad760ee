/*
 * Shows one of three radio-group layouts, picked by the "radiotype" XML attribute (1 sensors, 2
 * lights, 4 quick access), and keeps the checked button's view ID as a persisted int. The XML
 * default is an index into the type's ID array, which onSetInitialValue turns into a real view ID
 * before persisting. onCreateView inflates the layout, registers this object as the group's
 * listener and checks selectedId, so every later check change is persisted through
 * onCheckedChanged. When the preference is not persistent, selectedId is carried across
 * configuration changes in RadioSavedState.
 */
package com.beltavio.nexus3d;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class PontiRadioGroupPreference extends Preference implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	/**
	 * Holds a view resource ID, not an index; 0 means nothing chosen yet.
	 */
	private int selectedId = 0;	// Selected ID
	/**
	 * 1 is used when the attribute is missing, which selects the sensors layout.
	 */
	private int radioType = 1;
	private int lightIds[] = {R.id.standinglight, R.id.animatedlights};			// IDs for the radio options [LIGHTING]
	private int sensorIds[] = {R.id.gyroscope, R.id.accelerometer};					// IDs for the radio options [SENSORS]
	private int qaccessIds[] = {R.id.swipeUp, R.id.doubleTap};			// IDs for the radio options [QUICK ACCESS]

	public PontiRadioGroupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public PontiRadioGroupPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}
	
	// Load custom XML attributes
	private void loadAttributes(AttributeSet attrs)  {
		radioType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "radiotype", 1);
	}
	
	// Disables gyroscope/accelerometer if unavailable
	private void disableUnavailableSensors() {
		// The cast needs the hosting context to be the Settings activity; any other context throws
		// ClassCastException.
		Settings settings = (Settings) getContext();
		if (!settings.hasGyroscope && !settings.hasAccelerometer)
			setEnabled(false);
		else if (!settings.hasGyroscope) {
			// With only one sensor present, the choice is forced to it and the row is disabled so
			// the user cannot switch back.
			selectedId = R.id.accelerometer;
			setEnabled(false);
		} else if (!settings.hasAccelerometer) {
			selectedId = R.id.gyroscope;
			setEnabled(false);
		}
	}

	// Getters
	public int getSelectedId() { 
		// Nothing selected yet: fall back to the first option's ID
		if (selectedId == 0) {
			switch (radioType) {
			// selectedId is 0 here, so each case picks the first option of its type, e.g.
			// R.id.gyroscope for type 1; any other type keeps 0.
			case 1: selectedId = sensorIds[selectedId]; break;
			case 2: selectedId = lightIds[selectedId]; break;
			case 4: selectedId = qaccessIds[selectedId]; break;
			}
		}
		return selectedId; 
	}

	// Setters
	public void setSelectedId(int id) {
		selectedId = id;
		// With a group present, check() fires onCheckedChanged, which persists the ID; without one
		// it is persisted directly.
		if (radioGroup != null)
			radioGroup.check(selectedId);
		else
			persistInt(selectedId);
	}
	
    // Updates preference layout
	@Override
	public void onBindView(View v) {	
		super.onBindView(v);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		selectedId = checkedId;
		persistInt(selectedId);
	}

	// Creates preference layout
	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout preferenceLayout = null;
		
		// Check type of RadioGroup preference
		switch (radioType) {
		case 1: // SENSORS
			preferenceLayout = (RelativeLayout) inflater.inflate(R.layout.ponti_sensors_radiogroup_layout, parent, false);
			// Must run before radioGroup.check below so that a forced sensor ID is the one shown
			// checked.
			disableUnavailableSensors();
			break;
		case 2: // LIGHTS
			preferenceLayout = (RelativeLayout) inflater.inflate(R.layout.ponti_lights_radiogroup_layout, parent, false);
			break;
		case 4: // QUICK ACCESS
			preferenceLayout = (RelativeLayout) inflater.inflate(R.layout.ponti_qaccess_radiogroup_layout, parent, false);
			break;
		}

		// Init RadioGroup
		if (preferenceLayout != null) {
			radioGroup = (RadioGroup) preferenceLayout.findViewById(R.id.radiogroup);
			radioGroup.setOnCheckedChangeListener(this);
	    	// Checking a button fires onCheckedChanged, which persists selectedId again.
	    	radioGroup.check(selectedId);
		}

		// Only the preference whose key matches the sensorSelected string reports the "Interaction
		// settings" screen.
		if (getKey().equals(getContext().getString(R.string.sensorSelected))) {
			((Settings)getContext()).trackScreen("Interaction settings", true);
		}
		
		return preferenceLayout;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is an index into the option array, falling back to 0 (the first option).
		selectedId = a.getInt(index, 0);
		return selectedId;
	}
	
	/**
	 * STATE MANAGEMENT
	 * Persisted and transient state provided by the Android OS.
	 * Used to preserve transient state during operations like screen orientation change.
	 */
	
	private static class RadioSavedState extends BaseSavedState {
		int value;

		public RadioSavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		public RadioSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}

		public static final Parcelable.Creator<RadioSavedState> CREATOR = new Parcelable.Creator<RadioSavedState>() {
			public RadioSavedState createSavedState(Parcel in) { return new RadioSavedState(in); }
			public RadioSavedState[] createSavedStateArray(int size) { return new RadioSavedState[size]; }
			@Override
			public RadioSavedState createFromParcel(Parcel source) { return createSavedState(source); }        
			@Override
			public RadioSavedState[] newArray(int size) { return createSavedStateArray(size); }
		};
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Persisted values come back through onSetInitialValue, so only a non-persistent
		// preference needs selectedId stored here.
		if (isPersistent())	return superState;	// No need to save instance state since we're persistent
		final RadioSavedState myState = new RadioSavedState(superState);
		myState.value = selectedId;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Requires the exact class, so a plain base state from a persistent instance goes straight
		// to the superclass.
		if (state == null || !state.getClass().equals(RadioSavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}
		RadioSavedState myState = (RadioSavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		selectedId = myState.value;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// Restore existing state
			selectedId = getPersistedInt(selectedId);
		}	else {
			// Set default state from the XML attribute
			// Correct ID based on radio type
			switch (radioType) {
				// The default index must be 0 or 1; e.g. type 1 with default 1 gives sensorIds[1],
				// R.id.accelerometer, which is what gets persisted.
				case 1: selectedId = sensorIds[(Integer) defaultValue]; break;
				case 2: selectedId = lightIds[(Integer) defaultValue]; break;
				case 4: selectedId = qaccessIds[(Integer) defaultValue]; break;
				default: selectedId = (Integer) defaultValue; break;
			}
			persistInt(selectedId);
		}
	}
	
}
