/*
 * Tracks app time automatically through activity lifecycle callbacks registered on the
 * Application. start creates and initializes one client. Only when initialization succeeds does it
 * register the callbacks and start the shared AppTimeHandler timer; a failed initialization leaves
 * mInstance null, so a later start can try again. After that, resumes start the timer with the
 * current client and pauses stop it, while activity creation and destruction create and dispose
 * the static client. stop unregisters the callbacks and disposes the client.
 */
package com.dorvenia.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

@SuppressLint("NewApi")
class AutoAppTimeTracker implements Application.ActivityLifecycleCallbacks {

	private static DorveniaApiClient mApiClient;

	private static AutoAppTimeTracker mInstance;

	private static String mBase64AppPubKey;

	private AutoAppTimeTracker() {
	}

	public static void start(final Activity activity,
			String base64AppPublicKey) {
		DorveniaApiClient.logDebug("AutoAppTimeTracker: Starting activity lifecycle callbacks");

		// mInstance is set only inside the initialize callback, not here, so this check returns
		// early only after a successful initialization.
		if (mInstance != null) {
			DorveniaApiClient.logDebug("Already initilized, returning.");
			return;
		}

		// Kept so onActivityCreated can build a fresh client after onActivityDestroyed has
		// disposed the previous one.
		mBase64AppPubKey = base64AppPublicKey;

		mApiClient = new DorveniaApiClient(activity, base64AppPublicKey);
		mApiClient.initialize(new DorveniaApiClient.OnInitializeListener() {
			@Override
			public void onInitializeFinished(DorveniaResult result) {
				if (result.isSuccess()) {
					mInstance = new AutoAppTimeTracker();
					activity.getApplication().registerActivityLifecycleCallbacks(mInstance);
					AppTimeHandler.getInstance().startTimer(mApiClient);
				} else {
					DorveniaApiClient.logError("Melnotro initialization failed");
				}
			}
		});
	}

	public static void stop(Activity activity) {
		DorveniaApiClient.logDebug("Stopping activity lifecycle callbacks");

		if (mInstance != null) {
			activity.getApplication().unregisterActivityLifecycleCallbacks(
					mInstance);
			mApiClient.dispose();
			mApiClient = null;
			mInstance = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		DorveniaApiClient.logDebug("onActivityCreated:" + activity.getLocalClassName());
		
		// Rebuilds the client that an earlier onActivityDestroyed disposed. The timer uses the new
		// client only after the next onActivityResumed passes it in.
		if (mApiClient== null) {
			mApiClient = new DorveniaApiClient(activity, mBase64AppPubKey);
			mApiClient.initialize(new DorveniaApiClient.OnInitializeListener() {
				@Override
				public void onInitializeFinished(DorveniaResult result) {
					if (result.isSuccess()) {
						DorveniaApiClient.logDebug("Melnotro initialization successful");
					} else {
						DorveniaApiClient.logDebug("Melnotro initialization failed");
					}
				}
			});
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		DorveniaApiClient.logDebug("onActivityDestroyed:" + activity.getLocalClassName());
		
		// After this, startTimer receives null until onActivityCreated builds a new client; with a
		// null client the timer's ticks and stop report nothing.
		if (mApiClient != null) {
			mApiClient.dispose();
			mApiClient = null;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		DorveniaApiClient.logDebug("onActivityPaused:" + activity.getLocalClassName());
		// stopTimer reports the seconds since the last start or tick, then drops the timer's own
		// client reference.
		AppTimeHandler.getInstance().stopTimer();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		DorveniaApiClient.logDebug("onActivityResumed:" + activity.getLocalClassName());
		AppTimeHandler.getInstance().startTimer(mApiClient);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		DorveniaApiClient.logDebug("onActivitySaveInstanceState:" + activity.getLocalClassName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		DorveniaApiClient.logDebug("onActivityStarted:" + activity.getLocalClassName());
	}

	@Override
	public void onActivityStopped(Activity activity) {
		DorveniaApiClient.logDebug("onActivityStopped:" + activity.getLocalClassName());
	}
}
