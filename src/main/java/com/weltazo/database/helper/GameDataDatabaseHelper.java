/*
 * Opens the SQLite database that holds the app-id and post-date tables through OrmLite.
 * getInstance shares one helper, and each getter creates its table's DAO when it is first asked
 * for. onCreate and onUpgrade build the schema; onUpgrade drops both tables and rebuilds them.
 * resetTables empties both tables, but only once both DAOs have been fetched. close clears the
 * shared instance and the cached DAOs, so the next getInstance call builds a new helper.
 */
package com.weltazo.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class GameDataDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and recreate both tables, which discards their
     * rows.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "xz_gamedata.db";
    private static volatile GameDataDatabaseHelper instance;

    private Dao<AppIdTable, Integer> appIdDao = null;
    private Dao<PostDateTable, Integer> postDateDao = null;

    public GameDataDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static GameDataDatabaseHelper getInstance(
            Context context) {
        // Double-checked locking: the volatile field lets the first, unlocked check see a fully
        // built helper, and only the first caller's context is ever used.
        if (instance == null) {
            synchronized (GameDataDatabaseHelper.class) {
                if (instance == null) {
                    instance = new GameDataDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public Dao<PostDateTable, Integer> getPostDateDao() throws Exception {
        // The DAO is looked up once and then reused until close sets it back to null.
        if (postDateDao == null) {
            postDateDao = getDao(PostDateTable.class);
        }
        return postDateDao;
    }

    public Dao<AppIdTable, Integer> getAppIdDao() throws Exception {
        if (appIdDao == null) {
            appIdDao = getDao(AppIdTable.class);
        }
        return appIdDao;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the shared instance under the same lock that getInstance uses makes the next
        // call create a new helper instead of returning this closed one.
        synchronized (GameDataDatabaseHelper.class) {
            instance = null;
        }
        appIdDao = null;
        postDateDao = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource source) {
        // Tables are created through the helper's own connection source
        try {
            TableUtils.createTable(connectionSource, AppIdTable.class);
            TableUtils.createTable(connectionSource, PostDateTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Both drops pass true so errors from a missing table are ignored, and onCreate then
            // rebuilds the tables empty.
            TableUtils.dropTable(connectionSource, AppIdTable.class, true);
            TableUtils.dropTable(connectionSource, PostDateTable.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetTables() {
        try {
            // Does nothing unless both DAOs were already obtained through their getters; dropping
            // and then creating leaves both tables empty with the current schema.
            if (appIdDao != null && postDateDao != null) {
                TableUtils.dropTable(appIdDao, true);
                TableUtils.dropTable(postDateDao, true);
                TableUtils.createTable(connectionSource, AppIdTable.class);
                TableUtils.createTable(connectionSource, PostDateTable.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
