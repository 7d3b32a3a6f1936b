package com.galvafen.gamedata.socket.libs;

import java.nio.ByteBuffer;

/**
 * Callbacks of a SocketClient; they run on OkHttp's websocket thread.
 */
public interface SocketListener {
    void onConnected();

    void onConnectFailed(Throwable e);

    void onDisconnect();

    void onSendDataError(Response.ErrorResponse errorResponse);

    <T> void onMessage(String message, T userExtra);

    <T> void onMessage(ByteBuffer bytes, T userExtra);
}
