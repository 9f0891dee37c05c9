/*
 * Gives callers one object for the SDK's account, plan, usage, balance, analytics and stats
 * features. It forwards each call to the matching sub-model of a single ApplicationModel, which
 * the constructor builds. Most methods are one-line forwards; canConsume and showStats first turn
 * an appKeyDigest into developer, store and app ids through a stored AppAuthResponse. Activity
 * results reach the signup model only through onActivityResult.
 */
package com.melnotro.sdk.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.ApplicationModel;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.data.UsageSummary;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.model.db.DBUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Facade over ApplicationModel: each call forwards to one model, and MelnotroException from that
 * model reaches the caller unchanged. Only the auth listener set is held here.
 */
public class MelnotroController {
	
	/**
	 * Joins the shared LOG_TAG and the class name with a slash, giving LOG_TAG/MelnotroController.
	 */
	private static final String TAG = Constants.LOG_TAG + "/" + MelnotroController.class.getSimpleName(); 

	/**
	 * Kept for the controller's whole lifetime and handed on to ApplicationModel.
	 */
	private Context mContext;
	/**
	 * Created once per controller; every feature method reaches its sub-model through this one
	 * instance.
	 */
	private ApplicationModel mAppModel;
	// /////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// Auth Listeners ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	private Set<AuthListener> authListeners = Collections.synchronizedSet(new HashSet<AuthListener>());

