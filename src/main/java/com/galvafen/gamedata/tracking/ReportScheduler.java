/*
 * Periodically uploads stored tracking records. start schedules UploadTask to run one second after
 * the call, then fifteen seconds after each run finishes. Each run asks TagUploader for an
 * encrypted parameter map and posts it synchronously to the report URL. TagUploader deletes the
 * sent records only when the JSON reply has status 200. Any other outcome leaves the records
 * stored for a later run. Exceptions are printed rather than thrown, which keeps the fixed-delay
 * task from being cancelled.
 */
package com.galvafen.gamedata.tracking;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReportScheduler {

    private ScheduledExecutorService scheduler;

    public static synchronized ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    private ReportScheduler() {
        // Sized to one core thread per available processor. The single fixed-delay task still
        // never overlaps itself.
        scheduler = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    }

    private static final long INITIAL_DELAY_SECONDS = 1;
    private static final long PERIOD_SECONDS = 15;
    private static ReportScheduler instance;

    public void start() {
        scheduler.scheduleWithFixedDelay(new UploadTask(), INITIAL_DELAY_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    class UploadTask implements Runnable {
        @Override
        public void run() {
            try {
                Map<String, String> params = TagUploader.getInstance().buildReportParams();
                // An empty map means there were no stored records or building failed, so nothing
                // is posted.
                if (params.isEmpty()) {
                    return;
                }

                String httpResponse = HttpUtil.getInstance().httpSynPost(Constant.DATA.URL.REPORT_GENEROUS,params);

                if (StringUtils.isEmpty(httpResponse)) {
                    LogUtils.d("TagScheduleJob : httpResponse is empty ,return ");
                    return;
                }

                JSONObject jsonResponse = JSON.parseObject(httpResponse);
                if (jsonResponse.containsKey("status") && jsonResponse.getInteger("status") == 200) {
                    TagUploader.getInstance().onUploadSuccess();
                } else {
                    LogUtils.d("TagScheduleJob : httpResponse status is not 200 ,buffer datas will not be cleared ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
