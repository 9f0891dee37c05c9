package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no fields, so it parcels exactly like an empty TapporaContext; its own CREATOR reads it back
 * as a DeviceContext.
 */
public class DeviceContext extends TapporaContext {

	public static final Parcelable.Creator<DeviceContext> CREATOR = new Parcelable.Creator<DeviceContext>() {
		@Override
		public DeviceContext createFromParcel(Parcel source) {
			return new DeviceContext();
		}

		@Override
		public DeviceContext[] newArray(int size) {
			return new DeviceContext[size];
		}
	};
}
