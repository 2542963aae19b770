/*
 * Records a monitoring start time, split into year, month, day, hour, minute and second fields,
 * and formats it. The constructor captures the current time. setTime() captures the current time
 * again, while setTime(Date) loads a given time into the fields only.
 */
package com.pelrilia.probeconnect.init;

import java.util.Calendar;
import java.util.Date;

public class StartTime  {
	// 开始检查时间
	private Calendar mStartCalendar;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;
	private int startMinute;
	private int  startSecond;
	private long startTime;
	
	public StartTime()	{
		setTime();
	}
	
	/**
	 * Leaves mStartCalendar untouched, so getStartMonitorTime still returns the time from the
	 * constructor or the last setTime() call, not srcTime.
	 */
	public void setTime(Date srcTime)
    {
        final Calendar mcalendar = Calendar.getInstance();
        mcalendar.setTime(srcTime);
        startYear = mcalendar.get(Calendar.YEAR);
        startMonth = mcalendar.get(Calendar.MONTH);
        startDay = mcalendar.get(Calendar.DATE);
        startHour = mcalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = mcalendar.get(Calendar.MINUTE);
        startSecond = mcalendar.get(Calendar.SECOND);
        // Seconds since midnight: 14:30:05 gives 14*3600 + 30*60 + 5 = 52205.
        startTime = startHour * 60 * 60 + startMinute * 60 + startSecond;
    }
	
	public void setTime()
    {
         mStartCalendar = Calendar.getInstance();

        startYear = mStartCalendar.get(Calendar.YEAR);
        startMonth = mStartCalendar.get(Calendar.MONTH);
        startDay = mStartCalendar.get(Calendar.DATE);
        startHour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
        startMinute = mStartCalendar.get(Calendar.MINUTE);
        startSecond = mStartCalendar.get(Calendar.SECOND);
        startTime = startHour * 60 * 60 + startMinute * 60 + startSecond;
    }
	
	public int getHours(){
		return startHour;
	}
	public int getMinutes(){
		return startMinute;
	}
	public int getSeconds(){
		return startSecond;
	}
	
	public Date getStartMonitorTime() {
		Calendar cloneCalendar = (Calendar)mStartCalendar.clone();
		return cloneCalendar.getTime();
	}
	@Override
	public String toString() {
		return "StartTime [startYear=" + startYear + ", startMonth="
				+ startMonth + ", startDay=" + startDay + ", startHour="
				+ startHour + ", startMinute=" + startMinute + ", startSecond="
				+ startSecond + ", startTime=" + startTime + "]";
	}
	
	public String getTime() {
		// Calendar months count from 0, so startMonth+1 prints January as 01. %02d pads single
		// digits to two and prints four-digit years in full.
		return String.format("%02d-%02d-%02d %02d:%02d:%02d", 
				startYear, 
				startMonth+1,
				startDay,
				startHour,
				startMinute,
				startSecond);
	}
}
