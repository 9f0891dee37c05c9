// Stand-in for the Unity engine's native side: a Robolectric shadow of NativeActivity whose lifecycle runs Activity's own and loads no native library.
package com.unity3d.player;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.res.Configuration;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	private ActivityReflector activity() {
		return reflector(ActivityReflector.class, realActivity);
	}

	/**
	 * Android's NativeActivity.onCreate takes the window's surface and input-queue callbacks and
	 * starts the native code, and its other lifecycle methods pass each event on to that native
	 * code; every method here calls only Activity's own version, so none of that happens.
	 */
	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		activity().onCreate(savedInstanceState);
	}

	@Implementation
	protected void onStart() {
		activity().onStart();
	}

	@Implementation
	protected void onResume() {
		activity().onResume();
	}

	@Implementation
	protected void onPause() {
		activity().onPause();
	}

	@Implementation
	protected void onStop() {
		activity().onStop();
	}

	@Implementation
	protected void onDestroy() {
		activity().onDestroy();
	}

	@Implementation
	protected void onSaveInstanceState(Bundle outState) {
		activity().onSaveInstanceState(outState);
	}

	@Implementation
	public void onConfigurationChanged(Configuration newConfig) {
		activity().onConfigurationChanged(newConfig);
	}

	@Implementation
	public void onLowMemory() {
		activity().onLowMemory();
	}

	@Implementation
	public void onWindowFocusChanged(boolean hasFocus) {
		activity().onWindowFocusChanged(hasFocus);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		void onStart();

		@Direct
		void onResume();

		@Direct
		void onPause();

		@Direct
		void onStop();

		@Direct
		void onDestroy();

		@Direct
		void onSaveInstanceState(Bundle outState);

		@Direct
		void onConfigurationChanged(Configuration newConfig);

		@Direct
		void onLowMemory();

		@Direct
		void onWindowFocusChanged(boolean hasFocus);
	}
}
