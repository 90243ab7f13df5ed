/*
 * A singleton that stores the user's consent and turns it into signals for other code. setup must
 * run before any save, because it sets the context, the configuration and the parser that saving
 * reads, and it checks whether the consent has expired. A save normalises the values into shared
 * preferences. In IAB mode it also writes the IABTCF values and encodes a TC string bit by bit. It
 * then sends Google consent mode and notifies the callbacks. onConfigurationChanged replaces the
 * parser when the privacy configuration reloads, so later saves read the new categories and
 * vendors.
 */
package com.zentatix.lib.consent;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.zentatix.lib.consent.models.json.iab.GoogleVendor;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.IABSpecialFeature;
import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.privacy.GoogleConsentModeJson;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;
import com.zentatix.lib.core.ETCGoogleConsentCategories;
import com.zentatix.lib.core.ETCGoogleConsentType;
import com.zentatix.lib.core.TCEventManager;
import com.zentatix.lib.core.TCLogger;
import com.zentatix.lib.core.TCSharedPreferences;
import com.zentatix.lib.core.TCUser;
import com.zentatix.lib.tciab.Bits;
import com.zentatix.lib.tciab.CSConstants;
import com.zentatix.lib.tciab.consent.TCCMPStorage;
import com.zentatix.lib.tciab.consent.implementation.v2.builders.PublisherPurposesConsentBuilder;
import com.zentatix.lib.tciab.consent.implementation.v2.util.PubRestrictionEntry;
import com.zentatix.lib.tciab.consent.implementation.v2.util.RangeEntryV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consent module's main class. A host app sets its public settings, registers its
 * TCPrivacyCallbacks, then calls setup once with its site ID, privacy ID and application context.
 */
public class TCConsent implements TCEventManager.TCConfigurationListener {

    /**
     * Holds the save time as milliseconds in a string. Every save writes it, and
     * checkConsentDuration reads it back to work out expiry.
     */
    static final String kTCSaveDateKey = "PRIVACY_SAVE_DATE";
    /// the CMP ID that TCCMPStorage.setCMPSDKID stores, and this module's CMP SDK version
    private static final int kTCCMPID = 90;
    private static final int kTCCMPSDKVersion = 1;
    /**
     * Written into the consent screen field of the TC string's core segment.
     */
    private static final int kTCConsentScreen = 1;

    /**
     * Created lazily by getInstance, under the class lock.
     */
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
    /**
     * Written both as the IABTCF policy version and in the policy version field of the core
     * segment; it stays 0 unless the host sets it before saving.
     */
    public int tcfPolicyVersion;

    /**
     * Holds the application context, not an activity, so the singleton keeps no screen alive; it
     * is package-private.
     */
    Context appContext;
    private int siteID;
    private int privacyID;
    private TCPrivacyConfiguration privacyConfiguration;
    private TCPrivacyJsonParser jsonParser;
    /**
     * Copy-on-write: each loop over the callbacks walks a snapshot, so registering during a
     * notification does not disturb the loop.
     */
    private final List<TCPrivacyCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private TCConsent() {
    }

