/*
 * Turns an integer API id into an absolute endpoint URL by appending a fixed path to the
 * production base URL from ConfigHandler. Callers pass one of the constants below. The base URL is
 * read on every call, so the config must be loaded before any request. An id without a case
 * returns null.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.config.ConfigHandler;

public class URLMapper {
  /**
   * These ids are used only as switch keys, so each must stay distinct and have a matching case in
   * getURL.
   */
  public static final int API_LOGIN = 1;
  public static final int API_REGISTER = 2;
  public static final int API_APPS_SYNC = 3;
  public static final int API_SYNC = 4;
  public static final int API_INIT_APP = 5;
  public static final int API_APPS = 6;
  public static final int API_KITTY_ADD = 7;
  public static final int API_KITTY_BALANCE = 8;
  public static final int API_KITTY_STORES = 9;
  public static final int API_PLAN = 10;
  public static final int API_ACCOUNT_UPDATE = 11;
  public static final int API_ACCOUNT_PROFILE = 12;
  public static final int API_ACCOUNT_SECURE = 13;
  public static final int API_AVAILABLE_UNITS = 14;
  public static final int API_CONSUME = 15;
  public static final int API_PROCURE = 16;
  public static final int API_ANALYTICS = 17;
  public static final int API_ANALYTICS_TRANSACTIONS = 18;
  public static final int API_APP_AUTH = 19;
  public static final int API_NEW_APPS = 20;
  public static final int API_TRENDING_APPS = 21;
  public static final int API_RECOMMENDED_APPS = 22;
  public static final int API_PAYIN_SKUS = 23;

  /**
   * Concatenates base and path directly: with a base "B", API_LOGIN gives "B/auth/preauth/login".
   * A base ending in '/' therefore gives a double slash.
   */
  public static String getURL(int path) {
    String prodUrl = ConfigHandler.getConfig().getAppSDK().getProdUrl();
    String url = null;

    switch(path) {
      // Login and register use the /auth/preauth paths, which the SignupModel calls before any
      // session exists. Every other id maps under /api.
      case API_LOGIN:
        url = prodUrl + "/auth/preauth/login";
        break;
      case API_REGISTER:
        url = prodUrl + "/auth/preauth/register";
        break;
      case API_APPS_SYNC:
        url = prodUrl + "/api/user/appsSync";
        break;
      case API_SYNC:
        url = prodUrl + "/api/user/sync";
        break;
      case API_INIT_APP:
        url = prodUrl + "/api/user/initApp";
        break;
      case API_APPS:
        url = prodUrl + "/api/user/apps";
        break;
      case API_KITTY_ADD:
        url = prodUrl + "/api/user/credit";
        break;
      case API_KITTY_BALANCE:
        url = prodUrl + "/api/user/balance";
        break;
      case API_KITTY_STORES:
        url = prodUrl + "/api/meta/kittyStores";
        break;
      case API_PLAN:
        url = prodUrl + "/api/user/plan";
        break;
      case API_ACCOUNT_UPDATE:
        url = prodUrl + "/api/account/update";
        break;
      case API_ACCOUNT_PROFILE:
        url = prodUrl + "/api/account/profile";
        break;
      case API_ACCOUNT_SECURE:
        url = prodUrl + "/api/account/secure";
        break;
      case API_AVAILABLE_UNITS:
        url = prodUrl + "/api/user/availableUnits";
        break;
      case API_CONSUME:
        url = prodUrl + "/api/user/consume";
        break;
      case API_PROCURE:
        url = prodUrl + "/api/user/procure";
        break;
      case API_ANALYTICS:
        url = prodUrl + "/api/user/analytics";
        break;
      case API_ANALYTICS_TRANSACTIONS:
        url = prodUrl + "/api/user/transactions";
        break;
      case API_APP_AUTH:
        url = prodUrl + "/api/user/appAuth";
        break;
      case API_NEW_APPS:
        url = prodUrl + "/api/user/newApps";
        break;
      case API_TRENDING_APPS:
        url = prodUrl + "/api/user/trendingApps";
        break;
      case API_RECOMMENDED_APPS:
        url = prodUrl + "/api/user/recommendedApps";
        break;
      case API_PAYIN_SKUS:
        url = prodUrl + "/api/user/payinSkus";
        break;
      // Returns null at once instead of falling through, so a caller passing an unknown id
      // receives a null URL.
      default:
        return null;
    }
    return url;
  }
}
