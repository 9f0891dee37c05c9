// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.plus.model.people;

public interface Person {
	Name getName();

	Image getImage();

	String getCurrentLocation();

	interface Name {
		String getGivenName();

		String getFamilyName();
	}

	interface Image {
		String getUrl();
	}
}
