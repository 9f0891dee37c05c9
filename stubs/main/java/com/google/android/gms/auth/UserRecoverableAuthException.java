// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
	private static final long serialVersionUID = 1L;
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	/** The screen that lets the user recover. */
	public Intent getIntent() {
		return mIntent;
	}
}
