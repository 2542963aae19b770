package com.pelrilia.probeconnect.net;

/**
 * How probe data reaches the phone.
 */
public enum ProbeConnectionType {
    PROBE_TCP
}
