/*
 * Keeps per-product unit balances in the local database and meters use against them. consume
 * checks a balance, deducts from it, stores an event and asks the Worker to push.
 * syncAvailableUnits rebuilds the balances from the server, and pushAllConsumeEvents sends the
 * stored events. These three are synchronized on the same instance, so a push or sync never
 * interleaves with a deduction. procure buys units on the server and then syncs.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Metered use. The units the user may consume are kept locally (the server's availableUnits rows),
 * checked and deducted here, and each use is stored as a ConsumeEvent that the Worker pushes to
 * the server in batches.
 */
public class UsageModel {
	private static final String TAG = "Dorvenia-SDK/" + UsageModel.class.getSimpleName();

	/**
	 * Supplies the database helper, session, HTTP calls, Worker, plans model and application
	 * context used by every method.
	 */
	private ApplicationModel mAppModel;

	public UsageModel(ApplicationModel aAppModel) {
		mAppModel = aAppModel;
	}

	/**
	 * A product id starting with "." is the app's own (e.g. ".apptime"), so the app id is put in
	 * front of it.
	 */
	private static String getFullProductId(String appId, String productId) {
		return productId != null && productId.startsWith(".") ? appId + productId : productId;
	}

	/**
	 * Product ids are expanded here, so callers may pass either the short dot form or the full id.
	 */
	public AvailableUnit getLocalAvailableUnit(String developerId, String storeId, String appId, String productId) {
		return DBUtil.getAvailableUnits(mAppModel.getDatabaseHelper(), developerId, storeId, appId,
				getFullProductId(appId, productId));
	}

