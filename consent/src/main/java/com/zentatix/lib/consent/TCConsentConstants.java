package com.zentatix.lib.consent;

/**
 * Offsets of the IAB consent keys, which keep them clear of the custom categories' and custom
 * vendors' own IDs under the same key prefixes.
 */
public class TCConsentConstants {

    public static final int TC_PURPOSE_OFFSET = 10000;
    public static final int TC_SPE_FEATURE_OFFSET = 10000;
    public static final int TC_VENDOR_OFFSET = 10000;

    private TCConsentConstants() {
    }
}
