/*
 * Holds a date and time in separate fields and converts them three ways. It goes to and from
 * java.util.Date through Calendar, to and from a raw 8-byte field layout, and to and from an OA
 * date. An OA date is a double counting days since 1899-12-30 00:00 in the default time zone.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 8-byte time: one byte each for temporary, second, minute, hour, day and month, then a 2-byte
 * year. Months are held as 1 to 12.
 */
public class TrcTime extends TrcBaseBean {
	private static final long serialVersionUID = 5392982069107622170L;
	private int temporary;
	private int second;
	private int minute;
	private int hour;
	private int day;
	private int month;
	private short year;

	public TrcTime() {
		len = 8;
	}

	public void setDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year = (short) c.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added here and subtracted again in getDate; March is
		// 2 in Calendar and 3 here.
		month = 1 + c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}

	public Date getDate() {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}

	@Override
	public byte[] getData() {
		byte[] mData = new byte[len];
		initStartPos();
		// Each field keeps only its low 8 bits, and the year fills the last two bytes through
		// ByteCodec.
		mData[mStartIndex++] = (byte) (temporary & 0xff);
		mData[mStartIndex++] = (byte) (second & 0xff);
		mData[mStartIndex++] = (byte) (minute & 0xff);
		mData[mStartIndex++] = (byte) (hour & 0xff);
		mData[mStartIndex++] = (byte) (day & 0xff);
		mData[mStartIndex++] = (byte) (month & 0xff);
		ByteCodec.writeShort(mData, year, mStartIndex, this);
		return mData;
	}

	@Override
	public void parseData(byte[] mData) {
		initStartPos();
		// Bytes are masked to 0..255 so that values above 127 do not turn negative.
		temporary = mData[mStartIndex++] & 0xff;
		second = mData[mStartIndex++] & 0xff;
		minute = mData[mStartIndex++] & 0xff;
		hour = mData[mStartIndex++] & 0xff;
		day = mData[mStartIndex++] & 0xff;
		month = mData[mStartIndex++] & 0xff;
		year = ByteCodec.readLittleEndianShort(mData, mStartIndex, this);
	}

	@Override
	public String toString() {
		return "TrcTime [temporary=" + temporary + ", second=" + second + ", minute=" + minute + ", hour=" + hour + ", day=" + day + ", month=" + month + ", year=" + year + "]";
	}

	public String getTime() {
		return String.format("%02d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	public String getOADateStr() {
		return String.format("%02d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	public double getOADate() {
		// Formats the fields, parses them back, and divides the gap from 1899-12-30 in
		// milliseconds by 86,400,000; 1900-01-01 12:00:00 gives 2.5. A parse failure returns 0.
		String dateStr = getOADateStr();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long timeStart = 0l;
		long timeEnd = 0l;
		try {
			timeStart = sdf.parse("1899-12-30 00:00:00").getTime();
			timeEnd = sdf.parse(dateStr).getTime();
		} catch (Exception e) {
			return 0d;
		}
		long ms = timeEnd - timeStart;
		return (double) ms / 1000 / 60 / 60 / 24;
	}

	public byte[] getOATimeByte() {
		byte[] mData = new byte[len];
		initStartPos();
		double value = getOADate();
		ByteCodec.writeDouble(mData, value, mStartIndex, this);
		return mData;
	}

	public Date OAToDate(double value) {
		// Reverses getOADate: days times 86,400,000, rounded to whole milliseconds, are added to
		// 1899-12-30, so 2.5 gives 1900-01-01 12:00:00. If that base fails to parse, offset 0, the
		// Java epoch, is used instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long timeStartFromZeroOA = 0l;
		try {
			timeStartFromZeroOA = sdf.parse("1899-12-30 00:00:00").getTime();
		} catch (Exception e) {
		}
		long ms = Math.round(value * 24 * 3600 * 1000);
		long timeEnd = timeStartFromZeroOA + ms;
		Date d = new Date();
		d.setTime(timeEnd);
		return d;
	}

	/**
	 * Reads an 8-byte OA double and refills the fields through setDate. temporary is not touched.
	 */
	public void parseOAData(byte[] mData) {
		initStartPos();
		double oaTime = ByteCodec.readDouble(mData, mStartIndex, this);
		setDate(OAToDate(oaTime));
	}
}
