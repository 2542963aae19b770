/*
 * Copies monitoring data both ways between three model blocks (head, wave, event) and a
 * TrcFileCodec that reads and writes the file. populateBean moves header fields, the four wave
 * channels and the event beans into the codec, sets header size and event record length from the
 * version, then writes. loadFromBean has the codec read the file and rebuilds fresh model blocks
 * from what it parsed, sorting events by type code. Both paths go through the shared trcFile,
 * whose filePath must be set first.
 */
package com.pelrilia.probeconnect.trc.file;

import com.pelrilia.probeconnect.trc.bean.TrcEventBean;
import com.pelrilia.probeconnect.trc.bean.TrcEventGroup;
import com.pelrilia.probeconnect.trc.bean.TrcTime;
import com.pelrilia.probeconnect.trc.bean.TrcWaveDataBean;
import com.pelrilia.probeconnect.trc.model.TrcEventBlock;
import com.pelrilia.probeconnect.trc.model.TrcHeadBlock;
import com.pelrilia.probeconnect.trc.model.TrcWaveBlock;

import java.util.List;

/**
 * Bridge between the {@code bean} layer ({@link TrcFileCodec}) and the
 * {@code model} layer ({@link TrcHeadBlock} / {@link TrcWaveBlock} /
 * {@link TrcEventBlock}).
 * <p>
 * {@link #populateBean()} flushes the three model blocks into
 * {@link #trcFile} and writes it to disk.
 * {@link #loadFromBean()} reads {@link #trcFile} from disk and
 * populates the three model blocks.
 */
public final class TrcDataConverter {

    /**
     * Shared with callers: set trcFile.filePath before populateBean or loadFromBean, or the codec
     * throws and the method returns false.
     */
    public TrcFileCodec trcFile;
    public String filePath;

    /**
     * loadFromBean replaces these with new instances, so a block fetched earlier through a getter
     * no longer reflects the loaded file.
     */
    private TrcHeadBlock headBlock;
    private TrcWaveBlock waveBlock;
    private TrcEventBlock eventBlock;

    /**
     * Constructs a converter with fresh model blocks and a fresh TRC file bean.
     */
    public TrcDataConverter() {
        trcFile = new TrcFileCodec();
        headBlock = new TrcHeadBlock();
        waveBlock = new TrcWaveBlock();
        eventBlock = new TrcEventBlock();
    }

