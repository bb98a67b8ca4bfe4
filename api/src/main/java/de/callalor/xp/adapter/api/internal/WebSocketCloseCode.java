package de.callalor.xp.adapter.api.internal;

/**
 * 4000 - authentication failed
 * 4001 - protocol error
 * 4002 - Adapter shutting down
 * 4003 - Unexpected error, Adapter cannot process request.
 */
public enum WebSocketCloseCode {
    AUTHENTICATION_FAILED(4000),
    PROTOCOL_ERROR(4001),
    SHUTDOWN(4002),
    INTERNAL_ERROR(4003);

    private final int code;

    WebSocketCloseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
