/*
 * Single-method callback taking a PregSetEvent; ProbeConnectCommander stores the registered
 * instance statically.
 */
package com.pelrilia.probeconnect.init;

import com.pelrilia.probeconnect.utility.PregSetEvent;

public interface ProbeOnlineListener {
    void onLineChanged(PregSetEvent event);
}
