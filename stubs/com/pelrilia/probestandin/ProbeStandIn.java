/*
 * Stand-in for the wireless fetal-monitor probes (devices): plays one or more probes on this
 * machine, speaking the probes' frames. Each probe announces itself to the phone's handshake
 * port (frame 1104), connects over TCP as the phone's answer tells it, sends its info frame
 * (1012 ultrasound, 1013 TOCO, with its MAC) and then a data frame every second (1001 or 1004)
 * built from its given values. It answers every command with an ask response (1014), prints
 * what it got and acts on it: ID (1024) sets the usSource of its later frames, audio enable
 * (1025) starts or stops heart-sound frames (1022) to the phone's audio port, baseline (1028)
 * and zero (1029) change its TOCO readings, power off (1031) closes it.
 *
 * Usage: ProbeStandIn PROBE...   where PROBE is
 *   us,mac=02:00:00:00:00:01,fhr=142,afm=3,battery=4,wifi=3,signal=2    or
 *   toco,mac=02:00:00:00:00:03,toco=25,battery=4,wifi=3
 * (battery 0-4 bars, wifi 0-3 bars, signal 0 poor - 2 good). The phone's address is the setting
 * probe.phoneHost (system property); its handshake port is ProbeNetConfig's.
 */
package com.pelrilia.probestandin;

