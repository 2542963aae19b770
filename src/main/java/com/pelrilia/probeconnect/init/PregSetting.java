/*
 * Holds one process-wide set of session values for a monitoring run: hospital and doctor IDs,
 * patient identity and pregnancy details, flags, FHR display settings and the audio switch state.
 * The single instance is created eagerly and reached through getInstance. Each private value has a
 * plain getter and setter that store and return it unchanged, with no checks.
 * ProbeConnectCommander reads and updates the audio switch to decide which ultrasound probe's
 * heart sound is on. The public key strings are name constants kept beside the values and are
 * separate from them.
 */
package com.pelrilia.probeconnect.init;

/**
 * 孕妇各项配置
 *
 */
public class PregSetting
{
	/**
	 * Which ultrasound channel's fetal heart sound is selected: a single value can name only one
	 * channel, and ALL_OFF means neither.
	 */
	public enum EAudioSwitch
	{
		US1_PLAY,
	    US2_PLAY,
	    ALL_OFF
	}
    
    public static PregSetting getInstance()
    {
    	return mPregSetting;
    }
    /**
     * Created eagerly at class initialization, so getInstance never returns null and all callers
     * share this one object.
     */
    private static PregSetting mPregSetting = new PregSetting();
    
    //hospitalId
    private String _hospitalId;
    private String _docName;//doctorName
    private String _docId;// doctorId
    private String docDepartmentId;// 科室ID
    private String _highSickData; // 高危数据

    private String _userName;
    private String _userId;
    private String _userLoginName;
    /**
     * Age and pregnancy week and day are kept as strings exactly as set; nothing here parses or
     * range-checks them.
     */
    private String _age;
    private String _fetusWeek;
    private String _fetusDay;
    private String _phone;
    private boolean _isDemo;//isDemo
    private boolean _isOpenComment;//isOpenComment
    private String updateDate; // 更新日期

    private String _emergencyPhone; // 用户紧急电话
    private boolean _isLogPrint; // 日志是否打印
    
    /**
     * Key name constants, unrelated to the stored values: userLoginName, highSickData and
     * emergencyPhone here hold key names, while the actual values live in _userLoginName,
     * _highSickData and _emergencyPhone.
     */
    public String docNumKey = "docId"; //医生编号
    public String docNameKey = "docName";
    public String hospitalIdKey = "hospitalId"; //医院编号
    public String userIdKey = "userId";
    public String userLoginName = "userLoginName"; // 患者登陆号
    public String userNameKey = "userName"; //病人姓名
    public String ageKey = "age";// 年龄
    public String fetusWeekKey = "fetusWeek";  //周数 
    public String fetusDayKey = "fetusDay"; // 加上孕周
    public String phoneKey = "phone"; // 手机号 
    public String isDemoKey = "demo";   
    public String isOpenCommentKey = "comment";
    public String updateDateKey = "updatedate"; // 更新日期  
    public String isLogPrintKey = "isLogPrint"; // 日志是否打印
    
    public String docDepartmentIdKey = "docDepartmentId";  //科室ID
    public String highSickData = "highSickData"; // 高危数据
    
    public String emergencyPhone = "emergencyPhone";// 用户紧急电话  
    
    public String getHighSickData() {
		return _highSickData;
	}
	public void setHighSickData(String _highSickData) {
		this._highSickData = _highSickData;
	}
	//FHR倍率
    private short _multiply = 50;
    
    //FHR走速
    private short _frequency = 3;
    
  //FHR输出
    private int _output = 0;
    
    public String getEmergencyPhone() {
		return _emergencyPhone;
	}
	public void setEmergencyPhone(String _emergencyPhone) {
		this._emergencyPhone = _emergencyPhone;
	}
	public String getDocDepartmentId() {
		return docDepartmentId;
	}
	public void setDocDepartmentId(String docDepartmentId) {
		this.docDepartmentId = docDepartmentId;
	}
    
	// 音频开关
	private EAudioSwitch meAudioSwitch = EAudioSwitch.ALL_OFF;
	
	public String getDocId() {
		return _docId;
	}
	public void setDocId(String _docId) {
		this._docId = _docId;
	}
	public String getDocName() {
		return _docName;
	}
	public void setDocName(String _docName) {
		this._docName = _docName;
	}
	public String getHospitalId() {
		return _hospitalId;
	}
	public void setHospitalId(String _hospitalId) {
		this._hospitalId = _hospitalId;
	}
	public String getUserId() {
        return _userId;
    }
    public void setUserId(String id) {
        _userId = id;
    }
    public void setUserLoginName(String name)
    {
    	this._userLoginName = name;
    }
    public String getUserLoginName()
	{
		return _userLoginName;
	}
	public String getUserName() {
		return _userName;
	}
	public void setUserName(String name) {
		_userName = name;
	}
	public String getAge() {
		return _age;
	}
	public void setAge(String age) {
		_age = age;
	}
	public String getFetusWeek() {
		return _fetusWeek;
	}
	public void setFetusWeek(String fetusWeek) {
		_fetusWeek = fetusWeek;
	}
	public String getFetusDay() {
		return _fetusDay;
	}
	public void setFetusDay(String fetusDay) {
		_fetusDay = fetusDay;
	}
	public String getPhone() {
		return _phone;
	}
	public void setPhone(String phone) {
		_phone = phone;
	}
	/**
	 * Takes a boxed Short that is unboxed into the primitive field, so passing null throws
	 * NullPointerException; the value before any call is 50.
	 */
	public void setMultiply(Short multiply)
	{
		_multiply = multiply;
	}
	
	/**
	 * Returns the primitive field autoboxed, so the result is never null.
	 */
	public Short getMultiply()
	{
		return _multiply;
	}
	
	/**
	 * Same unboxing rule as setMultiply: null throws NullPointerException; the value before any
	 * call is 3.
	 */
	public void setFrequency(Short frequency)
	{
		_frequency = frequency;
	}
	
	public Short getFrequency()
	{
		return _frequency;
	}
	
	/**
	 * Unboxed into an int field, so null throws NullPointerException; the value before any call is
	 * 0.
	 */
	public void setOutput(Integer output)
	{
		_output = output;
	}
	
	public Integer  getOutput()
	{
		return _output;
	}
	/**
	 * Stores the value as given, null included; the starting value is ALL_OFF. The switch methods
	 * in ProbeConnectCommander compare against each constant, so a null state matches none of
	 * their branches.
	 */
	public void setAudioSwitch(EAudioSwitch audioSwitch)
	{
         meAudioSwitch = audioSwitch;		
	}
	
	public EAudioSwitch getAudioSwitch()
	{
		return meAudioSwitch;
	}
	
	public boolean getDemo()
	{
		return _isDemo;
	}
	
	public void setDemo(boolean isDemo)
	{
		_isDemo = isDemo;
	}
	
	public boolean getOpenComment()
	{
		return _isOpenComment;
	}
	public void setOpenComment(boolean isOpenComment)
	{
		this._isOpenComment = isOpenComment;
	}

	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean getIsLogPrint() {
		return _isLogPrint;
	}
	public void setIsLogPrint(boolean isLogPrint) {
		this._isLogPrint = isLogPrint;
	}
}
