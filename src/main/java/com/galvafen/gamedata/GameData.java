/*
 * Implements the game data API. It sets up reporting, turns game, install, error, ad and batch
 * events into parameter maps routed by galvafen_data_type, and maps lifecycle callbacks to
 * tracking tags and WebSocket messages. init starts the database, report sender and modules, then
 * polls until the server time offset, client IP and GPU info are stored. At that point it marks
 * itself complete, starts the remaining schedulers and records install, reinstall or upgrade
 * events. Immediate events become records posted by ReportSendScheduler, batch events go to
 * BatchEventReporter, and immediate events of type 3 go to SpecialDataReporter.
 */
package com.galvafen.gamedata;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.ad.ADStatus;
import com.galvafen.gamedata.ad.GalvaFenPoster;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.model.DataType;
import com.galvafen.gamedata.socket.EventCache;
import com.galvafen.gamedata.socket.PayloadBuilder;
import com.galvafen.gamedata.socket.WebSocketManager;
import com.galvafen.gamedata.tracking.EventTracker;
import com.galvafen.gamedata.tracking.ReportScheduler;
import com.galvafen.gamedata.utils.ModuleManager;
import com.galvafen.gamedata.utils.ReportParamBuilder;
import com.galvafen.gamedata.utils.SessionIdProvider;
import com.galvafen.gamedata.utils.db.DatabaseManager;
import com.galvafen.gamedata.utils.gpu.GpuGLSurfaceView;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.common.manager.thread.CloseAbleRunnable;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.MapUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameData implements IGameData {
	public static GameData instance;
	/**
	 * Held weakly, so this singleton does not keep the activity alive.
	 */
	private WeakReference<Activity> wrActivity;
	/**
	 * Read through isInitComplete by the GalvaFenGameData proxy to decide whether to queue
	 * addPoster.
	 */
	private boolean isInitComplete = false;
	private ConfigParams configParams;

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	/**
	 * initServerBaseParams stores an offset of 0 when the server time cannot be read, so a failed
	 * time request does not block completion.
	 */
	private boolean initCompleted() {
		return DataBaseParam.getInstance().containsKey("data_key_time_offset") &&
				DataBaseParam.getInstance().containsKey("data_key_ipa_address") &&
				DataBaseParam.getInstance().containsKey("data_key_gpu_render") &&
				DataBaseParam.getInstance().containsKey("data_key_gpu_vendor");
	}

	@Override
	public void init(Activity activity, ConfigParams configParams) {
		LogUtils.d("GalvaFenGameData init start!");
		addTag(1101);
		// Must be set before initGPUInfo, which reaches the activity through getContext; otherwise
		// getContext would end the process.
		wrActivity = new WeakReference<>(activity);
		this.configParams = configParams;
		initGPUInfo();
		initServerBaseParams();
		// The database is initialized before ReportSendScheduler starts polling it and before any
		// completion step inserts records.
		DatabaseManager.getInstance().init(activity);
		ReportSendScheduler.getInstance().startSending();
		SpecialDataReporter.getInstance().init(activity);
		ModuleManager.getInstance().start();
		// polls until the server time, client ip and GPU info are known
		ThreadPoolManager.getInstance().scheduleWithFixedDelayCloseAble(new CloseAbleRunnable() {
			@Override
			public void run() {
				if (!initCompleted()) {
					return;
				}
				addTag(1103);
				// Set before the completion steps so that the GalvaFenGameData proxy stops queueing
				// addPoster calls from now on.
				isInitComplete = true;
				DatabaseManager.getInstance().getTagDao().flushPending();
				ReportScheduler.getInstance().start();
				EventCache.getInstance().flushAndStartSupply();
				addInstallEvent();
				// Uses the activity passed to init directly, not the weak reference. Status 2 adds
				// a reinstall event, 3 adds an upgrade event, and any other value adds nothing
				// beyond the install event.
				int installStatus = ApkInstallStateUtils.getInstallStatusByKey("galvafen:apk:meta:info", activity);
				switch (installStatus) {
					case 2:
						addReinstallEvent();
						break;
					case 3:
						addUpgradeEvent();
						break;
					default:
						break;
				}
				turnOff();
			}
		});
		LogUtils.d("GalvaFenGameData init success!");
	}

	/**
	 * If init has not run or the activity has been collected, this logs the calling stack and
	 * calls System.exit(0) instead of returning null.
	 */
	public Activity getContext() {
		if (wrActivity == null || wrActivity.get() == null) {
			LogUtils.e("The main actvity was destroyed!");
			LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
			System.exit(0);
		}
		return wrActivity.get();
	}

	private void initGPUInfo() {
		// Adds a 1x1 view with background color 0 (transparent) to the decor view. Android allows
		// this only on the UI thread, so init must be called there.
		ViewGroup rootView = (ViewGroup) getContext().getWindow().getDecorView();
		GpuGLSurfaceView gpuGLSurfaceView = new GpuGLSurfaceView(getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, 1);
		gpuGLSurfaceView.setBackgroundColor(0);
		gpuGLSurfaceView.setLayoutParams(layoutParams);
		rootView.addView(gpuGLSurfaceView);
	}

	private void initServerBaseParams() {
		// Each request runs on its own pool thread, so init does not wait for either one.
		ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
			@Override
			public void run() {
				String res = HttpUtil.getInstance().httpSynGet(Constant.DATA.URL.GET_SEVER_TIME, new HashMap<>());
				// A response that cannot be read as a long yields the fallback -1, which is
				// treated as failure.
				long serverTime = DataFormatUtils.obj2Basis(res, -1L);
				if (serverTime == -1) {
					DataBaseParam.getInstance().put("data_key_time_offset", 0);
					return;
				}
				// For example, a server time of 1000500 and a device time of 1000000 store an
				// offset of 500, which now() adds back.
				long offset = serverTime - DeviceUtils.now();
				DataBaseParam.getInstance().put("data_key_time_offset", offset);
			}
		});

		ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
			@Override
			public void run() {
				String res = HttpUtil.getInstance().httpSynGet("https://analytics.gamestudio.example/tools/clientip", new HashMap<>());
				// The raw response body is stored as the address.
				DataBaseParam.getInstance().put("data_key_ipa_address", res);
			}
		});
	}

	@Override
	public <T extends UserExtraData> void addGameDataEvent(T userExtraData) {
		addData(ReportParamBuilder.buildRoleParams(userExtraData));
	}

	@Override
	public void addTag(int key) {
		EventTracker.track(key);
	}

	@Override
	public void addTag(int key, String description) {
		EventTracker.trackWithDescription(key, description);
	}

	@Override
	public void addTag(int key, boolean show) {
		EventTracker.trackWithFlag(key, show);
		// Key 1000 also queues a timed event on EventCache with a new log id, the session id and
		// the current device time.
		if (key == 1000) {
			com.alibaba.fastjson.JSONObject event = new com.alibaba.fastjson.JSONObject();
			event.put("log_id", SessionIdProvider.randomUuid());
			event.put("op_type", PayloadBuilder.TYPE_TIMED_EVENT);
			event.put("session_id", SessionIdProvider.getSessionId());
			// Uses device time, not now(), so the server offset is not applied here.
			event.put("timestamp", DeviceUtils.now());
			EventCache.addEvent(event.toJSONString());
		}
	}

	public ConfigParams getConfigParams() {
		return this.configParams;
	}

	private void addInstallEvent() {
		// The stored flag limits the install event to once per app data. It is written only after
		// addData has queued the event.
		if (GalvaFenSharedPUtils.getBoolean(getContext(), "GalvaFenInstallReported", false)) {
			LogUtils.d("安装事件已经添加");
			return;
		}
		addTag(1104);
		addData(ReportParamBuilder.buildInstallParams(new HashMap<>()));
		GalvaFenSharedPUtils.putBoolean(getContext(), "GalvaFenInstallReported", true);
		addTag(1105);
	}

	private void addReinstallEvent() {
		Map<String, String> eventMap = new HashMap<>();
		LogUtils.i("call allReinstallEvent");
		addData(ReportParamBuilder.buildReinstallParams(eventMap));
	}

	private void addUpgradeEvent() {
		LogUtils.i("call addUpgradeEvent");
		try {
			// Reads the JSON saved under the key ApkInstallStateUtils checked. An empty value or a
			// missing ver_name throws JSONException, and no upgrade event is added.
			String apkMetaInfo = GalvaFenSharedPUtils.getString(getContext(), "galvafen:apk:meta:info", "");
			JSONObject metaInfo = new JSONObject(apkMetaInfo);
			addData(ReportParamBuilder.buildUpgradeParams(new HashMap<>(), metaInfo.getString("ver_name")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public, but not declared in IGameData, so the GalvaFenGameData proxy cannot reach it.
	 */
	public void addUpdateEvent(String version) {
		LogUtils.i("call addUpdateEvent:" + version);
		addData(ReportParamBuilder.buildUpdateParams(new HashMap<>(), version));
	}

	@Override
	public void addError(String error) {
		LogUtils.i("call addErrorEvent");
		Map<String, String> map = new HashMap<>();
		map.put("session_id", SessionIdProvider.getSessionId());
		map.put("exception_info", error);
		addData(ReportParamBuilder.buildExceptionParams(map));
	}

	public void addADEvent(String ad) {
		LogUtils.i("call addADEvent");
		// The ad string must be a JSON object; other JSON yields a value that the Map cast
		// rejects.
		addData(ReportParamBuilder.buildAdParams((Map) JSON.parse(ad)));
	}

	@Override
	public boolean isInitComplete() {
		return this.isInitComplete;
	}

	private void addData(Map<String, String> paramMap) {
		// Maps without galvafen_data_type are dropped. A type that matches neither IMMEDIATE nor
		// BATCH is ignored.
		if (paramMap == null || paramMap.size() == 0 || !paramMap.containsKey("galvafen_data_type")) {
			LogUtils.e("report data is null or report data sie 0");
			return;
		}
		if (paramMap.get("galvafen_data_type").equals(DataType.IMMEDIATE.getKey())) {
			// Immediate events of type "3" skip the report table and go through
			// SpecialDataReporter, which may hold them.
			if (paramMap.containsKey("type") && paramMap.get("type").equals("3")) {
				SpecialDataReporter.getInstance().report(paramMap);
			} else {
				// The whole map, marker included, is stored; ReportSendScheduler strips url and
				// galvafen_data_type before posting.
				DatabaseManager.getInstance().getReportDao().insert(JSON.toJSONString(paramMap));
			}
		} else if (paramMap.get("galvafen_data_type").equals(DataType.BATCH.getKey())) {
			// BatchEventReporter removes galvafen_data_type from this map before holding it.
			BatchEventReporter.getInstance().addEvent(paramMap);
		}
	}

	@Override
	public long now() {
		// The offset is 0 until the server time is known, so this equals device time before then.
		return DataBaseParam.getInstance().getLong("data_key_time_offset", 0L) + DeviceUtils.now();
	}

	@Override
	public void addPoster(ADStatus step, String adId, String showId, String serverSid, String userId) {
		// Before init completes, this is only reached through replay of the proxy's queue.
		GalvaFenPoster.getInstance().add(step, adId, showId, serverSid, userId);
	}

	@Override
	public <T extends BatchEventModel> void addBatchDataEvent(T batchEventModel) {
		// Both addBatchDataEvent overloads convert a BatchEventModel to a map and pass it through
		// the batch builder, so they yield events of the same shape.
		Map<String, String> eventMap = MapUtils.obj2map(batchEventModel);
		addData(ReportParamBuilder.buildBatchParams(eventMap));
	}

	@Override
	public void addBatchDataEvent(String eventCode, String eventData) {
		BatchEventModel batchEventModel = new BatchEventModel(eventCode, eventData);
		Map<String, String> eventMap = MapUtils.obj2map(batchEventModel);
		addData(ReportParamBuilder.buildBatchParams(eventMap));
	}

	@Override
	public void onStart() {
		EventTracker.track(9002);
		// onStart sends a TYPE_OTHER payload; onStop sends TYPE_SESSION_EVENT.
		String message = PayloadBuilder.getInstance().buildOpPayload(PayloadBuilder.TYPE_OTHER);
		WebSocketManager.getInstance().send(message);
	}

	@Override
	public void onResume() {
		EventTracker.track(9003);
	}

	@Override
	public void onPause() {
		EventTracker.track(9004);
		// Flushing here stores pending batch and special events on each pause, not only when their
		// timers fire.
		BatchEventReporter.getInstance().flushBatch();
		SpecialDataReporter.getInstance().flush();
	}

	@Override
	public void onStop() {
		EventTracker.track(9005);
		String message = PayloadBuilder.getInstance().buildOpPayload(PayloadBuilder.TYPE_SESSION_EVENT);
		WebSocketManager.getInstance().send(message);
	}

	@Override
	public void onDestroy() {
		EventTracker.track(9006);
		// The same pool runs the timers of BatchEventReporter, SpecialDataReporter and
		// ReportSendScheduler.
		ThreadPoolManager.getInstance().onDestroy();
		WebSocketManager.getInstance().disconnect();
	}

	@Override
	public void wsConnection(int socketSupport, String serverUrl) {
		WebSocketManager.getInstance().updateUrl(socketSupport, serverUrl);
	}

	@Override
	public void wsSend(int opCode) {
		String message = PayloadBuilder.getInstance().buildOpPayload(opCode);
		WebSocketManager.getInstance().send(message);
	}

	@Override
	public void wsSend(String message) {
		// message must be the text of a JSON object.
		com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
		String payload = PayloadBuilder.getInstance().buildPayload(jsonObject);
		WebSocketManager.getInstance().send(payload);
	}
}
