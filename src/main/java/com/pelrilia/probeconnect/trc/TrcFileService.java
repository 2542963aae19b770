/*
 * Maps in-memory patient, time, wave and event data to and from a TrcDataConverter that holds a
 * head, wave and event block for one TRC file. To write, callers set the file name, fill the
 * blocks through the setters and then call save, which delegates to populateBean. To read, they
 * set the file name, call read, which delegates to loadFromBean, and then query the getters. Every
 * method works on the single converter created in the constructor, so setters and getters share
 * that state and later calls overwrite earlier ones.
 */
package com.pelrilia.probeconnect.trc;

import com.pelrilia.probeconnect.init.FetalParameter;
import com.pelrilia.probeconnect.init.StartTime;
import com.pelrilia.probeconnect.trc.bean.EventBean;
import com.pelrilia.probeconnect.trc.file.TrcDataConverter;
import com.pelrilia.probeconnect.trc.model.ScoreModel;
import com.pelrilia.probeconnect.trc.model.TrcHeadBlock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：TRC文件相关操作
 */
public class TrcFileService {
	/**
	 * Created once per service and never replaced, so one service instance corresponds to one file
	 * model.
	 */
	private TrcDataConverter mFileToModel;

	public TrcFileService() {
		mFileToModel = new TrcDataConverter();
	}
	
	/**
	 * Sets the path on both the converter and its trcFile so the two copies stay equal;
	 * getPatFormBean later reports the converter's copy.
	 */
	public void setFileName(String name){
		mFileToModel.filePath = name;
		mFileToModel.trcFile.filePath = mFileToModel.filePath;
	}
	
	public void setVertion(int major, int minor) {
		mFileToModel.getHeadBlock().versionMajor = major;
		mFileToModel.getHeadBlock().versionMinor = minor;
	}
	
	/**
     * 取出某种类型的数据
     * @param parameter
     * @param type 0:FHR1.1:FHR2 2.TOCO 3.AFM
     * @return
     */
    public int getData(FetalParameter parameter, int type) {
    	// A missing channel value becomes 255, both when the getter returns null and when type is
    	// outside 0 to 3.
    	int fetalData = 255;
	    switch (type) 
	    {
		    case 0:
		    	if (null != parameter.getFHR1()) 
		    	{
		    		fetalData = parameter.getFHR1();
				}
		    	break;
		    case 1:
		    	if (null != parameter.getFHR2()) 
		    	{
		    		fetalData = parameter.getFHR2();
				}
		    	break;
		    case 2:
		    	if (null != parameter.getTOCO()) 
		    	{
		    		fetalData = parameter.getTOCO();
				}
		    	break;
		    case 3:
		    	if (null != parameter.getAFM()) 
		    	{
		    		fetalData = parameter.getAFM();
				} 
		    	break;
		    default:
		    	break;
		    }
	    	return fetalData;

    }
	
	/**
	 * 设置病人资料
	 * 
	 * @param patFormBean
	 */
	public void setPatientInfo(PatFormBean patFormBean) {
		
		mFileToModel.getHeadBlock().patientId = String.valueOf(patFormBean.getId());
		mFileToModel.getHeadBlock().name = patFormBean.getName();
		mFileToModel.getHeadBlock().age = patFormBean.getAge();
		mFileToModel.getHeadBlock().fetationTimes = patFormBean.getFetation_times();
		mFileToModel.getHeadBlock().laborTimes = patFormBean.getLabor_times();
		mFileToModel.getHeadBlock().gesWeek = patFormBean.getGes_week();
		mFileToModel.getHeadBlock().gesDay = patFormBean.getGes_day();
	}

	/**
	 * 设置开始时间
	 * 
	 */
	public void setMonitorTime(StartTime startTime) {
		mFileToModel.getHeadBlock().startMonitorTime = startTime.getStartMonitorTime();
		mFileToModel.getHeadBlock().monitorTimeSet = startTime.getStartMonitorTime();
	}

	/**
	 * 设置显示的界面
	 * 
	 * @param fhr1
	 * @param fhr2
	 * @param toco
	 * @param afm
	 */
	public void setExistWave(boolean fhr1, boolean fhr2, boolean toco, boolean afm) {
		mFileToModel.getHeadBlock().existFhr1 = fhr1;
		mFileToModel.getHeadBlock().existFhr2 = fhr2;
		mFileToModel.getHeadBlock().existToco = toco;
		mFileToModel.getHeadBlock().existAfm = afm;
	}