import com.pelrilia.probeconnect.net.protocol.ProbeNetConfig;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.Crc;
import com.pelrilia.probeconnect.utility.ByteCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProbeStandIn {

    public static void main(String[] args) throws Exception {
        List<ProbeStandIn> probes = new ArrayList<>();
        for (String spec : args) {
            ProbeStandIn probe = new ProbeStandIn(spec);
            probes.add(probe);
            probe.start();
            probe.awaitId();
        }
        for (ProbeStandIn probe : probes) {
            probe.join();
        }
    }

    private final boolean toco;
    private final byte[] mac;
    private final Map<String, Integer> values = new HashMap<>();
    private final InetAddress phone;
    private final Object idLock = new Object();
    /** Everything the probe printed, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean running = true;
    private volatile byte usSource = 0;
    private volatile boolean idReceived = false;
    private volatile int baseLine = 0;
    private volatile int zeroOffset = 0;
    private volatile boolean zeroed = false;
    private volatile Thread audioThread;
    private DatagramSocket udp;
    private Socket tcp;
    private OutputStream out;
    private byte[] phoneIp;
    private int usPort;
    private int tocoPort;
    private Thread main;
    private int dataNumber = 0;

    public ProbeStandIn(String spec) throws IOException {
        String[] parts = spec.split(",");
        toco = parts[0].equalsIgnoreCase("toco");
        byte[] address = new byte[6];
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            if (pair[0].equals("mac")) {
                String[] octets = pair[1].split(":");
                for (int k = 0; k < 6; k++) {
                    address[k] = (byte) Integer.parseInt(octets[k], 16);
                }
            } else {
                values.put(pair[0], Integer.parseInt(pair[1]));
            }
        }
        mac = address;
        phone = InetAddress.getByName(System.getProperty("probe.phoneHost"));
    }

    private int value(String key, int otherwise) {
        return values.getOrDefault(key, otherwise);
    }

    private String label() {
        StringBuilder text = new StringBuilder(toco ? "TOCO probe " : "US probe ");
        for (int i = 0; i < mac.length; i++) {
            text.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
        }
        return text.toString();
    }

    private void print(String text) {
        log.add(text);
        System.out.println(label() + ": " + text);
        System.out.flush();
    }

    public void start() {
        main = new Thread(this::run, label());
        main.start();
    }

    public void join() throws InterruptedException {
        main.join();
    }

    /** Waits until the phone's ID command arrives or the probe stops. */
    public void awaitId() throws InterruptedException {
        synchronized (idLock) {
            while (!idReceived && running) {
                idLock.wait();
            }
        }
    }

    /** Powers the probe off as if switched off: every connection closes. */
    public void stop() {
        running = false;
        audioThread = null;
        if (udp != null) {
            udp.close();
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (idLock) {
            idLock.notifyAll();
        }
    }

    /** Connects, and connects again whenever the phone goes away, until the probe is stopped. */
    private void run() {
        try {
            udp = new DatagramSocket(0, phone);
            while (running) {
                handshake();
                if (!running) {
                    return;
                }
                try {
                    tcp = new Socket(InetAddress.getByAddress(phoneIp), toco ? tocoPort : usPort);
                } catch (ConnectException e) {
                    Thread.sleep(500);
                    continue;
                }
                tcp.setTcpNoDelay(true);
                out = tcp.getOutputStream();
                print("connected");
                Thread reader = new Thread(this::readCommands, label() + " reader");
                reader.setDaemon(true);
                reader.start();
                try {
                    write(frame(toco ? 1013 : 1012, tlv(0x83, mac)));
                    while (running && !tcp.isClosed()) {
                        write(toco ? tocoFrame() : fhrFrame());
                        Thread.sleep(1000);
                    }
                } catch (IOException e) {
                    tcp.close();
                }
                if (running) {
                    print("phone went away");
                }
            }
        } catch (Exception e) {
            if (running) {
                print("stopped: " + e.getMessage());
            }
        } finally {
            stop();
        }
    }

    /** Announces the probe until the phone answers with its IP address and ports. */
    private void handshake() throws IOException {
        byte[] ip = udp.getLocalAddress().getAddress();
        byte[] announcement = frame(1104, tlv(0x81, concat(ip, ByteCodec.encodeShort((short) udp.getLocalPort()))));
        int handshakePort = ProbeNetConfig.getInstance().localPort & 0xFFFF;
        udp.setSoTimeout(1000);
        byte[] buffer = new byte[512];
        while (running) {
            udp.send(new DatagramPacket(announcement, announcement.length, phone, handshakePort));
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(answer);
            } catch (SocketTimeoutException e) {
                continue;
            }
            Map<Integer, byte[]> tlvs = parse(Arrays.copyOf(buffer, answer.getLength()));
            if (tlvs == null || frameType(buffer) != 0x471 || !tlvs.containsKey(0x81)) {
                continue;
            }
            byte[] value = tlvs.get(0x81);
            phoneIp = Arrays.copyOf(value, 4);
            usPort = ByteCodec.readBigEndianShort(value, 4, null) & 0xFFFF;
            tocoPort = ByteCodec.readBigEndianShort(value, 6, null) & 0xFFFF;
            print("handshake answered: phone " + InetAddress.getByAddress(phoneIp).getHostAddress()
                    + ", ports " + usPort + " and " + tocoPort);
            return;
        }
    }

    private byte[] fhrFrame() {
        int fhr = value("fhr", 140);
        return frame(1001, tlv(0x80, (byte) dataNumber++),
                tlv(0x81, ByteCodec.encodeShort((short) fhr)),
                tlv(0x82, (byte) value("afm", 0)),
                tlv(0x83, (byte) (0x80 + value("battery", 4))),
                tlv(0x84, (byte) (0x80 + value("wifi", 3))),
                tlv(0x85, (byte) (0x80 + value("signal", 2))));
    }

    /** The TOCO reading: the input, or after zeroing the input less the value then, plus the baseline. */
    private int tocoReading() {
        int input = value("toco", 0);
        return zeroed ? input - zeroOffset + baseLine : input;
    }

    private byte[] tocoFrame() {
        return frame(1004, tlv(0x80, (byte) dataNumber++),
                tlv(0x81, ByteCodec.encodeShort((short) tocoReading())),
                tlv(0x82, (byte) (0x80 + value("battery", 4))),
                tlv(0x83, (byte) (0x80 + value("wifi", 3))));
    }

    private void readCommands() {
        try {
            DataInputStream in = new DataInputStream(tcp.getInputStream());
            while (running) {
                int length = in.readUnsignedShort();
                byte[] command = new byte[length];
                command[0] = (byte) (length >> 8);
                command[1] = (byte) length;
                in.readFully(command, 2, length - 2);
                handle(command);
            }
        } catch (IOException ignored) {
        } finally {
            audioThread = null;
            try {
                tcp.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(byte[] command) throws IOException {
        Map<Integer, byte[]> tlvs = parse(command);
        if (tlvs == null) {
            print("dropped a command with a wrong CRC");
            return;
        }
        int type = frameType(command);
        byte[] cmdId = tlvs.getOrDefault(0xFF, new byte[2]);
        byte[] value = tlvs.getOrDefault(0x81, new byte[1]);
        switch (type) {
            case 0x400:
                usSource = value[0];
                print("got 1024 ID command, usSource " + usSource);
                synchronized (idLock) {
                    idReceived = true;
                    idLock.notifyAll();
                }
                break;
            case 0x401:
                print("got 1025 audio " + (value[0] == 1 ? "on" : "off"));
                setAudio(value[0] == 1);
                break;
            case 0x404:
                baseLine = value[0] & 0xFF;
                print("got 1028 baseline " + baseLine);
                break;
            case 0x405:
                zeroOffset = value("toco", 0);
                zeroed = true;
                print("got 1029 zero, TOCO now " + tocoReading());
                break;
            case 0x407:
                print("got 1031 power off");
                write(frame(1014, tlv(0x81, cmdId), tlv(0x82, (byte) 1)));
                stop();
                return;
            default:
                print("got command " + type);
                break;
        }
        write(frame(1014, tlv(0x81, cmdId), tlv(0x82, (byte) 1)));
    }

    /** Heart sound: 400 samples every 100 ms (4000 Hz), a beep on each heart beat at the FHR. */
    private void setAudio(boolean on) {
        if (!on || toco) {
            audioThread = null;
            return;
        }
        if (audioThread != null) {
            return;
        }
        Thread thread = new Thread(() -> {
            int fhr = Math.max(1, value("fhr", 140));
            int samplesPerBeat = 4000 * 60 / fhr;
            long sample = 0;
            try (DatagramSocket socket = new DatagramSocket(0, phone)) {
                InetAddress target = InetAddress.getByAddress(phoneIp);
                while (running && audioThread == Thread.currentThread()) {
                    byte[] samples = new byte[800];
                    for (int i = 0; i < 400; i++, sample++) {
                        boolean beep = sample % samplesPerBeat < 400;
                        short level = (short) (beep ? 1500 * Math.sin(2 * Math.PI * 300 * sample / 4000.0) : 0);
                        samples[2 * i] = (byte) (level >> 8);
                        samples[2 * i + 1] = (byte) level;
                    }
                    byte[] audio = frame(1022, tlv(0x81, samples));
                    socket.send(new DatagramPacket(audio, audio.length, target, usPort));
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, label() + " audio");
        thread.setDaemon(true);
        audioThread = thread;
        thread.start();
    }

    private synchronized void write(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    private static byte[] tlv(int key, byte... value) {
        byte[] entry = new byte[4 + value.length];
        entry[1] = (byte) key;
        entry[2] = (byte) (value.length >> 8);
        entry[3] = (byte) value.length;
        System.arraycopy(value, 0, entry, 4, value.length);
        return entry;
    }

    /** A frame: length, usSource, window, type, CRC (computed with its bytes zeroed), version, TLV count, TLVs. */
    private byte[] frame(int type, byte[]... tlvs) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] entry : tlvs) {
            body.write(entry, 0, entry.length);
        }
        byte[] frame = new byte[10 + body.size()];
        frame[0] = (byte) (frame.length >> 8);
        frame[1] = (byte) frame.length;
        frame[2] = usSource;
        frame[4] = (byte) (type >> 8);
        frame[5] = (byte) type;
        frame[8] = 0x11;
        frame[9] = (byte) tlvs.length;
        System.arraycopy(body.toByteArray(), 0, frame, 10, body.size());
        short crc = Crc.calculate(frame, frame.length);
        frame[6] = (byte) (crc >> 8);
        frame[7] = (byte) crc;
        return frame;
    }

    private static int frameType(byte[] frame) {
        return ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
    }

    /** The frame's TLVs by key, or null when its CRC is wrong. */
    private static Map<Integer, byte[]> parse(byte[] frame) {
        byte[] copy = frame.clone();
        copy[6] = 0;
        copy[7] = 0;
        short crc = (short) (((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF));
        if (Crc.calculate(copy, copy.length) != crc) {
            return null;
        }
        Map<Integer, byte[]> tlvs = new HashMap<>();
        int position = 10;
        for (int i = 0; i < (frame[9] & 0xFF) && position + 4 <= frame.length; i++) {
            int key = ((frame[position] & 0xFF) << 8) | (frame[position + 1] & 0xFF);
            int length = ((frame[position + 2] & 0xFF) << 8) | (frame[position + 3] & 0xFF);
            tlvs.put(key, Arrays.copyOfRange(frame, position + 4, Math.min(frame.length, position + 4 + length)));
            position += 4 + length;
        }
        return tlvs;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}
