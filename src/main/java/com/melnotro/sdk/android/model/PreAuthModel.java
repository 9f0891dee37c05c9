package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.util.Util;

import java.util.Locale;

/**
 * Model of SDK for handling signup
 */
public class PreAuthModel {
	private static final String TAG = "Storefront-SDK/" + PreAuthModel.class.getSimpleName();

	private ApplicationModel mAppModel;

	public PreAuthModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
	}

	/**
	 * Register guest user if not registered already and get app_auth_response
	 *
	 * @param appKeyDigest
	 * @param packageName
	 * @return AppAuthResponse
	 * @throws MelnotroException
	 */
	public AppAuthResponse register(final String appKeyDigest, final String packageName) throws MelnotroException {
		AppAuthResponse response = null;
		// A non-empty stored session key skips guest signup and runs only app auth. Both branches
		// call appAuth with the same arguments.
		if (mAppModel.getSessionModel().isValidSession()) {
			Log.d(TAG, "Already registered as guest, Going for app auth.");
			// Already registered as guest, just do app auth for this app
			response = mAppModel.getAppsModel().appAuth(appKeyDigest, "1234", packageName, null);

		} else {

			String deviceId = Util.getDeviceId(mAppModel.getApplicationContext());

			// Not registered as guest, register first
			String email = deviceId + "@guest.storefront.example";
			AuthInfo authInfo = new AuthInfo(email, null,
					MelnotroController.SignupType.GUEST.toString().toLowerCase(Locale.US),
					deviceId);

			UserProfile up = new UserProfile();

			String devicePrimaryGoogleAccoutEmail = Util.getPrimaryEmail(mAppModel.getApplicationContext(),
					Constants.ACCOUNT_TYPE_GOOGLE);

			up.setFirstName(devicePrimaryGoogleAccoutEmail);
			up.setLastName("Guest");
			up.setUserLocale(Util.getLocale());

			Country country = Util.getDefaultCountry(mAppModel.getApplicationContext());

			// With no default country, the profile falls back to country "unknown", currency USD
			// and label "$".
			if (country != null) {
				up.setUserCountry(country.getCodeAlpha3());
				up.setUserCurrency(country.getCurrency());
				up.setUserCurrencyLabel(country.getCurrencyLabel());

			} else {
				up.setUserCountry(Constants.DEFAULT_COUNTRY_UNKNOWN);
				up.setUserCurrency(Constants.DEFAULT_COUNTRY_CURRENCY);
				up.setUserCurrencyLabel(Constants.DEFAULT_COUNTRY_LABEL);

			}

			// Signup runs before appAuth, matching the other branch, where appAuth runs only once
			// a session exists.
			mAppModel.getSignupModel().register(authInfo, up, MelnotroController.SignupType.GUEST, null);
			response = mAppModel.getAppsModel().appAuth(appKeyDigest, "1234", packageName, null);

		}

		return response;
	}

	/**
	 * Push pending consume events and clear the guest session.
	 *
	 * @throws MelnotroException
	 */
	public void wrapUpGuestAccount() throws MelnotroException {
		// Events are pushed before reset, because reset clears the session key and deletes the
		// database.
		mAppModel.getUsageModel().pushAllConsumeEvents(false);
		// Delete the session details
		mAppModel.getSessionModel().reset();
	}

}