	/**
	 * 设置波形数据
	 * 
	 * @param pList
	 */
	public void setWaveData(List<FetalParameter> pList) {
		// Null input and empty input both zero the counts and return before the wave block is
		// touched, so wave lists from an earlier call stay in place.
		if (null == pList) 
		{
			mFileToModel.getHeadBlock().recordLength = 0;
			mFileToModel.getHeadBlock().waveCount = 0;
			return;
		} 
		else if(pList.size() == 0)
		{
			mFileToModel.getHeadBlock().recordLength = 0;
			mFileToModel.getHeadBlock().waveCount = 0;
			return;
		}
		
		// The list is copied first so all four channel lists are built from the same snapshot and
		// share one length, which becomes recordLength and waveCount.
		List<FetalParameter> fList = new ArrayList<FetalParameter>();
		fList.addAll(pList);
		
		int count = fList.size();
		
		mFileToModel.getWaveBlock().setWaveLists(initWaveData(fList, 0), initWaveData(fList, 1),
				initWaveData(fList, 2), initWaveData(fList, 3));
		
		mFileToModel.getHeadBlock().recordLength = count;
		mFileToModel.getHeadBlock().waveCount = count;
	}

	/**
	 * 初始化波形数据
	 * 
	 * @param pList
	 * @param type
	 * @return
	 */
	private List<Integer> initWaveData(List<FetalParameter> pList, int type) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < pList.size(); i++) 
		{
			// For example, three samples whose FHR2 values are 140, null and 138 give the FHR2
			// list [140, 255, 138].
			int data = getData(pList.get(i), type);
			list.add(data);
		}
		return list;
	}

	/**
	 * 设置事件数据
	 * 
	 * @param alarmEvents
	 * @param zeroEvents
	 * @param moveEvents
	 * @param extraEvents
	 * @param markEvents
	 */
	public void setEventData(List<EventBean> alarmEvents, List<EventBean> zeroEvents,
			List<EventBean> moveEvents, List<EventBean> extraEvents, List<EventBean> markEvents) {

		// The lists are stored by reference, so later changes the caller makes to them show up in
		// the event block.
		mFileToModel.getEventBlock().extraEvents = extraEvents;
		mFileToModel.getEventBlock().alarmEvents = alarmEvents;
		mFileToModel.getEventBlock().zeroEvents = zeroEvents;
		mFileToModel.getEventBlock().moveEvents = moveEvents;
		mFileToModel.getEventBlock().markEvents = markEvents;

		// eventCount is the sum of the five sizes; for example, 2 alarms, 0 zero, 1 move, 0 extra
		// and 3 mark events give 6. Any null list throws NullPointerException here, after the
		// fields have already been assigned.
		int count = alarmEvents.size() + zeroEvents.size() + moveEvents.size() + extraEvents.size()
				+ markEvents.size();

		mFileToModel.getHeadBlock().eventCount = count;
	}

	/**
	 * 保存文件
	 * 
	 * @return
	 */
	public boolean save() {
		return mFileToModel.populateBean();
	}

	
	/**
	 * Returns true without touching the converter.
	 */
	public boolean setWriteToFile() {
		return true;
	}
	
	/** 读取文件 */
	public boolean read() {
		return mFileToModel.loadFromBean();
	}

	/**
	 * 从内存对象中返回病人资料
	 * 
	 * @return
	 */
	public PatFormBean getPatFormBean() {
		if (mFileToModel.getHeadBlock() == null)
			return null;
		PatFormBean patFormBean = null;
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The estimated labor date is passed as null and the doctor name is not set, so neither
		// comes back from a read; a null start time gives an empty time string.
		patFormBean = new PatFormBean(mFileToModel.getHeadBlock().patientId, 
				mFileToModel.getHeadBlock().name, 
				mFileToModel.getHeadBlock().age,                
				mFileToModel.getHeadBlock().fetationTimes, 
				mFileToModel.getHeadBlock().laborTimes, 
				mFileToModel.filePath, 
				mFileToModel.getHeadBlock().startMonitorTime == null ? "": sdf.format(mFileToModel.getHeadBlock().startMonitorTime), 
				null, 
				mFileToModel.getHeadBlock().gesWeek, 
				mFileToModel.getHeadBlock().gesDay);

		return patFormBean;
	}

	/**
	 * 读取评分数据
	 * 
	 * @return
	 */
	public ScoreModel getScoreModel(int type) {
		if (mFileToModel.getHeadBlock() == null || mFileToModel.getHeadBlock().scoreModels == null)
			return null;
		// Returns the first model whose type matches; returns null when the header or its score
		// list is missing, or when nothing matches.
		for (ScoreModel model : mFileToModel.getHeadBlock().scoreModels) {
			if (model.type == type)
				return model;
		}
		return null;
	}

	/**
	 * 获取波形数据 分别由FHR1.FHR2.TOCO AFM组成
	 * 
	 * @param type
	 *            0:FHR1 1:FHR2 2:TOCO 3.AFM
	 * @return
	 */
	public List<Integer> getWaveData(int type) {
		// Returns a fresh copy that callers can modify without affecting the wave block; an
		// unknown type or a null wave gives an empty list.
		List<Integer> list = new ArrayList<Integer>();
		switch (type) {
		case 0:
			if (mFileToModel.getWaveBlock().fhr1Wave != null) {
				list.addAll(mFileToModel.getWaveBlock().fhr1Wave);
			}
			break;
		case 1:
			if (mFileToModel.getWaveBlock().fhr2Wave != null) {
				list.addAll(mFileToModel.getWaveBlock().fhr2Wave);
			}
			break;
		case 2:
			if (mFileToModel.getWaveBlock().tocoWave != null) {
				list.addAll(mFileToModel.getWaveBlock().tocoWave);

			}
			break;
		case 3:
			if (mFileToModel.getWaveBlock().afmWave != null) {
				list.addAll(mFileToModel.getWaveBlock().afmWave);

			}
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * 获取事件所需数据
	 * 
	 * @return
	 */
	public List<EventBean> getMarkEventData() {
		// Unlike getWaveData, this returns the stored list itself when it is non-null, so changes
		// made by the caller alter the event block; only the missing case gets a new empty list.
		List<EventBean> list = new ArrayList<EventBean>();
		if (mFileToModel.getEventBlock().markEvents != null) {
			list = mFileToModel.getEventBlock().markEvents;
		}
		return list;
	}

	/**
	 * 获取事件所需数据
	 * 
	 * @return
	 */
	public List<EventBean> getMoveEventData() {
		List<EventBean> list = new ArrayList<EventBean>();
		if (mFileToModel.getEventBlock().moveEvents != null) {
			list = mFileToModel.getEventBlock().moveEvents;
		}
		return list;
	}

	/**
	 * 获取事件所需数据
	 * 
	 * @return
	 */
	public List<EventBean> getZeroEventData() {
		List<EventBean> list = new ArrayList<EventBean>();
		if (mFileToModel.getEventBlock().zeroEvents != null) {
			list = mFileToModel.getEventBlock().zeroEvents;
		}
		return list;
	}

	/**
	 * 获取事件所需数据
	 * 
	 * @return
	 */
	public List<EventBean> getAlarmEventData() {
		List<EventBean> list = new ArrayList<EventBean>();
		if (mFileToModel.getEventBlock().alarmEvents != null) {
			list = mFileToModel.getEventBlock().alarmEvents;
		}
		return list;
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public StartTime getStartTime() {
		TrcHeadBlock block = mFileToModel.getHeadBlock();
		StartTime startTime = null;
		// Tests monitorTimeSet but copies startMonitorTime; setMonitorTime writes the same value
		// to both, so after that call they agree. Returns null when no time is set.
		if (block.monitorTimeSet != null) {
			startTime = new StartTime();
			startTime.setTime(block.startMonitorTime);
		}
		return startTime;
	}

	/** 获取波形记录长度 */
	public int getRecordLen() {
		// setWaveData sets this to the sample count, or to 0 for null or empty input.
		return mFileToModel.getHeadBlock().recordLength;
	}

	/**
	 * 判断是否存在FHR2界面
	 * 
	 * @return
	 */
	public boolean existFHR2() {
		if (mFileToModel == null)
			return false;
		return mFileToModel.getHeadBlock().existFhr2;
	}

	/**
	 * 判断是否存在FHR1界面
	 * 
	 * @return
	 */
	public boolean existFHR1() {
		if (mFileToModel == null)
			return false;
		return mFileToModel.getHeadBlock().existFhr1;
	}
	
	
}
