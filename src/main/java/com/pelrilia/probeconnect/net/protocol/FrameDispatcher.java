/*
 * Routes each reassembled probe frame by its frame type. FHR and TOCO measurement frames feed
 * PatientDataManager, and sync frames register or rebind the probe's MAC as US_1, US_2 or TOCO in
 * DeviceManager. Command replies wake the waiting ProbeAskThread through ProbeTaskManager, audio
 * frames go to the audio listener as bytes, and address broadcasts fill ProbeNetConfig. One parser
 * object per frame type is built once and re-initialised with each frame's data, and currentFrame
 * points at the frame in hand. Measurement frames first run checkProbeOnline, which may send an ID
 * packet and fire online events before any values are published.
 */
package com.pelrilia.probeconnect.net.protocol;

import com.pelrilia.probeconnect.init.PregSetting;
import com.pelrilia.probeconnect.init.ProbeConnectCommander;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.DeviceSender;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.ProbeListener;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.AskResponseParser;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.AudioDataParser;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EUSProbeType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFhrPacket;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFrame;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeNetworkParser;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeSettingsPacket;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeTocoPacket;
import com.pelrilia.probeconnect.receive.IDataSource;
import com.pelrilia.probeconnect.receive.PatientDataManager;
import com.pelrilia.probeconnect.utility.ByteCodec;
import com.pelrilia.probeconnect.utility.EEventType;
import com.pelrilia.probeconnect.utility.PregSetEvent;

import java.util.Arrays;

public final class FrameDispatcher {

    /**
     * Frame being handled; sendProbeIdPacket writes the US source back into it, and handleFrame
     * reads that source afterwards.
     */
    private ProbeFrame currentFrame = null;
    /**
     * These parsers are created once and refilled by Init for every matching frame, so their
     * getters reflect only the latest frame of their type.
     */
    private ProbeFhrPacket usProbeData = null;
    private ProbeTocoPacket tocoProbeData = null;
    private ProbeSettingsPacket usDeviceInfo = null;
    private ProbeSettingsPacket tocoDeviceInfo = null;
    private AskResponseParser askResultParser = null;
    private AudioDataParser audioDataParser = null;
    private ProbeNetworkParser probeAddressParser = null;
    private volatile boolean isRunning = false;
    private volatile boolean isClosed = false;
    /**
     * Role last given to this dispatcher's listener by a sync frame; it starts as Unknow and is
     * used both to name the listener and to register it.
     */
    private EDeviceType deviceType=EDeviceType.Unknow;
    PregSetting pregSetting =null;
    /**
     * Reused output buffer for audio frames: it grows when a frame needs more bytes than it holds,
     * never shrinks, and is overwritten by each later audio frame.
     */
    private byte[] audioBuffer=new byte[4000];
    private short[] shortBuffer=new short[400];
    private short[] shortBufferLarge=new short[2000];
    /**
     * Null when built with the no-arg constructor; then checkProbeOnline returns at once and sync
     * frames set deviceType without adding or binding any device.
     */
    private ProbeListener listener;

    /**
     * Builds a dispatcher with no listener, as FrameParser's no-arg constructor does.
     */
    public  FrameDispatcher(){
        pregSetting=PregSetting.getInstance();
        usProbeData = new ProbeFhrPacket();
        tocoProbeData = new ProbeTocoPacket();
        usDeviceInfo = new ProbeSettingsPacket(ProbeSettingsPacket.ProbeType. US_PROBE);
        tocoDeviceInfo = new ProbeSettingsPacket(ProbeSettingsPacket.ProbeType. TOCO_PROBE);
        askResultParser = new AskResponseParser();
        audioDataParser = new AudioDataParser();
        probeAddressParser = new ProbeNetworkParser();
    }

    /**
     * Same setup as the no-arg constructor plus the listener, which names itself, registers with
     * DeviceManager and sends ID packets.
     */
    public  FrameDispatcher(ProbeListener listener){
        this.listener=listener;
        pregSetting=PregSetting.getInstance();
        usProbeData = new ProbeFhrPacket();
        tocoProbeData = new ProbeTocoPacket();
        usDeviceInfo = new ProbeSettingsPacket(ProbeSettingsPacket.ProbeType. US_PROBE);
        tocoDeviceInfo = new ProbeSettingsPacket(ProbeSettingsPacket.ProbeType. TOCO_PROBE);
        askResultParser = new AskResponseParser();
        audioDataParser = new AudioDataParser();
        probeAddressParser = new ProbeNetworkParser();
    }

