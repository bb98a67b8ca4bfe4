/*
 * Registers this Spring component as a messenger adapter and connects HTTP traffic to the
 * messenger. Inbound messages passed to onMessage go into the inbound file queue. Polling callers
 * fetch, confirm, complete or reset entries through the polling consumer, always keyed by the
 * configured adapter ID. Outbound status updates reach the ack queue only when receiving acks is
 * configured, because only then is this object handed out as the status update handler. The
 * synchronized start and stop share the running flag and the messenger connection, and sendMessage
 * reads both without taking the lock.
 */
package de.callalor.xmlpipe.httpadapter;

import de.callalor.api.InternalAdapterInfo;
import de.callalor.api.internal.InternalAdapter;
import de.callalor.api.internal.InternalMessengerConnection;
import de.callalor.api.internal.InternalMessengerConnectionFactory;
import de.callalor.api.internal.MessageDataWriter;
import de.callalor.xmlpipe.queue.InboundPollingConsumer;
import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.adapter.InboundDeliveryCallback;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * HTTP adapter.
 *
 */
@Component
public class HttpAdapter implements InternalAdapter, MessageHandler, AdapterStatusRequestHandler, OutboundMessageStatusUpdateHandler {

    private static final Logger logger = LogManager.getLogger(HttpAdapter.class);

    /**
     * Header names that are written as HTTP headers and meta info keys; the ack queue fills the
     * REF_ variants with values of the acknowledged message.
     */
    public static final String ID = "X-Id";
    public static final String MESSAGE_ID = "X-MessageId";
    public static final String REF_ID = "X-RefId";
    public static final String REF_MESSAGE_ID = "X-RefMessageId";
    public static final String CONVERSATION_ID = "X-ConversationId";
    public static final String SCHEMA_SET = "X-SchemaSet";
    public static final String REF_SCHEMA_SET = "X-RefSchemaSet";
    public static final String MESSAGE_TYPE = "X-MessageType";
    public static final String REF_MESSAGE_TYPE = "X-RefMessageType";
    public static final String MESSAGE_VERSION = "X-MessageVersion";
    public static final String REF_MESSAGE_VERSION = "X-RefMessageVersion";
    public static final String BACKEND_SENDER_ID = "X-BackendSenderId";
    public static final String REF_BACKEND_SENDER_ID = "X-RefBackendSenderId";
    public static final String BACKEND_RECEIVER_ID = "X-BackendReceiverId";
    public static final String REF_BACKEND_RECEIVER_ID = "X-RefBackendReceiverId";
    public static final String FILENAME = "X-Filename";

    /**
     * Composes to "_meta_info" and "_payload"; the ack queue names its files the same way, for
     * example 42_meta_info and 42_payload for ID 42.
     */
    public static final String SEPARATOR = "_";
    public static final String META_INFO_SUFFIX = SEPARATOR + "meta_info";
    public static final String PAYLOAD_SUFFIX = SEPARATOR + "payload";

    private final HttpAdapterConfig httpAdapterConfig;
    private final HttpAdapterInboundQueue inboundQueue;
    private final HttpAdapterAckQueue ackQueue;
    private final InternalMessengerConnectionFactory connectionFactory;
    private final AdapterInfoDAO adapterInfoDAO;
    private final InboundPollingConsumer inboundPollingConsumer;
    /**
     * Set by start and cleared by stop; it is not volatile, so sendMessage copies it to a local
     * before checking it.
     */
    private InternalMessengerConnection messengerConnection;
    /**
     * Volatile so that sendMessage, which is not synchronized, sees the value last written by
     * start or stop.
     */
    private volatile boolean running;

    @Autowired
    public HttpAdapter(HttpAdapterConfig httpAdapterConfig, HttpAdapterInboundQueue inboundQueue,
                       HttpAdapterAckQueue ackQueue, InternalMessengerConnectionFactory connectionFactory,
                       AdapterInfoDAO adapterInfoDAO,
                       InboundPollingConsumer inboundPollingConsumer) {
        this.httpAdapterConfig = httpAdapterConfig;
        this.inboundQueue = inboundQueue;
        this.ackQueue = ackQueue;
        this.connectionFactory = connectionFactory;
        this.adapterInfoDAO = adapterInfoDAO;
        this.inboundPollingConsumer = inboundPollingConsumer;
    }

    @PostConstruct
    protected void init() throws Exception {
        // Starts and registers the adapter as soon as injection finishes; a registration failure
        // surfaces as IllegalStateException and fails bean creation.
        start();
    }

    @PreDestroy
    @Override
    public synchronized void stop() {
        // Unregisters only a started adapter; when start calls stop after a failed registration,
        // running is still false, so removeAdapter is skipped.
        if (running) {
            try {
                adapterInfoDAO.removeAdapter(getID());
            } catch (DbException e) {
                // The failure is only logged, so the connection and flag below are still reset.
                logger.error("Could not unregister HTTP adapter '{}'.", getID(), e);
            }
        }
        messengerConnection = null;
        running = false;
    }

