package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes nothing to the parcel, so a parcelled instance carries no data.
 */
public class TapporaContext implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
