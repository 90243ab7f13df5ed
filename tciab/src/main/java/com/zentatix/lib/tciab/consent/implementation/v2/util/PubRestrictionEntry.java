package com.zentatix.lib.tciab.consent.implementation.v2.util;

import com.zentatix.lib.tciab.Bits;
import com.zentatix.lib.tciab.CSConstants;

import java.util.List;

public class PubRestrictionEntry {
    private final int purposeId;
    private final int restrictionType;
    private final List<RangeEntryV2> pubRestRangeEntries;

    /**
     * Keeps the given list reference. Entries added later are counted and written too.
     */
    public PubRestrictionEntry(int purposeId, int restrictionType, List<RangeEntryV2> pubRestRangeEntries) {
        this.purposeId = purposeId;
        this.restrictionType = restrictionType;
        this.pubRestRangeEntries = pubRestRangeEntries;
    }

    /**
     * 20 header bits are 6 purpose, 2 restriction type and 12 count. Each entry adds its own
     * size(), so two range entries give 20 + 2*33 = 86.
     */
    public int size() {
        int size = 20;

        for (RangeEntryV2 range : pubRestRangeEntries) {
            size += range.size();
        }

        return size;
    }

    /**
     * The caller must size the buffer. Returns the offset just past the last range entry, so
     * segments can be chained.
     */
    public int appendTo(Bits buffer, int currentOffset) {

        int newOffset = currentOffset;

         /*
         | 0      | Purpose id                        | Integer                       | 6 bits
         | 1      | Restriction type                  | Integer                       | 2 bits
         | 2      | Number of entries in range        | Integer                       | 12 bits
         |        | Range Entry. see notes below      | RangeEntryV2                 | 17 bits or 33 bits
         """
            Bit 0: Single or range entry. A single entry has a value of 0 and a range entry has a value of 1. If a single entry, only bits 0-16 are present.
            Bit 1-16: vendorId.
            Bit 17-32: vendorId. If the single or range type is 'single' (value is 0), this field is not present.
        * */

        //set Purpose Id
        buffer.setInt(newOffset, CSConstants.PURPOSE_ID_SIZE, purposeId);
        newOffset += CSConstants.PURPOSE_ID_SIZE;

        //set Restriction type
        buffer.setInt(newOffset, CSConstants.RESTRICTION_TYPE_SIZE, restrictionType);
        newOffset += CSConstants.RESTRICTION_TYPE_SIZE;

        //set number of entries in range
        buffer.setInt(newOffset, CSConstants.NUM_ENTRIES_SIZE, pubRestRangeEntries.size());
        newOffset += CSConstants.NUM_ENTRIES_SIZE;

        //set each RestrictionEntry
        for (RangeEntryV2 rangeEntry : pubRestRangeEntries) {

            newOffset = rangeEntry.appendTo(buffer, newOffset);

        }
        return newOffset;
    }

    /**
     * Always reports the entry as valid; the vendor ranges are not checked.
     */
    public boolean valid(int vendorConsentSectionMaxVendorId) {
        return true;
    }


}
