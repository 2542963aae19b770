/*
 * Tests how a command's ask events decide what is sent next. A real loopback TCP pair is used: the
 * phone side goes to a ProbeListener, and the test reads the probe side as a probe would. The test
 * never answers, so a command's ask can time out. DeviceManager is a singleton, so its device list
 * is cleared before and after each test, and a device is registered online on this listener before
 * anything is sent to it.
 */
package com.pelrilia.probeconnect.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrilia.probeconnect.MonitorConfig;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.ProbeListener;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** How the probe's ask responses decide what is sent next, over one probe connection. */
@RunWith(RobolectricTestRunner.class)
public class AskRetryTest {
    private final DeviceManager devices = DeviceManager.getInstance();
    private ServerSocket server;
    private Socket phoneSide;
    private Socket probeSide;
    private ProbeListener listener;
    private DataInputStream probeIn;

    @Before
    public void setUp() throws Exception {
        InetAddress host = InetAddress.getByName(System.getProperty("probe.phoneHost"));
        // Port 0 with a backlog of 1 gives one connection on a free port. The client connects
        // before accept, so accept returns at once.
        server = new ServerSocket(0, 1, host);
        phoneSide = new Socket(host, server.getLocalPort());
        probeSide = server.accept();
        // A read timeout makes a frame that never comes fail the test instead of hanging it.
        probeSide.setSoTimeout(10000);
        probeIn = new DataInputStream(probeSide.getInputStream());
        listener = new ProbeListener(phoneSide);
        devices.deviceInfos.clear();
    }

    @After
    public void tearDown() throws Exception {
        devices.deviceInfos.clear();
        probeSide.close();
        phoneSide.close();
        server.close();
    }

    private void online(EDeviceType type) {
        // Registers the device with this listener, so that anything sent for this device type goes
        // out on the test's socket.
        devices.addDevice(new byte[]{2, 0, 0, 0, 0, 9}, type, listener);
        devices.setDeviceOnline(type);
    }

    /**
     * The length prefix is a big-endian unsigned short that counts the whole frame, including its
     * own two bytes. Those two bytes are written back, so the result equals the packet byte for
     * byte; for example, a length of 20 leads to reading 18 more bytes.
     */
    private byte[] readFrame() throws Exception {
        int length = probeIn.readUnsignedShort();
        byte[] frame = new byte[length];
        frame[0] = (byte) (length >> 8);
        frame[1] = (byte) length;
        probeIn.readFully(frame, 2, length - 2);
        return frame;
    }

    /** Reads frames until this one comes; commands that earlier tests left unanswered may come between. */
    private void awaitFrame(byte[] expected) throws Exception {
        while (!Arrays.equals(expected, readFrame())) {
        }
    }

    @Test
    public void aCommandIsSentAgainAfterItsAskTimesOut() throws Exception {
        online(EDeviceType.US_1);
        // With no answer to its ask, the same packet must be sent a second time, no sooner than 5
        // s after the first copy arrived.
        short cmdId = ProbePacketBuilder.MakeCmdID();
        byte[] packet = ProbePacketBuilder.MakeFhrAudioEnablePacket((short) 1, (byte) 1, cmdId);

        listener.send(packet, EDeviceType.US_1, (short) 1025, cmdId);
        awaitFrame(packet);
        long sent = System.currentTimeMillis();
        awaitFrame(packet);
        assertTrue(System.currentTimeMillis() - sent >= 5000);
    }

    @Test
    public void anAcknowledgementThatOutrunsItsSendStillCompletesTheCommand() throws Exception {
        online(EDeviceType.TOCO);
        // The task is never sent over the wire. Posting SEND and then ASK_SUCCESS at once stands
        // in for a probe whose answer arrives right after the send. The completed 1024 task for
        // the TOCO device must then lead to a 1028 frame carrying the configured baseline of 30.
        MonitorConfig.baseLine = 30;
        ProbeTaskManager.ProbeTask task = new ProbeTaskManager.ProbeTask();
        task.cmdId = ProbePacketBuilder.MakeCmdID();
        task.deviceType = EDeviceType.TOCO;
        task.frameType = 1024;
        task.data = new byte[0];

        ProbeTaskManager.getInstance().addTask(task);
        ProbeTaskManager.getInstance().postEvent(AskState.SEND, task.cmdId);
        ProbeTaskManager.getInstance().postEvent(AskState.ASK_SUCCESS, task.cmdId);
        byte[] baseLine;
        do {
            baseLine = readFrame();
        } while ((((baseLine[4] & 0xFF) << 8) | (baseLine[5] & 0xFF)) != 1028);
        assertEquals(30, baseLine[14]);
    }
}
