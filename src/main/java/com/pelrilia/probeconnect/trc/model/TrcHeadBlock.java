package com.pelrilia.probeconnect.trc.model;

import java.util.Date;
import java.util.List;

public final class TrcHeadBlock {
	public String patientName;

	public String deviceId;
	public Date startDate;
	public Date endDate;

	public boolean hasData;
	/**
	 * Every index starts at -1, so an index never assigned can be told apart from a real index 0.
	 */
	public int index1 = -1;
	public int index2 = -1;
	public int index3 = -1;
	public int index4 = -1;
	public int index5 = -1;
	public int index6 = -1;
	public int index7 = -1;
	public int index8 = -1;
	public int index9 = -1;
	public int index10 = -1;

	public boolean isValid = true;
	public List<ScoreModel> scores;
	public boolean isChecked = false;

	public boolean isReady = false;
}
