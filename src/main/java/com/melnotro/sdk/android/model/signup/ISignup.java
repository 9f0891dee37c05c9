package com.melnotro.sdk.android.model.signup;

import android.app.Activity;

import com.melnotro.sdk.android.controller.MelnotroController;

/**
* The interface which all signup must implement.
*/
public interface ISignup {
	
	/**
	 * For signup failure, a generic error.
	 */
	static final int ERROR_GENERIC = 11; 
	/**
	 * User cancelled the signup, no further action needed. 
	 */
	static final int ERROR_USER_CANCELLED = 12; 
	/**
	 * Underlying online service is not available at the moment. The caller
	 * may retry later or try other ways to signup.
	 */
	static final int ERROR_SERVICE_UNAVAILABLE = 13; 


	/**
	 * Callback interfaces for the signup object to get status info. 
	 */
	public interface SignupCallback {
		/**
		 * Called when the signup is successful.
		 * @param type the type of SignupType.
		 * @param firstName the first name of the user.
		 * @param lastName the last name of the user.
		 * @param email the email of the user used for signup.
		 * @param bearerToken the auth token from the signup provider.
		 * @param imageUrl url of the user profile image.
		 */
		public void onSignupSuccessful(MelnotroController.SignupType type,
                String firstName, String lastName, String email, String bearerToken, String imageUrl);
		/**
		 * Called when the signup is unsuccessful.
		 * @param reason the reason for signup failure.
		 * @param message the a user friendly message about the signup failure.
		 */
		public void onSignupFailure(int reason, String message);
	}

	/**
	 * Initialize the signup interface with an activity.
	 * @param activity the user prompted activity that can be used 
	 * as parent to prompt dialogs.
	 */
	public void init(Activity activity);

	/**
	 * Proceed with the signup process.
	 * @param isNew indicates if this is a new signup or a signin.
	 * @param callback the ISignup.SignupCallback object which gets called from various
	 * states of the signup process.
	 */
	public void signup(boolean isNew, SignupCallback callback);

	/**
	 * Sign out of the underlying service.
	 */
	public void signout();

	/**
	 * Connect to the underlying service.
	 */
	public void connect();

	/**
	 * Disconnect from the underlying service.
	 */
	public void disconnect();
	
	/**
	 * Get the type of this signup.
	 * @return the SignupType
	 */
	public MelnotroController.SignupType getType();
	
	/**
	 * Clean up any objects created or connections opened by this object.
	 */
	public void dispose();

}
