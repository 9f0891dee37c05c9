package com.melnotro.sdk.android.model.signup;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.util.StringUtil;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Signs in through Google Plus on a GoogleApiClient, then fetches an OAuth token on a worker
 * thread and reports through SignupCallback. init must run first; the other methods use
 * mGoogleApiClient without a null check.
 */
public class GoogleSignup implements ISignup,
		GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	private final String TAG = getClass().getSimpleName();

	private Activity mActivity;
	private SignupCallback mCallback;

	private GoogleApiClient mGoogleApiClient;

	private String mEmail;
	private String mGivenName;
    private String mFamilyName;
    private String mImageUrl;
    private String mLocation;

	private boolean mIsNewAccount;

    private final String EMAIL_SCOPE = "email";
    private final String LOGIN_SCOPE = "https://www.googleapis.com/auth/plus.login";
	
	private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    /* Is there a ConnectionResult resolution in progress? */
    private static final int STATE_IN_PROGRESS = 2;
    /**
     * STATE_SIGN_IN tells onConnectionFailed to keep resolving errors. STATE_IN_PROGRESS means a
     * resolution is already showing, so later failures are only reported and not resolved again.
     */
    private int mSignInProgress = STATE_DEFAULT;

    private int mSignInError = 0;
    private PendingIntent mSignInIntent;
	
	@Override
	public void init(Activity activity) {
		mActivity = activity;
		Log.d(TAG, "Initialising the Google Signup Object");
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(new Scope(EMAIL_SCOPE))
                .build();
	}

	@Override
	public void signup(boolean isNewAccount, SignupCallback callback) {
		if (mActivity == null) {
			Log.e(TAG, "Danger. Activity is null");
			callback.onSignupFailure(ERROR_SERVICE_UNAVAILABLE,
					"Try again restarting the app.");
			return;
		}
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (result != ConnectionResult.SUCCESS) {
			// Reported as user-cancelled so the caller can offer other signups, while the dialog
			// lets the user repair Play services.
			callback.onSignupFailure(ERROR_USER_CANCELLED,
					"Install/Enable Google play services or Try other signup.");
			GooglePlayServicesUtil.getErrorDialog(result, mActivity, 101).show();
			return;
		}
        mCallback = callback;
		mIsNewAccount = isNewAccount;
        // A connect already under way will reach onConnected or onConnectionFailed by itself, so
        // no resolution is started and the caller is told to retry.
        if (!mGoogleApiClient.isConnecting()) {
            // Uses whatever resolution the last onConnectionFailed stored. With none and no
            // recoverable error, the connection is restarted.
            resolveSignInError();
        } else {
            if (mCallback != null) {
                mCallback.onSignupFailure(ERROR_SERVICE_UNAVAILABLE,
                        "Still connecting! Try after sometime.");
            }
        }
	}

	@Override
	public void signout() {
		Log.i(TAG, "signout..."  + mGoogleApiClient);
        try {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        } catch(Exception e) {

        }

	}
	
	@Override
	public void connect() {
		Log.i(TAG, "connect");
		mGoogleApiClient.connect();
	}
	
	@Override
	public void disconnect() {
		Log.i(TAG, "disconnect");
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public MelnotroController.SignupType getType() {
		return MelnotroController.SignupType.GOOGLE;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		try {
			// A connection with no pending signup, such as one after dispose, clears the default
			// account. It also sets STATE_SIGN_IN so later failures get resolved.
			if (mCallback == null) {
				Log.d(TAG, "No callback available, exiting the onConnected callback");
				signout();
                mSignInProgress = STATE_SIGN_IN;
				return;
			}
			// We've resolved any connection errors.  mGoogleApiClient can be used to
            // access Google APIs on behalf of the user.
			mEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
			if (mEmail == null) {
				mCallback.onSignupFailure(ERROR_GENERIC,
						"Google connect error - Cannot retrieve email address. " +
						"Try later or other login options.");
				return;
			}

            // Profile fields are fetched only for new accounts. On sign-in they keep whatever an
            // earlier onConnected stored, possibly null.
            if (mIsNewAccount) {
                Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                Log.d(TAG, "Google current user: " + currentUser);
                if (currentUser == null) {
                    // We would still continue the signup with just the email.
                    Log.i(TAG, "No profile data from Google.  ");

                    // Falls back to the part of the email before "@", so "name@domain" gives
                    // "name". Without "@", indexOf returns -1 and substring throws into the catch
                    // below.
                    mGivenName = mEmail.substring(0, mEmail.indexOf("@"));
                    mFamilyName = null;
                    mImageUrl = null;
                    mLocation = null;
                } else {
                    if (StringUtil.isEmpty(currentUser.getName().getGivenName())) {
                        mGivenName = mEmail.substring(0, mEmail.indexOf("@"));
                    } else {
                        mGivenName = currentUser.getName().getGivenName();
                    }
                    mFamilyName = currentUser.getName().getFamilyName();
                    if (currentUser.getImage() != null) {
                        mImageUrl = currentUser.getImage().getUrl() ;
                    } else {
                        mImageUrl = null;
                    }

                    mLocation = currentUser.getCurrentLocation() ;
                }
            }

			Log.i(TAG, "Email: " + mEmail);
            Log.i(TAG, "given name: " + mGivenName);
            Log.i(TAG, "family name: " + mFamilyName);
            Log.i(TAG, "imageUrl: " + mImageUrl);
            Log.i(TAG, "location: " + mLocation);

			// GoogleAuthUtil.getToken blocks and must not run on the main thread, so the fetch is
			// moved off it.
			getAndUseAuthTokenInAsync(mEmail, mGivenName, mFamilyName, mImageUrl, mLocation);
		} catch(Exception e) {
			// Any failure here, including a substring error on the email, is reported as generic.
			Log.wtf(TAG, e);
			if (mCallback != null) {
				mCallback.onSignupFailure(ERROR_GENERIC, e.getMessage());
			}
		}
        // The null-email return above skips this reset, so the state stays as it was.
        mSignInProgress = STATE_DEFAULT;
	}

	void getAndUseAuthTokenInAsync(final String email, final String givenName,
            final String familyName, final String imageUrl, final String location) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getAndUseAuthTokenBlocking(email, givenName, familyName, imageUrl, location);
            }
        });
        // Starts a new thread on every call. Callbacks fired from getAndUseAuthTokenBlocking run
        // on that thread, not the main thread.
        thread.start();
	}

	void getAndUseAuthTokenBlocking(String email,
            String givenName, String familyName, String imageUrl, String location) {
		// Read once: dispose may clear mCallback on another thread while the token is fetched, and
		// the result then still reaches the callback that asked for it. None left means no one asks.
		final SignupCallback callback = mCallback;
		if (callback == null) {
			return;
		}
		try {
			// The "oauth2:" prefix is followed by space-separated scopes: the login scope, then
			// "email".
			String scopes = "oauth2:" + LOGIN_SCOPE + " " + EMAIL_SCOPE;
            String token = GoogleAuthUtil.getToken(
                    mActivity, Plus.AccountApi.getAccountName(mGoogleApiClient), scopes);
            if (StringUtil.isEmpty(token)) {
				// No auth token found, try other signup mechanisms.
				callback.onSignupFailure(ERROR_GENERIC,
						"Google connect error - Cannot retrieve auth token. " +
						"Try later or other login options.");
			} else {
				callback.onSignupSuccessful(getType(),
                        givenName, familyName, email, token, imageUrl);
			}
		} catch (final GooglePlayServicesAvailabilityException playEx) {
			// Both recoverable cases use request code 3002. On RESULT_OK, onActivityResult retries
			// the token fetch with the stored profile fields. This runs on the worker thread, so the
			// dialog is made and shown on the main thread; cancelling it fails the signup.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog alert = GooglePlayServicesUtil.getErrorDialog(
							playEx.getConnectionStatusCode(),
							mActivity, Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									callback.onSignupFailure(ERROR_USER_CANCELLED, "Permission denied: User cancelled.");
								}
							});
					alert.show();
				}
			});
		} catch (UserRecoverableAuthException userAuthEx) {
			// Start the user recoverable action using the intent returned by
			// getIntent()
			mActivity.startActivityForResult(userAuthEx.getIntent(), Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN);
		} catch (Exception e) {
			// No auth token found, try other signup mechanisms.
			callback.onSignupFailure(ERROR_GENERIC,
					"Google connect error - Cannot retrieve auth token. " +
							"Try later or other login options.");
		}
	}
	
	@Override
	public void dispose() {
		// Only the callback is dropped and the client stays connected. Later onConnected calls
		// take the no-callback path and sign out.
		mCallback  = null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " +
				result.getErrorCode() + " result: " + result);
        boolean isResolveSignin = false;
		// While a resolution is showing, the new result is not stored, so the pending intent and
		// error code are kept.
		if( mSignInProgress != STATE_IN_PROGRESS ) {
            // Store the ConnectionStatus so that we can resolve it later
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();

            if ( mSignInProgress == STATE_SIGN_IN ) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
                isResolveSignin = true;
            }
        }
        // Reached when no resolution was started here. The decision uses the last stored error
        // code, which is not updated while a resolution is in progress. SIGN_IN_REQUIRED maps to
        // user-cancelled.
        if (!isResolveSignin) {
            if (mCallback != null) {
                int error = ERROR_GENERIC;
                if (mSignInError == ConnectionResult.SIGN_IN_REQUIRED) {
                    error = ERROR_USER_CANCELLED;
                }
                mCallback.onSignupFailure(error, "Google connect error. " +
                        "Try later or other login options.");
            }
        }
    }

    private void resolveSignInError() {
        Log.d(TAG, "resolveSignInError, mSignInIntent: "
                + mSignInIntent + " ,mSignInError: "  + mSignInError);
        if( mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or
            // resolve an error.  For example if the user needs to
            // select an account to sign in with, or if they need to consent
            // to the permissions your app is requesting.

            try {
                // Send the pending intent that we stored on the most recent
                // onConnectionFailed callback.  This will allow the user to
                // resolve the error currently preventing our connection to
                // Google Play services.
                mSignInProgress = STATE_IN_PROGRESS;
                // Request code 3001 is handled in onActivityResult, which reconnects on success.
                mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(),
                        Constants.ACTIVITY_REQUEST_GOOGLE_PLUS, null, 0, 0, 0);
            } catch( IntentSender.SendIntentException e ) {
                Log.i(TAG, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                // The reconnect produces a fresh onConnectionFailed, which resolves again because
                // the state is STATE_SIGN_IN.
                mGoogleApiClient.connect();
            }
        } else if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            // Google Play services is giving us an error that it can resolve,
            // but we don't have an intent passed to us, so use the error to
            // create the dialog
            GooglePlayServicesUtil.getErrorDialog(mSignInError, mActivity, 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e(TAG, "Google Play services resolution cancelled");
                            mSignInProgress = STATE_DEFAULT;
                            if (mCallback != null) {
                                mCallback.onSignupFailure(ERROR_USER_CANCELLED,
                                        "Google connect error. " +
                                                "Try later or other login options.");
                            }
                        }
                    }).show();
        } else {
            // No intents and no recoverable errors, so we just try from the beginning.
            mSignInProgress = STATE_DEFAULT;
            // disconnect only acts when connected, so this also works from a half-connected or
            // failed state.
            disconnect();
            connect();
        }
    }

    // Called from the activity onActivityResult call.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult {requestCode: "
                + requestCode + ", resultCode: " + resultCode + ", data: " + data + "}");
        switch(requestCode) {
            case Constants.ACTIVITY_REQUEST_GOOGLE_PLUS:
                if( resultCode == Activity.RESULT_OK ) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    mSignInProgress = STATE_SIGN_IN;
                    // Re-attempt the connection after the resolution.
                    if (!mGoogleApiClient.isConnecting()) {
                        // Disconnecting first forces a new attempt, so the resolved account is
                        // picked up.
                        disconnect();
                        connect();
                    }
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    mSignInProgress = STATE_DEFAULT;
                    if (mCallback != null) {
                        mCallback.onSignupFailure(ERROR_USER_CANCELLED, "User cancelled.");
                    }
                }
                break;
            case Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN:
                if (resultCode == Activity.RESULT_OK) {
                    getAndUseAuthTokenInAsync(mEmail, mGivenName, mFamilyName, mImageUrl, mLocation);
                } else if (mCallback != null) {
                    mCallback.onSignupFailure(ERROR_USER_CANCELLED, "Permission denied: User cancelled.");
                }
                break;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately, whatever the suspension cause.
        mGoogleApiClient.connect();
    }
}
