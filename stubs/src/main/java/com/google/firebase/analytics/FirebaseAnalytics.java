/*
 * Stand-in for Firebase Analytics, which no registry here serves. It has only the members that
 * TCFirebase calls; it keeps and logs what it is given and sends nothing anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public final Map<String, String> userProperties = new HashMap<>();
    public final Bundle defaultEventParameters = new Bundle();
    public final List<String> loggedEventNames = new ArrayList<>();
    public final List<Bundle> loggedEventParameters = new ArrayList<>();
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics() {
    }

    /**
     * The context argument is ignored in this stub, whereas Firebase Analytics needs it to reach
     * the app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i(TAG, "user property " + name + " = " + value);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters.clear();
        if (parameters != null) {
            defaultEventParameters.putAll(parameters);
        }
        Log.i(TAG, "default event parameters " + defaultEventParameters);
    }

    /**
     * Any name is recorded here without checks, whereas Firebase Analytics rejects event names
     * that break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        loggedEventNames.add(name);
        loggedEventParameters.add(params);
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        Log.i(TAG, "consent " + consentSettings);
    }
}
