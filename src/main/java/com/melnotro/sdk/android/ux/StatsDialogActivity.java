/*
 * Builds its layout in code and reads the developer, app and product ids from the launching intent
 * under StatsModel's keys. A background thread then queries usage from local midnight to now
 * through MelnotroFactory, adds up the units and posts the text back to the UI thread. The close
 * button only finishes the activity.
 */
package com.melnotro.sdk.android.ux;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.StatsModel;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.util.UXUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The stats dialog: today's usage of the product the widget showed, and a button that closes it.
 */
public class StatsDialogActivity extends Activity {

	private static final String TAG = "Dorvenia-SDK/" + StatsDialogActivity.class.getSimpleName();

	private TextView mTxtUsage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Today's usage");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// The padding is in raw pixels, not dp.
		root.setPadding(30, 30, 30, 30);
		mTxtUsage = new TextView(this);
		mTxtUsage.setText("Loading...");
		root.addView(mTxtUsage);
		Button btnClose = new Button(this);
		btnClose.setText("Close");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(btnClose);
		setContentView(root);

		// A missing extra comes through as null and is passed on to the query unchecked.
		final String developerId = getIntent().getStringExtra(StatsModel.DEVELOPER_ID_KEY);
		final String appId = getIntent().getStringExtra(StatsModel.APP_ID_KEY);
		final String productId = getIntent().getStringExtra(StatsModel.PRODUCT_ID_KEY);
		// The query runs off the main thread, so the network call cannot block the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text;
				try {
					Calendar cal = Calendar.getInstance();
					TransactionQuery query = new TransactionQuery();
					// The end time is taken before the calendar is moved back, so it is the
					// current moment.
					query.setEnd(cal.getTime());
					// Zeroing the hour, minute and second moves the start to local midnight of the
					// same day.
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					query.setStart(cal.getTime());
					List<UsageTransaction> usageList = MelnotroFactory.createInstance(getApplicationContext())
							.getUsageTransactions(query, developerId, appId, productId);
					long units = 0;
					// A null list leaves the total at 0, which shows as "0h 0m".
					if (usageList != null) {
						for (UsageTransaction usage : usageList) {
							units += usage.getConsumedUnits();
						}
					}
					// The summed units are shown as seconds, so 5400 becomes "1h 30m".
					text = "Used today: " + UXUtil.getDisplayTime(units);
				} catch (MelnotroException e) {
					Log.wtf(TAG, e);
					// On failure, the exception's message replaces the usage text.
					text = e.getMessage();
				}
				// Copied into a final local so the UI runnable can capture it, since text is
				// assigned in two branches.
				final String shown = text;
				// setText has to run on the main thread, so the text is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTxtUsage.setText(shown);
					}
				});
			}
		}).start();
	}
}
