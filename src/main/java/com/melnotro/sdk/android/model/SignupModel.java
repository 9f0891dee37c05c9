/*
 * Signs a user in through an external provider and then registers or logs them in with the
 * backend. init must run first: it creates the provider object, and signup, connect, disconnect
 * and onActivityResult only look it up. When the provider succeeds, the callback builds an
 * AuthInfo and calls register or login. Each of these posts through mAppModel.processHttpRequest,
 * stores the signup type in shared preferences, disposes the provider and saves the session into
 * the SessionModel. The result reaches listeners through notifyAuthSuccess or notifyAuthFailure.
 * signout reads the stored type back to sign the provider out, then resets the session.
 */
package com.melnotro.sdk.android.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroController.SignupType;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.model.signup.GoogleSignup;
import com.melnotro.sdk.android.model.signup.ISignup;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.util.Util;

import java.util.Locale;
import java.util.UUID;

public class SignupModel {

  private static final String TAG = "Dorvenia-SDK/" + SignupModel.class.getSimpleName();

  /**
   * Shared owner that supplies the application context, the HTTP call, the SessionModel and the
   * auth listeners.
   */
  private ApplicationModel mAppModel = null;

  /**
   * Set only by createSignup and read by getSignup and onActivityResult, so each init with GOOGLE
   * replaces the instance the other methods use.
   */
  private GoogleSignup mGoogleSignup;

  public SignupModel(ApplicationModel aAppModel) {
    mAppModel = aAppModel;
  }

  /**
   * isNewAccount chooses between register and login. country is optional and only fills the
   * currency and country fields of a new profile.
   */
  public void signup(final SignupType signupType, final boolean isNewAccount, final Country country) {
    final ISignup signup = getSignup(signupType);
    signup.signup(isNewAccount, new ISignup.SignupCallback() {
      @Override
      public void onSignupFailure(int aStatusCode, String aMessage) {
        mAppModel.notifyAuthFailure(aStatusCode, aMessage);
      }

      @Override
      public void onSignupSuccessful(SignupType type, String firstName, String lastName, String email,
          String accesstoken, String imageUrl) {
        // The method name is the enum name lower-cased with Locale.US, so GOOGLE always becomes
        // "google" whatever the device locale is.
        AuthInfo authInfo = new AuthInfo(email, accesstoken, type.toString().toLowerCase(Locale.US),
            Util.getDeviceId(mAppModel.getApplicationContext()));
        try {
          if (isNewAccount) {
            UserProfile up = new UserProfile();
            up.setFirstName(firstName);
            up.setLastName(lastName);
            up.setUserLocale(Util.getLocale());
            up.setImageUrl(imageUrl);
            // With a null country the new profile is sent without currency or country fields.
            if(country!=null) {
              up.setUserCurrency(country.getCurrency());
              up.setUserCountry(country.getCodeAlpha3());
              up.setUserCurrencyLabel(country.getCurrencyLabel());
            }
            register(authInfo, up, type, signup);
          } else {
            login(authInfo, type, signup);
          }

          // register and login both save into this same SessionModel, so one check covers both
          // paths.
          SessionModel sm = mAppModel.getSessionModel();
          // A register the server answers without a body stores no session to report.
          if (sm.getUserProfile() == null) {
            throw new MelnotroException(ResultCodes.General.SERVER_EMPTY_RESPONSE, "Oops, no session received from server");
          }
          mAppModel.notifyAuthSuccess(sm.getUserProfile().getFirstName(), sm.getUserProfile().getLastName(), mAppModel
                .getSessionModel().getSessionKey());
        }
        catch(MelnotroException e) {
          // Server errors from register or login and the missing-session case all arrive here and
          // reach listeners with the exception's code.
          Log.wtf(TAG, e);
          mAppModel.notifyAuthFailure(e.getCode(), e.getMessage());
        }
      }
    });
  }

  /**
   * Returns null for any type other than GOOGLE. The chained assignment also stores the object in
   * mGoogleSignup so later lookups find this same instance.
   */
  private ISignup createSignup(SignupType signupType) {
    ISignup signup = null;
    if (signupType == SignupType.GOOGLE) {
      signup = mGoogleSignup = new GoogleSignup();
    }
    return signup;
  }

  /**
   * Never creates anything: returns null before init or for any type other than GOOGLE.
   */
  private ISignup getSignup(SignupType signupType) {
    ISignup signup = null;
    if (signupType == SignupType.GOOGLE) {
      signup = mGoogleSignup;
    }
    return signup;
  }

