/*
 * Static helpers that read and write the SDK's SQLite tables through the DAOs of a DatabaseHelper.
 * App auth responses are looked up by key digest or by app, developer and store ids. Available
 * units are keyed by developer, store, app and product ids and saved with an upsert that reuses an
 * existing row's id. Consume events are created, counted, fetched in batches by their free-plan
 * flag and deleted. The id-based lookups and the event count turn a SQLException into null or
 * zero, while the writes and getConsumeEvents pass it to the caller.
 */
package com.melnotro.sdk.android.model.db;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class DBUtil {
	
	
	private final static String TAG = "Dorvenia-SDK/" + DBUtil.class.getSimpleName();
	
	/**
	 * A SQLException is logged and then treated like no match, so both cases end in a
	 * MelnotroException with the NOT_FOUND code rather than a null. When several rows share the
	 * digest, the first row the query returns wins.
	 */
	public static AppAuthResponse getAppAuthResponse(DatabaseHelper databaseHelper, String appKeyDigest) throws MelnotroException {
		
	    List<AppAuthResponse> listResponses = null;
		
		try {
		    listResponses = databaseHelper.getAppAuthResponseDao().queryForEq(DatabaseHelper.COLOUMN_APP_KEY_DIGEST, appKeyDigest);
		} catch (SQLException e) {
		    Log.wtf(TAG, e);
		}
		if (listResponses == null || listResponses.isEmpty()) {
	        throw new MelnotroException(ResultCodes.Security.AppAuth.NOT_FOUND, "App auth not done or not available!");
		}
		return listResponses.get(0);
	}
    
    /**
     * Unlike the digest overload, a missing row or a query failure yields null here instead of an
     * exception, so callers must null-check.
     */
    public static AppAuthResponse getAppAuthResponse(DatabaseHelper databaseHelper, String appId, String developerId, String storeId) throws MelnotroException {
        Log.d(TAG, "getAppAuthResponse appId: " + appId + " ,developerId: " + developerId + " ,storeId: " + storeId);
        
        List<AppAuthResponse> listResponses = null;
        
        try {
            Dao<AppAuthResponse, Integer> dao = databaseHelper.getAppAuthResponseDao();
            
            PreparedQuery<AppAuthResponse> preparedQuery = dao.queryBuilder().where().eq(DatabaseHelper.COLOUMN_APP_ID, appId)
                                                                          .and().eq(DatabaseHelper.COLOUMN_DEVELOPER_ID, developerId)
                                                                          .and().eq(DatabaseHelper.COLOUMN_STORE_ID, storeId)
                                                                          .prepare();
            
            listResponses = dao.query(preparedQuery);
        } catch(SQLException e) {
            Log.wtf(TAG, e);
        }
        return (listResponses == null || listResponses.isEmpty()) ? null : listResponses.get(0);
    }
    
    /**
     * ORMLite's createOrUpdate chooses between insert and update by the object's id, not by the
     * app or digest columns.
     */
    public static void createOrUpdate(DatabaseHelper databaseHelper, AppAuthResponse appAuthRes) throws SQLException {
        Log.d(TAG, "createOrUpdate, AppAuthResponse: " +  appAuthRes);
        databaseHelper.getAppAuthResponseDao().createOrUpdate(appAuthRes);
    }
    
    /**
     * Returns the first row matching all four ids, or null when none matches or the query throws,
     * so a database error looks the same as a missing record.
     */
    public static AvailableUnit getAvailableUnits(DatabaseHelper helper, String developerId, String storeId, String appId, String productId) {
        AvailableUnit availableUnit = null;
        try {
            Dao<AvailableUnit, Integer> dao = helper.getAvailableUnitsDao();
            
            PreparedQuery<AvailableUnit> preparedQuery = dao.queryBuilder().where().eq(DatabaseHelper.COLOUMN_DEVELOPER_ID, developerId)
                                                                          .and().eq(DatabaseHelper.COLOUMN_STORE_ID, storeId)
                                                                          .and().eq(DatabaseHelper.COLOUMN_APP_ID, appId)
                                                                          .and().eq(DatabaseHelper.COLOUMN_PRODUCT_ID, productId)
                                                                          .prepare();
            
            List<AvailableUnit> listAvailableUnits = dao.query(preparedQuery);
            availableUnit = (listAvailableUnits == null || listAvailableUnits.isEmpty()) ? null : listAvailableUnits.get(0);
        } catch(SQLException e) {
            Log.wtf(TAG, e);
        }
        return availableUnit;
    }

    public static void createOrUpdate(DatabaseHelper helper, AvailableUnit newAu) throws SQLException {
        Log.d(TAG, "createOrUpdate, Available Units: " + newAu);
        // Called first so that the values it computes are part of what gets written.
        newAu.computeAvailUnits();
        AvailableUnit oldAu = getAvailableUnits(helper, newAu.getDeveloperId(), newAu.getStoreId()
                                                    , newAu.getAppId(), newAu.getProductId());
        Dao<AvailableUnit, Integer> dao = helper.getAvailableUnitsDao();
        if (oldAu == null) {
            Log.d(TAG, "old AU doest not exist creating new one");
            dao.create(newAu);
        } else {
            Log.d(TAG, "Updating old AU");
            // Copying the existing row's id onto newAu makes the update overwrite that row instead
            // of inserting a second row for the same four ids; newAu itself is changed by this.
            newAu.setId(oldAu.getId());
            dao.update(newAu);
        }
    }

    /**
     * Updates by the id already set on au, so au should come from a query or have had its id
     * copied as in createOrUpdate.
     */
    public static void update(DatabaseHelper helper, AvailableUnit au) throws SQLException {
        Log.d(TAG, "update, Available Units: " + au);
        helper.getAvailableUnitsDao().update(au);
    }
    
    public static void delete(DatabaseHelper helper, String developerId, String storeId, String appId, String productId) throws SQLException {
        Log.d(TAG, "delete, availableUnits");
        // Looks the row up by its four ids first; when nothing matches, no delete is issued and no
        // error is raised.
        AvailableUnit au = getAvailableUnits(helper, developerId, storeId, appId, productId);
        if (au != null) {
            helper.getAvailableUnitsDao().delete(au);
        }
    }
    
    public static void create(DatabaseHelper helper, ConsumeEvent ce) throws SQLException {
        Log.d(TAG, "create, consumeEvent: " + ce);
        helper.getConsumeEventDao().create(ce);
    }
    
    /**
     * Counts rows whose free-plan flag equals isFreePlanEvent. A SQLException is swallowed without
     * logging and the result stays 0, which callers cannot tell apart from an empty table.
     */
    public static long countOfConsumeEvents(DatabaseHelper helper, boolean isFreePlanEvent) {
        long countOf = 0;

        Dao<ConsumeEvent, Integer> dao;
        try {
            dao = helper.getConsumeEventDao();

            // The column name must match the ConsumeEvent field name.
            countOf = dao.queryBuilder().where()
                    .eq(ConsumeEvent.COLOUMN_IS_FREE_PLAN_EVENT, isFreePlanEvent).countOf();

        } catch (SQLException e) {

        }

        return countOf;
    }
    
    /**
     * Fetches at most count events with the given flag, in whatever order the database returns
     * them. Unlike countOfConsumeEvents, it lets a SQLException reach the caller.
     */
    public static List<ConsumeEvent> getConsumeEvents(DatabaseHelper helper, int count, boolean isFreePlanEvent) throws SQLException {
        PreparedQuery<ConsumeEvent> preparedQuery = helper.getConsumeEventDao().queryBuilder()
                                                         .limit((long) count).where().eq(ConsumeEvent.COLOUMN_IS_FREE_PLAN_EVENT, isFreePlanEvent)
                                                         .prepare();
        return helper.getConsumeEventDao().query(preparedQuery);
    }
    
    /**
     * Deletes the given events by their ids in a single DAO call.
     */
    public static void delete(DatabaseHelper helper, List<ConsumeEvent> consumeEvents) throws SQLException {
        Log.d(TAG, "delete, consumeEvent: " + consumeEvents);
        helper.getConsumeEventDao().delete(consumeEvents);
    }
}
