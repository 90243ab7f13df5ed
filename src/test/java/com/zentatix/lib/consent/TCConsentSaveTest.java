/*
 * Robolectric tests that save consent from the privacy center and check each place the result is
 * written: the map passed to the registered callbacks, the SDK preferences, the IAB keys in the
 * default preferences, the TC string decoded with the IAB decoder, and the Google consent values
 * recorded by FirebaseAnalytics. Each test opens the center through openCenter, which reuses
 * TCConsentSetupTest.setup with IAB on. It then presses a home-screen or purposes-screen button
 * and asserts that the activity finishes. The last test instead runs setup again to check the
 * outdated callback.
 */
package com.zentatix.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.iabtcf.decoder.TCString;
import com.iabtcf.v2.PublisherRestriction;
import com.zentatix.lib.consent.models.json.iab.IABPurpose;
import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.ui.TCConsentElement;
import com.zentatix.lib.core.TCSharedPreferences;
import com.zentatix.lib.firebasedestination.TCFirebase;
import com.zentatix.lib.tciab.consent.TCCMPStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TCConsentSaveTest {

    /**
     * Keeps only the last consent map and counts outdated calls; the other two callbacks are not
     * recorded.
     */
    static class Recorder implements TCPrivacyCallbacks {
        Map<String, String> consent;
        int outdated;

        public void consentUpdated(Map<String, String> consent) {
            this.consent = consent;
        }

        public void consentOutdated() {
            outdated++;
        }

        public void consentCategoryChanged() {
        }

        public void significantChangesInPrivacy() {
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private TCPrivacyCenter center;

    /**
     * Resets the consent options through the shared setup and builds the center, then idles the
     * main looper so work posted during setup and creation has run before any click.
     */
    private void openCenter(boolean acString) {
        TCConsent.getInstance().registerCallback(recorder);
        TCConsentSetupTest.setup(ctx, true, null, acString, null);
        center = Robolectric.buildActivity(TCPrivacyCenter.class, new Intent(ctx, TCPrivacyCenter.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /// clicks a home screen button once enabled (scrolled to the end or content fitting)
    private void click(int buttonId, String text) {
        Button button = center.findViewById(buttonId);
        // The label is checked first, so a change in the first-layer button order fails here
        // instead of clicking another action.
        assertEquals(text, button.getText().toString());
        if (!button.isEnabled()) {
            center.getUiManager().mHomeFragment.setButtonsState(true);
        }
        button.performClick();
    }

    /// every reported value is stored under its key, and is "2" for the mandatory category, else the given value
    private void assertReportedAndStored(String value) {
        for (Map.Entry<String, String> e : recorder.consent.entrySet()) {
            // The key is the assertion message, so a failure names the category or vendor.
            assertEquals(e.getKey(), e.getKey().equals("PRIVACY_CAT_4") ? "2" : value, e.getValue());
            // Uses the two-argument read, which reads the SDK's private preferences, not the
            // default ones.
            assertEquals(e.getKey(), e.getValue(), TCSharedPreferences.retrieveInfoFromSharedPreferences(e.getKey(), ctx));
        }
    }

    private String iab(String key) {
        // Reads the default preferences, where the IAB keys live; a missing key reads as an empty
        // string, which fails the equality checks below.
        return TCSharedPreferences.retrieveInfoFromSharedPreferences("IABTCF_" + key, true, ctx);
    }

    @Test
    public void acceptAllFromHomeStoresAndEncodesEveryConsent() {
        openCenter(true);
        click(R.id.tc_right_button, "Accept all");

        assertTrue(center.isFinishing());
        assertReportedAndStored("1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Read with getInt and a default of 0, so a missing key fails instead of matching.
        assertEquals(90, prefs.getInt("IABTCF_CmpSdkID", 0));
        assertEquals(1, prefs.getInt("IABTCF_CmpSdkVersion", 0));
        assertEquals(4, prefs.getInt("IABTCF_PolicyVersion", 0));
        // One character per ID, starting at 1: "111" grants purposes 1 to 3, and "011" sets
        // legitimate interest for 2 and 3 only, matching the decoded sets further down.
        assertEquals("111", iab("PurposeConsents"));
        assertEquals("011", iab("PurposeLegitimateInterests"));
        assertEquals("1", iab("SpecialFeaturesOptIns"));
        assertEquals("11", iab("VendorConsents"));
        assertEquals("11", iab("VendorLegitimateInterests"));
        // An Additional Consent string: version 1, a tilde, then the dot-separated Google provider
        // IDs, here 1 and 3; refusing all leaves "1~".
        assertEquals("1~1.3", iab("AddtlConsent"));

        TCString tc = TCString.decode(TCCMPStorage.getConsentString(ctx));
        assertEquals(90, tc.getCmpId());
        assertEquals(42, tc.getVendorListVersion());
        assertEquals(4, tc.getTcfPolicyVersion());
        assertEquals("EN", tc.getConsentLanguage());
        // The TC string stores its creation time in deciseconds, so both sides are compared after
        // dividing milliseconds by 100; for example, 1600000000123 and 1600000000100 both give
        // 16000000001.
        assertEquals(Long.parseLong(TCCMPStorage.getCreatedDate(ctx)) / 100, tc.getCreated().toEpochMilli() / 100);
        assertEquals(Set.of(1, 2, 3), tc.getPurposesConsent().toSet());
        assertEquals(Set.of(2, 3), tc.getPurposesLITransparency().toSet());
        assertEquals(Set.of(1), tc.getSpecialFeatureOptIns().toSet());
        assertEquals(Set.of(1, 2), tc.getVendorConsent().toSet());
        assertEquals(Set.of(1, 2), tc.getVendorLegitimateInterest().toSet());
        List<String> restrictions = new ArrayList<>();
        for (PublisherRestriction r : tc.getPublisherRestrictions()) {
            restrictions.add(r.getPurposeId() + ":" + r.getRestrictionType() + ":" + r.getVendorIds().toSet());
        }
        // Each restriction becomes purpose:type:vendors, and the list is compared in the order the
        // decoder returns.
        assertEquals(List.of("2:REQUIRE_CONSENT:[1]", "2:REQUIRE_LEGITIMATE_INTEREST:[2]", "3:NOT_ALLOWED:[1]"), restrictions);
        assertEquals(Set.of(1, 2, 3), tc.getPubPurposesConsent().toSet());
        assertEquals(Set.of(1, 2, 3, 4, 5), tc.getCustomPurposesConsent().toSet());
    }

    @Test
    public void refuseAllRefusesAllButMandatoryAndKeepsTheCreatedDate() {
        openCenter(true);
        // A fixed earlier creation date is written before refusing; the checks below prove that
        // the save keeps it instead of stamping a new one.
        TCCMPStorage.setCreatedDate(ctx, 1600000000000L);
        click(R.id.tc_left_button, "Refuse all");

        assertTrue(center.isFinishing());
        assertReportedAndStored("0");
        for (String key : List.of("PurposeConsents", "PurposeLegitimateInterests", "SpecialFeaturesOptIns", "VendorConsents", "VendorLegitimateInterests")) {
            // Only requires a non-empty run of zeros, so the lengths of the strings are left open.
            assertTrue(key, iab(key).matches("0+"));
        }
        assertEquals("1~", iab("AddtlConsent"));
        assertEquals("1600000000000", TCCMPStorage.getCreatedDate(ctx));
        TCString tc = TCString.decode(TCCMPStorage.getConsentString(ctx));
        // 1600000000000 ms is a whole number of deciseconds, so the decoded instant matches
        // exactly.
        assertEquals(Instant.ofEpochMilli(1600000000000L), tc.getCreated());
        assertTrue(tc.getPurposesConsent().isEmpty() && tc.getSpecialFeatureOptIns().isEmpty() && tc.getVendorConsent().isEmpty());
        // Custom purpose 4 is the only consent still set after refusing all.
        assertEquals(Set.of(4), tc.getCustomPurposesConsent().toSet());
    }

    @Test
    public void saveFromPurposesScreenStoresTheTogglesAndSendsGoogleConsentMode() {
        openCenter(false);
        TCFirebase.getInstance().initialize(ctx);
        // The consent map recorded by FirebaseAnalytics is cleared so that only values set by this
        // save are compared.
        Map<ConsentType, ConsentStatus> firebase = FirebaseAnalytics.getInstance(ctx).consent;
        firebase.clear();
        click(R.id.tc_center_button, "Configure");
        // Lets the purposes-screen transaction finish before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = center.findViewById(R.id.tc_rows_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View consentSwitch = rows.getChildAt(i).findViewById(R.id.consent_interests_switch);
            // Rows that have no switch or no tag, such as headers, give a null category and are
            // skipped.
            TCCategory category = consentSwitch == null || consentSwitch.getTag() == null ? null : ((TCConsentElement) consentSwitch.getTag()).getCategory();
            // With switchDefaultState false from setup, the clicks turn on IAB purpose 1 and
            // custom category 5 and leave every other switch off.
            if (category != null && ((category instanceof IABPurpose && category.getId() == 1) || (category.isCustomCategory() && category.getId() == 5))) {
                consentSwitch.performClick();
            }
        }
        center.findViewById(TCPrivacyCenter.kTCSAVE_BUTTON_ID).performClick();
        assertTrue(center.isFinishing());

        // the vendors follow the categories' cascade; the categories are exactly the toggled ones
        for (Map.Entry<String, String> e : recorder.consent.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), TCSharedPreferences.retrieveInfoFromSharedPreferences(e.getKey(), ctx));
            if (!e.getKey().startsWith("PRIVACY_VEN_")) {
                assertEquals(e.getKey(), Set.of("PRIVACY_CAT_10001", "PRIVACY_CAT_5").contains(e.getKey()) ? "1" : e.getKey().equals("PRIVACY_CAT_4") ? "2" : "0", e.getValue());
            }
        }
        // Of the three purpose bits, only the first is set, from the one IAB purpose that was
        // toggled.
        assertEquals("100", iab("PurposeConsents"));
        assertEquals(Map.of(ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED, ConsentType.AD_STORAGE, ConsentStatus.GRANTED,
                ConsentType.AD_USER_DATA, ConsentStatus.GRANTED, ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED), firebase);

        // inferred from the TCF purposes: ad_user_data also needs purpose 7, ad_personalization 3 and 4
        openCenter(false);
        // Reopening ran setup again but left the recorded Firebase map as it was, and the next
        // save overwrites all four entries. The flag is set on the parsed JSON after setup and
        // before saving, so only this second save infers the ad signals.
        TCConsent.getInstance().getJsonParser().getPrivacyJson().getGoogle_consent_mode().setInfer_ad_from_tcf(true);
        click(R.id.tc_center_button, "Configure");
        shadowOf(Looper.getMainLooper()).idle();
        // Saves without touching any switch.
        center.findViewById(TCPrivacyCenter.kTCSAVE_BUTTON_ID).performClick();
        assertEquals(Map.of(ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED, ConsentType.AD_STORAGE, ConsentStatus.GRANTED,
                ConsentType.AD_USER_DATA, ConsentStatus.DENIED, ConsentType.AD_PERSONALIZATION, ConsentStatus.DENIED), firebase);
    }

    @Test
    public void saveOlderThanConsentDurationIsOutdatedAtNextSetup() {
        openCenter(false);
        click(R.id.tc_right_button, "Accept all");
        // Accept all has just written a fresh save date, so this setup does not call
        // consentOutdated.
        TCConsent.getInstance().setup(1, 2, ctx);
        assertEquals(0, recorder.outdated);

        Calendar fourteenMonthsAgo = Calendar.getInstance();
        fourteenMonthsAgo.add(Calendar.MONTH, -14);
        // Moves the stored save date 14 months back in the SDK preferences, and the next setup is
        // expected to report it outdated exactly once.
        TCSharedPreferences.saveInfoToSharedPreferences(TCConsent.kTCSaveDateKey, String.valueOf(fourteenMonthsAgo.getTimeInMillis()), ctx);
        TCConsent.getInstance().setup(1, 2, ctx);
        assertEquals(1, recorder.outdated);
    }
}
