package com.zentatix.lib.consent.models.json.iab;

import com.zentatix.lib.consent.models.json.privacy.TCVendor;

import java.util.List;

/**
 * A Google ad technology provider, consented through the AC string.
 */
public class GoogleVendor extends TCVendor {

    private List<String> domains;

    public List<String> getDomains() {
        return domains;
    }
}
