/*
 * Keeps app ids in their own table through the shared database helper, adding each id only once,
 * and lists all stored ids.
 */
package com.weltazo.database.dao;

import android.content.Context;
import android.util.Log;

import com.weltazo.database.helper.GameDataDatabaseHelper;
import com.weltazo.database.table.AppIdTable;

import java.util.ArrayList;
import java.util.List;

public class AppIdDao {

	public static int invalidId = -1;

	/**
	 * Returns 0 when a row with this appid already exists, the generated id of the new row
	 * otherwise, and -1 when the query or the insert throws.
	 */
	public static int saveAppId(Context context, String appId) {
		int id = invalidId;
		try {
			GameDataDatabaseHelper databaseHelper = GameDataDatabaseHelper.getInstance(context);
			List<AppIdTable> list = databaseHelper.getAppIdDao().queryBuilder().where().eq("appid", appId).query();
			if (list.size() > 0) {
				Log.d("tag", "isExist");
				return 0;
			}

			AppIdTable table = new AppIdTable(appId);
			databaseHelper.getAppIdDao().createIfNotExists(table);
			return table.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public static ArrayList<AppIdTable> queryAllAppIds(Context context) {
		try {
			// Returns null when the query throws.
			return (ArrayList<AppIdTable>) GameDataDatabaseHelper.getInstance(context).getAppIdDao().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
