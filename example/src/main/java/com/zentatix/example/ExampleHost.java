package com.zentatix.example;

import android.app.Activity;
import android.content.Intent;

import com.zentatix.lib.consent.TCConsent;
import com.zentatix.lib.consent.TCPrivacyCenter;

/**
 * The host app's part: the consent module set up in IAB mode, then the privacy center opened. The
 * configuration files are the app's assets (example/assets).
 */
public final class ExampleHost {

    static final int SITE_ID = 1;
    static final int PRIVACY_ID = 2;

    private ExampleHost() {
    }

    public static void openPrivacyCenter(Activity activity) {
        TCConsent consent = TCConsent.getInstance();
        consent.enableIAB = true;
        consent.enableACString = true;
        consent.setup(SITE_ID, PRIVACY_ID, activity.getApplicationContext());
        activity.startActivity(new Intent(activity, TCPrivacyCenter.class).putExtra("TC_Custom_Title", "Privacy"));
    }
}
