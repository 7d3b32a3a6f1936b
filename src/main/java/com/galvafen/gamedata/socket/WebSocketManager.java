/*
 * Owns the socket client that carries event payloads. updateUrl, when the socket is enabled, can
 * replace the endpoint and then connects. send pushes a payload over the open connection or, when
 * there is none, reshapes it and hands it to EventCache for later HTTP upload. The listener ties
 * connection state to HeartbeatManager, starting pings on connect and stopping them on disconnect,
 * and reports failures to GameData.
 */
package com.galvafen.gamedata.socket;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GameData;
import com.galvafen.gamedata.socket.libs.LogHub;
import com.galvafen.gamedata.socket.libs.Response;
import com.galvafen.gamedata.socket.libs.SimpleListener;
import com.galvafen.gamedata.socket.libs.SocketClient;
import com.galvafen.gamedata.socket.libs.SocketListener;
import com.galvafen.gamedata.socket.libs.SocketSetting;
import com.galvafen.gamedata.utils.SessionIdProvider;
import com.galvafen.sdk.common.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WebSocketManager {

    private SocketClient client;
    private static final int SOCKET_OFF = 0;
    public static final String HOST = "collector.example:12345";
    /**
     * Static and replaced by updateUrl, so a new URL applies from the next connect.
     */
    private static String url = "ws://" + HOST + "/ws";

    private static WebSocketManager instance;

    private WebSocketManager() {
    }

    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    private SocketSetting buildConfig() {
        SocketSetting config = new SocketSetting();
        config.setConnectUrl(url);
        // Allows 15s to connect and 60s before the connection is treated as lost, with automatic
        // reconnect turned on.
        config.setConnectTimeout(15_000);
        config.setConnectionLostTimeout(60_000);
        config.setReconnectEnabled(true);

        Map<String, String> headers = new HashMap<>();
        JSONObject deviceData = PayloadBuilder.getInstance().getCommonParams();
        // The common params, session_id included, go with the handshake as one JSON string in a
        // header.
        headers.put("Accept-Devices", deviceData.toJSONString());
        config.setHttpHeaders(headers);
        return config;
    }

    public void updateUrl(int socketSupport, String socketUrl) {
        // 0 means the socket is off, so nothing connects and send keeps caching.
        if (socketSupport == SOCKET_OFF) {
            return;
        }

        // A null or empty URL keeps the current one, e.g. updateUrl(1, "") connects to the default
        // endpoint.
        if (!(socketUrl == null || "".equals(socketUrl))) {
            url = socketUrl;
        }
        connect();
    }

    public void send(String payload) {
        LogUtils.d("send message:" + payload);
        // The payload must be a JSON object string, as PayloadBuilder produces, because the
        // offline path parses it.
        if (client == null || !client.isConnected()) {
            JSONObject data = PayloadBuilder.getInstance().getTimestampParams();
            JSONObject event = JSONObject.parseObject(payload);
            // The scene wrapper is dropped and session_id is added; because event is merged after
            // the timestamp, a timestamp already in the payload wins.
            event.remove(PayloadBuilder.KEY_SCENE);
            event.put(PayloadBuilder.KEY_SESSION_ID, SessionIdProvider.getSessionId());
            data.putAll(event);
            // Passed as a string because addEvent parses its argument again.
            EventCache.addEvent(data.toJSONString());
        } else {
            client.send(payload);
        }
    }

    void connect() {
        // Each call builds a fresh config, so the current url and device params are read again.
        client = LogHub.init(buildConfig());
        client.start();

        LogHub.getDefault().addListener(listener);
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }

        return client.isConnected();
    }

    public void sendPing() {
        if (client == null || !client.isConnected()) {
            return;
        }

        // The heartbeat sends this plain text, not JSON.
        client.send("ping");
    }

    private SocketListener listener = new SimpleListener() {
        @Override
        public void onConnected() {
            LogUtils.d("onConnected");
            // Each connect schedules a new heartbeat job.
            HeartbeatManager.getInstance().start();
        }

        @Override
        public <T> void onMessage(ByteBuffer data, T userExtra) {
            LogUtils.d("onMessage(ByteBuffer, T):" + data);
        }

        @Override
        public <T> void onMessage(String feature, T userExtra) {
        }

        @Override
        public void onConnectFailed(Throwable e) {
            // A missing throwable is logged as "null" instead of causing a failure.
            String eMsg = e != null ? e.toString() : "null";
            LogUtils.d("onConnectFailed#" + eMsg);
            GameData.getInstance().addError("onConnectFailed#" + eMsg);
        }

        @Override
        public void onDisconnect() {
            HeartbeatManager.getInstance().stop();
        }

        @Override
        public void onSendDataError(Response.ErrorResponse errorResponse) {
            LogUtils.d("onSendDataError:" + errorResponse.toString());
            GameData.getInstance().addError("onSendDataError#" + errorResponse.toString());
            // Released only after its text has gone to both the log and GameData.
            errorResponse.release();
        }
    };

}
