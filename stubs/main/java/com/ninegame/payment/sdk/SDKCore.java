// Stand-in for the 9game payment SDK (billing service not rebuilt): answers unpaid unless a test's own call makes the next payment succeed.
package com.ninegame.payment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SDKCore {
	private static final String TAG = "SDKCore";
	private static final int NOT_INITIALIZED = 1;
	private static final int UNPAID = 2;
	private static String appId;
	private static String nextPaidType;

	private SDKCore() {
	}

	public static void initSDK(Activity activity, Intent intent, final SDKCallbackListener listener) throws SDKError {
		appId = intent.getStringExtra("app_id");
		if (appId == null) {
			throw new SDKError(NOT_INITIALIZED, "no app_id");
		}
		Log.i(TAG, "initSDK " + appId);
		new Handler(activity.getMainLooper()).post(new Runnable() { @Override public void run() {
			listener.onSuccessful(0, new Response(100, "{}"));
		}
		});
	}

	/** A test's own call: the next payment succeeds for a product of this PRO_TYPE ("1" kept, "2" consumable). */
	public static synchronized void payNextWith(String proType) {
		nextPaidType = proType;
	}

	public static void pay(Activity activity, Intent intent, final SDKCallbackListener listener) throws SDKError {
		if (appId == null) {
			throw new SDKError(NOT_INITIALIZED, "initSDK first");
		}
		final String productId = intent.getStringExtra("product_id");
		final String proType;
		synchronized (SDKCore.class) {
			proType = nextPaidType;
			nextPaidType = null;
		}
		Log.i(TAG, "pay " + productId + (proType == null ? ": unpaid" : ": paid, PRO_TYPE " + proType));
		new Handler(activity.getMainLooper()).post(new Runnable() { @Override public void run() {
			if (proType == null) {
				listener.onErrorResponse(new SDKError(UNPAID, "not paid: " + productId));
				return;
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("PRO_TYPE", proType);
			data.put("PRODUCT_ID", productId);
			listener.onSuccessful(0, new Response(101, new JSONObject(data).toString()));
		}
		});
	}
}
