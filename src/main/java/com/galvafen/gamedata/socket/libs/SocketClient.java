/*
 * Wraps one OkHttp WebSocket connection built from a SocketSetting and passes its events to every
 * registered SocketListener. start opens a connection and is called again for each reconnect,
 * reusing one OkHttpClient. The Callback ignores open, failure and close events from any socket
 * but the most recently opened one, and it maintains the connected flag. After a failed connect or
 * a lost connection, it calls start again after five seconds if reconnect is enabled and
 * disconnect was not called. send reports a failed send to every listener instead of throwing.
 */
package com.galvafen.gamedata.socket.libs;

import com.galvafen.gamedata.socket.libs.logging.LogFacade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Thin client over OkHttp's WebSocket, configured by a SocketSetting.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static final long RECONNECT_DELAY_MS = 5000;
    /**
     * One scheduler thread shared by all clients, used only for delayed reconnects.
     */
    private static final ScheduledExecutorService reconnector = Executors.newSingleThreadScheduledExecutor();

    private final SocketSetting setting;
    private final List<SocketListener> listeners = new CopyOnWriteArrayList<>();
    private OkHttpClient okHttpClient;
    private WebSocket webSocket;
    /**
     * Written from OkHttp's callback thread, the reconnect thread and callers; volatile makes each
     * write visible to the other threads.
     */
    private volatile boolean connected;
    private volatile boolean stopped;
    private final Callback callback = new Callback();

    public SocketClient(SocketSetting setting) {
        this.setting = setting;
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        // Clears stopped, so a client stopped by disconnect can be started again and reconnects
        // resume.
        stopped = false;
        // Built once per client, so later changes to the timeouts in setting do not affect
        // reconnects.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .pingInterval(setting.getConnectionLostTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        Request.Builder request = new Request.Builder().url(setting.getConnectUrl());
        for (Map.Entry<String, String> header : setting.getHttpHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        LogFacade.debug(TAG, "connect " + setting.getConnectUrl());
        // Once webSocket is replaced, open and failure events from earlier sockets fail the
        // identity checks in Callback.
        webSocket = okHttpClient.newWebSocket(request.build(), callback);
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String text) {
        WebSocket ws = webSocket;
        // Fails when not connected, when no socket exists yet, or when OkHttp's send returns
        // false. In each case every listener gets an ErrorResponse whose reason is not connected.
        if (!connected || ws == null || !ws.send(text)) {
            for (SocketListener l : listeners) {
                l.onSendDataError(new Response.ErrorResponse(text, "not connected"));
            }
        }
    }

    public synchronized void disconnect() {
        // stopped is set first so that neither lost nor a pending reconnect task starts a new
        // connection.
        stopped = true;
        if (webSocket != null) {
            WebSocket ws = webSocket;
            // Calling lost here gives listeners onDisconnect right away instead of after the close
            // handshake; the later onClosed then finds connected false and does nothing.
            callback.lost(ws);
            ws.close(1000, null);
        }
    }

    private void scheduleReconnect() {
        if (stopped || !setting.isReconnectEnabled()) {
            return;
        }
        // The task checks stopped again because disconnect may run during the five-second delay.
        reconnector.schedule(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    start();
                }
            }
        }, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private class Callback extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, okhttp3.Response response) {
            // Ignores an open from a socket that a later start has replaced.
            if (ws != webSocket) {
                return;
            }
            connected = true;
            for (SocketListener l : listeners) {
                l.onConnected();
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            for (SocketListener l : listeners) {
                l.onMessage(text, null);
            }
        }

        @Override
        public void onMessage(WebSocket ws, ByteString bytes) {
            for (SocketListener l : listeners) {
                l.onMessage(bytes.asByteBuffer(), null);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Echoes the peer's close code to complete the close handshake; OkHttp then calls
            // onClosed.
            ws.close(code, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            lost(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
            LogFacade.debug(TAG, "failure: " + t);
            if (ws != webSocket) {
                return;
            }
            // A failure after onOpen is a lost connection. A failure before it is a failed
            // connect, reported as onConnectFailed. Both paths schedule a reconnect.
            if (connected) {
                lost(ws);
            } else {
                for (SocketListener l : listeners) {
                    l.onConnectFailed(t);
                }
                scheduleReconnect();
            }
        }

        private void lost(WebSocket ws) {
            // Returns early for a replaced socket or one that is already disconnected, so
            // onDisconnect fires at most once per connection even when disconnect and onClosed
            // both call this.
            if (ws != webSocket || !connected) {
                return;
            }
            connected = false;
            for (SocketListener l : listeners) {
                l.onDisconnect();
            }
            scheduleReconnect();
        }
    }
}
