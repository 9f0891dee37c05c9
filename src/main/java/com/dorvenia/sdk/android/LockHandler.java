package com.dorvenia.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;

/**
 * Maps each lock type to the texts and the resolve action shown by LockActivity.
 */
class LockHandler {
	
	private static final String TAG = "Dorvenia-SDK/" + LockHandler.class.getSimpleName();
	/**
	 * Set and cleared through saveDorveniaApiClient and disposeDorveniaApiClient. Listeners read it
	 * at click time, so they see its value then, not when the screen was built.
	 */
	private static DorveniaApiClient mDorveniaApiClient;

	enum LOCK_TYPE 
	{
		LOCK_TYPE_INSTALL,
		LOCK_TYPE_INVALID_SESSION,
		LOCK_TYPE_APP_CONFIG,
		LOCK_TYPE_PRODUCT_NOT_BROUGHT,
		LOCK_TYPE_INIT_FAILED,
		LOCK_TYPE_INSUFFICIENT_BALANCE,
		LOCK_TYPE_CONSUMPTION_NOT_ALLOWED,
		LOCK_TYPE_NO_DATA_CONNECTION,
		LOCK_TYPE_SERVICE_DISCONNECTED,
		LOCK_TYPE_SIGNATURE_INVALID,
		LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED,
		LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED
	}
	
	/**
	 * Holds resource ids. For prefixMsgId, 0 means no prefix.
	 */
	static class LockData {
		@Override
		public String toString() {
			return "LockData [errorMsgId=" + errorMsgId + ", prefixMsgId="
					+ prefixMsgId + ", actionMsgId=" + actionMsgId
					+ ", actionListener=" + actionListener + "]";
		}

		public int errorMsgId = 0;
		public int prefixMsgId = 0;
		public int actionMsgId = 0;
		public View.OnClickListener actionListener;
	};
	
	/**
	 * 1102 maps to invalid session, 201 and 202 to no data connection, and 1208 to account
	 * migrated. Every other code maps to init failed.
	 */
	static LOCK_TYPE mapResultCodeToLockType(int resultCode) {
		if (resultCode == ResultCodes.Session.INVALID) {
			return LOCK_TYPE.LOCK_TYPE_INVALID_SESSION;
		} else if (resultCode == ResultCodes.Network.NO_DATA_CONNECTION 
				|| resultCode == ResultCodes.Network.SESSION_TIMEOUT) {
			return LOCK_TYPE.LOCK_TYPE_NO_DATA_CONNECTION;
		} else if (resultCode == ResultCodes.Account.MIGRATED) {
			return LOCK_TYPE.LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED;
		} else {
			return LOCK_TYPE.LOCK_TYPE_INIT_FAILED;
		}
	}
	
	static LockData getLockData(final Activity activity, LOCK_TYPE lockType) 
	{
		Log.d(TAG, "Enter getLockData");
		LockData lockData = new LockData();
		// Without the Dorvenia app installed, a migrated account can only be resolved by installing it
		if (!Util.isDorveniaAppAvailable(activity) && lockType != LOCK_TYPE.LOCK_TYPE_NO_DATA_CONNECTION) {
			// Prefixes apply only when the Dorvenia app is missing. A paid-subscription lock keeps
			// its own type and only gains the prefix.
			if (lockType == LOCK_TYPE.LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED) {
				lockData.prefixMsgId = R.string.lock_trial_plan_exp_prefix;
			} else if (lockType == LOCK_TYPE.LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED) {
				lockData.prefixMsgId = R.string.lock_account_migrated;
				Log.d(TAG, "LockHandler: Overriding the lock type from " + lockType + " to INSTALL");
				// The switch then shows the install text and action, while the prefix still gives
				// the migration reason.
				lockType = LOCK_TYPE.LOCK_TYPE_INSTALL;
			}
		} 
		
		// Every constant has a case. A constant without one would leave actionMsgId at 0, and
		// LockActivity's button setText(0) would then fail. A migrated account with the Dorvenia
		// app installed is resolved by signing in there, as an invalid session is.
		switch (lockType) {
		case LOCK_TYPE_INSTALL:
			lockData.errorMsgId = R.string.lock_install_dorvenia_msg;
			lockData.actionMsgId = R.string.lock_install_dorvenia_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.installApp(activity, Constants.PROD_APP_DOWNLOAD_URL);
				}
			};
			break;
		case LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED:
		case LOCK_TYPE_INVALID_SESSION:
			lockData.errorMsgId = R.string.lock_invalid_session_msg;
			lockData.actionMsgId = R.string.lock_invalid_session_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UXUtil.lauchDorveniaApp(activity);
				}
			};
			break;
		case LOCK_TYPE_APP_CONFIG:
		case LOCK_TYPE_SIGNATURE_INVALID:
		// These types share the same texts and the feedback action.
		case LOCK_TYPE_INIT_FAILED:
			lockData.errorMsgId = R.string.lock_app_config_msg;
			lockData.actionMsgId = R.string.lock_app_config_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.openFeedback(activity);
				}
			};
			break;
		case LOCK_TYPE_PRODUCT_NOT_BROUGHT:
			lockData.errorMsgId = R.string.lock_plan_subscription_msg;
			lockData.actionMsgId = R.string.lock_plan_subscription_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The client may have been disposed after the screen was built, so it is
					// checked at click time.
					if (mDorveniaApiClient != null) {
						mDorveniaApiClient.requestForPlanSubscribeFlow();
					}
				}
			};
			break;
		case LOCK_TYPE_INSUFFICIENT_BALANCE:
			lockData.errorMsgId = R.string.lock_kitty_balance_msg;
			lockData.actionMsgId = R.string.lock_kitty_balance_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UXUtil.lauchDorveniaApp(activity);
				}
			};
			break;
		case LOCK_TYPE_CONSUMPTION_NOT_ALLOWED:
			lockData.errorMsgId = R.string.lock_generic_error_msg;
			lockData.actionMsgId = R.string.lock_generic_error_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.openFeedback(activity);
				}
			};
			break;
		case LOCK_TYPE_NO_DATA_CONNECTION:
			lockData.errorMsgId = R.string.lock_data_connection_msg;
			lockData.actionMsgId = R.string.lock_data_connection_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This opens two screens: the UXUtil settings screen, then the phone app's
					// NetworkSetting component by explicit class name, where the device has it.
					UXUtil.openNetworkSetting(activity);
					
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException | SecurityException e) {
						Log.w(TAG, "No phone network settings: " + e);
					}
				}
			};
			break;
		case LOCK_TYPE_SERVICE_DISCONNECTED:
			lockData.errorMsgId = R.string.lock_service_disconnected_msg;
			lockData.actionMsgId = R.string.lock_service_disconnected_action;
			lockData.actionListener = new View.OnClickListener() {
				// No action here. Clicking the button only logs the event and closes the lock
				// screen.
				@Override
				public void onClick(View view) {
				}
			};
			break;
		case LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED:
			lockData.errorMsgId = R.string.lock_plan_paid_subscription_msg;
			lockData.actionMsgId = R.string.lock_plan_paid_subscription_action;
			lockData.actionListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mDorveniaApiClient != null) {
						mDorveniaApiClient.requestForPlanSubscribeFlow();
					}
				}
			};
			break;			
		}
		
		Log.d(TAG, "Mapped lockData: " + lockData);
		return lockData;
	} 
	
	static void saveDorveniaApiClient(DorveniaApiClient dorveniaApiClient) {
		mDorveniaApiClient = dorveniaApiClient;
	}

	static void disposeDorveniaApiClient() {
		mDorveniaApiClient = null;
	}
}
