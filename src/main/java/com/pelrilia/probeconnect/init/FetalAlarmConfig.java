package com.pelrilia.probeconnect.init;

import com.pelrilia.probeconnect.trc.bean.EventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding five separate event lists; none of the methods are synchronized.
 */
public class FetalAlarmConfig {
	private static FetalAlarmConfig warnConfig = new FetalAlarmConfig();
	private List<EventBean> warnCahe = null;
	private List<EventBean> zeroCahe = null;
	private List<EventBean> moveCahe = null;
	private List<EventBean> markCahe = null;
	private List<EventBean> newMonitorCahe = null;
	private int[] techAlarmStatus;
	private int[] physiAlarmStatus;

	private FetalAlarmConfig(){
		warnCahe = new ArrayList<EventBean>();
		zeroCahe = new ArrayList<EventBean>();
		moveCahe = new ArrayList<EventBean>();
		markCahe = new ArrayList<EventBean>();
		newMonitorCahe = new ArrayList<EventBean>();
	}
	
	public static FetalAlarmConfig getInstance(){
		return warnConfig;
	}
	
	/**
	 * Clears every list but keeps the same list objects, so references handed out earlier now see
	 * empty lists.
	 */
	public  void reset(){
		warnCahe.clear();
		zeroCahe.clear();
		moveCahe.clear();
		markCahe.clear();
		newMonitorCahe.clear();
	}
	
	public void putAlarmCache(EventBean ecgAlarm){
		warnCahe.add(ecgAlarm);
	}
	
	public void putZeroCache(EventBean status){
		zeroCahe.add(status);
	}
	
	public void putMoveCache(EventBean status){
		moveCahe.add(status);
	}
	
	public void putMarkCache(EventBean status){
		markCahe.add(status);
	}
	
	public void putNewMonitorCache(EventBean status){
		newMonitorCahe.add(status);
	}

	/**
	 * Getters return the live lists, not copies, so callers see later puts and resets.
	 */
	public List<EventBean> getWarnCahe(){
		return warnCahe;
	}
	
	public List<EventBean> getMarkCahe(){
		return markCahe;
	}
	
	public List<EventBean> getZeroCahe(){
		return zeroCahe;
	}
	
	public List<EventBean> getMoveCahe(){
		return moveCahe;
	}
	
	/**
	 * Returns the live new-monitor list, like the other getters.
	 */
	public List<EventBean> newMonitorCahe(){
		return newMonitorCahe;
	}
}
