/*
 * Encodes and decodes a clinical block of two ints, read back as little-endian, followed by a
 * 100-byte GBK text slot, so 4 + 4 + 100 = 108 bytes.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

/**
 * Clinical Information Area, 临床信息, 长度108
 *
 */
public class TrcClinicInfo extends TrcBaseBean {

	private static final long serialVersionUID = -4110423102080758757L;

	/**
	 * -1 is what getData writes for values never filled by parseData.
	 */
	private int fhr = -1;
    private int fm_times = -1;
    private String clinic;

    public TrcClinicInfo() {
        len = 108;
    }

    @Override
    public byte[] getData() {
    	initStartPos();
		byte[] src = new byte[len];
		ByteCodec.writeInt(src, fhr, mStartIndex, this);
		ByteCodec.writeInt(src, fm_times, mStartIndex, this);
		ByteCodec.writeString(src, clinic, mStartIndex, 100, "GBK", this);
		return src;
    }

    @Override
    public void parseData(byte[] src) {
    	initStartPos();

    	fhr = ByteCodec.readLittleEndianInt(src, mStartIndex, this);
    	fm_times = ByteCodec.readLittleEndianInt(src, mStartIndex, this);
    	// Reads the fixed 100-byte slot starting at offset 8, whatever the text length.
    	clinic = ByteCodec.readString(src, mStartIndex, 100, "GBK", this);
    }

    @Override
    public String toString() {
        return "TrcClinicInfo [fhr=" + fhr + ", fm_times=" + fm_times + ", clinic=" + clinic + "]";
    }
}
