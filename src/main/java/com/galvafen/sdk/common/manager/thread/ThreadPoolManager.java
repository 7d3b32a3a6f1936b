package com.galvafen.sdk.common.manager.thread;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One scheduled pool for timed work and one cached pool for one-off work.
 */
public class ThreadPoolManager {

    // the poll period of scheduleWithFixedDelayCloseAble, in ms
    private static final long CLOSEABLE_PERIOD_MS = 1000L;

    private static ThreadPoolManager instance;

    private ScheduledExecutorService scheduler;
    private ExecutorService executor;

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    private ThreadPoolManager() {
        scheduler = Executors.newScheduledThreadPool(4);
        executor = Executors.newCachedThreadPool();
    }

    public void scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        scheduler.scheduleAtFixedRate(guard(task), initialDelay, period, unit);
    }

    public void scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        scheduler.scheduleWithFixedDelay(guard(task), initialDelay, delay, unit);
    }

    /**
     * Runs task at once and then every second until it calls turnOff().
     */
    public void scheduleWithFixedDelayCloseAble(CloseAbleRunnable task) {
        task.attach(scheduler.scheduleWithFixedDelay(guard(task), 0, CLOSEABLE_PERIOD_MS, TimeUnit.MILLISECONDS));
    }

    public void executeRunnable(Runnable task) {
        executor.execute(guard(task));
    }

    /**
     * Shuts both pools; a later getInstance() starts fresh ones.
     */
    public void onDestroy() {
        synchronized (ThreadPoolManager.class) {
            scheduler.shutdownNow();
            executor.shutdownNow();
            instance = null;
        }
    }

    // an exception would silently end a periodic schedule, so it is logged and swallowed
    private static Runnable guard(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    LogUtils.e("task failed", t);
                }
            }
        };
    }
}
