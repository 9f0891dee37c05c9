/*
 * Keeps a start/stop state around the shared AppTimeHandler timer: starting always restarts the
 * timer, while stopping reaches the handler only from START, so repeated stops are ignored.
 */
package com.dorvenia.sdk.android;

class ManualAppTimeTracker {
	
	private DorveniaApiClient mMelnotro;
	private APP_TIME_STATE mState;
	
	private static enum APP_TIME_STATE { START, STOP }
	
	ManualAppTimeTracker(DorveniaApiClient melnotro) {
		mState = APP_TIME_STATE.STOP;
		mMelnotro = melnotro;
	}
	
	synchronized void startAppTime() {
		DorveniaApiClient.logDebug("ManualAppTimeTracker: startAppTime");
		
		mState = APP_TIME_STATE.START;
		AppTimeHandler.getInstance().startTimer(mMelnotro);
	}

	synchronized void stopAppTime() {
		DorveniaApiClient.logDebug("ManualAppTimeTracker: stopAppTime");
		
		if (mState != APP_TIME_STATE.STOP) {
			mState = APP_TIME_STATE.STOP;
			AppTimeHandler.getInstance().stopTimer();
		}
	}
	
}
