package com.zentatix.lib.tciab.consent.range;

import com.zentatix.lib.tciab.Bits;
import com.zentatix.lib.tciab.CSConstants;

/**
 * Represents a single vendor entry.
 * <p>
 * A single entry is written in 17 bits:
 * <p>
 * Bit 0: Single or range entry, 0 for a single entry.
 * Bit 1-16: vendorId.
 *
 */
public class SingleRangeEntry implements RangeEntry {

    private final int singleVendorId;

    public SingleRangeEntry(int singleVendorId) {
        this.singleVendorId = singleVendorId;
    }

    @Override
    public int size() {
        return 17;
    }

    @Override
    public int appendTo(Bits buffer, int currentOffset) {
        // Writes a 0 flag, then the 16-bit vendor id. The returned offset is currentOffset + 17.
        int offset = currentOffset;
        buffer.unsetBit(offset++);
        buffer.setInt(offset, CSConstants.VENDOR_ID_SIZE, singleVendorId);
        offset += CSConstants.VENDOR_ID_SIZE;
        return offset;
    }

    @Override
    public boolean valid(int maxVendorId) {
        // Vendor ids are 1-based. Zero and ids above maxVendorId are invalid.
        return singleVendorId > 0 && singleVendorId <= maxVendorId;
    }
}
