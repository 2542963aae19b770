/*
 * Encodes and decodes a 128-byte monitoring block in a fixed order. It holds 60 bytes of GBK
 * doctor text, 40 of style text, two 8-byte OA-date doubles for date and time, and three ints for
 * duration and gestation week and day (60+40+8+8+12 = 128). getData and parseData share the
 * mStartIndex cursor.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

public class TrcMonitorInfo extends TrcBaseBean {
	private static final long serialVersionUID = -9075260053696469658L;

	private String doctor;
	private String style;
	private TrcTime date;
	private TrcTime time;
	/**
	 * These three ints default to -1 until they are set or parsed.
	 */
	private int time_len = -1;
	private int ges_week = -1;
	private int ges_day = -1;

	public TrcMonitorInfo() {
		len = 128;
	}

	@Override
	public byte[] getData() {
		initStartPos();
		byte[] mData = new byte[len];
		ByteCodec.writeString(mData, doctor, mStartIndex, 60, "GBK", this);
		ByteCodec.writeString(mData, style, mStartIndex, 40, "GBK", this);
		// A missing date or time is written as eight zero bytes.
		ByteCodec.writeBytes(mData, getOATime(date), mStartIndex, this);
		ByteCodec.writeBytes(mData, getOATime(time), mStartIndex, this);
		ByteCodec.writeInt(mData, time_len, mStartIndex, this);
		ByteCodec.writeInt(mData, ges_week, mStartIndex, this);
		ByteCodec.writeInt(mData, ges_day, mStartIndex, this);
		return mData;
	}

	@Override
	public void parseData(byte[] mData) {
		initStartPos();
		doctor = ByteCodec.readString(mData, mStartIndex, 60, "GBK", this);
		style = ByteCodec.readString(mData, mStartIndex, 40, "GBK", this);
		// Fresh TrcTime objects are made on every parse, so objects handed out earlier by getDate
		// or getTime are not changed.
		date = new TrcTime();
		date.parseOAData(ByteCodec.readBytes(mData, mStartIndex, 8, this));
		time = new TrcTime();
		time.parseOAData(ByteCodec.readBytes(mData, mStartIndex, 8, this));
		time_len = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
		ges_week = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
		ges_day = ByteCodec.readLittleEndianInt(mData, mStartIndex, this);
	}

	/**
	 * Null gives eight zero bytes. Otherwise the time is converted to its OA double form, not the
	 * raw field layout of TrcTime.getData.
	 */
	private byte[] getOATime(TrcTime time) {
		return time == null ? new byte[8] : time.getOATimeByte();
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public TrcTime getDate() {
		return date;
	}

	public void setDate(TrcTime date) {
		this.date = date;
	}

	public TrcTime getTime() {
		return time;
	}

	public void setTime(TrcTime time) {
		this.time = time;
	}

	public int getTime_len() {
		return time_len;
	}

	public void setTime_len(int time_len) {
		this.time_len = time_len;
	}

	public void setGes_week(int ges_week) {
		this.ges_week = ges_week;
	}

	public void setGes_day(int ges_day) {
		this.ges_day = ges_day;
	}

	public int getGes_week() {
		return ges_week;
	}

	public int getGes_day() {
		return ges_day;
	}

	@Override
	public String toString() {
		return "TrcMonitorInfo [doctor=" + doctor + ", style=" + style + ", date=" + date + ", time=" + time + ", time_len=" + time_len + ", ges_week=" + ges_week + ", ges_day=" + ges_day + "]";
	}

}
