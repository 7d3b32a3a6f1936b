/*
 * Uploads the events that EventCache stored while the socket was down. start, called from
 * EventCache.flushAndStartSupply, schedules SupplyJob. The job posts buildReport's JSON to the
 * collector's HTTP endpoint and clears the stored events only after a non-empty response, so a
 * failed round leaves them for the next run.
 */
package com.galvafen.gamedata.socket;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SupplyManager {

    private static final String LOG_TAG = "SocketClientMgr";
    /**
     * Uses the same host as the web socket, over plain HTTP.
     */
    private static final String url = "http://" + WebSocketManager.HOST + "/additional";
    private static SupplyManager instance;
    private ScheduledExecutorService executor;
    /**
     * Only the latest scheduled run is kept, and stop cancels that one.
     */
    private ScheduledFuture<?> future;

    // 首次运行延迟10s
    private static final long INITIAL_DELAY_SECONDS = 10;
    // 补充定时器周期
    private static final long PERIOD_SECONDS = 20;

    private SupplyManager() {
        this.executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    }

    public static synchronized SupplyManager getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new SupplyManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        if (executor != null) {
            // The first upload comes 10s after start, then 20s pass between the end of one run and
            // the start of the next.
            future = executor.scheduleWithFixedDelay(new SupplyJob(), INITIAL_DELAY_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    public void stop() {
        if (future == null || future.isCancelled()) {
            return;
        }
        Log.d(LOG_TAG, "SupplyJob stop");
        future.cancel(false);
    }

    class SupplyJob implements Runnable {
        @Override
        public void run() {
            try {
                JSONObject data = EventCache.getInstance().buildReport();
                // Null means nothing is stored, so no request is made.
                if (data == null || data.isEmpty()) {
                    return;
                }

                // This is a blocking call on the scheduler thread, and the next run waits for it
                // because the delay counts from the end of this run.
                String httpResponse = HttpUtil.getInstance().httpSynPostJson(url, data);
                // An empty response keeps the stored events, so the next run sends them again.
                if (StringUtils.isEmpty(httpResponse)) {
                    LogUtils.d("SupplyJob : httpResponse is empty ,return ");
                    return;
                }
                EventCache.getInstance().clearCache();
            } catch (Exception e) {
                // Caught so that the fixed-delay schedule keeps running after an HTTP or parse
                // failure.
                e.printStackTrace();
            }
        }
    }

}
