package com.zentatix.lib.tciab.consent.range;

import com.zentatix.lib.tciab.Bits;

/**
 * Represent a restriction entry.
 * <p>
 * May be a range entry or a single entry.
 *
 */
public interface RangeEntry {

    int size();

    /**
     * Writes the entry at currentOffset and returns the offset just past it.
     */
    int appendTo(Bits buffer, int currentOffset);

    boolean valid(int maxVendorId);
}
