/*
 * Static helpers to call from an activity's own lifecycle methods to meter app time. onCreate
 * builds a client, onResume initializes it and starts app time only on success, onPause stops app
 * time, and onDestroy disposes the client. The last three ignore a null client. Exceptions from
 * starting or stopping are logged with the shared tag, not thrown.
 */
package com.dorvenia.sdk.android;

import android.app.Activity;
import android.util.Log;

public class DorveniaAppTimeHelper {
	
	/**
	 * Shared by all clients and set only when onCreate gets a non-null tag; otherwise it keeps its
	 * last value.
	 */
	private static String mLogTag;

	public static DorveniaApiClient onCreate(Activity activity, String base64AppPubKey, String logTag) {
		DorveniaApiClient dorvenia = new DorveniaApiClient(activity,
				base64AppPubKey);

		if (logTag != null) {
			mLogTag = logTag;
			dorvenia.enableDebugLogging(mLogTag, true);
		}
		
		return dorvenia;
	}
	
	public static void onResume(DorveniaApiClient dorvenia) {
		onResume(dorvenia, null);
	}
	
	public static void onResume(final DorveniaApiClient dorvenia, final DorveniaApiClient.OnInitializeListener listener) {
		if (dorvenia != null) {
			dorvenia.initialize(new DorveniaApiClient.OnInitializeListener() {
				@Override
				public void onInitializeFinished(DorveniaResult result) {
					Log.d(mLogTag, "onInitializeFinished result: " + result);
					
					if (listener != null) {
						listener.onInitializeFinished(result);
					}
					
					if (result.isSuccess()) {
						try {
							dorvenia.startAppTime();
						} catch (DorveniaException e) {
							Log.wtf(mLogTag, e);
						}	
					}
				}
			});
		}
		
		
	}
	
	public static void onPause(DorveniaApiClient dorvenia) {
		if (dorvenia != null) {
			try {
				// A DorveniaException is logged, not rethrown, so an activity's onPause never fails
				// because of it.
				dorvenia.stopAppTime();
			} catch (DorveniaException e) {
				Log.wtf(mLogTag, e);
			}
		}
	}
	
	public static void onDestroy(final DorveniaApiClient dorvenia) {
		if (dorvenia != null) {
			dorvenia.dispose();
		}
	}
}
