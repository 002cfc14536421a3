package com.elranex.common.utils;

import java.util.zip.CRC32;

/**
 * Accumulates the CRC-32 and the total length of a sequence of byte
 * arrays. Two data sets are taken as equal when their combined length
 * and CRC match.
 */
public class CRCUtil {

    private final CRC32 crc = new CRC32();
    private long length = 0;

    public CRCUtil() {
    }

    /**
     * Adds the bytes to the checksum.
     */
    public void add(byte[] data) {
        crc.update(data, 0, data.length);
        length += data.length;
    }

    /**
     * @return the CRC-32 of all bytes added so far.
     */
    public long getCRC() {
        return crc.getValue();
    }

    /**
     * @return the number of bytes added so far.
     */
    public long getLength() {
        return length;
    }

    /**
     * @return the length in the upper 32 bits and the CRC-32 in the lower
     * 32 bits.
     */
    public long getCombinedLengthAndCRC() {
        return (length << 32) | crc.getValue();
    }
}
