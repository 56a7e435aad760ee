/*
 * Shows a preference row as a grid of six or three check boxes, chosen by the checkboxtype
 * attribute, and stores their states as bits of one persisted int. onCreateView inflates the
 * matching layout and binds each box to its id. It then pushes the stored bits into the boxes with
 * updatesEnabled off, and finally rebuilds and persists the mask. User toggles arrive in
 * onCheckedChanged, which in six-box mode keeps at least one box checked before persisting.
 * setValue follows the same quiet-update order when the boxes exist and persists directly when
 * they do not.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class PontiMultiCheckBoxPreference extends Preference implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Bit i holds the state of box i: with six boxes, minus_x alone gives 1 and plus_z alone gives
	 * 32.
	 */
	private int value = 0;
	/**
	 * Null until onCreateView builds it; its length, 6 or 3, sets how many bits are read and
	 * written.
	 */
	private CheckBox[] checkBoxes;
	// 1 = six check boxes, 2 = three check boxes
	private int checkBoxType = 1;
	/**
	 * The order fixes each box's bit; three-box mode binds only the first three ids.
	 */
	private int[] checkBoxIds = {R.id.minus_x, R.id.minus_y, R.id.minus_z, R.id.plus_x, R.id.plus_y, R.id.plus_z};
    /**
     * While false, onCheckedChanged ignores box changes, so setChecked calls made in code neither
     * persist a half-updated mask nor trigger the at-least-one rule.
     */
    private boolean updatesEnabled = true;

	public PontiMultiCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        readAttributes(attrs);
	}

	public PontiMultiCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) 	{
		super(context, attrs, defStyle);
        readAttributes(attrs);
	}

    private void readAttributes(AttributeSet attrs) {
        // Read from the app's own attribute namespace, defaulting to the six-box layout.
        checkBoxType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "checkboxtype", 1);
    }

    // Keeps at least one check box checked.
    private void enforceAtLeastOneChecked(CompoundButton checkBox) {

        int nbrChecked = 0;
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                nbrChecked ++;
            }
        }
        // Zero means the user just unchecked the last box. setChecked(true) fires onCheckedChanged
        // again, which now counts one box and persists; the outer call then persists the same
        // mask.
        if (nbrChecked == 0) {
            // None checked - make sure this one is checked as well, and warn the user
            Toast.makeText(getContext(), R.string.directionsWarn, Toast.LENGTH_SHORT).show();
            checkBox.setChecked(true);
        }
    }

	private void updateValueFromBoxes() {
		for (int i = 0; i < checkBoxes.length; i++) {
			if (checkBoxes[i].isChecked()) {
				value |= (1 << i);
			}
			else {
				// -1 - (1 << i) equals ~(1 << i), so only bit i is cleared; for i = 2 it is -5,
				// binary ...11111011. Bits beyond the box count are left as they were.
				value &= (-1 - (1 << i));
			}
		}
		this.persistInt(value);
	}

	private void updateBoxesFromValue() {
        // valueBits[i] equals 1 << i, matching the bit that updateValueFromBoxes uses; six entries
        // cover the largest layout.
        int[] valueBits = { 1, 2, 4, 8, 16, 32 };
		for (int i = 0; i < checkBoxes.length; i++) {
			if ((value & valueBits[i]) != 0) {
				checkBoxes[i].setChecked(true);
			}
			else {
				checkBoxes[i].setChecked(false);
			}
		}
	}

    public int getValue() {
        return value;
    }

	public void setValue(int value) {
		this.value = value;
        // Once the boxes exist, they are set with updates off, and the mask is then rebuilt from
        // them and persisted in one write instead of once per box.
        if (checkBoxes != null) {
            // Ensure listener doesn't update value in response
            updatesEnabled = false;
            updateBoxesFromValue();
            updatesEnabled = true;
            // The mask is persisted once, after all boxes are set.
            updateValueFromBoxes();
        }
        else {
            // No check boxes yet, so persist the value directly
            this.persistInt(this.value);
        }
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three-box layout may be left with nothing checked, giving a mask with none of its
        // low bits set.
        if (checkBoxType == 1 && updatesEnabled) enforceAtLeastOneChecked(buttonView);
        if (updatesEnabled) updateValueFromBoxes();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		LayoutInflater layoutInflater;
		RelativeLayout multicheck = null;
		// The superclass view is created but not returned; the inflated check-box layout replaces
		// it.
		super.onCreateView(parent);
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch(checkBoxType)
		{
			case 1:
				multicheck = (RelativeLayout) layoutInflater.inflate(R.layout.ponti_multicheckbox6_layout, parent, false);
				checkBoxes = new CheckBox[6];
				break;
			case 2:
				multicheck = (RelativeLayout) layoutInflater.inflate(R.layout.ponti_multicheckbox3_layout, parent, false);
				checkBoxes = new CheckBox[3];
				break;
			default:
			// Should not get here on default
				break;
		}

		if (multicheck != null) { 
			for (int i = 0; i < checkBoxes.length; i++) {
				checkBoxes[i] = multicheck.findViewById(checkBoxIds[i]);
				checkBoxes[i].setOnCheckedChangeListener(this);
			}
		}

        // The boxes take the stored bits silently first; rebuilding afterwards persists the mask
        // exactly as the boxes now show it.
        updatesEnabled = false;
		updateBoxesFromValue();
        updatesEnabled = true;
        updateValueFromBoxes();

		return multicheck;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index){
		value = a.getInt(index, 0);
		return value;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only this class's saved-state type is unpacked; other states, including the bare state
		// of a persistent preference, go to the superclass.
		if (state == null || !state.getClass().equals(MultiCheckBoxSavedState.class))
		{
			super.onRestoreInstanceState(state);
			return;
		}

		MultiCheckBoxSavedState cs = (MultiCheckBoxSavedState) state;
		super.onRestoreInstanceState(cs.getSuperState());
		value = cs.savedValue;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) { // No need to save instance state if it's persistent
			return superState;
		}

		MultiCheckBoxSavedState cs = new MultiCheckBoxSavedState(superState);
		cs.savedValue = this.value;
		return cs;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// Restores the stored mask, or keeps the current value when nothing is stored; the
			// else branch writes the Integer default instead.
			value = this.getPersistedInt(value);
		} 
		else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	// Exists because non-static inner classes can't have statics
	private static class MultiCheckBoxSavedState extends BaseSavedState {

		/**
		 * Mask written after the superclass state and read back in the same order.
		 */
		int savedValue;

		public MultiCheckBoxSavedState(Parcel source) {
			super(source);
			savedValue = source.readInt();
		}

		public MultiCheckBoxSavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(savedValue);
		}

		public static final Parcelable.Creator<MultiCheckBoxSavedState> CREATOR =
			new Parcelable.Creator<MultiCheckBoxSavedState>() {
				public MultiCheckBoxSavedState createFromParcel(Parcel in) {
					return new MultiCheckBoxSavedState(in);
				}

				public MultiCheckBoxSavedState[] newArray(int size) {
					return new MultiCheckBoxSavedState[size];
				}
			};
	}
}
