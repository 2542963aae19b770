/*
 * Tests the module's jobs that need no probe: its test replies, how start behaves when called
 * twice or given a failing callback, and the Wi-Fi jobs. Each test gets a fresh ModuleHarness, so
 * the harness's message cursor and services start empty every time. Wi-Fi connection info is set
 * through the shadow WifiManager. The Wi-Fi configuration test listens on a real UDP socket that
 * the module is pointed at through a system property.
 */
package cn.ys.lbtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;

import cn.ys.util.NetWorkHelper;

import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** The module's jobs that need no probe: start's own rules, the test replies and the Wi-Fi jobs. */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {
    private ModuleHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new ModuleHarness();
    }

    @After
    public void tearDown() throws InterruptedException {
        // configWifiInfo keeps sending datagrams until closeSettingSSID is called, as the last
        // test checks. Ending them here, before the harness stops the module, keeps them from
        // reaching later tests.
        harness.module.closeSettingSSID();
        harness.close();
    }

    /**
     * Replaces the connection info that the harness constructor set. The new info carries only the
     * SSID, so the phone-host address set there is no longer reported.
     */
    private void connectToWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(harness.app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    @Test
    public void testFunctionsReply() {
        // The reply is read at index 0 right away, with no wait, so testAsyncFunc must call the
        // callback before it returns.
        harness.module.testAsyncFunc(JSONObject.parseObject("{\"a\":1}"), harness.callback);
        assertEquals("async_success", harness.messages.get(0).getString("code"));
        assertEquals("{\"code\":\"syn_success\"}", harness.module.testSyncFunc().toJSONString());
    }

    @Test
    public void aRepeatedStartLeavesOneUpdateThread() throws Exception {
        // Two starts in a row must not leave two update threads. The sleep gives any threads that
        // start asynchronously time to appear before they are counted.
        harness.start();
        harness.start();
        Thread.sleep(1500);
        // Counts live threads across the whole JVM by class name, so update threads still running
        // from another test in the same JVM would also be counted.
        long updateThreads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().endsWith("DataReceiveThread$UpdateTask"))
                .count();
        assertEquals(1, updateThreads);
    }

    @Test
    public void aCallbackThatThrowsLeavesStartWorking() throws Exception {
        // Stands in for a host whose instance is gone: every reply to the module throws.
        JSCallback throwing = new JSCallback() {
            @Override
            public void invoke(Object data) {
                throw new IllegalStateException("instance destroyed");
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        // start must still report success, and the services it asked for must still start, even
        // though its callback throws.
        assertTrue(harness.module.start(new JSONObject(), throwing));
        harness.runServices();
    }

    @Test
    public void getCurrentWifiNameGivesTheSsidWithoutQuotes() {
        // The module must return the bare name set on the shadow connection info.
        connectToWifi("Ward-3");
        assertEquals("Ward-3", harness.module.getCurrentWifiName());
    }

    @Test
    public void theSsidIsEmptyWithoutWifi() {
        // Here the connection info from the harness has an address but no SSID set, and the helper
        // must give an empty string.
        assertEquals("", NetWorkHelper.getCurrentSsid(harness.app));
    }

    @Test
    public void configWifiInfoSendsTheSsidAndPasswordUntilClosed() throws Exception {
        // Binds an ephemeral port on the host named by the property. The port is then published
        // through smartconnection.port, and that must happen before configWifiInfo is called.
        try (DatagramSocket listener = new DatagramSocket(0,
                InetAddress.getByName(System.getProperty("smartconnection.host")))) {
            System.setProperty("smartconnection.port", String.valueOf(listener.getLocalPort()));
            listener.setSoTimeout(3000);
            // A 512-byte buffer is enough for the check: a longer datagram would be cut short, but
            // it only has to contain the SSID and password.
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);

            harness.module.configWifiInfo(JSONObject.parseObject("{\"ssname\":\"Ward-3\",\"sspw\":\"secret12\"}"));
            listener.receive(packet);
            String sent = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // The failure message shows the received text, so a mismatch can be read directly.
            assertTrue(sent, sent.contains("Ward-3") && sent.contains("secret12"));

            // Datagrams already on their way when sending stops are drained first. Reading with a
            // 200 ms timeout ends the loop at the first quiet gap.
            harness.module.closeSettingSSID();
            listener.setSoTimeout(200);
            try {
                while (true) {
                    listener.receive(packet);
                }
            } catch (SocketTimeoutException drained) {
            }
            // After the drain, any datagram that arrives within a further 500 ms means sending did
            // not stop.
            listener.setSoTimeout(500);
            boolean more = true;
            try {
                listener.receive(packet);
            } catch (SocketTimeoutException e) {
                more = false;
            }
            assertFalse("datagrams went on after closeSettingSSID", more);
        }
    }
}
