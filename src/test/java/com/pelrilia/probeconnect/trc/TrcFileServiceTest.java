/*
 * Checks that a TRC record written by TrcFileService reads back the same through a fresh
 * TrcFileService. Most tests follow one path: save builds a record from the shared fields
 * monitorTime and patientId plus fixed patient data, 300 dots on four wave channels and five event
 * lists, then read opens it again and assertReadBack compares the fields. A test may change
 * patientId before calling save. Other tests patch alarm limits in the saved bytes, check file
 * length per version, read a missing file, and write score models through TrcDataConverter.
 */
package com.pelrilia.probeconnect.trc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrilia.probeconnect.init.FetalParameter;
import com.pelrilia.probeconnect.init.StartTime;
import com.pelrilia.probeconnect.trc.bean.EventBean;
import com.pelrilia.probeconnect.trc.file.TrcDataConverter;
import com.pelrilia.probeconnect.trc.model.ScoreModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A TRC record saved through TrcFileService reads back through it. */
public class TrcFileServiceTest {
    /**
     * Dots per wave channel; the file-size test also counts 4 bytes per dot, so 1200 bytes for 300
     * dots.
     */
    private static final int DOTS = 300;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every fifth dot (i = 0, 5, 10, ...) has no FHR2 value; the others fall in 120..129, for
     * example i = 3 gives 123.
     */
    private static Integer fhr2(int i) {
        return i % 5 == 0 ? null : 120 + i % 10;
    }

    private static List<FetalParameter> waves() {
        List<FetalParameter> list = new ArrayList<>();
        for (int i = 0; i < DOTS; i++) {
            // Channel 0 runs 130..149, channel 2 runs 20..69 and channel 3 is 1 on every seventh
            // dot; assertReadBack expects the same values from getWaveData(0) to getWaveData(3).
            list.add(new FetalParameter(130 + i % 20, fhr2(i), 20 + i % 50, i % 7 == 0 ? 1 : 0));
        }
        return list;
    }

