/*
 * Plays 16-bit PCM bytes by queueing them and letting a background thread drain the queue into a
 * streaming AudioTrack. Calls must come in order: setAudioParam, prepare (builds the track), play
 * (starts the thread), then setAudioData, with pause or stop ending the thread and release freeing
 * the track. setAudioData and the player thread share the byte queue and the ConditionVariable:
 * each push opens the condition, and the thread wakes, closes it again and writes everything
 * queued. The state field decides which calls start or stop the thread.
 */
package com.pelrilia.probeconnect.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.ConditionVariable;

/**
 * 音频播放类
 */
public class AudioPlayer {

    private static final String TAG = "edanx";
    // 播放状态定义
    class PlayState {
        public final static int MPS_UNINIT = 0;// 未初始化状态
        public final static int MPS_PREPARE = 1;// 准备状态
        public final static int MPS_PLAYING = 2;// 播放状态
        public final static int MPS_PAUSE = 3;// 暂停状态

    }

    // 播放线程定义
    class PlayAudioThread extends Thread {

        /**
         * One drain of the queue is copied here before the write; its length equals the capacity
         * given to the queue.
         */
        byte[] audioBuf = new byte[BUF_SIZE];

        public void run() {
            // The track is started on every new player thread, so resuming after pause starts it
            // again.
            m_audioTrack.play();

            // The exit flag is checked only after block() returns; stopThread opens the condition
            // so that a stopped thread wakes, and a thread that a new one replaced ends too.
            while (!m_bThreadExit && m_playAudioThread == this) {

                try {
                    // block waits until setAudioData or stopThread opens the condition; close
                    // re-arms it so the next pass waits again instead of looping without pause.
                    m_CV.block();
                    m_CV.close();

                    // Locks the thread object, the same object setAudioData locks while this
                    // thread is current, so no pushes land between reading the size and popping.
                    synchronized (this) {
                        int length = bufAudioData.Size();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                audioBuf[i] = bufAudioData.Pop();
                            }
                            // The bytes are written while the lock is still held, so a concurrent
                            // setAudioData waits until this write returns.
                            m_audioTrack.write(audioBuf, 0, length);
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends this thread without clearing m_playAudioThread or
                    // changing the play state.
                    break;
                }
            }

        }

    }


    /**
     * Holds the values passed to the AudioTrack constructor: rate, channel configuration and
     * encoding constants.
     */
    class AudioPara {
        int m_iFrequency;// 采样频率	
        int m_iChannel;	// 通道
        int m_iVolume;		//音量
        int m_iSampBit;    //采样位宽
    }
    private AudioPara m_audioParam;

    private AudioTrack m_audioTrack;	//音频输出对象

    private PlayAudioThread m_playAudioThread;	//音频播放线程类
    private final static int BUF_SIZE = 4000;
    /**
     * The queue's capacity is the same BUF_SIZE as the thread's copy buffer.
     */
    private BufQueue<Byte> bufAudioData = new BufQueue<Byte>(BUF_SIZE);
    private boolean m_bReady = false;	//是否已准备
    private boolean m_bThreadExit = false;	//退出标签
    /**
     * Set to twice the platform minimum buffer size and used as the track's buffer size.
     */
    private int m_iPrimePlaySize = 0;	//预播放大小
    private int m_iPlayState = PlayState.MPS_UNINIT;

    /**
     * Opened by setAudioData and stopThread; blocked on and closed only by the player thread.
     */
    public ConditionVariable m_CV = new ConditionVariable();

    public AudioPlayer() {
    }

    /**
     * Must run before prepare, which returns false while no parameters are set; channel and sample
     * width are AudioFormat constants.
     */
    public void setAudioParam(int iFrequency, int iChannel, int iSampBit) {
        m_audioParam = new AudioPara();
        m_audioParam.m_iFrequency = iFrequency;
        m_audioParam.m_iChannel = iChannel;
        m_audioParam.m_iSampBit = iSampBit;
    }

