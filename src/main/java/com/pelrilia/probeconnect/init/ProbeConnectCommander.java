/*
 * Gives callers one entry point for driving the probes: it stores the data listeners, starts and
 * stops the three background services through ServiceManager, and sends control packets to
 * connected probes. Each command builds a packet with ProbePacketBuilder under a fresh command ID
 * and hands it to the DeviceSender that DeviceManager returns for the target device type, skipping
 * the send when no sender exists. The audio switch methods read and write the shared PregSetting
 * audio state, so the selected channel is the same for every instance of this class.
 * FhrAudioPlayer is started only when leaving ALL_OFF and stopped only when returning to it.
 */
package com.pelrilia.probeconnect.init;

import android.content.Context;

import com.pelrilia.probeconnect.MonitorConfig;
import com.pelrilia.probeconnect.audio.FhrAudioPlayer;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.DeviceSender;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EUSProbeType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;

import java.util.Iterator;

public class ProbeConnectCommander {
    /**
     * Static, so the most recent startReceiveTask call replaces the listeners for every instance;
     * both stay null until that call.
     */
    public static ProbeOnlineListener mProbeOnlineListener = null;
    public static AudioReceiveListener mAudioReceiveListener = null;

    private boolean us1VoiceOpen = false;
    private boolean us2VoiceOpen = false;

    /**
     * Writes static fields of MonitorConfig, so the values apply to everything that reads
     * MonitorConfig, not just this instance.
     */
    public void initConfig(int baseLine, int fetusType) {
        MonitorConfig.baseLine = baseLine;
        MonitorConfig.fetusType = fetusType;
    }

    /**
     * The listeners are stored before any service is started. init must come before the
     * startService calls, since those build their Intents from the stored context.
     */
    public void startReceiveTask(Context context, AudioReceiveListener audioReceiveListener
            , ProbeOnlineListener probeListener) {
        mAudioReceiveListener = audioReceiveListener;
        mProbeOnlineListener = probeListener;
        ServiceManager.getServiceManager().init(context);
        ServiceManager.getServiceManager().startService(ServiceManager.EServiceType.TCP_PROBE);
        ServiceManager.getServiceManager().startService(ServiceManager.EServiceType.UDP_PROBE);
        ServiceManager.getServiceManager().startService(ServiceManager.EServiceType.UDP_HANDSHAKE);
    }

    /**
     * Safe to call without a prior start: stopService skips services whose intent is null.
     */
    public void stopReceiveTask() {
        ServiceManager.getServiceManager().stopService(ServiceManager.EServiceType.TCP_PROBE);
        ServiceManager.getServiceManager().stopService(ServiceManager.EServiceType.UDP_PROBE);
        ServiceManager.getServiceManager().stopService(ServiceManager.EServiceType.UDP_HANDSHAKE);
    }

