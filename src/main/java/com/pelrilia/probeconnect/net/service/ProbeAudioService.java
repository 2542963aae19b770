package com.pelrilia.probeconnect.net.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrilia.probeconnect.init.PregSetting;
import com.pelrilia.probeconnect.net.ProbeAudioReceiver;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A probe audio data receiving service. Audio probe data pushed through UDP
 * protocol.
 *
 */
public class ProbeAudioService extends Service implements Runnable {

    /**
     * Static, so each start replaces the receiver that run() and onDestroy() see.
     */
    private static ProbeAudioReceiver audioReceiver;

    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A receiver and pool of an earlier start are closed first, so their loop ends.
        release();
        try {

                // If the constructor throws, audioReceiver keeps its earlier value: null on the
                // first start, else the closed receiver. run() then returns at once.
                audioReceiver = new ProbeAudioReceiver();

        } catch (Exception e) {
            e.printStackTrace();
        }

        executor = Executors.newFixedThreadPool(3);
        executor.execute(this);
        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);//START_NOT_STICKY
    }

    @Override
    public void run() {
        // A local copy keeps this loop on one receiver even if a later start reassigns the field.
        ProbeAudioReceiver receiver = audioReceiver;
        if (receiver != null) {
            if (receiver.socket != null) {
                while (!receiver.stopped) {
                    try {
                        // receive blocks. Closing the socket in onDestroy ends the wait with an
                        // IOException, and the loop then sees stopped and exits.
                        receiver.socket.receive(receiver.packet);
                        byte[] data = receiver.packet.getData();
                        // Packets are still read while audio is all off or demo mode is on, then
                        // dropped, so the socket keeps draining.
                        if (PregSetting.getInstance().getAudioSwitch() != PregSetting
                                .EAudioSwitch.ALL_OFF &&
                                !PregSetting.getInstance().getDemo())
                            receiver.executor.execute(receiver.new AudioTask(data));
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (audioReceiver != null) {
            // stopped must be set before close, so the loop exits rather than calling receive
            // again.
            audioReceiver.stopped = true;
            if (audioReceiver.socket != null)
                audioReceiver.socket.close();
        }

        if (executor != null)
            executor.shutdownNow();
    }
}
