/*
 * Holds the outcome of handing a message to a listener: a Result code, an XpOutboundMessage built
 * from the message, and an optional details text or exception. Every constructor wraps the message
 * in a new XpOutboundMessage, and the two three-argument forms set either the exception or the
 * details, leaving the other null.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;

public class SendToListenerResult
{
	private final Result result;
	private final XpOutboundMessage xpOutboundMessage;
	/**
	 * Null unless the details constructor was used; nothing else sets it.
	 */
	private String details;
	private Exception exception;

	public enum Result
	{
		MSG_SUCCESSFULLY_SENT,
		COULD_NOT_PACKAGE_MESSAGE,
		ENCRYPTION_FAILED,
		SIGNING_FAILED,
		VALIDATION_FAILED,
		COMPRESSION_FAILED,
		COULD_NOT_PROCESS_MESSAGE,
		PARTNER_IS_NOT_KNOWN,
		PARTNER_IS_DISABLED,
		NO_AGREEMENT_FOUND,
		DUPLICATE_MESSAGE_ID,
		PENDING_MESSAGE_ID,
		SENDER_IS_NOT_A_LOCAL_PARTNER,
		RECEIVER_IS_NOT_A_REMOTE_PARTNER,
		COULD_NOT_SAVE_MESSAGE_PAYLOAD,
		PARTNER_STORE_COULD_NOT_BE_ACCESSED,
		TRANSPORT_PROVIDER_NOT_FOUND,
		COULD_NOT_INITIALIZE_PIPELINE,
		DUPLICATE_SEQUENCE_NUMBER
	}

	public SendToListenerResult(Result result, XpMessage xpOutboundQueueMessage)
	{
		this.result = result;
		xpOutboundMessage = new XpOutboundMessage(xpOutboundQueueMessage);
	}

	public SendToListenerResult(Result result, XpMessage xpInboundQueueMessage,
			Exception pe)
	{
		this(result, xpInboundQueueMessage);
		this.exception = pe;
	}

	public SendToListenerResult(Result result, XpMessage xpInboundQueueMessage,
			String details)
	{
		this(result, xpInboundQueueMessage);
		this.details = details;
	}

	public Result getResult()
	{
		return result;
	}

	public String getDetails()
	{
		return details;
	}

	public XpOutboundMessage getXpOutboundQueueMessage()
	{
		return xpOutboundMessage;
	}

	public Exception getException()
	{
		return exception;
	}
}
