package de.callalor.api.websocket;

import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.api.websocket.messages.OutboundMessageHandler;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolReadyResponseMessage;

import java.io.IOException;

import javax.websocket.CloseReason;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the outbound endpoint and implements {@link MessageHandler.Whole} and {@link MessageHandler.Partial}
 * to handle outbound messages at the external adapter.
 */
public class ApiOutboundEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {
	private static final Logger LOG = LoggerFactory.getLogger("Messenger.ApiOutboundEndpoint");

	private final OutboundMessageHandler outboundMessageHandler;

	public ApiOutboundEndpoint(ChallengeResponseHandler challengeResponseHandler, OutboundMessageHandler outboundMessageHandler) {
		super(challengeResponseHandler);
		this.outboundMessageHandler = outboundMessageHandler;
	}

	/**
	 * Called when data received for Socket. Handles in the first step the authentication,
	 * afterwards the data is passed to the outbound message handler.
	 *
	 * @param partialMessage the partialMessage.
	 * @param last           the last flag.
	 */
	@Override
	public void onMessage(byte[] partialMessage, boolean last) {
		if (authenticated) {
			// After authentication, binary frames carry the payload and go to the outbound handler
			// together with the last flag.
			outboundMessageHandler.onMessage(partialMessage, last, session, adapterInfo);
		} else {
			super.onMessage(partialMessage, last);
		}
	}

	@Override
	public void onMessage(String message) {
		if (authenticated) {

			SimpleProperties properties = convert(message);
			String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
			LOG.debug("received message {}", messageType);
			switch (messageType) {
				case "ReadyMessage":
					handleReadyMessage();
					break;
				case "OutboundMessage":
					// The properties of this text message are handed to the outbound handler
					// together with the session.
					outboundMessageHandler.initializeHandler(properties, session);
					break;
				default:
					closeSessionWithProtocolError("sent not supported message type " + messageType);
			}
		} else {
			closeUnauthenticatedSession();
		}
	}

	private SimpleProperties convert(String message) {
		SimpleProperties properties = new SimpleProperties();
		properties.load(message);
		return properties;
	}

	/**
	 * Returns true if the session is open, otherwise false.
	 *
	 * @return true if the session is open, otherwise false.
	 */
	public boolean isOpen() {
		if (session == null) {
			return false;
		}
		return session.isOpen();
	}

	/**
	 * Called when the session is closed. Removes the current adapter session from the registry.
	 *
	 * @param session     the session.
	 * @param closeReason the reason the session was closed.
	 */
	@Override
	public void onClose(Session session, CloseReason closeReason) {
		LOG.info("onClose session: {}, closeReason {}", session, closeReason);
		// The outbound handler is told about the close before the session leaves the adapter
		// registry.
		outboundMessageHandler.onClose();
		super.onClose(session, closeReason);
	}

	@Override
	public void onError(Session session, Throwable thr) {
		LOG.error("onError error: {}, session: {}", thr.toString(), session);
		super.onError(session, thr);
	}

	private void handleReadyMessage() {
		// The adapter is marked ready before the reply is sent. If sending fails, the flag stays
		// set while the session is closed.
		adapterInfo.setReadyForMessages();
		try {
			session.getBasicRemote().sendText(ProtocolReadyResponseMessage.createBuilder().build().toWireFormat(), true);
		} catch (IOException e) {
			try {
				session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.INTERNAL_ERROR), e.getMessage()));
			} catch (IOException ex) {
				LOG.error("could not close session.", ex);
			}
			LOG.error(e.getMessage(), e);
		}
	}
}
