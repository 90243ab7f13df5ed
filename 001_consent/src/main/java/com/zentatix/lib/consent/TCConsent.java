package com.zentatix.lib.consent;

import android.content.Context;
import android.util.Log;

import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.core.TCEventManager;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.core.TCSharedPreferences;
import com.zentatix.lib.core.TCUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consent module's main class. A host app sets its public settings, registers its
 * TCPrivacyCallbacks, then calls setup once with its site ID, privacy ID and application context.
 */
public class TCConsent implements TCEventManager.TCConfigurationListener {

    static final String kTCSaveDateKey = "PRIVACY_SAVE_DATE";

    private static TCConsent INSTANCE;

    /// public settings, read at setup and by the privacy center
    public boolean enableIAB = false;
    public String consentLanguage;
    public boolean switchDefaultState = false;
    public boolean deactivateBackButton = false;
    public boolean enableACString = false;
    /**
     * Where a newer privacy configuration is fetched from; unset, the app's assets alone are used.
     */
    public String privacyConfigurationUrl;
    public int tcfPolicyVersion;

    Context appContext;
    private int siteID;
    private int privacyID;
    private TCPrivacyConfiguration privacyConfiguration;
    private TCPrivacyJsonParser jsonParser;
    private final List<TCPrivacyCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private TCConsent() {
    }

    public static synchronized TCConsent getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TCConsent();
        }
        return INSTANCE;
    }

    /**
     * Reads the privacy configuration (the app's asset privacy.json, or the newer copy kept from
     * privacyConfigurationUrl) and requests its update; tells the callbacks when the saved consent
     * is older than information.consentDurationInMonths.
     */
    public void setup(int siteID, int privacyID, Context appContext) {
        this.siteID = siteID;
        this.privacyID = privacyID;
        this.appContext = appContext.getApplicationContext();
        TCUser.getInstance().loadIDs(this.appContext);
        TCEventManager.getInstance().registerConfigurationListener(this);
        privacyConfiguration = new TCPrivacyConfiguration(siteID, privacyID, "privacy", "information/version", privacyConfigurationUrl, this.appContext);
        jsonParser = new TCPrivacyJsonParser(this.appContext);
        checkConsentDuration();
    }

    public void registerCallback(TCPrivacyCallbacks callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public TCPrivacyJsonParser getJsonParser() {
        return jsonParser;
    }

    public boolean isACStringEnabled() {
        return enableACString;
    }

    private void checkConsentDuration() {
        PrivacyJson privacyJson = jsonParser.getPrivacyJson();
        String saveDate = TCSharedPreferences.retrieveInfoFromSharedPreferences(kTCSaveDateKey, appContext);
        if (privacyJson == null || privacyJson.getInformation() == null || privacyJson.getInformation().getConsentDurationInMonths() == null || saveDate.isEmpty()) {
            return;
        }
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(Long.parseLong(saveDate));
        expiry.add(Calendar.MONTH, privacyJson.getInformation().getConsentDurationInMonths().intValue());
        if (expiry.getTimeInMillis() < System.currentTimeMillis()) {
            for (TCPrivacyCallbacks callback : callbacks) {
                callback.consentOutdated();
            }
        }
    }

    /**
     * AcceptAll sets every value to "1" and RefuseAll to "0", Save keeps them; a mandatory
     * category's "2" stays. The values are stored under their keys with the time of the save and
     * reported to the callbacks.
     */
    public void saveConsentFromConsentSourceWithPrivacyAction(Map<String, String> consent, ETCConsentSource source, ETCConsentAction action) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : consent.entrySet()) {
            String value = entry.getValue();
            if (!"2".equals(value) && action == ETCConsentAction.AcceptAll) {
                value = "1";
            } else if (!"2".equals(value) && action == ETCConsentAction.RefuseAll) {
                value = "0";
            }
            values.put(entry.getKey(), value);
            TCSharedPreferences.saveInfoToSharedPreferences(entry.getKey(), value, appContext);
        }
        TCSharedPreferences.saveInfoToSharedPreferences(kTCSaveDateKey, String.valueOf(System.currentTimeMillis()), appContext);
        TCLogger.getInstance().logMessage("Consent saved from " + source + " with " + action, Log.INFO);

        for (TCPrivacyCallbacks callback : callbacks) {
            callback.consentUpdated(values);
        }
    }

    /**
     * A newer privacy configuration is parsed anew and reported to the callbacks.
     */
    @Override
    public void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) {
        if (privacyConfiguration == null || !privacyConfiguration.offlineName.equals(name)) {
            return;
        }
        jsonParser = new TCPrivacyJsonParser(appContext);
        for (TCPrivacyCallbacks callback : callbacks) {
            callback.consentCategoryChanged();
            if (significantChange) {
                callback.significantChangesInPrivacy();
            }
            if (resetSave) {
                callback.consentOutdated();
            }
        }
    }

    @Override
    public void onConfigurationRequest(String name, String url) {
    }

    @Override
    public void onConfigurationResponse(String name, String response) {
    }

    /// statistics: the stats server is not part of this library, each stat is logged
    void statViewBanner() {
        logStat("viewBanner");
    }

    void statViewPrivacyCenter() {
        logStat("viewPrivacyCenter");
    }

    void statShowVendorScreen() {
        logStat("showVendorScreen");
    }

    private void logStat(String stat) {
        TCLogger.getInstance().logMessage("TCSTAT " + stat + " site " + siteID + " privacy " + privacyID, Log.INFO);
    }
}
