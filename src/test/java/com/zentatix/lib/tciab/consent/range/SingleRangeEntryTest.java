/*
 * Checks that a SingleRangeEntry writes a 0 flag and a 16-bit vendor id at a given offset and
 * returns the next offset, and which ids it accepts against a maximum of 5.
 */
package com.zentatix.lib.tciab.consent.range;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentatix.lib.tciab.Bits;

import org.junit.Test;

public class SingleRangeEntryTest {

    @Test
    public void writesAZeroFlagAndTheVendorIdAndIsValidFromOneToTheMax() {
        // Starting from all ones shows that the zero bits are actually cleared, and that bits 0-3
        // and 21-31 are left alone.
        Bits bits = new Bits(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
        // at offset 4: flag 0, vendor 0000000000000101, on top of ones: 11110000 00000000 00101111 11111111
        assertEquals(21, new SingleRangeEntry(5).appendTo(bits, 4));
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x00, 0x2F, (byte) 0xFF}, bits.toByteArray());
        assertTrue(new SingleRangeEntry(5).valid(5));
        assertFalse(new SingleRangeEntry(6).valid(5));
        assertFalse(new SingleRangeEntry(0).valid(5));
    }
}
