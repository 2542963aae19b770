package com.pelrilia.probeconnect.net;

import com.pelrilia.probeconnect.init.ProbeConnectCommander;
import com.pelrilia.probeconnect.net.protocol.FrameParser;
import com.pelrilia.probeconnect.net.protocol.ProbeTaskManager;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;
import com.pelrilia.probeconnect.utility.EEventType;
import com.pelrilia.probeconnect.utility.PregSetEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One probe's connection: its bytes go through its own FrameParser, and commands to the probe go
 * back through it. The frame dispatcher names it after the probe it belongs to.
 */
public class ProbeListener implements DeviceSender, Runnable {
    private final Socket socket;
    private final OutputStream out;
    private final FrameParser parser;
    private volatile String deviceName;

    public ProbeListener(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.parser = new FrameParser(this);
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    /**
     * Registers the command as a task waiting for its ask response, which sends it again when
     * the response fails or times out, then writes it to the probe.
     */
    @Override
    public void send(byte[] data, EDeviceType type, short frameType, short cmdId) {
        ProbeTaskManager.ProbeTask task = new ProbeTaskManager.ProbeTask();
        task.cmdId = cmdId;
        task.deviceType = type;
        task.frameType = frameType;
        task.data = data;
        ProbeTaskManager.getInstance().addTask(task);
        ProbeTaskManager.getInstance().postEvent(AskState.SEND, cmdId);
        try {
            synchronized (out) {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** Reads the connection until it ends, then takes the probe offline. */
    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int size;
            while ((size = in.read(buffer)) > 0) {
                parser.receive(buffer, size);
            }
        } catch (Exception ignored) {
        } finally {
            close();
            DeviceManager.getInstance().setDeviceOffline(this);
            EDeviceType type = EDeviceType.fromName(deviceName);
            if (type != null && ProbeConnectCommander.mProbeOnlineListener != null) {
                ProbeConnectCommander.mProbeOnlineListener.onLineChanged(
                        new PregSetEvent(EEventType.PROBE_DISCONNECT_EVENT, type));
            }
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
