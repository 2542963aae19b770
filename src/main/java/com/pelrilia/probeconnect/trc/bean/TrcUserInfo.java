/*
 * Encodes and decodes an 80-byte block of two fixed-width GBK text fields in order: 60 bytes for
 * the institution name, then 20 for the serial number.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

public class TrcUserInfo extends TrcBaseBean {
	private static final long serialVersionUID = 1269590428815015684L;
	private String organize;// 医疗机构名称
	private String sn;// 主机序列号

	public TrcUserInfo() {
		len = 80;
	}

	@Override
	public byte[] getData() {
		// Reset so each call starts at byte 0 of the block.
		initStartPos();
		byte[] data = new byte[len];
		ByteCodec.writeString(data, organize, mStartIndex, 60, "GBK", this);
		ByteCodec.writeString(data, sn, mStartIndex, 20, "GBK", this);
		return data;
	}

	@Override
	public void parseData(byte[] data) {
		initStartPos();
		organize = ByteCodec.readString(data, mStartIndex, 60, "GBK", this);
		sn = ByteCodec.readString(data, mStartIndex, 20, "GBK", this);
	}

	@Override
	public String toString() {
		return "Trc_userInfo [organize=" + organize + ", sn=" + sn + "]";
	}
}
