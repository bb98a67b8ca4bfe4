/*
 * Immutable status update for a received message, carrying its message id, an inbound status and a
 * status text. The nested builder collects an InboundMessage, a status and a text in any order.
 * build then reads the message id from the message's inbound metadata, and the constructor rejects
 * a null in any of the three values.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;

import java.util.Objects;

public class InboundMessageStatusUpdate {
	
    /**
     * Mutable holder; each setter overwrites the earlier value and returns this for chaining.
     */
    public static class InboundMessageStatusUpdateBuilder {
    	
    	private InboundStatusEnum status;
		private String text;
		private InboundMessage inboundMessage;
		
		public InboundMessageStatusUpdateBuilder setInboundMessage(final InboundMessage inboundMessage) {
			this.inboundMessage = inboundMessage;
			return this;
		}

    	public InboundMessageStatusUpdateBuilder setStatus(final InboundStatusEnum status) {
			this.status = status;
			return this;
		}

		public InboundMessageStatusUpdateBuilder setStatusText(final String text) {
			this.text = text;
			return this;
		}

		/**
		 * Throws NullPointerException if setInboundMessage was never called, because the message
		 * id is read from it before the constructor checks run. A missing status or text fails in
		 * the constructor with a named message instead.
		 */
		public InboundMessageStatusUpdate build() {
			return new InboundMessageStatusUpdate(inboundMessage.getInboundMetaData().getMessageId(), status, text);
		}
	}

	public static InboundMessageStatusUpdateBuilder newBuilder() {
        return new InboundMessageStatusUpdateBuilder();
    }

    private final MessageId messageId;
    private final InboundStatusEnum status;
	private final String statusText;

	/**
	 * Private, so instances come only from the builder. All three values are mandatory, including
	 * the text, which may still be empty.
	 */
	private InboundMessageStatusUpdate(final MessageId messageId, final InboundStatusEnum status, final String statusText) {
		Objects.requireNonNull(messageId, "messageId must not be NULL");
		Objects.requireNonNull(status, "status must not be NULL");
		Objects.requireNonNull(statusText, "statusText must not be NULL");
		
		this.messageId = messageId;
		this.status = status;
		this.statusText = statusText;
	}

	public MessageId getMessageId() {
		return messageId;
	}
	public InboundStatusEnum getStatus() {
		return status;
	}
	public String getStatusText() {
		return statusText;
	}
}
