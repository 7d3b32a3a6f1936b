package com.galvafen.sdk.common.manager.thread;

import java.util.concurrent.Future;

/**
 * A periodic task that can stop its own schedule from inside run() with turnOff().
 */
public abstract class CloseAbleRunnable implements Runnable {

    private volatile Future<?> future;
    private volatile boolean off;

    void attach(Future<?> future) {
        this.future = future;
        if (off) {
            future.cancel(false);
        }
    }

    public void turnOff() {
        off = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(false);
        }
    }
}
