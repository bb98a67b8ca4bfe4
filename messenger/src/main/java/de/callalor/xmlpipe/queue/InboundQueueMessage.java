/*
 * Wraps one inbound message as a queue entry, holding either the loaded message or only its
 * database id and adapter id, and loading the message through the loader on first access under a
 * read/write lock. Delivery state is kept in atomic fields, so threads can read and update it
 * without that lock. canBeSent combines the in-delivery flag, the adapter's state in the registry
 * and the retry interval measured from the time setNextTry last recorded. compareTo orders entries
 * with PONG signals first, then by descending message-type priority, then by ascending database
 * id.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

public class InboundQueueMessage implements IQueueMessage {

    private final XpMessageLoader xpMessageLoader;
    private final ReferenceDateTask referenceDateTask;
    private final AdapterRegistry adapterRegistry;
    private final SchemataConfig schemataConfig;
    private final Supplier<Long> retryInterval;

    private final AtomicInteger tryCount = new AtomicInteger(0);
    private final AtomicLong queuedTimestamp = new AtomicLong(0);
    /**
     * Reference time of the last send attempt; 0 means none yet, or that it was reset while the
     * adapter was unavailable.
     */
    private final AtomicLong lastTransmission = new AtomicLong(0);
    private final AtomicBoolean inDelivery = new AtomicBoolean(false);
    private final AtomicBoolean notified = new AtomicBoolean(false);

    private XpInboundMessage xpInboundMessage;
    private final long messageDbId;
    private final String adapterId;

    /**
     * Guards lazy loading: once true, xpInboundMessage is final for this entry, even if the loader
     * returned null.
     */
    private final AtomicBoolean xpMessageLoaded = new AtomicBoolean(false);
    private final ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock();
    private final Lock readLock = rwLockForKeyStore.readLock();
    private final Lock writeLock = rwLockForKeyStore.writeLock();

    /**
     * The message is already at hand, so the entry counts as loaded, and its id and adapter id are
     * read from the message itself.
     */
    public InboundQueueMessage(
        XpMessageLoader xpMessageLoader,
        final AdapterRegistry adapterRegistry,
        final ReferenceDateTask referenceDateTask,
        final SchemataConfig schemataConfig,
        final Supplier<Long> retryInterval,
        final XpInboundMessage xpInboundMessage,
        final long queuedTimestamp
    ) {
        this.xpMessageLoader = xpMessageLoader;
        this.referenceDateTask = referenceDateTask;
        this.adapterRegistry = adapterRegistry;
        this.schemataConfig = schemataConfig;
        this.retryInterval = retryInterval;
        this.xpInboundMessage = xpInboundMessage;
        this.messageDbId = xpInboundMessage.getDatabaseId();
        this.adapterId = xpInboundMessage.getAdapterId();
        this.queuedTimestamp.set(queuedTimestamp);
        this.xpMessageLoaded.set(true);
    }

    /**
     * The message stays unloaded until an accessor first needs it; getUniqueId, getAdapterId and
     * the delivery-state methods work without loading it.
     */
    public InboundQueueMessage(
        XpMessageLoader xpMessageLoader,
        final AdapterRegistry adapterRegistry,
        final ReferenceDateTask referenceDateTask,
        final SchemataConfig schemataConfig,
        final Supplier<Long> retryInterval,
        final long messageDbId,
        String adapterId,
        final long queuedTimestamp
    ) {
        this.xpMessageLoader = xpMessageLoader;
        this.referenceDateTask = referenceDateTask;
        this.adapterRegistry = adapterRegistry;
        this.schemataConfig = schemataConfig;
        this.retryInterval = retryInterval;
        this.xpInboundMessage = null;
        this.messageDbId = messageDbId;
        this.adapterId = adapterId;
        this.queuedTimestamp.set(queuedTimestamp);
    }

    /**
     * Double-checked loading: the read lock gives a cheap path once loaded, and the second check
     * under the write lock ensures only one of several racing threads calls the loader. A null
     * result still marks the entry loaded, so the load is not retried and the accessors fall back
     * to their null, false or 0 defaults.
     */
    private void loadXpMessagesIfNecessary() {
        readLock.lock();
        try {
            if (xpMessageLoaded.get()) {
                return;
            }
        } finally {
            readLock.unlock();
        }
        writeLock.lock();
        try {
            if (xpMessageLoaded.get()) {
                return;
            }
            xpInboundMessage = xpMessageLoader.loadInboundMessage(messageDbId);
            xpMessageLoaded.set(true);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public long getUniqueId() {
        return messageDbId;
    }

    @Override
    public String getEndpoint() {
        return getAdapterId();
    }

    public boolean isInDelivery() {
        return inDelivery.get();
    }

    @Override
    public void deliveryStarted() {
        inDelivery.set(true);
    }

    @Override
    public void deliveryFinished() {
        inDelivery.set(false);
    }

    @Override
    public boolean canBeSent() {
        if (isInDelivery()) {
            return false;
        }

        AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
        // check if
        // - adapter is up
        // - retryTimeout passed
        if (adapterInfo == null || adapterInfo.isDown()) {
            lastTransmission.set(0);
            return false;
        }

        // Example: lastTransmission 1000 and an interval of 30000 give 31000; the entry becomes
        // sendable only once reference time is strictly greater than that.
        long nextTryTime = (lastTransmission.get() + retryInterval.get());
        return referenceDateTask.getReferenceCurrentTimeMillis() > nextTryTime;
    }

    @Override
    public void setNextTry() {
        lastTransmission.set(referenceDateTask.getReferenceCurrentTimeMillis());
    }

    @Override
    public int compareTo(final IQueueMessage queueMessage) {
        // Steps in order: common priority ascending, so a PONG (0) precedes the rest (1); then
        // message-type priority with the operands swapped, so higher values sort first; then
        // database id ascending as a tie-break.
        if (queueMessage instanceof InboundQueueMessage inboundQueueMessage) {
            int commonMessagePriority = getCommonMessagePriority().compareTo(inboundQueueMessage.getCommonMessagePriority());
            if (commonMessagePriority != 0) {
                return commonMessagePriority;
            }

            int messagePriorityCompareResult = inboundQueueMessage.getMessageTypePriority()
                .compareTo(getMessageTypePriority());
            if (messagePriorityCompareResult != 0) {
                return messagePriorityCompareResult;
            }

            return Long.compare(getUniqueId(), inboundQueueMessage.getUniqueId());
        }
        // Any other kind of queue message makes this entry sort after it.
        return 1;
    }

    public boolean isSignal() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) && xpInboundMessage.isSignal();
    }

    protected Integer getCommonMessagePriority() {
        loadXpMessagesIfNecessary();

        // The isSignal call already implies a non-null message; the extra null check only repeats
        // it.
        if (isSignal() && Objects.nonNull(xpInboundMessage) && "PONG".equals(xpInboundMessage.getMessageType())) {
            return 0;
        }

        return 1;
    }

    /**
     * Four cases: an unloadable message gets 999; a non-signal gets its configured priority by
     * schema set, type and version; an acknowledgement borrows the priority of the message it
     * references, named by its processing directives; any other signal gets 1.
     */
    protected Integer getMessageTypePriority() {
        loadXpMessagesIfNecessary();

        if (Objects.isNull(xpInboundMessage)) {
            return 999;
        } else if (!isSignal()) {
            return schemataConfig.getPriorityBySetTypeVersion(xpInboundMessage.getSchemaSet(), xpInboundMessage.getMessageType(), xpInboundMessage.getMessageVersion());
        } else if (xpInboundMessage.isAck()) {
            String refSchemaSet = xpInboundMessage.getProcessingDirective("ReferenceSchemaSet");
            String refMessageType = xpInboundMessage.getProcessingDirective("ReferenceMessageType");
            String refMessageVersion = xpInboundMessage.getProcessingDirective("ReferenceSchemaVersion");
            return schemataConfig.getPriorityBySetTypeVersion(refSchemaSet, refMessageType, refMessageVersion);
        } else {
            return 1;
        }
    }

    /**
     * Combines both priorities into one number. Example: a non-signal with type priority 5 gives
     * -1 + 5 = 4, and a PONG signal that is not an acknowledgement gives 0 + 1 = 1. negateExact
     * throws on a null common priority, but getCommonMessagePriority only returns 0 or 1.
     */
    public int getPriority() {
        return Math.negateExact(getCommonMessagePriority()) + getMessageTypePriority();
    }

    boolean isErrorNotification() {
        loadXpMessagesIfNecessary();

        // Checks the signal flag on the loaded message directly, so an error notification counts
        // only when it is also a signal.
        return Objects.nonNull(xpInboundMessage) && xpInboundMessage.isSignal() && xpInboundMessage.isErrorNotification();
    }

    public String getMessageId() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) ? xpInboundMessage.getMessageId() : null;
    }


    boolean isAck() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) && xpInboundMessage.isAck();
    }

    String getReferenceMessageId() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) ? xpInboundMessage.getReferenceId() : null;
    }

    long getReferenceUniqueId() {
        loadXpMessagesIfNecessary();

        // 0 stands for "no reference" when the message could not be loaded.
        return Objects.nonNull(xpInboundMessage) ? xpInboundMessage.getReferenceDatabaseId() : 0;
    }


    boolean isStatusResponse() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) && xpInboundMessage.isStatusResponse();
    }

    void removeAllAttachments() {
        loadXpMessagesIfNecessary();
        // Does nothing when no message could be loaded.
        if (Objects.nonNull(xpInboundMessage)) {
            xpInboundMessage.removeAllAttachments();
        }
    }

    String getSenderId() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) ? xpInboundMessage.getSenderLocalId() : null;
    }

    String getReceiverId() {
        loadXpMessagesIfNecessary();

        return Objects.nonNull(xpInboundMessage) ? xpInboundMessage.getReceiverLocalId() : null;
    }

    public XpInboundMessage getXpInboundMessage() {
        loadXpMessagesIfNecessary();
        return xpInboundMessage;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public long getQueuedTimestamp() {
        return queuedTimestamp.get();
    }

    /**
     * Lets the queue overwrite the time set at construction, e.g. when an entry is queued again.
     */
    void setQueuedTimestamp(final long timestamp) {
        queuedTimestamp.set(timestamp);
    }

    /**
     * A one-way flag: nothing here clears it, so a timeout is reported at most once per entry
     * object.
     */
    public void deliveryTimeoutNotified() {
        notified.set(true);
    }

    boolean isDeliveryTimeoutNotified() {
        return notified.get();
    }
}
