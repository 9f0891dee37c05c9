/*
 * Fetches an app's plan list or product list from the appsSync endpoint, using the current session
 * key from the SessionModel. Both methods build the same request context. On a non-zero status or
 * any exception they return a new empty list instead of throwing.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;

import java.util.ArrayList;
import java.util.List;

public class SyncModel {

  private static final String TAG = "Dorvenia-SDK/" + SyncModel.class.getSimpleName();

  private ApplicationModel mAppModel = null;

  public SyncModel(ApplicationModel aAppModel) {
    mAppModel = aAppModel;
  }

  /**
   * Returns the server's plan list only when the status is 0. Every other status and every
   * exception ends in an empty ArrayList.
   */
  public List<Plan> getPlanList(App aApp) {
    try {
      Context context = new Context();
      context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
      context.setAppId(aApp.getAppId());
      context.setDeveloperId(aApp.getDeveloperId());

      NetworkRequestObject networkObject = new NetworkRequestObject();
      networkObject.setContext(context);

      NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC),
          networkObject);
      if (nwRespnse.getStatus() == 0) {
        return nwRespnse.getResponse().getPlanList();
      }
    }
    catch(Exception e) {
      // The exception is logged and swallowed, so callers cannot tell a failure from an app with
      // no plans.
      Log.wtf(TAG, e);
    }

    return new ArrayList<Plan>();
  }

  /**
   * Sends the same appsSync request as getPlanList but reads the product list, so each call is its
   * own round trip.
   */
  public List<Product> getProductList(App aApp) {
    try {
      Context context = new Context();
      context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
      context.setAppId(aApp.getAppId());
      context.setDeveloperId(aApp.getDeveloperId());

      NetworkRequestObject networkObject = new NetworkRequestObject();
      networkObject.setContext(context);

      NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_APPS_SYNC),
          networkObject);

      if (nwRespnse.getStatus() == 0) {
        return nwRespnse.getResponse().getProductList();
      }
    }
    catch(Exception e) {
      Log.wtf(TAG, e);
    }

    return new ArrayList<Product>();
  }

}
