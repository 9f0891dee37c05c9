/*
 * Static helpers that only log. Events go out at info level under one tag, together with their
 * params map, and session marks name the class of the Context passed in.
 */
package com.melnotro.sdk.android.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The code names no analytics service, so each event and session mark is written to the log.
 */
public class AnalyticsHandler {

	private static final String TAG = "Dorvenia-SDK/Analytics";

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		// The map is printed through string concatenation, so a null map shows as "null".
		Log.i(TAG, "event: " + event + " " + params);
	}

	public static void startSession(Context context) {
		// Only the class name is logged. A null context throws here.
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}
}
