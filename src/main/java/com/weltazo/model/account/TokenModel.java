/*
 * Holds an access token with its expiry, refresh, company and project values, which formatJson
 * fills from a JSON string.
 */
package com.weltazo.model.account;

import org.json.JSONObject;

public class TokenModel {

    /**
     * Starts as an empty string rather than null, so a caller that reads the token before
     * formatJson or a setter runs gets "" and not null.
     */
    private String access_token = "";
    private int access_expire;
    private int refresh_after;
    private String company = "";
    private String project = "";

    public TokenModel() {
    }

    /**
     * Missing keys become an empty string or 0 through optString and optInt. If the text is not a
     * JSON object, the JSONObject constructor throws before any field is assigned, so every field
     * keeps its previous value.
     */
    public void formatJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            access_token = jsonObj.optString("access_token");
            access_expire = jsonObj.optInt("access_expire");
            refresh_after = jsonObj.optInt("refresh_after");
            company = jsonObj.optString("company");
            project = jsonObj.optString("project");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getAccess_expire() {
        return access_expire;
    }

    public void setAccess_expire(int access_expire) {
        this.access_expire = access_expire;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public int getRefresh_after() {
        return refresh_after;
    }

    public void setRefresh_after(int refresh_after) {
        this.refresh_after = refresh_after;
    }
}
