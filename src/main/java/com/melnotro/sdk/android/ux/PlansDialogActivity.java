/*
 * Dialog-style activity that hosts a PlanListView for the product and app key digest taken from
 * its intent extras. It passes no store, developer or app id and asks for disposal, so a subscribe
 * or unsubscribe finishes it with RESULT_OK or RESULT_CANCELED. An analytics session runs from
 * onStart to onStop.
 */
package com.melnotro.sdk.android.ux;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.dorvenia.sdk.android.R;

public class PlansDialogActivity extends FragmentActivity
{
	private PlanListView mPlanListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subscribe_plan__dialog_layout);

		// Title set
		((TextView)findViewById(R.id.txtTitle)).setText("Choose a plan");

		mPlanListView = (PlanListView)findViewById(R.id.planListView);

		Bundle bundle = getIntent().getExtras();
		String productId = (String)bundle.get(Constants.INTENT_KEY_PRODUCT);
		String appKeyDigest = (String)bundle.get(Constants.INTENT_KEY_APP_KEY_DIGEST);
		// With a null digest and no store id, the list becomes read-only and shows no buttons.
		mPlanListView.requestPlansList(null, null, null, productId, appKeyDigest, true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		UXUtil.resizeDialogActiviy(getWindow(), getResources(), UXUtil.DIALOG_SIZE.BIG);

		// Start analytics session
		AnalyticsHandler.startSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// End analytics session
		AnalyticsHandler.endSession(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
