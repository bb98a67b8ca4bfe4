package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.ArtifactTypeEnum;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.Optional;

/**
 * A {@link XPMessengerAdapterService#storeSentMessage(ArchiveStoreMessage)} and
 * {@link XPMessengerAdapterService#storeReceivedMessage(ArchiveStoreMessage)} call is
 * used to pass in messages for archive storage to an Archive Adapter. In all messages
 * that will be handed in for archive storage, the following information is included:
 * <ul>
 *     <li> {@link ArchiveStoreMessage#getMessageId()}
 *     <li> {@link ArchiveStoreMessage#getMessageUniqueId()}
 *     <li> {@link ArchiveStoreMessage#isInbound()}
 *     <li> {@link ArchiveStoreMessage#getArtifactType()}
 *     <li> {@link ArchiveStoreMessage#isFailed()}
 *     <li> {@link ArchiveStoreMessage#getFilename()}
 *     <li> {@link ArchiveStoreMessage#getTimestamp()}
 * </ul>
 * The following fields are not included in the archive store call for inbound/outbound metadata messages:
 * <ul>
 *     <li> {@link ArchiveStoreMessage#getMessageUniqueId()}
 *     <li> {@link ArchiveStoreMessage#getMessageId()}
 * </ul>
 * Inbound/Outbound payload/metadata is passed in 1 to N (depending on the number
 * of sent/received messages per inbound/outbound metadata message) {@link ArchiveStoreMessage}s,
 * where the {@link ArchiveStoreMessage#getMessageUniqueId()} and {@link ArchiveStoreMessage#getMessageId()}
 * will be available and can be correlated.
 */
public interface ArchiveStoreMessage
{
	/**
	 * Returns an InputStream to retrieve the message's content.
	 * @return an InputStream to retrieve the message's content
	 * @throws IOException thrown by the underlying I/O system
	 */
	InputStream createInputStream() throws IOException;

	/**
	 * Returns a {@link MessageId} that is either directly incoming from an incoming external message or that
	 * will be used for outgoing external messages.
	 * @return a {@link MessageId}
	 */
	MessageId getMessageId();

	/**
	 * This {@link MessageUniqueId} is created the {@link XPManagerAdapterService} and may be used with most {@link XPManagerAdapterService}'s
	 * functions. The included {@link InstallationId} indicates the specific {@link XPManagerAdapterService} installation and is identical
	 * to the ID that is used in the XPManager's main configuration to resolve {@link SenderId}s or {@link ReceiverId}s.
	 * @return a unique {@link MessageUniqueId} of this message
	 */
	MessageUniqueId getMessageUniqueId();

	/**
	 * @return true if the message is an incoming external message, false otherwise, i.e.,
	 * an outgoing external message
	 */
	boolean isInbound();

	/**
	 * Returns the {@link ArtifactTypeEnum} of this message.
	 * @return the {@link ArtifactTypeEnum}
	 */
	ArtifactTypeEnum getArtifactType();

	/**
	 * Returns whether the message has finished processing or failed.
	 * @return whether the message has finished processing or failed
	 */
	boolean isFailed();

	/**
	 * Returns the {@link Filename}
	 * @return the {@link Filename}
	 */
	Optional<Filename> getFilename();

	/**
	 * Returns the timestamp of the moment this message was passed into the {@link XPManagerAdapterService}
	 * as incoming message or was stored via {@link XPManagerAdapterService#transferMessages(WriteableSink)}
	 * for outgoing messages or as status change message.
	 * @return the timestamp
	 */
	Instant getTimestamp();
}
