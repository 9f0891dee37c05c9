/*
 * Initializes a client on the app screen, then swipes the content frame's first child with one
 * finger and then with two. The service from DorveniaAppService.install records each stats request
 * in statsShown, and only the two-finger swipe may add to it.
 */
package com.dorvenia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorvenia.app.mgmt.DorveniaAppService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the Dorvenia app, a two-finger gesture over the app asks its service for the stats. */
@RunWith(RobolectricTestRunner.class)
public class StatsGestureTest {
	@Test
	public void twoFingerGestureShowsStatsAndOneFingerDoesNot() throws Exception {
		DorveniaAppService service = DorveniaAppService.install();
		Activity app = SdkHelper.app();
		assertTrue(SdkHelper.initialize(new DorveniaApiClient(app, SdkHelper.APP_KEY)).isSuccess());
		// The content frame's first child is looked up only after initialize has finished; both
		// swipes are dispatched to it.
		View overlay = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);

		SdkHelper.swipe(overlay, 1);
		assertTrue(service.statsShown.isEmpty());
		SdkHelper.swipe(overlay, 2);
		// A single entry, the package name plus .apptime, also shows that the earlier one-finger
		// swipe added nothing.
		assertEquals(Collections.singletonList(app.getPackageName() + ".apptime"), service.statsShown);
	}
}
