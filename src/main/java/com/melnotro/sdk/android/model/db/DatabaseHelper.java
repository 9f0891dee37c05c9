/*
 * Opens the SDK's SQLite database through ORMLite and owns the tables for apps, available units,
 * app auth responses and consume events. The constructor names the database file and schema
 * version, onCreate builds the four tables, and onUpgrade rebuilds them from scratch when the
 * version rises. DAOs are created on first request and cached in fields for reuse. clearDB empties
 * every table while keeping its structure.
 */
package com.melnotro.sdk.android.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.dorvenia.sdk.android.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

    private static final String TAG = "Dorvenia-SDK/" + DatabaseHelper.class.getSimpleName();
    
    public static final String DATABASE_NAME = "dorvenia.db";
    /**
     * Raising this value runs onUpgrade on existing installs, which drops all four tables and
     * loses their rows.
     */
    public static final int DATABASE_VERSION = 2;
    
    /**
     * Column names used by DBUtil queries; each must equal the column name ORMLite uses for the
     * matching entity field, or those queries fail.
     */
    public static final String COLOUMN_DEVELOPER_ID = "developerId";
    public static final String COLOUMN_STORE_ID = "storeId";
    public static final String COLOUMN_APP_ID = "appId";
    public static final String COLOUMN_PRODUCT_ID = "productId";
    public static final String COLOUMN_APP_KEY_DIGEST = "appKeyDigest";

    /**
     * Cached DAOs, null until their getter is first called and reused afterwards.
     */
    private Dao<App, Integer> appDao;
    private Dao<AvailableUnit, Integer> availableUnitsDao;
    private Dao<AppAuthResponse, Integer> appAuthResponseDao;
    private Dao<ConsumeEvent, Integer> consumeEventDao;

    public DatabaseHelper(Context context) {
        // Passes the raw ormlite_config resource to ORMLite as its table configuration file; the
        // null is the optional cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            Log.d(TAG, "onCreate");
            // The tables are created in this order inside one try, so if one creation throws, the
            // tables after it are skipped and the error is only logged.
            TableUtils.createTable(connectionSource, App.class);
            TableUtils.createTable(connectionSource, AvailableUnit.class);
            TableUtils.createTable(connectionSource, AppAuthResponse.class);
            TableUtils.createTable(connectionSource, ConsumeEvent.class);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        Log.d(TAG, "onUpgrade, oldVer: " + oldVer + " ,newVer: " + newVer);
        // All four tables are dropped, so onCreate makes them again in the current schema; nothing
        // is migrated.
        try {
            // The true argument tells ORMLite to ignore drop errors, such as a table that does not
            // exist. Any SQLException that still escapes stops the remaining drops, yet onCreate
            // still runs.
            TableUtils.dropTable(connectionSource, App.class, true);
            TableUtils.dropTable(connectionSource, AvailableUnit.class, true);
            TableUtils.dropTable(connectionSource, AppAuthResponse.class, true);
            TableUtils.dropTable(connectionSource, ConsumeEvent.class, true);
        } catch (SQLException e) {
            Log.wtf(TAG, e);
        }
        onCreate(sqliteDatabase, connectionSource);
    }

    /**
     * Each DAO getter asks ORMLite for the DAO once and returns the cached instance on later
     * calls.
     */
    public Dao<App, Integer> getAppDao() throws SQLException {
        if (appDao == null) {
            appDao = getDao(App.class);
        }
        return appDao;
    }

    public Dao<AvailableUnit, Integer> getAvailableUnitsDao() throws SQLException {
        if (availableUnitsDao == null) {
            availableUnitsDao = getDao(AvailableUnit.class);
        }
        return availableUnitsDao;
    }
    
    /**
     * @return the appAuthResponse dao
     * @throws SQLException 
     */
    public Dao<AppAuthResponse, Integer> getAppAuthResponseDao() throws SQLException {
        if (appAuthResponseDao == null) {
            appAuthResponseDao = getDao(AppAuthResponse.class);
        }
        return appAuthResponseDao;
    }
    
    /**
     * @return the consumeEvent dao
     * @throws SQLException 
     */
    public Dao<ConsumeEvent, Integer> getConsumeEventDao() throws SQLException {
        if (consumeEventDao == null) {
            consumeEventDao = getDao(ConsumeEvent.class);
        }
        return consumeEventDao;
    }
   

    /**
     * Deletes every row from the four tables but keeps the tables; a SQLException on one table is
     * logged and leaves the tables after it untouched.
     */
    public void clearDB() {
        try {
            Log.d(TAG, "clearDB");
            TableUtils.clearTable(getConnectionSource(), App.class);
            TableUtils.clearTable(getConnectionSource(), AvailableUnit.class);
            TableUtils.clearTable(getConnectionSource(), AppAuthResponse.class);
            TableUtils.clearTable(getConnectionSource(), ConsumeEvent.class);
        } catch (SQLException e) {
            Log.wtf(TAG, e);
        }
    }
}
