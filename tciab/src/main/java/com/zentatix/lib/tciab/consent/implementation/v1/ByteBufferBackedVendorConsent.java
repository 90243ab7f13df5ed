package com.zentatix.lib.tciab.consent.implementation.v1;

import com.zentatix.lib.tciab.Bits;

/**
 * A consent segment held in a bit buffer.
 */
public class ByteBufferBackedVendorConsent {

    private final Bits bits;

    public ByteBufferBackedVendorConsent(Bits bits) {
        this.bits = bits;
    }

    public byte[] toByteArray() {
        return bits.toByteArray();
    }
}
