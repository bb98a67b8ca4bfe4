/*
 * Groups one outbound and one inbound pool of websocket connections for a messenger instance. Each
 * send method borrows an outbound connection, issues a single signal or message over it, and hands
 * it back to the pool in a finally block. close shuts down both pools.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.messages.OutboundMessage;

import java.util.logging.Logger;

public class WebSocketConnectionBundle {
	private static final Logger LOG = Logger.getLogger(WebSocketConnectionBundle.class.getName());
	private final WebSocketConnectionPool outboundConnectionPool;
	private final WebSocketConnectionPool inboundConnectionPool; 

	WebSocketConnectionBundle(WebSocketConnectionPool outboundConnectionPool, WebSocketConnectionPool inboundConnectionPool) {
		this.outboundConnectionPool = outboundConnectionPool;
		this.inboundConnectionPool = inboundConnectionPool;
	}
	
	public void sendStartReception() throws TransmissionException {		
		// The connection is released in finally, so it goes back to the pool even when the send
		// throws TransmissionException. Without that, each failed send would leave the pool one
		// connection short.
		OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
		try {
			outboundWebSocketConnection.sendReadyForMessage();
		} finally {
			outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
		}
	}
		
	public void sendPauseReception() throws TransmissionException {
		OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
		try {
			outboundWebSocketConnection.sendNotReadyForMessage();
		} finally {
			outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
		}
	}

	/**
	 * The TransferId comes straight from the outbound connection. The connection is released
	 * before the method actually returns.
	 */
	public TransferId sendMessage(OutboundMessage message) throws TransmissionException {
		OutboundWebSocketConnection outboundWebSocketConnection = (OutboundWebSocketConnection) outboundConnectionPool.borrowConnection();
		try {
			return outboundWebSocketConnection.sendMessage(message);
		} finally {
			outboundConnectionPool.releaseConnection(outboundWebSocketConnection);
		}
	}

	public void close() {
		outboundConnectionPool.close();
		inboundConnectionPool.close();
	}
}
