package cn.ys.lbtx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrilia.probeconnect.init.PregSetting;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probestandin.ProbeStandIn;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Plays the host and the phone for the module under Robolectric: keeps every callback message,
 * runs the services the module asks for as Android would, and plays probes with the stand-in.
 */
final class ModuleHarness {
    final Application app = RuntimeEnvironment.getApplication();
    final Fts6MgrPlugin module = new Fts6MgrPlugin();
    final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            messages.add(parse(String.valueOf(data)));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };
    private int cursor = 0;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ProbeStandIn> probes = new ArrayList<>();

    /** A message as JS reads it. */
    private static JSONObject parse(String message) {
        return JSON.parseObject(message);
    }

    ModuleHarness() throws Exception {
        WXEnvironment.setApplication(app);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(System.getProperty("probe.phoneHost")));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        DeviceManager.getInstance().deviceInfos.clear();
        PregSetting.getInstance().setAudioSwitch(PregSetting.EAudioSwitch.ALL_OFF);
    }

    void start() throws Exception {
        module.start(new JSONObject(), callback);
        runServices();
    }

    void stop() {
        module.stop();
        runServices();
    }

    /** Destroys the services asked to stop and starts those asked for, in the order the module asks. */
    void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Starts a probe of the stand-in and waits until the phone has sent it its ID command. */
    ProbeStandIn probe(String spec) throws Exception {
        ProbeStandIn probe = new ProbeStandIn(spec);
        probes.add(probe);
        probe.start();
        awaitLog(probe, "got 1024");
        return probe;
    }

    void awaitLog(ProbeStandIn probe, String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (probe.log) {
                for (String line : probe.log) {
                    if (line.startsWith(start)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("the probe never printed '" + start + "': " + probe.log);
    }

    /**
     * Waits for a message of this type whose data meets the condition, after the one that the
     * last wait found, and returns it.
     */
    JSONObject await(String type, Predicate<Object> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (; cursor < messages.size(); cursor++) {
                JSONObject message = messages.get(cursor);
                if (type.equals(message.getString("type")) && condition.test(message.get("data"))) {
                    cursor++;
                    return message;
                }
            }
            Thread.sleep(50);
        }
        fail("no '" + type + "' message as expected: " + messages);
        return null;
    }

    /** Waits for a "data" message whose readings meet the condition. */
    JSONObject awaitData(Predicate<JSONObject> condition) throws InterruptedException {
        return await("data", data -> data instanceof JSONObject && condition.test((JSONObject) data))
                .getJSONObject("data");
    }

    /** Powers off the probes and stops the module and its services. */
    void close() throws InterruptedException {
        // Lets the probes acknowledge the last commands, so that none is sent again later.
        Thread.sleep(300);
        for (ProbeStandIn probe : probes) {
            probe.stop();
        }
        stop();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        Thread.sleep(300);
    }
}