    /**
     * The argument must be a ProbeFrame or the cast throws ClassCastException; frame types not
     * matched below fall to default and are ignored.
     */
    public final void handleFrame(Object arg) {
        currentFrame = (ProbeFrame) arg;

        int frameType = currentFrame.getFrameType();
        switch (frameType) {
            case ProbeFrame.PROBE_FRAMETYPE_US:
                // 处理US探头FHR数据
                usProbeData.Init(currentFrame.getData(), currentFrame.getTlvCount());
                // Runs before getUsSource is read because, for a probe not yet NORMAL,
                // sendProbeIdPacket stamps the frame with US_1 or US_2 from the listener's
                // registered role, so that frame is routed by that role.
                checkProbeOnline();

                ProbeFhrPacket us = usProbeData;
                // Only US_1 frames also publish the AFM value; a source that is neither US_1 nor
                // US_2 publishes nothing.
                if (currentFrame.getUsSource() == EUSProbeType.US_1) {
                     PatientDataManager.getInstance().setUS1ProbeParameter(us.getFhr());
                    PatientDataManager.getInstance().setAFMProbeParameter(us.getAfm());
                    PatientDataManager.getInstance().setProbeWlanSignal(us.getWlanSignal(),IDataSource.EProbeType.ProbeUS1);
                    PatientDataManager.getInstance().setUsSignal(us.getUsSignal(),IDataSource.EProbeType.ProbeUS1);
                    PatientDataManager.getInstance().setBatterySignal(us.getBatteryElectricity(),IDataSource.EProbeType.ProbeUS1);
                } else if (currentFrame.getUsSource() == EUSProbeType.US_2) {
                    PatientDataManager.getInstance().setUS2ProbeParameter(us.getFhr());
                    PatientDataManager.getInstance().setProbeWlanSignal(us.getWlanSignal(),IDataSource.EProbeType.ProbeUS2);
                    PatientDataManager.getInstance().setUsSignal(us.getUsSignal(),IDataSource.EProbeType.ProbeUS2);
                    PatientDataManager.getInstance().setBatterySignal(us.getBatteryElectricity(),IDataSource.EProbeType.ProbeUS2);
                }
                break;

            case ProbeFrame.PROBE_FRAMETYPE_TOCO:
                // 处理TOCO探头数据
                tocoProbeData.Init(currentFrame.getData(), currentFrame.getTlvCount());
                checkProbeOnline();
                ProbeTocoPacket toco = tocoProbeData;
                PatientDataManager.getInstance().setTOCOProbeParameter(toco.getToco());
                PatientDataManager.getInstance().setProbeWlanSignal(toco.getTocoWlanSignal(), IDataSource.EProbeType.ProbeTOCO);
                PatientDataManager.getInstance().setBatterySignal(toco.getBatteryElectricity(), IDataSource.EProbeType.ProbeTOCO);
                break;

            case ProbeFrame.PROBE_FRAMETYPE_US_SYNC:
                // 处理US探头信息
                usDeviceInfo.Init(currentFrame.getData(), currentFrame.getTlvCount());
                // Only MACs DeviceManager does not yet know go through role assignment; a known
                // MAC changes nothing.
                if (!DeviceManager.getInstance().hasDevice(usDeviceInfo.getMacAddress())) {
                    assignDeviceByMac(usDeviceInfo.getMacAddress());
                }
                break;

            case ProbeFrame.PROBE_FRAMETYPE_TOCO_SYNC:
                // 处理TOCO探头信息
                tocoDeviceInfo.Init(currentFrame.getData(), currentFrame.getTlvCount());
                if (!DeviceManager.getInstance().hasDevice(tocoDeviceInfo.getMacAddress())) {
                    byte[] mac = tocoDeviceInfo.getMacAddress();
                    // Only one TOCO is kept: with none registered the MAC is added, otherwise the
                    // listener is bound only if the MAC equals the registered TOCO's, and any
                    // other TOCO MAC is ignored.
                    if (DeviceManager.getInstance().findDevice(EDeviceType.TOCO) == null) {
                        deviceType = EDeviceType.TOCO;
                        if (listener != null) {
                            listener.setDeviceName(deviceType.getName());
                            DeviceManager.getInstance().addDevice(mac, deviceType, listener);
                        }
                    } else {
                        if (Arrays.equals(mac, DeviceManager.getInstance().getMac(EDeviceType.TOCO))) {
                            deviceType = EDeviceType.TOCO;
                            if (listener != null) {
                                listener.setDeviceName(deviceType.getName());
                                DeviceManager.getInstance().bindDevice(deviceType, listener);
                            }
                        }
                    }
                }
                break;

            // Matched by the literal value 1014; the reply's success flag picks ASK_SUCCESS or
            // ASK_FAIL, posted under the reply's command ID so ProbeTaskManager wakes the thread
            // waiting on that command, and an ID with no pending task is dropped there.
            case 1014:
                // 处理控制命令应答
                askResultParser.Init(currentFrame.getData(), currentFrame.getTlvCount());
                if (askResultParser.getAskSuccessStatus()) {
                    ProbeTaskManager.getInstance().postEvent(AskState.ASK_SUCCESS, askResultParser.getAskCmdID());
                } else {
                    ProbeTaskManager.getInstance().postEvent(AskState.ASK_FAIL, askResultParser.getAskCmdID());
                }
                break;

            case ProbeFrame.PROBE_FRAMETYPE_ARG_DATA:
                // 处理胎音数据
                audioDataParser.InitArgData(currentFrame.getData(), currentFrame.getTlvCount());
                short[] audioData = audioDataParser.getAudioData();
                // Two bytes per sample: 300 samples need 600 bytes and fit the 4000-byte buffer,
                // while 2500 samples need 5000, so a 5000-byte buffer replaces it.
                if (audioData.length * 2 > audioBuffer.length) {
                    audioBuffer = new byte[audioData.length * 2];
                }

                int index = 0;
                for (int i = 0; i < audioData.length; i++) {
                    // The two bytes from encodeShort are stored in reverse order, index 1 before
                    // index 0.
                    byte[] bytes = ByteCodec.encodeShort(audioData[i]);
                    audioBuffer[index++] = bytes[1];
                    audioBuffer[index++] = bytes[0];
                }
                // The listener gets this frame's byte count because the buffer may be longer and
                // still hold bytes from an earlier, larger frame.
                int bytesLength=audioData.length * 2;
                if(ProbeConnectCommander.mAudioReceiveListener!=null){
                    ProbeConnectCommander.mAudioReceiveListener.receiveData(audioBuffer,bytesLength);
                }

                break;

            case ProbeFrame.PROBE_FRAMETYPE_UDP_IP_BROADCAST:
                // 处理探头IP地址和UDP端口上报
                probeAddressParser.Init(currentFrame.getData(), currentFrame.getTlvCount());
                ProbeNetConfig probeNetConfig = ProbeNetConfig.getInstance();
                byte[] ipPort = probeAddressParser.getProbeIPAddress();
                short port = probeAddressParser.getProbeUdpPort();
                // The IP and port replace any earlier ones in the shared ProbeNetConfig;
                // hasProbeAddress is raised only after both are written.
                probeNetConfig.probeIpAddress = ipPort;
                probeNetConfig.probeUdpPort = port;
                probeNetConfig.hasProbeAddress = true;
                break;

            default:
                break;
        }
    }

