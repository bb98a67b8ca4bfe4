/*
 * Receives frames on the inbound channel and routes them. Text fragments are collected until the
 * last one arrives, then parsed as properties and dispatched by their message-type property to one
 * of three handlers built in the constructor: inbound messages, outbound status updates and
 * adapter status requests. Binary frames go straight to the inbound message handler, and on close
 * that handler is purged before the caller's listener runs.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

class InboundWebSocketEndpoint extends AbstractWebSocketEndpoint {
    private static final Logger LOG = Logger.getLogger(InboundWebSocketEndpoint.class.getName());
    /**
     * Fed by both handleOnText and handleOnBinary, so the text metadata and the binary payload of
     * an inbound message reach the same object.
     */
    private final InboundMessageHandler inboundMessageHandler;
    private final StatusUpdateHandler statusUpdateHandler;
    private final AdapterStatusUpdateMessageHandler adapterStatusUpdateMessageHandler;
    private final OnCloseListener onCloseListener;
    /**
     * Collects the text fragments of the current message and is replaced by an empty builder after
     * each complete message.
     */
    private StringBuilder metaData;

    InboundWebSocketEndpoint(Path inboundWorkFolder, MessageHandler messageHandler, OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
                             AdapterStatusRequestHandler adapterStatusRequestHandler, UniqueId uniqueId, Signer signer,
                             AdapterInfo adapterInfo, OnCloseListener onCloseListener) {
        super(uniqueId, signer, adapterInfo, new CompletableFuture<>());
        this.onCloseListener = onCloseListener;
        this.inboundMessageHandler = new InboundMessageHandler(messageHandler, inboundWorkFolder);
        this.statusUpdateHandler = new StatusUpdateHandler(outboundMessageStatusUpdateHandler);
        this.adapterStatusUpdateMessageHandler = new AdapterStatusUpdateMessageHandler(adapterStatusRequestHandler);

        resetMetaData();
    }

    private void resetMetaData() {
        this.metaData = new StringBuilder();
    }

    void handleOnText(WebSocket webSocket, CharSequence data, boolean last) {
        // A text message may arrive in several fragments, and only the one with last set ends it,
        // so nothing is parsed before that fragment.
        metaData.append(data);
        if (last) {
            SimpleProperties properties = new SimpleProperties();
            properties.load(metaData.toString());

            // A missing type falls back to UNKNOWN. valueOf throws IllegalArgumentException for
            // any name that matches no constant, and the catch below handles that case.
            String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");

            try {
                ProtocolMessageTypeEnum messageTypeEnum = ProtocolMessageTypeEnum.valueOf(messageType);
                switch (messageTypeEnum) {
                    case InboundMessage:
                        inboundMessageHandler.handleOnText(properties, webSocket);
                        break;
                    case OutboundMessageStatusUpdate:
                        statusUpdateHandler.handleOnText(properties, webSocket);
                        break;
                    case AdapterStatusRequest:
                        // Only the socket is passed here; the parsed properties are not used for
                        // this type.
                        adapterStatusUpdateMessageHandler.handleOnText(webSocket);
                        break;
                    default:
                        // there is no wildcard pattern for enums in java so we can only catch the corner case
                        // that a developer has added the messageType to the enum without adding a handler
                        // Unknown message types are handled via the IllegalArgumentException catch clause.
                }
            } catch (IllegalArgumentException e) {
                // This catch also takes an IllegalArgumentException thrown inside a handler, which
                // is then logged as an unknown type. The socket is closed with status 1000, and
                // the type is included in the reason.
                LOG.log(Level.SEVERE, "Received unknown message type '" + messageType + "'.", e);
                webSocket.sendClose(1000, "Received unknown message type '" + messageType + "'.");
            }
            // Runs after a dispatch and after an error alike, so the next message starts from an
            // empty buffer.
            resetMetaData();
        }
    }

    void handleOnBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
        inboundMessageHandler.handleOnBinary(webSocket, data, last);
    }

    void handleOnClose(WebSocket webSocket, int statusCode, String reason) {
        // purge runs before onClose, so by the time the listener acts the inbound handler has
        // already been purged.
        inboundMessageHandler.purge();
        onCloseListener.onClose(webSocket);
    }
}
