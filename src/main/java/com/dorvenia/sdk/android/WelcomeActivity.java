/*
 * Hosts a large dialog whose pager shows either plan pages or welcome pages, chosen by the
 * dispose-after-subscribe flag in the launching intent's extras. The product id, app key digest
 * and app id are also read from the extras and returned by public getters. Analytics calls follow
 * onStart, onStop and back presses.
 */
package com.dorvenia.sdk.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.ux.PlanPagerAdapter;
import com.melnotro.sdk.android.ux.WelcomePagerAdapter;

public class WelcomeActivity extends FragmentActivity {

	private static final String TAG = "Dorvenia-SDK/" + WelcomeActivity.class.getSimpleName();
	private FragmentStatePagerAdapter mAdapter;
	private ViewPager viewPager;
	
	private String mProductId;
	private Boolean mDisposeAfterSubscribe;
	private String mAppKeyDigest;
	private String mAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			Log.e(TAG, "Oops, missing arguments");
		} else {
			mProductId = (String)bundle.get(Constants.INTENT_KEY_PRODUCT);
			mAppKeyDigest = (String) bundle.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
			mAppId = (String) bundle.get(Constants.INTENT_KEY_APP);
			mDisposeAfterSubscribe = (Boolean)bundle.get(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE);
			
			// The layout and pager are set only when extras exist; without them the activity shows
			// no content and the string getters return null.
			setContentView(R.layout.welcome_uber_layout);
			viewPager = (ViewPager) findViewById(R.id.pager);
			// True selects the plan pager, false the welcome pager.
			if (mDisposeAfterSubscribe) {
				 mAdapter = new PlanPagerAdapter(getSupportFragmentManager());
			} else {
				mAdapter = new WelcomePagerAdapter(getSupportFragmentManager());	
			}
				 
			viewPager.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super finishes the activity first, so this cancel event is logged as it closes.
		AnalyticsHandler.logEvent("sdk_plan_subscribe_cancelled");
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// BIG here, where the lock screen uses SMALL; this is applied on each start.
		UXUtil.resizeDialogActiviy(getWindow(), getResources(), UXUtil.DIALOG_SIZE.BIG);
        AnalyticsHandler.startSession(this);
        AnalyticsHandler.logEvent("sdk_plan_screen_shown");
	}

	@Override
	protected void onStop() {
		super.onStop();

		AnalyticsHandler.endSession(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public String getProductId() {
		return mProductId;
	}

	public String getAppKeyDigest() {
		return mAppKeyDigest;
	}
	
	public boolean getDisposeAfterSubscribe() {
		return mDisposeAfterSubscribe;
	}
	
	public String getAppId() {
		return mAppId;
	}

}
