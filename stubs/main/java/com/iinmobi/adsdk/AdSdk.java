// Stand-in for the iinmobi ad SDK (ad service not rebuilt): takes the game's calls and logs them.
package com.iinmobi.adsdk;

import android.app.Activity;
import android.util.Log;

public final class AdSdk {
	private static final String TAG = "AdSdk";
	private static final AdSdk INSTANCE = new AdSdk();

	private AdSdk() {
	}

	public static AdSdk getInstance() {
		return INSTANCE;
	}

	public void start(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getName());
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	public void setLocationQuantity(int quantity) {
		Log.i(TAG, "setLocationQuantity " + quantity);
	}
}
