/*
 * Checks metered use against a fake server. setUp seeds one developer with two apps and their
 * trial, free and paid plans, signs one user in on a fresh controller and authorizes both apps.
 * Each test subscribes to plans, then consumes or procures units. pushAllAndSignInAgain then ends
 * the session, so pending use is sent, and signs the same user back in before the history is read
 * through the today() window. pushedJustNow must run before the consumes that should wait for a
 * later push.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage history, and the usage rules metered use rests on. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {
	/**
	 * A and B also prefix the product ids, so A + ".levels" is "com.usage.a.levels"; DEV ties both
	 * apps to one developer, which is why one history query returns both.
	 */
	private static final String DEV = "dev.usage", A = "com.usage.a", B = "com.usage.b";
	private MelnotroController controller;
	private String email;

	@Before
	public void setUp() throws Exception {
		// The trial plans' last argument, 10, is the limit that
		// consumeStaysWithinTheSubscribedUnits runs into; the free plan is given 0 and still never
		// runs out.
		MelnotroTestEnv.server().addApp(DEV, A, "A", "key-a").addApp(DEV, B, "B", "key-b")
				.addPlan(A, A + ".levels", "a.levels.trial", PlanType.TRIAL, 10)
				.addPlan(A, A + ".hints", "a.hints.trial", PlanType.TRIAL, 10)
				.addPlan(A, A + ".apptime", "a.apptime.free", PlanType.FREE, 0)
				.addPlan(A, A + ".coins", "a.coins.paid", PlanType.PAID, 10)
				.addPlan(B, B + ".levels", "b.levels.trial", PlanType.TRIAL, 10);
		controller = MelnotroTestEnv.newController();
		// The returned email is kept because every later sign-in, after a wrap-up or on a new
		// controller, must be for the same user.
		email = MelnotroTestEnv.signIn(controller);
		// Both apps are authorized up front, so consume and canConsume calls with key-a and key-b
		// are accepted in every test.
		controller.appAuth("key-a", "payload", A, null);
		controller.appAuth("key-b", "payload", B, null);
	}

	private void subscribe(String appId, String... plans) throws MelnotroException {
		// Registers the named plans through the test store; until this runs for a product,
		// consuming it fails, as the first step of consumeStaysWithinTheSubscribedUnits shows.
		controller.registerPlans(appId, DEV, Constants.STORE_DORVENIA_TEST, Arrays.asList(plans), null, null);
	}

	/** Pushes every paid or trial event at once (as a guest account wraps up), then signs in again. */
	private void pushAllAndSignInAgain() throws MelnotroException {
		controller.wrapUpGuestAccount();
		assertFalse(controller.isValidSession());
		// Signs back in as the user from setUp, because the history and usage queries that follow
		// need a live session again.
		controller.dorveniaSignin(new AuthInfo(email, "secret", "dorvenia", "device"));
	}

	/** A push has just happened, so the Worker waits its time limit. */
	private static void pushedJustNow() {
		// commit writes synchronously, unlike apply, so the timestamp is stored before the
		// consumes that follow it run.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_FILE, 0).edit()
				.putLong(Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS, System.currentTimeMillis()).commit();
	}

	private static TransactionQuery today(boolean itemized) {
		TransactionQuery query = new TransactionQuery();
		// The window runs from an hour back (3600000 ms) to a minute ahead (60000 ms), so events
		// stamped while the test runs fall inside it.
		query.setStart(new Date(System.currentTimeMillis() - 3600000));
		query.setEnd(new Date(System.currentTimeMillis() + 60000));
		// Itemized gives one row per consume (five consumes give five rows); not itemized sums
		// each product (1 + 5 + 14 gives one row of 20).
		query.setItemized(itemized);
		return query;
	}

	@Test
	public void usageHistoryIsGroupedByApp() throws Exception {
		subscribe(A, "a.levels.trial", "a.hints.trial");
		subscribe(B, "b.levels.trial");
		// Worked totals: A levels 2 + 1 = 3, A hints 1, B levels 3.
		controller.consume("key-a", A + ".levels", 2);
		controller.consume("key-b", B + ".levels", 3);
		controller.consume("key-a", A + ".hints", 1);
		controller.consume("key-a", A + ".levels", 1);
		pushAllAndSignInAgain();

		List<UsageAppTransactions> history = controller.getUsageAppTransactions(today(false), DEV, null, null);
		// One entry per app, A before B; A's two products are levels and hints, with levels first,
		// summed to 3.
		assertEquals(2, history.size());
		assertEquals(A, history.get(0).getApp().getAppId());
		assertEquals(2, history.get(0).getProductUsageTransactions().size());
		assertEquals(3, history.get(0).getProductUsageTransactions().get(0).getConsumedUnits());
		assertEquals(B, history.get(1).getApp().getAppId());
		assertEquals(3, history.get(1).getProductUsageTransactions().get(0).getConsumedUnits());
		// Three products were used across both apps, so the summary has three entries.
		assertEquals(3, controller.getUsageSummary().size());
	}

	@Test
	public void consumeStaysWithinTheSubscribedUnits() throws Exception {
		try {
			// No plan is subscribed yet, so this must fail with 1501.
			controller.consume("key-a", A + ".levels", 1);
			fail();
		} catch (MelnotroException e) {
			assertEquals(1501, e.getCode());
		}
		subscribe(A, "a.levels.trial");
		controller.consume("key-a", A + ".levels", 4);
		try {
			// 4 units are used and 7 more would make 11, past the 10 of the trial plan, so the
			// consume is refused.
			controller.consume("key-a", A + ".levels", 7);
			fail();
		} catch (MelnotroException e) {
			assertEquals(1602, e.getCode());
		}
		// 4 + 6 = 10 fits exactly, which also shows that the refused 7 was not deducted;
		// canConsume throws when the units do not fit.
		controller.canConsume("key-a", A + ".levels", 6);
		controller.consume("key-a", A + ".levels", 6);
		// A trial plan is not reported as a free plan.
		assertFalse(controller.isFreePlanSubscribed("key-a", A + ".levels"));
	}

	@Test
	public void aVersionOneDatabaseIsMadeAgainInTheCurrentSchema() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// OpenHelperManager caches the helper, so it is closed first; the file can then be
		// deleted, and the next controller opens it anew and sees version 1.
		OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
		app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
		SQLiteDatabase old = app.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
		// The version 1 file holds only an availableunit table with id and productId; the test
		// passes only if the helper replaces it with the current schema.
		old.execSQL("CREATE TABLE availableunit (id INTEGER PRIMARY KEY AUTOINCREMENT, productId VARCHAR)");
		old.setVersion(1);
		old.close();

		// A new controller has no session or app authorization, so both are done again before the
		// plan is used.
		controller = MelnotroTestEnv.newController();
		controller.dorveniaSignin(new AuthInfo(email, "secret", "dorvenia", "device"));
		controller.appAuth("key-a", "payload", A, null);
		subscribe(A, "a.levels.trial");
		// Uses all 10 trial units on the rebuilt file; any schema mismatch would surface here as
		// an exception.
		controller.consume("key-a", A + ".levels", 10);
	}

	@Test
	public void freePlanNeverRunsOut() throws Exception {
		subscribe(A, "a.apptime.free");
		for (int i = 0; i < 3; i++) {
			// None of the three calls may throw, though together they add up to almost three times
			// Integer.MAX_VALUE, far past the int range, so a free plan keeps no limit.
			controller.consume("key-a", A + ".apptime", Integer.MAX_VALUE - 1);
		}
		assertTrue(controller.isFreePlanSubscribed("key-a", ".apptime"));
	}

	@Test
	public void eventsArePushedInBatches() throws Exception {
		// Replaces the app SDK's fast consume ping settings before pushedJustNow marks a push as
		// just made, so the five consumes below are held for a later push.
		ConfigHandler.getConfig().getAppSDK().setFastConsumePingConfig(new Config.ConsumePing(600, 100, 2, 0, 1));
		pushedJustNow();
		subscribe(B, "b.levels.trial");
		for (int i = 0; i < 5; i++) {
			controller.consume("key-b", B + ".levels", 1);
		}
		pushAllAndSignInAgain();
		// Five rows, one for each consume of 1, all pushed together by the wrap-up.
		assertEquals(5, controller.getUsageTransactions(today(true), DEV, B, B + ".levels").size());
	}

	@Test
	public void unitsWaitingForThePushStayDeductedAfterASync() throws Exception {
		pushedJustNow();
		subscribe(A, "a.coins.paid");
		// As in WalletTest, payNext lets the next paid call through; each procure below needs its
		// own.
		MelnotroTestEnv.server().payNext();
		// The first procure gives 10 units; consuming 1 and 5 leaves 4.
		controller.procure("key-a", A + ".coins", 10);
		controller.consume("key-a", A + ".coins", 1);
		controller.consume("key-a", A + ".coins", 5);
		MelnotroTestEnv.server().payNext();
		// The second procure brings the total to 4 + 10 = 14, so only if the 6 units still waiting
		// for the push stay deducted after the sync.
		controller.procure("key-a", A + ".coins", 10);
		try {
			// 15 is one more than the 14 available, so this is refused with 1602.
			controller.canConsume("key-a", A + ".coins", 15);
			fail();
		} catch (MelnotroException e) {
			assertEquals(1602, e.getCode());
		}
		// Takes exactly the 14 that remain, so the next single unit is refused.
		controller.consume("key-a", A + ".coins", 14);
		try {
			controller.consume("key-a", A + ".coins", 1);
			fail();
		} catch (MelnotroException e) {
			assertEquals(1602, e.getCode());
		}
		pushAllAndSignInAgain();
		// One summed row: 1 + 5 + 14 = 20 units consumed.
		assertEquals(20, controller.getUsageTransactions(today(false), DEV, A, A + ".coins").get(0).getConsumedUnits());
	}
}
