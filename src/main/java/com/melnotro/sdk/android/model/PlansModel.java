package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.RegisterPlan;
import com.melnotro.sdk.android.model.db.DBUtil;

import java.util.List;

/**
 * Model of SDK for handling plans
 */
public class PlansModel {
	private static final String TAG = "Storefront-SDK/" + PlansModel.class.getSimpleName();

	private ApplicationModel mAppModel;

	public PlansModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
	}

	/**
	 * Get list of available plans for a product
	 *
	 * @param developerId
	 * @param storeId
	 * @param appId
	 * @param productId
	 * @return available plans list for the product
	 * @throws MelnotroException
	 */
	public List<Plan> getPlanList(String developerId, String storeId, String appId, String productId) throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setAppId(appId);
			context.setDeveloperId(developerId);
			context.setProductId(productId);
			context.setStoreId(storeId);

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC),
					networkObject);

			if (nwRespnse.getStatus() == 0) {
				// The response body is not null-checked. A missing body throws
				// NullPointerException, which the catch-all below wraps in a MelnotroException.
				return nwRespnse.getResponse().getPlanList();

			} else {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			throw be;

		} catch (Exception e) {
			Log.wtf(TAG, e);
			throw new MelnotroException(e);
		}
	}

	/**
	 * Get list of available plans for a product
	 *
	 * @param productId
	 * @param appKeyDigest
	 * @return available plans list for the product
	 * @throws MelnotroException
	 */
	public List<Plan> getPlanList(String appKeyDigest, String productId) throws MelnotroException {

		// The developer, store and app IDs come from the stored app-auth response for this
		// appKeyDigest.
		AppAuthResponse appAuthRes = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);

		return getPlanList(appAuthRes.getDeveloperId(), appAuthRes.getStoreId(), appAuthRes.getAppId(), productId);
	}

	/**
	 * Get list of available products for an app
	 *
	 * @param developerId
	 * @param appId
	 * @return available products list for the app
	 * @throws MelnotroException
	 */
	public List<Product> getProductList(String developerId, String appId) throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setAppId(appId);
			context.setDeveloperId(developerId);

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			// Uses the same URL as getPlanList; only the context fields differ, with no productId
			// or storeId here.
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC),
					networkObject);

			if (nwRespnse.getStatus() == 0) {
				Log.d(TAG, "List of products received: " + nwRespnse.getResponse().getProductList());
				return nwRespnse.getResponse().getProductList();

			} else {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			throw be;

		} catch (Exception e) {
			Log.wtf(TAG, e);
			throw new MelnotroException(e);
		}
	}

	/**
	 * Register plan(s)
	 *
	 * @param appKeyDigest
	 * @param subscribePlans
	 * @param unsubscribePlans
	 * @param plan
	 * @throws MelnotroException
	 */

	public void registerPlans(String appKeyDigest, List<String> subscribePlans,
			List<String> unsubscribePlans, Plan plan) throws MelnotroException {

		AppAuthResponse appAuthRes = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);

		// Argument order here is appId, developerId, storeId. It differs from getPlanList's
		// developerId, storeId, appId.
		registerPlans(appAuthRes.getAppId(), appAuthRes.getDeveloperId(), appAuthRes.getStoreId(), subscribePlans,
				unsubscribePlans, plan);
	}

	/**
	 * Register plan(s)
	 *
	 * @param appId
	 * @param developerId
	 * @param storeId
	 * @param subscribePlans
	 * @param unsubscribePlans
	 * @throws MelnotroException
	 */
	public void registerPlans(String appId, String developerId, String storeId, List<String> subscribePlans,
			List<String> unsubscribePlans, Plan plan) throws MelnotroException {

		try {

			// Push pending consume events in the background.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mAppModel.getUsageModel().pushAllConsumeEvents(false);
					} catch (Exception e) {
						Log.wtf(TAG, e);
					}

				}
			}).start();


			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setAppId(appId);
			context.setDeveloperId(developerId);
			context.setStoreId(storeId);

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			RegisterPlan registerPlan = new RegisterPlan();
			registerPlan.setSubscribePlans(subscribePlans);
			registerPlan.setUnsubscribePlans(unsubscribePlans);
			networkObject.setRegisterPlan(registerPlan);

			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(
					URLMapper.getURL(URLMapper.API_PLAN), networkObject);

			if (nwRespnse.getStatus() == 0) {
				// Nothing

			} else {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			throw be;

		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	/**
	 * Return whether a plan(both free and paid) is subscribed for a product.
	 *
	 * @param appKeyDigest
	 * @param productId
	 * @return is plan(both free and paid) subscribed for a product
	 * @throws MelnotroException
	 */
	public boolean isPlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {

		// A unit found locally or after the sync counts as subscribed, free or paid.
		AvailableUnit au = getLocalOrServerAvailableUnit(appKeyDigest, productId);
		return au != null;
	}

	/**
	 * Return whether a free plan is subscribed for a product.
	 *
	 * @param appKeyDigest
	 * @param productId
	 * @return if free plan is subscribed for a product
	 * @throws MelnotroException
	 */
	public boolean isFreePlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {

		AvailableUnit au = getLocalOrServerAvailableUnit(appKeyDigest, productId);
		return isFreePlanSubscribed(au);
	}

	/**
	 * Return whether a free plan is subscribed.
	 *
	 * @param au
	 * @return if free plan is subscribed
	 */

	public boolean isFreePlanSubscribed(AvailableUnit au) {

		// Credit units at or above Integer.MAX_VALUE mark a free plan, and any lower count means a
		// paid plan. A null unit gives false.
		return au != null && au.getCreditUnits() >= Integer.MAX_VALUE;
	}

	/**
	 * Get available unit from local, else fetch it from server
	 * @param appKeyDigest
	 * @param productId
	 * @return available unit
	 * @throws MelnotroException
	 */
	private AvailableUnit getLocalOrServerAvailableUnit(String appKeyDigest, String productId) throws MelnotroException {

		// Called before any database lookup or sync.
		mAppModel.checkValidSession();

		// Get developer / app / store IDs from appAuth response table from database
		AppAuthResponse appAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);

		AvailableUnit au = mAppModel.getUsageModel().getLocalAvailableUnit(appAuth.getDeveloperId(), appAuth.getStoreId(),
				appAuth.getAppId(), productId);

		// A local miss triggers one full sync and a second lookup. If it is still null, no plan is
		// subscribed, and isPlanSubscribed returns false.
		if (au == null) {
			Log.i(TAG, "Local AU not present, trying syncing");

			mAppModel.getUsageModel().syncAvailableUnits();

			au = mAppModel.getUsageModel().getLocalAvailableUnit(appAuth.getDeveloperId(), appAuth.getStoreId(),
					appAuth.getAppId(), productId);
		}

		Log.i(TAG, "Available unit: " + au);
		return au;
	}
}
