/*
 * Logs in on a background thread and reports the outcome only through ApplicationModel's auth
 * callbacks, never by return value or exception. The call returns at once. On status 0 the
 * returned session and the given profile are stored before success is announced, so listeners find
 * the new key already saved.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.UserProfile;

/**
 * Model of SDK for handling login
 */
public class LoginModel {
	private final String TAG = "Storefront-SDK/" + getClass().getSimpleName();

	private ApplicationModel mAppModel;

	public LoginModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
	}


	/**
	 * Log-in
	 *
	 * @param authInfo
	 * @param userProfile
	 */
	public void login(final AuthInfo authInfo, final UserProfile userProfile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					NetworkRequestObject networkObject = new NetworkRequestObject();
					// Only AuthInfo is sent, with no Context or session key.
					networkObject.setAuthInfo(authInfo);

					NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_LOGIN),
							networkObject);

					if (nwRespnse.getStatus() == 0) {
						mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), userProfile);
						mAppModel.notifyAuthSuccess(userProfile.getFirstName(), userProfile.getLastName(), nwRespnse
								.getResponse().getSession().getSessionKey());

					} else {
						mAppModel.notifyAuthFailure(nwRespnse.getErrorCode(), nwRespnse.getMessage());
					}

				} catch (MelnotroException be) {
					Log.wtf(TAG, be);
					// A missing response body or session on status 0 throws NullPointerException,
					// which the next catch reports as SYSTEM_ERROR.
					mAppModel.notifyAuthFailure(be.getCode(), be.getMessage());

				} catch (Exception e) {
					Log.wtf(TAG, e);
					mAppModel.notifyAuthFailure(ResultCodes.General.SYSTEM_ERROR, e.getMessage());
				}

			}
		}).start();
	}

}
