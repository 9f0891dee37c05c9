/*
 * Shared setup for the SDK tests. app registers the app and its plans with the MelnotroTestEnv
 * server, points config at it, resets the factory, and returns a bare activity. await polls a
 * condition while draining the main looper, and initialize and consume use it to turn the client's
 * callback calls into blocking ones that return the first result. nextStarted pops the next
 * activity intent the application started, and swipe feeds a timed series of MotionEvents built by
 * event to a view.
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The SDK tests' helpers: the app's screen, a client's calls awaited, a swipe over the screen. */
final class SdkHelper {
	/**
	 * The MD5 digest of this key is what the app is registered under and what the tests pass as
	 * appKeyDigest, so both values come from this constant.
	 */
	static final String APP_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAexample";
	/**
	 * LEVEL and APPTIME are PKG plus a suffix, so renaming PKG also renames both product ids
	 * registered in app().
	 */
	static final String PKG = "com.talrono.stupidbirds", LEVEL = PKG + ".level", APPTIME = PKG + ".apptime";
	/**
	 * TRIAL and RENT are the plan ids under LEVEL; PlanChooserTest reads TRIAL back from the
	 * active-plan title.
	 */
	static final String TRIAL = "sb.level.trial", RENT = "sb.level.rent";

	/**
	 * The app's screen on a new device (so a new guest), with the server stand-in knowing the app:
	 * app time free, levels with a trial of 100 units or rented.
	 */
	static Activity app() {
		MelnotroTestEnv.server().addApp("dev.stupidbirds", PKG, "Stupid Birds", SecurityUtil.generateMd5Hash(APP_KEY))
				.addPlan(PKG, APPTIME, "sb.apptime.free", PlanType.FREE, 0)
				.addPlan(PKG, LEVEL, TRIAL, PlanType.TRIAL, 100)
				.addPlan(PKG, LEVEL, RENT, PlanType.PAID, 50);
		// Both steps run before the activity is built, so anything made from that activity sees
		// the new config and a reset factory.
		MelnotroTestEnv.pointConfigAtServer();
		MelnotroTestEnv.resetFactory();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Gives the content frame a view of its own before any client is made from this activity.
		activity.setContentView(new TextView(activity));
		return activity;
	}

	/**
	 * Each round idles the main looper first, so callbacks posted there run before the check.
	 * Rounds are 20 ms apart and the test fails after 10000 ms of wall time, which allows roughly
	 * 500 rounds.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				// fail throws, so the loop's only normal exit is a satisfied condition.
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static DorveniaResult initialize(DorveniaApiClient client) throws InterruptedException {
		// The listener only appends; await stops at the first result, which is the one returned,
		// and any later results are ignored.
		final List<DorveniaResult> got = new ArrayList<DorveniaResult>();
		client.initialize(got::add);
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	static DorveniaResult consume(DorveniaApiClient client, String productId, int units) throws InterruptedException {
		final List<DorveniaResult> got = new ArrayList<DorveniaResult>();
		client.consume(productId, units, got::add);
		await(() -> !got.isEmpty());
		return got.get(0);
	}

	/**
	 * Robolectric returns null when no start is pending, and each call consumes one intent, so
	 * call it once per expected start.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A swipe up with one finger, or with two (the SDK sees the second finger's count). */
	static void swipe(View view, int fingers) {
		long t = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
		// below refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, 600));
		if (fingers == 2) {
			view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, 2, 600));
		}
		// Fifteen moves 16 ms apart each raise y by 30, going from 600 to 150 at i = 15 at time t
		// + 240. This comes before the up events at t + 300 and t + 310.
		for (int i = 1; i <= 15; i++) {
			view.dispatchTouchEvent(event(t + 16 * i, MotionEvent.ACTION_MOVE, fingers, 600 - 30 * i));
		}
		if (fingers == 2) {
			view.dispatchTouchEvent(event(t + 300, MotionEvent.ACTION_POINTER_UP | second, 2, 150));
		}
		// The final UP reports a single pointer, because in the two-finger case the second finger
		// already lifted at t + 300.
		view.dispatchTouchEvent(event(t + 310, MotionEvent.ACTION_UP, 1, 150));
	}

	/**
	 * Pointer i sits at x = 100 + 80 * i with the given y, so two fingers are 80 apart and move
	 * together.
	 */
	private static MotionEvent event(long t, int action, int pointers, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + 80 * i;
			coords[i].y = y;
			coords[i].pressure = 1;
		}
		// Down time and event time are both t, with no meta or button state, precision 1 on both
		// axes, and device, edge flags, source and flags all 0.
		return MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
