package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;

import java.util.Objects;

/**
 * An {@link InboundMessageStatusUpdate} is used in {@link XPMessengerAdapterService#notifyInboundMessageStatus(InboundMessageStatusUpdate)}
 * to notify about status changes in the Adapter for an incoming external message (which was processed
 * with {@link XPMessengerAdapterService#processInboundMessage(ReadableSource, Consumer)} or {@link XPMessengerAdapterService#processWithPiggyback(Consumer, Consumer)}
 * by the XPManager). The following information must be provided:
 * <ul>
 *     <li> {@link InboundMessageStatusUpdate#getMessageId()}
 *     <li> {@link InboundMessageStatusUpdate#getStatus()}
 *     <li> {@link InboundMessageStatusUpdate#getStatusText()}
 * </ul>
 */
public class InboundMessageStatusUpdate
{
	/**
	 * Only the message id from the inbound message's metadata is kept, not the message itself.
	 */
	private final MessageId messageId;
	private final InboundStatusEnum status;
	private final String statusText;

	public static class InboundMessageStatusUpdateBuilder
	{
		private InboundStatusEnum status;
		private String text;
		private InboundMessage inboundMessage;

		public InboundMessageStatusUpdateBuilder setInboundMessage(final InboundMessage inboundMessage)
		{
			this.inboundMessage = inboundMessage;
			return this;
		}

		public InboundMessageStatusUpdateBuilder setStatus(final InboundStatusEnum status)
		{
			this.status = status;
			return this;
		}

		public InboundMessageStatusUpdateBuilder setStatusText(final String text)
		{
			this.text = text;
			return this;
		}

		/**
		 * setInboundMessage must be called first, or this throws a NullPointerException before the
		 * constructor checks run. Status and status text are also required. An empty text is
		 * accepted.
		 */
		public InboundMessageStatusUpdate build()
		{
			return new InboundMessageStatusUpdate(this.inboundMessage.getInboundMetaData().getMessageId(),
					this.status,
				this.text);
		}
	}

	public static InboundMessageStatusUpdateBuilder newBuilder()
	{
		return new InboundMessageStatusUpdateBuilder();
	}

	/**
	 * All three values are mandatory, and each null is rejected with its own message.
	 */
	private InboundMessageStatusUpdate(final MessageId messageId, final InboundStatusEnum status, final String statusText)
	{
		Objects.requireNonNull(messageId, "messageId must not be NULL");
		Objects.requireNonNull(status, "status must not be NULL");
		Objects.requireNonNull(statusText, "statusText must not be NULL");
		this.messageId = messageId;
		this.status = status;
		this.statusText = statusText;
	}

	public MessageId getMessageId()
	{
		return this.messageId;
	}

	public InboundStatusEnum getStatus()
	{
		return this.status;
	}

	public String getStatusText()
	{
		return this.statusText;
	}
}
