/*
 * Three calls to the storefront server, each tied to the current session: crediting a top-up
 * transaction, reading the user's balances, and reading the SKUs of a payin. Each builds a Context
 * holding the session key from the shared session model, wraps it in a NetworkRequestObject, and
 * sends it through ApplicationModel to a URL from URLMapper. Status 0 means success. A non-zero
 * status becomes a MelnotroException with the server's code and message, and any other exception
 * is wrapped in one.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Transaction;

import java.util.List;

/**
 * Model of SDK for handling Kitty and related functionality
 */
public class KittyModel {
	private static final String TAG = "Storefront-SDK/" + KittyModel.class.getSimpleName();

	/**
	 * Shared application model that supplies both the session key and the HTTP transport for every
	 * call here.
	 */
	private ApplicationModel mAppModel;

	public KittyModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
	}

	/**
	 * Credit topup amount for the signed-in user
	 *
	 * @param transaction
	 * @throws MelnotroException
	 */
	public void creditTopup(Transaction transaction) throws MelnotroException {
		try {
			Context context = new Context();
			// The key is read at call time, so a later login or reset is picked up. It is null
			// when no session has been saved.
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			networkObject.setTransaction(transaction);

			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_KITTY_ADD), networkObject);
			// Status 0 is success and the credit returns nothing; any other status becomes a
			// MelnotroException carrying the server's error code and message.
			if (nwRespnse.getStatus() == 0) {
				// Nothing
			} else {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			// Rethrown as is so the catch-all below does not wrap it again and hide the server's
			// error code.
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	/**
	 * Get all balances for the signed-in user
	 *
	 * @throws MelnotroException
	 */
	public List<Balance> getBalances() throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_KITTY_BALANCE), networkObject);
			if (nwRespnse.getStatus() == 0) {
				// A successful reply with no response body returns null rather than an empty list,
				// so callers must handle null.
				return nwRespnse.getResponse() == null ? null : nwRespnse.getResponse().getBalances();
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
	 * Get all payin skus for a payin
	 *
	 * @param payinId
	 * @throws MelnotroException
	 */
	public List<PayinSku> getPayinSkus(String payinId) throws MelnotroException {
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			// The payin is identified through the Context, next to the session key, not in the
			// URL.
			context.setPayinId(payinId);

			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);

			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_PAYIN_SKUS), networkObject);
			if (nwRespnse.getStatus() == 0) {
				return nwRespnse.getResponse() == null ? null : nwRespnse.getResponse().getPayinSkus();
			} else {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

}