    /**
     * Flushes the model blocks into {@link #trcFile} and writes the file to
     * the path of {@link #trcFile}.
     *
     * @return {@code true} on success
     */
    public final boolean populateBean() {
        /*
         * Header
         */
        boolean exitCodeNormal;
        trcFile.headInfo.setMajor(headBlock.versionMajor);
        trcFile.headInfo.setMinor(headBlock.versionMinor);
        // The key joins both numbers with a dot, so major 2 and minor 7 give "2.7" and a 1024-byte
        // header, while "3.1" gives 4096. An unlisted pair such as "2.5" leaves the header size as
        // it was.
        String versionKey = headBlock.versionMajor + "." + headBlock.versionMinor;
        switch (versionKey) {
        case "1.0":
        case "2.0":
        case "2.1":
        case "2.2":
        case "2.3":
        case "2.4":
        case "2.6":
        case "2.7":
            trcFile.headInfo.setHead_size(1024);
            break;
        case "3.0":
        case "3.1":
            trcFile.headInfo.setHead_size(4096);
            break;
        default:
            break;
        }

        trcFile.headInfo.getPatient_info().setId(headBlock.patientId);
        trcFile.headInfo.getPatient_info().setName(headBlock.name);
        trcFile.headInfo.getPatient_info().setAge(headBlock.age);
        trcFile.headInfo.getPatient_info().setFetation_times(headBlock.fetationTimes);
        trcFile.headInfo.getPatient_info().setLabor_times(headBlock.laborTimes);

        trcFile.headInfo.setAFMExist(headBlock.existAfm);
        trcFile.headInfo.setUAExist(headBlock.existToco);
        trcFile.headInfo.setFHR1Exist(headBlock.existFhr1);
        trcFile.headInfo.setFHR2Exist(headBlock.existFhr2);

        // Start time and set time each get their own TrcTime, so the date and time fields never
        // share one instance.
        TrcTime cTime = new TrcTime();
        cTime.setDate(headBlock.startMonitorTime);
        TrcTime cTime1 = new TrcTime();
        cTime1.setDate(headBlock.monitorTimeSet);
        trcFile.headInfo.getMonitor_info().setDate(cTime);
        trcFile.headInfo.getMonitor_info().setTime(cTime1);
        trcFile.headInfo.getMonitor_info().setTime_len(headBlock.recordLength);
        trcFile.headInfo.getMonitor_info().setGes_week(headBlock.gesWeek);
        trcFile.headInfo.getMonitor_info().setGes_day(headBlock.gesDay);

        // On reading, TrcFileCodec takes these counts as block sizes (dot count × 4 bytes of wave
        // data, event count × record length), so they must agree with the wave lists and events
        // written below.
        trcFile.headInfo.setDot_count(headBlock.waveCount);
        trcFile.headInfo.setEvent_count(headBlock.eventCount);
        trcFile.headInfo.setExScoreModels(headBlock.scoreModels);
        /*
         * Wave data
         */
        trcFile.waveData.setLen(headBlock.waveCount);
        // Channel order is FHR1, FHR2, toco into the UA bean, then AFM; loadFromBean reads them
        // back in the same order.
        trcFile.waveData.setmFHR1Bean(toWaveBean(waveBlock.fhr1Wave));
        trcFile.waveData.setmFHR2Bean(toWaveBean(waveBlock.fhr2Wave));
        trcFile.waveData.setmUABean(toWaveBean(waveBlock.tocoWave));
        trcFile.waveData.setmAFMBean(toWaveBean(waveBlock.afmWave));

        /*
         * Events
         */
        applyEventLength(headBlock.versionMajor, headBlock.versionMinor);
        // If the event block yields no group, null is handed to the codec's event group.
        List<TrcEventBean> beans = null;

        if (eventBlock.toEventGroup() != null) {
            beans = eventBlock.toEventGroup().getmEventBeans();
        }
        trcFile.eventGroup.setmEventBeans(beans);

        // Any exception from writing, including the one thrown for a null path, is reported as
        // false.
        try {
            exitCodeNormal = trcFile.writeFile();
        } catch (Exception e) {
            exitCodeNormal = false;
        }
        return exitCodeNormal;
    }

    /**
     * Sets the event-record length of {@link #trcFile} based on the file version.
     *
     * @param major major version
     * @param minor minor version
     */
    private void applyEventLength(int major, int minor) {
        // Same key format as the header switch, here choosing bytes per event record: "2.6" gives
        // 36, "2.7" and "3.0" give 76, "3.1" gives 131. An unlisted version keeps the current
        // length, whereas TrcFileCodec.readFile sets 0 for one.
        String versionKey = String.valueOf(major) + "." + String.valueOf(minor);
        switch (versionKey) {
        case "1.0":
        case "2.0":
        case "2.1":
        case "2.2":
        case "2.3":
        case "2.4":
        case "2.6":
            trcFile.eventGroup.setLen(36);
            break;
        case "2.7":
        case "3.0":
            trcFile.eventGroup.setLen(76);
            break;
        case "3.1":
            trcFile.eventGroup.setLen(131);
            break;
        default:
            break;
        }
    }

    /**
     * Wraps an int-array into a {@link TrcWaveDataBean}.
     *
     * @param data samples to wrap
     * @return a new bean holding {@code data}
     */
    private static TrcWaveDataBean toWaveBean(List<Integer> data) {
        // The list is passed to the bean as is; this method makes no copy.
        TrcWaveDataBean bean = new TrcWaveDataBean();
        bean.setData(data);

        return bean;
    }

