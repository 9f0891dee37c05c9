package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes nothing to the parcel, so a parcelled instance carries no data, and CREATOR reads
 * nothing back.
 */
public class TapporaContext implements Parcelable {

	public static final Parcelable.Creator<TapporaContext> CREATOR = new Parcelable.Creator<TapporaContext>() {
		@Override
		public TapporaContext createFromParcel(Parcel source) {
			return new TapporaContext();
		}

		@Override
		public TapporaContext[] newArray(int size) {
			return new TapporaContext[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
