package com.galvafen.gamedata.socket.libs;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection settings of a SocketClient. Both timeouts are in milliseconds; connectionLostTimeout is
 * the ping interval: a ping left unanswered for that long counts as a lost connection.
 * With reconnect enabled the client connects again after any failure or close it did not ask for.
 */
public class SocketSetting {
    private String connectUrl;
    private int connectTimeout;
    private int connectionLostTimeout;
    private boolean reconnectEnabled;
    private Map<String, String> httpHeaders = new HashMap<>();

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectionLostTimeout() {
        return connectionLostTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    public void setReconnectEnabled(boolean reconnectEnabled) {
        this.reconnectEnabled = reconnectEnabled;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }
}
