package com.zentatix.lib.consent;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void parses() {
        Context ctx = RuntimeEnvironment.getApplication();
        TCConsent c = TCConsent.getInstance();
        c.enableIAB = true;
        c.enableACString = true;
        c.setup(1, 2, ctx);
        TCPrivacyJsonParser p = c.getJsonParser();
        assertEquals(3, p.getClientCustomCategories().size());
        assertEquals(2, p.getIabVendors().size());
        assertEquals(3, p.getPurposesIAB().size());
        assertEquals(2, p.getGoogleVendors().size());
        assertEquals(4, c.tcfPolicyVersion);
        assertEquals(java.util.Arrays.asList(1, 2), p.getIabVendors().get(0).getComputedPurposes());
    }
}
