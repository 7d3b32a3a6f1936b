package com.galvafen.gamedata.socket.libs;

/**
 * Results handed to listeners.
 */
public class Response {

    /**
     * A text frame that could not be sent, with the reason.
     */
    public static class ErrorResponse {
        private String data;
        private final String reason;

        public ErrorResponse(String data, String reason) {
            this.data = data;
            this.reason = reason;
        }

        /** Drops the held payload. */
        public void release() {
            data = null;
        }

        @Override
        public String toString() {
            return "ErrorResponse{reason=" + reason + ", data=" + data + "}";
        }
    }
}
