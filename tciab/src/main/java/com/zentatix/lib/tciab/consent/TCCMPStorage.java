/*
 * Static wrappers that read, write and remove TCF values through TCSharedPreferences, each under a
 * fixed key, passing the flag true on every call. Most keys use the IABTCF_ names, the created
 * time uses its own TCTCF_ key, and publisher restriction keys are built at runtime from a map.
 * setCMPSDKID fills the CMP ID and a set of defaults in one go, the other setters overwrite single
 * keys, and resetIABData removes most keys while resetACData clears the AddtlConsent value alone.
 */
package com.zentatix.lib.tciab.consent;

import android.content.Context;
import android.util.Log;

import com.zentatix.lib.core.TCSharedPreferences;

import java.util.Map;

/** Stores the IAB TCF values in SharedPreferences so that other SDKs can read them **/
public class TCCMPStorage {

    private static final String EMPTY_DEFAULT_STRING = "";

    private static final String kIABCMPID = "IABTCF_CmpSdkID";
    private static final String kIABCMPSDKVersion = "IABTCF_CmpSdkVersion";
    private static final String kIABPolicyVersion = "IABTCF_PolicyVersion";
    private static final String kIABSubjectToGDPR = "IABTCF_gdprApplies"; //Int (-1 for unset, 0 if not subject to GDPR, 1 if subject to GDPR)
    private static final String kIABPubCountryCode = "IABTCF_PublisherCC"; //String country code
    private static final String kIABPurposeOneTreat = "IABTCF_PurposeOneTreatment";
    private static final String kIABNonStandardStack = "IABTCF_UseNonStandardStacks";

    private static final String kIABConsentString = "IABTCF_TCString";
    private static final String kIABVendorConsent = "IABTCF_VendorConsents";
    private static final String kIABVendorLegitimate = "IABTCF_VendorLegitimateInterests";
    private static final String kIABPurposeConsent = "IABTCF_PurposeConsents";
    private static final String kIABPurposeLegitimate = "IABTCF_PurposeLegitimateInterests";
    private static final String kIABSpecialFeatures = "IABTCF_SpecialFeaturesOptIns";
    private static final String kIABPublisherRestriction = "IABTCF_PublisherRestrictions";

    private static final String kIABPubConsent = "IABTCF_PublisherConsent";
    private static final String kIABPubLegitimate = "IABTCF_PublisherLegitimateInterests";
    private static final String kIABPubCustomPurposes = "IABTCF_PublisherCustomPurposesConsents";
    private static final String kIABPubCustomPurposesLegitimate = "IABTCF_PublisherCustomPurposesLegitimateInterests";

