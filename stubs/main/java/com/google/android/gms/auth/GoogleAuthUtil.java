// Stand-in for Google Play services sign-in: answers from the device's "com.google" accounts (AccountManager).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {

	/**
	 * The account's token for the scope (the auth token type) from AccountManager; blocks, so it
	 * must not run on the main thread. Null when the authenticator gives none.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException {
		AccountManager am = AccountManager.get(context);
		for (Account account : am.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				try {
					return am.blockingGetAuthToken(account, scope, true);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
		throw new IOException("No Google account " + accountName);
	}
}
