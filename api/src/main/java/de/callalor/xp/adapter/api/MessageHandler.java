/*
 * Callback that handles an inbound message and returns a status update for it.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;

public interface MessageHandler {
	InboundMessageStatusUpdate onMessage(InboundMessage inboundMessage);
}
