package com.weltazo.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Every app id that has stored events; the sender walks them.
 */
@DatabaseTable(tableName = "AppIdTable")
public class AppIdTable {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "appid")
    private String appid;

    public AppIdTable() {
    }

    public AppIdTable(String appId) {
        this.appid = appId;
    }

    public int getId() {
        return id;
    }

    public String getAppid() {
        return appid;
    }
}