    /**
     * Synchronized so that two first calls at the same moment still create only one instance.
     */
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
        // privacyConfigurationUrl is passed here, so it must be set before setup; reassigning the
        // field afterwards does not reach this object.
        privacyConfiguration = new TCPrivacyConfiguration(siteID, privacyID, "privacy", "information/version", privacyConfigurationUrl, this.appContext);
        jsonParser = new TCPrivacyJsonParser(this.appContext);
        // Runs last because it needs both the parser and appContext set above.
        checkConsentDuration();
    }

    public void registerCallback(TCPrivacyCallbacks callback) {
        // A second registration of the same callback is ignored, so each callback is told of an
        // event once.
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
        // Any missing piece returns early, so consent never expires without both an earlier save
        // and a configured duration.
        if (privacyJson == null || privacyJson.getInformation() == null || privacyJson.getInformation().getConsentDurationInMonths() == null || saveDate.isEmpty()) {
            return;
        }
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(Long.parseLong(saveDate));
        // The saved time moves forward by whole calendar months; Calendar clamps the day, so day
        // 31 plus one month lands on the last day of a shorter month.
        expiry.add(Calendar.MONTH, privacyJson.getInformation().getConsentDurationInMonths().intValue());
        // This only notifies; the stored values are left untouched, and the callbacks decide what
        // follows.
        if (expiry.getTimeInMillis() < System.currentTimeMillis()) {
            for (TCPrivacyCallbacks callback : callbacks) {
                callback.consentOutdated();
            }
        }
    }

    /**
     * AcceptAll sets every value to "1" and RefuseAll to "0", Save keeps them; a mandatory
     * category's "2" stays. The values are stored under their keys with the time of the save; in
     * IAB mode the IABTCF_* values are written, then Google consent mode is sent and the values
     * are reported to the callbacks.
     */
    public void saveConsentFromConsentSourceWithPrivacyAction(Map<String, String> consent, ETCConsentSource source, ETCConsentAction action) {
        // The normalised copy; the caller's map is not changed.
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, String> entry : consent.entrySet()) {
            String value = entry.getValue();
            // Example: {"PRIVACY_CAT_1":"0", "PRIVACY_CAT_2":"2"} with AcceptAll gives "1" and
            // "2"; with RefuseAll it gives "0" and "2"; with Save both stay as given.
            if (!"2".equals(value) && action == ETCConsentAction.AcceptAll) {
                value = "1";
            } else if (!"2".equals(value) && action == ETCConsentAction.RefuseAll) {
                value = "0";
            }
            values.put(entry.getKey(), value);
            // Each key is written separately, so a key absent from consent keeps its earlier
            // stored value.
            TCSharedPreferences.saveInfoToSharedPreferences(entry.getKey(), value, appContext);
        }
        // A single timestamp serves both the save date key and the TC string's updated date, so
        // the two agree.
        long saveTime = System.currentTimeMillis();
        TCSharedPreferences.saveInfoToSharedPreferences(kTCSaveDateKey, String.valueOf(saveTime), appContext);
        TCLogger.getInstance().logMessage("Consent saved from " + source + " with " + action, Log.INFO);

        if (enableIAB) {
            saveIABConsent(values, saveTime);
        }
        // Called in every mode; sendGoogleConsentMode itself returns when consent mode is off.
        sendGoogleConsentMode(values);

        for (TCPrivacyCallbacks callback : callbacks) {
            // The callbacks receive the normalised values, not the caller's map.
            callback.consentUpdated(values);
        }
    }

    /**
     * Writes the IABTCF_* values: "1"/"0" strings per ID from 1, the AC string and the TC string
     * (core segment, then the publisher purposes segment). The created date is the first save's.
     */
    private void saveIABConsent(Map<String, String> values, long saveTime) {
        String createdDate = TCCMPStorage.getCreatedDate(appContext);
        // The first save stores its own time as the created date; later saves reuse it, so only
        // the updated date moves.
        long created = createdDate.isEmpty() ? saveTime : Long.parseLong(createdDate);
        TCCMPStorage.setCMPSDKID(appContext);
        TCCMPStorage.setCMPSDKVersion(appContext, kTCCMPSDKVersion);
        TCCMPStorage.setPolicyVersion(appContext, tcfPolicyVersion);
        TCCMPStorage.setCreatedDate(appContext, created);

        // The highest IDs set the lengths of the bit strings; a gap in the IDs becomes a "0" at
        // that position.
        int maxPurposeId = 0;
        for (IABPurpose p : jsonParser.getPurposesIAB()) {
            maxPurposeId = Math.max(maxPurposeId, p.getId());
        }
        int maxFeatureId = 0;
        for (IABSpecialFeature sf : jsonParser.getSpecialFeaturesIAB()) {
            maxFeatureId = Math.max(maxFeatureId, sf.getId());
        }
        int maxVendorId = 0;
        for (IABVendor v : jsonParser.getIabVendors()) {
            maxVendorId = Math.max(maxVendorId, v.getId());
        }
        // the keys as TCPrivacyUIManager writes them: consent id * 2 + offset - 1, legitimate interest id * 2 + offset
        String purposeConsent = bitString(values, "PRIVACY_CAT_", maxPurposeId, 2, TCConsentConstants.TC_PURPOSE_OFFSET - 1);
        String purposeLegInt = bitString(values, "PRIVACY_CAT_", maxPurposeId, 2, TCConsentConstants.TC_PURPOSE_OFFSET);
        // Special features use step 1, so feature 2 is read from PRIVACY_FEAT_10002.
        String specialFeatures = bitString(values, "PRIVACY_FEAT_", maxFeatureId, 1, TCConsentConstants.TC_SPE_FEATURE_OFFSET);
        String vendorConsent = bitString(values, "PRIVACY_VEN_", maxVendorId, 2, TCConsentConstants.TC_VENDOR_OFFSET - 1);
        String vendorLegInt = bitString(values, "PRIVACY_VEN_", maxVendorId, 2, TCConsentConstants.TC_VENDOR_OFFSET);
        TCCMPStorage.setPurposeConsent(appContext, purposeConsent);
        TCCMPStorage.setPurposeLegitimateInterest(appContext, purposeLegInt);
        TCCMPStorage.setSpecialFeaturesConsent(appContext, specialFeatures);
        TCCMPStorage.setVendorConsent(appContext, vendorConsent);
        TCCMPStorage.setVendorLegitimateInterest(appContext, vendorLegInt);

        if (isACStringEnabled() && jsonParser.getGoogleVendors() != null) {
            // A TreeSet sorts the IDs in ascending order and drops duplicates.
            Set<Integer> acceptedAtps = new TreeSet<>();
            for (GoogleVendor v : jsonParser.getGoogleVendors()) {
                if ("1".equals(values.get("acm_" + v.getId()))) {
                    acceptedAtps.add(v.getId());
                }
            }
            StringBuilder acString = new StringBuilder("1~");
            for (Integer id : acceptedAtps) {
                // A separator goes in only once an ID follows "1~": accepted IDs 89 and 140 give
                // "1~89.140", and none gives "1~".
                acString.append(acString.length() > 2 ? "." : "").append(id);
            }
            TCCMPStorage.setACString(appContext, acString.toString());
        }

        // the vendors of each publisher restriction, sorted by purpose and type: key purpose * 4 + type
        Map<Integer, List<RangeEntryV2>> restrictions = new TreeMap<>();
        for (IABVendor v : jsonParser.getIabVendors()) {
            for (Map.Entry<Integer, Integer> r : v.getPublisherRestrictions().entrySet()) {
                // Example: purpose 2 with restriction type 1 gives key 9, and 9/4=2 and 9%4=1
                // recover them; this is exact only while the type stays between 0 and 3.
                int key = r.getKey() * 4 + r.getValue();
                if (!restrictions.containsKey(key)) {
                    restrictions.put(key, new ArrayList<RangeEntryV2>());
                }
                // Each vendor goes in as a range of a single ID.
                restrictions.get(key).add(new RangeEntryV2(v.getId(), v.getId(), false));
            }
        }
        List<PubRestrictionEntry> pubRestrictions = new ArrayList<>();
        // The start counts the bits up to the vendor max ID field, both vendor sections (max ID
        // field, encoding type bit, one bit per vendor) and the restriction count; the size of
        // each restriction is added below.
        int size = CSConstants.VCS_MAX_VENDOR_ID_OFFSET + 2 * (CSConstants.VCS_MAX_VENDOR_ID_SIZE + CSConstants.RANGE_ENCODING_TYPE_SIZE + maxVendorId) + CSConstants.NUM_PUB_RESTRICTIONS_SIZE;
        for (Map.Entry<Integer, List<RangeEntryV2>> r : restrictions.entrySet()) {
            PubRestrictionEntry entry = new PubRestrictionEntry(r.getKey() / 4, r.getKey() % 4, r.getValue());
            pubRestrictions.add(entry);
            size += entry.size();
        }

        // size/8+1 bytes always leaves room, because integer division rounds down; the spare bytes
        // are trimmed later.
        Bits bits = new Bits(new byte[size / 8 + 1]);
        bits.setInt(CSConstants.VERSION_BIT_OFFSET, CSConstants.VERSION_BIT_SIZE, CSConstants.TCFVersion);
        // 36-bit dates in deciseconds, written as 4 high bits and 32 low bits
        setDeciseconds(bits, CSConstants.CREATED_BIT_OFFSET, created);
        setDeciseconds(bits, CSConstants.UPDATED_BIT_OFFSET, saveTime);
        bits.setInt(CSConstants.CMP_ID_OFFSET, CSConstants.CMP_ID_SIZE, kTCCMPID);
        bits.setInt(CSConstants.CMP_VERSION_OFFSET, CSConstants.CMP_VERSION_SIZE, kTCCMPSDKVersion);
        bits.setInt(CSConstants.CONSENT_SCREEN_SIZE_OFFSET, CSConstants.CONSENT_SCREEN_SIZE, kTCConsentScreen);
        // Each letter is stored as its distance from 'A' in 6 bits: "FR" gives 5 and 17.
        String language = consentLanguage == null || consentLanguage.isEmpty() ? "EN" : consentLanguage.toUpperCase(Locale.ROOT);
        bits.setInt(CSConstants.CONSENT_LANGUAGE_OFFSET, 6, language.charAt(0) - 'A');
        bits.setInt(CSConstants.CONSENT_LANGUAGE_OFFSET + 6, 6, language.charAt(1) - 'A');
        // optInt gives 0 when vendorListVersion is absent.
        bits.setInt(CSConstants.VENDOR_LIST_VERSION_OFFSET, CSConstants.VENDOR_LIST_VERSION_SIZE, jsonParser.iabJsonObject.optInt("vendorListVersion"));
        bits.setInt(CSConstants.TCPOLICY_VERSION_OFFSET, CSConstants.TCPOLICY_VERSION_SIZE, tcfPolicyVersion);
        // These flags are fixed: service-specific is 1 and non-standard stacks is 0.
        bits.setInt(CSConstants.IS_SERVICE_SPECIFIC_OFFSET, CSConstants.IS_SERVICE_SPECIFIC_SIZE, 1);
        bits.setInt(CSConstants.USE_NON_STANDARD_STACKS_OFFSET, CSConstants.USE_NON_STANDARD_STACKS_SIZE, 0);
        setBits(bits, CSConstants.SPECIAL_FEATURES_OPT_INS_OFFSET, specialFeatures);
        setBits(bits, CSConstants.PURPOSES_CONSENT_OFFSET, purposeConsent);
        setBits(bits, CSConstants.PURPOSES_LIT_TRANSPARENCY_OFFSET, purposeLegInt);
        bits.setInt(CSConstants.PURPOSE_ONE_TREATMENT_OFFSET, CSConstants.PURPOSE_ONE_TREATMENT_SIZE, 0);
        // publisher country code "AA": both letters are 0
        int offset = bits.setInt(CSConstants.PUBLISHER_CC_OFFSET, CSConstants.PUBLISHER_CC_SIZE, 0);
        // Both vendor sections use bit-field encoding (type 0): the max ID, then one bit per
        // vendor from 1 up.
        for (String vendors : Arrays.asList(vendorConsent, vendorLegInt)) {
            offset = bits.setInt(offset, CSConstants.VCS_MAX_VENDOR_ID_SIZE, maxVendorId);
            offset = bits.setInt(offset, CSConstants.RANGE_ENCODING_TYPE_SIZE, 0);
            offset = setBits(bits, offset, vendors);
        }
        // The count comes first, then the entries in TreeMap key order, which sorts them by
        // purpose and then by type.
        offset = bits.setInt(offset, CSConstants.NUM_PUB_RESTRICTIONS_SIZE, pubRestrictions.size());
        for (PubRestrictionEntry entry : pubRestrictions) {
            offset = entry.appendTo(bits, offset);
        }
        // Trims to the bytes actually written: 100 bits give (100+7)/8 = 13 bytes.
        byte[] core = Arrays.copyOf(bits.toByteArray(), (offset + 7) / 8);

        Set<Integer> pubPurposes = new HashSet<>();
        Set<Integer> pubLegInts = new HashSet<>();
        // Index id-1 of each bit string holds purpose id, so these sets list exactly the purposes
        // marked "1".
        for (int id = 1; id <= maxPurposeId; id++) {
            if (purposeConsent.charAt(id - 1) == '1') {
                pubPurposes.add(id);
            }
            if (purposeLegInt.charAt(id - 1) == '1') {
                pubLegInts.add(id);
            }
        }
        // the consented custom categories and subcategories
        List<TCCustomCategory> categories = new ArrayList<>();
        if (jsonParser.getClientCustomCategories() != null) {
            for (TCCustomCategory category : jsonParser.getClientCustomCategories()) {
                categories.add(category);
                if (category.getSubcategories() != null) {
                    categories.addAll(category.getSubcategories());
                }
            }
        }
        Set<Integer> customPurposes = new HashSet<>();
        for (TCCustomCategory category : categories) {
            // Custom categories use their own IDs as keys, with no offset; a mandatory "2" counts
            // here, while the IAB bit strings count only "1".
            if (isConsented(values.get("PRIVACY_CAT_" + category.getId()))) {
                customPurposes.add(category.getId());
            }
        }
        String publisherSegment = new PublisherPurposesConsentBuilder()
                .withPurposesConsent(pubPurposes)
                .withPurposesLITransparency(pubLegInts)
                .withCustomPurposes(customPurposes)
                .withCustomPurposesLegInterests(new HashSet<Integer>())
                .build();

        // The core segment is base64url without padding or line breaks, followed by "." and the
        // publisher segment from the builder.
        TCCMPStorage.saveConsentString(appContext, Base64.encodeToString(core, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "." + publisherSegment);
    }

    /**
     * "1" or "0" for each ID from 1 to maxId, read from the key prefix + (id * step + offset).
     */
    private static String bitString(Map<String, String> values, String prefix, int maxId, int step, int offset) {
        // A maxId of 0 or less gives an empty string.
        StringBuilder bits = new StringBuilder();
        for (int id = 1; id <= maxId; id++) {
            // Example: step 2, offset 9999 and maxId 2 read keys 10001 and 10003; values "1" and
            // absent give "10".
            bits.append("1".equals(values.get(prefix + (id * step + offset))) ? "1" : "0");
        }
        return bits.toString();
    }

    /**
     * Only '1' characters set bits, so the '0' positions rely on the buffer starting with zero
     * bytes; the returned offset lets writes chain.
     */
    private static int setBits(Bits bits, int offset, String values) {
        for (int i = 0; i < values.length(); i++) {
            if (values.charAt(i) == '1') {
                bits.setBit(offset + i);
            }
        }
        return offset + values.length();
    }

    private static void setDeciseconds(Bits bits, int offset, long millis) {
        // Deciseconds need more than 32 bits, so the top 4 bits go first and the int cast keeps
        // the low 32.
        long deciseconds = millis / 100;
        bits.setInt(offset, 4, (int) (deciseconds >>> 32));
        bits.setInt(offset + 4, 32, (int) deciseconds);
    }

    /// a custom category is consented when accepted ("1") or mandatory ("2")
    private static boolean isConsented(String value) {
        return "1".equals(value) || "2".equals(value);
    }

    /**
     * With google_consent_mode.use_consent_mode, each Google category of category_mapping is granted
     * when its custom category is consented; with infer_ad_from_tcf in IAB mode the ad categories
     * come from the TCF purposes (ad_storage 1, ad_user_data 1 and 7, ad_personalization 3 and 4).
     */
    private void sendGoogleConsentMode(Map<String, String> values) {
        // No privacy JSON, no consent mode block, or use_consent_mode off: nothing is sent.
        GoogleConsentModeJson consentMode = jsonParser.getPrivacyJson() == null ? null : jsonParser.getPrivacyJson().getGoogle_consent_mode();
        if (consentMode == null || !consentMode.isUse_consent_mode()) {
            return;
        }
        Map<ETCGoogleConsentCategories, ETCGoogleConsentType> googleConsent = new EnumMap<>(ETCGoogleConsentCategories.class);
        if (consentMode.getCategory_mapping() != null) {
            for (Map.Entry<String, Integer> mapping : consentMode.getCategory_mapping().entrySet()) {
                // The key is upper-cased to match the enum names ("ad_storage" becomes
                // AD_STORAGE); the value is the ID of the custom category.
                googleConsent.put(ETCGoogleConsentCategories.valueOf(mapping.getKey().toUpperCase(Locale.ROOT)), grantedIf(isConsented(values.get("PRIVACY_CAT_" + mapping.getValue()))));
            }
        }
        // These are put after the mapping, so they replace any mapped value for the three ad
        // categories.
        if (consentMode.isInfer_ad_from_tcf() && enableIAB) {
            googleConsent.put(ETCGoogleConsentCategories.AD_STORAGE, grantedIf(isPurposeConsented(values, 1)));
            googleConsent.put(ETCGoogleConsentCategories.AD_USER_DATA, grantedIf(isPurposeConsented(values, 1) && isPurposeConsented(values, 7)));
            googleConsent.put(ETCGoogleConsentCategories.AD_PERSONALIZATION, grantedIf(isPurposeConsented(values, 3) && isPurposeConsented(values, 4)));
        }
        // Sent even when the map is empty, which happens with no mapping and no TCF inference.
        TCEventManager.getInstance().callOnFirebaseConsentEvent(googleConsent);
    }

    private static boolean isPurposeConsented(Map<String, String> values, int purposeId) {
        // Uses the same key formula as the purpose consent bit string: purpose 7 is read from
        // PRIVACY_CAT_10013.
        return "1".equals(values.get("PRIVACY_CAT_" + (purposeId * 2 + TCConsentConstants.TC_PURPOSE_OFFSET - 1)));
    }

    private static ETCGoogleConsentType grantedIf(boolean granted) {
        return granted ? ETCGoogleConsentType.GRANTED : ETCGoogleConsentType.DENIED;
    }

    /**
     * A newer privacy configuration is parsed anew and reported to the callbacks.
     */
    @Override
    public void onConfigurationChanged(String name, Boolean resetSave, Boolean significantChange) {
        // Only reloads of this module's configuration count; other names, or a call before setup,
        // are ignored.
        if (privacyConfiguration == null || !privacyConfiguration.offlineName.equals(name)) {
            return;
        }
        // A new parser replaces the old one, so later saves and screens use the new configuration.
        jsonParser = new TCPrivacyJsonParser(appContext);
        for (TCPrivacyCallbacks callback : callbacks) {
            callback.consentCategoryChanged();
            // For each callback, consentCategoryChanged is always called, and the other two follow
            // only when their flags are set.
            if (significantChange) {
                callback.significantChangesInPrivacy();
            }
            if (resetSave) {
                callback.consentOutdated();
            }
        }
    }

    /**
     * Requests and responses need no handling here; only the change event matters.
     */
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
        // The site and privacy IDs from setup tag each line; before setup both are 0.
        TCLogger.getInstance().logMessage("TCSTAT " + stat + " site " + siteID + " privacy " + privacyID, Log.INFO);
    }
}
