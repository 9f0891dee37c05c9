/*
 * Holds the SDK's shared constants and no behaviour: intent-extra and preference keys, activity
 * request and result codes, database and network values, product SKUs and response status codes.
 * Other classes read these values directly, so changing a value changes what they read and write.
 * A value already saved under an old preference key or database name is no longer found after a
 * rename.
 */
package com.melnotro.sdk.android;

public class Constants {

	public static final String LOG_TAG = "Dorvenia-SDK";
	public static final boolean LOG_MODE = false;

	// Constants
	// Intent/Activity Keys
	public static final String INTENT_KEY_LOCK_CODE = "lockCode";
	/**
	 * Sender and receiver of an intent must use the same extra key; if a key is renamed on one
	 * side only, the Intent getters there fall back to their default values.
	 */
	public static final String INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE = "disposeAfterSub";
	public static final String INTENT_KEY_PRODUCT = "pid";
	public static final String INTENT_KEY_STORE = "sid";
	public static final String INTENT_KEY_APP = "aid";
	public static final String INTENT_KEY_DEVELOPER = "did";
	public static final String INTENT_KEY_APP_KEY_DIGEST = "appKeyDigest";
	public static final String INTENT_KEY_EMAIL = "email";
	public static final String INTENT_KEY_APP_NAME = "appName";
	public static final String INTENT_KEY_ERROR_CODE = "errorCode";
	/**
	 * Request and result codes share the 3001–3005 block and must stay distinct.
	 * MelnotroController.onActivityResult routes only ACTIVITY_REQUEST_GOOGLE_PLUS.
	 */
	public static final int ACTIVITY_REQUEST_GOOGLE_PLUS = 3001;
	public static final int ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN = 3002;
	public static final int ACTIVITY_REQUEST_IAP = 3003;
	public static final int ACTIVITY_RESULT_ERROR_CHOOSE_PLAN = 3004;
	public static final int ACTIVITY_RESULT_FINISH = 3005;
	/**
	 * Intents with these actions resolve only to activities that declare a matching intent filter,
	 * so the strings must match that declaration exactly.
	 */
	public static final String INTENT_ACTION_WELCOME = "com.melnotro.app.welcome";
	public static final String INTENT_ACTION_CHOOSE_PLAN = "com.melnotro.app.plan.choose";

	// Preferences
	public static final String PREF_FILE = "dorvenia_pref";
	/**
	 * These keys live inside PREF_FILE; PREF_KEY_EMAIL shares the string "email" with
	 * INTENT_KEY_EMAIL without conflict, because one names a preference and the other an intent
	 * extra.
	 */
	public static final String PREF_KEY_USER_PROFILE = "up";
	public static final String PREF_KEY_SESSION_KEY = "sKey";
	public static final String PREF_KEY_SYNC_LAST_UPDATE_TS = "syncLastUpdateTS";
	public static final String PREF_KEY_IS_TEST_ACCOUNT = "testAccount";
	public static final String PREF_KEY_IS_PROMO_ALERT_SHOWN = "isPromoAlertShown";
	public static final String PREF_KEY_IS_WELCOME_SCREEN_SHOWN = "isWelcomeScreenShown";
	public static final String PREF_KEY_SIGNUP_TYPE = "signupType";
	public static final String PREF_KEY_PREV_FAST_CONSUME_PING_TS = "consumeFastPingTS";
	public static final String PREF_KEY_PREV_SLOW_CONSUME_PING_TS = "consumeSlowPingTS";
	public static final String PREF_KEY_EMAIL = "email";

	// DB
	public static final String DATABASE_NAME = "dorvenia.db";
	public static final int DATABASE_VERSION = 1;
	public static final String WEBVIEW_MIME_TYPE = "text/html; charset=UTF-8";

	// Constants
	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	/**
	 * The string ends with an empty access_token parameter, so the raw token is appended directly
	 * to it.
	 */
	public static final String GOOGLE_OAUTH_USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json&access_token=";
	public static final float TEST_CREDIT_AMMOUNT = 5.0F;

	public static final String DEV_CONFIG_URL = "http://consumer.integ.sdk-host.example/auth/preauth/blsettings";
	public static final String PROD_CONFIG_URL = "https://consumer.sdk-host.example/auth/preauth/blsettings";
	public static final boolean DEV_MODE = false;

	public static final String DEFAULT_COUNTRY_LABEL = "$";
	public static final String DEFAULT_COUNTRY_CURRENCY = "USD";
	public static final String DEFAULT_COUNTRY_UNKNOWN = "unknown";

	public static final String DORVENIA_SDK_KEY = "DORVENIA_SDK_KEY";

	// product skus
	public static final String SKU_KITTY_CASH_1 = "denom_1";
	public static final String SKU_KITTY_CASH_2 = "denom_2";
	public static final String SKU_KITTY_CASH_3 = "denom_3";
	/**
	 * android.test.purchased is Google Play's static test SKU, which returns a successful
	 * purchase, unlike the denom_ SKUs above.
	 */
	public static final String SKU_KITTY_CASH_TEST = "android.test.purchased";
	public static final String SKU_KITTY_CASH_TEST_1 = "denom_test_1";

	public static final String BASE_APP_URL = "https://play.google.com/store/apps/details?id=";
	/**
	 * Built from BASE_APP_URL plus the same package literal as DORVENIA_APP_PACKAGE_NAME; the
	 * literal is written twice, so both must change together.
	 */
	public static final String PROD_APP_DOWNLOAD_URL = BASE_APP_URL + "com.dorvenia.app.mgmt";

	public static final String STORE_DORVENIA_TEST = "store.dorvenia.test";
	public static final String DORVENIA_APP_PACKAGE_NAME = "com.dorvenia.app.mgmt";
	public static final String PAYIN_TEST = "payin.dorvenia.test";
	public static final String PRODUCT_APPTIME_SUFFIX = ".apptime";

	public static final int SDK_API_LEVEL = 1;
	public static final String SDK_VERSION = "0.0.1";

	// status in response
	public static final int RESULT_OK = 0;
	/**
	 * Status values 0 to 5 form their own set, apart from the ResultCodes numbers, which begin at
	 * 100 except for SUCCESS at 0.
	 */
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_PRODUCT_UNAVAILABLE = 2;
	public static final int RESULT_USER_CANCELED = 3;
	public static final int RESULT_SERVICE_UNAVAILABLE = 4;
	public static final int RESULT_PRODUCT_NOT_ENABLED = 5;

	/**
	 * 1111 lies outside the 3001 to 3005 block, so it cannot collide with the other activity
	 * codes.
	 */
	public static final int RESULT_CODE_FINISH_ACTIVITY = 1111;
	/**
	 * The connection timeout is half the socket timeout: 30000 against 60000, in the same units.
	 */
	public static final int TIMEOUT_CONNECTION = 30000;
	public static final int TIMEOUT_SOCKET = 60000;
}
