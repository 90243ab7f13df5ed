/*
 * Carries an IAB special feature through the TCCategory fields; type 3 makes
 * IABVendor.containsCategory match it against the vendor's special features list.
 */
package com.zentatix.lib.consent.models.json.iab;

import org.json.JSONArray;

/**
 * An IAB special feature, consented by the user.
 */
public class IABSpecialFeature extends TCCategory {

    public IABSpecialFeature(Integer id, String name, String description, String descriptionLegal, JSONArray illustrations) {
        super(id, name, description, descriptionLegal, illustrations);
    }

    @Override
    public int getCategoryType() {
        return 3;
    }
}
