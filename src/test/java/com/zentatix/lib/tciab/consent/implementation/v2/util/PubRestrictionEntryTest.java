/*
 * Checks how a publisher restriction entry is bit-packed into a Bits buffer, and when its vendor
 * ranges are valid against a maximum vendor id.
 */
package com.zentatix.lib.tciab.consent.implementation.v2.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentatix.lib.tciab.Bits;

import java.util.Arrays;

import org.junit.Test;

public class PubRestrictionEntryTest {

    @Test
    public void writesPurposeTypeCountAndRangesAndReturnsTheNextOffset() {
        // Purpose 2, restriction type 1 and two ranges: vendors 1 to 3, and the single vendor 5,
        // whose end of 0 is never written.
        PubRestrictionEntry entry = new PubRestrictionEntry(2, 1,
                Arrays.asList(new RangeEntryV2(1, 3, true), new RangeEntryV2(5, 0, false)));
        Bits bits = new Bits(new byte[9]);
        /*
         * purpose 000010, type 01, count 000000000010,
         * range 1 0000000000000001 0000000000000011, single 0 0000000000000101: 20 + 33 + 17 = 70 bits
         * 00001001 00000000 00101000 00000000 00001000 00000000 00011000 00000000 00010100
         */
        assertEquals(70, entry.appendTo(bits, 0));
        // size() matches the offset reached from 0: 20 header bits, plus 33 for the range and 17
        // for the single vendor.
        assertEquals(70, entry.size());
        assertArrayEquals(new byte[]{0x09, 0x00, 0x28, 0x00, 0x08, 0x00, 0x18, 0x00, 0x14}, bits.toByteArray());
    }

    @Test
    public void validByTheRangesOfItsVendors() {
        assertTrue(new RangeEntryV2(1, 3, true).valid(3));
        // An end above the maximum vendor id of 3 makes the range invalid.
        assertFalse(new RangeEntryV2(1, 4, true).valid(3));
        // With the flag false, an end of 99 does not make the entry invalid.
        assertTrue(new RangeEntryV2(3, 99, false).valid(3));
        assertFalse(new RangeEntryV2(0, 0, false).valid(3));
    }
}