    @Override
    public synchronized void start() throws DbException {
        // Repeated calls are no-ops while the adapter is running.
        if (running) {
            return;
        }
        // The connection is created before registration, and asynchronous outbound results are
        // routed to handleOutboundResult, which only logs them.
        messengerConnection = connectionFactory.create(getID(), this::handleOutboundResult);
        try {
            adapterInfoDAO.addAdapter(new InternalAdapterInfo(this));
        } catch (DbException e) {
            // Drops the just-created connection; the DbException is wrapped, so callers see
            // IllegalStateException rather than the declared DbException.
            stop();
            throw new IllegalStateException("Could not register HTTP adapter.", e);
        }
        // Set only after registration succeeds, so a failed start leaves the adapter stopped.
        running = true;
    }

    public String getID() {
        return httpAdapterConfig.getAdapterId();
    }

    public String getStatus() {
        try {
            // Adds entries in the inbound file queue to messages the polling consumer still holds
            // for this adapter ID.
            long queuedMessages = inboundQueue.getQueueSize() + inboundPollingConsumer.getQueuedMessageCount(getID());
            // Adds pending entries in the ack index file to signals the polling consumer holds for
            // this adapter ID.
            long queuedAcks = ackQueue.getQueueSize() + inboundPollingConsumer.getQueuedSignalCount(getID());

            return queuedMessages + " queued messages. : " + queuedAcks + " queued acks";
        } catch (IOException | RuntimeException e) {
            logger.error("Could not determine inbound queue size: {}.", e.toString());
            // do not pass silently
            return "Could not get queue size: " + e;
        }
    }

    @Override
    public AdapterInfo getAdapterInfo() {
        // A null getReceiveAck counts as false here, matching
        // getOutboundMessageStatusUpdateHandler, so the advertised support and the handler stay
        // consistent.
        return AdapterInfo.newBuilder()
            .setAdapterId(getID())
            .setAdapterVersion(Constants.getXP_VERSION())
            .setProcessingTimeout(httpAdapterConfig.getProcessingTimeout())
            .setSupportStatusUpdate(Boolean.TRUE.equals(httpAdapterConfig.getReceiveAck()))
            .setSupportInboundMessage(true)
            .setSupportInboundMessagePolling(true)
            .build();
    }

    @Override
    public int getMaximumThreads() {
        return httpAdapterConfig.getNumberOfParallelThreads();
    }

    @Override
    public MessageHandler getMessageHandler() {
        return this;
    }

    @Override
    public AdapterStatusRequestHandler getAdapterStatusRequestHandler() {
        return this;
    }

    @Override
    public OutboundMessageStatusUpdateHandler getOutboundMessageStatusUpdateHandler() {
        // Returns null when receiving acks is disabled or unset, so no outbound status updates are
        // routed to this adapter.
        return Boolean.TRUE.equals(httpAdapterConfig.getReceiveAck()) ? this : null;
    }

    @Override
    public ErrorNotificationHandler getErrorNotificationHandler() {
        return null;
    }

    @Override
    public InboundMessageStatusUpdate onMessage(InboundMessage message) {
        // The returned inbound status is whatever the inbound queue reports for storing the
        // message.
        return inboundQueue.addMessage(message);
    }

    public Optional<InboundQueueMessage> pollInboundMessage(InboundDeliveryCallback deliveryCallback) {
        // Passing the adapter ID scopes every polling-consumer operation in these methods to this
        // adapter's entries.
        return inboundPollingConsumer.poll(getID(), deliveryCallback);
    }

    public Optional<InboundQueueMessage> pollInboundSignal(InboundDeliveryCallback deliveryCallback) {
        return inboundPollingConsumer.pollSignal(getID(), deliveryCallback);
    }

    public boolean confirmPolledMessage(long messageUniqueId) {
        return inboundPollingConsumer.confirm(getID(), messageUniqueId);
    }

    public boolean confirmPolledSignal(long messageUniqueId) {
        return inboundPollingConsumer.confirmSignal(getID(), messageUniqueId);
    }

    public boolean completePolledMessageWithoutConfirmation(long messageUniqueId) {
        return inboundPollingConsumer.completeWithoutConfirmation(getID(), messageUniqueId);
    }

    public boolean completePolledSignalWithoutConfirmation(long messageUniqueId) {
        return inboundPollingConsumer.completeSignalWithoutConfirmation(getID(), messageUniqueId);
    }

    public boolean resetPolledMessage(long messageUniqueId) {
        return inboundPollingConsumer.reset(getID(), messageUniqueId);
    }

    @Override
    public void onOutboundMessageStatusUpdate(OutboundMessageStatusUpdate statusUpdate) {
        // The ack queue skips updates without a message unique ID and duplicates of files already
        // stored, and logs storage errors instead of throwing them.
        ackQueue.addMessage(statusUpdate);
    }

    @Override
    public String onAdapterStatusRequest() {
        return getStatus();
    }

    public OutboundMessageStatusUpdate sendMessage(MessageDataWriter messageDataWriter, SimpleProperties metadata) throws IOException {
        // The local copy keeps a concurrent stop that nulls the field from causing a
        // NullPointerException between the check and the call.
        InternalMessengerConnection connection = messengerConnection;
        if (!running || connection == null) {
            throw new IOException("HTTP adapter is not running.");
        }
        // Blocks until the messenger returns the outbound status for this message.
        return connection.sendMessageSynchronously(messageDataWriter, metadata);
    }

    private void handleOutboundResult(SendToListenerResult result) {
        // Asynchronous results are only logged at debug level; they change no adapter state.
        logger.debug("Received asynchronous outbound status for HTTP adapter {}: {}", getID(), result);
    }
}
