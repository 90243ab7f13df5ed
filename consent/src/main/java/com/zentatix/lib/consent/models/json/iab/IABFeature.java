/*
 * Carries an IAB feature through the shared TCCategory fields; type 2 makes
 * IABVendor.containsCategory look it up in the vendor's features list.
 */
package com.zentatix.lib.consent.models.json.iab;

import org.json.JSONArray;

/**
 * An IAB feature, which needs no consent.
 */
public class IABFeature extends TCCategory {

    public IABFeature(Integer id, String name, String description, String descriptionLegal, JSONArray illustrations) {
        super(id, name, description, descriptionLegal, illustrations);
    }

    @Override
    public int getCategoryType() {
        return 2;
    }
}
