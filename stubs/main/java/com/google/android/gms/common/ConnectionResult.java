// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/** The stand-in has no account picker to offer, so this is null. */
	public PendingIntent getResolution() {
		return mResolution;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + mErrorCode + "}";
	}
}
