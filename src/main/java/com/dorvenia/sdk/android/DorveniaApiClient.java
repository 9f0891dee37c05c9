/*
 * Connects a host Activity to metered use through one of two backends, chosen in initialize: a
 * GuestAccountHandler when Util.isDorveniaAppAvailable returns false, otherwise the
 * IRemoteInterface service bound from Constants.DORVENIA_APP_PACKAGE_NAME. initialize must succeed
 * first because it sets mAccountType, and every metering, subscription and app-time call checks
 * that field and picks its backend from it. Results from either backend funnel through
 * handleOnConsumeResult or notifyInializeFinishedListener, which post listener calls to the UI
 * thread and, for refusals, open LockActivity through lockScreen. dispose releases the binding and
 * leaves the object unusable for good.
 */
package com.dorvenia.sdk.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.remote.IRemoteInterface;
import com.melnotro.sdk.android.remote.IRemoteInterfaceCallback;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.util.Util;

/**
 * The app's entry to Dorvenia: registers the app (as a guest through the Melnotro server when the
 * Dorvenia app is absent, else through the Dorvenia app's bound service), meters its use, and
 * locks it when the user may not use it. Listeners are called on the UI thread.
 */
public class DorveniaApiClient {

	private static final String TAG = "Dorvenia-SDK/" + DorveniaApiClient.class.getSimpleName();

	/**
	 * Static, so enableDebugLogging on any instance changes the tag and the switch for every
	 * instance, since the log helpers are static too.
	 */
	private static String mLogTag = TAG;
	private static boolean mDebugLog = false;

	public interface OnInitializeListener {
		public void onInitializeFinished(DorveniaResult result);
	}

	public interface OnConsumeListener {
		public void onConsumeFinished(DorveniaResult result);
	}

	public enum ACCOUNT_TYPE {
		GUEST, DORVENIA
	}

	Activity mActivity;
	/**
	 * Computed once from the base64 public key; it identifies the app in every guest and service
	 * call and in the intents this class starts.
	 */
	private final String mAppKeyDigest;
	private final ManualAppTimeTracker mAppTimeTracker;
	private GuestAccountHandler mGuestHandler;
	private IRemoteInterface mService;
	private ServiceConnection mConnection;
	/**
	 * Null until a backend reports the app registered; volatile because onAccountRegistered is
	 * reached from a service callback while app code reads the field in meter and isSubscribed.
	 */
	private volatile ACCOUNT_TYPE mAccountType;
	/**
	 * Set only by dispose and never cleared, so once true every metering, subscription and
	 * app-time call fails or returns false.
	 */
	private volatile boolean mDisposed;
	/**
	 * The product of the last metering result, success or failure; requestForPlanSubscribeFlow
	 * sends the user to subscribe to it.
	 */
	private volatile String mProductId;

	public DorveniaApiClient(Activity activity, String base64AppPubKey) {
		mActivity = activity;
		mAppKeyDigest = SecurityUtil.generateMd5Hash(base64AppPubKey);
		mAppTimeTracker = new ManualAppTimeTracker(this);
	}

	public void enableDebugLogging(String tag, boolean enable) {
		mLogTag = tag;
		mDebugLog = enable;
	}

