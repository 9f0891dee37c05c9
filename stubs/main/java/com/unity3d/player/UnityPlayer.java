// Stand-in for the Unity engine's player (not rebuilt): a plain view that takes the game activity's calls and logs them.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(0xFF4FC3F7); // the game's sky, where the engine would draw
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		// Any non-null event counts as handled in this stub, whereas Unity returns whether its
		// engine took the event.
		return event != null;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
