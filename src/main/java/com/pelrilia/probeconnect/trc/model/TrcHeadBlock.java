package com.pelrilia.probeconnect.trc.model;

import java.util.Date;
import java.util.List;

public final class TrcHeadBlock {
	public String name;

	public String patientId;
	public Date startMonitorTime;
	public Date monitorTimeSet;

	public boolean existFhr1;
	/**
	 * Every int starts at -1, so a value never assigned can be told apart from a real 0.
	 */
	public int versionMajor = -1;
	public int versionMinor = -1;
	public int age = -1;
	public int fetationTimes = -1;
	public int laborTimes = -1;
	public int gesWeek = -1;
	public int gesDay = -1;
	public int recordLength = -1;
	public int waveCount = -1;
	public int eventCount = -1;

	public boolean existFhr2 = true;
	public List<ScoreModel> scoreModels;
	public boolean existToco = false;

	public boolean existAfm = false;
}