	static void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mLogTag, msg);
		}
	}

	static void logError(String msg) {
		Log.e(mLogTag, msg);
	}

	static void logError(Exception e) {
		Log.e(mLogTag, e.getMessage(), e);
	}

	public void initialize(final OnInitializeListener listener) {
		if (mDisposed) {
			notifyInializeFinishedListener(listener, new DorveniaResult(DorveniaResult.RESULT_ERROR_OBJECT_DISPOSED, "Disposed"));
			return;
		}
		// Guest path: the handler is created once and kept, because meter and isSubscribed use the
		// same mGuestHandler after registration; guestRegister receives the listener, so this
		// method does not answer it here.
		if (!Util.isDorveniaAppAvailable(mActivity)) {
			if (mGuestHandler == null) {
				mGuestHandler = new GuestAccountHandler(mActivity, mAppKeyDigest, this);
			}
			mGuestHandler.guestRegister(listener);
			return;
		}
		// With the service present, a separate GuestAccountHandler runs wrapUpGuestAccount before
		// the service is used; mGuestHandler itself is left as it was.
		new GuestAccountHandler(mActivity, mAppKeyDigest, this).wrapUpGuestAccount();
		// An already bound service is reused, so calling initialize again only repeats the app
		// auth instead of binding a second time.
		if (mService != null) {
			appAuth(listener);
			return;
		}
		// Whenever bindService succeeds, the listener is answered later from onServiceConnected
		// through appAuth, not from this method.
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IRemoteInterface.Stub.asInterface(service);
				appAuth(listener);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, later calls for a DORVENIA account meet a null mService;
				// meter reports that as a remote error and isSubscribed as false.
				mService = null;
				lockScreen(LockHandler.LOCK_TYPE.LOCK_TYPE_SERVICE_DISCONNECTED, DorveniaResult.RESULT_ERROR_SERVICE_DISCONNECTED);
			}
		};
		Intent intent = new Intent(IRemoteInterface.class.getName());
		intent.setPackage(Constants.DORVENIA_APP_PACKAGE_NAME);
		boolean bound = false;
		try {
			bound = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			logError(e);
		}
		// A false return and a SecurityException both count as unavailable; mConnection is cleared
		// so dispose does not unbind a connection that was never bound.
		if (!bound) {
			mConnection = null;
			lockScreen(LockHandler.LOCK_TYPE.LOCK_TYPE_SERVICE_DISCONNECTED, DorveniaResult.RESULT_ERROR_SERVICE_UNAVAILABLE);
			notifyInializeFinishedListener(listener, new DorveniaResult(DorveniaResult.RESULT_ERROR_SERVICE_UNAVAILABLE, "Dorvenia service unavailable"));
		}
	}

	/**
	 * Asks the service to authorise this app by key digest and package name. On RESULT_OK the app
	 * registers as DORVENIA; any other code locks with the type LockHandler maps from it and hands
	 * the code and status text to the listener. A RemoteException from the call itself locks as
	 * disconnected.
	 */
	private void appAuth(final OnInitializeListener listener) {
		try {
			mService.appAuth(mAppKeyDigest, mActivity.getPackageName(), new AppContext(), new IRemoteInterfaceCallback.Stub() {
				@Override
				public void onComplete(int returnCode, String statusData, String requestId) {
					if (returnCode == DorveniaResult.RESULT_OK) {
						onAccountRegistered(ACCOUNT_TYPE.DORVENIA, listener);
					} else {
						lockScreen(LockHandler.mapResultCodeToLockType(returnCode), returnCode);
						notifyInializeFinishedListener(listener, new DorveniaResult(returnCode, statusData));
					}
				}
			});
		} catch (RemoteException e) {
			logError(e);
			lockScreen(LockHandler.LOCK_TYPE.LOCK_TYPE_SERVICE_DISCONNECTED, DorveniaResult.RESULT_ERROR_REMOTE_ERROR);
			notifyInializeFinishedListener(listener, new DorveniaResult(DorveniaResult.RESULT_ERROR_REMOTE_ERROR, e.getMessage()));
		}
	}

	/**
	 * Sets the account type and registers this client with LockHandler before posting, so meter
	 * calls made right after already see the account as usable; the UI work and the listener call
	 * then run on the UI thread.
	 */
	void onAccountRegistered(final ACCOUNT_TYPE accountType, final OnInitializeListener listener) {
		mAccountType = accountType;
		LockHandler.saveDorveniaApiClient(this);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String appTimeProduct = fullProductId(Constants.PRODUCT_APPTIME_SUFFIX);
				if (accountType == ACCOUNT_TYPE.GUEST) {
					// Guests see the welcome screen only the first time, and only while the
					// config's isShowWelcomeScreen is on: the preference flag is committed before
					// the activity starts.
					SharedPreferences pref = Util.getSharedPref(mActivity);
					if (ConfigHandler.getConfig().getDevSDK().isShowWelcomeScreen()
							&& !pref.getBoolean(Constants.PREF_KEY_IS_WELCOME_SCREEN_SHOWN, false)) {
						pref.edit().putBoolean(Constants.PREF_KEY_IS_WELCOME_SCREEN_SHOWN, true).commit();
						startWelcomeActivity(appTimeProduct, false);
					}
				} else {
					// DORVENIA accounts get the gesture view instead, which is handed the bound
					// service, the key digest and the app-time product id.
					GestureHelper.getInstance(mActivity).addGestureView(mActivity, mService, mAppKeyDigest, appTimeProduct);
				}
				if (listener != null) {
					listener.onInitializeFinished(new DorveniaResult(DorveniaResult.RESULT_OK, "Initialized as " + accountType));
				}
			}
		});
	}

	/**
	 * Logs every result but posts only when a listener was given, so a null listener is allowed.
	 */
	void notifyInializeFinishedListener(final OnInitializeListener listener, final DorveniaResult result) {
		logDebug("initialize finished: " + result);
		if (listener != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onInitializeFinished(result);
				}
			});
		}
	}

	public void consume(String productId, int units, OnConsumeListener listener) {
		meter(0, productId, units, listener);
	}

	public void canConsume(String productId, int units, OnConsumeListener listener) {
		meter(1, productId, units, listener);
	}

	public void procure(String productId, int units, OnConsumeListener listener) {
		meter(2, productId, units, listener);
	}

	/** op: 0 consume, 1 canConsume, 2 procure. */
	private void meter(final int op, String productId, final int units, final OnConsumeListener listener) {
		// Procure results never lock the screen; handleOnConsumeResult uses this flag to skip its
		// lock step.
		final boolean isProcure = op == 2;
		// Calls made before initialize or after dispose still answer the listener through the same
		// path as a backend result, and the disposed code takes priority.
		if (mDisposed || mAccountType == null) {
			handleOnConsumeResult(productId, units, mDisposed ? DorveniaResult.RESULT_ERROR_OBJECT_DISPOSED
					: DorveniaResult.RESULT_ERROR_OBJECT_NOT_INITIALIZED, "Not usable", listener, isProcure);
			return;
		}
		final String pid = fullProductId(productId);
		// Guest calls hand the listener to mGuestHandler, which answers it; nothing more happens
		// here.
		if (mAccountType == ACCOUNT_TYPE.GUEST) {
			if (op == 0) {
				mGuestHandler.consume(mAppKeyDigest, pid, units, listener);
			} else if (op == 1) {
				mGuestHandler.canConsume(mAppKeyDigest, pid, units, listener);
			} else {
				mGuestHandler.procure(mAppKeyDigest, pid, units, listener);
			}
			return;
		}
		// One callback serves all three service calls; it keeps the full product id, so mProductId
		// and the debug line show the id as it was sent.
		IRemoteInterfaceCallback cb = new IRemoteInterfaceCallback.Stub() {
			@Override
			public void onComplete(int returnCode, String statusData, String requestId) {
				handleOnConsumeResult(pid, units, returnCode, statusData, listener, isProcure);
			}
		};
		try {
			if (op == 0) {
				mService.consume(mAppKeyDigest, pid, units, cb);
			} else if (op == 1) {
				mService.canConsume(mAppKeyDigest, pid, units, cb);
			} else {
				mService.procure(mAppKeyDigest, pid, units, cb);
			}
		} catch (Exception e) {
			// Because the catch is for Exception and not only RemoteException, a null mService
			// after a disconnect also reaches the listener as RESULT_ERROR_REMOTE_ERROR.
			logError(e);
			handleOnConsumeResult(pid, units, DorveniaResult.RESULT_ERROR_REMOTE_ERROR, e.getMessage(), listener, isProcure);
		}
	}

	public boolean isPlanSubscribed(String productId) {
		return isSubscribed(productId, false);
	}

	public boolean isFreePlanSubscribed(String productId) {
		return isSubscribed(productId, true);
	}

	/**
	 * False stands alike for not usable, not subscribed and a failed service call, so callers
	 * cannot tell these apart.
	 */
	private boolean isSubscribed(String productId, boolean freePlan) {
		if (mDisposed || mAccountType == null) {
			return false;
		}
		String pid = fullProductId(productId);
		if (mAccountType == ACCOUNT_TYPE.GUEST) {
			return freePlan ? mGuestHandler.isFreePlanSubscribed(mAppKeyDigest, pid)
					: mGuestHandler.isPlanSubscribed(mAppKeyDigest, pid);
		}
		try {
			return freePlan ? mService.isFreePlanSubscribed(mAppKeyDigest, pid)
					: mService.isPlanSubscribed(mAppKeyDigest, pid);
		} catch (Exception e) {
			logError(e);
			return false;
		}
	}

	/** A product id that starts with "." is the app's own: the package name goes in front. */
	private String fullProductId(String productId) {
		// Example: in package com.example.app, ".apptime" becomes "com.example.app.apptime"; ids
		// without the leading dot, and null, pass through unchanged.
		return productId != null && productId.startsWith(".") ? mActivity.getPackageName() + productId : productId;
	}

	void handleOnConsumeResult(String productId, int units, int code, String message,
			final OnConsumeListener listener, boolean isProcure) {
		// Recorded first, even on success, so requestForPlanSubscribeFlow always targets the last
		// product metered.
		mProductId = productId;
		// Guest and service codes are brought into DorveniaResult terms first, so the switch and
		// the listener work with one set of codes.
		int response = toDorveniaCode(code);
		if (!isProcure) {
			LockHandler.LOCK_TYPE lockType = null;
			// Only these four refusals lock the app; other errors, such as a remote error, only
			// reach the listener.
			switch (response) {
			case DorveniaResult.RESULT_ERROR_PRODUCT_NOT_SUBSCRIBED:
				lockType = LockHandler.LOCK_TYPE.LOCK_TYPE_PRODUCT_NOT_BROUGHT;
				break;
			case DorveniaResult.RESULT_ERROR_INSUFFICIENT_BALANCE:
				lockType = LockHandler.LOCK_TYPE.LOCK_TYPE_INSUFFICIENT_BALANCE;
				break;
			case DorveniaResult.RESULT_ERROR_CONSUMPTION_NOT_ALLOWED:
				lockType = LockHandler.LOCK_TYPE.LOCK_TYPE_CONSUMPTION_NOT_ALLOWED;
				break;
			case DorveniaResult.RESULT_ERROR_CONSUMPITON_NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED:
				lockType = LockHandler.LOCK_TYPE.LOCK_TYPE_PAID_SUBSCRIPTION_REQUIRED;
				break;
			}
			if (lockType != null) {
				lockScreen(lockType, response);
			}
		}
		final DorveniaResult result = new DorveniaResult(response, message);
		logDebug(productId + " x" + units + ": " + result);
		if (listener != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onConsumeFinished(result);
				}
			});
		}
	}

	/** The consumption codes of ResultCodes become the DorveniaResult codes of the same name. */
	private static int toDorveniaCode(int code) {
		// Each range is mapped by its offset from the first code, so
		// ResultCodes.Consumption.KITTY_MISMATCH + 2 becomes
		// DorveniaResult.RESULT_ERROR_KITTY_MISMATCH + 2. This relies on both classes listing each
		// range in the same order without gaps. Codes outside the three cases are returned
		// unchanged.
		if (code == ResultCodes.Product.PRODUCT_NOT_SUBSCRIBED) {
			return DorveniaResult.RESULT_ERROR_PRODUCT_NOT_SUBSCRIBED;
		} else if (code >= ResultCodes.Consumption.KITTY_MISMATCH && code <= ResultCodes.Consumption.CURRENCY_MISMATCH) {
			return code - ResultCodes.Consumption.KITTY_MISMATCH + DorveniaResult.RESULT_ERROR_KITTY_MISMATCH;
		} else if (code >= ResultCodes.Consumption.NOT_ALLOWED && code <= ResultCodes.Consumption.NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED) {
			return code - ResultCodes.Consumption.NOT_ALLOWED + DorveniaResult.RESULT_ERROR_CONSUMPTION_NOT_ALLOWED;
		}
		return code;
	}

	/**
	 * Posted to the UI thread because callers include service callbacks; the lock type travels as
	 * its enum name, a plain string.
	 */
	void lockScreen(final LockHandler.LOCK_TYPE lockType, final int errorCode) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, LockActivity.class);
				intent.putExtra(Constants.INTENT_KEY_LOCK_CODE, lockType.name());
				intent.putExtra(Constants.INTENT_KEY_ERROR_CODE, errorCode);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Accounts on the service go to that app's plan chooser; guests, and a client not yet
	 * initialized, get WelcomeActivity with the dispose-after-subscribe flag set. mProductId is
	 * null if nothing has been metered yet.
	 */
	public void requestForPlanSubscribeFlow() {
		if (mAccountType == ACCOUNT_TYPE.DORVENIA) {
			Intent intent = new Intent(Constants.INTENT_ACTION_CHOOSE_PLAN);
			intent.setPackage(Constants.DORVENIA_APP_PACKAGE_NAME);
			intent.putExtra(Constants.INTENT_KEY_PRODUCT, mProductId);
			intent.putExtra(Constants.INTENT_KEY_APP_KEY_DIGEST, mAppKeyDigest);
			mActivity.startActivity(intent);
		} else {
			startWelcomeActivity(mProductId, true);
		}
	}

	private void startWelcomeActivity(String productId, boolean disposeAfterSub) {
		Intent intent = new Intent(mActivity, WelcomeActivity.class);
		intent.putExtra(Constants.INTENT_KEY_PRODUCT, productId);
		intent.putExtra(Constants.INTENT_KEY_APP_KEY_DIGEST, mAppKeyDigest);
		intent.putExtra(Constants.INTENT_KEY_APP, mActivity.getPackageName());
		intent.putExtra(Constants.INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE, disposeAfterSub);
		mActivity.startActivity(intent);
	}

	/**
	 * checkUsable throws before the tracker is touched, so app time is never tracked for a client
	 * that is uninitialized or disposed.
	 */
	public void startAppTime() throws DorveniaException {
		checkUsable();
		mAppTimeTracker.startAppTime();
	}

	public void stopAppTime() throws DorveniaException {
		checkUsable();
		mAppTimeTracker.stopAppTime();
	}

	private void checkUsable() throws DorveniaException {
		if (mDisposed) {
			throw new DorveniaException(DorveniaResult.RESULT_ERROR_OBJECT_DISPOSED, "Disposed");
		}
		if (mAccountType == null) {
			throw new DorveniaException(DorveniaResult.RESULT_ERROR_OBJECT_NOT_INITIALIZED, "Not initialized");
		}
	}

	/**
	 * Stops app time directly, without checkUsable, so dispose also works on a client that was
	 * never initialized. mDisposed is set last and never reset, so a new client is needed
	 * afterwards.
	 */
	public void dispose() {
		mAppTimeTracker.stopAppTime();
		if (mConnection != null) {
			mActivity.unbindService(mConnection);
			mConnection = null;
		}
		mService = null;
		LockHandler.disposeDorveniaApiClient();
		mDisposed = true;
	}
}
