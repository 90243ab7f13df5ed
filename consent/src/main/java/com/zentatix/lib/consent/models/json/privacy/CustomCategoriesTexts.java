package com.zentatix.lib.consent.models.json.privacy;

/**
 * The section titles of the custom categories and custom vendors.
 */
public class CustomCategoriesTexts {

    private String title_purpose;
    private String title_vendors;

    public String getTitle_purpose() {
        return title_purpose;
    }

    public String getTitle_vendors() {
        return title_vendors;
    }
}