    /**
     * Kept out of resetIABData; only resetACData removes it.
     */
    private static final String kIABACString = "IABTCF_AddtlConsent";
    /**
     * The library's own key, outside the IABTCF_ names, holding the created time as a string.
     */
    private static final String kTCCreatedDate = "TCTCF_CreatedDate";

    
    /**
     * Returns whatever TCSharedPreferences gives back for the key, so the result when nothing was
     * saved depends on that helper.
     */
    public static String getConsentString(Context context) {
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kIABConsentString, true, context);
    }

    public static String getACString(Context context){
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kIABACString, true, context);
    }

    public static void saveConsentString(Context context, String consentString) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABConsentString, consentString, true, context);
    }
    
    /**
     * Writes CMP ID 90 and then defaults: gdprApplies 1, publisher country AA, purpose one
     * treatment 0 and non-standard stacks 0. Calling it after setSubjectToGDPR or setPublisherCC
     * overwrites their values, so those calls must come after it to keep a different value.
     */
    public static void setCMPSDKID(Context context) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPID, 90, true, context);
        // 1 passes the range check in setSubjectToGDPR, so this value is saved.
        setSubjectToGDPR(context, 1);
        setPublisherCC(context, "AA");
        setPurposeOneTreatment(context, 0);
        setNonStdStack(context, 0);
    }

    /**
     * Only reached through setCMPSDKID, which passes 0.
     */
    private static void setNonStdStack(Context context, int value) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABNonStandardStack, value, true, context);
    }

    private static void setPurposeOneTreatment(Context context, int value) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeOneTreat, value, true, context);
    }

    public static void setSubjectToGDPR(Context context, int subjectToGDPR) {
        // Only -1, 0 and 1 are stored; any other value, such as 2, is logged and the key keeps its
        // previous value.
        if (subjectToGDPR == -1 || subjectToGDPR == 1 || subjectToGDPR == 0) {
            TCSharedPreferences.saveInfoToSharedPreferences(kIABSubjectToGDPR, subjectToGDPR, true, context);
        } else {
            Log.e("TCCMPStorage", "Error setting subjectToGDPR. It should be either -1 for unset, 0 for not subject or 1 for subject to GDPR");
        }
    }

    /**
     * The country code is handed on as given, with no length or format check.
     */
    public static void setPublisherCC(Context context, String value) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPubCountryCode, value, true, context);
    }

    public static void setCMPSDKVersion(Context appContext, int cmpVersion) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABCMPSDKVersion, cmpVersion, true, appContext);
    }

    public static void setPolicyVersion(Context appContext, int tcfPolicyVersion) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPolicyVersion, tcfPolicyVersion, true, appContext);
    }

    /**
     * Stored as a string, not a number: 0 becomes an empty string rather than "0", and any other
     * value becomes its decimal text, so 12345 is saved as "12345".
     */
    public static void setCreatedDate(Context appContext, long time) {
        if (time == 0) {
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, "", true, appContext);
        } else {
            TCSharedPreferences.saveInfoToSharedPreferences(kTCCreatedDate, (time + ""), true, appContext);
        }
    }

    /**
     * Passed straight to TCSharedPreferences with no conversion; under the TCF standard the vendor
     * and purpose keys hold strings of '0' and '1' characters, one per ID.
     */
    public static void setVendorConsent(Context appContext, String vendorConsent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorConsent, vendorConsent, true, appContext);
    }

    public static void setVendorLegitimateInterest(Context appContext, String vendorLegitInterests) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABVendorLegitimate, vendorLegitInterests, true, appContext);
    }

    public static void setPurposeConsent(Context appContext, String consent) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeConsent, consent, true, appContext);
    }

    public static void setPurposeLegitimateInterest(Context appContext, String bits) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABPurposeLegitimate, bits, true, appContext);
    }

    public static void setSpecialFeaturesConsent(Context appContext, String bits) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABSpecialFeatures, bits, true, appContext);
    }

    public static void setACString(Context appContext, String ACString) {
        TCSharedPreferences.saveInfoToSharedPreferences(kIABACString, ACString, true, appContext);
    }

    public static String getCreatedDate(Context appContext){
        return TCSharedPreferences.retrieveInfoFromSharedPreferences(kTCCreatedDate, true, appContext);
    }

    /**
     * Each map key is appended to the IABTCF_PublisherRestrictions prefix, so key "2" writes
     * IABTCF_PublisherRestrictions2. Entries whose value is null are skipped, leaving any earlier
     * value for that key in place, and keys absent from the map are not removed; an empty map
     * writes nothing.
     */
    public static void setPublisherRestrictions(Context appContext, Map<String, String> restrictions){
        for (String keys : restrictions.keySet()) {
            String restriction = restrictions.get(keys);
            if(restriction != null) {
                TCSharedPreferences.saveInfoToSharedPreferences(kIABPublisherRestriction + keys, restriction, true, appContext);
            }
        }
    }

    /**
     * Removes the created time, the consent string and the purpose, vendor, special feature, GDPR,
     * policy and CMP keys; the AddtlConsent value is left for resetACData.
     */
    public static void resetIABData(Context appContext) {
        TCSharedPreferences.removeFromSharedPreferences(kTCCreatedDate, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABConsentString, true, appContext);

        TCSharedPreferences.removeFromSharedPreferences(kIABSpecialFeatures, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABPurposeConsent, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABPurposeLegitimate, true, appContext);

        TCSharedPreferences.removeFromSharedPreferences(kIABVendorLegitimate, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABVendorConsent, true, appContext);

        TCSharedPreferences.removeFromSharedPreferences(kIABPurposeOneTreat, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABPubCountryCode, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABSubjectToGDPR, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABNonStandardStack, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABPolicyVersion, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABCMPID, true, appContext);
        TCSharedPreferences.removeFromSharedPreferences(kIABCMPSDKVersion, true, appContext);
    }

    public static void resetACData(Context appContext){
        TCSharedPreferences.removeFromSharedPreferences(kIABACString, true, appContext);
    }
}
