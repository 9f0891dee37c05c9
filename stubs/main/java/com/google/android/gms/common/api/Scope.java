// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.common.api;

public class Scope {
	private final String mScope;

	public Scope(String scope) {
		mScope = scope;
	}

	@Override
	public String toString() {
		return mScope;
	}
}
