package com.pelrilia.probeconnect.net.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrilia.probeconnect.net.ProbeHandShake;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * a probe handshake service, prepared to start handshake.
 */
public class ProbeHandShakeService extends Service {

    private ExecutorService executor;
    private ProbeHandShake handShake;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handshake and pool of an earlier start are closed first, so their loop ends.
        release();
        try {
            // The service is passed in as the handshake's context. If construction throws,
            // handShake keeps its earlier, closed value.
            handShake = new ProbeHandShake(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor = Executors.newFixedThreadPool(3);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (handShake != null) {
                    // A local copy keeps the loop on one handshake object even if a later start
                    // reassigns the field.
                    ProbeHandShake shake = handShake;
                    if (shake.socket != null) {
                        while (!shake.stopped) {
                            try {
                                // Closing the socket in onDestroy ends this blocking receive with
                                // an exception. The loop then sees stopped and exits.
                                shake.socket.receive(shake.packet);
                                byte[] data = shake.packet.getData();

                                // Each datagram goes to the handshake's own executor, so this loop
                                // returns straight to receive.
                                shake.executor.execute(shake.new HandShakeTask(data));
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });

        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);//START_NOT_STICKY
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (handShake != null) {
            // stopped must be set before close, so the receive loop exits instead of retrying.
            handShake.stopped = true;
            if (handShake.socket != null)
                handShake.socket.close();
        }
        if (executor != null)
            executor.shutdownNow();
    }
}
