/*
 * Declares the game data API that GameData implements: setup, event and tag reporting, ad poster
 * steps, lifecycle hooks, WebSocket control and sending, plus queries for init state and
 * server-adjusted time.
 */
package com.galvafen.gamedata;

import android.app.Activity;

import com.galvafen.gamedata.ad.ADStatus;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.sdk.common.bean.UserExtraData;

/**
 * Game data API. GalvaFenGameData exposes it through a proxy that queues addPoster calls made before
 * initialization completes.
 */
public interface IGameData {
	/**
	 * Must be called before the other methods; GameData's completion steps run later on a pool
	 * thread.
	 */
	void init(Activity activity, ConfigParams configParams);

	<T extends UserExtraData> void addGameDataEvent(T cpUserExtraData);

	void addTag(int key);

	void addTag(int key, String description);

	void addTag(int key, boolean show);

	void addError(String error);

	void addPoster(ADStatus step, String adId, String showId, String serverSid, String userId);

	<T extends BatchEventModel> void addBatchDataEvent(T batchEventModel);

	void addBatchDataEvent(String eventCode, String eventData);

	void onStart();

	void onStop();

	void onResume();

	void onPause();

	void onDestroy();

	void wsConnection(int socketSupport, String serverUrl);

	void wsSend(int opCode);

	void wsSend(String message);

	/**
	 * Becomes true only after the server time, client IP and GPU info are all stored.
	 */
	boolean isInitComplete();

	/**
	 * Device time shifted by the stored server offset.
	 */
	long now();
}
