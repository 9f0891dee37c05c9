/*
 * Turns on the shared config's show-welcome flag, initializes a client for a new guest, and checks
 * both the welcome intent it starts and the first page's title. A second initialize on the same
 * screen must start nothing. The After hook turns the flag off again so that later tests in the
 * same process see the default.
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melnotro.config.ConfigHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When the server config asks for it, a guest sees the welcome pages once. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

	@After
	public void restoreConfig() {
		ConfigHandler.getConfig().getDevSDK().setShowWelcomeScreen(false);
	}

	@Test
	public void guestSeesWelcomePagesOnce() throws Exception {
		Activity app = SdkHelper.app();
		ConfigHandler.getConfig().getDevSDK().setShowWelcomeScreen(true);
		SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY));
		Intent welcome = SdkHelper.nextStarted();
		assertEquals(SdkHelper.APPTIME, welcome.getStringExtra("pid"));
		// The default here is true, so the assert fails if the extra is missing as well as if it
		// is true.
		assertFalse(welcome.getBooleanExtra("disposeAfterSub", true));
		Activity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		assertEquals("What is Dorvenia?", ((TextView) pages.findViewById(R.id.txtTitle)).getText().toString());

		// Reuses the same app activity rather than calling SdkHelper.app again, so the same guest
		// initializes a second time and nextStarted must find no start.
		SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY));
		assertNull(SdkHelper.nextStarted());
	}
}
