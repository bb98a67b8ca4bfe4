/*
 * Removes one message, looked up by its data id, from the inbound or outbound queue, choosing the
 * direction from the stored message info. Each direction first tries to stop a delivery or
 * transfer of that message that is already running. Only when nothing was stopped does it drop the
 * queue entry and run the shared cleanup: a log entry, folder removal, archiving and a failed
 * status. When a running delivery or transfer was stopped, this class does no queue deletion or
 * cleanup for that message.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_MESSAGE_MANUALLY_DELETED_FROM_QUEUE;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.FileSystemUtils;

@Component
public class MessageQueueService {
    /**
     * The dotted "Messenger." prefix places this logger under the Messenger logger hierarchy
     * rather than under the bare class name.
     */
    private static final Logger log = LogManager.getLogger("Messenger." + MessageQueueService.class.getName());

    private final ArchiveProcessor archiveProcessor;
    private final InboundQueue inboundMessageQueue;
    private final OutboundQueue outboundMessageQueue;
    private final MessageDAO messageDao;
    private final MessengerLog messengerLog;
    /**
     * The qualifier picks the inbound consumer bean; here it is used only to interrupt a delivery
     * in progress.
     */
    private final QueueMessageConsumer inboundMessageConsumer;

    public MessageQueueService(ArchiveProcessor archiveProcessor,
                               InboundQueue inboundMessageQueue,
                               OutboundQueue outboundMessageQueue,
                               MessageDAO messageDao,
                               MessengerLog messengerLog,
                               @Qualifier("inboundQueueMessageConsumer") QueueMessageConsumer inboundMessageConsumer
    ) {
        this.archiveProcessor = archiveProcessor;
        this.inboundMessageQueue = inboundMessageQueue;
        this.outboundMessageQueue = outboundMessageQueue;
        this.messageDao = messageDao;
        this.messengerLog = messengerLog;
        this.inboundMessageConsumer = inboundMessageConsumer;
    }

    /**
     * Returns false when no message info exists or the lookup fails. Returns true once deletion
     * was attempted, including when only an interruption happened.
     */
    public boolean deleteMessageFromQueue(long messageDataId) {
        try {
            // A null result means no message exists for this data id; a database failure ends in
            // the catch below instead.
            var messageInfo = messageDao.getMessageInfo(messageDataId);
            if (messageInfo == null) {
                return false;
            }

            // Any message that is not inbound takes the outbound path; there is no third case.
            if (messageInfo.isInbound()) {
                deleteMessageFromInboundQueue(messageInfo);
            } else {
                deleteMessageFromOutboundQueue(messageInfo);
            }
            return true;
        } catch (DbException e) {
            log.error("Could not load message info from database", e);
            return false;
        }
    }

    private void deleteMessageFromInboundQueue(MessageInfo messageInfo) {
        // If the message is currently being delivered, interruptDelivery returns true:
        if (!inboundMessageConsumer.interruptDelivery(messageInfo.getDatabaseId())) {
            inboundMessageQueue.deleteFromInboundQueue(messageInfo.getDatabaseId());
            // Cleanup follows the queue removal, so files and status are only touched for a
            // message that is no longer queued.
            updateMessageStatusAndArchive(messageInfo);
        }
    }

    private void deleteMessageFromOutboundQueue(MessageInfo messageInfo) {
        // If the message is currently being sent, cancelIfInTransfer returns true:
        if (!outboundMessageQueue.cancelIfInTransfer(messageInfo.getDatabaseId())) {
            try {
                outboundMessageQueue.deleteFromOutboundQueue(messageInfo.getDatabaseId());
            } catch (DbException e) {
                log.error("Could not delete message from outbound queue", e);
                // The message stays queued, so it is neither archived nor marked deleted.
                return;
            }
            updateMessageStatusAndArchive(messageInfo);
        }
    }

    /**
     * Both directions share this sequence: a log entry, then deleting the message folder, then
     * archiving, and the status update last.
     */
    private void updateMessageStatusAndArchive(MessageInfo messageInfo) {
        messengerLog.log2db(LOG_MSG_MESSAGE_MANUALLY_DELETED_FROM_QUEUE, messageInfo.getDatabaseId(), "");

        // The boolean result is ignored, so a folder that could not be removed does not stop
        // archiving or the status update.
        FileSystemUtils.deleteRecursively(messageInfo.getMessageFolder());

        archiveProcessor.sendFilesToArchive(messageInfo.getDatabaseId(), true);

        // A manually deleted message ends with the failed status, with the stored message id
        // passed alongside the database id.
        messageDao.updateMessageStatus(messageInfo.getDatabaseId(), messageInfo.getMessageId(), MessageDAO.MSTATUS_FAILED);
    }

}
