/*
 * ProbeFrame.setUsSource writes US_1 to US_3 as bytes 1 to 3, and anything else as 0.
 */
package com.pelrilia.probeconnect.net.protocol.fts6Probe;

public enum EUSProbeType {
    US_1, US_2, US_3, US_Unknow
}
