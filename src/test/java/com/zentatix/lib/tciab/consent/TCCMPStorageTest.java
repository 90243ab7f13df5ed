/*
 * Checks, in one Robolectric test, that TCCMPStorage's static setters write the IAB TCF keys into
 * the application's default SharedPreferences, that its getters read them back, and that its two
 * reset methods clear separate sets of keys. The test reads the preferences directly with -9 or
 * null fallbacks, so a key that was never written fails its assertion instead of matching a real
 * 0. The steps share one preferences file, so the reset checks at the end depend on the writes
 * made before them.
 */
package com.zentatix.lib.tciab.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCCMPStorageTest {

    @Test
    public void writesReadsAndResetsTheIABKeysOfTheDefaultPreferences() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // With the next call, this writes the fixed CMP id 90 and the PublisherCC "AA",
        // PurposeOneTreatment 0 and UseNonStandardStacks 0 values checked below; the test does not
        // tell which of the two calls writes which.
        TCCMPStorage.setCMPSDKID(ctx);
        // The argument is not stored as given: passing 2 stores gdprApplies 1, while passing 0
        // below stores 0.
        TCCMPStorage.setSubjectToGDPR(ctx, 2);
        assertEquals(90, prefs.getInt("IABTCF_CmpSdkID", -9));
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -9));
        assertEquals("AA", prefs.getString("IABTCF_PublisherCC", null));
        assertEquals(0, prefs.getInt("IABTCF_PurposeOneTreatment", -9));
        assertEquals(0, prefs.getInt("IABTCF_UseNonStandardStacks", -9));
        TCCMPStorage.setSubjectToGDPR(ctx, 0);
        assertEquals(0, prefs.getInt("IABTCF_gdprApplies", -9));

        TCCMPStorage.setCMPSDKVersion(ctx, 3);
        TCCMPStorage.setPolicyVersion(ctx, 4);
        TCCMPStorage.setCreatedDate(ctx, 1600L);
        TCCMPStorage.saveConsentString(ctx, "TCSTRING");
        TCCMPStorage.setPurposeConsent(ctx, "101");
        TCCMPStorage.setPurposeLegitimateInterest(ctx, "010");
        TCCMPStorage.setVendorConsent(ctx, "11");
        TCCMPStorage.setVendorLegitimateInterest(ctx, "01");
        TCCMPStorage.setSpecialFeaturesConsent(ctx, "1");
        TCCMPStorage.setACString(ctx, "2~1.3~dv.");
        Map<String, String> restrictions = new HashMap<>();
        restrictions.put("2", "12");
        TCCMPStorage.setPublisherRestrictions(ctx, restrictions);

        assertEquals(3, prefs.getInt("IABTCF_CmpSdkVersion", -9));
        assertEquals(4, prefs.getInt("IABTCF_PolicyVersion", -9));
        // The creation date goes in as the long 1600 but comes back from getCreatedDate as the
        // string "1600".
        assertEquals("1600", TCCMPStorage.getCreatedDate(ctx));
        assertEquals("TCSTRING", TCCMPStorage.getConsentString(ctx));
        assertEquals("101", prefs.getString("IABTCF_PurposeConsents", null));
        assertEquals("010", prefs.getString("IABTCF_PurposeLegitimateInterests", null));
        assertEquals("11", prefs.getString("IABTCF_VendorConsents", null));
        assertEquals("01", prefs.getString("IABTCF_VendorLegitimateInterests", null));
        assertEquals("1", prefs.getString("IABTCF_SpecialFeaturesOptIns", null));
        assertEquals("2~1.3~dv.", TCCMPStorage.getACString(ctx));
        // The map key "2" is appended to the IABTCF_PublisherRestrictions prefix, so each map
        // entry gets its own preference key.
        assertEquals("12", prefs.getString("IABTCF_PublisherRestrictions2", null));

        // resetIABData must remove every key in the list below, including TCTCF_CreatedDate, but
        // it leaves the AC string in place.
        TCCMPStorage.resetIABData(ctx);
        for (String key : new String[]{"IABTCF_CmpSdkID", "IABTCF_CmpSdkVersion", "IABTCF_PolicyVersion", "IABTCF_gdprApplies",
                "IABTCF_PublisherCC", "IABTCF_PurposeOneTreatment", "IABTCF_UseNonStandardStacks", "IABTCF_TCString",
                "IABTCF_PurposeConsents", "IABTCF_PurposeLegitimateInterests", "IABTCF_VendorConsents",
                "IABTCF_VendorLegitimateInterests", "IABTCF_SpecialFeaturesOptIns", "TCTCF_CreatedDate"}) {
            assertFalse(key, prefs.contains(key));
        }
        // Once the key is removed, getConsentString returns an empty string, not null.
        assertEquals("", TCCMPStorage.getConsentString(ctx));
        assertEquals("2~1.3~dv.", TCCMPStorage.getACString(ctx));
        // Only resetACData clears the AC string, after which getACString also returns an empty
        // string.
        TCCMPStorage.resetACData(ctx);
        assertEquals("", TCCMPStorage.getACString(ctx));
    }
}
