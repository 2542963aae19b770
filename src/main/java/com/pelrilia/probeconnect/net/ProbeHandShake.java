package com.pelrilia.probeconnect.net;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelrilia.probeconnect.net.protocol.FrameParser;
import com.pelrilia.probeconnect.net.protocol.ProbeNetConfig;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The probes' handshake over UDP: a probe announces its IP address and UDP port (frame 1104) to
 * the local port, and is answered with the phone's IP address and the ports that the ultrasound
 * and TOCO probes reach the phone on.
 */
public class ProbeHandShake {
    public DatagramSocket socket;
    public DatagramPacket packet;
    public volatile boolean stopped = false;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    public ProbeHandShake(Context context) throws SocketException {
        this.context = context;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ProbeNetConfig.getInstance().localPort & 0xFFFF));
        packet = new DatagramPacket(new byte[1024], 1024);
    }

    /** The phone's IPv4 address on the Wi-Fi, high byte first. */
    private byte[] getLocalIp() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    /** Handles one received datagram. */
    public class HandShakeTask implements Runnable {
        private final byte[] data;

        /** Copies the datagram now, since the packet is reused by the next receive. */
        public HandShakeTask(byte[] data) {
            this.data = Arrays.copyOf(data, packet.getLength());
            packet.setLength(packet.getData().length);
        }

        @Override
        public void run() {
            ProbeNetConfig config = ProbeNetConfig.getInstance();
            new FrameParser().receive(data, data.length);
            if (!config.hasProbeAddress || stopped) {
                return;
            }
            try {
                byte[] answer = ProbePacketBuilder.MakeLocalIpPortPacket((short) 1, getLocalIp(),
                        config.probeUsPort, config.probeTocoPort, ProbePacketBuilder.MakeCmdID());
                socket.send(new DatagramPacket(answer, answer.length,
                        InetAddress.getByAddress(config.probeIpAddress), config.probeUdpPort & 0xFFFF));
            } catch (Exception ignored) {
            }
        }
    }
}