	// /////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// PUBLIC //////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public MelnotroController(Context appContext, String sdkKey) {
		// The reference lives as long as the controller, and MelnotroFactory caches the controller
		// statically. Pass the application context, not an Activity.
		this.mContext = appContext;
		// mContext must be assigned before this line, because the model receives that field;
		// swapping the two lines would pass null.
		mAppModel = new ApplicationModel(mContext, this);

	}

    /**
     *
     * @return  dorveniaId
     */
	public String getDorveniaId() {
		// The Dorvenia id handed out is the session email.
		return mAppModel.getSessionModel().getEmail();
	}

    /**
     * Returns the User profile
     *
     * @return The Full User Profile
     */
	public UserProfile getUserProfile() {
		return mAppModel.getSessionModel().getUserProfile();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// Lifecycle Methods ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent is logged through string concatenation, so a null data intent prints as
		// "null" instead of failing.
		Log.d(TAG, "onActivityResult {requestCode: " + requestCode + ", resultCode: " 
				+ resultCode + ", data: " + data + "}");
		
		// Results for 3002, 3003 and any other request code also arrive here but are not passed
		// on.
		if (requestCode == Constants.ACTIVITY_REQUEST_GOOGLE_PLUS) {
			mAppModel.getSignupModel().onActivityResult(requestCode, resultCode, data);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// APP ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public List<App> getAppsList() throws MelnotroException {
		return mAppModel.getAppsModel().getAppsList();
	}

	public List<App> getTopPickApps(TopPickType type) throws MelnotroException {
		return mAppModel.getAppsModel().getTopPickApps(type);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// Plan ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public List<Plan> getPlanList(String developerId, String storeId, String appId, String productId) throws MelnotroException {
		return mAppModel.getPlansModel().getPlanList(developerId, storeId, appId, productId);
	}

	/**
	 * This overload names the app by appKeyDigest instead of the developer, store and app ids; the
	 * plans model resolves the digest.
	 */
	public List<Plan> getPlanList(String appKeyDigest, String productId) throws MelnotroException {
		return mAppModel.getPlansModel().getPlanList(appKeyDigest, productId);
	}

	public List<Product> getProductList(String developerId, String appId) throws MelnotroException {
		return mAppModel.getPlansModel().getProductList(developerId, appId);
	}

	public void registerPlans(String appId, String developerId, String storeId, List<String> subscribePlans, List<String> unsubscribePlans,
			Plan plan) throws MelnotroException {
		mAppModel.getPlansModel().registerPlans(appId, developerId, storeId, subscribePlans, unsubscribePlans, plan);
	}

	/**
	 * Same split as getPlanList, with ids above and a digest here; the subscribe and unsubscribe
	 * lists and the plan pass through unchanged.
	 */
	public void registerPlans(String appKeyDigest, List<String> subscribePlans, List<String> unsubscribePlans, Plan plan) throws MelnotroException {
		mAppModel.getPlansModel().registerPlans(appKeyDigest, subscribePlans, unsubscribePlans, plan);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// AUTH Listener ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public void registerAuthListener(AuthListener... listeners) {
		// A null varargs array, as from registerAuthListener((AuthListener[]) null), is ignored; a
		// call with no arguments gives an empty array and adds nothing.
		if (listeners != null) {
			for (AuthListener listener : listeners) {
				// check for a previous instance. If it was there, it won't be
				// added again. This is applicable for interfaces atleast
				authListeners.add(listener);
			}
		}
	}

	public void unregisterAuthListener(AuthListener... listeners) {
		if (listeners != null) {
			for (AuthListener listener : listeners) {
				// Each remove takes the lock on its own, so a concurrent reader can see some of
				// the given listeners removed and others not yet removed.
				authListeners.remove(listener);
			}
		}
	}

	public void unregisterAllAuthListeners() {
		AuthListener[] authListeners;
		// size and toArray run under the set's own lock so that no add or remove can slip between
		// them; if the set grew in between, toArray would return a new array and leave this one
		// filled with nulls.
		synchronized (this.authListeners) {
			authListeners = new AuthListener[this.authListeners.size()];
			this.authListeners.toArray(authListeners);
		}
		// Removal runs outside the lock, on the snapshot, so a listener registered after the copy
		// stays; with three listeners the array has length 3 and all three are removed.
		unregisterAuthListener(authListeners);
	}

	public Set<AuthListener> getAllAuthListeners() {
		// Returns the live synchronized set, so changes made through it act on this controller; as
		// Collections.synchronizedSet requires, iterating it needs a synchronized block on the
		// set.
		return authListeners;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// SIGNUP ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////
	public AppAuthResponse appAuth(String appKeyDigest, String payload, String packageName, AppContext appContext)
			throws MelnotroException {
		return mAppModel.getAppsModel().appAuth(appKeyDigest, payload, packageName, appContext);
	}

	public void signupConnect(SignupType signupType) {
		mAppModel.getSignupModel().connect(signupType);
	}

	public void signupDisconnect(SignupType signupType) {
		mAppModel.getSignupModel().disconnect(signupType);
	}

	public void signupInit(Activity activity, SignupType signupType) {
		mAppModel.getSignupModel().init(activity, signupType);
	}

	public void signup(SignupType signupType, boolean isNewAccount, Country country) {
		mAppModel.getSignupModel().signup(signupType, isNewAccount, country);
	}

	public void signout() {
		mAppModel.getSignupModel().signout();
	}

	/**
	 * The session model alone decides validity; this method adds no check of its own.
	 */
	public boolean isValidSession() {
		return mAppModel.getSessionModel().isValidSession();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// PreAuth ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	public AppAuthResponse guestRegister(String appKeyDigest, String packageName) throws MelnotroException {
		// Guest registration goes to the pre-auth model, not the signup model, yet returns the
		// same AppAuthResponse type as appAuth.
		return mAppModel.getPreAuthModel().register(appKeyDigest, packageName);
	}

	public void wrapUpGuestAccount() throws MelnotroException {
		mAppModel.getPreAuthModel().wrapUpGuestAccount();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// User ///////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	public void dorveniaSignin(AuthInfo authInfo) throws MelnotroException {
		// Sign-in always passes SignupType.DORVENIA, whatever authInfo holds, and null as the last
		// argument.
		mAppModel.getSignupModel().login(authInfo, SignupType.DORVENIA, null);
	}

	public void dorveniaRegister(AuthInfo authInfo, UserProfile userProfile) throws MelnotroException {
		// Here the signup type comes from the mode in authInfo: "google" becomes GOOGLE and
		// "auto_email" becomes AUTO_EMAIL. Locale.US keeps the upper-casing independent of the
		// device locale, and a mode that matches no SignupType makes valueOf throw
		// IllegalArgumentException, not MelnotroException.
		mAppModel.getSignupModel().register(authInfo, userProfile, SignupType.valueOf(authInfo.getMode().toUpperCase(Locale.US)), null);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// /////////////Usage Model////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	public boolean isPlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {
		return mAppModel.getPlansModel().isPlanSubscribed(appKeyDigest, productId);
	}

	public boolean isFreePlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {
		return mAppModel.getPlansModel().isFreePlanSubscribed(appKeyDigest, productId);
	}

	public void canConsume(String appKeyDigest, String productId, int units) throws MelnotroException {
		// consume and procure pass the digest itself; this method instead turns the digest into
		// developer, store and app ids through the stored AppAuthResponse before it calls the
		// usage model.
		AppAuthResponse appAuthResponse = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
		mAppModel.getUsageModel().canConsume(appAuthResponse.getDeveloperId(), appAuthResponse.getStoreId(), appAuthResponse.getAppId(), productId, units);
	}

	public void consume(String appKeyDigest, String productId, int units) throws MelnotroException {
		mAppModel.getUsageModel().consume(appKeyDigest, productId, units);
	}

	public void procure(String appKeyDigest, String productId, int units) throws MelnotroException {
		mAppModel.getUsageModel().procure(appKeyDigest, productId, units);
	}

	public void creditTopup(Transaction transaction) throws MelnotroException {
		mAppModel.getKittyModel().creditTopup(transaction);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ////////// Kitty Model ////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	public List<Balance> getBalances() throws MelnotroException {
		return mAppModel.getKittyModel().getBalances();
	}

	public List<PayinSku> getPayinSkus(String payinId) throws MelnotroException {
		return mAppModel.getKittyModel().getPayinSkus(payinId);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ////////// Analytics Model ////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////

	public List<UsageSummary> getUsageSummary() throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageSummary();
	}

	public List<UsageTransaction> getUsageTransactions(TransactionQuery query, String developerId, String appId, String productId) throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageTransactions(query, developerId, appId, productId);
	}

	public List<UsageAppTransactions> getUsageAppTransactions(TransactionQuery query, String developerId, String appId, String productId) throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageAppTransactions(query, developerId, appId, productId);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ////////// Stats Model ////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	public void showStats(String appKeyDigest, String productId) throws MelnotroException {
		// Same lookup as canConsume, but the stats widget takes only the developer and app ids,
		// not the store id.
		AppAuthResponse appAuthResponse = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
		mAppModel.getStatsModel().addWidget(appAuthResponse.getDeveloperId(), appAuthResponse.getAppId(), productId);
	}

	public void removeStatsWidget() throws MelnotroException {
		mAppModel.getStatsModel().removeWidget();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// ////////////// Constants and Enums //////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////

	public enum SignupType {
		/**
		 * dorveniaRegister maps mode strings onto these names with valueOf, so renaming or
		 * removing a constant changes which modes it accepts.
		 */
		DORVENIA, GOOGLE, FACEBOOK, GUEST, AUTO_EMAIL
	}

	public enum TopPickType {
		NEW, TRENDING, RECOMMENDED
	}

	/**
	 * Implementations are stored in a HashSet-backed set, which compares them with equals and
	 * hashCode, so two distinct listeners that are equal count as one.
	 */
	public interface AuthListener {
		public void onAuthSuccessful(String email, String dorveniaId, String sessionId);

		public void onAuthFailure(int errorCode, String errorMessage);
	}

}
