/*
 * Bridges a Weex JavaScript page to the probes the device library reports as US1, US2 and TOCO,
 * plus Wi-Fi provisioning through SettingStatus. start stores the page's callback, builds a
 * ProbeConnectCommander, starts the shared DataReceiveThread and attaches this module as its
 * observer. The online listener switches thread updates on when a probe joins and off when none
 * remain, and update turns each reading into a "data" message. The audio, close and baseline
 * commands act on the current commander, and failures are reported as success 0 messages through
 * callBackType rather than thrown to JavaScript.
 */
package cn.ys.lbtx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ys.util.NetWorkHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrilia.probeconnect.audio.FhrAudioPlayer;
import com.pelrilia.probeconnect.init.AudioReceiveListener;
import com.pelrilia.probeconnect.init.DataReceiveThread;
import com.pelrilia.probeconnect.init.ParaObserver;
import com.pelrilia.probeconnect.init.PregSetting;
import com.pelrilia.probeconnect.init.ProbeConnectCommander;
import com.pelrilia.probeconnect.init.ProbeOnlineListener;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeBatterySignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.EProbeWlanSignal;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbeFhrPacket;
import com.pelrilia.probeconnect.receive.IDataSource;
import com.pelrilia.probeconnect.utility.PregSetEvent;
import com.mediatek.demo.smartconnection.SettingStatus;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Fts6MgrPlugin extends WXModule implements ParaObserver {

    public static int REQUEST_CODE = 0x3e8;
    String TAG = "Fts6MgrPlugin";
    /**
     * The JS callback stored by start; callBackType sends every status, event and data message
     * through it, so nothing reaches the page before the first start.
     */
    JSCallback dataCallBack;
    /**
     * Lock held by callBackType while it checks and invokes dataCallBack.
     */
    private Object objCallLock = new Object();
    /**
     * Null until the first start; closeProbe, clearTocoVal and setProbeAudio return silently while
     * it is null, and stop does nothing.
     */
    private ProbeConnectCommander mConnectCommander;
    /**
     * Online state per probe, kept by the online listener; when a disconnect leaves all three
     * false, data updates are switched off.
     */
    private boolean us1online, us2online, tocoonline;
    /**
     * dataReceiving records whether setUpdated(true) has been issued, so the first probe to come
     * online enables updates only once.
     */
    private boolean dataReceiving, fhr1Audio, fhr2Audio;

    @JSMethod(uiThread = true)
    public boolean start(JSONObject options, JSCallback callback) throws InterruptedException {
        try {
            // stop runs before dataCallBack is replaced, so a restart sends its "stop" message to
            // the previous session's callback.
            stop();

            this.dataCallBack = callback;
            // The commander must exist before the thread starts and before this module is
            // attached, because stop and the probe commands rely on it.
            startProbeConnectTask();
            DataReceiveThread.getInstance().start();
            // Waits 500 ms after starting the thread before attaching, so the first update calls
            // can only arrive after this pause.
            Thread.sleep(500);
            DataReceiveThread.getInstance().attach(this);
            callBackType("start", "\"启动服务成功\"", 1);
        } catch (Exception ex) {
            callBackType("start", JSON.toJSONString("启动服务失败," + ex.getMessage()), 0);
        }
        // Always returns true; the page learns whether start worked only from the "start"
        // message's success flag.
        return true;
    }

    @JSMethod(uiThread = true)
    public void stop() {
        try {
            if (mConnectCommander != null) {
                // Updates are switched off and this observer detached before the thread is closed
                // and the receive task stopped.
                DataReceiveThread.getInstance().setUpdated(false);
                dataReceiving = false;
                DataReceiveThread.getInstance().detach(this);
                DataReceiveThread.getInstance().close();
                mConnectCommander.stopReceiveTask();
                callBackType("stop", "\"停止服务成功\"", 1);
            }
        } catch (Exception ex) {
            callBackType("stop", JSON.toJSONString("停止服务失败," + ex.getMessage()), 0);
        }

    }

    @JSMethod(uiThread = true)
    public void setProbeAudio(JSONObject options) {
        try {
            int probe = options.getIntValue("probe");
            // getBoolean yields a Boolean, so a missing "on" key unboxes null and throws; the
            // catch reports that as a setProbeAudio failure.
            boolean bOn = options.getBoolean("on");

            if (mConnectCommander == null)
                return;
            // The mode is read once; each switch call below advances the library's audio state
            // from that snapshot.
            PregSetting.EAudioSwitch mode = PregSetting.getInstance().getAudioSwitch();
            if (probe == 1) {

                // To turn probe 1 on, one switch is sent from any other mode; if the mode is
                // already US1_PLAY, two switches are sent.
                if (bOn) {
                    if (mode != PregSetting.EAudioSwitch.US1_PLAY) {//关闭模式 变成 播放ui1
                        mConnectCommander.fhr1AudioSwitch();
                    } else {                                //播放模式 变成 播放ui1
                        mConnectCommander.fhr1AudioSwitch();
                        mConnectCommander.fhr1AudioSwitch();
                    }
                } else {
                    // Turning off sends one switch only when probe 1 is the one playing; in any
                    // other mode nothing is sent.
                    if (mode == PregSetting.EAudioSwitch.US1_PLAY)//播放ui1 变成 播放模式
                        mConnectCommander.fhr1AudioSwitch();

                }
            } else if (probe == 2) {

                // Probe 2 follows the same rule against US2_PLAY; any probe number other than 1 or
                // 2 changes nothing.
                if (bOn) {
                    if (mode != PregSetting.EAudioSwitch.US2_PLAY) {
                        mConnectCommander.fhr2AudioSwitch();
                    } else {
                        mConnectCommander.fhr2AudioSwitch();
                        mConnectCommander.fhr2AudioSwitch();
                    }
                } else {
                    if (mode == PregSetting.EAudioSwitch.US2_PLAY)
                        mConnectCommander.fhr2AudioSwitch();

                }
            }

        } catch (Exception ex) {
            callBackType("setProbeAudio", JSON.toJSONString("setProbeAudio失败," + ex.getMessage()), 0);
        }
    }

    @JSMethod(uiThread = false)
    public void closeProbe(JSONObject options) {
        try {
            if (mConnectCommander == null)
                return;
            // getIntValue returns 0 for a missing key, so a missing "probe" falls through the
            // switch and no device is closed.
            int probeNum = options.getIntValue("probe");
            switch (probeNum) {

                case 1:
                    mConnectCommander.closeDevice(EDeviceType.US_1);
                    break;
                case 2:
                    mConnectCommander.closeDevice(EDeviceType.US_2);
                    break;
                case 3:
                    mConnectCommander.closeDevice(EDeviceType.TOCO);

                    break;

            }
        } catch (Exception ex) {
            callBackType("closeProbe", JSON.toJSONString("closeProbe失败," + ex.getMessage()), 0);
        }
    }

    @JSMethod(uiThread = false)
    public void configWifiInfo(JSONObject options) {
        try {
            String ssName = options.getString("ssname");
            String password = options.getString("sspw");
            // A nonzero result is reported in the message as a quoted string, for example
            // "retValue=3", and the connection is not started.
            int retValue = SettingStatus.getInstance().initSmartConnection("Encryption Key (Length Must Be 16)", null, 0,
                    1, 1);
            if (retValue != 0) {
                callBackType("initSmartConnection", String.format("\"retValue=%d\"", retValue), 0);
                return;
            }

            // 配网参数设置
            float dataRate = 0;//设置配网数据发移动值
            // Both send-rate and interval settings are passed as 0.
            float timeInterval = 0;//设置配网包之间的发送间隔值
            SettingStatus.getInstance().setSendInterval(dataRate, timeInterval);
            // ssname and sspw come straight from options, so a missing key passes null to the
            // library.
            SettingStatus.getInstance().startConnection(ssName, password, "");  //启动联网

        } catch (Exception ex) {
            callBackType("configWifiInfo", JSON.toJSONString("configWifiInfo失败," + ex.getMessage()), 0);
        }
    }

    @JSMethod(uiThread = false)
    public void closeSettingSSID() {
        try {
            SettingStatus.getInstance().stopConnection();//停止联网
        } catch (Exception ex) {
            callBackType("closeSettingSSID", JSON.toJSONString("closeSettingSSID失败," + ex.getMessage()), 0);
        }
    }

    @JSMethod(uiThread = false)
    public String getCurrentWifiName() {

        String ssidWiFi = "";
        try {

            // From API level 28, ACCESS_FINE_LOCATION is requested with request code 200 if not
            // yet granted.
            if (Build.VERSION.SDK_INT >= 28) {
                if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //申请ACCESS_FINE_LOCATION权限
                    ActivityCompat.requestPermissions((Activity) (mWXSDKInstance.getContext()), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
                // This 3-second pause happens on every call at API 28 and above, whether or not
                // the permission was already granted; uiThread is false, so it blocks a worker
                // thread, not the UI thread.
                Thread.sleep(3000);
            }
            ssidWiFi = NetWorkHelper.getCurrentSsid(mWXSDKInstance.getContext());
        } catch (Exception ex) {

            Log.e(TAG, "getCurrentWifiName--" + ex.getMessage());
            callBackType("getCurrentWifiName", JSON.toJSONString("getCurrentWifiName失败," + ex.getMessage()), 0);
        }
        // Returns the empty string when reading the SSID fails.
        return ssidWiFi;
    }

    @JSMethod(uiThread = false)
    public void clearTocoVal() {
        try {
            if (mConnectCommander == null)
                return;
            mConnectCommander.SetTocoBaseToZero();//宫压基线置为0
        } catch (Exception ex) {
            callBackType("clearTocoVal", JSON.toJSONString("clearTocoVal失败," + ex.getMessage()), 0);
        }

    }

    @JSMethod(uiThread = false)
    public void setBaseLine(JSONObject options) {
        try {

            // A missing "num" gives 0.
            int baseLine = options.getIntValue("num");
            // There is no null check on the commander here, so a call before start throws and is
            // reported as a setBaseLine failure.
            mConnectCommander.initConfig(baseLine, 0);
        } catch (Exception ex) {
            callBackType("setBaseLine", JSON.toJSONString("setBaseLine失败," + ex.getMessage()), 0);
        }

    }

    private void startProbeConnectTask() {
        try {
            // A fresh commander replaces any earlier one on each start.
            mConnectCommander = new ProbeConnectCommander();

            // Starts with the value 10 and 0; setBaseLine later calls initConfig with the page's
            // number and 0.
            mConnectCommander.initConfig(10, 0);

            mConnectCommander.startReceiveTask(WXEnvironment.getApplication(), new AudioReceiveListener() {
                @Override
                public void receiveData(byte[] audio, int vol) {
                    // this here is the anonymous listener, so the lock orders only calls on this
                    // listener, not calls on the module.
                    synchronized (this) {
                        // Incoming audio bytes and volume go straight to the shared
                        // FhrAudioPlayer.
                        FhrAudioPlayer.getInstance().setData(audio, vol);
                    }
                }
            }, new ProbeOnlineListener() {
                @Override
                public void onLineChanged(PregSetEvent onlineDev) {
                    synchronized (this) {
                        try {
                            EDeviceType devType = onlineDev.getDeviceType();

                            // A null device type is reported as a connection failure with success
                            // 0.
                            if (devType != null) {
                                String devName = devType.getName();
                                String strDev;

                                switch (onlineDev.getEventType()) {
                                    case ADD_PROBE_EVENT://探头上线
                                        strDev = devName + "上线";
                                        if ("US1".equals(devName)) {
                                            us1online = true;
                                        } else if ("US2".equals(devName)) {
                                            us2online = true;
                                        } else if ("TOCO".equals(devName)) {
                                            tocoonline = true;
                                        }
                                        // Only the first probe to come online while updates are
                                        // off turns the thread's updates on; later ones only set
                                        // their own flag.
                                        if (!dataReceiving) {
                                            dataReceiving = true;
                                            DataReceiveThread.getInstance().setUpdated(true);
                                        }
                                        Log.e("startReceiveTask", strDev);
                                        // The text is wrapped in escaped quotes because
                                        // callBackType inserts data unquoted; for example
                                        // {"type":"connectWithProbe","data":"US1上线","success":1}.
                                        callBackType("connectWithProbe", "\"" + strDev + "\"", 1);
                                        break;
                                    case PROBE_DISCONNECT_EVENT://探头掉线
                                        strDev = devName + "下线";
                                        if ("US1".equals(devName)) {
                                            us1online = false;
                                        } else if ("US2".equals(devName)) {
                                            us2online = false;
                                        } else if ("TOCO".equals(devName)) {
                                            tocoonline = false;
                                        }
                                        // Updates stop only when this disconnect leaves all three
                                        // probes offline; for example, with US2 still online, US1
                                        // going offline keeps data flowing.
                                        if (!us1online && !us2online && !tocoonline) {
                                            dataReceiving = false;
                                            DataReceiveThread.getInstance().setUpdated(false);
                                        }
                                        Log.e(TAG, strDev);
                                        callBackType("disConnectWithProbe", "\"" + strDev + "\"", 1);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                callBackType("connectWithProbe", "\"探头连接失败,正在自动进行连接!如多次出现此提示,请将探头放到电源插座停留3秒，3秒后再拿起探头!!\"", 0);
                            }
                        } catch (Exception ex) {
                            // Errors in the listener are only logged, not sent to the page.
                            Log.e("startReceiveTask", "\"" + ex.getMessage() + "\"");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            callBackType("startProbeConnectTask", JSON.toJSONString("startProbeConnectTask失败," + ex.getMessage()), 0);
        }
    }

    /**
     * Formats every message sent to JS as {"type","data","success"}. data is inserted without
     * quoting, so it must already be a JSON value: callers wrap text in escaped quotes or pass a
     * failure's text through JSON.toJSONString, and update passes a whole object. success is 1 or 0. Nothing is sent when no callback has been stored
     * by start.
     */
    private void callBackType(String type, String data, int success) {
        try {
            // With type "stop", data "\"ok\"" and success 1 this yields
            // {"type":"stop","data":"ok","success":1}; type is not escaped, so it must not contain
            // quotes.
            String paraJsonStr = String.format("{\"type\":\"%s\",\"data\":%s,\"success\":%d}",
                    type, data, success);
            synchronized (objCallLock) {
                if (dataCallBack != null)
                    dataCallBack.invokeAndKeepAlive(paraJsonStr);
            }
        } catch (Exception ex) {
            Log.e(TAG, "callBackType--" + ex.getMessage());
        }

    }


    @JSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, JSCallback callback) {

        Log.e(TAG, "testAsyncFunc--" + options);
        // Replies once with {"code":"async_success"} when a callback is given; otherwise it only
        // logs.
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "async_success");
            callback.invoke(jsonObject);
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        // Returns {"code":"syn_success"} directly to the caller.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", "syn_success");
        return jsonObject;
    }

    // 按枚举顺序映射为电量等级 5..1，未知返回 -1
    private int getSignStr(EProbeBatterySignal signal) {
        int level;
        try {

            // A null signal makes ordinal() throw; the catch sends a getSignStr failure and
            // returns -1. For example, ordinal 2 yields 3.
            switch (signal.ordinal()) {
                case 0:
                    level = 5;
                    break;
                case 1:
                    level = 4;
                    break;
                case 2:
                    level = 3;
                    break;
                case 3:
                    level = 2;
                    break;
                case 4:
                    level = 1;
                    break;
                default:
                    level = -1;
                    break;
            }
        } catch (Exception ex) {
            callBackType("getSignStr", JSON.toJSONString("getSignStr失败," + ex.getMessage()), 0);
            return -1;
        }

        return level;
    }

    // 按枚举顺序映射为信号等级 4..0，未知返回 -1
    private int getWlanSignStr(EProbeWlanSignal signal) {
        int level;
        try {

            // Same null handling as getSignStr; for example, ordinal 1 yields 3 and ordinal 4
            // yields 0.
            switch (signal.ordinal()) {
                case 0:
                    level = 4;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 1;
                    break;
                case 4:
                    level = 0;
                    break;
                default:
                    level = -1;
                    break;
            }
        } catch (Exception ex) {
            callBackType("getWlanSignStr", JSON.toJSONString("getWlanSignStr失败," + ex.getMessage()), 0);
            return -1;
        }

        return level;
    }

    // 按枚举顺序映射为超声信号等级 4..0，未知返回 -1
    private int getUsSignStr(ProbeFhrPacket.UsSignal signal) {

        int level;
        try {

            // A null signal sends a getUsSignStr failure and returns -1; for example, ordinal 3
            // yields 1.
            switch (signal.ordinal()) {
                case 0:
                    level = 4;
                    break;
                case 1:
                    level = 3;
                    break;
                case 2:
                    level = 2;
                    break;
                case 3:
                    level = 1;
                    break;
                case 4:
                    level = 0;
                    break;
                default:
                    level = -1;
                    break;
            }
        } catch (Exception ex) {
            callBackType("getUsSignStr", JSON.toJSONString("getUsSignStr失败," + ex.getMessage()), 0);
            return -1;
        }

        return level;
    }

    @Override
    public void update(Object... args) {
        try {
            Log.e(TAG, "update--each");
            // args[0] must be an IDataSource; an empty args array or another type throws and is
            // reported as an update failure.
            IDataSource dataSource = (IDataSource) args[0];
            Integer parameter = dataSource.getUS1ProbeParameter();
            // Each missing probe parameter becomes -1, so an absent US1 reading is sent as
            // "heartrate1":"-1".
            Integer us1HeartRate = parameter == null ? -1 : parameter;
            parameter = dataSource.getUS2ProbeParameter();
            Integer us2HeartRate = parameter == null ? -1 : parameter;
            parameter = dataSource.getTOCOProbeParameter();
            Integer tocoVal = parameter == null ? -1 : parameter;
            parameter = dataSource.getAFMProbeParameter();
            // The single AFM count fills both movementcount1 and movementcount2.
            Integer count = parameter == null ? -1 : parameter;

            EProbeBatterySignal us1Battery = dataSource.getBatterySignal(IDataSource.EProbeType.ProbeUS1);
            EProbeBatterySignal us2Battery = dataSource.getBatterySignal(IDataSource.EProbeType.ProbeUS2);
            EProbeBatterySignal tocoBattery = dataSource.getBatterySignal(IDataSource.EProbeType.ProbeTOCO);

            EProbeWlanSignal us1Signal = dataSource.getProbeWlanSignal(IDataSource.EProbeType.ProbeUS1);
            EProbeWlanSignal us2Signal = dataSource.getProbeWlanSignal(IDataSource.EProbeType.ProbeUS2);
            EProbeWlanSignal tocoSignal = dataSource.getProbeWlanSignal(IDataSource.EProbeType.ProbeTOCO);

            ProbeFhrPacket.UsSignal us1UsSignal = dataSource.getUsSignal(IDataSource.EProbeType.ProbeUS1);
            ProbeFhrPacket.UsSignal us2UsSignal = dataSource.getUsSignal(IDataSource.EProbeType.ProbeUS2);
            ProbeFhrPacket.UsSignal tocoUsSignal = dataSource.getUsSignal(IDataSource.EProbeType.ProbeTOCO);
            // Every value is placed inside quotes, so numbers arrive in JavaScript as strings, and
            // the isvalid fields are fixed at 1. The 20 placeholders match the 20 arguments in
            // order, and the TOCO block carries no ussignallevel field.
            String strData = String.format("{ \"time\":\"%s\" , \"probe1\":\"%s\" ,\"batterylevel1\":\"%s\" ,\"signallevel1\":\"%s\",\"ussignallevel1\":\"%s\",\"isvalids1\":\"%s\" ,\"heartrate1\":\"%s\",\"movementcount1\":\"%s\"  ,\"probe2\":\"%s\" ,\"batterylevel2\":\"%s\" ,\"signallevel2\":\"%s\",\"ussignallevel2\":\"%s\",\"isvalids2\":\"%s\" ,\"heartrate2\":\"%s\",\"movementcount2\":\"%s\",     \"probetoco\":\"%s\" ,\"batteryleveltoco\":\"%s\"   ,\"signalleveltoco\":\"%s\",\"isvalidstoco\":\"%s\" ,\"contractions\":\"%s\"}",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),//时间
                    "us1",
                    getSignStr(us1Battery),//  电池 signal
                    getWlanSignStr(us1Signal), //  信号强度
                    getUsSignStr(us1UsSignal), //超声 信号强度
                    1,//线路状态
                    us1HeartRate,
                    count,
                    "us2",
                    getSignStr(us2Battery),
                    getWlanSignStr(us2Signal),
                    getUsSignStr(us2UsSignal), //超声 信号强度
                    1,//线路状态
                    us2HeartRate,
                    count, "toco",
                    getSignStr(tocoBattery),
                    getWlanSignStr(tocoSignal),
                    1,
                    tocoVal
            );

            // The object is passed as data unquoted, so the page receives
            // {"type":"data","data":{...},"success":1}.
            callBackType("data", strData, 1);

        } catch (Exception ex) {
            Log.e(TAG, "update--" + ex.getMessage());
            callBackType("update", JSON.toJSONString("update失败," + ex.getMessage()), 0);
        }
    }
}
