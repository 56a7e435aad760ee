/*
 * Reads and writes a whole settings profile as one fixed-width text string, and offers this
 * through a clickable preference row. Each row is set up from XML attributes: an image resource
 * and a mode. In mode 0 a confirmation dialog loads stored profile number profileNumber into the
 * sibling preferences; in mode 1 it serializes them and saves the string. buildProfileString and
 * applyProfile walk the same sibling preferences, found by string-resource keys through
 * findPreferenceInHierarchy and visited in the same order. After an eight-character header, each
 * value takes eight characters. The profile number comes from the XML default or persisted
 * storage, and ProfileState carries it across instance-state saves.
 */
package com.beltavio.nexus3d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PontiUserProfilePreference extends Preference implements Preference.OnPreferenceClickListener {
	
	/**
	 * Set in onCreateView to the inflated image view and cleared by releaseImage, so it is null
	 * before the view is created and after release.
	 */
	private ImageView			imageView;
	/**
	 * Which stored profile slot this row loads or saves; it is set by onGetDefaultValue,
	 * onSetInitialValue or onRestoreInstanceState.
	 */
	private int					profileNumber	 = 0;
	/**
	 * Drawable resource from the "image" attribute; -1 means the attribute was absent, and then
	 * onCreateView sets no background.
	 */
	private int					backgroundRes	 = -1;
	/**
	 * From the "mode" attribute: 0 selects the load dialog and 1 the save dialog; any other value,
	 * including the default -1, makes a click show nothing.
	 */
	private int					mode			 = -1;

	/**
	 * One row per color with the "on" key first and the "off" key second; the i-then-j walk in
	 * both serializer loops fixes this order inside the profile string, so reordering entries
	 * breaks compatibility with stored profiles.
	 */
	private int[][]				colorLabelIds	 = { { R.string.color1on, R.string.color1off }, { R.string.color2on, R.string.color2off }, { R.string.color3on, R.string.color3off },
			{ R.string.color4on, R.string.color4off }, { R.string.color5on, R.string.color5off }, { R.string.color6on, R.string.color6off } };

	/**
	 * The order of this array and of the two below sets the order of their eight-character fields
	 * in the profile string.
	 */
	private int[]				lightColorLabelIds	= { R.string.lightCol1, R.string.lightCol2, R.string.lightCol3 };
	private int[]				initAngleLabelIds	= { R.string.initAngleX, R.string.initAngleY, R.string.initAngleZ };
	private int[]				rotSpeedLabelIds	= { R.string.rotSpeedX, R.string.rotSpeedY, R.string.rotSpeedZ };

	public PontiUserProfilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public PontiUserProfilePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	/**
	 * Left-pads Integer.toHexString to eight digits so every field has a fixed width, e.g. 5
	 * becomes "00000005"; negative values such as opaque colors already give eight digits, e.g.
	 * -16777216 gives "ff000000".
	 */
	private String toHex(int value) {
		String hex = Integer.toHexString(value);
		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * Encodes a switch state as an eight-character decimal field that readFlag turns back into a
	 * boolean.
	 */
	private String flagToBits(boolean flag) {
		return flag ? "00000001" : "00000000";
	}

	/**
	 * Reads both custom attributes from the app's own namespace; a missing attribute leaves the -1
	 * sentinel.
	 */
	private void readAttributes(AttributeSet attrs) {
		backgroundRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "image", -1);
		mode = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "mode", -1);
	}

	/**
	 * Assumes a string in the layout built by buildProfileString: position starts past the header
	 * and moves by 8 after each field. Every key must resolve to a preference of the cast type, or
	 * the cast or the setter call fails. A string shorter than the full layout makes substring
	 * throw partway through, after the earlier fields have already been applied.
	 */
	private void applyProfile(String profileStr) {
		PontiSeekBarPreference seekBar;
		PontiPickColorPreference colorPicker;
		PontiPickGrayPreference grayPicker;
		PontiMultiCheckBoxPreference checkboxes;
		PontiRadioGroupPreference radio;
		PontiSwitchPreference sp;
		// the first 8 characters hold the format header
		int position = 8;
		
		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.displayMode));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.moving));
		checkboxes.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.piecesCount));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.piecesSpeed));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		// The inner bound uses the length of the first row, so every row of colorLabelIds must
		// have that same length.
		for (int i = 0; i < colorLabelIds.length; i++) {
			for (int j = 0; j < colorLabelIds[0].length; j++) {
				colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(colorLabelIds[i][j]));
				colorPicker.setColor(readHexInt(profileStr, position));
				position += 8;
			}
		}

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.colorSpd));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowStreaks));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowIntensity));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowSize));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.smudgeLength));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.linesThickness));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		grayPicker = (PontiPickGrayPreference) findPreferenceInHierarchy(getContext().getString(R.string.linesColor));
		grayPicker.setGray(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line1Length));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line2Length));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line3Length));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line4Length));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldColor1));
		colorPicker.setColor(readHexInt(profileStr, position));
		position += 8;

		colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldColor2));
		colorPicker.setColor(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldSize));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldDensity));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogStart));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogEnd));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.dirLights));
		// Switch fields are read with readFlag, which parses decimal, matching the
		// "00000000"/"00000001" text that flagToBits writes.
		sp.setChecked(readFlag(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.lightsIntensity));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		for (int i = 0; i < lightColorLabelIds.length; i++) {
			colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(lightColorLabelIds[i]));
			colorPicker.setColor(readHexInt(profileStr, position));
			position += 8;
		}

		radio = (PontiRadioGroupPreference) findPreferenceInHierarchy(getContext().getString(R.string.animLights));
		// The light-animation choice is stored as a small code, not as a resource id, because
		// generated ids can differ between builds.
		radio.setSelectedId(readAnimLights(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.numLights));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.spdLights));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.parallaxDepth));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		for (int i = 0; i < rotSpeedLabelIds.length; i++) {
			seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(rotSpeedLabelIds[i]));
			seekBar.setValue(readHexInt(profileStr, position));
			position += 8;
		}
		
		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.defocus));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;

		for (int i = 0; i < initAngleLabelIds.length; i++) {
			seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(initAngleLabelIds[i]));
			seekBar.setValue(readHexInt(profileStr, position));
			position += 8;
		}

		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.sensorsOn));
		sp.setChecked(readFlag(profileStr, position));
		position += 8;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.sensorRange));
		seekBar.setValue(readHexInt(profileStr, position));
		position += 8;
		
		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingOn));
		sp.setChecked(readFlag(profileStr, position));
		position += 8;
		
		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingRotLeft));
		checkboxes.setValue(readHexInt(profileStr, position));
		position += 8;
		
		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingRotRight));
		// Last field, so position is not advanced.
		checkboxes.setValue(readHexInt(profileStr, position));
	}

	private boolean readFlag(String profileStr, int startpos) {
		// Parses the field as decimal: "00000001" gives true and "00000000" gives false; text that
		// is not a number throws NumberFormatException.
		return Integer.parseInt(profileStr.substring(startpos, startpos + 8)) == 1;
	}

	private int readHexInt(String profileStr, int startpos) {
		// Parses through long because values with the top bit set exceed int range: "ff000000"
		// gives 4278190080, which the cast wraps to -16777216, the same int that toHex wrote.
		return (int) Long.parseLong(profileStr.substring(startpos, startpos + 8), 16);
	}

	/**
	 * Must append fields in exactly the order applyProfile reads them; adding, removing or moving
	 * a field here without the same change there shifts every later field when loading.
	 */
	private String buildProfileString() {
		// Fixed eight-character header; applyProfile skips it without checking its contents.
		String str = "00010000";
		PontiSeekBarPreference seekBar;
		PontiPickColorPreference colorPicker;
		PontiPickGrayPreference grayPicker;
		PontiMultiCheckBoxPreference checkboxes;
		PontiRadioGroupPreference radio;
		PontiSwitchPreference sp;

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.displayMode));
		str += toHex(seekBar.getValue());

		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.moving));
		str += toHex(checkboxes.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.piecesCount));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.piecesSpeed));
		str += toHex(seekBar.getValue());

		for (int i = 0; i < colorLabelIds.length; i++) {
			for (int j = 0; j < colorLabelIds[0].length; j++) {
				colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(colorLabelIds[i][j]));
				str += toHex(colorPicker.getColor());
			}
		}

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.colorSpd));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowStreaks));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowIntensity));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.glowSize));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.smudgeLength));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.linesThickness));
		str += toHex(seekBar.getValue());

		grayPicker = (PontiPickGrayPreference) findPreferenceInHierarchy(getContext().getString(R.string.linesColor));
		str += toHex(grayPicker.getGray());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line1Length));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line2Length));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line3Length));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.line4Length));
		str += toHex(seekBar.getValue());

		colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldColor1));
		str += toHex(colorPicker.getColor());

		colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldColor2));
		str += toHex(colorPicker.getColor());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldSize));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.worldDensity));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogStart));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogEnd));
		str += toHex(seekBar.getValue());

		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.dirLights));
		str += flagToBits(sp.isChecked());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.lightsIntensity));
		str += toHex(seekBar.getValue());

		for (int i = 0; i < lightColorLabelIds.length; i++) {
			colorPicker = (PontiPickColorPreference) findPreferenceInHierarchy(getContext().getString(lightColorLabelIds[i]));
			str += toHex(colorPicker.getColor());
		}

		radio = (PontiRadioGroupPreference) findPreferenceInHierarchy(getContext().getString(R.string.animLights));
		// Writes a code instead of the raw id; see encodeAnimLights.
		str += encodeAnimLights(radio.getSelectedId());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.numLights));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.spdLights));
		str += toHex(seekBar.getValue());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.parallaxDepth));
		str += toHex(seekBar.getValue());

		for (int i = 0; i < rotSpeedLabelIds.length; i++) {
			seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(rotSpeedLabelIds[i]));
			str += toHex(seekBar.getValue());
		}
		
		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.defocus));
		str += toHex(seekBar.getValue());

		for (int i = 0; i < initAngleLabelIds.length; i++) {
			seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(initAngleLabelIds[i]));
			str += toHex(seekBar.getValue());
		}

		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.sensorsOn));
		str += flagToBits(sp.isChecked());

		seekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.sensorRange));
		str += toHex(seekBar.getValue());
		
		sp = (PontiSwitchPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingOn));
		str += flagToBits(sp.isChecked());
		
		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingRotLeft));
		str += toHex(checkboxes.getValue());
		
		checkboxes = (PontiMultiCheckBoxPreference) findPreferenceInHierarchy(getContext().getString(R.string.flingRotRight));
		str += toHex(checkboxes.getValue());

		return str;
	}

	/**
	 * Maps the selected radio id to "00000001" or "00000002"; any other id, including none
	 * selected, becomes "00000000".
	 */
	private String encodeAnimLights(int resId) {
		String ret = "00000000";
		switch (resId) {
			case R.id.standinglight:
				ret = "00000001";
				break;
			case R.id.animatedlights:
				ret = "00000002";
				break;
		}
		return ret;
	}

	/**
	 * Reverses encodeAnimLights by parsing the field as hex: 1 and 2 give the two radio ids, and
	 * any other value gives 0.
	 */
	private int readAnimLights(String profileStr, int startpos) {
		int ret = 0;
		switch (Integer.parseInt(profileStr.substring(startpos, startpos + 8), 16)) {
			case 1:
				ret = R.id.standinglight;
				break;
			case 2:
				ret = R.id.animatedlights;
				break;
		}
		return ret;
	}

	/**
	 * Removes the background drawable and drops the view reference; it does nothing when no view
	 * was created or it was already released.
	 */
	public void releaseImage() {
		if (imageView != null) {
			imageView.setBackgroundResource(0);
			imageView = null;
		}
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The superclass view is discarded; the row uses only the inflated custom layout.
		super.onCreateView(parent);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.ponti_profile_layout, parent, false);
		imageView = (ImageView) layout.findViewById(R.id.imageButton);
		// Registers this object as the click listener on the preference found under its own key,
		// so taps reach onPreferenceClick.
		findPreferenceInHierarchy(getKey()).setOnPreferenceClickListener(this);
		if (backgroundRes != -1) {
			imageView.setBackgroundResource(backgroundRes);
		}
		return layout;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the XML default as an int, defaulting to 0, and also stores it in profileNumber
		// before onSetInitialValue runs.
		profileNumber = a.getInt(index, 0);
		return profileNumber;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The cast requires the hosting context to be the Settings activity, which supplies the
		// window manager, the dialog field, profile storage and the analytics tracker.
		Settings context = (Settings) getContext();
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Scales padding from a 1080x1920 reference screen; for example a 720x1280 display gives
		// padX 10*720/1080 = 6 and padY 48*1280/1920 = 32 pixels.
		int padX = 10 * size.x / 1080;
		int padY = 48 * size.y / 1920;

		TextView textView = new TextView(getContext());
		textView.setText(R.string.profAreYouSure);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setPadding(padX, padY, padX, padY);
		textView.setTextColor(Color.WHITE);

		// The dialog is kept in context.dialog; nothing is loaded or saved until the positive
		// button is pressed.
		switch (mode) {
			case 0: {
				context.dialog = new AlertDialog.Builder(this.getContext()).setTitle(this.getContext().getString(R.string.userProfLoading)).setView(textView)
						.setPositiveButton(R.string.profPositive, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Settings context = (Settings) PontiUserProfilePreference.this.getContext();
								String profileStr = context.getUserProfile(profileNumber);
								// A null or empty stored string means the slot was never saved;
								// only a toast is shown and no preferences change.
								if (profileStr != null && profileStr.length() > 0) {
									applyProfile(profileStr);
									Toast.makeText(
											PontiUserProfilePreference.this.getContext(),
											PontiUserProfilePreference.this.getContext().getString(R.string.userProf) + " " + profileNumber + " "
													+ PontiUserProfilePreference.this.getContext().getString(R.string.profLoaded2), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(PontiUserProfilePreference.this.getContext(),
											PontiUserProfilePreference.this.getContext().getString(R.string.userProf) + " " + profileNumber + " " +
													PontiUserProfilePreference.this.getContext().getString(R.string.isEmpty), Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.profNegative, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						}).show();
				break;
			}
			case 1: {
				context.dialog = new AlertDialog.Builder(this.getContext()).setTitle(this.getContext().getString(R.string.userProfSaving)).setView(textView)
						.setPositiveButton(R.string.profPositive, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Settings context = (Settings) PontiUserProfilePreference.this.getContext();
								String profileStr = buildProfileString();
								// The serialized profile is sent as the action of an analytics
								// event before it is saved locally.
								context.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Nexus3D profile").setLabel("User Profile '" + profileNumber + "' saved").setAction(profileStr).build());
								context.saveUserProfile(profileNumber, profileStr);
								Toast.makeText(
										PontiUserProfilePreference.this.getContext(),
										PontiUserProfilePreference.this.getContext().getString(R.string.userProf) + " " + profileNumber + " "
												+ PontiUserProfilePreference.this.getContext().getString(R.string.profSaved), Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(R.string.profNegative, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						}).show();
				break;
			}
		}

		// Returning true marks the click as handled whatever the mode.
		return true;
	}

	// Saving and restoring state
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Any other state type came from the superclass alone, so it is passed on unchanged.
		if (state == null || !state.getClass().equals(ProfileState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}
		ProfileState data = (ProfileState) state;
		super.onRestoreInstanceState(data.getSuperState());
		profileNumber = data.profileNumber;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Check whether this Preference is persistent (continually saved)
		Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent,
			// use superclass state
			return superState;
		}
		// Create instance of custom BaseSavedState
		ProfileState state = new ProfileState(superState);
		// Set the state's value with the class member that holds the current profile number
		state.profileNumber = profileNumber;
		return state;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Set this Preference's value to reflect the restored state
		if (restorePersistedValue) {
			// Restore the profile number as saved in shared prefs
			// storage
			profileNumber = getPersistedInt(profileNumber);
		} else {
			// Initial values, restored from XML file, are provided as
			// defaultValue
			profileNumber = (int) defaultValue;
			// Writes the XML default to storage at once, so later calls with restorePersistedValue
			// true find a stored value.
			persistInt(profileNumber);
		}
	}

	// Custom BaseSavedState used for saving and restoring member values
	private static class ProfileState extends BaseSavedState {
		/**
		 * Parcels only the profile number; the rest of the state comes from BaseSavedState.
		 */
		int	profileNumber;

		/**
		 * Used by CREATOR; it must read the fields in the same order that writeToParcel writes
		 * them.
		 */
		public ProfileState(Parcel source) {
			super(source);
			profileNumber = source.readInt();
		}

		public ProfileState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Write the profile number of this Preference
			dest.writeInt(profileNumber);
		}

		/**
		 * Required by Parcelable so the framework can rebuild ProfileState from a parcel when
		 * state is restored.
		 */
		public static final Parcelable.Creator<ProfileState>	CREATOR	= new Parcelable.Creator<ProfileState>() {
																			public ProfileState createFromParcel(Parcel in) {
																				return new ProfileState(in);
																			}

																			public ProfileState[] newArray(int size) {
																				return new ProfileState[size];
																			}
																		};
	}
}
