package de.callalor.xmlpipe.queue;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.logging.Log;

import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class represents an entry in the outbound queue. It is enriched with current processing information like transmission counters etc.
 *
 */
public class OutboundQueueMessage implements IQueueMessage {

    /** Logger. */
    private final Log log = new Log("Messenger." + this.getClass().getName());

    /** TTL value of a message whose queueing has not started yet. */
    protected static final long NOT_STARTED_TTL = -1;

    /** Wrapped message. */
    private final XpMessage xpMessage;

    /** Input parameter and current state field to define CPA TTL timeout time in milliseconds. */
    private long timeToLive = NOT_STARTED_TTL;

    /** List of delays between retry attempts. */
    private final List<Integer> retryIntervals;
    /** Maximum number of retry attempts. */
    private final int numberOfRetries;

    /**
     * The static messenger configuration
     */
    private final MessengerConfig messengerConfig;

    private final ReferenceDateTask referenceDateTask;

    private final RemoteMaintenanceManager remoteMaintenanceManager;

    private final ISchemataConfig schemataConfig;

    /**
     * Transmission attempt counter
     */
    private final AtomicInteger tryCount = new AtomicInteger(0);

    /** Is the message currently delivered ?. */
    private final AtomicBoolean inDelivery = new AtomicBoolean(false);

    /** The current state field of timestamp of the last transmission attempt. */
    private final AtomicLong lastTransmission = new AtomicLong(0L);

    /**
     * Current state field of initial queueing date.
     */
    private final AtomicLong queuedTimestamp = new AtomicLong(0);

    /**
     * Did the URL determination take place yet?
     */
    private final AtomicBoolean isUrlDetermined = new AtomicBoolean(false);
    /**
     * The currently computed URL
     */
    private String realUrl;

    /**
     * Null means no error has been recorded. getLastError then returns an empty Optional.
     */
    private String lastErrorMessage;

