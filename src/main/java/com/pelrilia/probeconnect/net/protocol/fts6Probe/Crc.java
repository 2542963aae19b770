package com.pelrilia.probeconnect.net.protocol.fts6Probe;

/**
 * CRC-16 (polynomial 0x1021, initial value 0xFFFF) of a probe frame. The frame's check bytes 6
 * and 7 are zero while it is computed.
 */
public final class Crc {

    public static short calculate(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
