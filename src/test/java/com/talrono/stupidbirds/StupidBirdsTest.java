/*
 * Drives the StupidBirds activity through the static entry points the Unity side calls, with ad,
 * analytics and payment stubs behind it. Results are checked through log lines under the tags
 * Unity and Ads, the RemoveAds and GameServices preferences, the banner's layout rules and the
 * analytics tracker. Log counts add up over a whole test, so each expected count includes earlier
 * calls in the same test. idle must run before checking anything posted to the main looper, such
 * as the stub interstitial's close, and purchases are idled the same way.
 */
package com.talrono.stupidbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ninegame.payment.sdk.SDKCore;
import com.unity3d.player.ShadowNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The game activity as the Unity engine calls its statics. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class StupidBirdsTest {
	private static final String REMOVE_ADS_SKU = "12eca87eea4249de8bcb86a0893d3eb4";
	private static final String UNITY_TOLD = "UnitySendMessage ExternalInterfaceHandler.Receiver(true)";

	private static StupidBirds launch() {
		// setup runs create, start, postCreate, resume and visible, so each launch gives a fully
		// started activity.
		return Robolectric.buildActivity(StupidBirds.class).setup().get();
	}

	private static SharedPreferences removeAds() {
		// The RemoveAds file's "isFull" flag is set true before a fresh launch to switch all ads
		// off, and it is checked after a paid remove-ads purchase.
		return RuntimeEnvironment.getApplication().getSharedPreferences("RemoveAds", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long logged(String tag, String text) {
		// Counts messages under the tag that start with the text, so "interstitial shown" matches
		// whatever ad unit id follows it.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(text)).count();
	}

	private static int rule(View banner, int verb) {
		// The rule array holds RelativeLayout.TRUE (-1) for a set anchor rule and 0 for one that
		// is cleared.
		return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void gameScreenHostsUnityPlayerAndHandsItLifecycleKeysAndTouches() {
		ActivityController<StupidBirds> game = Robolectric.buildActivity(StupidBirds.class).setup();
		StupidBirds activity = game.get();
		assertTrue(((FrameLayout) activity.findViewById(R.id.game_view)).getChildAt(0) instanceof UnityPlayer);
		assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
		// Exactly one Unity resume is logged after setup.
		assertEquals(1, logged("Unity", "resume"));

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		// The key and the touch are each passed on once, so two injectEvent lines are logged.
		assertEquals(2, logged("Unity", "injectEvent"));

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// assertSame holds only if the activity handles the change itself; Robolectric would
		// otherwise recreate it and return a new instance.
		assertSame(activity, game.configurationChange(landscape).get());
		assertEquals(1, logged("Unity", "configurationChanged"));
		// A configuration change must not quit the player; quit is logged only by the destroy
		// below.
		assertEquals(0, logged("Unity", "quit"));

		game.pause().stop().destroy();
		assertEquals(1, logged("Unity", "pause"));
		assertEquals(1, logged("Unity", "quit"));
	}

	@Test
	public void adsMoveAndHideTheBannerAndShowInterstitialUntilRemoveAds() {
		StupidBirds activity = launch();
		View banner = activity.findViewById(R.id.banner);
		StupidBirds.showBanner(true, activity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Showing with true anchors the banner to the top of its parent.
		assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
		StupidBirds.showBanner(false, activity);
		// Showing with false clears the top rule (0) and anchors to the bottom, so the two rules
		// never both hold.
		assertEquals(0, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(RelativeLayout.TRUE, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
		StupidBirds.hideBanner(false, activity);
		assertEquals(View.GONE, banner.getVisibility());
		StupidBirds.showIntrestitial(activity);
		// The stub shows an interstitial only when it is loaded, so this count also proves that
		// the activity loaded one.
		assertEquals(1, logged("Ads", "interstitial shown"));

		removeAds().edit().putBoolean("isFull", true).commit();
		activity = launch();
		StupidBirds.showBanner(true, activity);
		StupidBirds.showIntrestitial(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
		// Still 1 from the first launch: with isFull set, neither the banner nor the interstitial
		// appears.
		assertEquals(1, logged("Ads", "interstitial shown"));
	}

	@Test
	public void exitShowsInterstitialThenFinishesOnItsCloseOrAtOnceWithRemoveAds() {
		StupidBirds activity = launch();
		StupidBirds.showExitPopup(activity);
		assertEquals(1, logged("Ads", "interstitial shown"));
		assertFalse(activity.isFinishing());
		idle();
		// The stub posts the close to the main looper, so the activity finishes only after idle
		// runs it.
		assertTrue(activity.isFinishing());

		// launched again in the same process: a later interstitial's close does not end the game
		activity = launch();
		StupidBirds.showIntrestitial(activity);
		idle();
		// 2 counts both closes in this test: the one from the exit above and this one, which must
		// not finish the game.
		assertEquals(2, logged("Ads", "interstitial closed"));
		assertFalse(activity.isFinishing());

		removeAds().edit().putBoolean("isFull", true).commit();
		activity = launch();
		StupidBirds.showExitPopup(activity);
		// With isFull set, no interstitial is shown and the activity finishes without waiting for
		// idle.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseIsUnpaidUnlessPaidThenRemoveAdsIsSavedAndUnityTold() {
		StupidBirds activity = launch();
		StupidBirds.purchaseItem(REMOVE_ADS_SKU, activity);
		idle();
		assertFalse(removeAds().getBoolean("isFull", false));
		// Without payNextWith the purchase is not paid, so nothing is saved and Unity gets no
		// message.
		assertEquals(0, logged("Unity", UNITY_TOLD));

		SDKCore.payNextWith("2");
		StupidBirds.purchaseItem("coins", activity);
		idle();
		// A paid item other than the remove-ads sku still tells Unity, but leaves isFull false.
		assertEquals(1, logged("Unity", UNITY_TOLD));
		assertFalse(removeAds().getBoolean("isFull", false));

		StupidBirds.showBanner(true, activity);
		SDKCore.payNextWith("1");
		StupidBirds.purchaseItem(REMOVE_ADS_SKU, activity);
		idle();
		assertEquals(2, logged("Unity", UNITY_TOLD));
		assertTrue(removeAds().getBoolean("isFull", false));
		// The paid remove-ads purchase sets isFull and hides the banner that was shown just
		// before, in the same activity.
		assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void achievementIsStoredInGameServicesWithoutGamesClient() {
		StupidBirds activity = launch();
		StupidBirds.unlockAchievement("first_flight", activity);
		// The unlock is checked only through the GameServices preference set true under the
		// achievement's name.
		assertTrue(activity.getSharedPreferences("GameServices", Context.MODE_PRIVATE).getBoolean("first_flight", false));
	}

	@Test
	public void analyticsEventAndScreenReachTheTracker() {
		StupidBirds activity = launch();
		// GoogleAnalytics is a singleton, and this stub returns one tracker per tracking id, so
		// this is the tracker that the activity's calls reach.
		Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.ga_trackingId));
		StupidBirds.analyticsEvent("level_complete_3", activity);
		assertEquals("event", tracker.get("&t"));
		assertEquals("level", tracker.get("&ec"));
		assertEquals("complete", tracker.get("&ea"));
		// "level_complete_3" is split at its underscores into category "level", action "complete"
		// and label "3".
		assertEquals("3", tracker.get("&el"));

		StupidBirds.analyticsScreen("Menu", activity);
		assertEquals("screenview", tracker.get("&t"));
		// The screen name comes from the tracker's fields, and the hit type from the last hit
		// sent.
		assertEquals("Menu", tracker.get("&cd"));
	}
}
