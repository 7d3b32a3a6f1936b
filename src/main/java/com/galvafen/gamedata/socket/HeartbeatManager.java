/*
 * Sends a ping over the web socket on a fixed schedule while the connection is up.
 * WebSocketManager's listener calls start on connect and stop on disconnect. Each run calls
 * sendPing, which does nothing when no client is connected.
 */
package com.galvafen.gamedata.socket;

import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatManager {

    private static final String LOG_TAG = "SocketClientMgr";

    private static HeartbeatManager instance;
    private ScheduledExecutorService executor;
    /**
     * Holds only the latest scheduled run, so stop cancels the job from the most recent start.
     */
    private ScheduledFuture<?> future;

    // 首次运行延迟10s
    private static final long INITIAL_DELAY_SECONDS = 10;
    // 心跳定时器周期
    private static final long PERIOD_SECONDS = 10;

    private HeartbeatManager() {
        this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    }

    public static synchronized HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        if (executor != null) {
            // The first ping comes 10s after start, then 10s pass between the end of one run and
            // the start of the next.
            future = executor.scheduleWithFixedDelay(new PulseJob(), INITIAL_DELAY_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    public void stop() {
        if (future == null || future.isCancelled()) {
            return;
        }
        Log.d(LOG_TAG, "PulseJob stop");
        // Passing false lets a ping already in progress finish instead of interrupting it.
        future.cancel(false);
    }

    class PulseJob implements Runnable {
        @Override
        public void run() {
            try {
                WebSocketManager.getInstance().sendPing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
