/*
 * Wraps a WebSocketCloseCode so that it can go into a javax.websocket CloseReason, returning that
 * code's number as the close code.
 */
package de.callalor.api.websocket;

import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;

import javax.websocket.CloseReason;

public class ApiCloseCodes implements CloseReason.CloseCode {

    private final WebSocketCloseCode code;
    public ApiCloseCodes(WebSocketCloseCode code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code.getCode();
    }
}