    /**
     * 根据MAC地址分配设备类型和监听器
     *
     * @param mac MAC地址
     */
    private synchronized void assignDeviceByMac(byte[] mac) {
        // Role depends on the current device count. With 0 devices the MAC becomes US_1. With 1,
        // the first MAC reuses its recorded type; otherwise the MAC becomes US_2 after a US_1 and
        // US_1 after anything else. With 2, only a MAC matching the US_1 or US_2 entry is bound,
        // and above 2 nothing happens. Example: probe A arrives first and becomes US_1, then probe
        // B with count 1 becomes US_2; if the single device is a TOCO, B becomes US_1 instead.
        if (DeviceManager.getInstance().getDeviceCount() == 0) {
            // 首个设备默认为US1
            deviceType = EDeviceType.US_1;
            if (listener != null) {
                listener.setDeviceName(deviceType.getName());
                DeviceManager.getInstance().addDevice(mac, deviceType, listener);
            }
        } else if (DeviceManager.getInstance().getDeviceCount() == 1) {
            // 根据已存在设备的MAC地址分配当前设备类型
            if (Arrays.equals(mac, DeviceManager.getInstance().getFirstMac())) {
                DeviceManager.DeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByMac(mac);
                // A first MAC with no DeviceInfo yields Unknow, and the listener is then named and
                // bound under Unknow.
                EDeviceType type = deviceInfo != null ? deviceInfo.deviceType : EDeviceType.Unknow;
                deviceType = type;
                if (listener != null) {
                    listener.setDeviceName(deviceType.getName());
                    DeviceManager.getInstance().bindDevice(deviceType, listener);
                }
            } else if (DeviceManager.getInstance().getFirstDeviceType() == EDeviceType.US_1) {
                deviceType = EDeviceType.US_2;
                if (listener != null) {
                    listener.setDeviceName(deviceType.getName());
                    DeviceManager.getInstance().addDevice(mac, deviceType, listener);
                }
            } else {
                deviceType = EDeviceType.US_1;
                if (listener != null) {
                    listener.setDeviceName(deviceType.getName());
                    DeviceManager.getInstance().addDevice(mac, deviceType, listener);
                }
            }
        } else if (DeviceManager.getInstance().getDeviceCount() == 2) {
            // 根据MAC地址匹配US_1或US_2
            if (Arrays.equals(mac, DeviceManager.getInstance().getMac(EDeviceType.US_1))) {
                deviceType = EDeviceType.US_1;
                if (listener != null) {
                    listener.setDeviceName(deviceType.getName());
                    DeviceManager.getInstance().bindDevice(deviceType, listener);
                }
            } else if (Arrays.equals(mac, DeviceManager.getInstance().getMac(EDeviceType.US_2))) {
                // A MAC equal to neither stored MAC leaves deviceType and DeviceManager unchanged.
                deviceType = EDeviceType.US_2;
                if (listener != null) {
                    listener.setDeviceName(deviceType.getName());
                    DeviceManager.getInstance().bindDevice(deviceType, listener);
                }
            }
        }
    }

