/*
 * Gives the SDK's classes one switch for logging: call sites import this Log in place of the
 * platform one and keep the same method names.
 */
package com.melnotro.sdk.android;

/**
 * The SDK's log: forwards to android.util.Log. Debug, info and warning lines are written only
 * while Constants.LOG_MODE is true; errors and failures always are.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}

	/**
	 * wtf can end the process under some device settings, so it is meant for states that should
	 * never occur.
	 */
	public static void wtf(String tag, Throwable tr) {
		android.util.Log.wtf(tag, tr);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		android.util.Log.wtf(tag, msg, tr);
	}
}
