/*
 * Holds metadata strings and a consent duration, and turns comma-separated vendor strings into
 * lists when they are read.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Information {
    private String update;
    private String version;
    private String vendors;
    private Long consentDurationInMonths;
    private String google_vendors;

    public List<String> getGoogle_vendors() {
        if (google_vendors != null && !google_vendors.isEmpty()) {
            // Splits on each comma without trimming, so "a,b" gives [a, b] while "a, b" keeps a
            // leading space in " b"; the list is fixed-size, so add or remove throws.
            return Arrays.asList(google_vendors.split(","));
        }
        return new ArrayList<>();
    }

    public void setGoogle_vendors(String google_vendors) {
        this.google_vendors = google_vendors;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVendors(String vendors) {
        this.vendors = vendors;
    }

    public List<String> getVendorList() {
        if (vendors != null && !vendors.isEmpty()) {
            return Arrays.asList(vendors.split(","));
        }
        // Unlike getGoogle_vendors, a null or empty string yields null here rather than an empty
        // list.
        return null;
    }

    public Long getConsentDurationInMonths() {
        return consentDurationInMonths;
    }

    public void setConsentDurationInMonths(Integer consentDurationInMonths) {
        // The argument must not be null, because it is unboxed to an int before conversion.
        this.consentDurationInMonths = Long.valueOf(consentDurationInMonths);
    }

    public void setConsentDurationInMonths(String consentDurationInMonths) {
        // Parses decimal text, so "13" becomes 13; null or non-numeric text throws
        // NumberFormatException.
        this.consentDurationInMonths = Long.parseLong(consentDurationInMonths);
    }
}
