/*
 * changePostDataModel fills the template fields by name through fastjson. Setters then add the
 * batch's own values and the event list.
 */
package com.weltazo.model;

import java.util.List;
import java.util.Map;

/**
 * The body of one /sync/data batch: the template fields of PostDateTable, the batch's own fields
 * and the events (data).
 */
public class PostDateModel {
    /**
     * These names and types match PostDateTable's fields, which the fastjson copy relies on;
     * renaming one here leaves it empty.
     */
    public String appId;
    public int sourceType;
    public String channel;
    public String packageName;
    public String version;
    public String SDKNum;
    public long ts;
    public String ip;
    public String nodeId;
    public String manu;
    public String model;
    public String network;
    public String operator;
    public String chc;
    public String user;
    public String deviceRes;
    public int w;
    public int h;
    public int statusHeight;
    public float fontSize;
    public String accountId;
    public String userAgent;
    public String fxToken;
    public String imei;
    public String adid;
    public String androidId;
    public String anid;
    public String timezone;
    public Long firstInstallTime;
    public String installer;
    public String gaid;
    public String harmonyVersion;
    public int isEmulator;
    public int isRoot;
    public int isAdbEnabled;
    public int isPhoneVirtualized;
    /**
     * roleId through language have no counterpart in PostDateTable, so each batch starts without
     * them and only their setters fill them.
     */
    public String roleId;
    public String deviceId;
    public String idfaimei;
    public String country;
    public String language;
    /**
     * Unlike the public fields, data is private and is reached only through getData and setData;
     * each map is one event.
     */
    private List<Map<String, Object>> data;

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    /**
     * Overwrites the value copied from the row, so a batch can carry a different app id.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setIdfaimei(String idfaimei) {
        this.idfaimei = idfaimei;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