    /**
     * 切换US1听音
     */
    public void fhr1AudioSwitch() {
        // Three-way toggle on the shared state. From US1_PLAY it turns everything off and stops
        // the player. From US2_PLAY it moves to US1 by disabling probe 2 before enabling probe 1,
        // and leaves the player running. From ALL_OFF it enables probe 1 and starts the player.
        // Example: starting from ALL_OFF, two calls give US1_PLAY, then ALL_OFF.
        if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US1_PLAY) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.ALL_OFF);
            StartOrStopFhrHeartSound(EUSProbeType.US_1, false);
            FhrAudioPlayer.getInstance().stop();
            us1VoiceOpen = false;
        } else if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US2_PLAY) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.US1_PLAY);
            us1VoiceOpen = true;
            StartOrStopFhrHeartSound(EUSProbeType.US_2, false);
            StartOrStopFhrHeartSound(EUSProbeType.US_1, true);
        } else if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.ALL_OFF) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.US1_PLAY);
            us1VoiceOpen = true;
            StartOrStopFhrHeartSound(EUSProbeType.US_1, true);
            FhrAudioPlayer.getInstance().play();
        }
    }

    /**
     * Mirror of fhr1AudioSwitch for probe 2. From US1_PLAY the disable command for probe 1 is sent
     * before the enable for probe 2. The player is started only from ALL_OFF and stopped only when
     * going back to it.
     */
    public void fhr2AudioSwitch() {
        if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US2_PLAY) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.ALL_OFF);
            StartOrStopFhrHeartSound(EUSProbeType.US_2, false);
            FhrAudioPlayer.getInstance().stop();
            us2VoiceOpen = false;
        } else if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US1_PLAY) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.US2_PLAY);
            StartOrStopFhrHeartSound(EUSProbeType.US_1, false);
            StartOrStopFhrHeartSound(EUSProbeType.US_2, true);
            us2VoiceOpen = true;
        } else if (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.ALL_OFF) {
            PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.US2_PLAY);
            us2VoiceOpen = true;
            StartOrStopFhrHeartSound(EUSProbeType.US_2, true);
            FhrAudioPlayer.getInstance().play();
        }
    }
    public void closeDevice(EDeviceType deviceType){
        // When DeviceManager has no info for this type, nothing is sent and nothing is removed.
        DeviceManager.DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceType);
        if (deviceInfo != null) {
            short cmdId = ProbePacketBuilder.MakeCmdID();
            // Power-off packet. If no sender is found, the packet is dropped, but the device
            // entries are still removed below.
            byte[] data = ProbePacketBuilder.MakeTurnOffPacket((short)1, cmdId);
            DeviceSender sender = DeviceManager.getInstance().getSender(deviceInfo.deviceType);
            if (sender != null) {
                sender.send(data, deviceInfo.deviceType, ProbePacketBuilder.SET_POWER_OFF_CMD, cmdId);
            }
            DeviceManager devMgr = DeviceManager.getInstance();
            EDeviceType type = deviceInfo.deviceType;
            // Holds the DeviceManager instance's monitor while iterating, which serializes this
            // with other code that synchronizes on the same object. Removal goes through the
            // iterator, which avoids ConcurrentModificationException, and drops every entry of
            // this type, not only the first.
            synchronized (devMgr) {
                //完成对动态数据从集合中移除
                Iterator<DeviceManager.DeviceInfo> iter = devMgr.deviceInfos.iterator();
                while (iter.hasNext()) {
                    DeviceManager.DeviceInfo info = iter.next();
                    if (type == info.deviceType)
                        iter.remove();
                }
            }
        }
    }

    /**
     * 开启或关闭胎心声音
     *
     * @param type US_1 / US_2
     */
    private void StartOrStopFhrHeartSound(EUSProbeType type, Boolean isStart) {
        EDeviceType deviceType = null;
        int playTag = 0;
        // isStart is a boxed Boolean, so null throws NullPointerException here. Enable maps to
        // playTag 1 and disable to 0.
        if (isStart)
            playTag = 1;
        else
            playTag = 0;
        short cmdId = ProbePacketBuilder.MakeCmdID();
        // The packet is built before the probe type is checked, so for any type other than US_1 or
        // US_2, MakeCmdID has already been called when the method returns without sending.
        byte[] data = ProbePacketBuilder.MakeFhrAudioEnablePacket((short)1, (byte)playTag, cmdId);
            DeviceSender sender = null;
            if (type == EUSProbeType.US_1) {
                sender = DeviceManager.getInstance().getSender(EDeviceType.US_1);
                deviceType = EDeviceType.US_1;
            } else if (type == EUSProbeType.US_2) {
                sender = DeviceManager.getInstance().getSender(EDeviceType.US_2);
                deviceType = EDeviceType.US_2;
            } else {
                return;
            }
            // With no sender the command is dropped silently and the caller is not told.
            if (sender != null)
                sender.send(data, deviceType, ProbePacketBuilder.SET_FHR_AUDIO_ENABLE_CMD, cmdId);
    }

    /**
     * Sends the TOCO-to-zero packet to the TOCO device, using the same (short)1 first argument as
     * the other packets here; it does nothing when no TOCO sender exists.
     */
    public void SetTocoBaseToZero() {
        short cmdId = ProbePacketBuilder.MakeCmdID();
        byte[] data = ProbePacketBuilder.MakeTocoToZeroPacket((short)1,  (byte) 1,cmdId);
        DeviceSender sender = DeviceManager.getInstance().getSender(EDeviceType.TOCO);
        if (sender != null) {
            sender.send(data, EDeviceType.TOCO, ProbePacketBuilder.SET_TOCO_TO_ZERO_CMD, cmdId);
        }
    }
}
