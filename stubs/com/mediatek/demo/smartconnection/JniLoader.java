/*
 * Stand-in for the vendor's smart-connection native library (no registry serves it), written from
 * what SettingStatus calls. It does the work in plain Java: from StartSmartConnection until
 * StopSmartConnection it keeps sending the SSID and password in UDP datagrams to the host and
 * port given by the settings smartconnection.host and smartconnection.port (system properties).
 */
package com.mediatek.demo.smartconnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class JniLoader {
    /** The shortest pause between two datagrams, so that sending never floods. */
    private static final long MIN_INTERVAL_MS = 50;

    private long intervalMs = MIN_INTERVAL_MS;
    private String key;
    private Thread sender;
    private volatile boolean sending;

    public static boolean LoadLib() {
        return true;
    }

    public int GetProtoVersion() {
        return 1;
    }

    public int GetLibVersion() {
        return 1;
    }

    /** Keeps the key that is sent with the SSID and password; 0 is success. */
    public int InitSmartConnection(String key, String target, int mode, int port, int interval) {
        this.key = key;
        return 0;
    }

    /** Pause between datagrams, in milliseconds; never below MIN_INTERVAL_MS. */
    public int SetSendInterval(float minInterval, float maxInterval) {
        intervalMs = Math.max(MIN_INTERVAL_MS, (long) minInterval);
        return 0;
    }

    public synchronized int StartSmartConnection(String ssid, String password, String token) {
        StopSmartConnection();
        final byte[] payload = encode(ssid, password, token);
        final String host = System.getProperty("smartconnection.host");
        final int port = Integer.getInteger("smartconnection.port", 0);
        sending = true;
        sender = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                InetAddress address = InetAddress.getByName(host);
                while (sending) {
                    socket.send(new DatagramPacket(payload, payload.length, address, port));
                    Thread.sleep(intervalMs);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "smart-connection");
        sender.setDaemon(true);
        sender.start();
        return 0;
    }

    public synchronized int StopSmartConnection() {
        sending = false;
        if (sender != null) {
            sender.interrupt();
            try {
                sender.join(1000);
            } catch (InterruptedException ignored) {
            }
            sender = null;
        }
        return 0;
    }

    /** Key, SSID, password and token, each as a length-prefixed UTF-8 string. */
    private byte[] encode(String ssid, String password, String token) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (String text : new String[]{key, ssid, password, token}) {
                byte[] value = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
                out.writeShort(value.length);
                out.write(value);
            }
        } catch (IOException ignored) {
        }
        return bytes.toByteArray();
    }
}
