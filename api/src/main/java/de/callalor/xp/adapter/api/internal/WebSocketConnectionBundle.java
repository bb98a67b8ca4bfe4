package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.messages.OutboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Provides a wrapper around all the
 * {@link de.callalor.xp.adapter.api.internal.WebSocketConnectionPool} connection pools which are needed for communication.
 */
public class WebSocketConnectionBundle {

    private static final Logger LOG = Logger.getLogger(WebSocketConnectionBundle.class.getName());
    private final WebSocketConnectionPool outboundConnectionPool;
    private final WebSocketConnectionPool inboundConnectionPool;
    private final WebSocketConnectionPool archiveConnectionPool;
    /**
     * Set only after a start or pause signal has actually been sent. The reconnect hook reads it
     * to decide whether to repeat the start signal.
     */
    private final AtomicBoolean receivingMessages = new AtomicBoolean();

    /**
     * Bundles one outbound, inbound and archive {@link de.callalor.xp.adapter.api.internal.WebSocketConnectionPool} together.
     * If the outbound connections are reconnected while messages are being received, the start of reception is signalled again.
     * @param outboundConnectionPool the outboundConnectionPool.
     * @param inboundConnectionPool the inboundConnectionPool.
     * @param archiveConnectionPool the archiveWebSocketConnectionPool.
     */
    WebSocketConnectionBundle(final WebSocketConnectionPool outboundConnectionPool, final WebSocketConnectionPool inboundConnectionPool, WebSocketConnectionPool archiveConnectionPool) {
        this.outboundConnectionPool = outboundConnectionPool;
        this.inboundConnectionPool = inboundConnectionPool;
        this.archiveConnectionPool = archiveConnectionPool;

        // After the outbound pool replaces a lost connection, it runs this hook on its scheduler
        // thread. The start signal is repeated only while reception is active.
        this.outboundConnectionPool.setOnReconnect(() -> {
            if (receivingMessages.get()) {
                sendStartReception();
            }
            // Callable<Void> requires a return value. The pool discards it.
            return null;
        });
    }

    /**
     * Send a signal to the Messenger, that the Application as part of the XP Adapter is ready to receive a message.
     *
     * @throws TransmissionException if the signal could not be sent.
     */
    public void sendStartReception() throws TransmissionException {
        // Waits up to 2 seconds for a free connection and fails if none becomes available. The
        // cast holds only because this pool is built from an OutboundWebSocketConnectionFactory.
        final OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
        try {
            outboundWebSocketConnection.sendReadyForMessage();
            // If the send throws, this line is skipped and the flag keeps its previous value.
            receivingMessages.set(true);
        } finally {
            // The connection is released even when the send fails. Otherwise it would stay
            // borrowed and the pool would run dry.
            outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
        }
    }

    /**
     * Send a signal to the Messenger, that the Application should pause the reception.
     */
    public void sendPauseReception() throws TransmissionException {
        final OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
        try {
            outboundWebSocketConnection.sendNotReadyForMessage();
            receivingMessages.set(false);
        } finally {
            outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
        }
    }

    /**
     * Send an {@link de.callalor.xp.adapter.api.messages.OutboundMessage} to the Messenger.
     *
     * @param message the {@link de.callalor.xp.adapter.api.messages.OutboundMessage} to send
     * @return the {@link de.callalor.xp.adapter.api.domainvalues.TransferId} of the sent message.
     */
    public TransferId sendMessage(final OutboundMessage message) throws TransmissionException {
        OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
        try {
            return outboundWebSocketConnection.sendMessage(message);
        } finally {
            outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
        }
    }

    /**
     * Send an {@link de.callalor.xp.adapter.api.messages.OutboundMessage} to the Messenger and wait for the
     * resulting status.
     *
     * @param message the {@link de.callalor.xp.adapter.api.messages.OutboundMessage} to send
     * @return the {@link de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate} of the sent message.
     */
    public OutboundMessageStatusUpdate sendMessageSynchronously(OutboundMessage message) throws TransmissionException {
        OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
        try {
            return outboundWebSocketConnection.sendMessageSynchronously(message);
        } finally {
            outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
        }
    }

    /**
     * Close all websockets in the 3 connection pools.
     */
    public void close() {
        // Each pool sets its shutdown flag before closing its sockets, so the resulting close
        // callbacks do not schedule reconnects.
        outboundConnectionPool.close();
        inboundConnectionPool.close();
        archiveConnectionPool.close();
    }

}
