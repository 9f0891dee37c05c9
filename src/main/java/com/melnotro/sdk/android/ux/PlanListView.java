/*
 * Shows the subscription plans for a product and lets the user subscribe to one or unsubscribe
 * from one. requestPlansList stores the ids and fetches plans through the controller on a worker
 * thread. It then posts either the list or a status text to MyHandler, which fills the active-plan
 * header and installs a fresh EfficientAdapter. Each row's button starts another worker thread
 * that registers subscribe and unsubscribe id lists. Afterwards it either shows a message and
 * finishes the hosting activity, or calls requestPlansList again to reload. The context passed to
 * the constructor must be an Activity, because it is cast to one.
 */
package com.melnotro.sdk.android.ux;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.StringUtil;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;
import com.dorvenia.sdk.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListView extends RelativeLayout
{
	static final String TAG = "Dorvenia-SDK/" + PlanListView.class.getSimpleName();
	/**
	 * The refresh message carries a List<Plan> in obj, and the status message carries a String
	 * that replaces the list with text.
	 */
	protected static final int MSG_REFRESH_PLANS = 100;
	protected static final int MSG_SHOW_STATUS_MSG = 101;

	// View elements
	private TextView mTxtStatusMsg;
	private TextView mTxtActivePlanTitle;
	private TextView mTxtActivePlanDesc;
	private ProgressBar mProgressBar;
	private ViewGroup mGrpPlanContent;
	private ListView mListPlans;

	// Handlers and extras
	private Activity mActivity;
	private MelnotroController mController;
	private String mAppId;
	private String mProductId;
	private String mDeveloperId;
	private String mStoreId;
	/**
	 * The handler is created while the view is built, so it handles messages on that thread; the
	 * worker threads only post to it.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * When true, a finished subscribe or unsubscribe ends the activity instead of reloading the
	 * list.
	 */
	private boolean mDisposAfterSubscribe;
	/**
	 * When non-null, plans are fetched and registered by this digest and the product only, and the
	 * analytics events get the "sdk_" prefix.
	 */
	private String mAppKeyDigest;
	private boolean mComingFromDevApp = false;
	/**
	 * In read-only mode the header reads "Available Plans" and every row button is hidden.
	 */
	private boolean mReadOnly;

	/**
	 * Inflates the layout into this view itself, then creates the controller and looks up the
	 * child views that the handler later toggles.
	 */
	public PlanListView(Context activity, AttributeSet attrs)
	{
		super(activity, attrs);

		// Inflate basic look in this parent form factor
		LayoutInflater li = LayoutInflater.from(activity);
		li.inflate(R.layout.plan_list_layout_new, this, true);

		// init non-UX objects
		mActivity = (Activity)activity;
		mController = MelnotroFactory.createInstance(mActivity);

		// Now reflect all UX elements
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mListPlans = (ListView)findViewById(R.id.listPlans);
		mTxtStatusMsg = (TextView)findViewById(R.id.txtStatusMsg);
		mGrpPlanContent = (ViewGroup)findViewById(R.id.grpPlanContent);
		mTxtActivePlanTitle = (TextView)findViewById(R.id.txtActivePlanTitle);
		mTxtActivePlanDesc = (TextView)findViewById(R.id.txtActivePlanDesc);
	}

	/**
	 * Called once by the host and again after each change that does not dispose, so the stored ids
	 * must stay valid for reloads.
	 */
	public void requestPlansList(final String storeId, final String developerId, final String appId, final String productId, final String appKeyDigest, boolean disposeAfterSubscribe)
	{
		mDeveloperId = developerId;
		mAppId = appId;
		mStoreId = storeId;
		mProductId = productId;
		mAppKeyDigest = appKeyDigest;
		mDisposAfterSubscribe = disposeAfterSubscribe;

		// Both flags are only ever set to true here; a later call with a null digest or a store id
		// does not clear them.
		if (mAppKeyDigest != null)
			mComingFromDevApp = true;

		// For example, with digest null and storeId null or "", the view becomes read-only. With
		// digest "abc" and storeId null it stays editable.
		if (!mComingFromDevApp && TextUtils.isEmpty(storeId))
			mReadOnly = true;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					List<Plan> plansList;
					if (appKeyDigest != null)
						plansList = mController.getPlanList(appKeyDigest, productId);
					else
						plansList = mController.getPlanList(developerId, mStoreId, appId, productId);

					// A null list and an empty list both end up as the fixed status text, so the
					// adapter never receives an empty list.
					if (plansList != null && !plansList.isEmpty())
						mHandler.obtainMessage(MSG_REFRESH_PLANS, plansList).sendToTarget();
					else
						mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, "No plans available. Try again later.").sendToTarget();
				}
				catch (MelnotroException e)
				{
					mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Fills the header from the loaded list; read-only mode skips the active-plan lookup
	 * altogether.
	 */
	private void refreshActivePlanInfo(List<Plan> plans)
	{
		if (mReadOnly)
		{
			mTxtActivePlanTitle.setText("Available Plans");
			mTxtActivePlanDesc.setVisibility(GONE);
		}
		else
		{
			Plan activePlan = getActivePlan(plans);

			if (activePlan != null)
			{
				mTxtActivePlanDesc.setVisibility(VISIBLE);
				String statusMsg = activePlan.getStatusMessage();

				// A trial whose status text starts with "0h 0m", such as "0h 0m left", counts as
				// expired even though it is still enabled.
				if (activePlan.isTrial() && !StringUtil.isEmpty(statusMsg) && statusMsg.startsWith("0h 0m"))
				{
					mTxtActivePlanTitle.setText("Trial plan expired");
					mTxtActivePlanDesc.setVisibility(VISIBLE);
					mTxtActivePlanDesc.setText("Subscribe to another plan!");
				}
				else
				{
					// Otherwise the plan name is shown, and the status text appears below only
					// when it is non-empty.
					mTxtActivePlanTitle.setText("You are on '" + activePlan.getName() + "' plan");
					if (!StringUtil.isEmpty(statusMsg))
					{
						mTxtActivePlanDesc.setVisibility(VISIBLE);
						mTxtActivePlanDesc.setText(activePlan.getStatusMessage());
					}
					else
						mTxtActivePlanDesc.setVisibility(GONE);
				}
			}
			else
			{
				mTxtActivePlanTitle.setText("No plans subscribed");
				mTxtActivePlanDesc.setVisibility(GONE);
			}
		}
	}

	// An enabled trial plan wins; otherwise the last enabled plan is returned
	private Plan getActivePlan(List<Plan> plans)
	{
		// Returns null for a null list or when nothing is enabled. Example: enabled [paid A, paid
		// B] returns B, while enabled [trial T, paid B] returns T because the loop stops at the
		// trial.
		Plan activePlan = null;
		if (plans != null)
		{
			for (Plan plan : plans)
			{
				if (plan.isEnabledForUser())
				{
					if (!plan.isTrial())
						activePlan = plan;
					else
					{
						activePlan = plan;
						break;
					}
				}
			}
		}
		return activePlan;
	}

	/**
	 * Binds one row per plan and carries its own copies of the ids and flags, so its worker
	 * threads can register plans and reload without reading the view's fields.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class EfficientAdapter extends BaseAdapter
	{
		MelnotroController mController;
		String mProductId;
		String mAppId;
		String mDeveloperId;
		String mStroeId;
		Activity mActivity;
		String mAppKeyDigest;
		private LayoutInflater mInflater;
		boolean mComingFromDevApp = false;
		private Handler mHandler;
		/**
		 * The same list is indexed by the row methods and scanned when the subscribe and
		 * unsubscribe lists are built.
		 */
		List<Plan> mPlansList;
		boolean mDisposePlanSubscribe;
		private boolean mReadOnly = false;
		PlanListView mPlansListView;

		public EfficientAdapter(MelnotroController controller, Activity context, String productId, String appId, String developerId, String stroeId, String appKeyDigest, boolean disposeAfterSubscribe, List<Plan> plansList, Handler handler, PlanListView plansListView,
				boolean comingFromDevApp, boolean readOnly)
		{
			mInflater = LayoutInflater.from(context);
			mActivity = context;
			mPlansList = plansList;
			mAppKeyDigest = appKeyDigest;
			mController = controller;
			mProductId = productId;
			mAppId = appId;
			mDeveloperId = developerId;
			mStroeId = stroeId;
			mHandler = handler;
			mPlansListView = plansListView;
			mDisposePlanSubscribe = disposeAfterSubscribe;
			mComingFromDevApp = comingFromDevApp;
			mReadOnly = readOnly;
		}

		@Override
		public int getCount()
		{
			return mPlansList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mPlansList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final Plan plan = mPlansList.get(position);

			// An enabled plan that is not paid (an active free or trial plan) gets the null_item
			// placeholder instead of a plan row.
			if (plan.isEnabledForUser() && !plan.isPaid())
				return mInflater.inflate(R.layout.null_item, null);
			else
			{
				// Reuse the recycled row only if it has the plan item layout
				final ViewHolder holder;
				if (convertView != null && convertView.findViewById(R.id.txtName) != null)
					holder = (ViewHolder)convertView.getTag();
				else
				{
					convertView = mInflater.inflate(R.layout.plan_list_item_new, null);
					// A freshly inflated row first gets 100dp; grpRoot's height is set again
					// below.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(100 * mActivity.getResources().getDisplayMetrics().density)));

					holder = new ViewHolder();
					holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
					holder.txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
					holder.grpRoot = convertView.findViewById(R.id.grpRoot);
					holder.btnAction = (Button)convertView.findViewById(R.id.btnAction);
					holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
					convertView.setTag(holder);
				}

				// Set row height by orientation
				boolean isLandscape = mActivity.getResources().getBoolean(R.bool.is_landscape);
				int height;
				if (isLandscape)
					height = 70;
				else
					height = 110;

				ViewGroup.LayoutParams lp = holder.grpRoot.getLayoutParams();
				lp.height = (int)(height * mActivity.getResources().getDisplayMetrics().density);
				holder.grpRoot.setLayoutParams(lp);

				try
				{
					// Labels are RENT for paid, DOWNGRADE for free and FREE TRIAL otherwise.
					// Enabled non-paid plans never reach here, so UNSUBSCRIBE only replaces RENT
					// on an enabled paid plan.
					if (plan.isPaid())
						holder.btnAction.setText("RENT");
					else
					{
						if (plan.isFree())
							holder.btnAction.setText("DOWNGRADE");
						else
							holder.btnAction.setText("FREE TRIAL");
					}

					holder.txtName.setText(plan.getName());
					holder.txtDesc.setText(plan.getDescription());

					// No click listener is attached in read-only mode, so a hidden button has no
					// action.
					if (mReadOnly)
						holder.btnAction.setVisibility(GONE);
					else
					{
						setUXForSubscribed(plan.isEnabledForUser(), holder.btnAction);

						// A listener is set on every bind, so a recycled row acts on the plan it
						// currently shows and not on its earlier one.
						holder.btnAction.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								boolean isEnabling;
								if (plan.isEnabledForUser())
									isEnabling = false;
								else
									isEnabling = true;

								// Analytics hook
								Map<String, String> params = new HashMap<String, String>();
								params.put("plan_id", plan.getId());
								params.put("plan_type", plan.getPlanType());
								params.put("plan_name", plan.getName());
								String event;
								if (mComingFromDevApp)
								{
									if (isEnabling)
										event = "sdk_plan_subscribe_request";
									else
										event = "sdk_plan_unsubscribe_request";
								}
								else
								{
									if (isEnabling)
										event = "plan_subscribe_request";
									else
										event = "plan_unsubscribe_request";
								}
								AnalyticsHandler.logEvent(event, params);

								// Check if paid/free plan requires Dorvenia app
								// If not, then process asynchronously
								if (!checkForDorveniaApp(plan, params))
								{
									// Show loading indicator...
									holder.btnAction.setVisibility(GONE);
									holder.progressBar.setVisibility(VISIBLE);

									new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											// Build the subscribe and
											// unsubscribe lists
											List<String> planIds = new ArrayList<String>();
											planIds.add(plan.getId());

											boolean result = false;

											List<String> subPlanList;
											List<String> unsubPlanList;
											// Enabling subscribes this plan and unsubscribes every
											// currently enabled plan; this plan is not among them,
											// because it is not enabled. Disabling unsubscribes
											// this plan, and a paid plan also falls back to the
											// first free plan, or to none.
											if (isEnabling)
											{
												// Unsubscribe any other
												// active plans
												subPlanList = planIds;
												unsubPlanList = getActivePlanList(mPlansList);
											}
											else
											{
												unsubPlanList = planIds;

												// If paid plan, then downgrade
												// to free one
												if (plan.isPaid())
													subPlanList = getFreePlans(mPlansList);
												else
													subPlanList = null; // it
																				// was
																				// a
																				// trial/free
																				// plan
											}

											// show loading indicator and start
											// issuing calls
											try
											{
												holder.btnAction.setVisibility(GONE);
												holder.progressBar.setVisibility(VISIBLE);

												// Uses the same overload choice as the fetch: digest
												// and product, or app, developer and store ids.
												if (mAppKeyDigest != null)
													mController.registerPlans(mAppKeyDigest, subPlanList, unsubPlanList, plan);
												else
													mController.registerPlans(mAppId, mDeveloperId, mStroeId, subPlanList, unsubPlanList, plan);

												// result becomes true only when registerPlans
												// returns without throwing; it drives the message
												// and the activity result in wrapUpActivity.
												result = true;

												String event;
												if (mComingFromDevApp)
												{
													if (isEnabling)
														event = "sdk_plan_subscribe_success";
													else
														event = "sdk_plan_unsubscribe_success";
												}
												else
												{
													if (isEnabling)
														event = "plan_subscribe_success";
													else
														event = "plan_unsubscribe_success";
												}
												AnalyticsHandler.logEvent(event, params);
											}
											catch (MelnotroException e)
											{
												// Show toast
												Log.wtf(TAG, e.getMessage(), e);
												UXUtil.showToast(mActivity, e.getMessage());
												String event;
												if (mComingFromDevApp)
												{
													if (isEnabling)
														event = "sdk_plan_subscribe_failure";
													else
														event = "sdk_plan_unsubscribe_failure";
												}
												else
												{
													if (isEnabling)
														event = "plan_subscribe_failure";
													else
														event = "plan_unsubscribe_failure";
												}
												AnalyticsHandler.logEvent(event, params);
											}

											// When not disposing, requestPlansList reloads with
											// the stored ids, and its refresh message installs a
											// new adapter that replaces this one.
											if (mDisposePlanSubscribe)
												wrapUpActivity(result, isEnabling);
											else
											{
												// refresh plans list so that
												// status changes can be
												// propagated
												mPlansListView.requestPlansList(mStroeId, mDeveloperId, mAppId, mProductId, mAppKeyDigest, mDisposePlanSubscribe);
											}
										}
									}).start();
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					Log.wtf(TAG, e);
				}
			}

			return convertView;
		}

		/**
		 * Only relabels a subscribed plan; an unsubscribed plan keeps the label set earlier.
		 */
		private void setUXForSubscribed(boolean isSubscribed, Button btn)
		{
			if (isSubscribed)
				btn.setText("UNSUBSCRIBE");
		}

		/**
		 * Free and trial plans, or an installed app, let the action go ahead (false). Otherwise a
		 * lock dialog is shown whose install button logs the request, starts the install and
		 * dismisses itself, and the method returns true.
		 */
		final boolean checkForDorveniaApp(final Plan plan, final Map<String, String> params)
		{
			boolean shown = false;
			if (plan.isFree() || plan.isTrial() || Util.isDorveniaAppAvailable(mActivity))
				return false;
			else
			{
				UXUtil.createLockDialog(mActivity, "Dorvenia app required.\nInstall to get FREE signon bonus and renting offers!", "Install Now", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AnalyticsHandler.logEvent("sdk_dorvenia_app_install_request", params);
						Util.installApp(mActivity, Constants.PROD_APP_DOWNLOAD_URL);
						dialog.dismiss();
					}
				}, "sdk_dorvenia_app_install_cancelled", params).show();

				// Analytics hook
				AnalyticsHandler.logEvent("sdk_dorvenia_app_install_shown", params);
				shown = true;
			}

			return shown;
		}

		/**
		 * Ids of all enabled plans, or null when none are enabled, so an empty list is never
		 * passed to registerPlans.
		 */
		final List<String> getActivePlanList(List<Plan> plansList)
		{
			List<String> activePlans = new ArrayList<String>();
			for (Plan plan : plansList)
			{
				if (plan.isEnabledForUser())
					activePlans.add(plan.getId());
			}
			if (activePlans.size() == 0)
				activePlans = null; // pass on null, instead of empty arraylist
			return activePlans;
		}

		// Returns the first free plan only, or null if there is none
		final List<String> getFreePlans(List<Plan> plansList)
		{
			List<String> freePlans = new ArrayList<String>();
			for (Plan plan : plansList)
			{
				if (plan.isFree())
				{
					freePlans.add(plan.getId());
					return freePlans;
				}
			}
			return null;
		}

		/**
		 * Loads the given markup with the configured MIME type and a null encoding, clears the
		 * background and, from API 11 on, uses a software layer.
		 */
		private void setWebviewContent(WebView wv, String content)
		{
			wv.loadData(content, Constants.WEBVIEW_MIME_TYPE, null);
			wv.setBackgroundColor(Color.TRANSPARENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		/**
		 * Runs on a worker thread, so the message is posted through the handler. It sets RESULT_OK
		 * or RESULT_CANCELED and finishes the activity 2000 ms later.
		 */
		final void wrapUpActivity(boolean result, boolean isEnabling)
		{
			String msg;
			if (result)
			{
				if (isEnabling)
					msg = "Congrats, Plan subscription succesful.";
				else
					msg = "Plan unsubscription succesful.";
				mActivity.setResult(Activity.RESULT_OK);
			}
			else
			{
				msg = "Oops, operation failed. Try again later.";
				mActivity.setResult(Activity.RESULT_CANCELED);
			}

			mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, msg).sendToTarget();

			// show gracefull delay
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mActivity.finish();
				}
			}, 2000); // 2 second delay
		}

		/**
		 * Cached child views of a plan row, stored as the row's tag so that recycled rows skip the
		 * lookups.
		 */
		static class ViewHolder
		{
			TextView txtName;
			TextView txtDesc;
			View grpRoot;
			Button btnAction;
			ProgressBar progressBar;
		}
	}

	// Handler that passes a weak reference of the view to the adapter
	private class MyHandler extends Handler
	{
		/**
		 * Used only to give the adapter the view it reloads through.
		 */
		private final WeakReference<PlanListView> mPlansListView;

		public MyHandler(PlanListView plansListView)
		{
			mPlansListView = new WeakReference<PlanListView>(plansListView);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_REFRESH_PLANS:
			{
				try
				{
					@SuppressWarnings("unchecked")
					List<Plan> plans = (List<Plan>)msg.obj;

					// configure top-dialog Active Plan style information
					refreshActivePlanInfo(plans);

					// Now show the content & available list
					mProgressBar.setVisibility(INVISIBLE);
					mTxtStatusMsg.setVisibility(INVISIBLE);
					mGrpPlanContent.setVisibility(VISIBLE);

					// A new adapter is built on each refresh, and it gets this handler to post
					// status messages and the delayed finish.
					mListPlans.setAdapter(new EfficientAdapter(mController, mActivity, mProductId, mAppId, mDeveloperId, mStoreId, mAppKeyDigest, mDisposAfterSubscribe, plans, this, mPlansListView.get(), mComingFromDevApp, mReadOnly));
				}
				catch (Exception e)
				{
					Log.wtf(TAG, e);
				}
			}
				break;

			case MSG_SHOW_STATUS_MSG:
			{
				try
				{
					// Hides both the spinner and the plan group, so only the text shows; for
					// example, the wrap-up message replaces the list.
					mProgressBar.setVisibility(INVISIBLE);
					mGrpPlanContent.setVisibility(INVISIBLE);
					mTxtStatusMsg.setText((String)msg.obj);
					mTxtStatusMsg.setVisibility(VISIBLE);
				}
				catch (Exception e)
				{
					Log.wtf(TAG, e);
				}
			}
				break;
			}
		}
	}
}
