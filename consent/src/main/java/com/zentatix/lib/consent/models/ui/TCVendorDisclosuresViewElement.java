/*
 * Wraps one IABVendor as a settings row showing its disclosures, reported as view type 7; the
 * vendor is fixed at construction.
 */
package com.zentatix.lib.consent.models.ui;

import com.zentatix.lib.consent.models.json.iab.IABVendor;

public class TCVendorDisclosuresViewElement extends TCSettingsViewElement {

    private final IABVendor vendor;

    public TCVendorDisclosuresViewElement(IABVendor v) {
        this.vendor = v;
    }

    public IABVendor getVendor() {
        return vendor;
    }

    @Override
    public int getViewType() {
        return 7;
    }
}
