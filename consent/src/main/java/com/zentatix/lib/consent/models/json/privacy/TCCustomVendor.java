package com.zentatix.lib.consent.models.json.privacy;

/**
 * A vendor of the host's own, listed in the privacy configuration.
 */
public class TCCustomVendor extends TCVendor {

    @Override
    public boolean isCustomVendor() {
        return true;
    }

    /**
     * True when the category lists this vendor among its related vendors.
     */
    public boolean containsCategory(TCCustomCategory category) {
        return category.getRelated_vendors() != null && category.getRelated_vendors().contains(getId());
    }
}
