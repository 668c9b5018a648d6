/*
 * Reads and writes post-date rows through the shared database helper, each row tied to an app id
 * and a send type. Inserting a row first registers its app id through AppIdDao, and the query
 * filters rows by send type and app id. Database errors are caught and printed, so callers get -1
 * or null in place of a result rather than an exception.
 */
package com.weltazo.database.dao;

import android.content.Context;

import com.weltazo.database.helper.GameDataDatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.tool.Logd;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Objects;

public class PostDateDao {

    private static String logTag = "b";
    private static int invalidId = -1;

    /**
     * Synchronized so concurrent inserts do not interleave app-id registration with row creation.
     * The app id is saved first, and any failure there is handled inside saveAppId without
     * stopping the insert; the result is the row's id after create, or -1 if create throws.
     */
    public static synchronized int insertPostDate(Context context, PostDateTable table) {
        int id = invalidId;
        try {
            AppIdDao.saveAppId(context, table.getAppId());
            GameDataDatabaseHelper databaseHelper = GameDataDatabaseHelper.getInstance(context);
            databaseHelper.getPostDateDao().create(table);
            id = table.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Writes the row's fields back by its id; errors are printed and not reported to the caller.
     */
    public static void updatePostDate(Context context, PostDateTable table) {
        GameDataDatabaseHelper databaseHelper = GameDataDatabaseHelper.getInstance(context);
        try {
            databaseHelper.getPostDateDao().update(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<PostDateTable> queryAllPostDates(Context context) {
        GameDataDatabaseHelper databaseHelper = GameDataDatabaseHelper.getInstance(context);
        try {
            // Returns null if the query throws.
            return (ArrayList<PostDateTable>) databaseHelper.getPostDateDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<PostDateTable> queryByAppIdAndTypes(Context context, String appid, SendType... sendTypes) {
        // An empty app id or no send types returns null without querying.
        if (appid.isEmpty() || sendTypes == null || sendTypes.length == 0) {
            Logd.e(logTag, "参数不能为空appid: false, types: " + (sendTypes == null));
            return null;
        }

        // Stays null if building or running the query throws, so null is returned in that case
        // too.
        ArrayList<PostDateTable> tables = null;

        try {
            // At most 100 rows of this app id are read.
            QueryBuilder<PostDateTable, Integer> queryBuilder = GameDataDatabaseHelper.
                    getInstance(context).
                    getPostDateDao().
                    queryBuilder().
                    limit(100L);
            // ORMLite groups these clauses left to right as ((type0 OR type1) OR ...) AND app_id.
            Where<PostDateTable, Integer> where = queryBuilder.where();
            where.eq("sendtype", sendTypes[0]);
            for (int i = 1; i < sendTypes.length; i++) {
                where.or().eq("sendtype", sendTypes[i]);
            }
            where.and().eq("app_id", appid);
            tables = (ArrayList<PostDateTable>) where.query();

            // Removes any row of another app id. Stepping i back keeps the element shifted
            // into slot i from being skipped.
            for (int i = 0; i < tables.size(); i++) {
                if (!Objects.equals(tables.get(i).getAppId(), appid)) {
                    tables.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tables;
    }

    /**
     * Deletes every row whose sendtype equals the given type; false is returned on every path, so
     * the result says nothing about the delete.
     */
    public static boolean deleteBySendType(Context context, final SendType sendType) {
        GameDataDatabaseHelper databaseHelper = GameDataDatabaseHelper.getInstance(context);
        try {
            DeleteBuilder<PostDateTable, Integer> builder = databaseHelper.getPostDateDao().deleteBuilder();
            builder.where().eq("sendtype", sendType);
            builder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
