/*
 * Declares the read side of probe status: one initial parameter per channel as an Integer, plus
 * WLAN, ultrasound and battery signal states chosen by EProbeType.
 */
package com.pelrilia.probeconnect.receive;

import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeBatterySignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeWlanSignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFhrPacket;

public interface IDataSource {

	/**
	 * Selects which probe's stored state a signal getter reads.
	 */
	public enum EProbeType {
		ProbeUS1,
		ProbeUS2,
		ProbeTOCO;
	}
	
	//read probe init parameter.	
	public Integer getUS1ProbeParameter();
	public Integer getUS2ProbeParameter();
	
	public Integer getTOCOProbeParameter();
	public Integer getAFMProbeParameter();
	
	public EProbeWlanSignal getProbeWlanSignal(EProbeType type);
	
	public ProbeFhrPacket.UsSignal getUsSignal(EProbeType type);
	
	public EProbeBatterySignal getBatterySignal(EProbeType type);
}
