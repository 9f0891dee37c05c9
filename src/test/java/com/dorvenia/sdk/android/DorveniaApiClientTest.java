/*
 * Robolectric tests that drive DorveniaApiClient through SdkHelper and check both the
 * DorveniaResult codes and the lock screen each failure starts. State is shared through
 * SdkHelper's queue of started intents and through DorveniaAppService.install, whose signedIn flag
 * and units map the tests change to steer the client. Between calls, plans are registered through
 * MelnotroFactory under the MD5 hex of the app key, so the steps must run in the order written.
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.dorvenia.app.mgmt.DorveniaAppService;
import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.DeviceContext;
import com.melnotro.sdk.android.TapporaContext;
import com.melnotro.sdk.android.UserContext;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.util.SecurityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initialize, metered use and app time, through DorveniaApiClient as an app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DorveniaApiClientTest {

	/**
	 * Takes the next started intent and expects LockActivity with the lock type's name under
	 * lockCode and the code under errorCode. A missing code reads as 0 and fails the check.
	 */
	private static void assertLocked(LockHandler.LOCK_TYPE type, int code) {
		Intent lock = SdkHelper.nextStarted();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(type.name(), lock.getStringExtra("lockCode"));
		assertEquals(code, lock.getIntExtra("errorCode", 0));
	}

	@Test
	public void initializesAsGuestOrThroughServiceAndLocksWhenRefused() throws Exception {
		Activity app = SdkHelper.app();
		// With no DorveniaAppService installed yet, initialize succeeds without it.
		assertTrue(SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY)).isSuccess());

		// The server knows the app under another key: app auth is refused.
		assertEquals(1404, SdkHelper.initialize(new DorveniaApiClient(app, "another key")).getResponse());
		// The refusal also starts the INIT_FAILED lock, carrying the same 1404.
		assertLocked(LockHandler.LOCK_TYPE.LOCK_TYPE_INIT_FAILED, 1404);

		// Once the service is installed, initialize goes through it and succeeds while the service
		// reports signed in.
		DorveniaAppService service = DorveniaAppService.install();
		assertTrue(SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY)).isSuccess());
		// Signing the service out makes the next initialize fail with 1102 and lock as an invalid
		// session.
		service.signedIn = false;
		assertEquals(1102, SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY)).getResponse());
		assertLocked(LockHandler.LOCK_TYPE.LOCK_TYPE_INVALID_SESSION, 1102);
	}

	/** The contexts an app auth hands the Dorvenia service cross a parcel as their own classes. */
	@Test
	public void contextsAreReadBackFromAParcel() {
		// TapporaContext and its three subclasses are written as parcelables and read back with
		// the base class's loader. Each one must come back as the exact class that was written.
		for (TapporaContext context : new TapporaContext[] { new TapporaContext(), new AppContext(), new DeviceContext(), new UserContext() }) {
			Parcel parcel = Parcel.obtain();
			parcel.writeParcelable(context, 0);
			// Rewinds to the start so the read sees what was just written.
			parcel.setDataPosition(0);
			assertEquals(context.getClass(), parcel.readParcelable(TapporaContext.class.getClassLoader()).getClass());
			parcel.recycle();
		}
	}

	@Test
	public void meteredUseLocksWhenNotSubscribedAndRefusesUnpaidProcure() throws Exception {
		Activity app = SdkHelper.app();
		DorveniaApiClient client = new DorveniaApiClient(app, SdkHelper.APP_KEY);
		SdkHelper.initialize(client);
		// Right after initialize no plan covers .level, so consume returns PRODUCT_NOT_SUBSCRIBED
		// and locks with 4002.
		assertFalse(client.isPlanSubscribed(".level"));
		assertEquals(DorveniaResult.RESULT_ERROR_PRODUCT_NOT_SUBSCRIBED, SdkHelper.consume(client, ".level", 1).getResponse());
		assertLocked(LockHandler.LOCK_TYPE.LOCK_TYPE_PRODUCT_NOT_BROUGHT, 4002);

		// registerPlans takes the MD5 hex of the app key. SdkHelper.TRIAL goes in the first list
		// slot.
		String digest = SecurityUtil.generateMd5Hash(SdkHelper.APP_KEY);
		MelnotroFactory.createInstance(app).registerPlans(digest, Collections.singletonList(SdkHelper.TRIAL), null, null);
		assertTrue(client.isPlanSubscribed(".level"));
		// TRIAL counts as subscribed but not as free.
		assertFalse(client.isFreePlanSubscribed(".level"));
		// The numbers are picked so that 60 units fit under TRIAL and 41 more do not. The check
		// below therefore fails on balance and locks with 5002.
		assertTrue(SdkHelper.consume(client, ".level", 60).isSuccess());
		final List<DorveniaResult> got = new ArrayList<DorveniaResult>();
		// The answer arrives through the callback, so the test waits with SdkHelper.await before
		// reading got.
		client.canConsume(".level", 41, got::add);
		SdkHelper.await(() -> !got.isEmpty());
		assertEquals(DorveniaResult.RESULT_ERROR_INSUFFICIENT_BALANCE, got.get(0).getResponse());
		assertLocked(LockHandler.LOCK_TYPE.LOCK_TYPE_INSUFFICIENT_BALANCE, 5002);

		// Now RENT is in the first slot and TRIAL in the second.
		MelnotroFactory.createInstance(app).registerPlans(digest, Collections.singletonList(SdkHelper.RENT),
				Collections.singletonList(SdkHelper.TRIAL), null);
		// A procure of 10 is also refused for balance. The assertNull below shows that, unlike
		// canConsume, it starts no lock screen.
		client.procure(".level", 10, got::add);
		// got already holds the canConsume answer, so the procure result is the second entry.
		SdkHelper.await(() -> got.size() == 2);
		assertEquals(DorveniaResult.RESULT_ERROR_INSUFFICIENT_BALANCE, got.get(1).getResponse());
		assertNull(SdkHelper.nextStarted());
	}

	@Test
	public void appTimeConsumesTheSecondsOnPause() throws Exception {
		DorveniaAppService service = DorveniaAppService.install();
		// The service starts with 1000 app-time units, and afterwards the test reads how many are
		// left.
		service.units.put(SdkHelper.APPTIME, 1000);
		Activity app = SdkHelper.app();
		DorveniaApiClient client = DorveniaAppTimeHelper.onCreate(app, SdkHelper.APP_KEY, null);
		final List<DorveniaResult> got = new ArrayList<DorveniaResult>();
		// onResume answers through the callback, and the timed span starts only after that answer
		// has arrived.
		DorveniaAppTimeHelper.onResume(client, got::add);
		SdkHelper.await(() -> !got.isEmpty());
		long start = System.currentTimeMillis();
		// Sleeping 1.1 s ensures at least one whole second passes before onPause.
		Thread.sleep(1100);
		DorveniaAppTimeHelper.onPause(client);
		// Counts the whole seconds measured here. The charge must be at least 1 and at most one
		// more, so 1100 ms gives 1 second and an allowed charge of 1 or 2.
		long seconds = (System.currentTimeMillis() - start) / 1000;
		int used = 1000 - service.units.get(SdkHelper.APPTIME);
		assertTrue("used " + used, used >= 1 && used <= seconds + 1);

		// After onDestroy the client is disposed, so any further consume returns OBJECT_DISPOSED.
		DorveniaAppTimeHelper.onDestroy(client);
		assertEquals(DorveniaResult.RESULT_ERROR_OBJECT_DISPOSED, SdkHelper.consume(client, ".apptime", 1).getResponse());
	}
}
