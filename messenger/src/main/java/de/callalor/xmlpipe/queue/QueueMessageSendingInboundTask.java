/*
 * Delivers one queued inbound message to its destination adapter and records the outcome in the
 * message table, the messenger log, the archive and the metrics. call() first logs a one-time
 * delivery timeout entry. canBeDelivered() then either settles the message without delivering it
 * (missing message, missing receiver profile, unsupported message kind) or admits it.
 * startMessageDelivery() then loops over tryToDeliverMessageToAdapter() and maps each thrown
 * exception to a handler. When a delivery callback is present, a successful transmission only sets
 * waitingForResponse, and completion comes later through completePolledDelivery().
 * backendEnvelopeStored limits the envelope upload to one successful run however many handlers
 * call it.
 */
package de.callalor.xmlpipe.queue;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_ACK_IGNORED;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_ACK_INBOUND_COMPLETED;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_ACK_TO_ADAPTER;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_ADAPTER_DELIVERY_TIMEOUT;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_ADAPTER_REJECTED_MESSAGE;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_DELIVERYRESPONSE_FROM_ADAPTER;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_INBOUND_COMPLETED;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SENT_TO_ADAPTER_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_TO_ADAPTER;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_STATUS_RESPONSE_IGNORED;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.InboundDeliveryCallback;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QueueMessageSendingInboundTask implements IQueueMessageSendingTask {

    /**
     * Descriptions that completePolledDelivery passes to completeSuccessfulDelivery, where they
     * are logged as the adapter's delivery response.
     */
    static final String POLLING_CONFIRMATION = "Message confirmed by polling adapter.";
    static final String POLLING_WITHOUT_CONFIRMATION = "Message transmitted to polling adapter without confirmation.";

    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());
    private final InboundQueue inboundMessageQueue;
    private final MessageDAO messageDAO;
    private final IFolders folders;
    private final ArchiveProcessor archiveProcessor;
    private final MessengerLog messengerLog;
    private final AdapterAccessFactory adapterAccessFactory;
    private final MetricsService metricsService;
    private final MessengerConfig messengerConfig;
    private final ReferenceDateTask referenceDateTask;
    private final InboundQueueMessage inboundMessage;
    private final String destinationAdapter;
    /**
     * Failed connection attempts for this task instance only, compared with adapterConnectRetries
     * in tryToDeliverMessageToAdapter; with adapterConnectRetries of 3 the fourth consecutive
     * failure is rethrown, so there are at most four attempts.
     */
    private final AtomicInteger numberOfConnectTries;
    private final AdapterRegistry adapterRegistry;
    private final MessageWorkDataDAO messageWorkDataDAO;
    private final Profiles profiles;
    private final int adapterConnectRetries;
    /**
     * Milliseconds: it is added to the reference clock, passed to Thread.sleep and divided by 1000
     * for the log text.
     */
    private final long adapterConnectInterval;
    /**
     * When non-null, tryToDeliverMessageToAdapter takes the polling path: the adapter access runs
     * the envelope upload hook itself and a transmitted result waits for a later confirmation.
     */
    private final InboundDeliveryCallback deliveryCallback;
    /**
     * Set once a polling client has received the message; volatile so that a read through
     * isWaitingForResponse on another thread sees the write.
     */
    private volatile boolean waitingForResponse;
    /**
     * Set when resetPollingMessageIfNeeded hands the message back to the queue's polling state for
     * an adapter that supports inbound polling.
     */
    private volatile boolean pollingMessageReleased;
    /**
     * Read and written only in storeBackendEnvelopeFileInDB; it stays false after a missing file
     * or a failed upload, so a later call tries again.
     */
    private boolean backendEnvelopeStored;

    public QueueMessageSendingInboundTask(InboundQueue inboundMessageQueue,
                                          MessageDAO messageDAO,
                                          IFolders folders,
                                          ArchiveProcessor archiveProcessor,
                                          MessengerLog messengerLog,
                                          AdapterAccessFactory adapterAccessFactory,
                                          MetricsService metricsService,
                                          MessengerConfig messengerConfig,
                                          ReferenceDateTask referenceDateTask,
                                          InboundQueueMessage queueMessage,
                                          AdapterRegistry adapterRegistry,
                                          String destinationAdapter,
                                          MessageWorkDataDAO messageWorkDataDAO,
                                          Profiles profiles,
                                          int adapterConnectRetries,
                                          long adapterConnectInterval,
                                          InboundDeliveryCallback deliveryCallback) {

        this.inboundMessageQueue = inboundMessageQueue;
        this.messageDAO = messageDAO;
        this.folders = folders;
        this.archiveProcessor = archiveProcessor;
        this.messengerLog = messengerLog;
        this.adapterAccessFactory = adapterAccessFactory;
        this.metricsService = metricsService;
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.inboundMessage = queueMessage;
        this.destinationAdapter = destinationAdapter;
        this.adapterRegistry = adapterRegistry;
        this.messageWorkDataDAO = messageWorkDataDAO;
        this.profiles = profiles;
        this.adapterConnectRetries = adapterConnectRetries;
        this.adapterConnectInterval = adapterConnectInterval;
        this.deliveryCallback = deliveryCallback;
        // The counter starts at zero for each task, so retry counts are not shared with other
        // tasks for the same adapter.
        this.numberOfConnectTries = new AtomicInteger(0);
    }

    public boolean isWaitingForResponse() {
        return waitingForResponse;
    }

    public boolean isPollingMessageReleased() {
        return pollingMessageReleased;
    }

    /**
     * Fills the per-thread profile and agreement caches for the run and clears them in finally,
     * even when delivery fails. Any Exception from the timeout check or delivery is logged here
     * and not rethrown, so the method returns null.
     */
    @Override
    public Void call() throws Exception {
        Profiles.initThreadCache();
        Agreements.initThreadCache();
        try {
            // Registers the unique id with the thread context through MessageDAO before any
            // logging in this run.
            MessageDAO.putDbIdToThreadContext(inboundMessage.getUniqueId());

            // Deadline in milliseconds: queue time plus the configured delivery timeout. For
            // example, queued at 1,000,000 with a timeout of 600,000 gives a deadline of
            // 1,600,000; the debug line divides the timeout by 1000 to print 600 seconds.
            long timeout = inboundMessage.getQueuedTimestamp() + messengerConfig.getInboundQueueDeliveryTimeout();

            // The notified flag keeps the timeout entry to one per message. Passing the deadline
            // does not stop the delivery attempt below.
            if (!inboundMessage.isDeliveryTimeoutNotified()
                    && referenceDateTask.getReferenceCurrentTimeMillis() > timeout) {
                log.debug("Message '{}' was not delivered to Adapter {} within {} seconds.",
                        inboundMessage.getMessageId(), inboundMessage.getAdapterId(),
                        messengerConfig.getInboundQueueDeliveryTimeout() / 1000L);

                messengerLog.log2db(LOG_MSG_ADAPTER_DELIVERY_TIMEOUT, inboundMessage.getUniqueId(), null);
                inboundMessage.deliveryTimeoutNotified();
            }

            // When canBeDelivered returns false it has already removed, logged and given a final
            // status to the message, so nothing more is done here.
            if (canBeDelivered()) {
                startMessageDelivery();
            }
        } catch (Exception e) {
            log.error("{} while delivering message {} to adapter {}", e.getClass().getName(),
                    inboundMessage.getMessageId(), inboundMessage.getAdapterId(), e);
        } finally {
            Agreements.clearThreadCache();
            Profiles.clearThreadCache();
        }

        return null;
    }

    /**
     * Times the whole delivery, including retry sleeps, in a global timer and a per-sender timer,
     * which both close when the try block exits. The loop repeats only when
     * tryToDeliverMessageToAdapter returns false, which happens only after a retryable connection
     * failure and its sleep; every other outcome returns true or throws into the handlers below.
     */
    private void startMessageDelivery() {
        log.debug("starting delivery thread to {}", destinationAdapter);

        boolean successfulDelivery = false;
        try (XPTimer.Context queueAdapterTimer = metricsService.getTimer(
                        XPMetrics.MESSAGES_INBOUND_QUEUE_ADAPTER_TIME)
                .time();
             XPTimer.Context senderQueueAdapterTimer = metricsService.getTimer(
                             XPMetrics.MESSAGES_INBOUND_QUEUE_ADAPTER_TIME,
                             inboundMessage.getSenderId())
                     .time()) {
            while (!successfulDelivery) {
                successfulDelivery = tryToDeliverMessageToAdapter();
            }
        } catch (InterruptedException e) {
            // For polling adapters the message is released first, then marked rejected. The
            // interrupt flag is restored in finally so the caller still sees the interruption even
            // if the handling throws.
            try {
                resetPollingMessageIfNeeded();
                handleAdapterRejectedMessage("Delivery to adapter was interrupted");
            } finally {
                Thread.currentThread().interrupt();
            }
        } catch (AdapterRejectedMessageException e) {
            handleAdapterRejectedMessage(e.getMessageResult().getDescription());
        } catch (AdapterCustomException e) {
            handleAdapterCustomError(e);
        } catch (AdapterAccessException e) {
            handleAdapterAccessProblem(e);
        } catch (BackEndMessageException e) {
            handleBackEndMessageException(e);
        } catch (Throwable e) {
            // Catches everything else, Errors included. That handler only logs and releases the
            // polling slot, so the queue entry and message status are left unchanged.
            handleUnexpectedAdapterError(e);
        }
    }

    /**
     * Terminal failure: the envelope is saved first, then the queue entry is removed, files are
     * archived as failed, and the status becomes FAILED with REJECTED. The global, sender and
     * receiver failure meters are each marked once.
     */
    private void handleAdapterRejectedMessage(String description) {
        log.error("Adapter {} rejected message: {} reason:{}",
                destinationAdapter,
                inboundMessage.getMessageId(),
                description);
        storeBackendEnvelopeFileInDB();
        inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
        archiveProcessor.sendFilesToArchive(inboundMessage.getUniqueId(), true);
        messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                MessageDAO.MSTATUS_FAILED, MessageFailureCode.REJECTED);
        messengerLog.log2db(LOG_MSG_ADAPTER_REJECTED_MESSAGE, inboundMessage.getUniqueId(), description);
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_FAILED).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_FAILED,
                inboundMessage.getSenderId()).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_FAILED,
                inboundMessage.getReceiverId()).mark();
    }

    /**
     * Same settling steps as a rejection, but with the sent-to-adapter error entry and
     * INTERNAL_ERROR. It is reached when a polling adapter returns MSG_POLLING_DELIVERY_FAILED.
     */
    private void handlePollingDeliveryFailure(String description) {
        log.error("Message {} could not be delivered to polling client of adapter {}: {}",
                inboundMessage.getMessageId(),
                destinationAdapter,
                description);
        storeBackendEnvelopeFileInDB();
        inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
        messengerLog.log2db(LOG_MSG_SENT_TO_ADAPTER_ERROR, inboundMessage.getUniqueId(),
                destinationAdapter + " / " + description);
        archiveProcessor.sendFilesToArchive(inboundMessage.getUniqueId(), true);
        messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                MessageDAO.MSTATUS_FAILED, MessageFailureCode.INTERNAL_ERROR);
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_FAILED).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_FAILED,
                inboundMessage.getSenderId()).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_FAILED,
                inboundMessage.getReceiverId()).mark();
    }

    /**
     * Completes a polled delivery from outside call(), so it sets the thread context itself before
     * the completion logging. It does not touch the queue entry.
     */
    public void completePolledDelivery(boolean confirmedByAdapter) {
        MessageDAO.putDbIdToThreadContext(inboundMessage.getUniqueId());
        completeSuccessfulDelivery(confirmedByAdapter
                ? POLLING_CONFIRMATION
                : POLLING_WITHOUT_CONFIRMATION);
    }

    /**
     * Acknowledgements also log the handoff and response against the referenced message's unique
     * id and skip the success meters; other messages mark the global, sender and receiver success
     * meters. archiveAndLog(false) then archives or removes the work folder, and the status
     * becomes OK. The queue entry is not removed here; on the direct path
     * tryToDeliverMessageToAdapter removes it before calling this.
     */
    private void completeSuccessfulDelivery(String deliveryResponse) {
        log.info("Successfully delivered message to adapter {}: {}", destinationAdapter, deliveryResponse);
        messengerLog.log2db(LOG_MSG_DELIVERYRESPONSE_FROM_ADAPTER, inboundMessage.getUniqueId(), deliveryResponse);
        if (inboundMessage.isAck()) {
            messengerLog.log2db(LOG_ACK_TO_ADAPTER, inboundMessage.getReferenceUniqueId(), destinationAdapter);
            messengerLog.log2db(LOG_MSG_DELIVERYRESPONSE_FROM_ADAPTER, inboundMessage.getReferenceUniqueId(), deliveryResponse);
        } else {
            metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SUCCESSFUL).mark();
            metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_SUCCESSFUL, inboundMessage.getSenderId())
                    .mark();
            metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_SUCCESSFUL, inboundMessage.getReceiverId())
                    .mark();
        }
        archiveAndLog(false);
        messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                MessageDAO.MSTATUS_OK);
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_QUEUE_REMOVE_RATE).mark();
    }

    /**
     * Unlike the rejection handlers, this one leaves the queue entry and message status as they
     * are; it logs the exception message and releases a polling slot.
     */
    private void handleUnexpectedAdapterError(Throwable e) {
        resetPollingMessageIfNeeded();
        storeBackendEnvelopeFileInDB();
        messengerLog.log2db(LOG_MSG_SENT_TO_ADAPTER_ERROR, inboundMessage.getUniqueId(), destinationAdapter + " / " + e.getMessage());
        log.fatal("Problem while transmitting to adapter:", e);
    }

    /**
     * Only logs the adapter's own result description and releases a polling slot; the message
     * stays queued with its status unchanged.
     */
    private void handleAdapterCustomError(AdapterCustomException e) {
        log.error("Adapter: {} custom error: {}", destinationAdapter, e.getResult().getDescription());
        resetPollingMessageIfNeeded();
        storeBackendEnvelopeFileInDB();
        messengerLog.log2db(LOG_MSG_SENT_TO_ADAPTER_ERROR, inboundMessage.getUniqueId(), e.getResult().getDescription());
    }

    /**
     * Settles the message like a rejection, but with CONTENT_ERROR and the exception message as
     * the logged reason.
     */
    private void handleBackEndMessageException(BackEndMessageException e) {
        String errorDescription = e.getMessage();
        log.error("Message failed and will be removed from queue:{}", errorDescription);
        storeBackendEnvelopeFileInDB();
        inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
        archiveProcessor.sendFilesToArchive(inboundMessage.getUniqueId(), true);
        messageDAO.updateMessageStatus(inboundMessage.getUniqueId(),
                inboundMessage.getMessageId(),
                MessageDAO.MSTATUS_FAILED, MessageFailureCode.CONTENT_ERROR);
        messengerLog.log2db(LOG_MSG_ADAPTER_REJECTED_MESSAGE, inboundMessage.getUniqueId(), errorDescription);
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_FAILED).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_SENDER_FAILED,
                inboundMessage.getSenderId()).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_INBOUND_RECEIVER_FAILED,
                inboundMessage.getReceiverId()).mark();
    }

    /**
     * The adapter is marked down only for ADAPTER_REFUSES_CONNECTIONS when it is not already down,
     * so that warning appears once per change. Other errors leave the adapter state alone. In both
     * cases the message stays queued and the failure is logged.
     */
    private void handleAdapterAccessProblem(AdapterAccessException e) {
        AdapterInfo adapterInfo = adapterRegistry.getAdapter(destinationAdapter);
        resetPollingMessageIfNeeded();
        storeBackendEnvelopeFileInDB();
        messengerLog.log2db(LOG_MSG_SENT_TO_ADAPTER_ERROR, inboundMessage.getUniqueId(),
                "communication with Adapter " + destinationAdapter + " failed");
        if (e.getErrorNumber() == AdapterAccessException.ADAPTER_REFUSES_CONNECTIONS && !adapterInfo.isDown()) {
            log.warn("Adapter: {} is down, it will be ignored. {}", destinationAdapter, e.getMessage());
            adapterInfo.setIsDown(true);
        } else {
            log.warn("Adapter: {} had a communication problem. message will be sent again: {}",
                    destinationAdapter, e.getMessage());
        }
    }

    /**
     * The registry result is null-checked here, so an unknown adapter skips the release instead of
     * failing.
     */
    private void resetPollingMessageIfNeeded() {
        AdapterInfo adapterInfo = adapterRegistry.getAdapter(destinationAdapter);
        if (adapterInfo != null && adapterInfo.supportsInboundMessagePolling()) {
            inboundMessageQueue.resetPollingMessage(destinationAdapter, inboundMessage.getUniqueId());
            pollingMessageReleased = true;
        }
    }

    /**
     * Returns true when the message has been settled or handed to a polling client. Returns false
     * only after a retryable connection failure, once the next transmission time is stored and the
     * interval has been slept. Rejection, custom, back-end and non-retryable access errors
     * propagate to startMessageDelivery.
     */
    private boolean tryToDeliverMessageToAdapter() throws
            BackEndMessageException,
            AdapterRejectedMessageException,
            AdapterCustomException,
            AdapterAccessException,
            InterruptedException {

        boolean successfulDelivery = false;
        AdapterInfo adapterInfo = adapterRegistry.getAdapter(destinationAdapter);
        try {
            // The attempt is logged before the adapter access is looked up, so each retry adds its
            // own entry.
            messengerLog.log2db(LOG_MSG_TO_ADAPTER, inboundMessage.getUniqueId(), destinationAdapter);
            IAdapterAccess adapterAccess = adapterAccessFactory.getAdapterAccess(adapterInfo);
            // With a callback, the envelope upload goes to the adapter access as a hook to run
            // before delivery; without one it runs right after sendInboundDocument returns. Either
            // way the backendEnvelopeStored flag prevents a second upload.
            Runnable beforeDelivery = deliveryCallback == null
                    ? null
                    : this::storeBackendEnvelopeFileInDB;
            MessageResult resultDetail = adapterAccess.sendInboundDocument(
                    inboundMessage.getXpInboundMessage(),
                    folders.getWorkInboundFolder(),
                    deliveryCallback,
                    beforeDelivery);
            if (deliveryCallback == null) {
                storeBackendEnvelopeFileInDB();
            }

            // Polling results are matched by xpCode, not by object identity. A transmitted result
            // returns without removing the queue entry or completing. A code matching neither
            // branch falls through to the direct success path.
            if (deliveryCallback != null) {
                if (resultDetail.getXpCode() == MessageResult.MSG_SUCCESSFULLY_TRANSMITTED.getXpCode()) {
                    log.info("Transmitted message to polling client of adapter {}, waiting for confirmation",
                            destinationAdapter);
                    waitingForResponse = true;
                    return true;
                }
                if (resultDetail.getXpCode() == MessageResult.MSG_POLLING_DELIVERY_FAILED.getXpCode()) {
                    handlePollingDeliveryFailure(resultDetail.getDescription());
                    return true;
                }
            }

            // Any result that reaches here is treated as delivered: the queue entry is removed and
            // completion is logged with the adapter's description.
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            completeSuccessfulDelivery(resultDetail.getDescription());
            successfulDelivery = true;
        } catch (AdapterAccessException e) {
            // Polling adapters get no retry loop: the access handler releases the message and the
            // method reports the attempt as finished.
            if (adapterInfo.supportsInboundMessagePolling()) {
                handleAdapterAccessProblem(e);
                return true;
            }
            // An adapter already marked down fails at once. Otherwise the counter decides; with
            // adapterConnectRetries of 2, failures at counts 0 and 1 retry and the failure at
            // count 2 is rethrown.
            if (adapterInfo.isDown() || numberOfConnectTries.get() >= adapterConnectRetries) {
                throw e;
            }

            log.warn("Could not access adapter '{}'. Will try again in {} seconds.",
                    destinationAdapter, adapterConnectInterval / 1000);
            numberOfConnectTries.getAndIncrement();
            // Records the next transmission time in the queue, then blocks this worker for the
            // same interval. An interrupt during the sleep reaches startMessageDelivery as
            // InterruptedException.
            inboundMessageQueue.setNextTransmission(inboundMessage.getUniqueId(),
                    referenceDateTask.getReferenceCurrentTimeMillis() + adapterConnectInterval);
            Thread.sleep(adapterConnectInterval);
        }

        return successfulDelivery;
    }

    /**
     * Uploads xp_backendmessage.xml from the message's current content folder under its database
     * id. A missing file is skipped, and a DbException is only logged.
     */
    private void storeBackendEnvelopeFileInDB() {
        if (backendEnvelopeStored) {
            return;
        }
        File backendEnvelope = new File(inboundMessage.getXpInboundMessage().getCurrentContentReferenceFolder(),
                "xp_backendmessage.xml");
        if (backendEnvelope.exists()) {
            try {
                messageWorkDataDAO.uploadMessageArtifactToDB(inboundMessage.getXpInboundMessage().getDatabaseId(), backendEnvelope);
                backendEnvelopeStored = true;
            } catch (DbException e) {
                log.error("Could not upload backend envelope to db:", e);
            }
        }
    }

    /**
     * Checks run in order and the first match wins. For example, an ack for an adapter without ack
     * support whose receiver profile is gone fails with CONFIG_ERROR instead of being ignored.
     * Every branch but the last removes the queue entry, logs, archives and sets a final status,
     * then returns false.
     */
    private boolean canBeDelivered() {
        AdapterInfo adapterInfo = adapterRegistry.getAdapter(destinationAdapter);

        log.debug("checking if adapter wants this message");
        if (Objects.isNull(inboundMessage.getXpInboundMessage())) {
            log.error("Can't deliver message (#{}#) to adapter '{}' because XpMessage is missing",
                    inboundMessage.getUniqueId(), destinationAdapter);
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            messengerLog.log2db(LOG_MSG_ADAPTER_REJECTED_MESSAGE, inboundMessage.getUniqueId(), "XpMessage can't be restored");
            archiveAndLog(true);
            messageDAO.updateMessageStatus(inboundMessage.getUniqueId(),
                    inboundMessage.getMessageId(),
                    MessageDAO.MSTATUS_FAILED, MessageFailureCode.INTERNAL_ERROR);
        } else if (!profiles.containsProfile(inboundMessage.getReceiverId())) {
            log.error("Can't deliver message (#{}#) to adapter '{}' because receiver profile '{}' no longer exists",
                    inboundMessage.getUniqueId(), destinationAdapter, inboundMessage.getReceiverId());
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            messengerLog.log2db(LOG_MSG_ADAPTER_REJECTED_MESSAGE, inboundMessage.getUniqueId(), "Receiver profile can't be found");
            archiveAndLog(true);
            messageDAO.updateMessageStatus(inboundMessage.getUniqueId(),
                    inboundMessage.getMessageId(),
                    MessageDAO.MSTATUS_FAILED, MessageFailureCode.CONFIG_ERROR);
        } else if (inboundMessage.isErrorNotification()
                && !adapterInfo.supportsErrorNotifications()) {

            log.debug("adapter cannot handle Error Notification so we delete it from the queue");
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            messengerLog.log2db(LOG_MSG_ADAPTER_REJECTED_MESSAGE, inboundMessage.getUniqueId(), "Error Notifications not supported");
            archiveAndLog(false);
            messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                    MessageDAO.MSTATUS_OK);
        } else if (inboundMessage.isStatusResponse() && !adapterInfo.supportsStatusResponses()) {
            log.debug("adapter cannot handle Status Responses so we delete it from the queue");
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            messengerLog.log2db(LOG_STATUS_RESPONSE_IGNORED, inboundMessage.getUniqueId(), null);
            archiveAndLog(false);
            messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                    MessageDAO.MSTATUS_OK);
        } else if (inboundMessage.isAck() && !adapterInfo.supportsAcknowledgements()) {
            log.debug("adapter cannot handle Acks so we delete it from the queue");
            inboundMessageQueue.deleteFromInboundQueue(inboundMessage);
            messengerLog.log2db(LOG_ACK_IGNORED, inboundMessage.getUniqueId(), null);
            archiveAndLog(false);
            messageDAO.updateMessageStatus(inboundMessage.getUniqueId(), inboundMessage.getMessageId(),
                    MessageDAO.MSTATUS_OK);
        } else {
            // Attachments are stripped before delivery when the adapter does not support them. The
            // adapter's current thread count is then increased just before admitting the message.
            if (!adapterInfo.supportsAttachments()) {
                log.debug("Adapter does not support attachments - removing all attachments from the message.");
                inboundMessage.removeAllAttachments();
            }
            log.debug("constructing backend message");
            adapterInfo.increaseCurrentThreads();
            return true;
        }
        return false;
    }

    /**
     * A successful error notification has its work folder, named by the unique id, deleted instead
     * of archived, and no completion entry is written. Everything else is archived with the failed
     * flag. On success, an ack logs a completion entry linked to the referenced message id and
     * unique id, and other messages log a plain completion entry.
     */
    private void archiveAndLog(boolean failed) {
        if (!failed && inboundMessage.isErrorNotification()) {

            File messageFolder = new File(folders.getWorkInboundFolder(),
                    String.valueOf(inboundMessage.getUniqueId()));
            if (messageFolder.exists() && !FileUtils.deleteDirectory(messageFolder)) {
                log.error("Could not delete the work folder {}", messageFolder);
            }

        } else {
            archiveProcessor.sendFilesToArchive(inboundMessage.getUniqueId(), failed);
            if (!failed) {
                if (inboundMessage.isAck()) {
                    messengerLog.log2dbWithHref(LOG_ACK_INBOUND_COMPLETED, inboundMessage.getUniqueId(),
                            "Message Id: " + inboundMessage.getReferenceMessageId(),
                            inboundMessage.getReferenceMessageId(), inboundMessage.getReferenceUniqueId(),
                            false);
                } else {
                    messengerLog.log2db(LOG_MSG_INBOUND_COMPLETED, inboundMessage.getUniqueId(), null);
                }
            }
        }
    }

}
