package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InboundMessage} is passed into an {@link XPMessengerAdapterService}
 * via {@link XPMessengerAdapterService#processInboundMessage(ReadableSource, Consumer)}
 * or {@link XPMessengerAdapterService#processWithPiggyback(Consumer, Consumer)}. The
 * following implementations must be provided:
 * <ul>
 *     <li> {@link InboundMessage#getInboundMetaData()}
 *     <li> {@link InboundMessage#createInputStream()}
 * </ul>
 */
public interface InboundMessage {
	/**
	 * Returns an InputStream to retrieve the message's content.
	 * @return an InputStream to retrieve the message's content
	 * @throws IOException thrown by the underlying I/O system
	 */
	InputStream createInputStream() throws IOException;

	/**
	 * Returns an {@link InboundMetaData}, which contains information about the
	 * message and its meta data (sender, receiver, conversationId etc.).
	 * @return an {@link InboundMetaData}
	 */
	InboundMetaData getInboundMetaData();
}
