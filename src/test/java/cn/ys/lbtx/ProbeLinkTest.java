package cn.ys.lbtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import com.alibaba.fastjson.JSONObject;
import com.pelrilia.probeconnect.net.protocol.ProbeNetConfig;
import com.pelrilia.probeconnect.net.service.ProbeAudioService;
import com.pelrilia.probeconnect.net.service.ProbeDataService;
import com.pelrilia.probeconnect.net.service.ProbeHandShakeService;
import com.pelrilia.probestandin.ProbeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/** The module's probe jobs, from the JS call to the probes played by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProbeLinkTest {
    /**
     * Each spec names a probe kind and its fixed readings. The tests expect some readings to be
     * reported differently from the spec, such as battery=4 appearing as batterylevel1 "5".
     */
    private static final String US_A = "us,mac=02:00:00:00:00:01,fhr=142,afm=3,battery=4,wifi=3,signal=2";
    private static final String US_B = "us,mac=02:00:00:00:00:02,fhr=128,afm=1,battery=2,wifi=1,signal=0";
    private static final String TOCO = "toco,mac=02:00:00:00:00:03,toco=25,battery=3,wifi=2";

    private ModuleHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new ModuleHarness();
    }

    @After
    public void tearDown() throws InterruptedException {
        harness.close();
    }

    @Test
    public void startReportsEachProbeAndItsReadings() throws Exception {
        harness.start();
        // Consumes the start reply so that the awaits that follow look only at messages after it.
        harness.await("start", data -> true);
        harness.probe(US_A);
        harness.probe(US_B);
        harness.probe(TOCO);

        // Because of the cursor, the three online messages must arrive in this order, the order in
        // which the probes were attached.
        for (String online : new String[]{"US1上线", "US2上线", "TOCO上线"}) {
            harness.await("connectWithProbe", online::equals);
        }

        // Waits on the TOCO reading because that probe connected last. The same data message is
        // then checked for the readings of both ultrasound probes.
        JSONObject data = harness.awaitData(d -> "25".equals(d.getString("contractions")));
        assertEquals("142", data.getString("heartrate1"));
        assertEquals("3", data.getString("movementcount1"));
        assertEquals("128", data.getString("heartrate2"));
        // The spec says battery=4; the report gives "5". Likewise the TOCO spec's battery=3 is
        // checked as "4" below.
        assertEquals("5", data.getString("batterylevel1"));
        assertEquals("2", data.getString("signallevel2"));
        assertEquals("4", data.getString("ussignallevel1"));
        assertEquals("4", data.getString("batteryleveltoco"));
    }

    @Test
    public void stopEndsTheServicesAndTheDataMessages() throws Exception {
        harness.start();
        ProbeStandIn probe = harness.probe(US_A);
        harness.awaitData(d -> "142".equals(d.getString("heartrate1")));

        // After stop, the stop reply and the probe's log both show that the link has ended. The
        // 2.5 s wait must then add no message; if it does, the assertion text lists the new ones.
        harness.stop();
        harness.await("stop", data -> true);
        harness.awaitLog(probe, "phone went away");
        int count = harness.messages.size();
        Thread.sleep(2500);
        assertEquals(harness.messages.subList(count, harness.messages.size()).toString(), count,
                harness.messages.size());
    }

    @Test
    public void aClosedConnectionTurnsTheReadingsToMinusOne() throws Exception {
        harness.start();
        harness.probe(US_A);
        ProbeStandIn second = harness.probe(US_B);
        harness.awaitData(d -> "128".equals(d.getString("heartrate2")));

        // Dropping only the second probe must produce its offline message, and its heart rate must
        // turn to "-1" while the first probe's reading stays.
        second.stop();
        harness.await("disConnectWithProbe", "US2下线"::equals);
        JSONObject data = harness.awaitData(d -> "-1".equals(d.getString("heartrate2")));
        assertEquals("142", data.getString("heartrate1"));
    }

    @Test
    public void aReturningProbeGetsItsOldTypeByMac() throws Exception {
        harness.start();
        ProbeStandIn first = harness.probe(US_A);
        ProbeStandIn second = harness.probe(US_B);
        // The log line shows that the second probe to connect was given ultrasound source 2.
        harness.awaitLog(second, "got 1024 ID command, usSource 2");
        first.stop();
        second.stop();
        // Both offline messages may arrive in either order, so each await accepts either one.
        for (int i = 0; i < 2; i++) {
            harness.await("disConnectWithProbe", d -> "US1下线".equals(d) || "US2下线".equals(d));
        }

        // The second probe now reconnects first, yet it must get source 2 again, matched by its
        // MAC, rather than the first free slot. The data check then needs both heart rates in
        // their original positions.
        ProbeStandIn secondAgain = harness.probe(US_B);
        harness.awaitLog(secondAgain, "got 1024 ID command, usSource 2");
        harness.probe(US_A);
        harness.awaitData(d -> "128".equals(d.getString("heartrate2")) && "142".equals(d.getString("heartrate1")));
    }

    @Test
    public void setProbeAudioBringsTheProbesHeartSound() throws Exception {
        AtomicLong audioBytes = new AtomicLong();
        // The listener is static on ShadowAudioTrack and counts bytes written to any track. The
        // finally block removes it so it does not count audio in later tests.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> audioBytes.addAndGet(bytes.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            harness.start();
            ProbeStandIn probe = harness.probe(US_A);

            harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":1,\"on\":true}"));
            harness.awaitLog(probe, "got 1025 audio on");
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s until at least 1600 bytes of audio have been played.
            while (audioBytes.get() < 1600 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue("audio bytes: " + audioBytes.get(), audioBytes.get() >= 1600);
        } finally {
            // Turns the audio off again even if the test failed, before the harness is closed.
            harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":1,\"on\":false}"));
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void theAudioSwitchMovesBetweenTheProbesAndOff() throws Exception {
        harness.start();
        ProbeStandIn first = harness.probe(US_A);
        ProbeStandIn second = harness.probe(US_B);
        // Each probe's acknowledged ID command is followed by its audio state (off).
        harness.awaitLog(first, "got 1025 audio off");
        harness.awaitLog(second, "got 1025 audio off");
        // Remembers the log lengths so the checks below look only at lines added after this point.
        int firstSeen = first.log.size();
        int secondSeen = second.log.size();

        // The four calls are: 1 on, 2 on, 2 off, and 1 with no "on" key. The expected logs show
        // that turning 2 on also turns 1 off, and that the last call sends nothing to either
        // probe, since each log gains exactly one "on" line and one "off" line.
        harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":1,\"on\":true}"));
        harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":2,\"on\":true}"));
        harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":2,\"on\":false}"));
        harness.module.setProbeAudio(JSONObject.parseObject("{\"probe\":1}"));

        long end = System.currentTimeMillis() + 5000;
        // Waits until each probe has at least two new lines, then waits 300 ms more so that any
        // extra third line would show up in the exact comparison.
        while ((first.log.size() < firstSeen + 2 || second.log.size() < secondSeen + 2)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals("[got 1025 audio on, got 1025 audio off]",
                first.log.subList(firstSeen, first.log.size()).toString());
        assertEquals("[got 1025 audio on, got 1025 audio off]",
                second.log.subList(secondSeen, second.log.size()).toString());
        // The first setProbeAudio reply past the cursor must report success 0.
        assertEquals(0, harness.await("setProbeAudio", data -> true).getIntValue("success"));
    }

    @Test
    public void closeProbePowersTheProbeOff() throws Exception {
        harness.start();
        harness.probe(US_A);
        ProbeStandIn second = harness.probe(US_B);
        harness.awaitData(d -> "128".equals(d.getString("heartrate2")));

        // closeProbe must send the power-off command to the probe it names. The module must then
        // report that probe offline and set its heart rate to "-1", while the other probe's
        // reading stays.
        harness.module.closeProbe(JSONObject.parseObject("{\"probe\":2}"));
        harness.awaitLog(second, "got 1031 power off");
        harness.await("disConnectWithProbe", "US2下线"::equals);
        JSONObject data = harness.awaitData(d -> "-1".equals(d.getString("heartrate2")));
        assertEquals("142", data.getString("heartrate1"));
    }

    @Test
    public void aSecondStartCommandLeavesNoPortTakenAfterDestroy() throws Exception {
        // Builds each service directly, without the harness, gives it two start commands and then
        // destroys it.
        for (Class<? extends Service> type : Arrays.asList(ProbeDataService.class, ProbeAudioService.class,
                ProbeHandShakeService.class)) {
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            service.startCommand(0, 1);
            Thread.sleep(300);
            service.startCommand(0, 2);
            Thread.sleep(300);
            service.destroy();
        }
        // A datagram socket closed while a thread waits in receive is let go once that thread leaves.
        Thread.sleep(300);
        ProbeNetConfig config = ProbeNetConfig.getInstance();
        // Each bind throws if a port is still held. The ports are stored as shorts, so & 0xFFFF
        // turns them into the unsigned 0 to 65535 range; for example (short) -1 becomes 65535.
        new ServerSocket(config.probeUsPort & 0xFFFF).close();
        new ServerSocket(config.probeTocoPort & 0xFFFF).close();
        new DatagramSocket(config.probeUsPort & 0xFFFF).close();
        new DatagramSocket(config.localPort & 0xFFFF).close();
    }

    @Test
    public void clearTocoValZeroesTheTocoReadings() throws Exception {
        harness.start();
        ProbeStandIn toco = harness.probe(TOCO);
        harness.awaitData(d -> "25".equals(d.getString("contractions")));

        harness.module.clearTocoVal();
        harness.awaitLog(toco, "got 1029 zero");
        harness.awaitData(d -> "10".equals(d.getString("contractions")));
    }

    @Test
    public void setBaseLineReachesTheTocoProbeWhenItConnects() throws Exception {
        harness.start();
        // The baseline is set before any TOCO probe exists. The module must keep it and send the
        // baseline command once the TOCO probe connects.
        harness.module.setBaseLine(JSONObject.parseObject("{\"num\":20}"));
        ProbeStandIn toco = harness.probe(TOCO);
        harness.awaitLog(toco, "got 1028 baseline 20");
    }
}
