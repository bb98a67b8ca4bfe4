/*
 * Puts inbound messages into per-adapter queues and takes them out again, keeping the database and
 * the local work folders in step. A delivery persists the adapter id, uploads the message files to
 * the database, deletes the local work folder, wraps the message with the shared loader, registry,
 * config and current reference time, and offers it to the MultipleQueue, which files it under its
 * endpoint and wakes registered consumers. Polling adapters fetch, confirm or reset messages
 * through that same MultipleQueue, and confirming or deleting a message also removes its work
 * folder. init resets this instance's transmission states and then starts the periodic queue sync;
 * shutdown stops it.
 */
package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

public class InboundQueue {

    private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

    private final XpMessageLoader xpMessageLoader;
    private final MultipleQueue multipleQueue;
    private final InboundQueueingDAO inboundQueueingDAO;
    private final MessageDAO messageDAO;

    private final ReferenceDateTask referenceDateTask;
    private final AdapterRegistry adapterRegistry;
    /**
     * The supplier itself, not a value read from it, is handed to every queued message.
     */
    private final Supplier<Long> retryInterval;
    private final MessengerLog messengerLog;
    private final ArchiveProcessor archiveProcessor;
    private final SchemataConfig schemataConfig;
    private final MessageWorkDataDAO messageWorkDataDAO;
    private final MetricsService metricsService;
    public final IFolders folders;

    public InboundQueue(final XpMessageLoader xpMessageLoader, final MultipleQueue multipleQueue, final InboundQueueingDAO inboundQueueingDAO,
                        final MessageDAO messageDAO, final ReferenceDateTask referenceDateTask, final AdapterRegistry adapterRegistry,
                        final Supplier<Long> retryInterval, final MessengerLog messengerLog, final ArchiveProcessor archiveProcessor,
                        final SchemataConfig schemataConfig, final MessageWorkDataDAO messageWorkDataDAO,
                        final MetricsService metricsService, final IFolders folders) {
        this.xpMessageLoader = xpMessageLoader;
        this.multipleQueue = multipleQueue;
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.messageDAO = messageDAO;
        this.referenceDateTask = referenceDateTask;
        this.adapterRegistry = adapterRegistry;
        this.retryInterval = retryInterval;
        this.messengerLog = messengerLog;
        this.archiveProcessor = archiveProcessor;
        this.schemataConfig = schemataConfig;
        this.messageWorkDataDAO = messageWorkDataDAO;
        this.metricsService = metricsService;
        this.folders = folders;
    }

    /**
     * unsaved xpMessage to queue
     * @param adapterId
     * @param xpMessage
     * @throws InboundQueueException
     */

    public void deliverMessageToAdapter(final String adapterId, final XpMessage xpMessage) throws InboundQueueException {

        // The message is persisted first and the returned entity is cast to XpInboundMessage; a
        // failed save leaves nothing queued and is reported with the message id.
        try {
            deliverMessageToAdapter(adapterId, (XpInboundMessage) messageDAO.saveXpMessage(xpMessage));
        } catch (DbException e) {
            log.error("Can't update message meta data due to {}", e.toString());
            log.debug(e.toString(), e);
            throw new InboundQueueException("Can't update message meta data (" + xpMessage.getMessageId() + ") in database: " + e.getMessage());
        }
    }

