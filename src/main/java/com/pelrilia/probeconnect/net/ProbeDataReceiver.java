package com.pelrilia.probeconnect.net;

/**
 * Receives the probes' data frames until stopped.
 */
public interface ProbeDataReceiver {
    void start();

    void stop();
}
