package com.pelrilia.probeconnect.net;

/**
 * Sends a command packet to one probe.
 */
public interface DeviceSender {
    /**
     * @param data      the packet, as ProbePacketBuilder makes it
     * @param type      the probe it goes to
     * @param frameType the command's frame type (1024 ID, 1025 audio, 1028 baseline, ...)
     * @param cmdId     the cmdId inside the packet, which the probe's ask response (1014) names
     */
    void send(byte[] data, EDeviceType type, short frameType, short cmdId);
}
