package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.utility.ByteCodec;

//探头FHR 数据帧
public final class ProbeFhrPacket  extends ProbeFrameParser{

	public static final int KEY_DataNum = 0x80;//数据序号
	public static final int KEY_FHR = 0x81;//FHR
	public static final int KEY_AFM =0x82;//AFM
	public static final int KEY_Battery =0x83;//电池电量
    public static final int KEY_SignalQuality = 0x84;//wlan信号质量
	public static final int KEY_US_SignalQuality = 0x85;//超声信号质量
    /**
     * Declared good-to-poor, but the wire codes are 0x80 poor, 0x81 better and 0x82 good. Convert
     * with toUsSignal, never with ordinal().
     */
    public enum UsSignal   
    {
    	Us_good,     //好
        Us_Better,   //较好
        Us_Poor,    //差
        UnKnown
    }
	private int iDataNum = 0x00;
	/**
	 * iFhr and iAfm stay 0xFF (255) until a frame carries KEY_FHR or KEY_AFM.
	 */
	private int iFhr = 0xFF;
	private int iAfm = 0xFF;
	private EProbeBatterySignal eBattery = EProbeBatterySignal.UnKnown;// 电池电量
	private EProbeWlanSignal eWlanSignal = EProbeWlanSignal.UnKnown;// wlan信号质量
    private UsSignal eUsSignal = UsSignal.UnKnown;//超声信号强度
    
    /**
     * Same entry layout as the Toco frame, but battery and wlan quality use keys 0x83 and 0x84
     * here instead of 0x82 and 0x83.
     */
    @Override   
    public void Init(byte[]  buffer,byte  buffLen)
    {
    	initStartIndex();
    	for (byte i = 0; i < buffLen; i++)
        {
            int iKey = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
            int  iLen = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
            switch (iKey){
                case KEY_DataNum:
                    // The value's width comes from the entry length passed to ByteToInt.
                    iDataNum = ByteToInt(buffer, mStartIndex,iLen,this);
                    break;
                case KEY_FHR:
                    iFhr = ByteToInt(buffer, mStartIndex,iLen,this);
                    break;
                case KEY_AFM:
                    iAfm = ByteToInt(buffer, mStartIndex,iLen,this);
                    break;
                case KEY_Battery:
                	eBattery = getBatteryElectricity(ByteCodec.readByte(buffer, mStartIndex, this) & 0x00FF);   //电池电量
                    break;
                case KEY_SignalQuality:// wlan信号质量
                	eWlanSignal = getProbeWlanSignal(ByteCodec.readByte(buffer, mStartIndex, this) & 0x00FF);   //wlan信号质量
                    break;
                case KEY_US_SignalQuality://超声信号强度
                	// The mask is required: the raw signed byte -128 would never equal 0x80 in
                	// toUsSignal.
                	eUsSignal = toUsSignal(ByteCodec.readByte(buffer, mStartIndex, this) & 0x00FF);   //超声信号强度
                	break;

            }

        }
    }

    /**
     * Expects an unsigned value from 0 to 255. Anything outside 0x80 to 0x82 gives UnKnown.
     */
    protected UsSignal toUsSignal(int iSignal){
        if (iSignal == 0x80)
            return UsSignal.Us_Poor;
        else if (iSignal == 0x81)
        	return UsSignal.Us_Better;
        else if (iSignal == 0x82)
        	return UsSignal.Us_good;
        else
        	return UsSignal.UnKnown;

    }

    public UsSignal getUsSignal(){
    	return eUsSignal;
    }

    public EProbeWlanSignal getWlanSignal(){
    	return eWlanSignal;
    }
    
    public EProbeBatterySignal getBatteryElectricity(){
    	return eBattery;
    }
    
    public int getFhr(){
    	return iFhr;
    }
    
    public int getAfm(){
    	return iAfm;
    }
}