    /**
     * Creates an entry for transmission objects.
     * 
     * @param xpMessage
     *            Wrapped message
     * @param retryIntervals
     *            List of delays between retry attempts
     * @param numberOfRetries
     *            Maximum number of retry attempts
     * @param messengerConfig
     *            Configuration of Messenger process
     * @param referenceDateTask
     *            provider for current time
     * @param remoteMaintenanceManager
     *            tells whether the receiving endpoint is blocked
     * @param schemataConfig
     *            provides information about message priorities
     */
    public OutboundQueueMessage(final XpMessage xpMessage,
                                final List<Integer> retryIntervals,
                                final int numberOfRetries,
                                final MessengerConfig messengerConfig,
                                final ReferenceDateTask referenceDateTask,
                                final RemoteMaintenanceManager remoteMaintenanceManager,
                                final ISchemataConfig schemataConfig) {
        this.xpMessage = xpMessage;
        this.retryIntervals = retryIntervals;
        this.numberOfRetries = numberOfRetries;
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.remoteMaintenanceManager = remoteMaintenanceManager;
        this.schemataConfig = schemataConfig;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public List<Integer> getRetryIntervals() {
        return retryIntervals;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    private long getLastTransmission() {
        return lastTransmission.get();
    }

    /**
     * @param lastTransmission When a transmission has been made, set the current time.
     */
    public void setLastTransmission(final long lastTransmission) {
        this.lastTransmission.set(lastTransmission);
    }

    /**
     * @return The time when this message has been accepted by the queue implementation for sending.
     */
    public long getQueuedTimestamp() {
        return queuedTimestamp.get();
    }

    /**
     * @param queuedTimestamp The time when this message has been accepted by the queue implementation for sending. Must correspond with time a message is added to the queue.
     */
    void setQueuedTimestamp(final long queuedTimestamp) {
        this.queuedTimestamp.set(queuedTimestamp);
    }

    /**
     * @return If transmission is currently been done.
     */
    private boolean isInDelivery() {
        return inDelivery.get();
    }

    /**
     * Mark this message to be in delivery to avoid a concurrent transmission.
     */
    @Override
    public void deliveryStarted() {
        inDelivery.set(true);
    }

    /**
     * Mark this message to be out of delivery.
     */
    @Override
    public void deliveryFinished() {
        inDelivery.set(false);
    }

    /**
     * Entries are delays in seconds. A retry number past the end of the list reuses the last
     * entry: with [10, 60] and retry 5 the index is 1, giving 60000 ms. An empty list is a faulty
     * configuration and gives the default of 20 seconds, as OutboundQueue takes for pings.
     */
    private long getRetryInterval(final List<Integer> retryIntervals, final int retryNumber) {
        if (retryIntervals.isEmpty()) {
            return 20 * 1000L;
        }
        int index = retryNumber < retryIntervals.size() ? retryNumber : retryIntervals.size() - 1;
        // The long factor makes the multiplication happen in long arithmetic, so large second
        // values do not overflow int.
        return retryIntervals.get(index) * 1000L;
    }

    @Override
    public long getUniqueId() {
        return xpMessage.getDatabaseId();
    }

    /**
     * @see XpMessage#getMessageId()
     * @return the wrapped message's ID
     */
    public String getMessageId() {
        return xpMessage.getMessageId();
    }

    String getConversationId() {
        return xpMessage.getConversationId();
    }

    Authentication getTransportAuthentication() {
        return xpMessage.getCommunication().getTransportAuthentication();
    }

    Optional<SignCertInfo> getClientAuthenticationKey() {
        // Any failure to prepare the key is logged and turned into an empty result. Sending then
        // continues without client authentication rather than failing.
        try {
            return Optional.of(xpMessage.getCommunication().getClientAuthenticationKey());
        } catch (final PackagingException | CertificateException | ProfileException | ActivationException | SecurityException e) {
            log.warn(getUniqueId(), "could not prepare client certificate in agreement, client authentication disabled. " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * @see XpMessage#getDestinationUrl()
     * @return The destination of the current message, not the real URL!
     */
    public String getDestinationUrl() {
        return xpMessage.getDestinationUrl();
    }

    /**
     * @return the real (non type place holder) URL. This method is safe to be called concurrently. However note that the result is cached,
     * so this method can return a stale destination URL.
     */
    public synchronized String getRealUrl() throws TransportException {
        // The flag is set only after determineRealUrl returns. If it throws a TransportException,
        // nothing is cached and the next call tries again. The method is synchronized so the URL
        // is resolved at most once per reset.
        if (!isUrlDetermined.get()) {
            realUrl = determineRealUrl();
            log.debug(getUniqueId(), "determined the following URL: " + realUrl);
            isUrlDetermined.set(true);
        }
        return realUrl;
    }

    // The destination URL may name a transport URL type:
    // PRIMARY: the transport URL of the communication is used.
    // FALLBACK: the fallback transport URL of the communication is used.
    // DYNAMIC: a working transport URL is used if ping-all is enabled in both the configuration and the agreement, otherwise the transport URL.
    // Anything else: the destination URL itself is used.

    /**
     * @return the real (non type place holder) URL
     */
    private String determineRealUrl() throws TransportException {
        final Communication communicationOut = xpMessage.getCommunication();
        String transportUrlOut = null;

        TransportURLType transportURLType;
        try {
            // The destination URL is first tried as the name of a transport URL type. Any string
            // that names no constant throws IllegalArgumentException and is treated as FIXED.
            transportURLType = TransportURLType.valueOf(getDestinationUrl());
        } catch (final IllegalArgumentException e) {
            log.debug(getUniqueId(), "The receiver URL '" + getDestinationUrl() + "' is not a valid transport URL type. Using DEFAULT as transport URL type.");
            transportURLType = TransportURLType.FIXED;
        }
        switch (transportURLType) {
            case PRIMARY:
                log.debug(getUniqueId(), "Recognized transport URL type PRIMARY");
                transportUrlOut = communicationOut.getTransportURL();
                break;
            case FALLBACK:
                log.debug(getUniqueId(), "Recognized transport URL type FALLBACK");
                transportUrlOut = communicationOut.getTransportFallbackURL();
                break;
            case DYNAMIC:
                log.debug(getUniqueId(), "Recognized transport URL type DYNAMIC");
                final Agreement agreement = xpMessage.getAgreement();
                // Ping-all must be enabled both in the messenger configuration and in the
                // agreement. If either is off, DYNAMIC behaves like PRIMARY.
                if (messengerConfig.isPingAllEnabled() && agreement.isPingAllEnabled()) {
                    transportUrlOut = communicationOut.getWorkingTransportURL();
                } else {
                    transportUrlOut = communicationOut.getTransportURL();
                }
                break;
            case FIXED:
                log.debug(getUniqueId(), "Recognized transport URL type FIXED");
                //$FALL-THROUGH$
            default:
                // Use the value in the DestinationURL
                transportUrlOut = getDestinationUrl();
                break;
        }
        return transportUrlOut;
    }

    /**
     * @see XpMessage#getMessagePackaging()
     */
    public String getMessagePackaging() {
        return xpMessage.getMessagePackaging();
    }

    /**
     * @see XpMessage#isAckRequested()
     */
    public boolean isAckRequested() {
        return xpMessage.isAckRequested();
    }

    /**
     * @see XpMessage#getCommunication()
     */
    Communication getCommunication() {
        return xpMessage.getCommunication();
    }

    /**
     * @see XpMessage#getReceiverLocalId()
     * @return the Id of the message's receiver
     */
    public String getReceiverId() {
        return xpMessage.getReceiverLocalId();
    }

    /**
     * @see XpMessage#getSenderLocalId()
     * @return the Id of the message's sender
     */
    public String getSenderId() {
        return xpMessage.getSenderLocalId();
    }

    @Override
    public String getEndpoint() {
        // The endpoint is the receiver's local id. canBeSent uses it to ask whether the receiver
        // is blocked by remote maintenance.
        return xpMessage.getReceiverLocalId();
    }

    private boolean isInTransit() {
        // Any recorded attempt counts as in transit, whether or not that attempt succeeded.
        return getTryCount() > 0;
    }

    /**
     * Checks if this message is blocked (currently active delivery, remote system blocked, etc.)
     * @return if the message can be sent
     */
    @Override
    public boolean canBeSent() {
        // A message already being delivered is never offered again. This keeps two transmissions
        // of the same entry from running at once.
        if (isInDelivery()) {
            return false;
        } else {
            // Only a message that has never been tried is checked against the remote maintenance
            // block. Retries are governed by their interval and the TTL instead.
            if (isInTransit()) {
                long now = referenceDateTask.getReferenceCurrentTimeMillis();
                long nextTransmission = getNextTransmission(now);
                if (now >= nextTransmission) {
                    long compareTime = now;
                    if (messengerConfig.isTransmissionInsideFullInterval()) {
                        // This uses the try count itself, not try count minus one, so it is the
                        // wait that would follow the coming attempt. The attempt is then allowed
                        // only if that whole wait also ends before the TTL.
                        final long nextRetryInterval = getRetryInterval(getRetryIntervals(), getTryCount());
                        compareTime = now + nextRetryInterval;
                    }
                    // There are three outcomes. A TTL after the compare time allows sending. A TTL
                    // between now and the compare time holds the message back. A TTL at or before
                    // now, including NOT_STARTED_TTL of -1, allows sending.
                    if (getTimeToLive() > compareTime) {
                        // transmission with retries still possible before messages times out
                        return true;
                    } else if (getTimeToLive() > now) {
                        // TTL not yet reached, but it expires before the compare time
                        log.debug(getUniqueId(), "TTL: " + new Date(getTimeToLive()));
                        log.debug(getUniqueId(), "Current Time: " + new Date(now));
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return !remoteMaintenanceManager.isBlocked(getEndpoint());
            }
        }
    }

    /**
     * @return the time when this message might be sent next
     */
    public long getNextTransmission(final long currentTime) {
        long nextTransmission;
        // A message that has never been tried is due at once. After n tries the wait is the
        // interval for retry n-1, counted from the last transmission. With [30, 120], one try and
        // the last transmission at 1000, the next time is 1000 + 30000 = 31000.
        if (getTryCount() > 0) {
            final int retryNumber = getTryCount() - 1;
            final long currentRetryInterval = getRetryInterval(getRetryIntervals(), retryNumber);
            nextTransmission = getLastTransmission() + currentRetryInterval;
        } else {
            nextTransmission = currentTime;
        }
        return nextTransmission;
    }

    /**
     * Increments the try counter.
     */
    @Override
    public void setNextTry() {
            // The increment is atomic, so concurrent callers never lose a count. canBeSent and
            // getNextTransmission read this count to pick the retry interval.
            tryCount.incrementAndGet();
    }

    int getTryCount() {
        return tryCount.get();
    }

    /**
     * Get the priority of the message type.
     *
     * @return the priority of the message as per schemata config
     */
    protected Integer getMessageTypePriority() {
        if (!isSignal()) {
            return schemataConfig.getPriorityBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage.getMessageType(), xpMessage.getMessageVersion());
        } else {
            // An acknowledgement takes the priority of the message it refers to, looked up from
            // the reference processing directives. All other signals get a fixed priority of 1.
            if (xpMessage.isAck()) {
                String refSchemaset = xpMessage.getProcessingDirective("ReferenceSchemaSet");
                String refMessageType = xpMessage.getProcessingDirective("ReferenceMessageType");
                String refMessageVersion = xpMessage.getProcessingDirective("ReferenceSchemaVersion");
                return schemataConfig.getPriorityBySetTypeVersion(refSchemaset, refMessageType, refMessageVersion);
            } else {
                return Integer.valueOf(1);
            }
        }
    }

    /**
     * Get the priority of common message types.
     *
     * @return the priority of the message regardless of the actual type.
     */
    protected Integer getCommonMessagePriority() {
        // Only signal messages of type PING or PONG get the top common priority. A business
        // message with one of those type names does not.
        if (isSignal() && ("PONG".equals(xpMessage.getMessageType()) || "PING".equals(xpMessage.getMessageType()))) {
            return Integer.valueOf(0);
        } else {
            return Integer.valueOf(1);
        }
    }

    /**
     * Compares two messages, first the common types of messages are compared (e.g. Ping and Pong), then the priorities, later the unique IDs of the messages.
     */
    @Override
    public int compareTo(final IQueueMessage queueMessage) {
        if (queueMessage instanceof OutboundQueueMessage) {
            final OutboundQueueMessage outboundQueueMessage = (OutboundQueueMessage) queueMessage;
            // Smaller common priority sorts first, so PING and PONG signals (0) come before all
            // other messages (1).
            int commonMessagePriorityCompareResult = getCommonMessagePriority().compareTo(outboundQueueMessage.getCommonMessagePriority());
            if (commonMessagePriorityCompareResult != 0) {
                return commonMessagePriorityCompareResult;
            } else {
                // The operands are swapped here, so a higher message type priority sorts first.
                int messagePriorityCompareResult = outboundQueueMessage.getMessageTypePriority().compareTo(getMessageTypePriority());
                if (messagePriorityCompareResult != 0) {
                    return messagePriorityCompareResult;
                } else {
                    // For equal priorities, the lower database id sorts first, which keeps the
                    // order stable.
                    return Long.compare(this.getUniqueId(), outboundQueueMessage.getUniqueId());
                }
            }
        } else {
            // Any queue message of another class is treated as smaller, so this message sorts
            // after it.
            return 1;
        }
    }

    /**
     * Helper method to set last error.
     * @param errorMessage  the error message describing the issue
     */
    public void setLastError(final String errorMessage) {
        lastErrorMessage = errorMessage;
    }

    /**
     * Helper method to retrieve the last error happened while sending.
     * @return the last error message
     */
    public Optional<String> getLastError() {
        if (lastErrorMessage != null) {
            return Optional.of(lastErrorMessage);
        }

        return Optional.empty();
    }

    /**
     * resolves and returns receiver's CPP
     * @return the receiver's CPP
     */
    public CppPartner getReceiverPartner() throws ProfileException {
        return xpMessage.getReceiver();
    }

    /**
     * sets the time to live
     * @param ttl the ttl of the message
     */
    public void setTimeToLive(final long ttl) {
        this.timeToLive = ttl;
    }

    /**
     * Is the represented message a signal message?
     *
     * @return true, if the message is one of the signal message types; otherwise false
     */
    public boolean isSignal() {
        // A message counts as a signal only by its schema set. The message type is not consulted
        // here.
        return "callalor".equals(xpMessage.getSchemaSet());
    }

    /**
     * This returns the entry to its not-started state so it can be queued again. Tries restart at
     * zero, a new TTL must be set, and the real URL is resolved again on next use. The last
     * transmission time, queued timestamp and last error are left as they are.
     */
    public void resetQueueingState() {
        tryCount.set(0);
        timeToLive = NOT_STARTED_TTL;
        isUrlDetermined.set(false);
    }
}
