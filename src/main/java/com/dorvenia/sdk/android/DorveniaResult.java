package com.dorvenia.sdk.android;

/**
 * Represents the result of an asynchronous operation
 * 
 */
public class DorveniaResult {
	
	/**success code*/
	public static final int RESULT_OK = 0;
	
	/**Error Codes**/
	
	/** Dorvenia object errors(1000-1999) */
	/**Generic Error*/
	public static final int RESULT_ERROR_GENERIC = 1001;
	/**Dorvenia object already disposed*/
	public static final int RESULT_ERROR_OBJECT_DISPOSED = 1002;
	/**Dorvenia Object not properly initialized*/
	public static final int RESULT_ERROR_OBJECT_NOT_INITIALIZED = 1003;
	/**User actively cancel an operation*/
	public static final int RESULT_ERROR_USER_CANCELED = 1004;
	
	/**Version not supported*/
	public static final int RESULT_ERROR_VERSION_NOT_SUPPORTED = 1005;
	
	/**no internet connection*/
	public static final int RESULT_ERROR_NO_DATA_CONNECTION = 1006;
	
	/**account already migrated*/
	public static final int RESULT_ERROR_ACCOUNT_ALREADY_MIGRATED = 1007;
	
	/** Android Bindable Service errors(2000-2999) */
	/**Dorvenia service not connecting to app*/
	public static final int RESULT_ERROR_SERVICE_UNAVAILABLE = 2001;
	/**Dorvenia Service disconnect from the app*/
	public static final int RESULT_ERROR_SERVICE_DISCONNECTED = 2002;
	/**Error Response from Dorvenia service*/
	public static final int RESULT_ERROR_REMOTE_ERROR = 2003;
	
	
	/** Authentication Errors(3000- 3999) */
	/**User not signed in to the Dorvenia app*/
	public static final int RESULT_ERROR_NOT_SIGNED_IN_DORVENIA_APP = 3001;
	/** Invalid/Expired Session*/
	public static final int RESULT_ERROR_INVALID_SESSION = 3002;
	/** Invalid App Key Digest*/
	public static final int RESULT_ERROR_INVALID_APP_KEY_DIGEST = 3003;
	/**Package not found in Dorvenia System*/
	public static final int RESULT_ERROR_PACKAGE_NOT_FOUND = 3004;
	/**Application signature not valid*/
	public static final int RESULT_ERROR_SIGNATURE_NOT_VALID = 3005;
	
	 
	/** Product Errors(4000- 4999) */
	/**Product not available in catalog*/
	public static final int RESULT_ERROR_PRODUCT_UNAVAILABLE = 4001;
	/**Product not subscribed by user*/
	public static final int RESULT_ERROR_PRODUCT_NOT_SUBSCRIBED = 4002;
	/**Bad product response*/
	public static final int RESULT_ERROR_PRODUCT_BAD_RESPONSE = 4003;
	
	/** Kitty Errors (5000 - 5999)*/
	/**No Kitty Found or mismatch*/
	public static final int RESULT_ERROR_KITTY_MISMATCH = 5001;
	/**Not enough balance in user kitties*/
	public static final int RESULT_ERROR_INSUFFICIENT_BALANCE = 5002;
	/**Requested consumption currency mismatch with user kitties*/
	public static final int RESULT_ERROR_CURRENCY_MISMATCH = 5003;
	/**Consumption not allowed*/
	public static final int RESULT_ERROR_CONSUMPTION_NOT_ALLOWED = 5004;
	/**Consumption not allowed but procure allowed*/
	public static final int RESULT_ERROR_CONSUMPTION_NOT_ALLOWED_BUT_PROCURE_ALLOWED = 5005;
	/**Consumption not allowed, paid subscription required*/
	public static final int RESULT_ERROR_CONSUMPITON_NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED = 5006;
	
	
	
	
	/**
	 * These fields are package-private and not final, so classes in this package can change a
	 * result after it is built.
	 */
	int mResponse;
	String mMessage;

	/**
	 * Codes are not checked. Values such as a MelnotroException code are stored as given, even if
	 * they match none of the constants above.
	 */
	public DorveniaResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only RESULT_OK (0) counts as success. Every other value is a failure, including codes not
	 * listed here.
	 */
	public boolean isSuccess() {
		return mResponse == RESULT_OK;
	}

	/**
	 * This is always the exact complement of isSuccess().
	 */
	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// The log text carries the prefix "MelnotroResult", not the class name.
		return "MelnotroResult [mResponse=" + mResponse + ", mMessage="
				+ mMessage + "]";
	}
}
