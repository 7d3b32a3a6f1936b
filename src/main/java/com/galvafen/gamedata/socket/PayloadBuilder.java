/*
 * Builds the JSON pieces that the socket code sends and caches. Operation payloads carry an
 * op_type and a random log_id, and they are wrapped with a scene of "online" into a string for
 * WebSocketManager.send. getCommonParams joins app ids and device ids read from DataBaseParam. It
 * is used as the socket's Accept-Devices header and, with session_id removed, as the device part
 * of EventCache's report.
 */
package com.galvafen.gamedata.socket;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GameData;
import com.galvafen.gamedata.model.DataBaseParam;
import com.galvafen.gamedata.utils.SessionIdProvider;

public class PayloadBuilder {

    /**
     * When EventCache flushes, it re-stamps only the events whose op_type equals this value.
     */
    public static final int TYPE_TIMED_EVENT = 10000;
    public static final int TYPE_SESSION_EVENT = 20000;
    public static final int TYPE_OTHER = 30000;

    //附加记录
    public static final String KEY_ADDITIONAL_RECORDS = "additional_records";
    //公共参数
    public static final String KEY_DEVICE_BIZ_DATA = "device_biz_data";
    //标识ID
    public static final String KEY_SESSION_ID = "session_id";

    //应用ID
    public static final String KEY_APP_ID = "app_id";
    //包ID
    public static final String KEY_PACKAGE_ID = "package_id";
    //渠道ID
    public static final String KEY_CHANNEL_ID = "channel_id";
    //子渠道ID
    public static final String KEY_GAME_CHANNEL_ID = "game_channel_id";

    //MAC
    public static final String KEY_MAC_ORIGINAL = "mac_original";
    //IEMI
    public static final String KEY_IEMI_ORIGINAL = "iemi_original";
    //设备ID
    public static final String KEY_OPENUDID_ORIGINAL = "openudid_original";
    //android_id
    public static final String KEY_ANDROID_ORIGINAL = "android_original";

    //时间戳
    public static final String KEY_TIMESTAMP = "timestamp";
    //具体操作类型
    public static final String KEY_OP_TYPE = "op_type";
    //log_id
    public static final String KEY_LOG_ID = "log_id";
    //场景
    public static final String KEY_SCENE = "scene";

    /**
     * The same DataBaseParam instance is read on every call rather than its values being copied at
     * construction.
     */
    private DataBaseParam params;
    private static PayloadBuilder instance;

    public PayloadBuilder() {
        this.params = DataBaseParam.getInstance();
    }

    public static synchronized PayloadBuilder getInstance() {
        if (instance == null) {
            instance = new PayloadBuilder();
        }
        return instance;
    }

    private String mergeWithScene(JSONObject data) {
        JSONObject root = new JSONObject();
        root.put(KEY_SCENE, "online");
        // scene is put first, so a scene key in data replaces "online".
        root.putAll(data);
        return root.toString();
    }

    public String buildOpPayload(int type) {
        JSONObject data = new JSONObject();
        data.put(KEY_OP_TYPE, type);
        // A fresh random log_id on each call keeps two payloads of the same type distinct.
        data.put(KEY_LOG_ID, SessionIdProvider.randomUuid());

        return mergeWithScene(data);
    }

    public String buildPayload(JSONObject data) {
        return mergeWithScene(data);
    }

    public JSONObject getCommonParams() {
        JSONObject data = new JSONObject();
        // Device ids are put after app params, so a shared key would take the device value; the
        // two sets as written share no key.
        data.putAll(getAppParams());
        data.putAll(getDeviceIds());
        return data;
    }

    /**
     * 获取App数据
     */
    public JSONObject getAppParams() {
        JSONObject data = new JSONObject();
        // session_id is included here; EventCache.buildReport strips it, while the socket header
        // keeps it.
        data.put(KEY_SESSION_ID, SessionIdProvider.getSessionId());
        // Missing settings become empty strings rather than nulls, so every key is present in the
        // result.
        data.put(KEY_APP_ID, params.getString("data_key_game_app_id", ""));
        data.put(KEY_PACKAGE_ID, params.getString("data_key_package_id", ""));
        // channel_id comes from the master channel setting and game_channel_id from the plain
        // channel setting.
        data.put(KEY_CHANNEL_ID, params.getString("data_key_channel_master_id", ""));
        data.put(KEY_GAME_CHANNEL_ID, params.getString("data_key_channel_id", ""));

        return data;
    }

    public JSONObject getDeviceIds() {
        JSONObject data = new JSONObject();
        data.put(KEY_MAC_ORIGINAL, params.getString("data_key_mac", ""));
        data.put(KEY_IEMI_ORIGINAL, params.getString("data_key_imei", ""));
        data.put(KEY_OPENUDID_ORIGINAL, params.getString("data_key_devices_id", ""));
        data.put(KEY_ANDROID_ORIGINAL, params.getString("data_key_android_id", ""));

        return data;
    }

    public JSONObject getTimestampParams() {
        JSONObject data = new JSONObject();
        // Uses GameData's clock, the same one EventCache uses when stamping timed events.
        data.put(KEY_TIMESTAMP, GameData.getInstance().now());

        return data;
    }

}
