/*
 * Posts stored report records to their URLs one at a time, from a background task with a
 * one-second gap between runs. Each run takes the next record and posts its fields without url and
 * galvafen_data_type. The record is deleted when the reply is non-empty JSON, when parsing or
 * posting throws, or when a failed reply comes once its try count has reached 5. Other failures
 * wait 6 seconds and leave the record for a later run. With no network, the record is left in
 * place.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.gamedata.utils.storage.db.model.ReportRecord;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReportSendScheduler {
	private static ReportSendScheduler instance;
	/**
	 * Try count at which a failed record is dropped instead of retried.
	 */
	private final int maxRetry = 5;
	private final int retryDelayMs = 6000;

	public static ReportSendScheduler getInstance() {
		if (instance == null) {
			instance = new ReportSendScheduler();
		}
		return instance;
	}

	public void startSending() {
		ThreadPoolManager.getInstance().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				ReportRecord task = DatabaseManager.getInstance().getReportDao().pollNext();
				if (task == null) {
					return;
				}
				try {
					if (DeviceUtils.isNetworkAvailable(GameData.getInstance().getContext())) {
						String taskData = task.getData();
						// fastjson returns an unchecked Map; every field is posted as a form
						// parameter.
						Map<String, String> map = JSON.parseObject(taskData, Map.class);
						String url = map.get("url");
						map.remove("url");
						map.remove("galvafen_data_type");
						String response = HttpUtil.getInstance().httpSynPost(url, map);
						if (StringUtils.isEmpty(response) || !DataFormatUtils.isParesJSON(response)) {
							if (task.getReportCount() >= maxRetry) {
								DatabaseManager.getInstance().getReportDao().deleteById(task.getId());
								return;
							}
							// pollNext has counted this try; the record stays for the next one.
							Thread.sleep(retryDelayMs);
							return;
						}
						DatabaseManager.getInstance().getReportDao().deleteById(task.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A record that cannot be parsed or posted is dropped rather than retried
					// forever.
					DatabaseManager.getInstance().getReportDao().deleteById(task.getId());
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
	}
}
