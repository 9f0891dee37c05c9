/*
 * Sets up an app with a free and a trial plan on its levels product and a paid plan on a hints
 * product, signs in, and registers the trial. Plan lists are read in two ways: by developer,
 * store, app and product before registering, and by app key after appAuth. Products are read by
 * developer and app. Each check ties the enabled flags to the one registered trial.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.server.MelnotroServer;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plans and products of an app, and registering a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
	private static final String DEV = "dev.plans", APP = "com.plans.game", LEVELS = APP + ".levels", STORE = Constants.STORE_DORVENIA_TEST;

	@Test
	public void registeredPlanShowsEnabledInBothPlanListsAndItsProduct() throws Exception {
		MelnotroServer server = MelnotroTestEnv.server();
		server.addApp(DEV, APP, "Plans game", "plans-key")
				.addPlan(APP, LEVELS, "levels.free", PlanType.FREE, 0)
				.addPlan(APP, LEVELS, "levels.trial", PlanType.TRIAL, 600)
				.addPlan(APP, APP + ".hints", "hints.paid", PlanType.PAID, 10);
		MelnotroController controller = MelnotroTestEnv.newController();
		MelnotroTestEnv.signIn(controller);

		List<Plan> plans = controller.getPlanList(DEV, STORE, APP, LEVELS);
		// Only the two levels plans are listed; hints.paid belongs to another product.
		assertEquals(2, plans.size());
		// Before registering, neither plan is enabled for the user.
		assertFalse(plans.get(0).isEnabledForUser() || plans.get(1).isEnabledForUser());

		controller.registerPlans(APP, DEV, STORE, Collections.singletonList("levels.trial"), null, null);

		// appAuth with the app's key runs before the key-based getPlanList and isPlanSubscribed
		// calls below.
		controller.appAuth("plans-key", "payload", APP, null);
		plans = controller.getPlanList("plans-key", LEVELS);
		// The trial is at index 1, after the free plan, in the order the plans were added.
		assertEquals("levels.trial", plans.get(1).getId());
		assertTrue(plans.get(1).isTrial() && plans.get(1).isEnabledForUser());
		assertFalse(plans.get(0).isEnabledForUser());
		List<Product> products = controller.getProductList(DEV, APP);
		// The levels product comes first and is enabled by the registered trial; hints is second
		// and stays disabled.
		assertEquals(LEVELS, products.get(0).getId());
		assertTrue(products.get(0).isEnabled());
		assertFalse(products.get(1).isEnabled());
		assertTrue(controller.isPlanSubscribed("plans-key", LEVELS));
	}
}
