// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();

	public static final class Account {
		/** The signed-in account's name (its email). */
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		/** Forgets the signed-in account: the client is disconnected. */
		public void clearDefaultAccount(GoogleApiClient client) {
			// Play services' own clearDefaultAccount leaves the client connected, and apps
			// disconnect it themselves; this stub disconnects it.
			client.disconnect();
		}
	}

	public static final class People {
		/** The device's accounts carry no profile, so there is no person to give. */
		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}
}
