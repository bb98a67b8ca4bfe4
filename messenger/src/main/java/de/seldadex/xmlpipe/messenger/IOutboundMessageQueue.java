package de.seldadex.xmlpipe.messenger;

import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.Optional;

/**
 * Placeholders are written between PLACEHOLDER_PREFIX and PLACEHOLDER_POSTFIX. Both are "%", so
 * for example "%message_id%" or "%receiver%".
 */
public interface IOutboundMessageQueue
{
    /**
     * We use this protocol to specify that a messages just needs to be written
     * to the archive and not actually be sent anywhere else.
     */
    public final static String PROTOCOL_INTERNAL = "Internal";

    /**
     * The marker used at the beginning for a substitution.
     */
    public final static String PLACEHOLDER_PREFIX = "%";

    /**
     * The marker used at the end for a substitution.
     */
    public final static String PLACEHOLDER_POSTFIX = "%";

    // special placeholder reference strings for the CPP receiver/pipeline/filename.
    public final static String ORIGINAL_FILENAME = "original_filename";

    /**
     * Only the placeholder name is given here. The timestamp format is set where it is replaced.
     */
    public final static String TIMESTAMP = "timestamp";

    /**
     * contains the schema set of the message.
     */
    public final static String SCHEMA_SET = "schema_set";

    /**
     * contains the message type as take from the cpp.
     */
    public final static String MESSAGE_TYPE = "message_type";

    /**
     * contains the outbound version as taken from the cpp.
     */
    public final static String MESSAGE_VERSION = "message_version";
    public final static String RECEIVER = "receiver";
    public final static String SENDER = "sender";

    /**
     * contains the conversation id as taken from the message
     */
    public final static String CONVERSATION_ID = "conversation_id";

    /**
     * contains the message id as taken from the message
     */
    public final static String MESSAGE_ID = "message_id";

    /**
     * contains a database log id.
     */
    public final static String DATABASE_ID = "database_id";

    // special placholder reference strings for file extensions.
    public final static String DEFAULT_EXTENSION = "default_extension";

    /**
     * Differs from default_extension: this placeholder takes the extension of the original file
     * name.
     */
    public final static String ORIGINAL_EXTENSION = "original_extension";

    /**
     * Deliver a message using the CPP to the partner protocol/endpoint
     * combination.
     * @param message The message to be delivered.
     * @return Deliver status.
     */
    SendToListenerResult deliverMessageToPartner(XpMessage message);

    /**
     * Retrieve the total number of messages in the outbound queue.
     * @return The number of messages in the queue.
     */
    int getTotalMessageCount();

    void init() throws DbException;
    
    /**
     * Removal by data id and message id. An Optional is returned, so callers must handle the empty
     * case.
     */
    Optional<OutboundQueueMessage> deleteFromOutboundQueue(long messageDataId, String messageId) throws DbException;

	void deleteFromOutboundQueue(OutboundQueueMessage outboundQueueMessage) throws DbException;

	void updateTTL(OutboundQueueMessage outboundQueueMessage, long ttl) throws DbException;

	void requeueMessage(OutboundQueueMessage outboundQueueMessage) throws DbException;

	/**
	 * Entry-based operations on a single queued message. Each can fail with DbException.
	 */
	void updateLastTransmission(OutboundQueueMessage outboundQueueMessage, long lastTransmission) throws DbException;
}
