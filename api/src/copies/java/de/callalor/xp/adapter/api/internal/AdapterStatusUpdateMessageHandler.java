/*
 * Answers a status request from the messenger with one text frame whose result is always SUCCESS.
 * The detail text comes from the adapter's handler, or says status update is unsupported when no
 * handler was given.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.internal.messages.ProtocolAdapterStatusResponse;

import java.net.http.WebSocket;
import java.util.Objects;

public class AdapterStatusUpdateMessageHandler {
    private final AdapterStatusRequestHandler adapterStatusRequestHandler;

    AdapterStatusUpdateMessageHandler(final AdapterStatusRequestHandler adapterStatusRequestHandler) {
        this.adapterStatusRequestHandler = adapterStatusRequestHandler;
    }

    /**
     * The WebSocket is used only to send the reply; nothing from the request itself is read here.
     */
    public void handleOnText(WebSocket webSocket) {
        final String detailText;
        if (Objects.isNull(adapterStatusRequestHandler)) {
            detailText = "adapter does not support status update";
        } else {
            detailText = adapterStatusRequestHandler.onAdapterStatusRequest();
        }

        sendResponse(webSocket, detailText);
    }

    private void sendResponse(final WebSocket webSocket, final String detailText) {
        final ProtocolAdapterStatusResponse protocolAdapterStatusResponse = ProtocolAdapterStatusResponse.createBuilder()
                .setResult(StatusUpdateResponseEnum.SUCCESS)
                .setDetailText(detailText)
                .build();
        // Sent as a single final text frame in the protocol wire format.
        webSocket.sendText(protocolAdapterStatusResponse.toWireFormat(), true);
    }
}