    /**
     * 检查探头在线状态
     */
    private void checkProbeOnline() {
        // Without a listener there is no registered device to check or send through.
        if (listener == null) {
            return;
        }
        // Runs on every measurement frame while the listener's state is anything but NORMAL. The
        // ID packet goes out first, then the device is marked online, then the work-normally and
        // add-probe events fire in that order.
        if (DeviceManager.getInstance().getConnectState(listener) != DeviceManager.ConnectState.NORMAL) {
            EDeviceType type = DeviceManager.getInstance().getDeviceType(listener);
            sendProbeIdPacket(type);
            DeviceManager.getInstance().setDeviceOnline(type);
            if (ProbeConnectCommander.mProbeOnlineListener != null) {
                ProbeConnectCommander.mProbeOnlineListener.onLineChanged(new PregSetEvent(EEventType.PROBE_WORK_NORMALLY_EVENT, type));
                ProbeConnectCommander.mProbeOnlineListener.onLineChanged(new PregSetEvent(EEventType.ADD_PROBE_EVENT, type));
            } else {
                // The online callback must be set before measurement frames arrive from a probe
                // that is not NORMAL; otherwise this exception leaves handleFrame and that frame's
                // values are not published.
                throw new UnsupportedOperationException("探头状态回调未初始化");
            }
        }
    }

    /**
     * 发送探头ID请求包
     *
     * @param type 设备类型
     */
    private void sendProbeIdPacket(EDeviceType type) {
        // Source byte 1 goes to US_1, 2 to US_2 and 0 to TOCO, each with a fresh command ID passed
        // to send alongside SET_WINDOW_USSOURCE_CMD. ProbeAskThread checks that frame type on
        // success to send the follow-up baseline or audio-enable command. Any other type sends
        // nothing.
        if (type == EDeviceType.US_1) {
            // Only the US branches stamp the current frame's source; for TOCO the frame is left as
            // it is.
            currentFrame.setUsSource(EUSProbeType.US_1);
            short cmdId = ProbePacketBuilder.MakeCmdID();
            byte[] data = ProbePacketBuilder.MakeWindowUSIDPacket((short) 1, (byte) 1, cmdId);
            // The listener itself is the sender.
            DeviceSender sender = listener;
            if (sender != null) {
                sender.send(data, EDeviceType.US_1, ProbePacketBuilder.SET_WINDOW_USSOURCE_CMD, cmdId);
            }
        } else if (type == EDeviceType.US_2) {
            currentFrame.setUsSource(EUSProbeType.US_2);
            short cmdId = ProbePacketBuilder.MakeCmdID();
            byte[] data = ProbePacketBuilder.MakeWindowUSIDPacket((short) 1, (byte) 2, cmdId);
            DeviceSender sender = listener;
            if (sender != null) {
                sender.send(data, EDeviceType.US_2, ProbePacketBuilder.SET_WINDOW_USSOURCE_CMD, cmdId);
            }
        } else if (type == EDeviceType.TOCO) {
            short cmdId = ProbePacketBuilder.MakeCmdID();
            byte[] data = ProbePacketBuilder.MakeWindowUSIDPacket((short) 1, (byte) 0, cmdId);
            DeviceSender sender = listener;
            if (sender != null) {
                sender.send(data, EDeviceType.TOCO, ProbePacketBuilder.SET_WINDOW_USSOURCE_CMD, cmdId);
            }
        }
    }



}
