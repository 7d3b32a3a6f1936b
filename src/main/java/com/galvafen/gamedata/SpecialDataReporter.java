/*
 * Holds reports of one special kind and writes them to the report table, keeping at most one
 * pending. The first report ever, tracked by a flag saved through GalvaFenSharedPUtils, is stored
 * at once. Each later report replaces any pending one, which is stored by flush or by a 60-second
 * timer started in the constructor. report, flush and the timer all synchronize on the instance.
 */
package com.galvafen.gamedata;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SpecialDataReporter {
	private static SpecialDataReporter instance;
	private Context context;
	/**
	 * True until init reads the saved flag.
	 */
	private boolean firstReport = true;
	private final String firstReportKey = "mark_first_report";
	/**
	 * Only the latest report is kept. For example, three reports between flushes store only the
	 * third.
	 */
	private Map<String, String> pendingData;

	public static SpecialDataReporter getInstance() {
		if (instance == null) {
			instance = new SpecialDataReporter();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Must run before report, which writes the flag through this context.
		firstReport = GalvaFenSharedPUtils.getBoolean(context, firstReportKey, true);
	}

	/**
	 * The first report is queued at once, later ones are kept until the next flush.
	 */
	public synchronized void report(Map<String, String> data) {
		pendingData = data;
		LogUtils.d("特殊数据添加：" + data);
		if (firstReport) {
			DatabaseManager.getInstance().getReportDao().insert(JSON.toJSONString(data));
			pendingData = null;
			firstReport = false;
			// Saved so that the immediate first report happens only once across launches.
			GalvaFenSharedPUtils.putBoolean(context, firstReportKey, firstReport);
		}
	}

	public synchronized void flush() {
		if (pendingData == null) {
			return;
		}
		DatabaseManager.getInstance().getReportDao().insert(JSON.toJSONString(pendingData));
		// Cleared after the insert so the timer does not store the same report again.
		pendingData = null;
	}

	public SpecialDataReporter() {
		ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Holds the reporter's lock, so a report made meanwhile is not cleared unstored.
				synchronized (SpecialDataReporter.this) {
					if (pendingData == null) {
						return;
					}
					DatabaseManager.getInstance().getReportDao().insert(JSON.toJSONString(pendingData));
					pendingData = null;
				}
			}
		}, 60L, 60L, TimeUnit.SECONDS);
	}
}
