package com.zentatix.lib.tciab.consent.implementation.v2.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zentatix.lib.tciab.consent.implementation.v2.exceptions.PublisherPurposesConsentBuildException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublisherPurposesConsentBuilderTest {

    @Test
    public void buildsTheSegmentWorkedOutByHand() {
        /*
         * Consent {1, 3}, LI {2}, custom consent {2}, custom LI {1}: N = 2, 57 + 4 = 61 bits, 8 bytes.
         * bits 0-2 segment type 3 = 011; bit 3 purpose 1, bit 5 purpose 3; bit 28 LI purpose 2;
         * bits 51-56 N = 000010; bits 57-58 custom consent 01; bits 59-60 custom LI 10; 61-63 zero.
         * bytes 01110100 0 0 00001000 0 0 00000001 00110000 = 74 00 00 08 00 00 01 30
         * Base64 by 6 bits: 011101 000000 000000 000000 | 000010 000000 000000 000000 | 000000 010011 0000(00)
         * = 29 0 0 0 | 2 0 0 0 | 0 19 0 = "dAAA" "CAAA" "ATA" (no padding)
         */
        String segment = new PublisherPurposesConsentBuilder()
                .withPurposesConsent(set(1, 3))
                .withPurposesLITransparency(set(2))
                .withCustomPurposes(set(2))
                .withCustomPurposesLegInterests(set(1))
                .build();
        assertEquals("dAAACAAAATA", segment);

        PublisherPurposesConsentBuilder missingCustomLI = new PublisherPurposesConsentBuilder()
                .withPurposesConsent(set(1))
                .withPurposesLITransparency(set())
                .withCustomPurposes(set());
        assertThrows(PublisherPurposesConsentBuildException.class, missingCustomLI::build);
    }

    private static Set<Integer> set(Integer... ids) {
        Set<Integer> set = new HashSet<>();
        Collections.addAll(set, ids);
        return set;
    }
}
