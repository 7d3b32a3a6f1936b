/*
 * Implements every SocketListener callback as a no-op, so a subclass overrides only the events it
 * handles, including either form of onMessage.
 */
package com.galvafen.gamedata.socket.libs;

import java.nio.ByteBuffer;

/**
 * SocketListener with empty bodies; subclasses override what they need.
 */
public class SimpleListener implements SocketListener {
    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectFailed(Throwable e) {
    }

    @Override
    public void onDisconnect() {
    }

    /**
     * Send errors are dropped silently unless a subclass overrides this.
     */
    @Override
    public void onSendDataError(Response.ErrorResponse errorResponse) {
    }

    @Override
    public <T> void onMessage(String message, T userExtra) {
    }

    @Override
    public <T> void onMessage(ByteBuffer bytes, T userExtra) {
    }
}
