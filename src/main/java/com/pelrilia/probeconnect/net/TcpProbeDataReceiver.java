/*
 * Opens TCP servers on the ultrasound and TOCO ports from ProbeNetConfig, each served by a daemon
 * accept thread. Every accepted socket becomes a ProbeListener read on its own daemon thread.
 * stop, and the checks inside start and accept, share this object's monitor, so a server or
 * connection that appears after stop is closed instead of kept. Since stopped never resets, an
 * instance cannot be started again after stop.
 */
package com.pelrilia.probeconnect.net;

import com.pelrilia.probeconnect.net.protocol.ProbeNetConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts the probes' TCP connections on the ultrasound and TOCO ports that the handshake gives
 * them, and reads each connection on its own thread through its own ProbeListener.
 */
public class TcpProbeDataReceiver implements ProbeDataReceiver {
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<ProbeListener> listeners = new ArrayList<>();
    private volatile boolean stopped = false;

    @Override
    public void start() {
        ProbeNetConfig config = ProbeNetConfig.getInstance();
        // Ports are signed shorts, so & 0xFFFF recovers 0 to 65535: port 40000 stored as -25536
        // binds as 40000.
        for (short port : new short[]{config.probeUsPort, config.probeTocoPort}) {
            // A bind failure on one port is swallowed, and the other port is still tried.
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port & 0xFFFF));
                synchronized (this) {
                    // If stop came first, the new server is closed and the remaining port is
                    // skipped.
                    if (stopped) {
                        server.close();
                        return;
                    }
                    servers.add(server);
                }
                Thread acceptThread = new Thread(() -> accept(server), "probe-accept-" + (port & 0xFFFF));
                acceptThread.setDaemon(true);
                acceptThread.start();
            } catch (IOException ignored) {
            }
        }
    }

    private void accept(ServerSocket server) {
        // stop closes the server, so accept throws; the loop then sees stopped and ends. A failing
        // accept while running retries at once.
        while (!stopped) {
            try {
                Socket socket = server.accept();
                // No-delay makes the small command packets from ProbeListener.send go out without
                // waiting.
                socket.setTcpNoDelay(true);
                ProbeListener listener = new ProbeListener(socket);
                synchronized (this) {
                    if (stopped) {
                        listener.close();
                        return;
                    }
                    listeners.add(listener);
                }
                Thread reader = new Thread(listener, "probe-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException ignored) {
            }
        }
    }

    /** Closes the servers and every probe connection. */
    @Override
    public synchronized void stop() {
        stopped = true;
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
        // Closing a socket ends that ProbeListener's read loop, which sets its probe offline and
        // reports the disconnect.
        for (ProbeListener listener : listeners) {
            listener.close();
        }
        servers.clear();
        listeners.clear();
    }
}
