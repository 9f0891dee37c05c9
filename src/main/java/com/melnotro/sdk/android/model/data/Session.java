/*
 * Plain holder for an account id and a session key, with no checks on either. toString prints both
 * values, the key included, so logging the object writes the key out.
 */
package com.melnotro.sdk.android.model.data;

/**
 * The session the server hands out at sign-in: the account (email) and the key later requests carry.
 */
public class Session {

	private String accountId;
	private String sessionKey;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Override
	public String toString() {
		return "Session [accountId=" + accountId + ", sessionKey=" + sessionKey + "]";
	}
}
