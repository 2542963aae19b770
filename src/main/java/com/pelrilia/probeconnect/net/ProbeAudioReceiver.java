package com.pelrilia.probeconnect.net;

import com.pelrilia.probeconnect.net.protocol.FrameParser;
import com.pelrilia.probeconnect.net.protocol.ProbeNetConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the ultrasound probes' heart-sound frames (1022) over UDP on the ultrasound port; each
 * frame goes through a FrameParser to the audio listener of ProbeConnectCommander, in order.
 */
public class ProbeAudioReceiver {
    public DatagramSocket socket;
    public DatagramPacket packet;
    public volatile boolean stopped = false;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ProbeAudioReceiver() throws SocketException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ProbeNetConfig.getInstance().probeUsPort & 0xFFFF));
        packet = new DatagramPacket(new byte[4096], 4096);
    }

    /** Handles one received datagram. */
    public class AudioTask implements Runnable {
        private final byte[] data;

        /** Copies the datagram now, since the packet is reused by the next receive. */
        public AudioTask(byte[] data) {
            this.data = Arrays.copyOf(data, packet.getLength());
            packet.setLength(packet.getData().length);
        }

        @Override
        public void run() {
            new FrameParser().receive(data, data.length);
        }
    }
}
