package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Like DeviceContext, it has no fields and parcels to nothing; its own CREATOR reads it back as a
 * UserContext.
 */
public class UserContext extends TapporaContext {

	public static final Parcelable.Creator<UserContext> CREATOR = new Parcelable.Creator<UserContext>() {
		@Override
		public UserContext createFromParcel(Parcel source) {
			return new UserContext();
		}

		@Override
		public UserContext[] newArray(int size) {
			return new UserContext[size];
		}
	};
}
