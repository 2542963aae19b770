package com.pelrilia.probeconnect.net.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrilia.probeconnect.net.ProbeConnectionType;
import com.pelrilia.probeconnect.net.ProbeDataReceiver;
import com.pelrilia.probeconnect.net.TcpProbeDataReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * a probe data service, runs the probe data receiver.
 */
public class ProbeDataService extends Service implements Runnable {

    private ProbeDataReceiver worker;
    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The worker and pool of an earlier start are stopped first, so their threads end.
        if (worker != null)
            worker.stop();
        if (executor != null)
            executor.shutdownNow();
        try {
            ProbeDataReceiver fhrReceiver1 = null;
            // The type is fixed to PROBE_TCP, so this always builds a TcpProbeDataReceiver. If
            // that throws, worker keeps its earlier, stopped value.
            switch (ProbeConnectionType.PROBE_TCP) {
                case PROBE_TCP:
                    fhrReceiver1 = new TcpProbeDataReceiver();
                    break;
            }
            worker = fhrReceiver1;
        } catch (Exception e) {
        }
        executor = Executors.newFixedThreadPool(3);
        executor.execute(this);
        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);//START_NOT_STICKY
    }

    @Override
    public void run() {
        if (worker != null) {
            // start() runs on a pool thread, off the main thread that calls onStartCommand.
            worker.start();
        }
    }

    @Override
    public void onDestroy() {
        if (worker != null) {
            worker.stop();
        }
        executor.shutdownNow();
        super.onDestroy();
    }
}
