/*
 * Holds text strings grouped under vendors: a title and content, a privacy-policy label, a
 * legitimate-interest claim title, device-storage labels, definition texts for several vendor
 * groups and for domains, a drop-down button label, and a map of extra named values. Each string
 * is null until it is set.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;
import java.util.Map;

public class Vendors {

    private String title;
    private String content;
    private String privacyPolicyText;
    private String legIntClaimTitle;
    /**
     * Device-storage labels: a title, a cookie-lifetime label, and labels for other storage and
     * for cookies, each with its own getter and setter.
     */
    private String deviceStorageTitle;
    private String deviceStorageCookieLifetime;
    private String deviceStorageOther;
    private String deviceStorageCookies;
    private String googleVendorsDef;
    private String IABVendorsDef;
    private String domainsDef;
    /**
     * Starts empty so setAdditionalProperty can add to it at once; the getter returns this same
     * map, and a repeated name overwrites its earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    private String dropDownButton;

    /**
     * Like IABVendorsDef and domainsDef, this field has a getter but no setter in this class.
     */
    public String getGoogleVendorsDef() {
        return googleVendorsDef;
    }

    public String getIABVendorsDef() {
        return IABVendorsDef;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public void setPrivacyPolicyText(String privacyPolicyText) {
        this.privacyPolicyText = privacyPolicyText;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String getDeviceStorageTitle() {
        return deviceStorageTitle;
    }

    public void setDeviceStorageTitle(String deviceStorageTitle) {
        this.deviceStorageTitle = deviceStorageTitle;
    }

    public String getDeviceStorageCookieLifetime() {
        return deviceStorageCookieLifetime;
    }

    public void setDeviceStorageCookieLifetime(String deviceStorageCookieLifetime) {
        this.deviceStorageCookieLifetime = deviceStorageCookieLifetime;
    }

    public String getDeviceStorageOther() {
        return deviceStorageOther;
    }

    public void setDeviceStorageOther(String deviceStorageOther) {
        this.deviceStorageOther = deviceStorageOther;
    }

    public String getDeviceStorageCookies() {
        return deviceStorageCookies;
    }

    public void setDeviceStorageCookies(String deviceStorageCookies) {
        this.deviceStorageCookies = deviceStorageCookies;
    }

    public String getDomainsDef() {
        return domainsDef;
    }

    public String getDropDownButton() {
        return dropDownButton;
    }

    public void setDropDownButton(String dropDownButton) {
        this.dropDownButton = dropDownButton;
    }

    public String getLegIntClaimTitle() {
        return legIntClaimTitle;
    }

    public void setLegIntClaimTitle(String legIntClaimTitle) {
        this.legIntClaimTitle = legIntClaimTitle;
    }
}
