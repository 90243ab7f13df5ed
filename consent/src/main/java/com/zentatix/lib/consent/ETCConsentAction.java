package com.zentatix.lib.consent;

/**
 * What the user did to give a consent.
 */
public enum ETCConsentAction {
    Save,
    AcceptAll,
    RefuseAll
}