    /**
     * Reads the file of {@link #trcFile} and populates the three model blocks.
     *
     * @return the result of reading the file
     */
    public final boolean loadFromBean() {
        boolean exitCodeNormal = false;
        try {
            // readFile returns false instead of throwing on bad input, yet the steps below still
            // run on whatever the codec holds, possibly a partly parsed file. The method's result
            // is only the read's result; an exception in the conversion is swallowed and leaves
            // that result unchanged.
            exitCodeNormal = trcFile.readFile();

            // Header
            if (trcFile.headInfo != null) {
                // A fresh head block, so no value from an earlier load or edit survives.
                headBlock = new TrcHeadBlock();
                headBlock.versionMajor = trcFile.headInfo.getMajor();
                headBlock.versionMinor = trcFile.headInfo.getMinor();

                headBlock.patientId = trcFile.headInfo.getPatient_info().getId();
                headBlock.name = trcFile.headInfo.getPatient_info().getName();
                headBlock.age = trcFile.headInfo.getPatient_info().getAge();
                headBlock.fetationTimes = trcFile.headInfo.getPatient_info().getFetation_times();
                headBlock.laborTimes = trcFile.headInfo.getPatient_info().getLabor_times();

                // Each TrcTime is unwrapped to its date value, the reverse of the wrapping in
                // populateBean.
                headBlock.startMonitorTime = trcFile.headInfo.getMonitor_info().getDate().getDate();
                headBlock.monitorTimeSet = trcFile.headInfo.getMonitor_info().getTime().getDate();
                headBlock.recordLength = trcFile.headInfo.getMonitor_info().getTime_len();
                headBlock.waveCount = trcFile.headInfo.getDot_count();
                headBlock.eventCount = trcFile.headInfo.getEvent_count();
                headBlock.gesWeek = trcFile.headInfo.getMonitor_info().getGes_week();
                headBlock.gesDay = trcFile.headInfo.getMonitor_info().getGes_day();

                headBlock.scoreModels = trcFile.headInfo.getExScoreModels();

                headBlock.existFhr1 = trcFile.headInfo.isFHR1Exist();
                headBlock.existFhr2 = trcFile.headInfo.isFHR2Exist();
                headBlock.existAfm = trcFile.headInfo.isAFMExist();
                headBlock.existToco = trcFile.headInfo.isUAExist();
            }

            // Wave
            if (trcFile.waveData != null) {
                waveBlock = new TrcWaveBlock();
                // Order matches setWaveLists' parameters and populateBean's mapping: FHR1, FHR2,
                // UA as toco, then AFM.
                waveBlock.setWaveLists(trcFile.waveData.getmFHR1Bean().getListData(),
                        trcFile.waveData.getmFHR2Bean().getListData(),
                        trcFile.waveData.getmUABean().getListData(),
                        trcFile.waveData.getmAFMBean().getListData());
            }

            // Events
            if (!trcFile.eventGroup.isEmpty()) {
                eventBlock = new TrcEventBlock();
                // readFile has already set the record length; this repeats it for listed versions
                // and keeps readFile's value for others.
                applyEventLength(trcFile.headInfo.getMajor(), trcFile.headInfo.getMinor());
                TrcEventBlock events = eventBlock;
                TrcEventGroup group = trcFile.eventGroup;
                // Empties every list of the fresh block before the type sort fills it.
                events.extraEvents.clear();
                events.moveEvents.clear();
                events.zeroEvents.clear();
                events.alarmEvents.clear();
                events.markEvents.clear();
                // Sort each event into the block's list for its type
                for (TrcEventBean bean : group.getmEventBeans()) {
                    // Each bean goes to one list by its type code, e.g. type 533 to markEvents and
                    // 1065 to alarmEvents; beans with any other code are dropped.
                    switch (bean.getEventType()) {
                    case 257:
                        TrcEventBlock.addEvent(bean, events.moveEvents);
                        break;
                    case 258:
                        TrcEventBlock.addEvent(bean, events.zeroEvents);
                        break;
                    case 259:
                        TrcEventBlock.addEvent(bean, events.extraEvents);
                        break;
                    case 533:
                        TrcEventBlock.addEvent(bean, events.markEvents);
                        break;
                    case 1065:
                        TrcEventBlock.addEvent(bean, events.alarmEvents);
                        break;
                    default:
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return exitCodeNormal;
    }

    /**
     * @return the head model block (guaranteed non-null)
     */
    public final TrcHeadBlock getHeadBlock() {
        // Lazily creates an empty block so callers never receive null.
        if (headBlock == null) {
            headBlock = new TrcHeadBlock();
        }
        return headBlock;
    }

    /**
     * @return the wave model block (guaranteed non-null)
     */
    public final TrcWaveBlock getWaveBlock() {
        // Same lazy creation as getHeadBlock; the block made here is the one populateBean writes.
        if (waveBlock == null) {
            waveBlock = new TrcWaveBlock();
        }
        return waveBlock;
    }

    /**
     * @return the event model block (guaranteed non-null)
     */
    public final TrcEventBlock getEventBlock() {
        // Same lazy creation; an empty block yields the event group that populateBean passes on.
        if (eventBlock == null) {
            eventBlock = new TrcEventBlock();
        }
        return eventBlock;
    }
}
