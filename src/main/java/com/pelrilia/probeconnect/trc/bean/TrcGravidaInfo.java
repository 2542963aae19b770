/*
 * getData and parseData walk the shared cursor mStartIndex. initStartPos resets it, and each
 * ByteCodec call given this moves it along. Fields must therefore be written and read in the same
 * order: id, name, age, fetation_times, labor_times.
 */
package com.pelrilia.probeconnect.trc.bean;

import com.pelrilia.probeconnect.utility.ByteCodec;

/**
 * 112-byte patient block. id (40) and name (60) are fixed-width GBK, then age, fetation_times and
 * labor_times are 4-byte ints: 40 + 60 + 12 = 112.
 */
public class TrcGravidaInfo extends TrcBaseBean {
	private static final long serialVersionUID = 356229389336419574L;
	private String id;
	private String name;
	/**
	 * -1 marks a value not yet set, and it is written as is.
	 */
	private int age = -1;
	private int fetation_times = -1;
	private int labor_times = -1;

	public TrcGravidaInfo() {
		// The buffer in getData is sized from len.
		len = 112;
	}

	@Override
	public byte[] getData() {
		initStartPos();
		byte[] data = new byte[len];
		// Offsets: id 0 to 39, name 40 to 99, age 100, fetation_times 104, labor_times 108.
		ByteCodec.writeString(data, id, mStartIndex, 40, "GBK", this);
		ByteCodec.writeString(data, name, mStartIndex, 60, "GBK", this);
		ByteCodec.writeInt(data, age, mStartIndex, this);
		ByteCodec.writeInt(data, fetation_times, mStartIndex, this);
		ByteCodec.writeInt(data, labor_times, mStartIndex, this);
		return data;
	}

	@Override
	public void parseData(byte[] data) {
		// The input must hold 112 bytes from the cursor. The ints are read little-endian, and the
		// strings as GBK.
		initStartPos();
		id = ByteCodec.readString(data, mStartIndex, 40, "GBK", this);
		name = ByteCodec.readString(data, mStartIndex, 60, "GBK", this);
		age = ByteCodec.readLittleEndianInt(data, mStartIndex, this);
		fetation_times = ByteCodec.readLittleEndianInt(data, mStartIndex, this);
		labor_times = ByteCodec.readLittleEndianInt(data, mStartIndex, this);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getFetation_times() {
		return fetation_times;
	}

	public void setFetation_times(int fetation_times) {
		this.fetation_times = fetation_times;
	}

	public int getLabor_times() {
		return labor_times;
	}

	public void setLabor_times(int labor_times) {
		this.labor_times = labor_times;
	}

	@Override
	public String toString() {
		return "TrcGravidaInfo [id=" + id + ", name=" + name + ", age=" + age + ", fetation_times=" + fetation_times + ", labor_times=" + labor_times + "]";
	}
}
