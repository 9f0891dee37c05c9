/*
 * Serves app catalogue data and app authentication to the rest of the SDK through
 * ApplicationModel. App lists and top picks are fetched with the session key and reordered by
 * whether each app's package is installed and, for the full list, whether the user is subscribed.
 * appAuth first looks for a cached AppAuthResponse keyed by the app key digest and reuses it when
 * the installer package is unchanged. Otherwise doServerAppAuth asks the server, stores the answer
 * in the database under the old row id, may mark the account as a test account in shared
 * preferences, and starts a background thread that copies today's consumed units into the usage
 * model. initApp is a fire-and-forget notice to the server.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthRequest;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppsModel {
	private static final String   TAG  = "Dorvenia-SDK/" + AppsModel.class.getSimpleName();
	/**
	 * Shared application model used for the session key, HTTP calls, database and Android context;
	 * set once in the constructor.
	 */
	private ApplicationModel mAppModel;

	public AppsModel(ApplicationModel aAppModel){
		mAppModel = aAppModel;
	}

	public List<App> getAppsList()throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
            NetworkResponseObject nwRespnse =
				       mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS), networkObject);
			if(nwRespnse.getStatus() != 0){
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			// A missing response body yields null rather than an exception; a null app list inside
			// it also yields null through sortAppsList.
			return nwRespnse.getResponse() == null ? null : sortAppsList(nwRespnse.getResponse().getAppList());
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	/**
	 * Stable four-way partition that keeps server order within each bucket: installed and
	 * subscribed first, then installed and unsubscribed, then subscribed but not installed, then
	 * the rest. E.g. server order [X subscribed not installed, Y installed unsubscribed, Z
	 * installed subscribed] comes back as [Z, Y, X].
	 */
	private List<App> sortAppsList(List<App> appList){
		if(appList !=null){
			List<App> sortedList = new ArrayList<App>();
			List<App> installedAndSubList = new ArrayList<App>();
			List<App> installedAndUnSubList = new ArrayList<App>();
			List<App> notInstalledAndSubList = new ArrayList<App>();
			List<App> notInstalledAndUnSubList = new ArrayList<App>();
			for(App app : appList){
				if(app.isSubscribed()){
					if(Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId())){
						installedAndSubList.add(app);
					}else{
						notInstalledAndSubList.add(app);
					}
				}else{
					if(Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId())){
						installedAndUnSubList.add(app);
					}else{
						notInstalledAndUnSubList.add(app);
					}
				}
			}
			sortedList.addAll(installedAndSubList);
			sortedList.addAll(installedAndUnSubList);
			sortedList.addAll(notInstalledAndSubList);
			sortedList.addAll(notInstalledAndUnSubList);
			return sortedList;
		}
		return null;
	}

	/**
	 * Unlike the other calls here, every non-MelnotroException is reported as network error 201.
	 */
	public List<App> getTopPickApps(MelnotroController.TopPickType type)throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			// The endpoint depends on the pick type, and the same type is passed to getTopPickApps
			// on the response to select the matching list.
			String url = null;
			if(MelnotroController.TopPickType.NEW == type){
				url = URLMapper.getURL(URLMapper.API_NEW_APPS);
			}else if(MelnotroController.TopPickType.TRENDING == type){
				url = URLMapper.getURL(URLMapper.API_TRENDING_APPS);
			}else if(MelnotroController.TopPickType.RECOMMENDED == type){
				url = URLMapper.getURL(URLMapper.API_RECOMMENDED_APPS);
			}
            NetworkResponseObject nwRespnse =
				       mAppModel.processHttpRequest(url, networkObject);
			if(nwRespnse.getStatus() != 0){
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			return nwRespnse.getResponse() == null ? null : sortTopPicks(nwRespnse.getResponse().getTopPickApps(type));
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(ResultCodes.Network.NO_DATA_CONNECTION, "Oops, Network Error.\nPlease check your data connection.");
		}
	}
	
	/**
	 * Installed apps go to the end here, the reverse of sortAppsList, and each group keeps its
	 * server order; e.g. [A installed, B not, C not] becomes [B, C, A].
	 */
	private List<App> sortTopPicks(List<App> topPickApps){
		if (topPickApps != null){
			List<App> sortedList = new ArrayList<App>();
			List<App> installedList = new ArrayList<App>();
			List<App> notInstalledList = new ArrayList<App>();
			for(App app : topPickApps){
				if(Util.isPackageInstalled(mAppModel.getApplicationContext(), app.getAppId())){
					installedList.add(app);
				}else{
					notInstalledList.add(app);
				}
			}
			sortedList.addAll(notInstalledList);
			sortedList.addAll(installedList);
			return sortedList;
		}
		return null;
	}

	/**
	 * Tells the server an app started, sending the session key with the app and developer ids; a
	 * non-zero status is ignored and any exception only logged, so nothing reaches the caller.
	 */
	public void initApp(String developerId, String appId, String appStoreId, AppContext appContext){
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setAppId(appId);
			context.setDeveloperId(developerId);
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
            NetworkResponseObject nwRespnse =
				       mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_INIT_APP), networkObject);
			if(nwRespnse.getStatus() == 0){
				Log.d(TAG, "SUCCESS - App Init");
			}
		}catch(Exception e){
			Log.wtf(TAG, e);
		}
	}

	public AppAuthResponse appAuth(String appKeyDigest,
			String payload,
			String packageName,
			AppContext appContext)throws MelnotroException
	{
		// Runs before the cache lookup, so an invalid session fails even when a cached result
		// exists.
		mAppModel.checkValidSession();
		// Stays 0 when nothing is cached; otherwise it carries the cached row id so the fresh
		// server result overwrites that row.
		int dbRowId = 0;
		try{
			//look up locally cached app auth info
			List<AppAuthResponse> listResponses = mAppModel.getDatabaseHelper().getAppAuthResponseDao().
					queryForEq(DatabaseHelper.COLOUMN_APP_KEY_DIGEST, appKeyDigest);
			// Only the first matching row is consulted.
			if(listResponses != null && !listResponses.isEmpty()){
				String targetInstallerName = listResponses.get(0).getInstallerPackageName();
				String currentInstallerName = Util.getInstallerPackageName(mAppModel.getApplicationContext(), packageName);
				Log.d(TAG, "targetInstallerName=" + targetInstallerName + " currentInstallerName=" + currentInstallerName );
				// Two null installer names count as a match; otherwise the names must be equal, so
				// a cached result is dropped once the app's installer changes.
				if (targetInstallerName == currentInstallerName || (targetInstallerName != null ? targetInstallerName.equals(currentInstallerName) : currentInstallerName.equals(targetInstallerName))){
					Log.d(TAG, "Already app auth validated.");
					return listResponses.get(0);
				}
				dbRowId = listResponses.get(0).getId();
			}
		}catch(Exception e){
			// A failed lookup is only logged and falls through to server authentication with
			// whatever dbRowId had been reached.
			Log.wtf(TAG, e);
		}

		Log.i(TAG, "App Auth info is stale or not found!! Going for server app auth");
		// fetch from server
		return doServerAppAuth(appKeyDigest, payload, packageName, appContext, dbRowId);
	}

	/**
	 * Builds the auth request from the digest, package name, the target package's certificate
	 * fingerprint and its installer, and returns the server's AppAuthResponse after saving it. The
	 * payload argument is saved with the cached response rather than placed in the request.
	 */
	private AppAuthResponse doServerAppAuth(String appKeyDigest,
			String payload,
			String packageName,
			AppContext appContext,
			int dbRowId)throws MelnotroException{

		try{
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			AppAuthRequest appAuthReq = new AppAuthRequest();
			appAuthReq.setAppKeyDigest(appKeyDigest);
			appAuthReq.setChallengePayload(SecurityUtil.getCertificateFingerprint(mAppModel.getApplicationContext(),
					mAppModel.getApplicationContext().getPackageName())); //melnotro app cert finger print
			appAuthReq.setPackageName(packageName);
			appAuthReq.setDevCertFingerPrint(SecurityUtil.getCertificateFingerprint(mAppModel.getApplicationContext(), packageName));
			appAuthReq.setInstallerName(Util.getInstallerPackageName(mAppModel.getApplicationContext(), packageName));
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			networkObject.setAppAuth(appAuthReq);
            NetworkResponseObject nwRespnse =
					mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APP_AUTH), networkObject);
			if(nwRespnse.getStatus() != 0){
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			Log.d(TAG, "SUCCESS - App Auth");
			AppAuthResponse appAuthResp = nwRespnse.getResponse().getAppAuth();
			// A success status with no auth object is still a failure, reported as
			// SERVER_EMPTY_RESPONSE.
			if(appAuthResp == null){
				throw new MelnotroException(ResultCodes.General.SERVER_EMPTY_RESPONSE, "Oops, no auth response recived from server");
			}
			// The test-account flag is only ever set here, never cleared, and is written only when
			// not already true.
			if(appAuthResp.isEnableForTest()){
				SharedPreferences sp = Util.getSharedPref(mAppModel.getApplicationContext());
				boolean testenabled = sp.getBoolean(Constants.PREF_KEY_IS_TEST_ACCOUNT, false);
				if(!testenabled){
					sp.edit().putBoolean(Constants.PREF_KEY_IS_TEST_ACCOUNT, true).commit();
				}
			}

			//persist auth info locally
			appAuthResp.setInstallerPackageName(appAuthReq.getInstallerName());
			// The digest is the column appAuth queries on, so storing it lets the next call find
			// this row, and the installer name stored alongside is what it compares.
			appAuthResp.setAppKeyDigest(appKeyDigest);
			appAuthResp.setPayload(payload);
			appAuthResp.setId(dbRowId); //reuse db id
			// Saving happens before the usage sync starts, so a failed save aborts the call
			// without starting the sync.
			DBUtil.createOrUpdate(mAppModel.getDatabaseHelper(), appAuthResp);
			// Starts the sync and returns at once; the caller does not wait for it.
			syncUsageTimeFromServer(appAuthResp);
			return appAuthResp;
		}catch(MelnotroException be){
			throw be;
		}catch(Exception e){
			throw new MelnotroException(e);
		}
	}

	/**
	 * Runs on a new plain thread; errors and empty results end it quietly, with at most a log
	 * entry.
	 */
	private void syncUsageTimeFromServer(final AppAuthResponse appAuthResp){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String developerId = appAuthResp.getDeveloperId();
				String appId = appAuthResp.getAppId();
				// The product id is the app id followed by the app-time suffix from Constants.
				String productId = appId + Constants.PRODUCT_APPTIME_SUFFIX;
				Calendar cal = Calendar.getInstance();
				Date endTime = cal.getTime();
				// start of the current day
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				// The window runs from midnight of the current day to the moment the thread ran;
				// e.g. at 14:30 it covers 00:00:00 through 14:30.
				Date startTime = cal.getTime();
				TransactionQuery tQuery = new TransactionQuery();
				tQuery.setStart(startTime);
				tQuery.setEnd(endTime);
				List<UsageTransaction> usageList;
				try {
					// Goes through the controller rather than calling AnalyticsModel directly.
					usageList = mAppModel.getController().getUsageTransactions(tQuery, developerId, appId, productId);
					if(usageList == null || usageList.isEmpty()) return;
				} catch (MelnotroException e) {
					Log.wtf(TAG, e);
					return;
				}
				// Only the first transaction's consumed units are used, stored under the key
				// formed by appending productId to appId.
				UsageTransaction usage = usageList.get(0);
				if(usage != null){
					mAppModel.getUsageModel().updateLocalDailyUsage(appId + productId, usage.getConsumedUnits());
				}
			}
		}).start();
	}
}