	/**
	 * Replaces the local units with the server's and remembers the server's lastUpdate, so that
	 * later responses trigger a sync only when the server has moved on. Units belong to a session:
	 * before one is saved (a register or login response) there is nothing to sync. Synchronized with
	 * the pushes, so that an event is counted either by the server's rows or as a stored event.
	 */
	public synchronized void syncAvailableUnits() throws MelnotroException {
		// Without a session there is no request to make; the method returns quietly and leaves the
		// local rows as they are, so checkUnits then reports the product as not subscribed.
		if (!mAppModel.getSessionModel().isValidSession()) {
			return;
		}
		try {
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_AVAILABLE_UNITS), networkObject);
			// A non-zero status is the server's refusal; its error code and message are thrown as
			// they are, and the local rows stay untouched because nothing has been saved yet.
			if (nwRespnse.getStatus() != 0) {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
			mAppModel.saveAvailableUnits(nwRespnse.getResponse());
			// The server's rows count only the events it has taken: the stored ones stay deducted.
			for (ConsumeEvent ce : mAppModel.getDatabaseHelper().getConsumeEventDao().queryForAll()) {
				AvailableUnit au = DBUtil.getAvailableUnits(mAppModel.getDatabaseHelper(), ce.getDeveloperId(), ce.getStoreId(),
						ce.getAppId(), ce.getProductId());
				if (au != null) {
					au.deductUnits(ce.getConsumedUnits());
					DBUtil.update(mAppModel.getDatabaseHelper(), au);
				}
			}
			// The timestamp is stored only when the response has a body, the same body
			// saveAvailableUnits received above.
			if (nwRespnse.getResponse() != null) {
				Util.getSharedPref(mAppModel.getApplicationContext()).edit()
						.putLong(Constants.PREF_KEY_SYNC_LAST_UPDATE_TS, nwRespnse.getResponse().getLastUpdate()).commit();
			}
		} catch (MelnotroException be) {
			// MelnotroException is rethrown unchanged so that server codes survive; anything else,
			// such as a database error, is wrapped.
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	/**
	 * Only checks: nothing is deducted or recorded, though a missing balance can still trigger a
	 * server sync.
	 */
	public void canConsume(String developerId, String storeId, String appId, String productId, int units) throws MelnotroException {
		checkUnits(developerId, storeId, appId, productId, units);
	}

	/**
	 * The local unit, synced once when missing: none gives 1501, too few units 1602.
	 */
	private AvailableUnit checkUnits(String developerId, String storeId, String appId, String productId, int units) throws MelnotroException {
		AvailableUnit au = getLocalAvailableUnit(developerId, storeId, appId, productId);
		if (au == null) {
			Log.i(TAG, "Local AU not present, trying syncing");
			syncAvailableUnits();
			au = getLocalAvailableUnit(developerId, storeId, appId, productId);
		}
		if (au == null) {
			throw new MelnotroException(ResultCodes.Product.PRODUCT_NOT_SUBSCRIBED, "Oops, no plan subscribed for this product.");
		}
		// Example: with 3 units left, a request for 5 fails; with exactly 5 left it passes, since
		// only fewer than requested fails.
		if (au.getAvailUnits() < units) {
			throw new MelnotroException(ResultCodes.Consumption.INSUFFICIENT_BALANCE, "Oops, insufficient balance for this product.");
		}
		return au;
	}

	public synchronized void consume(String appKeyDigest, String productId, int units) throws MelnotroException {
		// The app auth stored for this key digest supplies the developer, store and app ids, so it
		// must already be in the database.
		AppAuthResponse appAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
		String appId = appAuth.getAppId();
		AvailableUnit au = checkUnits(appAuth.getDeveloperId(), appAuth.getStoreId(), appId, productId, units);
		// Decided before the deduction, from the balance row, and stored on the event so that
		// pushes follow either the slow or the fast ping config.
		boolean isFreePlanEvent = mAppModel.getPlansModel().isFreePlanSubscribed(au);
		try {
			// The deduction and the new event are written in one try, so a database failure
			// surfaces as MelnotroException.
			au.deductUnits(units);
			DBUtil.update(mAppModel.getDatabaseHelper(), au);

			ConsumeEvent ce = new ConsumeEvent();
			ce.setDeveloperId(appAuth.getDeveloperId());
			ce.setStoreId(appAuth.getStoreId());
			ce.setAppId(appId);
			// Uses the row's own product id, the full form, so pushed events and the re-deduction
			// in syncAvailableUnits find the same row.
			ce.setProductId(au.getProductId());
			ce.setConsumedUnits(units);
			ce.setEventTime(new Date());
			ce.setTransactionId(UUID.randomUUID().toString());
			ce.setTrackerCookie(au.getTrackerCookie());
			ce.setFreePlanEvent(isFreePlanEvent);
			DBUtil.create(mAppModel.getDatabaseHelper(), ce);
		} catch (Exception e) {
			throw new MelnotroException(e);
		}

		// App-time products also add to today's local total. Example: a stored "yyyy-MM-dd/30" for
		// today plus 5 units becomes 35, while a value from an earlier day counts as 0, giving 5.
		if (au.getProductId().endsWith(Constants.PRODUCT_APPTIME_SUFFIX)) {
			String key = appId + au.getProductId();
			updateLocalDailyUsage(key, getLocalDailyUsage(key) + units);
		}

		// Pushed after the time limit since the last push, at once when that has passed or the
		// events limit is reached.
		Config.ConsumePing ping = isFreePlanEvent ? ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig()
				: ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
		long prevPing = Util.getSharedPref(mAppModel.getApplicationContext())
				.getLong(isFreePlanEvent ? Constants.PREF_KEY_PREV_SLOW_CONSUME_PING_TS : Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS, 0);
		// Elapsed milliseconds are divided by 1000, treating getTimeLimit as seconds. Example: a
		// limit of 300 with the last push 120 s ago gives 180; a push 400 s ago gives -100, which
		// becomes 0. With no push recorded, prevPing is 0 and the push is immediate.
		long delay = ping.getTimeLimit() - (System.currentTimeMillis() - prevPing) / 1000;
		// Reaching the events limit for this plan kind also pushes at once, and the count includes
		// the event just stored.
		if (delay < 0 || DBUtil.countOfConsumeEvents(mAppModel.getDatabaseHelper(), isFreePlanEvent) >= ping.getEventsLimit()) {
			delay = 0;
		}
		mAppModel.getWorker().syncConsumeEvents((int) delay, isFreePlanEvent);
	}

	/**
	 * Buys the units on the server (the product's units as one event), then syncs the local units.
	 */
	public void procure(String appKeyDigest, String productId, int units) throws MelnotroException {
		// Unlike consume, nothing is checked or deducted locally: the server applies the purchase,
		// and the sync afterwards brings in the new balance.
		AppAuthResponse appAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
		try {
			String fullProductId = getFullProductId(appAuth.getAppId(), productId);
			Context context = new Context();
			context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
			context.setDeveloperId(appAuth.getDeveloperId());
			context.setStoreId(appAuth.getStoreId());
			context.setAppId(appAuth.getAppId());
			context.setProductId(fullProductId);
			ConsumeEvent ce = new ConsumeEvent();
			ce.setDeveloperId(appAuth.getDeveloperId());
			ce.setStoreId(appAuth.getStoreId());
			ce.setAppId(appAuth.getAppId());
			ce.setProductId(fullProductId);
			ce.setConsumedUnits(units);
			ce.setEventTime(new Date());
			ce.setTransactionId(UUID.randomUUID().toString());
			NetworkRequestObject networkObject = new NetworkRequestObject();
			networkObject.setContext(context);
			// The purchase travels as a single consume event carrying the requested units and a
			// new transaction id.
			networkObject.addConsumeEvent(ce);
			NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_PROCURE), networkObject);
			if (nwRespnse.getStatus() != 0) {
				throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
			}
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
		// Runs only after the server accepted; an error here still propagates even though the
		// purchase has gone through.
		syncAvailableUnits();
	}