    /**
     * Data is dropped while no player thread exists, i.e. before play or after pause or stop;
     * otherwise all iLength bytes are pushed and one open wakes the thread to drain them together.
     */
    public void setAudioData(byte[] abufferData, int iLength) {
        if (null == m_playAudioThread) {
            return;
        }
        synchronized (m_playAudioThread) {
            for (int i = 0; i < iLength; i++) {
                bufAudioData.Push(abufferData[i]);
            }
        }
        m_CV.open();
    }

    public void setVolume(int iVolume) {
        // Maps a 0–100 percentage to a gain, e.g. 100 gives 1.0f and 50 gives 0.5f; nothing
        // happens before prepare has created the track.
        float fVolume = iVolume / 100.0f;
        if (null != m_audioTrack)
            m_audioTrack.setStereoVolume(fVolume, fVolume);
    }

    /**
     * Idempotent once ready; returns false if parameters are missing or track creation throws,
     * leaving the player unready.
     */
    public boolean prepare() {
        if (null == m_audioParam) {
            return false;
        }

        if (m_bReady) {
            return true;
        }

        try {
            //设置音频播放对象
            createAudioTrack();
        } catch (Exception e) {
            return false;
        }

        m_bReady = true;
        setPlayState(PlayState.MPS_PREPARE);
        return true;
    }

    /**
     * Stops the thread before releasing the track so the thread is told to end first; always
     * returns true, and a second call finds no track.
     */
    public boolean release() {
        stop();
        releaseAudioTrack();
        m_bReady = false;
        setPlayState(PlayState.MPS_UNINIT);
        return true;
    }

    /**
     * Starts a thread from the PREPARE or PAUSE state; when already playing it changes nothing but
     * still returns true.
     */
    public boolean play() {
        if (!m_bReady) {
            return false;
        }
        if (m_iPlayState == PlayState.MPS_PREPARE) {
            setPlayState(PlayState.MPS_PLAYING);
            startThread();
        } else if (m_iPlayState == PlayState.MPS_PAUSE) {
            setPlayState(PlayState.MPS_PLAYING);
            startThread();
        }

        return true;
    }

    /**
     * Only the thread is ended; the track keeps running and queued bytes stay in the queue for the
     * next thread.
     */
    public boolean pause() {
        if (!m_bReady) {
            return false;
        }
        if (m_iPlayState == PlayState.MPS_PLAYING) {
            setPlayState(PlayState.MPS_PAUSE);
            stopThread();
        }

        return true;
    }

    /**
     * Moves to PREPARE from any state, so play can start again afterwards; the track is not
     * stopped and the queue is not cleared.
     */
    public boolean stop() {
        if (!m_bReady) {
            return false;
        }

        setPlayState(PlayState.MPS_PREPARE);
        stopThread();

        return true;
    }

    private synchronized void setPlayState(int iPlayState) {
        m_iPlayState = iPlayState;
    }

    private void createAudioTrack() {
        // The track buffer is twice the minimum the platform reports for the same rate, channel
        // and encoding.
        m_iPrimePlaySize = 2 * AudioTrack.getMinBufferSize(m_audioParam.m_iFrequency, m_audioParam.m_iChannel, m_audioParam.m_iSampBit);
        // 注意该音频流类型，以及音频播放模式
        m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_audioParam.m_iFrequency, m_audioParam.m_iChannel, m_audioParam.m_iSampBit,
                m_iPrimePlaySize, AudioTrack.MODE_STREAM);
    }

    /**
     * Setting the field to null makes a repeated release do nothing.
     */
    private void releaseAudioTrack() {
        if (null != m_audioTrack) {
            m_audioTrack.stop();
            m_audioTrack.release();
            m_audioTrack = null;
        }
    }

    /**
     * A new thread is created only when none is current, and the exit flag is cleared first so the
     * new loop can run.
     */
    private void startThread() {
        if (null == m_playAudioThread) {
            m_bThreadExit = false;
            m_playAudioThread = new PlayAudioThread();
            m_playAudioThread.setPriority(Thread.MAX_PRIORITY);
            m_playAudioThread.start();
        }
    }

    /**
     * Clearing the reference and setting the flag both make the old loop's condition fail; opening
     * the condition wakes it so it reaches that check.
     */
    private void stopThread() {
        if (null != m_playAudioThread) {
            m_bThreadExit = true;
            m_playAudioThread = null;
            m_CV.open();
        }
    }
}
