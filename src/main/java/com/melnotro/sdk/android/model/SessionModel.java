/*
 * Keeps the signed-in session key, account email and user profile in memory and in the app's
 * shared preferences, so they survive restarts. The constructor reloads the stored values. save
 * writes preferences first and then the fields. reset clears both and deletes the SDK database.
 * Other models read the key for each request, and isValidSession treats a null or empty key as
 * signed out.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.Session;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.util.StringUtil;
import com.melnotro.sdk.android.util.Util;
import com.google.gson.Gson;

/**
 * Session data of the SDK.
 */
public class SessionModel {
	private final String TAG = getClass().getSimpleName();

	private String sessionKey;
	private String email;
	private UserProfile up;

	private ApplicationModel mAppModel;


	public SessionModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
		// Runs at construction, so the application context must already be available from
		// mAppModel.
		loadFromSharedPref();
	}

	public void close() {
	}

	private void loadFromSharedPref() {
		// Load saved data
		SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
		sessionKey = sharedPref.getString(Constants.PREF_KEY_SESSION_KEY, null);
		email = sharedPref.getString(Constants.PREF_KEY_EMAIL, null);
		String upStr = sharedPref.getString(Constants.PREF_KEY_USER_PROFILE, null);

		if (upStr != null) {
			Gson gson = new Gson();
			// Profile is stored as JSON by save and rebuilt here with Gson.
			up = gson.fromJson(upStr, UserProfile.class);
		}
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void save(Session session, UserProfile up) {
		Gson gson = new Gson();
		SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		// The email slot holds the session's account id, not a separately entered address.
		editor.putString(Constants.PREF_KEY_EMAIL, session.getAccountId());
		editor.putString(Constants.PREF_KEY_SESSION_KEY, session.getSessionKey());
		editor.putString(Constants.PREF_KEY_USER_PROFILE, gson.toJson(up));
		// commit writes synchronously, so the preferences hold the new values before the in-memory
		// fields change.
		editor.commit();

		this.up = up;
		this.email = session.getAccountId();
		this.sessionKey = session.getSessionKey();
	}

	public void reset() {
		SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		// Writing null removes each key, so a later load reads null for all three values.
		editor.putString(Constants.PREF_KEY_USER_PROFILE, null);
		editor.putString(Constants.PREF_KEY_EMAIL, null);
		editor.putString(Constants.PREF_KEY_SESSION_KEY, null);
		editor.commit();

		this.up = null;
		this.email = null;
		this.sessionKey = null;

		// Besides the session data, reset also has the application model delete the SDK database.
		mAppModel.deleteDatabase();
	}

	public boolean isValidSession() {
		return !StringUtil.isEmpty(sessionKey);
	}
	public UserProfile getUserProfile() {
		return up;
	}

}
