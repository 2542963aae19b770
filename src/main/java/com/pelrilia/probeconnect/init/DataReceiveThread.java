/*
 * Once started, a background thread polls PatientDataManager every second for four probe readings.
 * After the first tick where any reading is non-null, every later tick is recorded in
 * FetalMonitorConfig, null readings included. When updates are enabled, attached observers are
 * then called with the data source. attach, detach and the notify loop all lock this singleton, so
 * the observer list never changes while it is being walked.
 */
package com.pelrilia.probeconnect.init;

import android.util.Log;

import com.pelrilia.probeconnect.receive.IDataSource;
import com.pelrilia.probeconnect.receive.PatientDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 胎心数据处理线程
 */
public class DataReceiveThread {

    public static final String TAG = DataReceiveThread.class.getSimpleName();
    public static DataReceiveThread mDataReceiveThread;
    /**
     * Latched: set once on the first non-null reading and never reset here, so it stays true for
     * the life of the process.
     */
    private static boolean mbStartDraw;
    private static IDataSource objSource;
    private List<ParaObserver> mListeners;
    private boolean isCancelled = false;
    private boolean isUpdated = false;
    private boolean isStartDraw = false;

    static {
        mbStartDraw = false;
        objSource = null;
        // 构造函数会设置 objSource，因此必须在置空之后创建实例
        mDataReceiveThread = new DataReceiveThread();
    }

    private DataReceiveThread() {
        mListeners = new ArrayList<ParaObserver>();
        objSource = PatientDataManager.getInstance();
    }

    public static DataReceiveThread getInstance() {
        return mDataReceiveThread;
    }

    /**
     * Null and duplicate observers are ignored.
     */
    public void attach(ParaObserver o) {
        if (o == null)
            return;
        synchronized (this) {
            if (!mListeners.contains(o))
                mListeners.add(o);
        }
    }

    public void detach(ParaObserver o) {
        if (o == null) {
            return;
        }
        synchronized (this) {
            mListeners.remove(o);
        }
    }

    /**
     * Controls only notification; samples are still recorded while this is false.
     */
    public void setUpdated(boolean flag) {
        isUpdated = flag;
    }

    public void setMonitorStatus(boolean flag) {
        isStartDraw = flag;
    }

    /**
     * Throws while a task is current; close clears it, so start, close, start is allowed.
     */
    public void start() {
        if (mUpdateTask != null)
            throw new UnsupportedOperationException("任务已经开启");
        isCancelled = false;
        mUpdateTask = new UpdateTask();
        mUpdateTask.start();
    }

    /**
     * The running thread stops only after its current iteration and its one-second sleep; a task
     * that start() has replaced stops then too.
     */
    public void close() {
        isCancelled = true;
        mUpdateTask = null;

    }

    /**
     * Volatile so the running loop sees close or a replacement and ends.
     */
    volatile UpdateTask mUpdateTask = null;

    class UpdateTask extends Thread {
        @Override
        public void run() {
            while (!isCancelled && mUpdateTask == this) {
                try {
                    Integer iParaFhr1 = objSource.getUS1ProbeParameter();
                    Integer iParaFhr2 = objSource.getUS2ProbeParameter();
                    Integer iParaToco = objSource.getTOCOProbeParameter();
                    Integer iParaAFM = objSource.getAFMProbeParameter();
                    // Example: ticks that return four nulls record nothing; on the first tick
                    // where one probe returns a value, the latch sets and that tick is stored
                    // along with all later ones.
                    if (!mbStartDraw && (iParaFhr1 != null || iParaFhr2 != null || iParaToco != null || iParaAFM != null)) {
                        mbStartDraw = true;
                    }

                    if (mbStartDraw) {
                        // Null readings are passed through as null.
                        FetalParameter para = new FetalParameter(iParaFhr1, iParaFhr2, iParaToco, iParaAFM);
                        FetalMonitorConfig.getInstance().add(para);
                        if (isUpdated) {
                            // update runs on this background thread while holding the lock; an
                            // observer calling attach or detach from update succeeds because the
                            // lock is re-entrant.
                            synchronized (DataReceiveThread.this) {
                                for (int i = 0; i < mListeners.size(); i++) {
                                    ParaObserver observer = mListeners
                                            .get(i);
                                    // The source object itself is the only argument.
                                    observer.update(objSource);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Errors from the source or an observer are logged, and polling continues.
                    Log.e(TAG, "update task", e);
                } finally {
                    try {
                        // Sleeping in finally keeps the one-second pacing even after an exception;
                        // interrupts are ignored.
                        sleep(1000);
                    } catch (Exception exception) {
                    }
                }
            }
        }
    }
}
