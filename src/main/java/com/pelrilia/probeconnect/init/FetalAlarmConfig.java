/*
 * Singleton that collects EventBean records in five separate lists, one per category. Each put
 * method appends to its list without checks, and reset empties all five together. Getters return
 * the live lists, so holders see later additions and see them emptied by reset.
 */
package com.pelrilia.probeconnect.init;

import com.pelrilia.probeconnect.trc.bean.EventBean;

import java.util.ArrayList;
import java.util.List;

public class FetalAlarmConfig {
	private static FetalAlarmConfig warnConfig = new FetalAlarmConfig();
	private List<EventBean> warnCache = null;
	private List<EventBean> zeroCache = null;
	private List<EventBean> moveCache = null;
	private List<EventBean> markCache = null;
	private List<EventBean> newMonitorCache = null;
	private int[] techAlarmStatus;
	private int[] physiAlarmStatus;

	private FetalAlarmConfig(){
		warnCache = new ArrayList<EventBean>();
		zeroCache = new ArrayList<EventBean>();
		moveCache = new ArrayList<EventBean>();
		markCache = new ArrayList<EventBean>();
		newMonitorCache = new ArrayList<EventBean>();
	}
	
	public static FetalAlarmConfig getInstance(){
		return warnConfig;
	}
	
	/**
	 * The same list objects are kept, so references already handed out stay valid and become
	 * empty.
	 */
	public  void reset(){
		warnCache.clear();
		zeroCache.clear();
		moveCache.clear();
		markCache.clear();
		newMonitorCache.clear();
	}
	
	/**
	 * Appends to the warning list; duplicates and nulls are kept.
	 */
	public void putAlarmCache(EventBean ecgAlarm){
		warnCache.add(ecgAlarm);
	}
	
	public void putZeroCache(EventBean status){
		zeroCache.add(status);
	}
	
	public void putMoveCache(EventBean status){
		moveCache.add(status);
	}
	
	public void putMarkCache(EventBean status){
		markCache.add(status);
	}
	
	public void putNewMonitorCache(EventBean status){
		newMonitorCache.add(status);
	}

	public List<EventBean> getWarnCache(){
		return warnCache;
	}
	
	public List<EventBean> getMarkCache(){
		return markCache;
	}
	
	public List<EventBean> getZeroCache(){
		return zeroCache;
	}
	
	public List<EventBean> getMoveCache(){
		return moveCache;
	}
	
	/**
	 * Returns the list that putNewMonitorCache fills.
	 */
	public List<EventBean> newMonitorCache(){
		return newMonitorCache;
	}
}
