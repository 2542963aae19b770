package com.pelrilia.probeconnect.net;

/**
 * A command waiting for its ask response. Once timer is started, onTimeout runs after retryCount
 * intervals of intervalMs unless cancelled is set first; sentCount counts the intervals passed.
 */
public abstract class AskTask {
    public volatile boolean cancelled = false;
    public int retryCount = 0;
    public int intervalMs = 0;
    public volatile int sentCount = 0;
    public final Thread timer = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (sentCount < retryCount) {
                    Thread.sleep(intervalMs);
                    if (cancelled) {
                        return;
                    }
                    sentCount++;
                }
            } catch (InterruptedException e) {
                return;
            }
            if (!cancelled) {
                onTimeout();
            }
        }
    });

    protected AskTask() {
        timer.setDaemon(true);
    }

    public abstract void onTimeout();
}
