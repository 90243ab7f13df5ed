package com.zentatix.lib.consent.models.json.privacy;

/**
 * The purposes screen's texts.
 */
public class Purposes {

    private String title;
    private String content;
    private String privacy_policy_text;
    private String privacy_policy_url;
    private String consent_id_text;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPrivacy_policy_text() {
        return privacy_policy_text;
    }

    public String getPrivacy_policy_url() {
        return privacy_policy_url;
    }

    public String getConsent_id_text() {
        return consent_id_text;
    }
}
