/*
 * Tests the AudioService singleton by collecting every byte written to any shadow AudioTrack into
 * one buffer and comparing it with what was queued. played(n) waits for the buffer to reach n
 * bytes and returns a copy of it, so each check sees everything played since the test began.
 * Because the service is a singleton, every test ends by calling CloseSound.
 */
package com.pelrilia.probeconnect.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** AudioService queues audio and plays it through an AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The listener runs on the playback thread while the test reads the buffer on its own thread,
     * so both lock on the buffer.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        AudioService.getInstance().CloseSound();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * Waits up to 3 s for the target size, then 200 ms more so that bytes beyond it also show. It
     * never fails on its own; callers check the length. For example, after stop, played(3201)
     * returning 3200 bytes shows that nothing more was played.
     */
    private byte[] played(int atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            synchronized (played) {
                if (played.size() >= atLeast) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        Thread.sleep(200);
        synchronized (played) {
            return played.toByteArray();
        }
    }

    /**
     * Gives distinct, order-sensitive patterns; for example bytes(3, 1) is {1, 8, 15}, and each
     * value wraps as a byte.
     */
    private static byte[] bytes(int count, int first) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) (first + i * 7);
        }
        return data;
    }

    @Test
    public void playedDataReachesTheTrackInOrderUntilStopped() throws Exception {
        AudioService service = AudioService.getInstance();
        service.initSound();
        service.play();
        byte[] first = bytes(1600, 1);
        byte[] second = bytes(1600, 3);
        service.setData(first, first.length);
        played(1600);
        service.setData(second, second.length);
        byte[] expected = Arrays.copyOf(first, 3200);
        System.arraycopy(second, 0, expected, 1600, 1600);
        // The two blocks must reach the track in the order they were queued.
        assertArrayEquals(expected, played(3200));

        // After stop, newly queued data must not be played.
        service.stop();
        service.setData(first, first.length);
        assertEquals(3200, played(3201).length);

        // Closing and initializing again must give a working player, which brings the total to
        // 4800 bytes.
        service.CloseSound();
        service.initSound();
        service.play();
        service.setData(second, second.length);
        assertEquals(4800, played(4800).length);
    }

    @Test
    public void aSecondInitPlaysAndStopEndsThePlaybackThread() throws Exception {
        AudioService service = AudioService.getInstance();
        // A second initSound must leave a single working player.
        service.initSound();
        service.initSound();
        service.play();
        byte[] data = bytes(1600, 9);
        service.setData(data, data.length);
        assertArrayEquals(data, played(1600));

        service.stop();
        Thread.sleep(300);
        // Looks across all live threads, so a playback thread left running by any AudioPlayer
        // would fail the check.
        long playing = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof AudioPlayer.PlayAudioThread).count();
        assertEquals(0, playing);
    }

    @Test
    public void theQueueKeepsTheNewestBytesUpToItsCapacity() throws Exception {
        AudioService service = AudioService.getInstance();
        service.initSound();
        service.play();
        byte[] data = bytes(5000, 5);

        // Of the 5000 bytes queued at once, the track must get only the last 4000: bytes 1000 to
        // 4999. The oldest 1000 are dropped to fit the queue's capacity.
        service.setData(data, data.length);
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 5000), played(4000));
    }
}
