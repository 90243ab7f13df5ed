package com.zentatix.lib.consent.models.json.privacy;

/**
 * The home screen's texts.
 */
public class JsonPopUpField {

    private String title;
    private String content;
    private String purposeTitle;
    private String specialPurposeTitle;
    private String featureTitle;
    private String specialFeatureTitle;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPurposeTitle() {
        return purposeTitle;
    }

    public String getSpecialPurposeTitle() {
        return specialPurposeTitle;
    }

    public String getFeatureTitle() {
        return featureTitle;
    }

    public String getSpecialFeatureTitle() {
        return specialFeatureTitle;
    }
}
