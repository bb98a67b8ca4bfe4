/*
 * Answers a status request from the peer with a single text frame built from
 * ProtocolAdapterStatusResponse.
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

    public void handleOnText(final WebSocket webSocket) {
        String detailText;
        // Without a registered status handler the peer still gets a reply, carrying this fixed
        // text instead of an adapter-supplied one.
        if (Objects.isNull(this.adapterStatusRequestHandler)) {
            detailText = "adapter does not support status update";
        } else {
            detailText = this.adapterStatusRequestHandler.onAdapterStatusRequest();
        }
        sendResponse(webSocket, detailText);
    }

    private void sendResponse(final WebSocket webSocket, final String detailText) {
        final ProtocolAdapterStatusResponse protocolAdapterStatusResponse =
                ProtocolAdapterStatusResponse.createBuilder()
                        .setResult(StatusUpdateResponseEnum.SUCCESS)
                        .setDetailText(detailText)
                        .build();

        webSocket.sendText(protocolAdapterStatusResponse.toWireFormat(), true);
    }
}
