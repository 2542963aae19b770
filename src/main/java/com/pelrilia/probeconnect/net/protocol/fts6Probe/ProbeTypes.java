/*
 * Holds the FHR wave types and maps the ultrasound channel byte to a probe type.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

public final class ProbeTypes {
	public enum WaveType   
    {
        TYPE_BeatTOBeat,// 0：正常
        TYPE_Average    // 1：平均
    }

    public static EUSProbeType toUsProbeType(byte  uProbeType)
    {
        // Only 1, 2 and 3 match, and 0 or any other byte gives US_Unknow.
        if (uProbeType == 0x01)
            return EUSProbeType.US_1;
        else if (uProbeType == 0x02)
        	return EUSProbeType.US_2;
        else if (uProbeType == 0x03)
        	return EUSProbeType.US_3;
        else
        	return EUSProbeType.US_Unknow;
    }
}
