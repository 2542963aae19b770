/*
 * Singleton holding one monitoring session: the sample list that DataReceiveThread appends to once
 * a second, a start time, flags for which channels exist, a status flag and an id string. add,
 * getCurrentData and reset lock the instance, so copies never see a half-cleared list. reset
 * clears samples, flags and start time but keeps the status flag and the id.
 */
package com.pelrilia.probeconnect.init;

import com.pelrilia.probeconnect.MonitorConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 胎监配置
 */
public class FetalMonitorConfig {
	private static FetalMonitorConfig cache = new FetalMonitorConfig();
	private boolean monitorStatus = false;
	private List<FetalParameter> parameters = new ArrayList<FetalParameter>();
	private StartTime mStartTime;
	private String curUUID;
	private boolean existFHR1;
	private boolean existFHR2;
	private boolean existUAE;
	private boolean existAFM;

	private FetalMonitorConfig() {
	}

	public String getCurUUID() {
		return curUUID;
	}

	public void setCurUUID(String uuid) {
		this.curUUID = uuid;
	}

	public static FetalMonitorConfig getInstance() {
		return cache;
	}

	public void initTime() {
		mStartTime = new StartTime();
	}

	public void setMonitorStatus(boolean monitorStatus) {
		this.monitorStatus = monitorStatus;
	}

	public boolean getMonitorStatus() {
		return this.monitorStatus;
	}

	/**
	 * Created lazily, so the first call after reset makes a new start time.
	 */
	public StartTime getStartTime() {
		if (mStartTime == null) {
			mStartTime = new StartTime();
		}
		return mStartTime;
	}

	/**
	 * Always replaces any existing start time.
	 */
	public StartTime setStartTime() {
		mStartTime = new StartTime();
		return mStartTime;
	}

	/**
	 * Returns the live list, unlike getCurrentData, which copies it under the lock.
	 */
	public List<FetalParameter> getParameters() {
		return parameters;
	}

	public int getParameterSize() {
		return parameters.size();
	}

	public synchronized void add(FetalParameter p) {
		parameters.add(p);
	}

	/**
	 * Copies samples from index to the end: with 10 samples, index 7 gives items 7, 8 and 9, index
	 * 0 gives all, and an index of 10 or more gives an empty list. A negative index makes get
	 * throw.
	 */
	public synchronized List<FetalParameter> getCurrentData(int index) {
		List<FetalParameter> newList = new ArrayList<FetalParameter>();
		if (index == 0) {
			newList.addAll(parameters);
		} else {
			int size = parameters.size();
			for (int i = index; i < size; i++) {
				newList.add(parameters.get(i));
			}
		}
		return newList;
	}

	public boolean isExistFHR1() {
		return existFHR1;
	}

	public void setExistFHR1(boolean existFHR1) {
		this.existFHR1 = existFHR1;
	}

	public boolean isExistFHR2() {
		return existFHR2;
	}

	public void setExistFHR2(boolean existFHR2) {
		this.existFHR2 = existFHR2;
	}

	public boolean isExistUAE() {
		return existUAE;
	}

	public void setExistUAE(boolean existUAE) {
		this.existUAE = existUAE;
	}

	/**
	 * A fetusType of 1 reports no AFM whatever the stored flag says.
	 */
	public boolean isExistAFM() {
		if (MonitorConfig.fetusType == 1) {
			return false;
		} else {
			return existAFM;
		}
	}

	public void setExistAFM(boolean existAFM) {
		this.existAFM = existAFM;
	}

	/**
	 * Also drops the start time so the next getStartTime creates a fresh one.
	 */
	public synchronized void reset() {
		existFHR1 = false;
		existFHR2 = false;
		existUAE = false;
		existAFM = false;
		parameters.clear();
		mStartTime = null;
	}
}
