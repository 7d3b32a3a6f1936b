package com.galvafen.gamedata.socket.libs;

import com.galvafen.gamedata.socket.libs.logging.AndroidLogImpl;
import com.galvafen.gamedata.socket.libs.logging.LogPrinter;

/**
 * Holds the default SocketClient and the socket library's log printer.
 */
public class LogHub {
    private static SocketClient defaultClient;
    private static LogPrinter logger = new AndroidLogImpl();

    /**
     * Builds a new default client from the setting (so a new url takes effect) and closes the
     * previous one.
     */
    public static synchronized SocketClient init(SocketSetting setting) {
        if (defaultClient != null) {
            defaultClient.disconnect();
        }
        defaultClient = new SocketClient(setting);
        return defaultClient;
    }

    public static synchronized SocketClient getDefault() {
        return defaultClient;
    }

    public static LogPrinter getLogger() {
        return logger;
    }
}
