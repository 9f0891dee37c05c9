/*
 * Drives the plan chooser screens under Robolectric: a guest reaches WelcomeActivity from
 * LockActivity, takes the trial in the first row, and PlansDialogActivity then offers renting,
 * which only raises an alert dialog. plans waits until a screen's list has an adapter, action
 * builds one row to reach its button, and awaitFinishing advances the main looper's clock until
 * the screen finishes. Each test starts from SdkHelper.app and a freshly initialized client. The
 * second test expires the server's sessions just before the click, so the chooser finishes with
 * RESULT_CANCELED.
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.ux.PlansDialogActivity;
import com.melnotro.server.MelnotroTestEnv;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the lock screen a guest takes the free trial; renting a plan needs the Dorvenia app. */
@RunWith(RobolectricTestRunner.class)
public class PlanChooserTest {

	/**
	 * Returns the inner listPlans list only once its adapter is set, so callers can read rows as
	 * soon as an activity's setup returns.
	 */
	private static ListView plans(Activity screen) throws InterruptedException {
		final ListView list = (ListView) screen.findViewById(R.id.planListView).findViewById(R.id.listPlans);
		SdkHelper.await(() -> list.getAdapter() != null);
		return list;
	}

	private static Button action(ListView list, int row) {
		// The row view is built fresh from the adapter with a null convertView rather than taken
		// from the laid-out list, so it works even before the list has done layout.
		return (Button) list.getAdapter().getView(row, null, list).findViewById(R.id.btnAction);
	}

	private static void awaitFinishing(Activity screen) throws InterruptedException {
		SdkHelper.await(() -> {
			// Each poll moves the looper clock on by 100 ms, so a delayed finish two seconds out
			// runs within about 20 polls and needs no real two-second wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return screen.isFinishing();
		});
	}

	@Test
	public void freeTrialSubscribesAndRentAsksToInstallDorvenia() throws Exception {
		Activity app = SdkHelper.app();
		DorveniaApiClient client = new DorveniaApiClient(app, SdkHelper.APP_KEY);
		SdkHelper.initialize(client);
		// nextStarted on the next line picks up the activity intent left behind after this
		// consume, and that intent is built here as LockActivity.
		SdkHelper.consume(client, ".level", 1);
		LockActivity lock = Robolectric.buildActivity(LockActivity.class, SdkHelper.nextStarted()).setup().get();
		lock.findViewById(R.id.btnRight).performClick();

		Activity chooser = Robolectric.buildActivity(WelcomeActivity.class, SdkHelper.nextStarted()).setup().get();
		Button trial = action(plans(chooser), 0);
		assertEquals("FREE TRIAL", trial.getText().toString());
		trial.performClick();
		// The chooser shows the outcome, then finishes after two seconds.
		awaitFinishing(chooser);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertTrue(client.isPlanSubscribed(".level"));

		// The dialog is opened directly with the product id and the MD5 digest of APP_KEY, which
		// is the digest SdkHelper.app registered the app under.
		Intent intent = new Intent(app, PlansDialogActivity.class).putExtra("pid", SdkHelper.LEVEL)
				.putExtra("appKeyDigest", SecurityUtil.generateMd5Hash(SdkHelper.APP_KEY));
		Activity dialog = Robolectric.buildActivity(PlansDialogActivity.class, intent).setup().get();
		ListView list = plans(dialog);
		assertEquals("You are on '" + SdkHelper.TRIAL + "' plan", ((TextView) dialog.findViewById(R.id.txtActivePlanTitle)).getText().toString());
		// Row 0 held the trial and row 1 holds the paid plan, the same order in which
		// SdkHelper.app added them.
		Button rent = action(list, 1);
		assertEquals("RENT", rent.getText().toString());
		rent.performClick();
		// Renting raises an alert dialog instead of finishing, so the plans dialog stays open.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void refusedSubscriptionFinishesCanceled() throws Exception {
		Activity app = SdkHelper.app();
		SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY));
		// disposeAfterSub set to true, together with pid and aid, is what makes the chooser finish
		// after a subscription attempt in this test.
		Intent intent = new Intent(app, WelcomeActivity.class).putExtra("pid", SdkHelper.LEVEL).putExtra("aid", SdkHelper.PKG)
				.putExtra("appKeyDigest", SecurityUtil.generateMd5Hash(SdkHelper.APP_KEY)).putExtra("disposeAfterSub", true);
		Activity chooser = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		Button trial = action(plans(chooser), 0);
		// Sessions are expired after the list has loaded but before the click, so only the
		// subscribe request meets a rejected session.
		MelnotroTestEnv.server().expireSessions();
		trial.performClick();
		awaitFinishing(chooser);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	}
}
