/*
 * Carries an IAB purpose through the TCCategory fields; type 0 makes IABVendor.containsCategory
 * match it against both the consent and legitimate-interest lists.
 */
package com.zentatix.lib.consent.models.json.iab;

import org.json.JSONArray;

/**
 * An IAB purpose, consented by the user.
 */
public class IABPurpose extends TCCategory {

    public IABPurpose(Integer id, String name, String description, String descriptionLegal, JSONArray illustrations) {
        super(id, name, description, descriptionLegal, illustrations);
    }

    @Override
    public int getCategoryType() {
        return 0;
    }
}