	/**
	 * Sends the stored events of the plan kind in batches of maxEventsForEachBatch, deleting each
	 * batch the server took. A refusal throws and keeps the rest.
	 */
	public synchronized void pushAllConsumeEvents(boolean isFreePlanEvent) throws MelnotroException {
		Config.ConsumePing ping = isFreePlanEvent ? ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig()
				: ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
		int batchSize = ping.getMaxEventsForEachBatch();
		try {
			// Example with a batch size of 50 and 120 stored events: sends 50, 50 and then 20, and
			// stops because 20 is less than a full batch. With exactly 100 events the third query
			// is empty and ends the loop.
			while (true) {
				List<ConsumeEvent> events = DBUtil.getConsumeEvents(mAppModel.getDatabaseHelper(), batchSize, isFreePlanEvent);
				if (events == null || events.isEmpty()) {
					return;
				}
				Context context = new Context();
				context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
				NetworkRequestObject networkObject = new NetworkRequestObject();
				networkObject.setContext(context);
				networkObject.setConsumeEvents(events);
				NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_CONSUME), networkObject);
				if (nwRespnse.getStatus() != 0) {
					throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
				}
				// Deleted only after the server accepted the batch, so after a failed push the
				// events remain to be sent later and syncAvailableUnits still deducts them.
				DBUtil.delete(mAppModel.getDatabaseHelper(), events);
				Log.d(TAG, "Consume events pushed: " + events.size());
				if (events.size() < batchSize) {
					return;
				}
			}
		} catch (MelnotroException be) {
			throw be;
		} catch (Exception e) {
			throw new MelnotroException(e);
		}
	}

	private static String today() {
		// Locale.US keeps the date's digits and form the same on every device, so stored and
		// current dates compare as plain strings.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Today's units stored under the key, 0 when none or stored on another day.
	 */
	private long getLocalDailyUsage(String key) {
		String usageValue = Util.getSharedPref(mAppModel.getApplicationContext()).getString(key, null);
		if (usageValue != null) {
			// The date is taken from before the slash and the count from after it, the form
			// updateLocalDailyUsage writes.
			String[] usageParts = usageValue.split("/");
			if (usageParts[0].equals(today())) {
				return Long.parseLong(usageParts[1]);
			}
		}
		return 0;
	}

	/**
	 * Stores today's units under the key as "date/units", the form StatsModel reads.
	 */
	public void updateLocalDailyUsage(String key, long units) {
		SharedPreferences sp = Util.getSharedPref(mAppModel.getApplicationContext());
		// commit writes synchronously, so the next read in consume sees the new total.
		sp.edit().putString(key, today() + "/" + units).commit();
	}
}
