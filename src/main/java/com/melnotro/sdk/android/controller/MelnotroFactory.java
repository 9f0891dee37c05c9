package com.melnotro.sdk.android.controller;

import android.content.Context;

import com.melnotro.sdk.android.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MelnotroFactory {
	/**
	 * The synchronized method already serialises the containsKey, get and put sequence. The
	 * synchronized map guards any other access.
	 */
	private static Map<String, MelnotroController> mapFairkets = Collections.synchronizedMap(new HashMap<String, MelnotroController>());

	/**
	 * Create or reuse the shared controller instance for the SDK key
	 * 
	 * @param appContext
	 *            Application Context
	 * @return {@link MelnotroController} instance which has all the methods to access Dorvenia.
	 */
	public static synchronized MelnotroController createInstance(Context appContext) {
		MelnotroController dorveniaC = null;
		try {
			final String sdkKey = "dorvenia";
			if (mapFairkets.containsKey(sdkKey)) {
				dorveniaC = mapFairkets.get(sdkKey);
			} else {
				dorveniaC = new MelnotroController(appContext, sdkKey);
				mapFairkets.put(sdkKey, dorveniaC);
			}
		} catch (Exception e) {
			Log.wtf("", "Define the Dorvenia SDK Key in the manifest", e);
		}
		return dorveniaC;
	}
}
