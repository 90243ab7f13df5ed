package com.zentatix.lib.tciab.consent.implementation.v2.util;

import com.zentatix.lib.tciab.Bits;
import com.zentatix.lib.tciab.CSConstants;

/**
 * Represents a single or range vendor entry.
 * <p>
 * A range entry is written in 33 bits, a single entry in 17 bits:
 * <p>
 * Bit 0: Single or range entry. A single entry has a value of 0 and a range entry has a value of 1.
 * Bit 1-16: vendorId start. When single entries are specified, this field is also the vendorId.
 * Bit 17-32: vendorId end. When single entries are specified, this field is not present.
 */
public class RangeEntryV2 {

    private final int startVendorId;
    private final int endVendorId;
    private final boolean isRange;

    /**
     * When isRange is false, endVendorId is neither written nor checked.
     */
    public RangeEntryV2(int startVendorId, int endVendorId, boolean isRange) {
        this.startVendorId = startVendorId;
        this.endVendorId = endVendorId;
        this.isRange = isRange;
    }

    public int size() {
        return isRange ? 33 : 17;
    }

    /**
     * A range writes a 1 flag and start and end ids (33 bits). A single writes a 0 flag and the
     * start id (17 bits). Returns the next free offset.
     */
    public int appendTo(Bits buffer, int currentOffset) {
        int newOffset = currentOffset;

        if (isRange) {
            buffer.setBit(newOffset++);                                 // 1 Bit range entry
            buffer.setInt(newOffset, CSConstants.VENDOR_ID_SIZE, startVendorId); // 16 bits StartVendorId
            newOffset += CSConstants.VENDOR_ID_SIZE;
            buffer.setInt(newOffset, CSConstants.VENDOR_ID_SIZE, endVendorId); // 16 bits EndVendorId
            newOffset += CSConstants.VENDOR_ID_SIZE;
            return newOffset;
        } else {
            buffer.unsetBit(newOffset++);                               // 1 Bit single entry
            buffer.setInt(newOffset, CSConstants.VENDOR_ID_SIZE, startVendorId); // 16 bits StartVendorId
            newOffset += CSConstants.VENDOR_ID_SIZE;
            return newOffset;
        }
    }

    /**
     * Ids are 1-based. A range needs start strictly below end, so a one-vendor range is invalid.
     * The end must not exceed maxVendorId.
     */
    public boolean valid(int maxVendorId) {
        if (isRange) {
            return startVendorId > 0 && endVendorId > 0 && startVendorId < endVendorId && endVendorId <= maxVendorId;
        } else {
            return startVendorId > 0 && startVendorId <= maxVendorId;
        }
    }
}
