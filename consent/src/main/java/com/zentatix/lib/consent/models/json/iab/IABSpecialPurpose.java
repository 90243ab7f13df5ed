/*
 * Carries an IAB special purpose through the TCCategory fields; type 1 makes
 * IABVendor.containsCategory match it against the vendor's special purposes list.
 */
package com.zentatix.lib.consent.models.json.iab;

import org.json.JSONArray;

/**
 * An IAB special purpose, which needs no consent.
 */
public class IABSpecialPurpose extends TCCategory {

    public IABSpecialPurpose(Integer id, String name, String description, String descriptionLegal, JSONArray illustrations) {
        super(id, name, description, descriptionLegal, illustrations);
    }

    @Override
    public int getCategoryType() {
        return 1;
    }
}
