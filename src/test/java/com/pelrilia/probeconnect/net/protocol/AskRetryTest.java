package com.pelrilia.probeconnect.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrilia.probeconnect.MonitorConfig;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.ProbeListener;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** How the ask responses of the probe decide what is sent next. */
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

    @Test
    public void anAcknowledgementThatOutrunsItsSendStillCompletesTheCommand() throws Exception {
        InetAddress host = InetAddress.getByName(System.getProperty("probe.phoneHost"));
        DeviceManager devices = DeviceManager.getInstance();
        try (ServerSocket server = new ServerSocket(0, 1, host);
             Socket phoneSide = new Socket(host, server.getLocalPort());
             Socket probeSide = server.accept()) {
            ProbeListener listener = new ProbeListener(phoneSide);
            devices.deviceInfos.clear();
            devices.addDevice(new byte[]{2, 0, 0, 0, 0, 8}, EDeviceType.TOCO, listener);
            devices.setDeviceOnline(EDeviceType.TOCO);
            MonitorConfig.baseLine = 30;
            probeSide.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(probeSide.getInputStream());
            ProbeTaskManager.ProbeTask task = new ProbeTaskManager.ProbeTask();
            task.cmdId = ProbePacketBuilder.MakeCmdID();
            task.deviceType = EDeviceType.TOCO;
            task.frameType = 1024;
            task.data = new byte[0];

            ProbeTaskManager.getInstance().addTask(task);
            ProbeTaskManager.getInstance().postEvent(AskState.SEND, task.cmdId);
            ProbeTaskManager.getInstance().postEvent(AskState.ASK_SUCCESS, task.cmdId);
            byte[] baseLine = readFrame(in);
            assertEquals(1028, ((baseLine[4] & 0xFF) << 8) | (baseLine[5] & 0xFF));
            assertEquals(30, baseLine[14]);
        } finally {
            devices.deviceInfos.clear();
        }
    }
}
