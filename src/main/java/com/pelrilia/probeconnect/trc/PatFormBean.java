/*
 * Carries one patient record between a form and the TRC file header: identity, age, pregnancy
 * counts, gestational week and day, estimated labor date, doctor name, file path and a time
 * string. TrcFileService reads it in setPatientInfo and builds it in getPatFormBean.
 */
package com.pelrilia.probeconnect.trc;

import java.util.Date;

public class PatFormBean {

	private String patientId;
	private String name;
	/**
	 * -1 marks an unset value for age, the pregnancy counts and gestation, because these ints
	 * cannot hold null.
	 */
	private int age = -1;
	
	private String strDoctorName;
	
	private Date estimate_Labor_Time;
	//受孕次数
	private int fetation_times = -1;
	private int labor_times  = -1;
	
	private int ges_week = -1;
	private int ges_day = -1;
	
	private String filePath;
	/**
	 * Free-form text; TrcFileService fills it with the start time as yyyy-MM-dd HH:mm:ss, or with
	 * an empty string.
	 */
	private String time;
    
    public PatFormBean() {
		
	}
	
    /**
     * fetation_times and labor_times are unboxed into int, so passing null throws
     * NullPointerException; the doctor name is not set here and stays null.
     */
    public PatFormBean(String patientId, String name, int age, Integer fetation_times,
    		Integer labor_times, String filePath, String time, Date estimate_Labor_Time, int ges_week, int ges_day) {
		this.patientId = patientId;
		this.name = name;
		this.age = age;
		
		this.fetation_times = fetation_times;
		this.labor_times = labor_times;
		this.filePath = filePath;
		this.time = time;
		
		this.estimate_Labor_Time = estimate_Labor_Time;
		this.ges_week = ges_week;
		this.ges_day = ges_day;
	}
	
	
	public int getGes_week() {
		return ges_week;
	}

	public void setGes_week(int ges_week) {
		this.ges_week = ges_week;
	}

	public int getGes_day() {
		return ges_day;
	}

	public void setGes_day(int ges_day) {
		this.ges_day = ges_day;
	}

	/**
	 * Overwrites only the patient fields; filePath, time and the doctor name keep their current
	 * values.
	 */
	public void setPatientBean(String patientId, String name, int age, Integer fetation_times, Integer labor_times, Date estimate_Labor_Time, int ges_week, int ges_day) {
		this.patientId = patientId;
		this.name = name;
		this.age = age;
		this.fetation_times = fetation_times;
		this.labor_times = labor_times;
		this.estimate_Labor_Time = estimate_Labor_Time;
		this.ges_week = ges_week;
		this.ges_day = ges_day;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getId() {
		return patientId;
	}
	public void setId(String id) {
		this.patientId = id;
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
	
	
	public Date getEstimateLaborTime() {
		return estimate_Labor_Time;
	}
	
	
	public void setEstimateLaborTime(Date estimate_Labor_Time) {
		this.estimate_Labor_Time = estimate_Labor_Time;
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
	
	public String getDoctorName() {
		return strDoctorName;
	}
	
	public void setDoctorName(String name) {
		strDoctorName = name;
	}
	public void setLabor_times(int labor_times) {
		this.labor_times = labor_times;
	}
	
	
	/**
	 * Leaves out patientId, the doctor, gestation and dates, so two different patients with the
	 * same name and counts print identically.
	 */
	@Override
	public String toString() {
		return "PatFormBean [name=" + name + ", age=" + age + ", fetation_times=" + fetation_times + ", labor_times="
				+ labor_times + ", filePath=" + filePath + ", time=" + time + "]";
	}
	
	
}
