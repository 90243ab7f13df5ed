package com.zentatix.lib.tciab;

/**
 * A bit buffer over a byte array. Bit 0 is the most significant bit of the first byte, as the TCF
 * strings lay them out.
 */
public class Bits {

    private final byte[] bytes;

    public Bits(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setBit(int index) {
        bytes[index / 8] |= (byte) (0x80 >>> (index % 8));
    }

    public void unsetBit(int index) {
        bytes[index / 8] &= (byte) ~(0x80 >>> (index % 8));
    }

    /**
     * Writes the low size bits of value, most significant first.
     * @return the offset just past the written bits, offset + size
     */
    public int setInt(int offset, int size, int value) {
        for (int i = 0; i < size; i++) {
            if (((value >>> (size - 1 - i)) & 1) == 1) {
                setBit(offset + i);
            } else {
                unsetBit(offset + i);
            }
        }
        return offset + size;
    }

    public byte[] toByteArray() {
        return bytes;
    }
}
