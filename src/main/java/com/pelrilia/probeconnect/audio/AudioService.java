/*
 * Singleton that owns at most one AudioPlayer set to 4000 Hz, mono, 16-bit output and forwards
 * play, stop and data to it. initSound must run before the other calls; every call returns quietly
 * when no player exists.
 */
package com.pelrilia.probeconnect.audio;

import android.media.AudioFormat;

/**
 * 音频播放操作类
 */
public class AudioService {
    public AudioPlayer m_audioPlayer = null;

    private final int outputType = 0;
    private final int frequence = 3;
    /**
     * Created eagerly when the class loads.
     */
    private static AudioService mAudioService = new AudioService();

    private AudioService() {
    }

    public static AudioService getInstance() {
        return mAudioService;
    }

    /**
     * Each init builds a new player with its own track; CloseSound releases the current one.
     */
    public void initSound() {

        m_audioPlayer = new AudioPlayer();

        // 4000 Hz, mono, 16-bit samples.
        m_audioPlayer.setAudioParam(4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The prepare result is ignored; if it fails, the player's play returns false and its data
        // is dropped.
        m_audioPlayer.prepare();
        // 100 maps to a gain of 1.0f.
        m_audioPlayer.setVolume(100);
    }

    /**
     * After this, play, stop and setData do nothing until initSound builds a new player.
     */
    public void CloseSound() {
        if (null == m_audioPlayer)
            return;
        m_audioPlayer.release();
        m_audioPlayer = null;
    }

    public void play() {
        if (null == m_audioPlayer)
            return;
        m_audioPlayer.play();
    }

    public void stop() {
        if (null == m_audioPlayer)
            return;
        m_audioPlayer.stop();
    }

    public void setData(byte[] audioBuf, int iAudioBufLen) {
        if (null == m_audioPlayer) {
            return;
        }
        m_audioPlayer.setAudioData(audioBuf, iAudioBufLen);
    }

}
