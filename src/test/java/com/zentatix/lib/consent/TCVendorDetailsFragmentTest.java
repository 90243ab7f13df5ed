/*
 * Hosts the vendor details fragment from the privacy package inside the current privacy center,
 * the way a caller does. It checks what the fragment shows, that its back button removes it, and
 * that a recreated center returns to its start screen. showBetaDetails gives the fragment its
 * parent activity, vendor and per-vendor item lists from the center's UI manager before the
 * replace transaction commits, then idles the looper so the view exists. A last test checks how
 * stored strings map to ETCIABPrivacyState.
 */
package com.zentatix.lib.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zentatix.lib.consent.models.json.iab.IABVendor;
import com.zentatix.lib.privacy.ETCIABPrivacyState;
import com.zentatix.lib.privacy.TCVendorDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The older version's vendor details screen, hosted by a caller in the current privacy center.
 */
@RunWith(RobolectricTestRunner.class)
public class TCVendorDetailsFragmentTest {

    /** Hosts the details of the second IAB vendor, Beta Media, in the center, as a caller does. */
    private static TCVendorDetailsFragment showBetaDetails(TCPrivacyCenter center) {
        TCPrivacyUIManager uiManager = center.getUiManager();
        // Index 1 is the second IAB vendor in the parser's list.
        IABVendor beta = TCConsent.getInstance().getJsonParser().getIabVendors().get(1);
        TCVendorDetailsFragment details = new TCVendorDetailsFragment();
        details.setParentActivity(center);
        details.setVendor(beta);
        // The five item lists are built by the center's UI manager for this vendor. They must be
        // set before the fragment creates its view.
        details.setVendorItems(uiManager.getPurposesByVendor(beta), uiManager.getSpecialPurposesByVendor(beta),
                uiManager.getFeaturesByVendor(beta), uiManager.getSpecialFeatureByVendor(beta), uiManager.getLegInterestsByVendor(beta));
        // Added to the back stack, so the fragment's own back button can pop it and leave a count
        // of 0.
        center.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, details).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    @Test
    public void showsAVendorInTheCenterAndBackPopsIt() {
        TCConsentSetupTest.setup(RuntimeEnvironment.getApplication(), true, null, false, null);
        TCPrivacyCenter center = Robolectric.buildActivity(TCPrivacyCenter.class).setup().get();
        TCPrivacyUIManager uiManager = center.getUiManager();
        TCVendorDetailsFragment details = showBetaDetails(center);

        View view = details.getView();
        // The fragment registers itself with the center's UI manager when shown.
        assertSame(details, uiManager.mVendorDetailsFragment);
        TextView name = view.findViewById(com.zentatix.lib.privacy.R.id.vendor_name_tv);
        TextView link = view.findViewById(com.zentatix.lib.privacy.R.id.vendor_link_tv);
        assertEquals("Beta Media", name.getText().toString());
        assertEquals("https://beta.example.com/privacy", link.getText().toString());
        // Beta Media: purposes 1 and 3, legitimate interest 2, special purpose 2, feature 2, no special feature.
        LinearLayout sections = view.findViewById(com.zentatix.lib.privacy.R.id.vendor_categories_container);
        String[] titles = {"Purposes", "Legitimate interest", "Special purposes", "Features"};
        // Only four sections appear because Beta Media has no special feature, so that section is
        // left out.
        assertEquals(titles.length, sections.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) ((LinearLayout) sections.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        // The Purposes section holds its title plus one row each for purposes 1 and 3, giving
        // three children.
        assertEquals(3, ((LinearLayout) sections.getChildAt(0)).getChildCount());
        assertEquals(Color.parseColor("#1B1B1B"), name.getCurrentTextColor());
        assertEquals(Color.parseColor("#0D47A1"), link.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFFDE7"), ((ColorDrawable) view.findViewById(com.zentatix.lib.privacy.R.id.vendors_details_layout_container).getBackground()).getColor());

        view.findViewById(com.zentatix.lib.privacy.R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(details.getView());
        assertEquals(0, center.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRecreatedCenterShowsItsStartScreen() {
        TCConsentSetupTest.setup(RuntimeEnvironment.getApplication(), true, null, false, null);
        ActivityController<TCPrivacyCenter> controller = Robolectric.buildActivity(TCPrivacyCenter.class).setup();
        showBetaDetails(controller.get());

        // After recreation the center shows the home pop-up with an empty back stack, instead of
        // restoring the details fragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.fragment_container) instanceof TCPopUpFragment);
        assertEquals(0, fragments.getBackStackEntryCount());
    }

    @Test
    public void privacyStateOfAStoredValue() {
        // The stored digits "0" to "3" map in order to refused, accepted, legitimate interest and
        // not applicable. The empty value also reads as refused.
        assertEquals(ETCIABPrivacyState.consent_refused, ETCIABPrivacyState.getState("0"));
        assertEquals(ETCIABPrivacyState.consent_accepted, ETCIABPrivacyState.getState("1"));
        assertEquals(ETCIABPrivacyState.consent_legit, ETCIABPrivacyState.getState("2"));
        assertEquals(ETCIABPrivacyState.consent_unapplicable, ETCIABPrivacyState.getState("3"));
        assertEquals(ETCIABPrivacyState.consent_refused, ETCIABPrivacyState.getState(""));
    }
}
