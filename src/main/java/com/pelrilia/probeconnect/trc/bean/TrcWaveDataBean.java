/*
 * Holds one waveform channel as one byte per sample, with len following the sample count.
 */
package com.pelrilia.probeconnect.trc.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrcWaveDataBean extends TrcBaseBean {
	
	private static final long serialVersionUID = 1623850867829923229L;
	private byte[] waveData;

	public TrcWaveDataBean() {
	}

	@Override
	public byte[] getData() {
		return waveData;
	}

	@Override
	public void parseData(byte[] dataAll) {
		// Keeps the given array itself rather than a copy.
		len = dataAll.length;
		this.waveData = dataAll;
	}

	public void setData(List<Integer> list) {
		// A null or empty list leaves the previous data unchanged.
		if (list != null && list.size() > 0) {
			len = list.size();
			waveData = new byte[len];
			for (int i = 0; i < list.size(); i++) {
				// byteValue keeps the low 8 bits, so 200 is stored as -56, and getListData masks
				// it back to 200.
				waveData[i] = list.get(i).byteValue();
			}
		}
	}
	
	public List<Integer> getListData() {
		List<Integer> mDatas = null;
		// Returns null, not an empty list, when no data is held.
		if (waveData != null && waveData.length > 0) {
			mDatas = new ArrayList<>();
			for (byte b : waveData) {
				mDatas.add(b & 0xff);
			}
		}
		return mDatas;
	}
	
	@Override
	public String toString() {
		return "TrcWaveDataBean [waveData=" + Arrays.toString(waveData) + "]";
	}

}
