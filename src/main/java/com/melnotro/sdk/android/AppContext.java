/*
 * Stands for the app in appAuth calls and crosses process boundaries as a Parcelable; CREATOR
 * rebuilds a new empty instance whatever the parcel holds.
 */
package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's side of the TapporaContext family, passed with an app auth. Like DeviceContext and
 * UserContext it has no fields, so it parcels to nothing and CREATOR reads nothing back.
 */
public class AppContext extends TapporaContext {

	/**
	 * Android looks up this static field by name to rebuild parcelled objects.
	 */
	public static final Parcelable.Creator<AppContext> CREATOR = new Parcelable.Creator<AppContext>() {
		@Override
		public AppContext createFromParcel(Parcel source) {
			return new AppContext();
		}

		@Override
		public AppContext[] newArray(int size) {
			return new AppContext[size];
		}
	};
}
