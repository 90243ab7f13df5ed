package com.zentatix.lib.consent.models.ui;

import com.zentatix.lib.consent.models.json.privacy.TCVendor;

/**
 * The details row shown below a vendor's row.
 */
public class TCVendorDropDownViewElement extends TCSettingsViewElement {

    public final TCVendor vendor;

    public TCVendorDropDownViewElement(TCVendor vendor) {
        this.vendor = vendor;
    }

    /**
     * Drop-down rows use view type 6.
     */
    @Override
    public int getViewType() {
        return 6;
    }
}