    /**
     * saved xpInboundMessage to queue
     * @param adapterId
     * @param xpInboundMessage
     * @throws InboundQueueException
     */
    public void deliverMessageToAdapter(final String adapterId, final XpInboundMessage xpInboundMessage) throws InboundQueueException {
        log.debug("adding message mid:{} to DeliveryQueue for adapter: {}", xpInboundMessage.getMessageId(), adapterId);

        // The adapter id is set on the entity and persisted before the upload, so if the upload
        // below fails the database already names the new adapter while the message is not queued.
        xpInboundMessage.setAdapterId(adapterId);
        messageDAO.updateMessageAdapterId(xpInboundMessage.getDatabaseId(), adapterId);
        try {
            // The local work folder is deleted only after the upload succeeded; on a DbException
            // it stays on disk.
            messageWorkDataDAO.uploadDirectoryToDB(xpInboundMessage.getDatabaseId(), xpInboundMessage.getCurrentContentReferenceFolder());
            deleteMessageWorkFolder(xpInboundMessage.getDatabaseId());
        } catch (DbException e) {
            log.error("Can't upload message to database", e);
            throw new InboundQueueException("Can't upload message files to database: " + e.getMessage());
        }
        // The message is stamped with the reference clock's current time, not the system clock.
        InboundQueueMessage inboundQueueMessage = new InboundQueueMessage(
                xpMessageLoader,
                adapterRegistry,
                referenceDateTask,
                schemataConfig,
                retryInterval,
                xpInboundMessage,
                referenceDateTask.getReferenceCurrentTimeMillis());

        // MultipleQueue.offer creates the endpoint queue on first use and wakes all registered
        // consumers; its boolean result is not checked, and the meter is marked regardless.
        multipleQueue.offer(inboundQueueMessage);
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_QUEUE_ADD_RATE).mark();
    }

    /**
     * Removes the message from whichever endpoint queue holds it, searching all of them, and
     * redelivers it through the saved-message overload, which persists the new adapter id and
     * uploads its files again. Returns false when no queue holds the id; the work folder for that
     * id is deleted in both cases.
     */
    public boolean changeAdapterId(final long messageDataId, final String newAdapterId) throws InboundQueueException {
        Optional<InboundQueueMessage> maybeInboundQueueMessage = deleteFromInboundQueue(messageDataId);
        if (maybeInboundQueueMessage.isPresent()) {
            deliverMessageToAdapter(newAdapterId, maybeInboundQueueMessage.get().getXpInboundMessage());
            return true;
        } else {
            return false;
        }
    }

    public void init() throws DbException {
        log.debug("Start initialization of InboundQueue");
        // The reset happens before the sync task is scheduled; the sync's first run is immediate
        // and then repeats every 30 seconds, and a second init schedules no further task.
        int resetCount = inboundQueueingDAO.resetTransmissionStatesForOwnMessenger();
        log.warn("Reset transmission for {} messages owned by this messenger instance", resetCount);
        multipleQueue.startSyncQueueTask();
    }

    public void shutdown() throws DbException {
        log.debug("Start shutdown of InboundQueue");
        // Cancels the sync task and shuts down its scheduler; because the task reference stays
        // set, a later init would not schedule a new sync.
        multipleQueue.shutdown();
    }

    public void setNextTransmission(long messageDataId, long nextTransmissionTimestamp) {
        inboundQueueingDAO.setNextTransmission(messageDataId, nextTransmissionTimestamp);
    }

    public int getTotalMessageCount() {
        return multipleQueue.size();
    }

    /**
     * Asking for an adapter that has no endpoint queue yet creates an empty one; the result is
     * empty when the factory's queue for that adapter is not an InboundEndpointQueue.
     */
    public Optional<InboundQueueMessage> getNextBusinessMessage(String adapterId) {
        return multipleQueue.getNextBusinessMessage(adapterId).map(queueMessage -> (InboundQueueMessage) queueMessage);
    }

    public Optional<InboundQueueMessage> getNextSignal(String adapterId) {
        return multipleQueue.getNextSignal(adapterId).map(queueMessage -> (InboundQueueMessage) queueMessage);
    }

    /**
     * Only on a successful confirmation is the message's work folder deleted; an unknown id or a
     * non-inbound queue yields empty and touches no files.
     */
    public Optional<InboundQueueMessage> confirmPollingMessage(String adapterId, long messageId) {
        final Optional<InboundQueueMessage> maybeMessage = multipleQueue.confirmPollingMessage(adapterId, messageId)
                .map(queueMessage -> (InboundQueueMessage) queueMessage);
        maybeMessage.ifPresent(inboundQueueMessage -> {
            inboundQueueMessage.getXpInboundMessage();
            deleteMessageWorkFolder(inboundQueueMessage.getUniqueId());
        });
        return maybeMessage;
    }

    public Optional<InboundQueueMessage> confirmPollingSignal(String adapterId, long messageId) {
        final Optional<InboundQueueMessage> maybeMessage = multipleQueue.confirmPollingSignal(adapterId, messageId)
                .map(queueMessage -> (InboundQueueMessage) queueMessage);
        maybeMessage.ifPresent(inboundQueueMessage -> {
            inboundQueueMessage.getXpInboundMessage();
            deleteMessageWorkFolder(inboundQueueMessage.getUniqueId());
        });
        return maybeMessage;
    }

    /**
     * Counted by the database rather than the in-memory queues, with the signal flag passed as 1
     * or 0.
     */
    public int getPollingQueueSize(String adapterId, boolean isSignal) {
        return inboundQueueingDAO.getQueueSize(adapterId, isSignal ? 1 : 0);
    }

    public boolean resetPollingMessage(String adapterId, long uniqueId) {
        return multipleQueue.resetPollingMessage(adapterId, uniqueId);
    }

    /**
     * The work folder is removed whether or not the queue actually held the message, and the
     * boolean result of the queue removal is dropped.
     */
    public void deleteFromInboundQueue(InboundQueueMessage inboundQueueMessage) {
        deleteMessageWorkFolder(inboundQueueMessage.getUniqueId());
        multipleQueue.remove(inboundQueueMessage);
    }

    /**
     * Searches every endpoint queue for the id and returns the first match, or empty when none
     * holds it.
     */
    public Optional<InboundQueueMessage> deleteFromInboundQueue(long id) {
        deleteMessageWorkFolder(id);
        return multipleQueue.remove(id).map(queueMessage -> (InboundQueueMessage) queueMessage);
    }

    /**
     * Same as deleteFromInboundQueue(long), with the database deletion in the caller's
     * EntityManager.
     */
    public Optional<InboundQueueMessage> deleteFromInboundQueue(long id, EntityManager entityManager) {
        deleteMessageWorkFolder(id);
        return multipleQueue.remove(id, entityManager).map(queueMessage -> (InboundQueueMessage) queueMessage);
    }

    /**
     * Each id is removed on its own within the caller's EntityManager; ids that no queue holds are
     * skipped without error, though their work folders are still deleted.
     */
    public void deleteByMessageIds(Collection<Long> messageDataIds, EntityManager entityManager) {
        messageDataIds.forEach(id -> deleteFromInboundQueue(id, entityManager));
    }

    /**
     * The folder is named by the id under the inbound work directory, so id 42 maps to
     * <workInbound>/42. A missing folder makes deleteRecursively return false, which is ignored,
     * and the debug line is logged either way.
     */
    private void deleteMessageWorkFolder(long uniqueId) {
        File messageWorkDirectory = new File(folders.getWorkInboundFolder(), String.valueOf(uniqueId));
        FileSystemUtils.deleteRecursively(messageWorkDirectory);
        log.debug("Cleaned up inbound directory for message with id {}", uniqueId);
    }
}
