/*
 * Carries one location report for an account: place names from state down to district, an lbs
 * value, language settings and a ts value, under the fixed event name "location". It can be built
 * through the full constructor, or built empty and filled through setters, and toString prints
 * every field.
 */
package com.weltazo.model.account;

public class LocationMode {

    /**
     * The account the report belongs to; nothing here checks it, unlike OnlineMode.checkParam.
     */
    private String accountId;
    private String state;
    private String province;
    private String city;
    private String district;
    private String lbs;
    private String language;
    private String languageCountryCode;
    /**
     * Final, with a getter but no setter, so every instance reports "location" whichever
     * constructor or setters are used.
     */
    private final String event = "location";
    private long ts;

    /**
     * Leaves all strings null and ts at 0 until the setters are called.
     */
    public LocationMode() {
    }

    /**
     * Takes every field except event, whose value is fixed.
     */
    public LocationMode(String accountId, String state, String province,
                        String city, String district, String lbs, String language,
                        String languageCountryCode, long ts) {
        this.accountId = accountId;
        this.state = state;
        this.province = province;
        this.city = city;
        this.district = district;
        this.lbs = lbs;
        this.language = language;
        this.languageCountryCode = languageCountryCode;
        this.ts = ts;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEvent() {
        return event;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguageCountryCode() {
        return languageCountryCode;
    }

    public void setLanguageCountryCode(String languageCountryCode) {
        this.languageCountryCode = languageCountryCode;
    }

    public String getLbs() {
        return lbs;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returned as stored; it is 0 when the object was built empty and never set.
     */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, and event comes first.
        return "LocationMode{" +
                "event='" + event + '\'' +
                ", accountId='" + accountId + '\'' +
                ", state='" + state + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", lbs='" + lbs + '\'' +
                ", language='" + language + '\'' +
                ", languageCountryCode='" + languageCountryCode + '\'' +
                ", ts=" + ts +
                '}';
    }
}
