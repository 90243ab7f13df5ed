package com.zentatix.lib.consent;

/**
 * Where a consent was given.
 */
public enum ETCConsentSource {
    PrivacyCenter
}
