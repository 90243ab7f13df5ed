package com.zentatix.lib.core;

import android.content.Context;

import java.util.UUID;

/**
 * The anonymous user: random IDs, kept in the SDK's preferences once a context is known so that
 * they stay the same across starts.
 */
public class TCUser {

    private static final TCUser INSTANCE = new TCUser();

    public String anonymous_id = UUID.randomUUID().toString();
    public String consentID = UUID.randomUUID().toString();

    private TCUser() {
    }

    public static TCUser getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the IDs kept from an earlier start, or keeps the current ones for the next.
     */
    public void loadIDs(Context appContext) {
        anonymous_id = loadID("TCUser_anonymous_id", anonymous_id, appContext);
        consentID = loadID("TCUser_consentID", consentID, appContext);
    }

    private static String loadID(String key, String current, Context appContext) {
        String kept = TCSharedPreferences.retrieveInfoFromSharedPreferences(key, appContext);
        if (!kept.isEmpty()) {
            return kept;
        }
        TCSharedPreferences.saveInfoToSharedPreferences(key, current, appContext);
        return current;
    }
}
