package com.zentatix.lib.consent;

import java.util.Map;

/**
 * Events the consent module reports to the host app.
 */
public interface TCPrivacyCallbacks {

    // consent updated
    void consentUpdated(Map<String, String> consent);

    /// Consent outdated
    void consentOutdated();

    // user choice category has changed
    void consentCategoryChanged();

    // significant changes in the privacy configuration
    void significantChangesInPrivacy();
}
