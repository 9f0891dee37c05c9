/*
 * Central hub of the SDK model layer: it builds the feature models, owns the database helper and a
 * background worker, and performs the server calls the models make. Construction runs init, which
 * refreshes remote configuration, opens the database and then creates each model with a back
 * reference to this object, so the models reach the session key, HTTP and storage through it.
 * processHttpRequest serialises a request object with Gson, posts it, rejects non-200 replies,
 * signs out on expired or invalid sessions, and starts an available-units sync when the response
 * reports a newer update time than the one stored in shared preferences. Auth listeners registered
 * on the controller are notified through it.
 */
package com.melnotro.sdk.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.model.db.DatabaseHelper;
import com.melnotro.sdk.android.model.net.HTTPConnectRequest;
import com.melnotro.sdk.android.model.worker.Worker;
import com.melnotro.sdk.android.util.Util;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApplicationModel
{
	private static final String TAG = "Dorvenia-SDK/"
			+ ApplicationModel.class.getSimpleName();

	/**
	 * Android application context, used for shared preferences, package lookups and the database
	 * helper.
	 */
	private Context mAppContext;
	private MelnotroController mController;
	private SessionModel mSessionModel;
	private SignupModel mSignupModel;
	private AppsModel mAppsModel;
    private PlansModel mPlansModel;
	private LoginModel mLoginModel;
	private KittyModel mKittyModel;
	private UsageModel mUsuageModel;
	private AnalyticsModel mAnalyticsModel;
	private StatsModel mStatsModel;
	private Worker mWorker;
	private DatabaseHelper mDatabaseHelper;
	private PreAuthModel mPreAuthModel;

	public ApplicationModel(Context appContext, MelnotroController tappora)
	{
		mAppContext = appContext;
		mController = tappora;
		init();
	}

	/**
	 * Runs from the constructor, so each model below receives this object before the constructor
	 * returns; the models shown here only store the reference.
	 */
	private boolean init()
	{
        // load server configurations
        String configUrl = "https://consumer.vendor.example/auth/preauth/blsettings";
        // Configuration refresh runs first, with the app's shared preferences passed alongside the
        // settings URL.
        ConfigHandler.refreshConfig(configUrl,
                Util.getSharedPref(mAppContext));
		
		//Create database
		mDatabaseHelper = getDatabaseHelper();

		mSessionModel = new SessionModel(this);
		mSignupModel = new SignupModel(this);
		mLoginModel = new LoginModel(this);
		mAppsModel = new AppsModel(this);
        mPlansModel = new PlansModel(this);
		mKittyModel = new KittyModel(this);
		mUsuageModel = new UsageModel(this);
		mAnalyticsModel = new AnalyticsModel(this);
		mStatsModel = new StatsModel(this);
		mWorker = new Worker("WorkerThread", this);
		mPreAuthModel = new PreAuthModel(this);
		return true;
	}

	MelnotroController getController(){
		return mController;
	}

	public void close()
	{
	}

	public Context getApplicationContext(){
		return mAppContext;
	}

	public ContentResolver getContentResolver(){
		return mAppContext.getContentResolver();
	}

	/**
	 * A fresh client is built for every request, with connection and socket timeouts taken from
	 * Constants.
	 */
	private HttpClient getHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_CONNECTION); //30 Seconds
		HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_SOCKET); //1 Minute
		return httpClient;
	}
	
	public NetworkResponseObject processHttpRequest(String url, NetworkRequestObject nwRqObject)throws MelnotroException
	{
		try
		{
			HTTPConnectRequest request = new HTTPConnectRequest(url);
			Log.e(TAG, "\n*****START*****");
			Log.d(TAG, "Requesting URL: " + url);
		    Gson gson = new Gson();
		    request.setPostData(gson.toJson(nwRqObject));

			// The body is the Gson JSON of the whole request object, sent as a POST.
			HttpResponse response = getHttpClient().execute(request.getPostRequest());
			// Any HTTP status other than 200 ends the call with SERVER_ERROR before the body is
			// read.
			if(response.getStatusLine().getStatusCode() != 200)
			{
				throw new MelnotroException(ResultCodes.General.SERVER_ERROR,
						"Oops, Server returned error. Status Code - " + response.getStatusLine().getStatusCode());
			}
			
			NetworkResponseObject nwResponse = gson.fromJson(Util.getInputStreamFromHTTP(response), NetworkResponseObject.class);
			Log.d(TAG, "Response: " + nwResponse);
			Log.e(TAG, "******END******\n");

			// Non-zero statuses other than session expiry or invalidity are returned to the
			// caller, which checks getStatus itself.
			if (nwResponse.getStatus() != 0){
				int errorCode = nwResponse.getErrorCode();
				switch (errorCode) {
				case ResultCodes.Session.EXPIRED:
				case ResultCodes.Session.INVALID:
					// Signs out and then throws Session.INVALID, so the response is never returned
					// and the units sync below is skipped for these codes.
					doSessoinLogout();
					break;
				}
			}

			//check if we need to sync downloads (unit quantity)
			if(!url.equals(URLMapper.getURL(URLMapper.API_AVAILABLE_UNITS))) {
				NetworkResponseObject.Response res = nwResponse.getResponse();
				// A missing response body skips the sync check. The endpoint at
				// URLMapper.getURL(URLMapper.API_AVAILABLE_UNITS) is always excluded.
				if (res != null && checkSyncRequired(res.getLastUpdate())) {
					mUsuageModel.syncAvailableUnits();
				}
			}

			return nwResponse;
		}
		catch (IOException e)
		{
			// Only IOException is mapped to a network error; other failures, such as a malformed
			// JSON body or a thrown MelnotroException, propagate unchanged.
			throw new MelnotroException(ResultCodes.Network.NO_DATA_CONNECTION, "Oops, Network Error.\nPlease check your data connection.");
		}
	}

	/**
	 * Compares against the stored value with a default of 0, so on first use any positive
	 * lastUpdate asks for a sync; e.g. stored 1000 and response 1200 give true, while 1200 against
	 * 1200 gives false. This method does not write the stored value.
	 */
	private boolean checkSyncRequired(long lastUpdate) {
		SharedPreferences sp = Util.getSharedPref(mAppContext);
		long oldLastUpdate = sp.getLong(Constants.PREF_KEY_SYNC_LAST_UPDATE_TS, 0);
        return lastUpdate > oldLastUpdate;
    }

	private void doSessoinLogout()throws MelnotroException{
		mSignupModel.signout();
		throw new MelnotroException(ResultCodes.Session.INVALID, "Session Ivalid or Expired. Signin required.");
	}
	
	/**
	 * Lazily obtains the helper from OpenHelperManager and caches it, so repeated calls return one
	 * instance.
	 */
	public DatabaseHelper getDatabaseHelper()
	{
        if(mDatabaseHelper == null){
            mDatabaseHelper = OpenHelperManager.getHelper(mAppContext, DatabaseHelper.class);
        }
		return mDatabaseHelper;
	}
		
	/**
	 * Uses the field directly; init has filled it by the time construction finishes.
	 */
	public void deleteDatabase(){
		mDatabaseHelper.clearDB();
	}

	public SessionModel getSessionModel(){
		return mSessionModel;
	}

	public SignupModel getSignupModel(){
		return mSignupModel;
	}
	
	public LoginModel getLoginModel()
	{
		return mLoginModel;
	}

	public AppsModel getAppsModel()
	{
		return mAppsModel;
	}

    public PlansModel getPlansModel(){
        return mPlansModel;
    }

	public KittyModel getKittyModel(){
		return mKittyModel;
	}

	public UsageModel getUsageModel(){
		return mUsuageModel;
	}

	public AnalyticsModel getAnalyticsModel(){
		return mAnalyticsModel;
	}

	public PreAuthModel getPreAuthModel(){
		return mPreAuthModel;
	}

	public StatsModel getStatsModel(){
		return mStatsModel;
	}

	public Worker getWorker(){
		return mWorker;
	}

	/**
	 * Calls every listener in the set the controller returns, on the caller's thread.
	 */
	void notifyAuthFailure(int errorCode, String errorMsg){
		Set<MelnotroController.AuthListener> authListeners = mController.getAllAuthListeners();
		for(MelnotroController.AuthListener authListener : authListeners)
		{
			authListener.onAuthFailure(errorCode, errorMsg);
		}
	}

	void notifyAuthSuccess(String firstName, String lastName, String email){
		Set<MelnotroController.AuthListener> authListeners = mController.getAllAuthListeners();
		for(MelnotroController.AuthListener authListener : authListeners)
		{
			authListener.onAuthSuccessful(firstName, lastName, email);
		}
	}
	
	/**
	 * Guard for callers that must not reach the server without a valid session; it throws
	 * Session.INVALID instead of returning false.
	 */
	void checkValidSession() throws MelnotroException{
		if (!mSessionModel.isValidSession()) {
			throw new MelnotroException(ResultCodes.Session.INVALID,
					"Oops, Invalid session. Signin to Dorvenia App!");
		}
	}

	/**
	 * Replaces the cached available units with the response's list: all rows are deleted first,
	 * and a failed delete is only logged before the inserts run. A null response or list leaves
	 * the table empty after a successful delete.
	 */
	void saveAvailableUnits(NetworkResponseObject.Response response){
		try {
			int count = getDatabaseHelper().getAvailableUnitsDao().deleteBuilder().delete();
			Log.i(TAG, "Available units cleared: " + count);
		} catch(SQLException e) {
			Log.wtf(TAG, e);
		}

		if (response != null && response.getAvailableUnits() != null) {
			for (AvailableUnit au : response.getAvailableUnits()) {
				// Per-row failures are logged and the other rows still written, so the table can end
				// up holding only part of the response.
				try {
					DBUtil.createOrUpdate(getDatabaseHelper(), au);
				} catch (Exception e) {
					Log.wtf(TAG, e);
				}
			}
		}
	}
}