    private static List<EventBean> events(int type, String... texts) {
        List<EventBean> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            // Relate times are 10, 20, 30 and so on in list order, so the second move event
            // checked in aSavedRecordReadsBack has time 20.
            list.add(new EventBean(type, 10 * (i + 1), 1, 0, 0, texts[i]));
        }
        return list;
    }

    private static List<String> texts(List<EventBean> events) {
        List<String> texts = new ArrayList<>();
        for (EventBean event : events) {
            texts.add(event.getText());
        }
        return texts;
    }

    /**
     * JUnit 4 builds a new test instance for each test method, so these fields start fresh in
     * every test and are shared only by the saves inside one test.
     */
    private final StartTime monitorTime = new StartTime();
    private String patientId = "P-17";

    /** Saves a record; the alarm texts are alarm codes, which only a 3.1 record has room for. */
    private String save(int major, int minor, String... alarms) throws Exception {
        // Major and minor go into the name, for example record-31.trc, so saves of different
        // versions in one test do not overwrite each other.
        String file = new File(folder.getRoot(), "record-" + major + minor + ".trc").getPath();
        TrcFileService service = new TrcFileService();
        service.setFileName(file);
        service.setVertion(major, minor);
        service.setPatientInfo(new PatFormBean(patientId, "Li Na", 29, 2, 1, null, null, null, 36, 4));
        service.setMonitorTime(monitorTime);
        service.setExistWave(true, true, true, true);
        service.setWaveData(waves());
        // Without alarm texts this gives 0 + 1 + 2 + 1 + 1 = 5 events, the count the file-size
        // test uses; type 533 holds the mark "ab" and type 257 holds the two move events.
        service.setEventData(events(1065, alarms), events(258, ""), events(257, "", ""),
                events(259, ""), events(533, "ab"));
        assertTrue(service.save());
        return file;
    }

    private static TrcFileService read(String file) {
        TrcFileService service = new TrcFileService();
        service.setFileName(file);
        assertTrue(service.read());
        return service;
    }

    private void assertReadBack(TrcFileService service, int alarms) {
        PatFormBean patient = service.getPatFormBean();
        assertEquals("P-17", patient.getId());
        assertEquals("Li Na", patient.getName());
        assertEquals(29, patient.getAge());
        assertEquals(2, patient.getFetation_times());
        assertEquals(1, patient.getLabor_times());
        assertEquals(36, patient.getGes_week());
        assertEquals(4, patient.getGes_day());
        for (int i = 0; i < DOTS; i++) {
            assertEquals(130 + i % 20, (int) service.getWaveData(0).get(i));
            // An FHR2 dot saved as null reads back as 255.
            assertEquals(fhr2(i) == null ? 255 : fhr2(i), (int) service.getWaveData(1).get(i));
            assertEquals(20 + i % 50, (int) service.getWaveData(2).get(i));
            assertEquals(i % 7 == 0 ? 1 : 0, (int) service.getWaveData(3).get(i));
        }
        assertEquals(DOTS, service.getRecordLen());
        // The expected alarm count equals the number of alarm texts given to save.
        assertEquals(alarms, service.getAlarmEventData().size());
        assertEquals(Arrays.asList("ab"), texts(service.getMarkEventData()));
        assertEquals(2, service.getMoveEventData().size());
        assertEquals(1, service.getZeroEventData().size());
    }

    @Test
    public void aSavedRecordReadsBack() throws Exception {
        TrcFileService service = read(save(3, 1, "391", "392"));

        assertReadBack(service, 2);
        // The alarm codes 391 and 392 read back as longer text lines that contain the channel, the
        // code and a limit, not as the bare codes.
        assertEquals(Arrays.asList("FHR1    **  391     < 110     10", "FHR2    **  392     > 160     10"),
                texts(service.getAlarmEventData()));
        assertTrue(service.existFHR1());
        assertTrue(service.existFHR2());
        StartTime start = service.getStartTime();
        assertEquals(monitorTime.getTime(), start.getTime());
        assertEquals(20, service.getMoveEventData().get(1).getRelateTime());
    }

    @Test
    public void version27And24RecordsReadBack() throws Exception {
        for (int minor : new int[] {7, 4}) {
            // Both versions still keep two alarm events, and their texts come back empty.
            TrcFileService service = read(save(2, minor, "", ""));
            assertReadBack(service, 2);
            assertEquals(Arrays.asList("", ""), texts(service.getAlarmEventData()));
        }
    }

    @Test
    public void aTooLongPatientIdIsCutToItsField() throws Exception {
        // The id is 52 characters long (2 + 5 × 10); only the first 40 come back, and the name
        // after it is unchanged.
        patientId = "P-" + "1234567890".repeat(5);
        PatFormBean patient = read(save(3, 1)).getPatFormBean();
        assertEquals(patientId.substring(0, 40), patient.getId());
        assertEquals("Li Na", patient.getName());
    }

    @Test
    public void alarmLimitsReadFromARecordAreSavedAgain() throws Exception {
        Path file = Paths.get(save(3, 1));
        byte[] bytes = Files.readAllBytes(file);
        int at = 0;
        // Finds the first run of bytes 110, 0, 160, 0. These match the limits 110 and 160 that
        // appear in the alarm texts.
        while (bytes[at] != 110 || bytes[at + 1] != 0 || bytes[at + 2] != (byte) 160 || bytes[at + 3] != 0) {
            at++;
        }
        bytes[at] = 100;
        // 170 is above 127, so it is stored and compared as the byte (byte) 170.
        bytes[at + 2] = (byte) 170;
        Files.write(file, bytes);

        // The record is read and saved to a copy with nothing else set, so the changed limits must
        // travel from read to save at the same offset.
        TrcFileService service = read(file.toString());
        Path copy = folder.getRoot().toPath().resolve("copy.trc");
        service.setFileName(copy.toString());
        assertTrue(service.save());
        byte[] saved = Files.readAllBytes(copy);
        assertEquals(100, saved[at]);
        assertEquals((byte) 170, saved[at + 2]);
    }

    @Test
    public void readingAMissingFileFails() {
        TrcFileService service = new TrcFileService();
        service.setFileName(new File(folder.getRoot(), "missing.trc").getPath());
        assertFalse(service.read());
    }

    @Test
    public void headerSizeAndEventRecordLengthFollowTheVersion() throws Exception {
        int events = 5;
        // The header is 4096 bytes for 3.x and 1024 bytes for 2.x. Event records are 131 bytes in
        // 3.1, 76 bytes in 3.0 and 2.7, and 36 bytes in 2.4. For 3.1 this gives 4096 + 1200 + 655
        // = 5951 bytes.
        assertEquals(4096 + 4 * DOTS + 131 * events, new File(save(3, 1)).length());
        assertEquals(4096 + 4 * DOTS + 76 * events, new File(save(3, 0)).length());
        assertEquals(1024 + 4 * DOTS + 76 * events, new File(save(2, 7)).length());
        assertEquals(1024 + 4 * DOTS + 36 * events, new File(save(2, 4)).length());
    }

    @Test
    public void scoresSetOnTheHeadBlockReadBackByChannel() throws Exception {
        String file = new File(folder.getRoot(), "scored.trc").getPath();
        TrcDataConverter converter = new TrcDataConverter();
        // The path is set both on the converter and on its trcFile.
        converter.filePath = file;
        converter.trcFile.filePath = file;
        converter.getHeadBlock().versionMajor = 3;
        converter.getHeadBlock().versionMinor = 1;
        converter.getHeadBlock().startMonitorTime = monitorTime.getStartMonitorTime();
        converter.getHeadBlock().monitorTimeSet = monitorTime.getStartMonitorTime();
        converter.getHeadBlock().waveCount = 0;
        converter.getHeadBlock().eventCount = 0;
        List<Integer> none = new ArrayList<>();
        // The empty wave lists match waveCount and eventCount of 0; one empty list stands for all
        // four channels.
        converter.getWaveBlock().setWaveLists(none, none, none, none);
        // Scores are keyed by channel; the model for channel 3 is expected to be dropped, since
        // getScoreModel(3) reads back null.
        converter.getHeadBlock().scoreModels = Arrays.asList(new ScoreModel(1, "8 points", "reactive"),
                new ScoreModel(2, "5 points", "suspicious"), new ScoreModel(3, "not kept", "channel 3"));
        // populateBean must leave a readable file at the path, because read(file) then asserts a
        // successful read.
        assertTrue(converter.populateBean());

        TrcFileService service = read(file);
        assertEquals("5 points", service.getScoreModel(2).score);
        assertEquals("suspicious", service.getScoreModel(2).content);
        assertEquals("reactive", service.getScoreModel(1).content);
        assertNull(service.getScoreModel(3));
    }
}