  /**
   * Forwards every activity result to the Google provider, so init with GOOGLE must have run
   * first.
   */
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    mGoogleSignup.onActivityResult(requestCode, responseCode, intent);
  }

  public void signout() {
    Log.i(TAG, "signout");
    SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
    // register and login write this value with aType.toString(), so valueOf maps it back to the
    // same constant.
    String currentSignup = sharedPref.getString(Constants.PREF_KEY_SIGNUP_TYPE, null);
    if (currentSignup == null) {
      Log.e(TAG, "No current signup available!");
    }
    else {
      ISignup signup = getSignup(SignupType.valueOf(currentSignup));
      if (signup != null) {
        signup.signout();
      }
    }

    // Runs even when no type was stored: the session is cleared and listeners get code 1 with the
    // signed-out message.
    mAppModel.getSessionModel().reset();
    mAppModel.notifyAuthFailure(1, "Session Invalid or Expired. You are signed out!");
  }

  public void init(Activity aActivity, SignupType signupType) {
    ISignup signup = createSignup(signupType);
    if (signup != null) {
      signup.init(aActivity);
    }
  }

  public void connect(SignupType signupType) {
    ISignup signup = getSignup(signupType);
    if (signup != null) {
      signup.connect();
    }
  }

  public void disconnect(SignupType signupType) {
    ISignup signup = getSignup(signupType);
    if (signup != null) {
      signup.disconnect();
    }
  }

  /**
   * A non-zero status becomes a MelnotroException carrying the server's error code. On success the
   * profile saved is the one built locally, not one from the server.
   */
  public void register(AuthInfo aAuthInfo, UserProfile aUserProfile, SignupType aType, ISignup apSignup)
      throws MelnotroException {
    try {
      if (SignupType.AUTO_EMAIL == aType) {
        computeAutoEmailCredentials(aAuthInfo);
      }

      NetworkRequestObject networkObject = new NetworkRequestObject();
      networkObject.setAuthInfo(aAuthInfo);
      networkObject.setUserProfile(aUserProfile);

      NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_REGISTER),
          networkObject);
      if (nwRespnse.getStatus() != 0) {
        throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
      }

      SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
      SharedPreferences.Editor editor = sharedPref.edit();
      // commit writes synchronously, so signout can read the type as soon as this returns.
      editor.putString(Constants.PREF_KEY_SIGNUP_TYPE, aType.toString());
      editor.commit();

      if (apSignup != null) {
        apSignup.dispose();
      }
      // For SignupType.DORVENIA nothing is saved here, and a response without a body saves nothing
      // either.
      if (aType != SignupType.DORVENIA) {
        if (nwRespnse.getResponse() != null) {
          mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), aUserProfile);
        }
      }
    }
    catch(MelnotroException be) {
      throw be;
    }
    catch(Exception e) {
      throw new MelnotroException(e);
    }
  }

  /**
   * Mutates aAuthInfo in place. A fresh random nonce means each call produces different
   * credentials for the same user and device.
   */
  private void computeAutoEmailCredentials(AuthInfo aAuthInfo) {
    // Credentials are the MD5 of identifier, nonce, device id and salt joined by ':'
    aAuthInfo.setNonce(generateNonce());
    aAuthInfo.setVersion("1");
    String computedVerifier = SecurityUtil.generateMd5Hash(aAuthInfo.getIdentifier() + ":" + aAuthInfo.getNonce() + ":"
        + aAuthInfo.getDeviceId() + ":" + "AUTO_EMAIL_SALT_PLACEHOLDER");

    aAuthInfo.setCredentials(computedVerifier);
  }

  private String generateNonce() {
    // A random UUID in its 36-character string form.
    return UUID.randomUUID().toString();
  }

  /**
   * Sends only the AuthInfo and, unlike register, saves the profile the server returns together
   * with the session.
   */
  public void login(AuthInfo aAuthInfo, SignupType aType, ISignup apSignup) throws MelnotroException {
    try {
      NetworkRequestObject networkObject = new NetworkRequestObject();
      networkObject.setAuthInfo(aAuthInfo);

      NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_LOGIN),
          networkObject);
      if (nwRespnse.getStatus() != 0) {
        throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
      }

      SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString(Constants.PREF_KEY_SIGNUP_TYPE, aType.toString());
      editor.commit();

      if (apSignup != null) {
        apSignup.dispose();
      }
      System.out.println(mAppModel);
      System.out.println(mAppModel.getSessionModel());
      // A status-0 reply without a response body throws here, and the generic catch wraps it as a
      // MelnotroException.
      mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), nwRespnse.getResponse().getUserProfile());
    }
    catch(MelnotroException be) {
      throw be;
    }
    catch(Exception e) {
      throw new MelnotroException(e);
    }
  }
}
