/*
 * A protocol message whose type is always the constant below, with a nested builder that exposes a
 * chainable setter.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.messages.InboundMessage;

public class ProtocolInboundMessage extends ProtocolMessage {

	/**
	 * getMessageType returns this constant, so every instance carries the same tag.
	 */
	public static final String MESSAGE_TYPE = "InboundMessage"; 
	
	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

	public static class ProtocolInboundMessageBuilder {

		public ProtocolInboundMessageBuilder setInboundMessage(InboundMessage inboundMessage) {
			return this;
		}		
	}
}
