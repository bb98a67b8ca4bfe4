/*
 * Handles the outbound connection. After authentication, an outbound or sync outbound header
 * starts a transfer in the OutboundMessageHandler. The binary frames that follow go straight to
 * that handler, together with the session and adapter info. Ready and not-ready messages switch
 * whether the adapter accepts messages, and each is acknowledged. Unsupported types, and text
 * before authentication, close the session. On close the handler is told first, then the base
 * cleanup runs.
 */
package de.callalor.api.websocket;

import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.api.websocket.messages.OutboundMessageHandler;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.messages.ProtocolNotReadyResponseMessage;
import de.callalor.xp.adapter.api.internal.messages.ProtocolReadyResponseMessage;

import jakarta.websocket.CloseReason;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiOutboundEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {

    private static final Logger LOG = LogManager.getLogger("Messenger.ApiOutboundEndpoint");
    private final OutboundMessageHandler outboundMessageHandler;

    public ApiOutboundEndpoint(final ChallengeResponseHandler challengeResponseHandler,
                               final OutboundMessageHandler outboundMessageHandler) {
        super(challengeResponseHandler);
        this.outboundMessageHandler = outboundMessageHandler;
    }

    @Override
    public void onMessage(final byte[] partialMessage, final boolean last) {
        if (authenticated) {
            // Fragments are passed on as they arrive, with their last flag, so the handler can
            // tell where one message ends.
            outboundMessageHandler.onMessage(partialMessage, last, session, adapterInfo);
        } else {
            super.onMessage(partialMessage, last);
        }
    }

    @Override
    public void onMessage(final String message) {
        if (authenticated) {
            final SimpleProperties properties = convert(message);
            // A missing type defaults to the name of UNKNOWN, which leads to the default branch
            // and a protocol-error close.
            final String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.UNKNOWN.name());
            LOG.debug("received message {}", messageType);

            switch (messageTypeOf(messageType)) {
                case SyncOutboundMessage:
                case OutboundMessage:
                    // Both message types go to the same call; only the header and the session are
                    // handed over here.
                    outboundMessageHandler.initializeHandler(properties, session);
                    break;
                case ReadyMessage:
                    handleReadyMessage();
                    break;
                case NotReadyMessage:
                    handleNotReadyMessage();
                    break;
                default:
                    this.closeSessionWithProtocolError("sent not supported message type " + messageType);
                    break;
            }

        } else {
            this.closeUnauthenticatedSession();
        }
    }

    /**
     * Returns false before onOpen has stored a session.
     */
    public boolean isOpen() {
        if (session == null) {
            return false;
        }
        return session.isOpen();
    }

    @Override
    public void onClose(final Session session, final CloseReason closeReason) {
        // The handler is notified before the base class removes the session from the adapter info.
        outboundMessageHandler.onClose();
        super.onClose(session, closeReason);
    }

    /**
     * The flag is set before the acknowledgement is sent and is not reverted if sending fails; in
     * that case the session is closed with INTERNAL_ERROR.
     */
    private void handleReadyMessage() {
        adapterInfo.setReadyForMessages(true);

        try {
            // The acknowledgement is built, turned into its wire text, and sent as one complete
            // text message.
            session.getBasicRemote().sendText(ProtocolReadyResponseMessage.createBuilder().build().toWireFormat(), true);
        } catch (final IOException e) {
            try {
                session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.INTERNAL_ERROR), e.toString()));
            } catch (final IOException ex) {
                LOG.error("could not close session.", ex);
            }
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Mirror of handleReadyMessage: it clears the flag and sends a not-ready acknowledgement.
     */
    private void handleNotReadyMessage() {
        adapterInfo.setReadyForMessages(false);

        try {
            session.getBasicRemote().sendText(ProtocolNotReadyResponseMessage.createBuilder().build().toWireFormat(), true);
        } catch (final IOException e) {
            try {
                session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.INTERNAL_ERROR), e.toString()));
            } catch (final IOException ex) {
                LOG.error("could not close session.", ex);
            }
            LOG.error(e.getMessage(), e);
        }
    }
}
