/*
 * Decodes a Toco probe data frame. Init resets the read position and reads buffLen entries, each a
 * big-endian short key and length followed by the value. The sequence number and the Toco value
 * take the width their entry gives, and battery and WLAN quality are single bytes mapped to enums.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.utility.ByteCodec;

//探头TOCO 数据帧
public final class ProbeTocoPacket  extends ProbeFrameParser{
	/**
	 * These codes differ from the FHR frame's, where 0x82 is AFM and battery is 0x83.
	 */
	public static final int KEY_DataNum = 0x80;//数据序号
	public static final int KEY_TOCO = 0x81;//TOCO
	public static final int KEY_Battery =0x82;//电池电量
	public static final int KEY_SignalQuality = 0x83;//wlan信号质量
	
	private int iDataNum = 0x00;
	/**
	 * 0xFF stays until a frame carries a Toco entry, and a frame without one keeps the previous
	 * value.
	 */
	private int iTOCO = 0xFF;
	private EProbeBatterySignal eBattery = EProbeBatterySignal.UnKnown;// 电池电量
	private EProbeWlanSignal eWlanSignal = EProbeWlanSignal.UnKnown;// wlan信号质量
    
    @Override   
    public void Init(byte[]  buffer,byte  buffLen){
    	initStartIndex();
    	for (byte i = 0; i < buffLen; i++)
        {
    		int iKey = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
    		int  iLen = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
            switch (iKey)
            {
            	case KEY_DataNum:
                    // The value's width comes from the entry length passed to ByteToInt.
                    iDataNum = ByteToInt(buffer, mStartIndex,iLen,this);
                    break;
            	case KEY_TOCO:
                    iTOCO = ByteToInt(buffer, mStartIndex,iLen,this);
                    break;
            	case KEY_Battery:
                	// The mask keeps a byte such as 0x83 at 131 rather than -125 before it is
                	// mapped.
                	eBattery = getBatteryElectricity(ByteCodec.readByte(buffer, mStartIndex, this) & 0x00FF);    //电池电量
                    break;
            	case KEY_SignalQuality:
                	eWlanSignal = getProbeWlanSignal(ByteCodec.readByte(buffer, mStartIndex, this) & 0x00FF);   //wlan信号质量
                    break;
           
            }
        }
    }
    
    public int getToco(){
    	return iTOCO;
    }  
    
    public EProbeWlanSignal getTocoWlanSignal(){
    	return eWlanSignal;
    }
    
    public EProbeBatterySignal getBatteryElectricity(){
    	return eBattery;
    }   
}
