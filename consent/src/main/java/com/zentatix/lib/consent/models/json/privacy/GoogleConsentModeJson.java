/*
 * Holds two on/off flags and a map from string keys to integers; both booleans read false until
 * set, and the map stays null until setCategory_mapping supplies one.
 */
package com.zentatix.lib.consent.models.json.privacy;

import java.util.HashMap;

public class GoogleConsentModeJson {
    private boolean use_consent_mode;
    private boolean infer_ad_from_tcf;
    private HashMap<String, Integer> category_mapping;

    public boolean isUse_consent_mode() {
        return use_consent_mode;
    }

    public void setUse_consent_mode(boolean use_consent_mode) {
        this.use_consent_mode = use_consent_mode;
    }

    public boolean isInfer_ad_from_tcf() {
        return infer_ad_from_tcf;
    }

    public void setInfer_ad_from_tcf(boolean infer_ad_from_tcf) {
        this.infer_ad_from_tcf = infer_ad_from_tcf;
    }

    public HashMap<String, Integer> getCategory_mapping() {
        return category_mapping;
    }

    /**
     * Stores the given map itself, so later changes the caller makes to it show through
     * getCategory_mapping.
     */
    public void setCategory_mapping(HashMap<String, Integer> category_mapping) {
        this.category_mapping = category_mapping;
    }
}
