/*
 * A settings row that pairs a SeekBar with a text label and stores one int. The interval attribute
 * picks the mode: -1, -4 and -5 index string label tables, -2 and -3 map positions to fixed number
 * tables, and any other interval is the step of a linear range from min to max. onCreateView
 * inflates the views, updateRange turns the stored value into bar max and progress, and
 * updateLabel renders the text. Dragging only relabels, and onStopTrackingTouch turns progress
 * back into the value and persists it. The fog start and fog end rows find each other in the
 * hierarchy so that start stays at or below end while either is dragged.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PontiSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * seekBar and valueText stay null until onCreateView runs, so setValue and
	 * onRestoreInstanceState check them before touching the views.
	 */
	public SeekBar seekBar;
	public TextView valueText;
	
	private int max = 100;
	private int min = 0;
	private int interval = 1;
	/**
	 * Stored setting rather than bar progress: an index in label modes, a table entry in modes -2
	 * and -3, and min plus progress times interval in linear mode.
	 */
	private int value = 0;
	private String suffix = "";
	private boolean disabledMode = false;
	private int[] speedLabels = {R.string.seekBarTbSpd0,
								 R.string.seekBarTbSpd1,
								 R.string.seekBarTbSpd2,
								 R.string.seekBarTbSpd3,
								 R.string.seekBarTbSpd4,
								 R.string.seekBarTbSpd5,
								 R.string.seekBarTbSpd6};
	/**
	 * In modes -2 and -3 the value must equal one of these entries, or setProgressForValue leaves
	 * the bar's progress as it was.
	 */
	private int[] stepValues = {2, 4, 8, 16, 24, 32};
	private int[] presetValues = {0, 6, 12, 24, 36, 48, 72, 96};
	private int[] modeLabels = {R.string.seekBarTbModes0,
								R.string.seekBarTbModes1,
								R.string.seekBarTbModes2};
	private int[] streakLabels = {R.string.seekBarTbStreaks0,
								  R.string.seekBarTbStreaks1,
								  R.string.seekBarTbStreaks2,
								  R.string.seekBarTbStreaks3};
	
	public PontiSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public PontiSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);				
		init(attrs);
	}
		
	private void init(AttributeSet attrs) {				
		readAttributes(attrs);
	}
	
	/**
	 * Linear scan for the first equal entry. For example, with presetValues and number 24 the loop
	 * stops at i = 3 and sets progress 3. With no match, i reaches the length and nothing is set.
	 */
	private void setProgressForValue(int[] indexArray, int number){
		// Seeks an identical value on indexArray and set the progress of the seekBar to its index.
		int i = 0;
		while(i < indexArray.length && indexArray[i] != number){
			i++;
		}
		if(i < indexArray.length){
			this.seekBar.setProgress(i);
		}
	}

	private void trackSettingsSection() {
		Settings contextSettings = (Settings) getContext();
		if (this.getKey().equals(getContext().getString(R.string.displayMode))){
			// Main Settings
			contextSettings.trackScreen("Objects main settings", true);
		}else if (this.getKey().equals(getContext().getString(R.string.glowIntensity))){
			// Smudge and Glow
			contextSettings.trackScreen("Smudge and Glow settings", true);
		}else if (this.getKey().equals(getContext().getString(R.string.linesThickness))){
			// Lines
			contextSettings.trackScreen("Lines settings", true);
		}else if (this.getKey().equals(getContext().getString(R.string.worldSize))){
			// World
			contextSettings.trackScreen("World settings", true);
		}else if (this.getKey().equals(getContext().getString(R.string.lightsIntensity))){
			// Lights
			contextSettings.trackScreen("Lights settings", true);
		}else if (this.getKey().equals(getContext().getString(R.string.parallaxDepth))){
			// Camera
			contextSettings.trackScreen("Camera settings", true);
		}
	}
	
	
	private void readAttributes(AttributeSet attrs) {
		this.max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max", 100);
		this.min = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "min", 0);
		// The attribute default of 20 replaces the field's initial 1. Its sign decides the mode
		// used by updateRange, updateLabel and onStopTrackingTouch.
		this.interval = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "interval", 20);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "suffix") != null){
			this.suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "suffix");
		}
		// Show the "disabled" label when seekBar.getProgress() == 0
		this.disabledMode = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "disabledMode", false);
	}
	
	private void updateRange(){
		switch (this.interval){
		case -5:
			// streakLabels
			this.seekBar.setMax(this.streakLabels.length - 1);
			// In label modes the stored value is the index itself, so it goes straight to
			// progress.
			this.seekBar.setProgress(this.value);
			break;
		case -4:
			// modeLabels
			this.seekBar.setMax(this.modeLabels.length - 1);
			this.seekBar.setProgress(this.value);
			break;
		case -3:
			// presetValues
			this.seekBar.setMax(this.presetValues.length - 1);
			setProgressForValue(this.presetValues, this.value);
			break;
		case -2:
			// stepValues
			this.seekBar.setMax(this.stepValues.length - 1);
			setProgressForValue(this.stepValues, this.value);
			break;
		case -1:
			// speedLabels
			this.seekBar.setMax(this.speedLabels.length - 1);
			this.seekBar.setProgress(this.value);
			break;
		default:
			// values
			this.seekBar.setMax((this.max - this.min) / this.interval);
			this.seekBar.setProgress((this.value - this.min) / this.interval);
			break;
		}
	}
	
	/**
	 * Uses this row's interval and min to turn progress into a distance. For example, progress 2
	 * with interval 20 and min 0 gives 40 for the partner row.
	 */
	private void syncLinkedFog(int progress){
		// Keep linked fog start and end distances synchronized with dragging one of them
		if (this.getKey().equals(getContext().getString(R.string.fogEnd))){
			((PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogStart))).lowerTo((progress * this.interval) + this.min);
			// lowerTo may rewrite fog start's label through its own setValue. Relabelling fog end
			// afterwards reapplies what fog end imposes on it, such as the disabled text when fog
			// end sits at 0.
			updateLabel(progress);
		}else if (this.getKey().equals(getContext().getString(R.string.fogStart))){
			((PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogEnd))).raiseTo((progress * this.interval) + this.min);
		}
	}

	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Moves the bar to the new value, then labels it from the progress that produced, and persists
	 * whether or not the views exist yet.
	 */
	public void setValue(int value) {
		this.value = value;
				
		if (this.seekBar != null && this.valueText != null){
			updateRange();
			updateLabel(this.seekBar.getProgress());	
		}
		
		persistInt(this.value);
	}
	
	/**
	 * Fog start calls this on fog end during a drag, so the partner is persisted at once, while
	 * the dragged row waits for onStopTrackingTouch.
	 */
	public void raiseTo(int newValue){
		// Raise this seekBar until its value is equal or superior to newValue
		if (this.value < newValue){
			setValue(newValue);
		}
	}
	
	public void lowerTo(int newValue){
		// Lower this seekBar until its value is equal or inferior to newValue
		if (this.value > newValue){
			setValue(newValue);
		}
	}
	
	public void updateLabel (int progress){
		// Checked before the mode switch, so progress 0 shows the disabled text in every mode when
		// disabledMode is set.
		if (progress == 0 && this.disabledMode){
			if (this.getKey().equals(getContext().getString(R.string.fogEnd))){
				// Fog end at zero also shows fog start as disabled
				((PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogStart))).valueText.setText(R.string.seekBarDisabled);
			}
			this.valueText.setText(R.string.seekBarDisabled);
		}else{
			switch (this.interval){
			case -5:
				// streakLabels
				if (progress < this.streakLabels.length){
					this.valueText.setText(this.streakLabels[progress]);
				}
				break;
			case -4:
				// modeLabels
				if (progress < this.modeLabels.length){
					this.valueText.setText(this.modeLabels[progress]);
				}
				break;
			case -3:
				// presetValues
				if (progress < this.presetValues.length){
					this.valueText.setText(String.valueOf(this.presetValues[progress]) + this.suffix);
				}
				break;
			case -2:
				// stepValues
				if (progress < this.stepValues.length){
					this.valueText.setText(String.valueOf(this.stepValues[progress]) + this.suffix);
				}
				break;
			case -1:
				// speedLabels
				if (progress < this.speedLabels.length){
					this.valueText.setText(this.speedLabels[progress]);
				}
				break;
			default:
				// values
				// Keep linked fog start and end labels synchronized with dragging one of them
				if (this.getKey().equals(getContext().getString(R.string.fogEnd))){
					PontiSeekBarPreference fogStartSeekBar = (PontiSeekBarPreference) findPreferenceInHierarchy(getContext().getString(R.string.fogStart));
					// Relabels fog start from its own progress, so its disabled or numeric text
					// follows fog end's current state.
					fogStartSeekBar.updateLabel(fogStartSeekBar.seekBar.getProgress());
				}
				// For example, progress 3, interval 20, min 0 and suffix "%" give "60%".
				this.valueText.setText(String.valueOf((progress * this.interval) + this.min) + this.suffix);
				break;
			}
		}
	}
	
	
	// SEEKBAR METHODS
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label follows the thumb live, but the value field is only updated when the touch
		// stops.
		updateLabel(progress);
		syncLinkedFog(progress);
	}
	
	@Override
    public void onBindView(View view) {
		super.onBindView(view);
	}
	
	@Override 
	protected View onCreateView(ViewGroup parent)
	{
		super.onCreateView(parent);

		LayoutInflater li = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// With attachToRoot false, parent only supplies layout parameters, and the framework adds
		// the returned row itself.
		RelativeLayout layout = (RelativeLayout)li.inflate(R.layout.ponti_seekbar_layout, parent, false);
		
		this.valueText = (TextView) layout.findViewById(R.id.ponti_seekbar_value);
       	this.seekBar = (SeekBar) layout.findViewById(R.id.ponti_seekbar);
	
		// The bar range and label are set before the listener is attached, so this setup does not
		// run syncLinkedFog on the partner fog row.
		updateRange();
		updateLabel(this.seekBar.getProgress());
		
		this.seekBar.setOnSeekBarChangeListener(this);
		// Runs each time the row's view is created. The cast requires the preference to be hosted
		// by the Settings activity.
		trackSettingsSection();
		
		return layout;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index){
		// Keeps the XML default in value as well, so it is the fallback before onSetInitialValue
		// runs.
		this.value = a.getInt(index, 0);
		return this.value;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// States of any other class, including null, go to the superclass unchanged.
		if (state == null || !state.getClass().equals(SeekBarSavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SeekBarSavedState seekBarSavedState = (SeekBarSavedState) state;
		super.onRestoreInstanceState(seekBarSavedState.getSuperState());
		this.value = seekBarSavedState.value;
		// As in setValue, the row shows the value once its views exist.
		if (this.seekBar != null && this.valueText != null){
			updateRange();
			updateLabel(this.seekBar.getProgress());
		}
	}

	@Override
	protected Parcelable onSaveInstanceState(){
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent row's value already lives in SharedPreferences, so only non-persistent rows
		// wrap it in SeekBarSavedState.
		if (isPersistent()) {
			return superState;
		}else{
	 		final SeekBarSavedState myState = new SeekBarSavedState(superState);
			myState.value = this.value;
			return myState;
		}
	}
	

	private static class SeekBarSavedState extends BaseSavedState {
		int value;
		
		/**
		 * Reads in the same order writeToParcel writes: the superclass state first, then the int.
		 */
		public SeekBarSavedState(Parcel source) {
			super(source);
			this.value = source.readInt();
		}

		public SeekBarSavedState(Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.value);
		}

		/**
		 * Parcelable needs this static CREATOR so the framework can rebuild the saved state from a
		 * Parcel.
		 */
		public static final Parcelable.Creator<SeekBarSavedState> CREATOR = new Parcelable.Creator<SeekBarSavedState>() {
	        public SeekBarSavedState createFromParcel(Parcel in) {
	            return new SeekBarSavedState(in);
	        }
	        
	        public SeekBarSavedState[] newArray(int size) {
	            return new SeekBarSavedState[size];
	        }
	    };
	}

	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// Restore existing state
			this.value = this.getPersistedInt(this.value);
		} else {
			// Set default state from the XML attribute
			this.value = (Integer) defaultValue;
			// Stores the XML default at once so later reads find it.
			persistInt(this.value);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// Reverses updateRange's mapping. For example, mode -3 at progress 4 stores 36, and linear
		// mode with interval 20 and min 0 at progress 3 stores 60.
		switch (this.interval){
		case -5:
		case -4:
		case -1:
			// streakLabels, modeLabels and speedLabels
			this.value = seekBar.getProgress();
			break;
		case -3:
			// presetValues
			this.value = this.presetValues[seekBar.getProgress()];
			break;
		case -2:
			// stepValues
			this.value = this.stepValues[seekBar.getProgress()];
			break;
		default:
			// values
			this.value = (seekBar.getProgress() * this.interval) + this.min;
			break;
		}

		// persistInt stores nothing when the preference is not persistent, and then
		// onSaveInstanceState carries the value instead.
		persistInt(this.value);
	}

	
}
