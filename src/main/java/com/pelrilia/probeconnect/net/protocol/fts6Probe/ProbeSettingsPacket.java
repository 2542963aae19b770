/*
 * Decodes a probe settings-and-sync frame into fields that the getters read back. Init resets the
 * read position, then reads buffLen entries, each a big-endian short key and a big-endian short
 * length ahead of its value. The probe type given to the constructor decides the layout of the
 * sync entry. Init never clears fields, so a value missing from a frame keeps what an earlier Init
 * or the field default set.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeTypes.WaveType;
import com.pelrilia.probeconnect.utility.ByteCodec;

//探头设置及同步数据帧
public final class ProbeSettingsPacket extends ProbeFrameParser{
	
	/**
	 * The type can't be changed later and picks which sync layout Init reads.
	 */
	public ProbeSettingsPacket(ProbeType _eProbeType)
	{
		eProbeType = _eProbeType;
	}
	
	public static final int KEY_SYNC = 0x81;//时间同步
	public static final int KEY_SoftVer = 0x82;//同步软件包
	public static final int KEY_MAC =0x83;//Mac地址

	public static final int KEY_SYNCREASON =0x84;//同步原因
    
    public enum ProbeType{   	
        US_PROBE,
        TOCO_PROBE
    }
    
    public enum SyncReason{
    	Time_Sync,	
        Set_Sync
    }
    
    /**
     * The constructor's value always replaces this default, since field initializers run before
     * the constructor body.
     */
    private ProbeType eProbeType = ProbeType.US_PROBE;
    
    private byte uSSource = 0x00;         //超声信道选择
    private byte WindowID = 0x00;

    private boolean bAudioSwitch = false;  //音频开关(0：关闭，1：开启)
    private byte  AudioVolume = 0x00;     //音量
    private WaveType eWaveType = WaveType.TYPE_BeatTOBeat; // 0：正常； 1：平均
    private byte TocoBaseLine = 0x00;      // Toco曲线的基线值。

    private int   iSvnVer =0x00;                //探头软件SVN版本
    private String  strSoftVer = "";       //Ultrasound-Toco探头软件版本
    /**
     * Each MAC entry fills this array in place, and getMacAddress returns this same array.
     */
    private byte[] arrMacAddress = new byte[6];      //探头 MAC
    
    private SyncReason eSyncReason = SyncReason.Time_Sync;
    
    @Override   
    public void Init(byte[]  buffer,byte  buffLen){
    	initStartIndex();
    	// buffLen counts entries, not bytes, and a zero or negative count reads nothing.
    	for (byte i = 0; i < buffLen; i++)
        {
    		int iKey = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
    		int  iLen = ByteCodec.readBigEndianShort(buffer, mStartIndex, this);
            switch (iKey){
                case KEY_SYNC:
                {
                    // An ultrasound probe sends five one-byte values: channel, window, audio
                    // switch, volume and wave type. Only 0x01 turns the switch on or selects
                    // averaging.
                    if (eProbeType == ProbeType.US_PROBE)
                    {
                    	uSSource = ByteCodec.readByte(buffer, mStartIndex, this);
                        WindowID = ByteCodec.readByte(buffer, mStartIndex, this);
                        
                        if (ByteCodec.readByte(buffer, mStartIndex, this)==0x01)
                        	bAudioSwitch = true;
                        else                      
                        	bAudioSwitch = false;
                        
                        AudioVolume = ByteCodec.readByte(buffer, mStartIndex, this);
                        if (ByteCodec.readByte(buffer, mStartIndex, this)==0x01)
                        	eWaveType = WaveType.TYPE_Average;
                        else                        
                        	eWaveType = WaveType.TYPE_BeatTOBeat;
                    }
                    else
                    {
                    	// A Toco probe sends only the window and baseline bytes, so the ultrasound
                    	// fields keep their earlier values.
                    	WindowID = ByteCodec.readByte(buffer, mStartIndex, this);
                        TocoBaseLine = ByteCodec.readByte(buffer, mStartIndex, this);
                    }
                }
                break;
                case KEY_SoftVer://探头固件软件包版本
                    {
                        // A four-byte big-endian SVN number comes first, then major and minor
                        // bytes joined as text. Bytes 2 and 5 give "2.5", and because Byte is
                        // signed, 0xFF prints as -1.
                        iSvnVer = ByteCodec.readBigEndianInt(buffer, mStartIndex, this);
                        Byte byteMajorVer = ByteCodec.readByte(buffer, mStartIndex, this);
                        Byte byteMinorVer = ByteCodec.readByte(buffer, mStartIndex, this);
                        strSoftVer =  byteMajorVer.toString() + "." + byteMinorVer.toString();
                    }
                    break;
                case KEY_MAC:// 探头mac6位
                    {
                        for (int k1 = 0; k1 < 6; k1++)
                        {
                            arrMacAddress[k1] = ByteCodec.readByte(buffer, mStartIndex, this);
                        }
                    }
                    break;
                 case KEY_SYNCREASON:// 同步原因
                     // Only 0x02 marks a sync asked for by a settings change, and any other byte
                     // counts as a timed sync.
                     if (ByteCodec.readByte(buffer, mStartIndex, this) == 0x02)
                     {           
                    	 eSyncReason = SyncReason.Set_Sync;//设置请求同步
                     }          
                     else
                     {
                    	 eSyncReason = SyncReason.Time_Sync;//定时同步                   
                     }
                        break;

            }

        }
        
    }
    
    public EUSProbeType getUsProbeType(){
    	// On a Toco probe Init never sets uSSource, so it stays 0 and this returns US_Unknow.
    	return ProbeTypes.toUsProbeType(uSSource);
    }
    
    public byte getWindowID(){
    	return WindowID;
    }
    
    public boolean getAudioSwitch(){
    	return bAudioSwitch;
    }
    
    public byte getAudioVolume(){
    	return AudioVolume;
    }
    
    public ProbeTypes.WaveType getFhrWaveType(){
    	return eWaveType;
    }
    
    public byte getTocoBaseLine(){
    	return TocoBaseLine;
    }
    
    public int getSvnVersion(){
    	return iSvnVer;
    }
    
    public String getSoftwareVersion(){
    	return strSoftVer;
    }
    
    
    public byte[] getMacAddress(){
    	return arrMacAddress;
    }
    
    public SyncReason getSyncReason(){
    	return eSyncReason;
    }
}
