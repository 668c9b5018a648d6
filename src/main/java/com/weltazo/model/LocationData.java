/*
 * An immutable holder: the constructor takes all seven values once, and only getters read them
 * back. Nothing checks them, so any may be null.
 */
package com.weltazo.model;

/**
 * Where the device is, from the IP lookup, and the device's language.
 */
public class LocationData {
    private final String countryCode;
    private final String country;
    private final String province;
    private final String city;
    private final String language;
    private final String languageCountryCode;
    private final String ip;

    /**
     * Seven strings in a row, so arguments given in the wrong order still compile; callers must
     * keep this order.
     */
    public LocationData(String countryCode, String country, String province, String city, String language, String languageCountryCode, String ip) {
        this.countryCode = countryCode;
        this.country = country;
        this.province = province;
        this.city = city;
        this.language = language;
        this.languageCountryCode = languageCountryCode;
        this.ip = ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCountryCode() {
        return languageCountryCode;
    }

    public String getIp() {
        return ip;
    }
}
