/*
 * Holds the latest parameter values and signal states for the US1, US2 and TOCO probes in one
 * shared instance that is created eagerly. Setters store values without any check. The IDataSource
 * getters hand a value back only while DeviceManager reports the matching device as connected;
 * otherwise parameters read null and signals read UnKnown. Connection is checked at read time, not
 * write time, so a value stored while a device was disconnected is returned once the device is
 * reported connected again.
 */
package com.pelrilia.probeconnect.receive;

import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeBatterySignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeWlanSignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFhrPacket;

public class PatientDataManager implements IDataSource {

	/**
	 * Created when the class is initialised, so getInstance never returns null and every caller
	 * shares these fields.
	 */
	private static PatientDataManager mPatientManager = new PatientDataManager();
	
	/**
	 * Raw parameter values per channel; each starts at 255 and keeps the last value written, with
	 * no range check in the setters.
	 */
	private int US1ProbeParameter;
	private int US2ProbeParameter;
	private int TOCOProbeParameter;
	private int AFMProbeParameter;
	
	//探头的WIFI信号
	private EProbeWlanSignal mUS1WlanSignal;
	private EProbeWlanSignal mUS2WlanSignal;
	private EProbeWlanSignal mTocoWlanSignal;
	
	//探头的信号
	private ProbeFhrPacket.UsSignal mUS1Signal;
	private ProbeFhrPacket.UsSignal mUS2Signal;
	
	//探头的电池电量
	private EProbeBatterySignal mUS1BatterySignal;
	private EProbeBatterySignal mUS2BatterySignal;
	private EProbeBatterySignal mTocoBatterySignal;
	
	
	/**
	 * Private, so the static instance is the only one; every signal starts UnKnown and every
	 * parameter 255 until a setter runs.
	 */
	private PatientDataManager() {
		US1ProbeParameter = 255;
		US2ProbeParameter = 255;
		
		TOCOProbeParameter = 255;
		AFMProbeParameter = 255;
		
		mUS1WlanSignal = EProbeWlanSignal.UnKnown;
		mUS2WlanSignal = EProbeWlanSignal.UnKnown;
		mTocoWlanSignal = EProbeWlanSignal.UnKnown;
		
		mUS1Signal = ProbeFhrPacket.UsSignal.UnKnown;
		mUS2Signal = ProbeFhrPacket.UsSignal.UnKnown;
		
		mUS1BatterySignal = EProbeBatterySignal.UnKnown;
		mUS2BatterySignal = EProbeBatterySignal.UnKnown;
		mTocoBatterySignal = EProbeBatterySignal.UnKnown;
	}
	
	public static PatientDataManager getInstance() {
		return mPatientManager;
	}
	
	
	public void setUS1ProbeParameter(int param) {
		US1ProbeParameter = param;
	}
	
	public void setUS2ProbeParameter(int param) {
		US2ProbeParameter = param;
	}
	
	public void setTOCOProbeParameter(int param) {
		TOCOProbeParameter = param;
	}
	
	public void setAFMProbeParameter(int param) {
		AFMProbeParameter = param;
	}

	@Override
	public Integer getUS1ProbeParameter() {
		// Returns the stored value, possibly the initial 255, only while US_1 is reported
		// connected; otherwise null, so callers must check before unboxing.
		DeviceManager deviceMgr = DeviceManager.getInstance();
		if (deviceMgr.isConnected(EDeviceType.US_1)) {
			return US1ProbeParameter;
		}
		
		return null;
	}

	@Override
	public Integer getUS2ProbeParameter() {
		DeviceManager deviceMgr = DeviceManager.getInstance();
		if (deviceMgr.isConnected(EDeviceType.US_2)) {
			return US2ProbeParameter;
		}
		
		return null;
	}

	@Override
	public Integer getTOCOProbeParameter() {
		DeviceManager deviceMgr = DeviceManager.getInstance();
		if (deviceMgr.isConnected(EDeviceType.TOCO)) {
			return TOCOProbeParameter;
		}
		
		return null;
	}

