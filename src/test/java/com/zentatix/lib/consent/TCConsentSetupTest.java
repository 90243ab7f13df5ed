/*
 * Robolectric tests of what setup parses from the assets. They cover the privacy JSON with its
 * custom categories and vendors, its French translation as shown in an opened privacy center, and
 * the IAB vendor list with its publisher restrictions and Google providers. The static setup
 * helper resets each TCConsent option these tests vary before calling setup, because the singleton
 * keeps them between calls; TCConsentSaveTest reuses the helper.
 */
package com.zentatix.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.consent.models.json.iab.TCCategory;
import com.zentatix.lib.consent.models.json.privacy.PrivacyJson;
import com.zentatix.lib.consent.models.json.privacy.TCCustomCategory;
import com.zentatix.lib.consent.models.json.privacy.TCVendor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCConsentSetupTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the parser built by this setup call. tcfPolicyVersion is zeroed so that the tests
     * see the value read from the files.
     */
    static TCPrivacyJsonParser setup(Context ctx, boolean iab, String language, boolean acString, String url) {
        TCConsent consent = TCConsent.getInstance();
        consent.enableIAB = iab;
        consent.consentLanguage = language;
        consent.enableACString = acString;
        consent.privacyConfigurationUrl = url;
        consent.tcfPolicyVersion = 0;
        consent.switchDefaultState = false;
        consent.deactivateBackButton = false;
        consent.setup(1, 2, ctx);
        return consent.getJsonParser();
    }

    @Test
    public void parsesPrivacyJsonAndItsTranslation() {
        // IAB off, no language, AC string off and no URL, so only the app's assets are read.
        TCPrivacyJsonParser parser = setup(ctx, false, null, false, null);
        PrivacyJson json = parser.getPrivacyJson();
        assertEquals("Accept all", json.getTexts().getGeneric().getAcceptAllButton());
        assertEquals("Our own purposes", json.getTexts().getOthers().getTitle_purpose());
        assertEquals("#3366CC", json.getCustomisation().getContent().getBordercolor());
        assertEquals(Arrays.asList("iab", "custom"), json.getCustomisation().getOrder());
        assertEquals(Arrays.asList("RefuseAll", "Detail", "AcceptAll"), json.getComponents().getFirstLayerButton());
        List<TCCustomCategory> categories = parser.getClientCustomCategories();
        assertEquals(Arrays.asList("Analytics", "Essential", "Advertising"), names(categories));
        assertEquals(Arrays.asList("Audience measurement", "Performance"), names(categories.get(0).getSubcategories()));
        assertTrue(categories.get(1).isMandatory());
        assertEquals(Arrays.asList("Own Analytics", "Own Ads"), names(parser.getClientCustomVendors()));
        // No IAB vendors are parsed while IAB is off.
        assertTrue(parser.getIabVendors().isEmpty());

        // Only the language changes; building a new parser directly reads the French files without
        // running setup again.
        TCConsent.getInstance().consentLanguage = "fr";
        parser = new TCPrivacyJsonParser(ctx);
        json = parser.getPrivacyJson();
        assertEquals("Tout accepter", json.getTexts().getGeneric().getAcceptAllButton());
        categories = parser.getClientCustomCategories();
        assertEquals(Arrays.asList("Mesure d'audience", "Essentiel", "Publicit\u00e9"), names(categories));
        // assertSame checks identity: the subcategory links back to the very category object held
        // in the parsed list.
        assertSame(categories.get(0), categories.get(0).getSubcategories().get(1).getParentCategory());
        assertEquals(Arrays.asList("Nos statistiques", "Nos publicit\u00e9s"), names(parser.getClientCustomVendors()));

        // the center opens in French with the example's assets
        setup(ctx, true, "fr", false, null);
        // TCPrivacyCenterTest helpers open the center, collect the texts it shows and click by
        // label.
        TCPrivacyCenter center = TCPrivacyCenterTest.open(null);
        List<String> strings = TCPrivacyCenterTest.shownTexts(center);
        assertTrue(strings.toString(), strings.contains("2 partenaires utilisent des donn\u00e9es pour :") && strings.contains("Tout accepter"));
        TCPrivacyCenterTest.click(center, "Configurer");
        strings = TCPrivacyCenterTest.shownTexts(center);
        assertTrue(strings.toString(), strings.contains("G\u00e9rer les finalit\u00e9s") && strings.contains("Mesure d'audience") && strings.contains("Toujours actif"));
        TCPrivacyCenterTest.click(center, "Nos partenaires");
        strings = TCPrivacyCenterTest.shownTexts(center);
        assertTrue(strings.toString(), strings.contains("Partenaires IAB") && strings.contains("D\u00e9tails"));
    }

    @Test
    public void parsesTheIABFilesWithPublisherRestrictionsAndGoogleProviders() {
        TCPrivacyJsonParser parser = setup(ctx, true, "fr", true, null);
        // The policy version read from the files replaces the 0 that setup wrote.
        assertEquals(4, TCConsent.getInstance().tcfPolicyVersion);
        // vendor 3 is deleted, vendor 4 is not in information.vendors
        List<IABVendor> vendors = parser.getIabVendors();
        assertEquals(Arrays.asList("Alpha Ads", "Beta Media"), names(vendors));
        // purpose 2: vendor 1 consent (flexible, stays), vendor 2 legitimate interest (stays); purpose 3: vendor 1 not allowed
        assertEquals(Arrays.asList(1, 2), vendors.get(0).getComputedPurposes());
        assertEquals(Arrays.asList(1, 3), vendors.get(1).getComputedPurposes());
        // One character per vendor ID, in order. For purpose 2, vendor 1 has type 1 (consent
        // required) and vendor 2 has type 2 (legitimate interest required). For purpose 3, vendor
        // 1 has type 0 (not allowed).
        assertEquals("12", PreferenceManager.getDefaultSharedPreferences(ctx).getString("IABTCF_PublisherRestrictions2", null));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx).getString("IABTCF_PublisherRestrictions3", null));
        // purposes 4 and 5 and special feature 2 belong to dropped vendors only
        assertEquals(Arrays.asList("Stocker et/ou acc\u00e9der \u00e0 des informations sur un appareil",
                "Publicit\u00e9s bas\u00e9es sur des donn\u00e9es limit\u00e9es", "Cr\u00e9er des profils publicitaires"),
                names(parser.getPurposesIAB()));
        assertEquals(2, parser.getSpecialPurposesIAB().size());
        assertEquals(2, parser.getFeaturesIAB().size());
        assertEquals(Arrays.asList("G\u00e9olocalisation pr\u00e9cise"), names(parser.getSpecialFeaturesIAB()));
        // Google providers are parsed because this setup enabled the AC string.
        assertEquals(Arrays.asList("Google Partner One", "Google Partner Three"), names(parser.getGoogleVendors()));

        // Without the AC string the Google vendor list is null, not empty.
        assertNull(setup(ctx, true, null, false, null).getGoogleVendors());
        // The earlier parser object keeps its vendors after the new setup.
        assertFalse(parser.getIabVendors().isEmpty());
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            // Anything that is not a TCCategory is cast to TCVendor, so any other item type throws
            // ClassCastException.
            names.add(item instanceof TCCategory ? ((TCCategory) item).getName() : ((TCVendor) item).getName());
        }
        return names;
    }
}
