package com.zentatix.lib.core;

/**
 * The state of a Google consent mode category.
 */
public enum ETCGoogleConsentType {
    GRANTED,
    DENIED
}