	@Override
	public Integer getAFMProbeParameter() {
		DeviceManager deviceMgr = DeviceManager.getInstance();
		// Gated on the US_1 connection rather than a device of its own, so AFM reads null whenever
		// US_1 is not reported connected.
		if (deviceMgr.isConnected(EDeviceType.US_1)) {
			return AFMProbeParameter;
		}
		
		return null;
	}
	

	//设置探头信号
	public void setProbeWlanSignal(EProbeWlanSignal signal, EProbeType probeType) {
		// A null probeType makes the switch throw NullPointerException; a null signal is stored as
		// given and is later returned while the probe is connected.
		switch(probeType) {
		case ProbeUS1:
			mUS1WlanSignal = signal;
			break;
		case ProbeUS2:
			mUS2WlanSignal = signal;
			break;
		case ProbeTOCO:
			mTocoWlanSignal = signal;
			break;
		}
	}
	
	//读取探头信号
	public EProbeWlanSignal getProbeWlanSignal(EProbeType probeType) {
		// Defaults to UnKnown so a disconnected probe reads UnKnown instead of a stale stored
		// signal; DeviceManager is queried on each call.
		EProbeWlanSignal signal = EProbeWlanSignal.UnKnown;
		switch(probeType) {
		case ProbeUS1:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_1)) {
				signal = mUS1WlanSignal;
			}
		}
		break;
		case ProbeUS2:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_2)) {
				signal = mUS2WlanSignal;
			}
		}
		break;
		case ProbeTOCO:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.TOCO)) {
				signal = mTocoWlanSignal;
			}
		}
		
		break;
		}
		
		return signal;
	}
	
	
	
	
	//设置探头信号
	public void setUsSignal(ProbeFhrPacket.UsSignal signal, EProbeType probeType) {
		// ProbeTOCO has no case here, so a TOCO ultrasound signal is discarded, and getUsSignal
		// likewise returns UnKnown for ProbeTOCO.
		switch(probeType) {
		case ProbeUS1:
			mUS1Signal = signal;
			break;
		case ProbeUS2:
			mUS2Signal = signal;
			break;
		}
	}
	
	//读取探头信号
	public ProbeFhrPacket.UsSignal getUsSignal(EProbeType probeType) {
		ProbeFhrPacket.UsSignal signal = ProbeFhrPacket.UsSignal.UnKnown;
		switch(probeType) {
		case ProbeUS1:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_1)) {
				signal = mUS1Signal;
			}
		}
		break;
		case ProbeUS2:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_2)) {
				signal = mUS2Signal;
			}
		}
		break;
		}
		
		return signal;
	}
	
	
	
	
	
	
	
	//探头的电池信号
	public void setBatterySignal(EProbeBatterySignal signal, EProbeType probeType) {
		switch(probeType) {
		case ProbeUS1:
			mUS1BatterySignal = signal;
			break;
		case ProbeUS2:
			mUS2BatterySignal = signal;
			break;
		case ProbeTOCO:
			mTocoBatterySignal = signal;
			break;
		}
	}
	
	//读取探头的电池 信号
	public EProbeBatterySignal getBatterySignal(EProbeType probeType) {
		// Follows the same pattern as getProbeWlanSignal: with US_2 connected it returns
		// mUS2BatterySignal, and with US_2 disconnected it returns UnKnown even if a level was
		// stored earlier.
		EProbeBatterySignal signal = EProbeBatterySignal.UnKnown;
		switch(probeType) {
		case ProbeUS1:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_1)) {
				signal = mUS1BatterySignal;
			}
		}
		break;
		case ProbeUS2:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.US_2)) {
				signal = mUS2BatterySignal;
			}
		}
		break;
		case ProbeTOCO:
		{
			DeviceManager deviceMgr = DeviceManager.getInstance();
			if (deviceMgr.isConnected(EDeviceType.TOCO)) {
				signal = mTocoBatterySignal;
			}
		}
		
		break;
		}
		
		return signal;
	}
}
