/*
 * Adapts a WebSocketCloseCode to the Jakarta CloseCode type so it can be passed to CloseReason;
 * getCode delegates to it.
 */
package de.callalor.api.websocket;

import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;

import jakarta.websocket.CloseReason;

public class ApiCloseCodes implements CloseReason.CloseCode {

    private final WebSocketCloseCode code;

    public ApiCloseCodes(final WebSocketCloseCode code) {
        this.code = code;
    }

    public int getCode() {
        return code.getCode();
    }
}
