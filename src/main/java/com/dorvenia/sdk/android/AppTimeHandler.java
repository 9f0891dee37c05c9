/*
 * Meters app time on a background HandlerThread. startTimer records a start time and schedules a
 * message one minute out. Each time that message fires while the client's activity has window
 * focus, 60 units are consumed and the next message is scheduled; without focus the timer stops.
 * stopTimer cancels the pending message and reports the whole seconds elapsed since the last start
 * or tick. A consume result of disposed or not-initialized cancels the schedule and drops the
 * client, so later ticks and stops report nothing.
 */
package com.dorvenia.sdk.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melnotro.sdk.android.Constants;

class AppTimeHandler extends HandlerThread {
	
	private static final int MSG_TRACK_CONSUME = 101;
	
	// Consume *.apptime* every 1 min
	private final static int CONSUME_INTERVAL = 60 * 1000;

	/**
	 * Created at class load, so the thread is already running and its looper exists before any
	 * caller gets the shared instance.
	 */
	private static final AppTimeHandler mAppTimeHandler = new AppTimeHandler();

	private DorveniaApiClient mApiClient;

	private long mStartTime;

	private Handler mHandler;

	private AppTimeHandler() {
		super("AppTimeTracker");
		// start() must come before getLooper(), which waits for the thread's looper; the handler
		// then runs its messages on this thread, not on the caller's.
		start();
		mHandler = new MyHandler(getLooper());
	}

	static AppTimeHandler getInstance() {
		return mAppTimeHandler;
	}

	void startTimer(DorveniaApiClient apiClient) {
		DorveniaApiClient.logDebug("AppTimeHandler: startTimer");
		mApiClient = apiClient;

		mStartTime = System.currentTimeMillis();

		mHandler.removeMessages(MSG_TRACK_CONSUME);
		mHandler.sendEmptyMessageDelayed(MSG_TRACK_CONSUME, CONSUME_INTERVAL);
	}

	void stopTimer() {
		DorveniaApiClient.logDebug("AppTimeHandler: stopTimer");
		mHandler.removeMessages(MSG_TRACK_CONSUME);
		long endTime = System.currentTimeMillis();
		// Whole seconds, truncated: 59,999 ms since the last start gives 59 units. mStartTime is
		// reset on each tick, so only the time after the last 60-unit report is counted.
		int timeConsumed = (int) ((endTime - mStartTime)/1000);
		reportConsume(timeConsumed);
		mApiClient = null;
	}

	private void reportConsume(int units) {
		if (mApiClient != null) {
			mApiClient.consume(Constants.PRODUCT_APPTIME_SUFFIX, units,
					new DorveniaApiClient.OnConsumeListener() {
						@Override
						public void onConsumeFinished(DorveniaResult result) {
							DorveniaApiClient.logDebug("AppTimeHandler: consume onConsumeFinished result: " + result);
							// Stop tracking once the client is disposed or not initialized
							if (result.getResponse() == DorveniaResult.RESULT_ERROR_OBJECT_DISPOSED
									|| result.getResponse() == DorveniaResult.RESULT_ERROR_OBJECT_NOT_INITIALIZED) {
								mHandler.removeMessages(MSG_TRACK_CONSUME);
								mApiClient = null;
							}
						}
					});
		}
	}

	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TRACK_CONSUME:
				// Copied to a local so that the field being set to null in between cannot affect
				// the check and its uses below.
				DorveniaApiClient apiClient = mApiClient;
				if (apiClient != null && apiClient.mActivity != null) {
					DorveniaApiClient.logDebug("AppTimeHandler: has window focus: "
							+ apiClient.mActivity.hasWindowFocus());
					
					// Reset before either branch, so in the unfocused branch stopTimer reports
					// about zero seconds; the minute that just ended is not charged.
					mStartTime = System.currentTimeMillis();
					if (apiClient.mActivity.hasWindowFocus()) {
						reportConsume(60);
						mHandler.removeMessages(MSG_TRACK_CONSUME);
						sendEmptyMessageDelayed(MSG_TRACK_CONSUME,
								CONSUME_INTERVAL);	
					} else {
						stopTimer();
					}
				}
				break;
			}
		}
	}
}
