// Runs the SDK example under Robolectric against the Melnotro server stand-in on 127.0.0.1 (see README, "SDK").
package com.dorvenia.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts (a guest is registered), the user takes the free app-time plan and the levels'
 * trial, plays a level, then leaves the app after a second (app time is metered on pause). Prints
 * what the listeners got.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time. It
	 * returns silently on timeout, because the run prints its results instead of asserting them.
	 */
	private static void waitFor(SdkExampleActivity app, int results) throws InterruptedException {
		for (int i = 0; i < 500 && app.results.size() < results; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void run() throws Exception {
		// digest is the MD5 of the activity's APP_KEY, and the app is registered under that value.
		String app = "com.talrono.stupidbirds", digest = SecurityUtil.generateMd5Hash(SdkExampleActivity.APP_KEY);
		MelnotroTestEnv.server().addApp("dev.example", app, "Example app", digest)
				.addPlan(app, app + ".apptime", "example.apptime.free", PlanType.FREE, 0)
				.addPlan(app, app + ".level", "example.level.trial", PlanType.TRIAL, 100);
		MelnotroTestEnv.pointConfigAtServer();
		MelnotroTestEnv.resetFactory();

		ActivityController<SdkExampleActivity> screen = Robolectric.buildActivity(SdkExampleActivity.class).setup();
		// The first result is the initialize report from the activity's onResume.
		waitFor(screen.get(), 1);
		// The two plans are registered through a factory instance built from the activity, with no
		// listener, before Play is tapped.
		MelnotroFactory.createInstance(screen.get()).registerPlans(digest,
				Arrays.asList("example.apptime.free", "example.level.trial"), null, null);
		screen.get().mPlay.performClick();
		// The second result is the consume report from the tap.
		waitFor(screen.get(), 2);
		// A real second passes before the pause, so there is app time for onPause to meter.
		Thread.sleep(1000);
		// The controller calls pause, stop and destroy in lifecycle order, which reaches
		// DorveniaAppTimeHelper.onPause and then onDestroy.
		screen.pause().stop().destroy();
	}
}
