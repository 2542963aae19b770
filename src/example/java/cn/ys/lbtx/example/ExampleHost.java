/*
 * Runs a scripted session against Fts6MgrPlugin inside a Robolectric test and prints what the
 * module does. main stores the script path in a system property and runs Session through
 * JUnitCore. Session.run sets up the Wi-Fi, an audio byte counter, an activity and the module,
 * then handles the script one line at a time. Each call line is dispatched by reflection, and
 * runServices then acts on the service requests that call left behind. The exit code is 0 only
 * when the test passed.
 */
package cn.ys.lbtx.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.ys.lbtx.Fts6MgrPlugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The example: plays the host's part under Robolectric (Android's stand-in host). It makes the
 * module as the host would and calls its methods by name with JSON arguments, one call a line of
 * the file given on the command line ("start {}", "wait 3", ...), printing every callback message
 * and every return value. It plays the phone too: the Wi-Fi SSID from the setting example.ssid
 * (none when empty), the phone's IP from probe.phoneHost, and it starts and destroys the services
 * that the module asks for, since Robolectric records those requests but runs no service.
 */
public class ExampleHost {

    /**
     * args[0] must be the script path. It travels as a system property because JUnitCore creates
     * Session itself and passes it no arguments.
     */
    public static void main(String[] args) {
        System.setProperty("example.calls", args[0]);
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * One controller per service class. Starting a running service again reuses it and only
         * delivers another start command; startId rises across all services, beginning at 1.
         */
        private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
        private int startId = 0;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            WXEnvironment.setApplication(app);
            setUpWifi(app);
            // Counts bytes written to any AudioTrack. It is atomic so that writes from any thread
            // add up correctly.
            AtomicLong audioBytes = new AtomicLong();
            ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes.addAndGet(data.length));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Fts6MgrPlugin module = new Fts6MgrPlugin();
            module.mWXSDKInstance = new WXSDKInstance(activity);
            // Both callback paths print the same way, so one-shot and kept-alive callbacks look
            // alike in the output.
            JSCallback callback = new JSCallback() {
                @Override
                public void invoke(Object data) {
                    print("callback: " + data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    print("callback: " + data);
                }
            };

            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.calls")),
                    StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splits into at most two parts, so JSON containing spaces stays whole: "start
                // {"a": 1}" gives name "start" and argument {"a": 1}. A bare name gets "{}".
                String[] parts = line.split("\\s+", 2);
                String argument = parts.length > 1 ? parts[1] : "{}";
                if (parts[0].equals("wait")) {
                    // "wait 0.5" sleeps 500 ms, and the fraction of a millisecond is truncated.
                    // Module threads keep printing callbacks meanwhile.
                    Thread.sleep((long) (Double.parseDouble(argument) * 1000));
                    continue;
                }
                print("call: " + line);
                Object value = call(module, parts[0], argument, callback);
                // The sentinel tells a void method apart from one that returns null, which prints
                // "returned: null".
                if (value != NO_VALUE) {
                    print("returned: " + JSON.toJSONString(value));
                }
                // Runs after every call, so services a call asks for are running before the next
                // line.
                runServices(app);
            }
            print("audio bytes: " + audioBytes.get());
        }

        private static final Object NO_VALUE = new Object();

        /**
         * Takes the first public method with the name. Each JSCallback parameter gets the shared
         * callback; every other parameter gets its own freshly parsed JSONObject, so it must
         * accept one.
         */
        private Object call(Fts6MgrPlugin module, String name, String argument, JSCallback callback)
                throws Exception {
            for (Method method : Fts6MgrPlugin.class.getMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == JSCallback.class ? callback : JSON.parseObject(argument);
                }
                // An exception from the module arrives wrapped in InvocationTargetException and
                // fails the test.
                Object value = method.invoke(module, values);
                return method.getReturnType() == void.class ? NO_VALUE : value;
            }
            // An unknown name ends the whole session as a test failure.
            throw new NoSuchMethodException(name);
        }

        /** Destroys the services asked to stop and starts those asked for, in the order the module asks. */
        private void runServices(Application app) throws ClassNotFoundException {
            ShadowApplication shadow = shadowOf(app);
            Intent intent;
            // Stops are handled before starts, so a stop then a start of the same class in one
            // call destroys the old instance and creates a new one.
            while ((intent = shadow.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(
                        Class.forName(intent.getComponent().getClassName()));
                // A stop for a service never started finds no controller and is ignored.
                if (controller != null) {
                    controller.destroy();
                }
            }
            while ((intent = shadow.getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    // create runs onCreate once per instance; startCommand then delivers
                    // onStartCommand with flags 0 and the next startId.
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        }

        private static void setUpWifi(Application app) throws Exception {
            WifiInfo info = ShadowWifiInfo.newInstance();
            String ssid = System.getProperty("example.ssid", "");
            // With no SSID set, NetWorkHelper.getCurrentSsid returns "" (null or unknown SSID).
            if (!ssid.isEmpty()) {
                shadowOf(info).setSSID(ssid);
            }
            // The handshake answer built by ProbeHandShake reads the phone's IP from this
            // connection info.
            shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("probe.phoneHost")));
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        }

        /**
         * Synchronized so lines from callback threads and the main thread never interleave. The
         * flush makes each line appear at once.
         */
        private static synchronized void print(String text) {
            System.out.println(text);
            System.out.flush();
        }
    }
}
