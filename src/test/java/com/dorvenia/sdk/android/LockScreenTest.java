/*
 * Robolectric tests that start LockActivity with a lockCode name and an errorCode, read its title,
 * message and button, then click the resolve button and collect the intents it started from
 * SdkHelper's queue. One case reaches the lock through a real consume; the rest build the intent
 * directly. The message is always the type's string followed by " (code: N)".
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.dorvenia.app.mgmt.DorveniaAppService;
import com.dorvenia.sdk.android.LockHandler.LOCK_TYPE;
import com.melnotro.sdk.android.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen shows each lock type's message and runs its resolve action; back goes home. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	private static LockActivity show(Intent lock) {
		// setup runs the activity through create, start and resume, so its views exist before the
		// test reads them.
		return Robolectric.buildActivity(LockActivity.class, lock).setup().get();
	}

	private static Intent lock(Activity app, LOCK_TYPE type, int code) {
		// Uses the extra names LockActivity reads: the enum constant's name and an int code.
		return new Intent(app, LockActivity.class).putExtra("lockCode", type.name()).putExtra("errorCode", code);
	}

	private static String text(Activity screen, int id) {
		// Casts the view to TextView, which also covers the button, since Button extends TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the resolve button; returns the actions of the screens it opened. */
	private static List<String> resolve(LockActivity screen) {
		// Drains intents started earlier so that only the ones from this click are collected.
		while (SdkHelper.nextStarted() != null) {
		}
		screen.findViewById(R.id.btnRight).performClick();
		// Every resolve action also finishes the lock screen.
		assertTrue(screen.isFinishing());
		List<String> actions = new ArrayList<String>();
		for (Intent opened; (opened = SdkHelper.nextStarted()) != null;) {
			actions.add(opened.getAction());
		}
		return actions;
	}

	@Test
	public void eachTypeShowsItsMessageAndResolveAction() throws Exception {
		DorveniaAppService.install();
		Activity app = SdkHelper.app();
		DorveniaApiClient client = new DorveniaApiClient(app, SdkHelper.APP_KEY);
		SdkHelper.initialize(client);

		// With the service installed and no plan, consuming .level locks with 4002, and the screen
		// is built from that started intent.
		assertEquals(DorveniaResult.RESULT_ERROR_PRODUCT_NOT_SUBSCRIBED, SdkHelper.consume(client, ".level", 1).getResponse());
		LockActivity screen = show(SdkHelper.nextStarted());
		assertEquals(app.getString(R.string.dorvenia_locked_title), text(screen, R.id.txtTitle));
		assertEquals(app.getString(R.string.lock_plan_subscription_msg) + " (code: 4002)", text(screen, R.id.txtMsg));
		assertEquals(app.getString(R.string.lock_plan_subscription_action), text(screen, R.id.btnRight));
		assertEquals(Arrays.asList(Constants.INTENT_ACTION_CHOOSE_PLAN), resolve(screen));

		// Each row holds a lock type, the expected message resource, and the action the resolve
		// click must start, or null when it must start nothing.
		Object[][] cases = {
				{ LOCK_TYPE.LOCK_TYPE_INSTALL, R.string.lock_install_dorvenia_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_INVALID_SESSION, R.string.lock_invalid_session_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_INIT_FAILED, R.string.lock_app_config_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_SIGNATURE_INVALID, R.string.lock_app_config_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED, R.string.lock_invalid_session_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_INSUFFICIENT_BALANCE, R.string.lock_kitty_balance_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_CONSUMPTION_NOT_ALLOWED, R.string.lock_generic_error_msg, Intent.ACTION_VIEW },
				{ LOCK_TYPE.LOCK_TYPE_NO_DATA_CONNECTION, R.string.lock_data_connection_msg, Settings.ACTION_WIRELESS_SETTINGS },
				{ LOCK_TYPE.LOCK_TYPE_SERVICE_DISCONNECTED, R.string.lock_service_disconnected_msg, null },
				{ LOCK_TYPE.LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED, R.string.lock_plan_paid_subscription_msg, Constants.INTENT_ACTION_CHOOSE_PLAN } };
		for (Object[] c : cases) {
			// An arbitrary code of 7 checks that the code is copied into the message whatever the
			// type.
			screen = show(lock(app, (LOCK_TYPE) c[0], 7));
			assertEquals(c[0].toString(), app.getString((Integer) c[1]) + " (code: 7)", text(screen, R.id.txtMsg));
			List<String> opened = resolve(screen);
			// Uses contains rather than equals because a click may start more than one screen; a
			// null action demands that none start.
			assertTrue(c[0].toString(), c[2] == null ? opened.isEmpty() : opened.contains(c[2]));
		}

		screen = show(lock(app, LOCK_TYPE.LOCK_TYPE_INIT_FAILED, 101));
		// Back finishes the lock screen and starts the home screen instead of returning to the
		// app.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(SdkHelper.nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void noDataConnectionOpensSettingsWhereThePhoneAppHasNoNetworkScreen() throws Exception {
		Activity app = SdkHelper.app();
		// Registers a settings activity for ACTION_WIRELESS_SETTINGS so the package manager can
		// resolve that intent.
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "Settings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
		// checkActivities makes startActivity throw for any intent with no resolving activity, so
		// only resolvable starts get through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With only the settings entry registered, the resolve click still ends with the wireless
		// settings action.
		assertEquals(Arrays.asList(Settings.ACTION_WIRELESS_SETTINGS), resolve(show(lock(app, LOCK_TYPE.LOCK_TYPE_NO_DATA_CONNECTION, 201))));
	}

	@Test
	public void withoutDorveniaAppReasonIsPrefixedAndMigrationOffersInstall() throws Exception {
		// No DorveniaAppService here, unlike the first test, and that changes the messages.
		Activity app = SdkHelper.app();
		LockActivity screen = show(lock(app, LOCK_TYPE.LOCK_TYPE_ACCOUNT_ALREADY_MIGRATED, 1208));
		// Without the service, the reason string comes before the install message, joined by one
		// space, and then the code suffix.
		assertEquals(app.getString(R.string.lock_account_migrated) + " " + app.getString(R.string.lock_install_dorvenia_msg)
				+ " (code: 1208)", text(screen, R.id.txtMsg));
		// Resolving offers the install path as a single view intent.
		assertEquals(Arrays.asList(Intent.ACTION_VIEW), resolve(screen));

		// A paid-subscription lock gets the trial-expired prefix in the same way.
		screen = show(lock(app, LOCK_TYPE.LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED, 5006));
		assertEquals(app.getString(R.string.lock_trial_plan_exp_prefix) + " " + app.getString(R.string.lock_plan_paid_subscription_msg)
				+ " (code: 5006)", text(screen, R.id.txtMsg));
	}
}
