package com.zentatix.lib.core;

/**
 * The Google consent mode categories.
 */
public enum ETCGoogleConsentCategories {
    AD_STORAGE,
    AD_PERSONALIZATION,
    AD_USER_DATA,
    ANALYTICS_STORAGE
}
