/*
 * Message type that passes all constructor arguments up to AbstractMessage. It holds three delete
 * statements for pruning messages: an HQL form by age, a native MySQL form by age, and an HQL form
 * by a list of ids.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.util.Set;

@SuppressWarnings("serial")
public class Message extends AbstractMessage implements
		Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = -8949818138453162808L;
	
	public Message() {
	}

	public Message(final String messageId) {
		super(messageId);
	}

	/**
	 * The references argument is stored as the children set in AbstractMessage.
	 */
	public Message(final Message parent, final String messageId,
			final String folder, final long creationTime,
			final Integer inbound, final Conversation conversation,
			final long sequenceNumber, final String messageType,
			final String schemaVersion, final String schemaSet,
			final String protocol, final String receiverId,
			final String senderId, final long messageTime, final String loginfo,
			final Integer testflag, final Integer status,
			final Integer ackReceived, final String adapterId,
			final Integer messengerId, final long ttl, final Integer signedAckRequested,
			final String packagingId, final Mdndata mdndata,
			final OutboundQueue outboundQueue, final Set<MessageLog> messageLogs,
			final Set<FileRef> fileRefs, final Set<Message> references,
			final InboundQueue inboundQueue) {
		super(parent, messageId, folder, creationTime, inbound, conversation,
				sequenceNumber, messageType, schemaVersion, schemaSet, protocol,
				receiverId, senderId, messageTime, loginfo, testflag, status,
				ackReceived, adapterId, messengerId, ttl, signedAckRequested, packagingId, mdndata, outboundQueue,
				messageLogs, fileRefs, references, inboundQueue);
	}

	/**
	 * Deletes messages with messageTime before ?0 unless another message names them as parent. The
	 * is not NULL filter keeps NULL out of the NOT IN list, which would otherwise make the test
	 * unknown for every row.
	 */
	public static final String QUERY_DELETE_OLD_MESSAGES = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.messageTime<?0 and message not in (select distinct childMessage.parent "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message childMessage "
			+ "where childMessage.parent is not NULL)";
	
	/**
	 * Native SQL with a JDBC ? placeholder. The inner select is wrapped in a derived table aliased
	 * helpTable because MySQL rejects a DELETE whose subquery reads the same table directly. Rows
	 * whose ID appears as another row's REFERENCE_ID are kept.
	 */
	public static final String MYSQL_QUERY_DELETE_OLD_MESSAGES = "delete from MESSAGE where MESSAGE_TIME<? and ID not in (select * from "
			+ "(select distinct message2.REFERENCE_ID from MESSAGE message2 where message2.REFERENCE_ID is not null) as helpTable)";
	
	/**
	 * :ids is a named parameter bound to a collection of message ids.
	 */
	public static final String QUERY_DELETE_OLD_MESSAGES_WITH_ID = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.id in (:ids)";

	
}
