package com.beltavio.nexus3d;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch that is disabled at construction when it is the sensors setting and the device reports
 * no sensors.
 */
public class PontiSwitchPreference extends SwitchPreference {
	
	public PontiSwitchPreference(Context context) {
		super(context);
		// With the sensors key, the context must be a Settings activity.
		if (getContext().getString(R.string.sensorsOn).equals(this.getKey())){
			// Disable the sensors preference if we have access to neither gyroscope nor accelerometer sensors
			updateEnabledState((Settings) context);		
		}
	}

	public PontiSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getContext().getString(R.string.sensorsOn).equals(this.getKey())){
			// Disable the sensors preference if we have access to neither gyroscope nor accelerometer sensors
			updateEnabledState((Settings) context);		
		}
	}

	public PontiSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getContext().getString(R.string.sensorsOn).equals(this.getKey())){
			// Disable the sensors preference if we have access to neither gyroscope nor accelerometer sensors
			updateEnabledState((Settings) context);		
		}
	}

	/**
	 * Disables only when both gyroscope and accelerometer are missing. It never re-enables the
	 * switch.
	 */
	private void updateEnabledState(Settings contextSettings) {
		if (!contextSettings.hasGyroscope && !contextSettings.hasAccelerometer){
			setEnabled(false);
		}
	}
}
