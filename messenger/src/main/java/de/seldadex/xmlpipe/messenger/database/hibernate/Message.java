package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.util.Set;

/**
 * @see AbstractMessage
 */
public class Message extends AbstractMessage implements Serializable {

    /** Serial version UID of this class */
    private static final long serialVersionUID = -8949818138453162808L;

    /** SQL statement for MySQL to delete all old Messages from the database, that are not referenced by another message. */
    public static final String MYSQL_QUERY_DELETE_OLD_MESSAGES = "delete from MESSAGE where MESSAGE_TIME<? and ID not in (select * from (select distinct message2.REFERENCE_ID from MESSAGE message2 where message2.REFERENCE_ID is not null) as helpTable)";

    /** HQL query, that can be used to delete all message entries, that are older than the parameter given to the query and are not the parent of another message */
    public static final String QUERY_DELETE_OLD_MESSAGES =
            "delete de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.messageTime<?0 and message not in (select distinct childMessage.parent from de.seldadex.xmlpipe.messenger.database.hibernate.Message childMessage where childMessage.parent is not NULL)";

    /** HQL query, that can be used to delete all message entries with matching ids */
    public static final String QUERY_DELETE_OLD_MESSAGES_WITH_ID =
            "delete de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.id in (:ids)";

    /**
     * No-arg constructor, which Hibernate needs when it loads rows.
     */
    public Message() {
        // Default constructor
    }

    /**
     * The argument is the message ID string; all other fields are left to AbstractMessage.
     */
    public Message(final String messageId) {
        super(messageId);
    }

    /**
     * Every value is passed to AbstractMessage by position. Many neighbouring parameters share a
     * type (String, Long, Integer), so two swapped arguments still compile and silently fill the
     * wrong columns. Keep this list in the same order as the superclass constructor whenever a
     * field is added or removed.
     */
    public Message(final Message message, final String messageId, final String transferId, final String destinationUrl, final String folder, final String contentReferenceFile, final String contentType, final Long creationTime, final Integer inbound, final Conversation conversation, final Long sequenceNumber, final String messageType, final String schemaVersion, final String schemaSet, final String schemaNamespace, final String schemaLocation, final String protocol, final String receiverId, final String senderId, final Long messageTime, final String logInfo, final Integer testFlag, final Integer status,
            final Integer archiveStatus, final Boolean ackRequested, final Integer ackReceived, final String adapterId, final Integer messengerId, final Long ttl, final Integer signedAckRequested, final String packagingId, final Mdndata mdndata, final Set<MessageLog> messageLogs, final Set<FileRef> fileRefs, final Set<Message> references, final InboundQueue inboundQueue) {
        super(message, messageId, transferId, destinationUrl, folder, contentReferenceFile, contentType, creationTime, inbound, conversation, sequenceNumber, messageType, schemaVersion, schemaSet, schemaNamespace, schemaLocation, protocol, receiverId, senderId, messageTime, logInfo, testFlag, status, archiveStatus, ackRequested, ackReceived, adapterId, messengerId, ttl, signedAckRequested, packagingId, mdndata, messageLogs, fileRefs, references, inboundQueue);
    }
}
