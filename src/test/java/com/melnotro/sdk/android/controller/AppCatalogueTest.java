/*
 * Registers four apps from one developer with the server in reverse order, installs the first two
 * as device packages, and subscribes the signed-in user to the first and third. It then checks how
 * getAppsList and getTopPickApps(NEW) order them. ours filters each result down to these four ids
 * while keeping their order, so other apps the server knows do not matter.
 */
package com.melnotro.sdk.android.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.server.MelnotroServer.PlanType;
import com.melnotro.server.MelnotroTestEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app catalogue, installed and subscribed apps first; top picks not yet installed first. */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogueTest {
	private static final String DEV = "dev.catalogue";
	/**
	 * Index 0 is installed and subscribed, 1 is installed, 2 is subscribed, and 3 is neither, as
	 * the names say.
	 */
	private static final List<String> APPS = Arrays.asList("com.cat.subscribed.installed", "com.cat.installed",
			"com.cat.subscribed", "com.cat.other");

	private static List<String> ours(List<App> apps) {
		List<String> ids = new ArrayList<>();
		for (App app : apps) {
			if (APPS.contains(app.getAppId())) {
				ids.add(app.getAppId());
			}
		}
		return ids;
	}

	@Test
	public void appsListAndTopPicksSortByInstallAndSubscription() throws Exception {
		// Added last to first, so APPS.get(0) is the last one added.
		for (int i = APPS.size() - 1; i >= 0; i--) {
			MelnotroTestEnv.server().addApp(DEV, APPS.get(i), "App " + i, null)
					.addPlan(APPS.get(i), APPS.get(i) + ".apptime", APPS.get(i) + ".free", PlanType.FREE, 0);
		}
		for (String installed : APPS.subList(0, 2)) {
			PackageInfo info = new PackageInfo();
			info.packageName = installed;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		MelnotroController controller = MelnotroTestEnv.newController();
		MelnotroTestEnv.signIn(controller);
		for (String subscribed : new String[] {APPS.get(0), APPS.get(2)}) {
			// Registering each app's one free plan subscribes the user to indexes 0 and 2.
			controller.registerPlans(subscribed, DEV, Constants.STORE_DORVENIA_TEST,
					Collections.singletonList(subscribed + ".free"), null, null);
		}

		// Installed and subscribed, installed, subscribed, then other is exactly APPS in order.
		// For top picks, the reverse adding makes the server order 0, 1, 2, 3, and moving the
		// not-installed 2 and 3 ahead gives 2, 3, 0, 1.
		assertEquals(APPS, ours(controller.getAppsList()));
		// newest first from the server, then the ones not installed moved ahead
		assertEquals(Arrays.asList(APPS.get(2), APPS.get(3), APPS.get(0), APPS.get(1)),
				ours(controller.getTopPickApps(MelnotroController.TopPickType.NEW)));
	}
}
