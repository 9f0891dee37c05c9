/*
 * Runs guest-account operations of the controller made for the activity on new background threads
 * and sends each outcome back through the api client. A successful registration is reported via
 * onAccountRegistered. A failed one maps the error code to a lock screen and hands the code and
 * message to the initialize listener. Consume, procure and canConsume all go through
 * handleOnConsumeResult with either RESULT_OK or the exception's code; procure differs only by
 * passing true as the final flag. The subscription checks run on the caller's thread and return
 * false on error.
 */
package com.dorvenia.sdk.android;

import android.app.Activity;

import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.util.AnalyticsHandler;

class GuestAccountHandler {

	private Activity mActivity;
	private String mAppKeyDigest;
	private DorveniaApiClient mApiClient;
	private MelnotroController mController;

	public GuestAccountHandler(Activity activity, String appKeyDigest,
			DorveniaApiClient apiClient) {
		mActivity = activity;
		mAppKeyDigest = appKeyDigest;
		mApiClient = apiClient;
		// Created once per handler and shared by every worker thread the handler starts.
		mController = MelnotroFactory.createInstance(mActivity);
	}

	void guestRegister(final DorveniaApiClient.OnInitializeListener listener) {
		// Each call starts its own thread, so overlapping calls run concurrently and their
		// listeners can be called in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mController.guestRegister(mAppKeyDigest,
							mActivity.getPackageName());
					mApiClient.onAccountRegistered(
							DorveniaApiClient.ACCOUNT_TYPE.GUEST, listener);
					AnalyticsHandler.logEvent("sdk_guest_registered");
				} catch (MelnotroException e) {
					DorveniaApiClient.logError(e);
					// The lock type is derived from the same code that is passed to the listener
					// below.
					mApiClient.lockScreen(
							LockHandler.mapResultCodeToLockType(e.getCode()),
							e.getCode());
					mApiClient.notifyInializeFinishedListener(listener,
							new DorveniaResult(e.getCode(), e.getMessage()));

				}
			}
		}).start();
	}

	void consume(final String appKeyDigest, final String productId,
			final int units, final DorveniaApiClient.OnConsumeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mController.consume(appKeyDigest, productId, units);
					mApiClient.handleOnConsumeResult(productId, units,
							DorveniaResult.RESULT_OK,
							"Successfully consumed for GUEST", listener, false);
				} catch (MelnotroException e) {
					DorveniaApiClient.logError(e);
					mApiClient.handleOnConsumeResult(productId, units,
							e.getCode(), e.getMessage(), listener, false);
				}
			}
		}).start();
	}

	void procure(final String appKeyDigest, final String productId,
			final int units, final DorveniaApiClient.OnConsumeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mController.procure(appKeyDigest, productId, units);
					mApiClient.handleOnConsumeResult(productId, units,
							DorveniaResult.RESULT_OK,
							"Successfully procured for GUEST", listener, true);
				} catch (MelnotroException e) {
					DorveniaApiClient.logError(e);
					mApiClient.handleOnConsumeResult(productId, units,
							e.getCode(), e.getMessage(), listener, true);
				}
			}
		}).start();
	}

	void canConsume(final String appKeyDigest, final String productId,
			final int units, final DorveniaApiClient.OnConsumeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mController.canConsume(appKeyDigest, productId, units);
					// On success this reports the same message and the same false flag as consume.
					mApiClient.handleOnConsumeResult(productId, units,
							DorveniaResult.RESULT_OK,
							"Successfully consumed for GUEST", listener, false);

				} catch (MelnotroException e) {
					DorveniaApiClient.logError(e);
					mApiClient.handleOnConsumeResult(productId, units,
							e.getCode(), e.getMessage(), listener, false);
				}
			}
		}).start();
	}

	public void wrapUpGuestAccount() {
		// Skipped entirely without a valid session; the session check runs on the caller's thread,
		// while the wrap-up itself runs in the background.
		if (mController != null && mController.isValidSession()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mController.wrapUpGuestAccount();
					} catch (MelnotroException e) {
						DorveniaApiClient.logError(e);
					}
				}
			}).start();
		}
	}

	public boolean isFreePlanSubscribed(String appKeyDigest, String productId) {
		boolean isFreePlanSubbed = false;
		try {
			// false also stands for an error, so a caller cannot tell "not subscribed" from a
			// failed check.
			isFreePlanSubbed = mController.isFreePlanSubscribed(appKeyDigest,
					productId);
		} catch (MelnotroException e) {
			DorveniaApiClient.logError(e);
		}
		return isFreePlanSubbed;
	}

	public boolean isPlanSubscribed(String appKeyDigest, String productId) {
		boolean isPlanSubbed = false;
		try {
			isPlanSubbed = mController.isPlanSubscribed(appKeyDigest, productId);
		} catch (MelnotroException e) {
			DorveniaApiClient.logError(e);
		}
		return isPlanSubbed;
	}
}
