package com.pelrilia.probeconnect.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The probes known by MAC address, each with its type and, while its connection lives, the
 * listener of that connection. A probe's MAC and type outlive its connection, so a probe that
 * comes back is bound to its old type again. Callers that walk deviceInfos lock on the manager.
 */
public final class DeviceManager {

    public enum ConnectState {
        /** connected and sending data */
        NORMAL,
        /** not online: no connection, or no data frame since it connected */
        OFFLINE
    }

    public static final class DeviceInfo {
        public byte[] mac;
        public EDeviceType deviceType;
        public ProbeListener listener;
        public ConnectState state = ConnectState.OFFLINE;
    }

    private static final DeviceManager instance = new DeviceManager();

    public final List<DeviceInfo> deviceInfos = new ArrayList<>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /** Whether a live connection belongs to the probe with this MAC. */
    public synchronized boolean hasDevice(byte[] mac) {
        DeviceInfo info = findDeviceByMac(mac);
        return info != null && info.listener != null;
    }

    public synchronized DeviceInfo findDevice(EDeviceType type) {
        for (DeviceInfo info : deviceInfos) {
            if (info.deviceType == type) {
                return info;
            }
        }
        return null;
    }

    public synchronized DeviceInfo findDeviceByMac(byte[] mac) {
        for (DeviceInfo info : deviceInfos) {
            if (Arrays.equals(info.mac, mac)) {
                return info;
            }
        }
        return null;
    }

    private synchronized DeviceInfo findDevice(ProbeListener listener) {
        for (DeviceInfo info : deviceInfos) {
            if (info.listener == listener) {
                return info;
            }
        }
        return null;
    }

    /** Adds a probe; it is online from its first data frame on. */
    public synchronized void addDevice(byte[] mac, EDeviceType type, ProbeListener listener) {
        DeviceInfo info = new DeviceInfo();
        info.mac = mac.clone();
        info.deviceType = type;
        info.listener = listener;
        deviceInfos.add(info);
    }

    /** Binds a known probe to its new connection; it is online from its first data frame on. */
    public synchronized void bindDevice(EDeviceType type, ProbeListener listener) {
        DeviceInfo info = findDevice(type);
        if (info != null) {
            info.listener = listener;
            info.state = ConnectState.OFFLINE;
        }
    }

    /** The connection of this listener ended: its probe is no longer online. */
    public synchronized void setDeviceOffline(ProbeListener listener) {
        DeviceInfo info = findDevice(listener);
        if (info != null) {
            info.listener = null;
            info.state = ConnectState.OFFLINE;
        }
    }

    public synchronized byte[] getMac(EDeviceType type) {
        DeviceInfo info = findDevice(type);
        return info == null ? null : info.mac;
    }

    private synchronized DeviceInfo firstUltrasound() {
        for (DeviceInfo info : deviceInfos) {
            if (info.deviceType != EDeviceType.TOCO) {
                return info;
            }
        }
        return null;
    }

    /** MAC of the first ultrasound probe. */
    public synchronized byte[] getFirstMac() {
        DeviceInfo info = firstUltrasound();
        return info == null ? null : info.mac;
    }

    /** Type of the first ultrasound probe. */
    public synchronized EDeviceType getFirstDeviceType() {
        DeviceInfo info = firstUltrasound();
        return info == null ? EDeviceType.Unknow : info.deviceType;
    }

    /** Number of ultrasound probes known; the TOCO probe is assigned apart from them. */
    public synchronized int getDeviceCount() {
        int count = 0;
        for (DeviceInfo info : deviceInfos) {
            if (info.deviceType != EDeviceType.TOCO) {
                count++;
            }
        }
        return count;
    }

    /** State of the probe on this connection; OFFLINE when no probe is bound to it. */
    public synchronized ConnectState getConnectState(ProbeListener listener) {
        DeviceInfo info = findDevice(listener);
        return info == null ? ConnectState.OFFLINE : info.state;
    }

    /** Type of the probe on this connection; null when no probe is bound to it. */
    public synchronized EDeviceType getDeviceType(ProbeListener listener) {
        DeviceInfo info = findDevice(listener);
        return info == null ? null : info.deviceType;
    }

    public synchronized void setDeviceOnline(EDeviceType type) {
        DeviceInfo info = findDevice(type);
        if (info != null && info.listener != null) {
            info.state = ConnectState.NORMAL;
        }
    }

    public synchronized boolean isConnected(EDeviceType type) {
        DeviceInfo info = findDevice(type);
        return info != null && info.listener != null && info.state == ConnectState.NORMAL;
    }

    /** The sender of the probe's live connection, or null. */
    public synchronized DeviceSender getSender(EDeviceType type) {
        DeviceInfo info = findDevice(type);
        return info == null ? null : info.listener;
    }

    public synchronized DeviceInfo getDeviceInfo(EDeviceType type) {
        return findDevice(type);
    }
}
