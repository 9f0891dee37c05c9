/*
 * Fetches analytics data from the server through the shared ApplicationModel and, for
 * transactions, regroups the flat list by app. Each request builds a Context holding the session
 * key (plus developer, app and product ids for transactions), posts it via processHttpRequest, and
 * turns a non-zero status into a MelnotroException. getUsageAppTransactions builds on
 * getUsageTransactions, so it inherits its errors and adds only the grouping step done by
 * addUsageAppTrans.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.data.UsageSummary;
import com.melnotro.sdk.android.model.data.UsageTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over the analytics endpoints. Every call carries the current session key, and every
 * failure reaches the caller as a MelnotroException.
 */
public class AnalyticsModel
{
	private static final String   TAG  = "Dorvenia-SDK/" + AnalyticsModel.class.getSimpleName();
	/**
	 * Shared application model that supplies the session key and the HTTP path; set once in the
	 * constructor.
	 */
	private ApplicationModel mAppModel;

	public AnalyticsModel(ApplicationModel aAppModel)
	{
		mAppModel = aAppModel;
	}
		
	/**
	 * Sends only the session key. A non-zero response status becomes a MelnotroException carrying
	 * the server's error code and message.
	 */
	public List<UsageSummary> getUsageSummary()throws MelnotroException 
	{ 
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
            NetworkResponseObject nwRespnse =
				       mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_ANALYTICS), networkObject);
			if(nwRespnse.getStatus() != 0){
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			return nwRespnse.getResponse().getAnalyticsSummary();   //usage details
		} catch (MelnotroException be) {
			// Rethrown as is so the server's error code is not wrapped by the generic handler
			// below.
			throw be;
		} catch (Exception e) {
			// Any other failure, including a null response body reached through getResponse(), is
			// wrapped so callers only ever see MelnotroException.
			throw new MelnotroException(e);
		}
	}

	public List<UsageTransaction> getUsageTransactions(TransactionQuery query,
																	   String developerId,
																	   String appId,
																	   String productId)throws MelnotroException 
	{ 
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setDeveloperId(developerId);
			context.setAppId(appId);
			context.setProductId(productId);
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			// The query rides on the request object itself, not on the context that carries the
			// ids.
			networkObject.setTransactionQuery(query);
			NetworkResponseObject nwRespnse =
					mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_ANALYTICS_TRANSACTIONS),
							networkObject);
			if(nwRespnse.getStatus() != 0){
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			return nwRespnse.getResponse().getAnalyticTransactions();
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	public List<UsageAppTransactions> getUsageAppTransactions(TransactionQuery query,
			String developerId,
			String appId,
			String productId) throws MelnotroException
	{
		List<UsageTransaction> listUsageTrans = getUsageTransactions(query,
				developerId,
				appId,
				productId);
		// Stays null when the server returns null or an empty list, so callers get null rather
		// than an empty list in both cases.
		ArrayList<UsageAppTransactions> listUsageAppTrans = null; 
		if(listUsageTrans != null && listUsageTrans.size() != 0){
			listUsageAppTrans = new ArrayList<UsageAppTransactions>();
			// Groups keep the order in which each app id first appears; e.g. ids "A", "b", "a"
			// give two groups, A holding the first and third transaction and b the second.
			for(UsageTransaction usageTransaction : listUsageTrans){
				addUsageAppTrans(usageTransaction, listUsageAppTrans);
			}
		}
		return listUsageAppTrans;
	}

	/**
	 * Appends one transaction to the group for its app id, creating the group when none matches;
	 * the linear scan makes grouping n transactions cost up to n times the number of groups.
	 */
	private void addUsageAppTrans(UsageTransaction usageTransaction, List<UsageAppTransactions> listUsageAppTrans){
		UsageAppTransactions targetAppTrans = null;
		for(UsageAppTransactions usageAppTrans : listUsageAppTrans){
			// Matching ignores case, so a group keeps the spelling of the first transaction seen
			// for that app.
			if(usageTransaction.getAppId().equalsIgnoreCase(usageAppTrans.getApp().getAppId())){
				targetAppTrans = usageAppTrans;
				break;
			}
		}
		if(targetAppTrans == null){
			// A new group gets an App with only its id filled in from the transaction.
			targetAppTrans = new UsageAppTransactions();
			App app = new App();
			app.setAppId(usageTransaction.getAppId());
			targetAppTrans.setApp(app);
			listUsageAppTrans.add(targetAppTrans);
		}
		targetAppTrans.addProductUsageTransactions(usageTransaction);
	}
}
