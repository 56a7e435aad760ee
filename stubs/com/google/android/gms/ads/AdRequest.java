// Stand-in for the mobile ads SDK's ad request: keeps the test devices and network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK's request, which keeps its test devices and extras internal, this stub exposes
 * both as public fields for reading back.
 */
public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public final List<String> testDevices;
	public final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Builder builder) {
		testDevices = new ArrayList<>(builder.testDevices);
		networkExtras = new HashMap<>(builder.networkExtras);
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<>();
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
