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
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Color layout used throughout: blue in bits 0–7, green in 8–15, red in 16–23, and bit 24
 * (0x01000000) is the "on" flag shown by the switch. Example: 0x01FF8000 is red 255, green 128,
 * blue 0, switched on.
 */
public class PontiPickColorPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private boolean useSwitch = false;
	private boolean switchPosition = true; // true: on, false: off
	private int color = 0x00000000;
	private int dialogColor = 0x00000000;
	private SeekBar seekBars[];
	private TextView valueTexts[];
	private PontiImageView currentColorView;
	private PontiImageView colorShowView;
	public Switch colorSwitch = null;
	/**
	 * Row order must match the bit layout: row i holds the channel at shift i*8, so blue comes
	 * first and red last.
	 */
	private int seekBarIds[][] = {{R.id.b_seekbar, R.id.b_seekbar_val}, {R.id.g_seekbar, R.id.g_seekbar_val}, {R.id.r_seekbar, R.id.r_seekbar_val}};
	
	public PontiPickColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before the layout choice below, which reads useSwitch.
		loadAttributes(attrs);
		// Use different layout if has a switch
		if (useSwitch)
			setWidgetLayoutResource(R.layout.widget_image_switch);
		else
			setWidgetLayoutResource(R.layout.widget_image);
		setDialogLayoutResource(R.layout.ponti_pickcolor_layout);
	}

	// Load custom XML attributes
	private void loadAttributes(AttributeSet attrs)  {
		useSwitch = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "switchbtn", false);
		switchPosition = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "switchposition", true);
	}

	// Checks if some other color is selected; if not, warns the user
	private void checkOtherColors() {
		// Counts the other color preferences whose on bit is set. Every listed key must resolve to
		// a PontiPickColorPreference because of the cast.
		int selectedCount = 0;
		int colorIds[] = {R.string.color1on, R.string.color2on, R.string.color3on, R.string.color4on, R.string.color5on, R.string.color6on};
		for (int i=0; i<colorIds.length; i++) {
			String onPref = getContext().getString(colorIds[i]);
			PontiPickColorPreference colorPref = (PontiPickColorPreference) findPreferenceInHierarchy(onPref);
			// If some other preference's color is selected
			if (colorPref != this && (colorPref.color & 0x01000000) != 0)	selectedCount++;
		}
		// No other colors are selected: this one is non-selectable!
		if (selectedCount == 0) {
			// Forces the switch back on so at least one color stays selected. This runs before
			// saveSwitchState in the switch listener, so the forced state is the one persisted.
			Toast.makeText(getContext(), R.string.colorsWarn, Toast.LENGTH_SHORT).show();
			colorSwitch.setChecked(true);
		}
	}
	
	// Saves the color preference's Switch state
	private void saveSwitchState() {
		// Without a switch the on bit is always cleared.
		if (useSwitch && colorSwitch.isChecked())
			color = color | 0x01000000;		// Switch is on
		else
			color = color & 0x00ffffff;		// Switch is off
		persistInt(color);
	}
	
	// Getters
	public int getColor() { return color; }

	// Setters
	public void setColor(int newColor) {
		color = newColor;
		// Before the preference view exists, only the stored value changes. The switch is synced
		// only when one is used.
		if (colorShowView != null) {
			colorShowView.setColor(color & 0x00ffffff);
			if (useSwitch)		updateSwitch();
		}
		persistInt(color);
	}

	// Update Switch according to the color's "on" bit
	public void updateSwitch() {
		// Needs colorSwitch, which is only assigned in onCreateView when useSwitch is set.
		if ((color & 0x01000000) != 0) 
			colorSwitch.setChecked(true);
		else
			colorSwitch.setChecked(false);
	}
	
    // Creates dialog layout
	@Override
	protected final View onCreateDialogView() {
		// Inflate view from XML
		View view = super.onCreateDialogView();
		// Getting the sub views
		seekBars = new SeekBar[3];
		valueTexts = new TextView[3];
		// Set initial color
		currentColorView = (PontiImageView) view.findViewById(R.id.current_color);
		currentColorView.setColor(color & 0x00ffffff);
		// The dialog edits a copy that keeps the current on bit. color changes only when the
		// dialog is confirmed.
		dialogColor = color;
		// Set initial seekbars values
		for (int i=0; i<3; i++) {
			valueTexts[i] = (TextView) view.findViewById(seekBarIds[i][1]);
			seekBars[i] = (SeekBar) view.findViewById(seekBarIds[i][0]);
			seekBars[i].setMax(255);
			int colorValue = (color >> (i*8)) & 0xff;
			seekBars[i].setProgress(colorValue);
			valueTexts[i].setText(colorValue + "");
			// The listener is attached after setProgress so setting up a bar doesn't fire
			// onProgressChanged, which reads all three bars.
			seekBars[i].setOnSeekBarChangeListener(this);
		}
		return view;
	}
	
	// Creates preference layout
	@Override
	protected final View onCreateView(ViewGroup parent) {
		// Inflate view from XML
		View view = super.onCreateView(parent);
		// Getting the sub views
		colorShowView = (PontiImageView) view.findViewById(R.id.color_show);
		colorShowView.setColor(color & 0x00ffffff);
		// Switch behaviour if present
		if (useSwitch) {
			colorSwitch = (Switch) view.findViewById(R.id.color_switch);
			// Synced before the listener is attached so building the view doesn't run
			// checkOtherColors or persist.
			updateSwitch();
			colorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  {
					checkOtherColors();
					saveSwitchState();
				}
	        });
			// With a switch, a click on the row is wired to open the dialog explicitly.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDialog(null);
				}
	        });
		}
		return view;
	}

	// Saves color when dialog is confirmed
	@Override
	protected void onDialogClosed(boolean positiveResult)  {
		// Confirm: save dialog color
		if (positiveResult) {
			// Cancel leaves color untouched and drops the dialog edits.
			color = dialogColor;
			persistInt(color);
			if (colorShowView != null)
				colorShowView.setColor(color & 0x00ffffff);
		}
	}

	// Gets the specified value
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)  {
		// Also sets color as a side effect. With no XML value the default is black with the on bit
		// set.
		color = a.getInt(index, 0x01000000);	
		return color;
	}

	// Updates color effect when seekbars are changed
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Update the right number of associated value
		for (int i=0; i<3; i++)	
			if (seekBar == seekBars[i]) 
				valueTexts[i].setText(seekBar.getProgress() + "");
		// Updating color preview
		dialogColor &= 0x01000000;
		// The previous line keeps only the on bit. Each channel is at most 255, so the sum never
		// carries into bit 24. Example: blue 16, green 32, red 64 give 0x402010 plus the on bit.
		dialogColor += seekBars[0].getProgress() + (seekBars[1].getProgress() << 8) + (seekBars[2].getProgress() << 16);
		currentColorView.setColor(dialogColor & 0x00ffffff);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)  {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)  { }
	
	/**
	 * SAVED STATE MANAGEMENT
	 * Persisted settings and any other state are provided by the Android OS.
	 * The following code is used to preserve and also restore any applicable transient state
	 * during operations like screen orientation change.
	 */
	
	private static class ColorSavedState extends Preference.BaseSavedState {
		int value;

		public ColorSavedState(Parcel source) {
			super(source);
			value = source.readInt();
		}

		public ColorSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}

		public static final Parcelable.Creator<ColorSavedState> CREATOR = new Parcelable.Creator<ColorSavedState>() {
			public ColorSavedState createSavedState(Parcel in) { return new ColorSavedState(in); }
			public ColorSavedState[] createSavedStateArray(int size) { return new ColorSavedState[size]; }
			@Override
			public ColorSavedState createFromParcel(Parcel source) { return createSavedState(source); }        
			@Override
			public ColorSavedState[] newArray(int size) { return createSavedStateArray(size); }
		};
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Only non-persistent preferences carry color across a configuration change. Persistent
		// ones reload it in onSetInitialValue.
		if (isPersistent())	return superState;	// No need to save instance state since we're persistent
		final ColorSavedState myState = new ColorSavedState(superState);
		myState.value = color;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The match is on the exact class, so any other saved state goes to the superclass
		// unchanged.
		if (state == null || !state.getClass().equals(ColorSavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}
		ColorSavedState myState = (ColorSavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		color = myState.value;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current color is the fallback if nothing was persisted.
		if (restorePersistedValue) {
			// Restore existing state
			color = this.getPersistedInt(color);
		}	else {
			// Set default state from the XML attribute
			color = (Integer) defaultValue;
			// Set Switch state according to selected position
			if (useSwitch && switchPosition)
				color |= 0x01000000;
			else
				color &= 0x00ffffff;
			// The XML default's on bit is replaced by switchposition, and it is always cleared
			// without a switch. For example, default 0x01FF0000 with no switch is stored as
			// 0x00FF0000.
			persistInt(color);
		}
	}
   
}
