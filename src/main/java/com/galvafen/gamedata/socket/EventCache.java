/*
 * Collects event JSON objects that could not go over the socket and keeps them in shared
 * preferences as one JSON array string under a single key. addEvent holds events in a static
 * in-memory array until GameData reports its init complete, then merges them with the stored array
 * and saves the result. flushAndStartSupply does the same merge after stamping timed events, then
 * starts SupplyManager. SupplyManager's job reads the stored array through buildReport and deletes
 * it through clearCache once an upload gets a reply.
 */
package com.galvafen.gamedata.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GameData;
import com.galvafen.sdk.common.utils.LogUtils;

public class EventCache {

    private static final String EVENTS_KEY = "galvafen:ws:events";

    private static EventCache instance;
    /**
     * Shared by addEvent and flushToCache and emptied after each save, so it holds only events not
     * yet written.
     */
    private static JSONArray events = new JSONArray();

    public static synchronized EventCache getInstance() {
        if (instance == null) {
            instance = new EventCache();
        }
        return instance;
    }

    public static void addEvent(String event) {
        events.add(JSON.parseObject(event));
        // Before init the event stays in memory, and the first call after init writes it together
        // with the new one.
        if (!GameData.getInstance().isInitComplete()) {
            return;
        }

        if (!isCacheEmpty()) {
            String cache = SharedPrefHelper.getString(EVENTS_KEY);
            // New events come first, then the stored ones, e.g. memory [C] plus stored [A,B] is
            // saved as [C,A,B].
            events.addAll(JSONArray.parseArray(cache));
        }
        LogUtils.d("events#" + JSON.toJSONString(events));
        SharedPrefHelper.saveString(EVENTS_KEY, JSON.toJSONString(events));
        events.clear();
    }

    private static boolean isCacheEmpty() {
        return SharedPrefHelper.notContains(EVENTS_KEY);
    }

    private void flushToCache() {
        stampTimestamps();
        if (!isCacheEmpty()) {
            events.addAll(JSONArray.parseArray(SharedPrefHelper.getString(EVENTS_KEY)));
        }
        SharedPrefHelper.saveString(EVENTS_KEY, JSON.toJSONString(events));
        events.clear();
    }

    private void stampTimestamps() {
        for (int m = 0; m < events.size(); m++) {
            JSONObject event = events.getJSONObject(m);
            // Only events with op_type 10000 get the current time, replacing any timestamp they
            // carried; already stored events keep theirs.
            if (event.containsKey(PayloadBuilder.KEY_OP_TYPE)
                    && event.getIntValue(PayloadBuilder.KEY_OP_TYPE) == PayloadBuilder.TYPE_TIMED_EVENT) {
                event.put(PayloadBuilder.KEY_TIMESTAMP, GameData.getInstance().now());
            }
        }
    }

    public JSONObject buildReport() {
        // Null tells SupplyJob there is nothing to upload.
        if (isCacheEmpty()) return null;

        JSONObject result = new JSONObject();

        // 设备参数中去除session_id
        JSONObject deviceBizData = PayloadBuilder.getInstance().getCommonParams();
        deviceBizData.remove(PayloadBuilder.KEY_SESSION_ID);

        result.put(PayloadBuilder.KEY_ADDITIONAL_RECORDS, JSONArray.parseArray(SharedPrefHelper.getString(EVENTS_KEY)));
        result.put(PayloadBuilder.KEY_DEVICE_BIZ_DATA, deviceBizData);

        return result;
    }

    public void clearCache() {
        SharedPrefHelper.remove(EVENTS_KEY);
    }

    public void flushAndStartSupply() {
        flushToCache();
        SupplyManager.getInstance().start();
    }

}
