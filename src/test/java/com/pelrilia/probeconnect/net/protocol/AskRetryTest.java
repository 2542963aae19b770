package com.pelrilia.probeconnect.net.protocol;

import static org.junit.Assert.assertTrue;

import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.ProbeListener;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** A command the probe does not acknowledge is sent again once its ask times out. */
@RunWith(RobolectricTestRunner.class)
public class AskRetryTest {

    private static byte[] readFrame(DataInputStream in) throws Exception {
        int length = in.readUnsignedShort();
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        in.readFully(frame, 2, length - 2);
        return frame;
    }

    /** Reads frames until this one comes; commands that earlier tests left unanswered may come between. */
    private static void awaitFrame(DataInputStream in, byte[] expected) throws Exception {
        while (!Arrays.equals(expected, readFrame(in))) {
        }
    }

    @Test
    public void aCommandIsSentAgainAfterItsAskTimesOut() throws Exception {
        InetAddress host = InetAddress.getByName(System.getProperty("probe.phoneHost"));
        DeviceManager devices = DeviceManager.getInstance();
        try (ServerSocket server = new ServerSocket(0, 1, host);
             Socket phoneSide = new Socket(host, server.getLocalPort());
             Socket probeSide = server.accept()) {
            ProbeListener listener = new ProbeListener(phoneSide);
            devices.deviceInfos.clear();
            devices.addDevice(new byte[]{2, 0, 0, 0, 0, 9}, EDeviceType.US_1, listener);
            devices.setDeviceOnline(EDeviceType.US_1);
            short cmdId = ProbePacketBuilder.MakeCmdID();
            byte[] packet = ProbePacketBuilder.MakeFhrAudioEnablePacket((short) 1, (byte) 1, cmdId);
            probeSide.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(probeSide.getInputStream());

            listener.send(packet, EDeviceType.US_1, (short) 1025, cmdId);
            awaitFrame(in, packet);
            long sent = System.currentTimeMillis();
            awaitFrame(in, packet);
            assertTrue(System.currentTimeMillis() - sent >= 5000);
        } finally {
            devices.deviceInfos.clear();
        }
    }
}
