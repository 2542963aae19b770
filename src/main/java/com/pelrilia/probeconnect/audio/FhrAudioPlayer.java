/*
 * Singleton that creates one streaming AudioTrack when the class loads (4000 Hz, mono, 16-bit,
 * twice the minimum buffer) and writes incoming buffers straight to it. setData only writes
 * between play and stop. After release the track is null, every method returns early, and nothing
 * in this class creates a new track.
 */
package com.pelrilia.probeconnect.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class FhrAudioPlayer {
    private static FhrAudioPlayer mFhrAudioPlayer = new FhrAudioPlayer();
    public AudioTrack mAudioPlayer = null;
    /**
     * Gates setData: false before play and after stop.
     */
    private boolean isAudioPlay = false;


    private FhrAudioPlayer() {
        int minBufSize = AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize * 2, AudioTrack.MODE_STREAM);
        // A volume of 1 is full gain.
        mAudioPlayer.setVolume(1);
    }

    public static FhrAudioPlayer getInstance() {
        return mFhrAudioPlayer;
    }

    public void stop() {
        if (null == mAudioPlayer) {
            return;
        }
        mAudioPlayer.stop();
        isAudioPlay = false;
    }

    /**
     * isAudioPlay is left as it is, but setData checks for a null track first.
     */
    public void release() {
        if (null == mAudioPlayer) {
            return;
        }
        mAudioPlayer.stop();
        mAudioPlayer.release();
        mAudioPlayer = null;
    }

    public void play() {
        if (null == mAudioPlayer) {
            return;
        }
        mAudioPlayer.play();
        isAudioPlay = true;
    }

    public void setData(byte[] buffer, int length) {
        if (null == mAudioPlayer) {
            return;
        }
        // Writes go straight to the track in stream mode and are dropped while not playing.
        if (isAudioPlay) {
            mAudioPlayer.write(buffer, 0, length);
        }
    }
}
