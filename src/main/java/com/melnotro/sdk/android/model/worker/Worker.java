/*
 * Uploads queued consume events on its own background thread. The constructor starts the thread
 * and binds a handler to its looper. syncConsumeEvents posts one delayed sync message that holds a
 * retry budget and the slow/fast path flag. The handler pushes the events, records the time of
 * success, and reposts itself with one fewer retry on failure.
 */
package com.melnotro.sdk.android.model.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.ApplicationModel;
import com.melnotro.sdk.android.util.Util;

public class Worker extends HandlerThread {

	public static final int MSG_SYNC_CONSUME_EVENTS = 100;

	private static final String TAG = "Acme-SDK/"+Worker.class.getSimpleName();

	private Handler mHandler;

	public Worker(String name, ApplicationModel appModel) {
		super(name);
		// Must come before getLooper(), which waits for this thread's looper to exist before the
		// handler can bind to it.
		start();

		mHandler = new MyHandler(getLooper(), appModel);
	}

	public void syncConsumeEvents(final int delaySeconds, final boolean isFreePlanEvent) {
		Log.d(TAG, "syncConsumeEvents, delaySeconds: "+delaySeconds);
		// A pending sync message of either path blocks a new one, so repeated calls never stack
		// uploads.
		if (!mHandler.hasMessages(MSG_SYNC_CONSUME_EVENTS)) {

			final Config.ConsumePing consumePing;
			if (isFreePlanEvent) {
				consumePing = ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig();
			} else {
				consumePing = ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
			}

			// arg1 holds the remaining retry count and obj the path flag. A delay of 5 seconds
			// becomes 5000 ms.
			final Message msg = mHandler.obtainMessage(MSG_SYNC_CONSUME_EVENTS, consumePing.getRetryCount(), 0, isFreePlanEvent);
			mHandler.sendMessageDelayed(msg, delaySeconds*1000);
		}
	}

	private static class MyHandler extends Handler {

		private ApplicationModel mAppModel;

		MyHandler(Looper looper, ApplicationModel appModel) {
			super(looper);
			this.mAppModel = appModel;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNC_CONSUME_EVENTS: {
				int retryCount = msg.arg1;
				final boolean isFreePlanEvent = (Boolean) msg.obj;

				final String prevTSKey;
				final Config.ConsumePing consumePing;
				if (isFreePlanEvent) {
					Log.w(TAG, "Processing the CONSUME QUEUE - SLOW Path");
					prevTSKey = Constants.PREF_KEY_PREV_SLOW_CONSUME_PING_TS;
					consumePing = ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig();
				} else {
					Log.w(TAG, "Processing the CONSUME QUEUE - FAST Path");
					prevTSKey = Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS;
					consumePing = ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
				}

				try {
					mAppModel.getUsageModel().pushAllConsumeEvents(isFreePlanEvent);
					// Reached only when the push did not throw, so the stored time marks the last
					// successful upload on this path.
					Util.getSharedPref(mAppModel.getApplicationContext()).edit().putLong(prevTSKey, System.currentTimeMillis()).commit();
				} catch (Exception e) {
					Log.wtf(TAG, e);
					// With a budget of 3, a failing push is retried three more times, each after
					// the configured retry interval, and then dropped. removeMessages first clears
					// any other pending sync message.
					if (retryCount > 0) {
						retryCount--;
						final Message newMsg = obtainMessage(MSG_SYNC_CONSUME_EVENTS, retryCount, 0, isFreePlanEvent);
						removeMessages(MSG_SYNC_CONSUME_EVENTS);
						sendMessageDelayed(newMsg, consumePing.getRetryInterval()*1000);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
