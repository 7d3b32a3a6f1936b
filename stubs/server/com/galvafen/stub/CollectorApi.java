package com.galvafen.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Backend stand-in for the data collector (see BackendStub): server time, the client-IP lookup
 * (over HTTPS), the report endpoints, /additional and the websocket at /ws. The text frames the
 * websocket received are kept in wsMessages. The websocket is reached directly at wsUrl(), not
 * through the proxy.
 */
public class CollectorApi {
    public static final List<String> wsMessages = new CopyOnWriteArrayList<>();
    /** Each websocket handshake as "path Accept-Devices-header". */
    public static final List<String> wsHandshakes = new CopyOnWriteArrayList<>();
    /** The server ends of the open websockets. */
    public static final List<WebSocket> wsSockets = new CopyOnWriteArrayList<>();
    public static final BackendStub.Handler SERVER_TIME = new BackendStub.Handler() {
        @Override
        public MockResponse handle(RecordedRequest request, Map<String, String> form) {
            return new MockResponse().setBody(String.valueOf(System.currentTimeMillis()));
        }
    };
    public static final BackendStub.Handler REPORT = new BackendStub.Handler() {
        @Override
        public MockResponse handle(RecordedRequest request, Map<String, String> form) {
            // Tracks reports carry encrypted data and its key; the others carry plain fields.
            if ("Tracks".equals(form.get("ic")) && (isEmpty(form.get("data")) || isEmpty(form.get("secret")))) {
                return BackendStub.fail(400, "data and secret required");
            }
            if (form.isEmpty()) {
                return BackendStub.fail(400, "empty report");
            }
            JSONObject data = new JSONObject();
            data.put("fields", form.size());
            return BackendStub.ok(data);
        }
    };

    static void register(BackendStub stub) {
        stub.route(Constant.DATA.URL.GET_SEVER_TIME, SERVER_TIME);
        stub.route("/tools/clientip", new BackendStub.Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, Map<String, String> form) {
                // the caller's address: MockWebServer serves each connection on a thread named
                // "MockWebServer <caller's host/address:port>"
                String name = Thread.currentThread().getName();
                return new MockResponse().setBody(name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf(':')));
            }
        });
        stub.route(Constant.DATA.URL.REPORT_GENEROUS, REPORT);
        stub.route(Constant.DATA.URL.REPORT_TIMELY, REPORT);
        stub.route("/additional", new BackendStub.Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, Map<String, String> form) {
                JSONArray records = JSON.parseArray(form.get("additional_records"));
                if (records == null || form.get("device_biz_data") == null) {
                    return BackendStub.fail(400, "additional_records and device_biz_data required");
                }
                JSONObject data = new JSONObject();
                data.put("accepted", records.size());
                return BackendStub.ok(data);
            }
        });
        stub.route("/ws", new BackendStub.Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, Map<String, String> form) {
                wsHandshakes.add(request.getPath() + " " + request.getHeader("Accept-Devices"));
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        wsSockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        wsMessages.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        wsSockets.remove(webSocket);
                        webSocket.close(code, null);
                    }
                });
            }
        });
    }

    /** The websocket address to hand the SDK (as the settings' linkStatsUrl). */
    public static String wsUrl() {
        BackendStub stub = BackendStub.start();
        return "ws://" + stub.server().getHostName() + ":" + stub.server().getPort() + "/ws";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
