/*
 * ORMLite maps each public field to a column, and an unnamed field's column takes the field's own
 * name. The constructor fills the device and app template and leaves data and the generated id
 * unset. The setters change the per-event fields before each insert. changePostDataModel turns the
 * row into a batch body through fastjson, dropping data so the sender can put the event list in
 * its place.
 */
package com.weltazo.database.table;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;

/**
 * One stored event row: the batch template of device and app facts, the event's JSON (data) and
 * its send state. GamerCenter keeps one template object and inserts it again for every event, so
 * each create() makes a new row with a new id.
 */
@DatabaseTable(tableName = "PostDateTable")
public class PostDateTable {
    /**
     * ORMLite assigns it on create and writes it back into the object; a fresh object holds zero
     * until then.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * Every new object starts as WAIT, and ORMLite stores the enum by its name.
     */
    @DatabaseField(columnName = "sendtype")
    public SendType sendType = SendType.WAIT;
    /**
     * The constructor leaves it null; setData fills it with each event's JSON before an insert.
     */
    @DatabaseField
    public String data;
    /**
     * The column is app_id while the JSON key, from the field and getAppId, stays appId.
     */
    @DatabaseField(columnName = "app_id")
    public String appId;
    @DatabaseField
    public int sourceType;
    @DatabaseField
    public String channel;
    @DatabaseField
    public String packageName;
    @DatabaseField
    public String version;
    @DatabaseField
    public String SDKNum;
    /**
     * A primitive long, so it is never null; setTs restamps it per event.
     */
    @DatabaseField
    public long ts;
    @DatabaseField
    public String ip;
    @DatabaseField
    public String nodeId;
    @DatabaseField
    public String manu;
    @DatabaseField
    public String model;
    @DatabaseField
    public String network;
    @DatabaseField
    public String operator;
    @DatabaseField
    public String chc;
    @DatabaseField
    public String user;
    @DatabaseField
    public String deviceRes;
    @DatabaseField
    public int w;
    @DatabaseField
    public int h;
    @DatabaseField
    public int statusHeight;
    @DatabaseField
    public float fontSize;
    /**
     * Unlike most template fields it has a setter, so it can differ between rows made from the
     * same object.
     */
    @DatabaseField
    public String accountId;
    @DatabaseField
    public String userAgent;
    @DatabaseField
    public String fxToken;
    @DatabaseField
    public String imei;
    @DatabaseField
    public String adid;
    @DatabaseField
    public String androidId;
    @DatabaseField
    public String anid;
    @DatabaseField
    public String timezone;
    /**
     * Boxed, unlike ts, so a row may hold no install time at all.
     */
    @DatabaseField
    public Long firstInstallTime;
    @DatabaseField
    public String installer;
    @DatabaseField
    public String gaid;
    @DatabaseField
    public String harmonyVersion;
    @DatabaseField
    public int isEmulator;
    @DatabaseField
    public int isRoot;
    @DatabaseField
    public int isAdbEnabled;
    @DatabaseField
    public int isPhoneVirtualized;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads back.
     */
    public PostDateTable() {
    }

    /**
     * The arguments follow the field order. id, sendType and data keep their defaults, so the one
     * object can be inserted again per event after setData.
     */
    public PostDateTable(String appId, int sourceType, String channel, String packageName,
            String version, String SDKNum, long ts, String ip, String nodeId, String manu,
            String model, String network, String operator, String chc, String user,
            String deviceRes, int w, int h, int statusHeight, float fontSize, String accountId,
            String userAgent, String fxToken, String imei, String adid, String androidId,
            String anid, String timezone, Long firstInstallTime, String installer, String gaid,
            String harmonyVersion, int isEmulator, int isRoot, int isAdbEnabled,
            int isPhoneVirtualized) {
        this.appId = appId;
        this.sourceType = sourceType;
        this.channel = channel;
        this.packageName = packageName;
        this.version = version;
        this.SDKNum = SDKNum;
        this.ts = ts;
        this.ip = ip;
        this.nodeId = nodeId;
        this.manu = manu;
        this.model = model;
        this.network = network;
        this.operator = operator;
        this.chc = chc;
        this.user = user;
        this.deviceRes = deviceRes;
        this.w = w;
        this.h = h;
        this.statusHeight = statusHeight;
        this.fontSize = fontSize;
        this.accountId = accountId;
        this.userAgent = userAgent;
        this.fxToken = fxToken;
        this.imei = imei;
        this.adid = adid;
        this.androidId = androidId;
        this.anid = anid;
        this.timezone = timezone;
        this.firstInstallTime = firstInstallTime;
        this.installer = installer;
        this.gaid = gaid;
        this.harmonyVersion = harmonyVersion;
        this.isEmulator = isEmulator;
        this.isRoot = isRoot;
        this.isAdbEnabled = isAdbEnabled;
        this.isPhoneVirtualized = isPhoneVirtualized;
    }

    public int getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setFxToken(String fxToken) {
        this.fxToken = fxToken;
    }

    /** The batch body with this row's template fields; its data is filled by the sender. */
    public PostDateModel changePostDataModel() {
        // fastjson takes public fields and getters as keys, so id and sendType come along too.
        JSONObject template = (JSONObject) JSON.toJSON(this);
        template.remove("data");
        // fastjson drops keys PostDateModel has no field for, such as id and sendType. roleId and
        // the other batch-only fields stay unset here.
        return template.toJavaObject(PostDateModel.class);
    }

    @Override
    public String toString() {
        // The whole row as JSON, data included, unlike changePostDataModel.
        return JSON.toJSONString(this);
    }
}
