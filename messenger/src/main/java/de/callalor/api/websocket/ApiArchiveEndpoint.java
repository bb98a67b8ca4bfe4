/*
 * Handles the archive connection. After authentication, every text frame is a response header,
 * parsed and kept in responseHeader. Store and delete responses complete the pending future at
 * once. A get-data response completes it at once only if it carries an error message; otherwise
 * its data follows as binary frames. Those frames are copied into the stream from the supplier,
 * and the last one completes the future with the kept header. Any other type, or any text before
 * authentication, closes the session.
 */
package de.callalor.api.websocket;

import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.ArchivePropertiesEnum;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;

import jakarta.websocket.CloseReason;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiArchiveEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + ApiArchiveEndpoint.class.getSimpleName());

    public ApiArchiveEndpoint(final ChallengeResponseHandler challengeResponseHandler) {
        super(challengeResponseHandler);
    }

    @Override
    public void onMessage(final String message) {
        if (authenticated) {
            responseHeader = convert(message);
            final String messageType = responseHeader.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
            LOG.debug("received message {}", messageType);

            switch (messageTypeOf(messageType)) {
                case ArchiveStoreDataResponse:
                case ArchiveDeleteDataResponse:
                    if (Objects.nonNull(expectResponse)) {
                        expectResponse.complete(responseHeader);
                    }
                    break;
                case ArchiveGetDataResponse:
                    // Without an error message, the header is only stored, and the future waits
                    // for the final binary fragment.
                    if (responseHeader.containsProperty(ArchivePropertiesEnum.ERROR_MESSAGE)) {
                        if (Objects.nonNull(expectResponse)) {
                            expectResponse.complete(responseHeader);
                        }
                    }
                    break;
                default:
                    this.closeSessionWithProtocolError("received not supported message type " + messageType);
                    break;
            }
        } else {
            this.closeUnauthenticatedSession();
        }
    }

    @Override
    public void onMessage(final byte[] partialMessage, final boolean last) {
        if (authenticated) {
            try {
                // The supplier is asked once per fragment, so it must have been set through
                // expectResponse(supplier) before data arrives and must return the stream that
                // should get every fragment.
                supplier.get().write(partialMessage);
                // Only the fragment flagged last completes the future, with the header kept from
                // the preceding text frame.
                if (last && Objects.nonNull(expectResponse)) {
                    expectResponse.complete(responseHeader);
                }
            } catch (final IOException e) {
                LOG.error("could not write response data.", e);
                // The waiting caller gets the IOException first; then the session is closed with
                // INTERNAL_ERROR.
                if (Objects.nonNull(expectResponse)) {
                    expectResponse.completeExceptionally(e);
                }

                closeSession(session, "could not write to temp file", WebSocketCloseCode.INTERNAL_ERROR);
            }
        } else {
            super.onMessage(partialMessage, last);
        }
    }

    private void closeSession(final Session session, final String reason, final WebSocketCloseCode webSocketCloseCode) {
        try {
            session.close(new CloseReason(new ApiCloseCodes(webSocketCloseCode), reason));
        } catch (IOException ex) {
            LOG.error("could not close session.", ex);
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
}
