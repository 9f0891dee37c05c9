/*
 * Signs in, authorizes the app by key, registers its free app-time plan and consumes 150 units,
 * then calls showStats and inspects the window manager. overlays idles the main looper and keeps
 * only TextView windows. A tap must remove the overlay and start StatsDialogActivity, whose first
 * text line is polled until it reports the usage. A second showStats adds the overlay again, and
 * removeStatsWidget takes it off without a tap.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.ux.StatsDialogActivity;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The stats overlay shows today's app time; a tap opens the stats dialog, and it goes. */
@RunWith(RobolectricTestRunner.class)
public class StatsOverlayTest {
	private static final String APP = "com.stats.game", APPTIME = APP + ".apptime";

	/** The overlay is a bare TextView in the window manager, apart from activity windows. */
	private static List<View> overlays() {
		// Idles first, so any work posted to the main looper has run before the windows are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Copied into a new list, so removeIf changes only this copy.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews());
		views.removeIf(view -> !(view instanceof TextView));
		return views;
	}

	@Test
	public void overlayShowsTodaysUsageAndTapOpensTheDialog() throws Exception {
		MelnotroTestEnv.server().addApp("dev.stats", APP, "Stats game", "stats-key").addPlan(APP, APPTIME, "stats.free", PlanType.FREE, 0);
		MelnotroController controller = MelnotroTestEnv.newController();
		MelnotroTestEnv.signIn(controller);
		controller.appAuth("stats-key", "payload", APP, null);
		controller.registerPlans("stats-key", Collections.singletonList("stats.free"), null, null);
		// These 150 units are what the overlay below shows as "0h 2m".
		controller.consume("stats-key", APPTIME, 150);

		controller.showStats("stats-key", APPTIME);
		assertEquals(1, overlays().size());
		assertEquals("0h 2m", ((TextView) overlays().get(0)).getText().toString());
		// The one tap both removes the overlay and starts the dialog activity.
		overlays().get(0).performClick();
		assertEquals(0, overlays().size());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StatsDialogActivity.class.getName(), intent.getComponent().getClassName());

		Activity dialog = Robolectric.buildActivity(StatsDialogActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		TextView usage = (TextView) root.getChildAt(0);
		// Polled up to 100 times, 50 ms apart, until the first line starts with "Used", since it
		// does not hold the usage when setup returns.
		for (int i = 0; i < 100 && !usage.getText().toString().startsWith("Used"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Used today: 0h 2m", usage.getText().toString());

		controller.showStats("stats-key", APPTIME);
		assertEquals(1, overlays().size());
		controller.removeStatsWidget();
		assertEquals(0, overlays().size());
	}
}
