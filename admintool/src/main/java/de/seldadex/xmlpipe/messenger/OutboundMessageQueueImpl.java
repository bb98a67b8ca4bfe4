/*
 * Runs a daemon thread that delivers queued outbound messages to partners. deliverMessageToPartner
 * writes a message's packaged files into a per-message work folder, sets its time to live (unless
 * TTL on first send is configured), resolves the destination URL, adds a row to the outbound queue
 * table and notifies _monitor. The run loop waits on _monitor for up to the scan time, then
 * checkForMessagesToBeDelivered loads all queued rows and passes the ones that are due to
 * OutboundDeliveryThread tasks on the executor, with a limit for each sender/receiver pair. When a
 * row's TTL has passed, the row is either requeued or answered with an internal timeout ACK. init
 * must be called first: it cleans up rows marked for deletion, resets in-transit flags and starts
 * the thread.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.activation.ActivationException;
import de.seldadex.common.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import jakarta.xml.bind.JAXBException;

import org.apache.commons.io.FilenameUtils;

public class OutboundMessageQueueImpl extends Thread implements IOutboundMessageQueue {

    /**
     * Sentinel for a TTL that has not been computed yet. Rows carrying it get their URL and TTL
     * set when sendMessage first picks them up, and requeueFailedMessage puts it back. A TTL
     * processing directive of "-1" also equals this value, so it is treated as absent and
     * recomputed.
     */
    private static long NOT_STARTED_TTL = -1;
    private static Log _log = new Log("Messenger.OutboundMessageQueue");

    /**
     * Used only so the queue-size debug line is written when the count changes between scans.
     */
    private int _lastMessageCount;
    /**
     * Checked at the top of each run iteration. shutdown and setKeepRunning clear it.
     */
    private boolean _keepRunning;
    /**
     * Lock that run waits on. deliverMessageToPartner and wakeUp notify it, so a new row can be
     * scanned before the scan interval has elapsed.
     */
    private final Object _monitor;

    private final IAgreements _agreements;

    private final IMessengerConfig _messengerConfig;
    private final IPackagingManager _packagingManager;
    private final IReferenceDateTask referenceDateTask;
    private final IReceiveFromListener _receiveFromListener;
    private final IArchiver _archiver;
    private final ITransportProviderFactory _transportProviderFactory;
    private final IMessageDAO _messageDAO;
    private final IMessengerLog _messengerLog;
    private final IOutboundQueueingDAO _outboundQueueingDAO;
    private final IFolders _folders;
    private final IIdGenerator _idGenerator;
    private final IRemoteMaintenanceManager _remoteMaintenanceManager;
    private final IMaintenanceManager _maintenanceManager;
    private final OutboundThreadExecutor executor;
    /**
     * Selects the thread name and, when true, turns off requeueing of expired rows in favour of a
     * timeout ACK.
     */
    private final boolean forSignals;

    public OutboundMessageQueueImpl(IAgreements agreements, IMessengerConfig config, IPackagingManager packagingManager, IReferenceDateTask referenceDateTask, IReceiveFromListener receiveFromListener, IArchiver archiver, ITransportProviderFactory transportProviderFactory, IMessageDAO messageDAO, IMessengerLog messengerLog, IOutboundQueueingDAO outboundQueueingDAO, IFolders folders, IIdGenerator idGenerator, IRemoteMaintenanceManager remoteMaintenanceManager, IMaintenanceManager maintenanceManager, OutboundThreadExecutor executor, boolean forSignals) {
        super("OutboundMessageQueue" + (forSignals ? "ForSignals" : "ForMessages"));
        this._agreements = agreements;
        this._packagingManager = packagingManager;
        this.referenceDateTask = referenceDateTask;
        this._receiveFromListener = receiveFromListener;
        this._archiver = archiver;
        this._transportProviderFactory = transportProviderFactory;
        this._messageDAO = messageDAO;
        this._messengerLog = messengerLog;
        this._outboundQueueingDAO = outboundQueueingDAO;
        this._folders = folders;
        this._idGenerator = idGenerator;
        this._remoteMaintenanceManager = remoteMaintenanceManager;
        this._maintenanceManager = maintenanceManager;

        // As a daemon thread the queue does not keep the JVM alive on its own.
        setDaemon(true);

        this._messengerConfig = config;
        this.executor = executor;
        this.forSignals = forSignals;

        setPriority(Thread.MAX_PRIORITY);

        if (_log.isDebugEnabled()) {
            _log.debug(null, "MessageQueue init started");
        }

        _keepRunning = true;
        _monitor = new Object();

        // The scan time is read here only to log it. run reads it again on every cycle, so
        // configuration changes take effect without a restart. -1 means the 1000 ms default.
        // Integer division logs 5000 as "5 seconds" and anything below 1000 as "0 seconds".
        try {
            long scanTime = _messengerConfig.getOutboundQueueScanTime();

            if (scanTime == -1) {
                scanTime = 1000;
            }

            if (_log.isDebugEnabled()) {
                _log.debug(null, "Queue will be scanned every " + (scanTime / 1000) + " seconds.");
            }
        } catch (JAXBException je) {
            _log.warn(null, "Could not access messenger configuration. Queue will be scanned every second.");
        }
    }

    /**
     * Failures are not thrown to the caller. Both catch blocks log code 522, set the message
     * status to 4, move its files to the failed archive and return COULD_NOT_PACKAGE_MESSAGE. On
     * success the message has status 2, has a queue row and the queue thread has been woken.
     */
    public SendToListenerResult deliverMessageToPartner(XpMessage xpMessage) {
        try {
            // The work folder is named after the database id, e.g. <workOutbound>/42. sendMessage
            // builds the same kind of path from a queue row's message data id when it writes the
            // postqueueing format later.
            File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpMessage.getDatabaseId()));
            work.mkdirs();
            File messageFile = new File(work, "xp_message.dat");
            File messageHeaderFile = new File(work, "xp_message_header.dat");

            // Get the retry settings of the communication
            List<Integer> retryIntervals = xpMessage.getCommunication().getRetryIntervals();
            int numberOfRetries = xpMessage.getCommunication().getNumberOfRetries();

            // If one of the internal message types need to be send as soon
            // as possible, the retryIntervals and NumberOfRetries should be
            // adjusted (without setting the ttl)
            if ("callalor".equals(xpMessage.getSchemaSet())
                    && ("PING".equals(xpMessage.getMessageType()) || "StatusRequest".equals(xpMessage.getMessageType()) || "CertUpdateRequest".equals(xpMessage.getMessageType()))) {
                xpMessage.setAckRequested(true);
                if (retryIntervals.isEmpty()) {
                    _log.warn(xpMessage, "Partner agreement retry interval is empty, faulty configuration. Taking a default of 20 seconds.");
                    // An empty interval list would otherwise give no interval for the queue row,
                    // so 20 seconds is used instead. getRetryInterval applies the same default.
                    retryIntervals = List.of(20);
                } else {
                    retryIntervals = List.of(retryIntervals.get(0));
                }
                numberOfRetries = 0;
            }

            // find the packager we want to use
            BasePackager somePackager = _packagingManager.getPackager(xpMessage.getMessagePackaging());

            // prepackage the message
            if (!xpMessage.isPackaged()) {
                if (_log.isDebugEnabled()) {
                    _log.debug(xpMessage, "starting the packaging (" + xpMessage.getMessagePackaging() + ")");
                }
                somePackager.storePrequeueingFormat(xpMessage, messageFile, messageHeaderFile);
                if (_log.isDebugEnabled()) {
                    _log.debug(xpMessage, "prepackaging completed");
                }
                _messengerLog.log2db(79, xpMessage.getDatabaseId(), xpMessage.getMessagePackaging());
            }

            // The TTL stays at the sentinel when TTL on first send is enabled. The queue row then
            // carries -1 and sendMessage computes the TTL from the time of the first pick.
            long ttl = NOT_STARTED_TTL;

            if (!_messengerConfig.isTtlOnFirstSend()) {
                // Get TTL as processing directive or calculate it from retry intervals.
                long timestamp = referenceDateTask.getReferenceCurrentTimeMillis();
                // The directive is used directly as the absolute expiry time in epoch
                // milliseconds. It is later compared with the reference clock and printed with new
                // Date(ttl). A value that cannot be parsed is ignored, and the TTL is then
                // computed from the retry settings.
                String ttlAsString = xpMessage.getProcessingDirective("TTL");
                if (ttlAsString != null) {
                    if (_log.isDebugEnabled()) {
                        _log.debug(xpMessage,
                                "Found processing directive 'TTL' with the value '" + ttlAsString + "'.");
                    }
                    try {
                        ttl = Long.parseLong(ttlAsString);
                    } catch (NumberFormatException e) {
                        _log.warn(xpMessage, "Processing directive 'TTL' doesn't have a valid format: '" + ttlAsString + "'. The processing directive will be ignored.");
                    }
                }
                if (ttl == NOT_STARTED_TTL) {
                    // calculateTTL's result is treated as seconds. If it returns 600 and the
                    // reference time is T, the TTL is T + 600000 ms.
                    ttl = timestamp + Util.calculateTTL(numberOfRetries, retryIntervals) * 1000L;
                }

                if (_log.isDebugEnabled()) {
                    _log.debug(xpMessage, "Setting time to live for message '" + xpMessage.getMessageId() + "' to: " + new Date(ttl));
                }

                try {
                    // The postqueueing format needs the communication of the sender/receiver
                    // agreement. Any failure, including a missing agreement, is wrapped in
                    // OutboundQueueException, which the outer catch turns into a failed message.
                    ICommunication communication = getCommunication(xpMessage);

                    // create a serialized representation of the message for
                    // later dispatching. This is done by exporting
                    // all necessary information to be sent directly to the
                    // partner
                    somePackager
                            .storePostqueueingFormat(communication, ttl, work);
                    if (_log.isDebugEnabled()) {
                        _log.debug(xpMessage, "packaging completed");
                    }

                } catch (Exception e) {
                    _log.error(xpMessage, "Could not package message: " + e.toString());
                    throw new OutboundQueueException(e);
                }
            }

            // This must run before addToOutboundQueue because the row stores getDestinationUrl().
            // That value is either a resolved template URL or a symbolic type name such as
            // "PRIMARY".
            updateDestinationUrl(xpMessage);

            // store the message in the outbound queue
            boolean isBlocked = _outboundQueueingDAO.addToOutboundQueue(xpMessage.getDestinationUrl(), xpMessage
                            .getMessagePackaging(), xpMessage.getMessageId(), ttl, retryIntervals,
                    numberOfRetries, xpMessage.getCommunication().getNumberOfParallelDeliveries(),
                    xpMessage.isAckRequested(), xpMessage.getSenderLocalId(), xpMessage.getReceiverLocalId());

            // Status 2 is written only after the queue row exists, so a failure before this point
            // leaves the status unchanged until the catch blocks set 4.
            _messageDAO.updateMessageAndStatus(xpMessage, 2);

            if (isBlocked) {
                _messengerLog.log2db(211, xpMessage.getDatabaseId(), null);
            }

            // wake up the queue to deliver the message
            synchronized (_monitor) {
                _monitor.notifyAll();
            }
        } catch (DbException | PackagingException | ActivationException pe) {
            _log.fatal(xpMessage, "Could not package the message: " + pe.toString());
            _messengerLog.log2db(522, xpMessage.getDatabaseId(), pe.getMessage());
            setStatusToFailedAndMoveFilesToFailedArchive(xpMessage);
            return new SendToListenerResult(
                    SendToListenerResult.Result.COULD_NOT_PACKAGE_MESSAGE, xpMessage, pe);
        } catch (Exception pe) {
            _log.fatal(xpMessage, "Could not package the message as " + xpMessage.getMessagePackaging() + " .. ", pe);
            _messengerLog.log2db(522, xpMessage.getDatabaseId(), xpMessage.getMessagePackaging());
            setStatusToFailedAndMoveFilesToFailedArchive(xpMessage);
            return new SendToListenerResult(
                    SendToListenerResult.Result.COULD_NOT_PACKAGE_MESSAGE, xpMessage, pe);
        }

        return new SendToListenerResult(SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT, xpMessage);
    }

    private void setStatusToFailedAndMoveFilesToFailedArchive(XpMessage xpMessage) {
        // Direction 1 is used for inbound messages and 0 for outbound ones. Status code 4 is
        // written together with the database and message ids.
        int direction = xpMessage.isInbound() ? 1 : 0;
        _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), direction, 4);
        // The flag true moves the files as failed. init passes false for rows that were marked for
        // deletion.
        _archiver.moveMessageFiles(xpMessage.getDatabaseId(), true);
    }

    /**
     * Creates an URL based on an template URL by replacing the placeholder
     * with the appropriate data.
     *
     * @param xpMessage The message to be send
     * @return A valid URL with resolved placeholders
     */
    String buildDestinationUrl(XpMessage xpMessage) {
        String destinationUrl = xpMessage.getDestinationUrl();

        String originalFullFilename = xpMessage.getProcessingDirective("OriginalFilename");
        if (StringUtils.isNotBlank(originalFullFilename)) {
            // An original filename of "report.final.csv" gives "report.final" for
            // %original_filename% and "csv" for %original_extension%. Both stay unresolved when
            // the directive is blank.
            destinationUrl = replace(destinationUrl, "original_filename", FilenameUtils.getBaseName(originalFullFilename));
            destinationUrl = replace(destinationUrl, "original_extension", FilenameUtils.getExtension(originalFullFilename));
        }

        // The timestamp is taken from the reference clock, not the system clock, and is given in
        // milliseconds.
        destinationUrl = replace(destinationUrl, "timestamp", String.valueOf(referenceDateTask.getReferenceCurrentTimeMillis()));
        destinationUrl = replace(destinationUrl, "schema_set", xpMessage.getSchemaSet());
        destinationUrl = replace(destinationUrl, "message_type", xpMessage.getMessageType());
        destinationUrl = replace(destinationUrl, "message_version", xpMessage.getMessageVersion());
        destinationUrl = replace(destinationUrl, "receiver", xpMessage.getReceiverInternalId());
        destinationUrl = replace(destinationUrl, "sender", xpMessage.getSenderInternalId());
        destinationUrl = replace(destinationUrl, "conversation_id", xpMessage.getConversationId());
        destinationUrl = replace(destinationUrl, "message_id", xpMessage.getMessageId());
        destinationUrl = replace(destinationUrl, "database_id", String.valueOf(xpMessage.getDatabaseId()));

        // the following replacer is based on the current content type
        destinationUrl = replace(destinationUrl, "default_extension", FilenameUtils.getExtension(MimeTypeMapper.getExtension(xpMessage.getCurrentContentType())));

        return destinationUrl;
    }

    /**
     * Updates the destination URL in the given message. The destination URL will be replaced by URL that based the template
     * with all placeholders replaced by the appropriate values.
     *
     * @param xpMessage
     *            The message to be send
     */
    private void updateDestinationUrl(XpMessage xpMessage) {
        // If the template changed anything, the type is forced to FIXED. getRealURL then uses the
        // stored URL as it is instead of looking it up in the communication.
        String destinationUrl = buildDestinationUrl(xpMessage);

        if (!xpMessage.getDestinationUrl().equals(destinationUrl)) {
            xpMessage.setTransportURLType(TransportURLType.FIXED);
            _log.info(xpMessage, "Updating URL from '" + xpMessage.getDestinationUrl() + "' to '" + destinationUrl + "'.");
            xpMessage.setDestinationUrl(destinationUrl);
        }

        TransportURLType transportURL = xpMessage.getTransportURLType();
        // For the symbolic types, the destination is replaced by the enum name, e.g. "DYNAMIC".
        // getRealURL turns that back into the enum with valueOf when sending. There is no default
        // case, so FIXED and any other type keep the URL.
        switch (transportURL) {
            case PRIMARY:
            case FALLBACK:
            case DYNAMIC:
                String newUrl = transportURL.name();

                _log.debug(xpMessage, "Updating URL from '" + xpMessage.getDestinationUrl() + "' to '" + newUrl + "'.");
                xpMessage.setDestinationUrl(newUrl);
                break;
        }
    }

    private String replace(String destinationUrl, String placeholder, String value) {
        // Returning the input unchanged for blank values is what leaves unresolvable placeholders
        // in place. String.replace substitutes every occurrence, not only the first.
        if (StringUtils.isBlank(destinationUrl) || StringUtils.isBlank(value)) {
            return destinationUrl;
        }

        String fullPlaceholder = "%" + placeholder + "%";
        return destinationUrl.replace(fullPlaceholder, value);

    }

    /**
     * A missing DAO is reported as DbException 13001. Otherwise the in-transit mark is reset on
     * all outbound rows so they can be picked again, and the DAO's count is returned for logging.
     */
    private int resetQueueTransitFlags() throws DbException {
        if (_outboundQueueingDAO == null) {
            throw new DbException(13001,
                    "Could not initialize Database access");
        }

        int messageCount = _outboundQueueingDAO.resetAllOutboundInTransit();

        if (_log.isDebugEnabled()) {
            _log.debug(null, "There are " + messageCount + " Messages in the Outbound-Queue");
        }

        return messageCount;
    }

    /**
     * _keepRunning is cleared before interrupt, so the interrupted wait in run ends the loop. join
     * blocks until run returns. If the caller is interrupted while joining, its interrupt flag is
     * restored and it stops waiting.
     */
    public void shutdown() {
        _log.debug(null, "OutboundMessageQueue will shut down");
        this._keepRunning = false;
        this.interrupt();
        try {
            this.join();
        } catch (InterruptedException ee) {
            Thread.currentThread().interrupt();
        }
        _log.info(null, "OutboundMessageQueue is down");
    }

    public void run() {
        long timeInterval;
        while (_keepRunning) {
            try {
                timeInterval = 1000;
                try {
                    // The scan time is read again on every cycle. A configuration error keeps the
                    // 1000 ms default set above.
                    timeInterval = _messengerConfig
                            .getOutboundQueueScanTime();
                    if (timeInterval == -1) {
                        timeInterval = 1000;
                    }
                } catch (JAXBException e) {

                }

                synchronized (_monitor) {
                    // wait ends early on notifyAll from deliverMessageToPartner or wakeUp. A
                    // spurious wakeup only causes an extra scan.
                    _monitor.wait(timeInterval);
                }

                // While sending to partners is turned off, rows stay in the queue unchanged and
                // are picked up after it is turned on again.
                if (!_maintenanceManager.isTurnOffToPartners()) {
                    this.checkForMessagesToBeDelivered();
                }
            } catch (InterruptedException ixe) {
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                // Any other failure is only logged, and the loop goes on to the next scan.
                _log.error(null, "Unexpected error in Outbound queue ", ex);
            }
        }
    }

    /**
     * Rows are taken in the order the DAO returns them. Each sender&receiver key may pass at most
     * getNumberOfParallelDeliveries rows to sendMessage per scan. With a limit of 2 and rows A, B,
     * C for the same pair, A and B are handled, and when C arrives the key is added to the ignore
     * set for the rest of this scan. The counter goes up whenever sendMessage returns normally,
     * even if it skipped the row as blocked or not yet due.
     */
    private void checkForMessagesToBeDelivered() {

        try {
            List<OutboundDataResult> messages = _outboundQueueingDAO.getOutboundMessages();

            if (messages.size() != _lastMessageCount) {
                if (_log.isDebugEnabled()) {
                    _log.debug(null, messages.size() + " Messages in Queue");
                }
                _lastMessageCount = messages.size();
            }

            Map<String, AtomicInteger> pendingMessagesForURL = new HashMap<>();
            Set<String> ignoreMessageForURLs = new HashSet<>();

            for (OutboundDataResult message : messages) {
                // check whether we have already found enough so send to the url
                String agreementURL = message.getSenderId() + "&" + message.getReceiverId();

                if (ignoreMessageForURLs.contains(agreementURL)) {
                    continue;
                }

                // A receiver blocked by remote maintenance causes every row of this pair to be
                // skipped for the rest of the scan.
                if (_remoteMaintenanceManager.isBlocked(message.getReceiverId())) {
                    ignoreMessageForURLs.add(agreementURL);
                    continue;
                }

                // get a value
                if (pendingMessagesForURL.get(agreementURL) == null) {
                    pendingMessagesForURL.put(agreementURL, new AtomicInteger(0));
                }

                AtomicInteger counter = pendingMessagesForURL.get(agreementURL);

                // A limit of 0 or less means nothing is handled for this pair; its first row sends
                // the key to the ignore set.
                if (counter.get() < message.getNumberOfParallelDeliveries()) {
                    try {
                        sendMessage(message);
                        counter.addAndGet(1);
                    } catch (OutboundQueueException e) {
                        // OutboundQueueException comes from a missing agreement or communication
                        // or from a packaging failure in sendMessage. It is answered with a
                        // timeout ACK and does not use up a slot.
                        createTimeOutAck(message);
                    } catch (TransportException e) {
                        // An unreachable URL uses up a slot, and the row stays queued for the next
                        // scan.
                        counter.addAndGet(1);
                        _log.debug(message.getMessageDataID(), "No valid or reachable URL find: " + e.getMessage() + ". Try to send the message next time.");
                    }
                } else {
                    // found enough messages already, ignore this URL
                    ignoreMessageForURLs.add(agreementURL);
                }
            }

        } catch (DbException e) {
            _log.fatal(null, "problem:" + e.toString());
        }
    }

    /**
     * Steps in order: skip if the sequence is blocked, set the URL and TTL the first time, check
     * whether the retry is due, then either dispatch or handle the expiry of the TTL.
     */
    private void sendMessage(OutboundDataResult message) throws DbException, OutboundQueueException, TransportException {
        // skip messages of a sequence that is currently blocked
        if (message.getSequenceNumber() > 0 && _outboundQueueingDAO.isBlockedBySequence(message.getConversationId())) {
            return;
        }

        long currentTime = referenceDateTask.getReferenceCurrentTimeMillis();

        // This branch computes the TTL from the time of the first pick, stores it with updateTTL
        // and then writes the postqueueing format into the work folder, which needs the TTL.
        if (message.getTimeToLive() == NOT_STARTED_TTL) {
            // If the TTL is not yet calculated, this is the case, if the TTL
            // on first send is activated,
            // the Defaulturl has to be resolved to the real url and the TTL
            // has to be calculated.
            // If the ttl was not calculated before, it's not possible that
            // the ttl was already calculated and the default url resolved.

            setRealURL(message);

            List<Integer> retryIntervals = message.getRetryIntervals();
            int numberOfRetries = message.getNumberOfRetries();
            long ttl = currentTime + Util.calculateTTL(numberOfRetries, retryIntervals) * 1000L;
            message.setTimeToLive(ttl);

            _outboundQueueingDAO.updateTTL(message.getMessageDataID(), ttl);

            if (_log.isDebugEnabled()) {
                _log.debug(message.getMessageDataID(), "Setting time to live for message '" + message.getMessageId()
                        + "' to: " + new Date(message.getTimeToLive()));
            }

            File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(message.getMessageDataID()));

            try {

                // find the packager we want to use
                BasePackager somePackager = _packagingManager.getPackager(message.getPackaging());

                // create a serialized representation of the message for later dispatching. This is done by exporting
                // all necessary information to be sent directly to the partner.
                somePackager.storePostqueueingFormat(getCommunication(message), ttl, work);
                if (_log.isDebugEnabled()) {
                    _log.debug(message.getMessageDataID(), "packaging completed");
                }

            } catch (Exception e) {
                _log.error(message.getMessageDataID(), "Could not package message: " + e.toString());
                _messengerLog.log2db(522, message.getMessageDataID(),
                        "Could not package message: " + e.getMessage());
                throw new OutboundQueueException(e);
            }
        } else if (message.getTryNumber() == 0) {
            setRealURL(message);
        }

        // check whether we have to deliver this message now
        long nextTransmission = currentTime;
        if (message.getTryNumber() > 0) {
            int retryNumber = message.getTryNumber() - 1;
            long currentRetryInterval = getRetryInterval(message.getRetryIntervals(), retryNumber);

            nextTransmission = message.getLastTransmission() + currentRetryInterval;
        }

        if (currentTime >= nextTransmission) {
            // perhaps it doesn't make sense to try another transmission.
            // This is e.g. the case if there is no way that this can
            // finished within the time to live.
            long compareTime = currentTime;

            // In full-interval mode, another try is only made if the TTL is later than now plus
            // the interval that would follow it. For example, with a TTL at now+60s and a next
            // interval of 120s, nothing is sent; the row waits in the else branch until the TTL
            // passes.
            if (_messengerConfig.isTransmissionInsideFullInterval()) {
                long nextRetryInterval = getRetryInterval(message.getRetryIntervals(), message.getTryNumber());
                compareTime = currentTime + nextRetryInterval;
            }

            if (message.getTimeToLive() > compareTime) {
                // The try number is raised on the row object before it is handed over, including
                // when the real URL turns out to be missing.
                message.setTryNumber(message.getTryNumber() + 1);

                // this means we can give it another try: hand the message
                // over to a delivery thread
                try {
                    String transportUrl = message.getRealReceiverURL();
                    if (Objects.isNull(transportUrl)) {
                        // With no real URL the row is not dispatched. Only code 501 is logged, and
                        // the row stays queued.
                        _messengerLog.log2db(501, message.getMessageDataID(),
                                "The URL is not set.");
                    } else {

                        // create an object ready to execute in handling the
                        // communication
                        OutboundDeliveryThread out = new OutboundDeliveryThread(message, transportUrl, _archiver, _transportProviderFactory,
                                _packagingManager, referenceDateTask, _messageDAO, _messengerLog,
                                _outboundQueueingDAO, _agreements, this, _folders, _messengerConfig);

                        // queue the outbound in the thread pool
                        executor.execute(out);
                    }
                } catch (Exception e) {
                    // A failure while handing over the row is only logged, and the row remains in
                    // the queue.
                    _log.warn(message.getMessageDataID(),
                            "delivery problem:" + e.toString());
                }

            } else {
                // The TTL has not passed yet, but no further try fits before it. Only debug output
                // is written, and the row is checked again on later scans.
                if (message.getTimeToLive() > currentTime) {
                    _log.debug(message.getMessageDataID(), "TTL: " + new Date(message.getTimeToLive()));
                    _log.debug(message.getMessageDataID(), "Current Time: " + new Date(currentTime));
                } else {
                    if (_log.isDebugEnabled()) {
                        _log.debug(message.getMessageDataID(), "TTL: " + new Date(message.getTimeToLive()));
                        _log.debug(message.getMessageDataID(), "Current Time: " + new Date(currentTime));
                    }

                    _log.fatal(message.getMessageDataID(), "TimeToLive exceeded. Message "
                            + message.getMessageId() + " deleted from queue and marked as failed");

                    // mark the URL as invalid, then either requeue the
                    // message or create a timeout acknowledgment
                    try {
                        // The real URL is marked invalid in the communication before the row is
                        // requeued or acknowledged. A missing agreement only prevents this
                        // marking.
                        ICommunication communication = getCommunication(message);
                        communication.setURLValid(message.getRealReceiverURL(), false);
                    } catch (CommunicationNotFoundException | AgreementNotFoundException e) {
                        _log.error(message.getMessageDataID(), "Could not update dirty flag for URL '" + message.getRealReceiverURL() + "': " + e.getMessage());
                    }

                    // Signal queues never requeue. Message queues requeue only when configured to,
                    // and otherwise send a timeout ACK.
                    if (!forSignals && _messengerConfig.isRequeueFailedMessagesEnabled()) {
                        requeueFailedMessage(message);
                    } else {
                        createTimeOutAck(message);
                    }
                }
            }

        }
    }

    /**
     * Stores the resolved URL on the row object only. A missing agreement or communication becomes
     * OutboundQueueException, which the scan answers with a timeout ACK.
     */
    private void setRealURL(OutboundDataResult message) throws OutboundQueueException, TransportException {
        try {
            ICommunication communication = getCommunication(message);

            String realReceiverURL = getRealURL(message, communication);

            _log.debug(message.getMessageDataID(), "Using real URL: " + realReceiverURL);

            message.setRealReceiverURL(realReceiverURL);

        } catch (CommunicationNotFoundException | AgreementNotFoundException e) {
            _log.error(message.getMessageDataID(), "Could not set real URL: " + e.toString());
            throw new OutboundQueueException(e);
        }
    }


    private ICommunication getCommunication(XpMessage xpMessage) throws CommunicationNotFoundException, AgreementNotFoundException {

        IAgreement agreement = getAgreement(xpMessage.getSenderLocalId(), xpMessage.getReceiverLocalId());

        return agreement.getCommunication(xpMessage.getSenderLocalId(), xpMessage.getReceiverLocalId());

    }

    private ICommunication getCommunication(OutboundDataResult message) throws CommunicationNotFoundException, AgreementNotFoundException {

        IAgreement agreement = getAgreement(message);

        return agreement.getCommunication(message.getSenderId(), message.getReceiverId());

    }

    private IAgreement getAgreement(OutboundDataResult message) throws AgreementNotFoundException {
        return getAgreement(message.getSenderId(), message.getReceiverId());
    }

    private IAgreement getAgreement(String senderLocalId, String receiverLocalId) throws AgreementNotFoundException {
        return _agreements.getAgreement(senderLocalId, receiverLocalId);
    }

    /**
     * The stored receiver URL is either an enum name written by updateDestinationUrl or a literal
     * URL. A value that is not an enum name is treated as FIXED, even though the debug text calls
     * it DEFAULT. PRIMARY and FALLBACK read the communication's configured URLs, and FIXED falls
     * through to the literal value.
     */
    private String getRealURL(OutboundDataResult message, ICommunication communicationOut) throws TransportException, AgreementNotFoundException {
        String transportUrl;
        TransportURLType transportURLType;

        try {
            transportURLType = TransportURLType.valueOf(message.getReceiverUrl());
        } catch (IllegalArgumentException e) {
            _log.debug(message.getMessageDataID(), "The receiver URL '" + message.getReceiverUrl() + "' is not a valid transport URL type. Using DEFAULT as transport URL type.");
            transportURLType = TransportURLType.FIXED;
        }

        // find an url matching the symbolic endpoint identifiers
        switch (transportURLType) {
            case PRIMARY:
                _log.debug(message.getMessageDataID(), "Recognized transport URL type PRIMARY");
                transportUrl = communicationOut.getTransportURL();
                break;
            case FALLBACK:
                _log.debug(message.getMessageDataID(), "Recognized transport URL type FALLBACK");
                transportUrl = communicationOut.getTransportFallbackURL();
                break;
            case DYNAMIC:
                _log.debug(message.getMessageDataID(), "Recognized transport URL type DYNAMIC");
                IAgreement agreement = getAgreement(message);
                // The working URL is used only when ping-all is enabled both in the messenger
                // configuration and in the agreement; otherwise the primary URL is used.
                if (_messengerConfig.isPingAllEnabled() && agreement.isPingAllEnabled()) {
                    // use the working transport URL of the communication
                    transportUrl = communicationOut.getWorkingTransportURL();
                } else {
                    transportUrl = communicationOut.getTransportURL();
                }
                break;
            case FIXED:
                _log.debug(message.getMessageDataID(), "Recognized transport URL type FIXED");
            default:
                transportUrl = message.getReceiverUrl();
                break;
        }
        return transportUrl;
    }

    /**
     * Logs code 216 and resets the row to its first-pick state. The next scan resolves the URL
     * again and computes a new TTL from that moment. Only the TTL is written to the database here.
     */
    private void requeueFailedMessage(OutboundDataResult message) throws DbException {
        _messengerLog.log2db(216, message.getMessageDataID(), null);

        message.setTimeToLive(NOT_STARTED_TTL);
        message.setTryNumber(0);

        _outboundQueueingDAO.updateTTL(message.getMessageDataID(), NOT_STARTED_TTL);
    }

    /**
     * Takes the retry number as an index into the intervals, clamped to the last entry. With
     * intervals [30,120], index 0 gives 30000 ms and index 5 gives 120000 ms. An empty list gives
     * 20000 ms.
     */
    private long getRetryInterval(List<Integer> retryIntervals, int retryNumber) {

        // An index past the end is clamped to the last interval. An empty list is a faulty
        // configuration and gives the default of 20 seconds, as for internal messages above.
        if (retryIntervals.isEmpty()) {
            return 20 * 1000L;
        }
        int index = retryNumber < retryIntervals.size() ? retryNumber : retryIntervals.size() - 1;

        // return specified interval as milliseconds
        return retryIntervals.get(index) * 1000L;
    }


    /**
     * Builds an internal callalor ACK with ACK version 2.1 from the original sender to itself,
     * marked inbound and referencing the original message id and data id. It is registered, its
     * error content is written to disk, and it is passed to the receive listener as if it had
     * arrived. Any failure is only logged.
     */
    private void createTimeOutAck(OutboundDataResult message) {

        if (_log.isDebugEnabled()) {
            _log.debug(message.getMessageDataID(),
                    "creating internal XpAcknowledgment for Timeout Error on mid:" + message.getMessageId());
        }
        String senderId = message.getSenderId();
        if (senderId != null) {

            XpMessage xpMessage = new XpMessage();
            xpMessage.setIsAck(true);
            xpMessage.setMessageId(_idGenerator.generateMessageId());
            xpMessage.setConversationId(message.getConversationId());
            xpMessage.setSenderLocalId(senderId);
            xpMessage.setReceiverLocalId(senderId);
            xpMessage.setMessageType("ACK");
            xpMessage.setMessageVersion("2.1");
            xpMessage.setSchemaSet("callalor");
            xpMessage.setInboundMessage(true);
            xpMessage.setProtocol("Internal");
            xpMessage.setMessageTimestamp(referenceDateTask.getReferenceDate());
            xpMessage.setReferenceId(message.getMessageId());
            xpMessage.setReferenceDatabaseId(message.getMessageDataID());
            // The cluster id of this messenger is set as the messenger id of the ACK.
            xpMessage.setMessengerId(_messengerConfig.getClusterId());

            try {

                // if this message has been sent from some adapter, route
                // response to the same adapter
                String destinationAdapter = _messageDAO.getAdapterId(message.getMessageDataID());
                xpMessage.setAdapterId(destinationAdapter);

                // all responses shall be sent to the same transfer as the
                // original message
                String transferId = _messageDAO.getTransferId(message.getMessageDataID());
                xpMessage.setTransferId(transferId);
                _messageDAO.registerMessage(xpMessage);
                _messengerLog.log2db(206, message.getMessageDataID(), null);
                Date date = referenceDateTask.getReferenceDate();
                XpAcknowledgment ack = new XpAcknowledgment(xpMessage, message.getMessageId(), date, date);

                ack.setOverallResult("Error");

                ack.addError("Error", "Local Timeout while sending");
                if (message.getLastError() != null) {
                    ack.addError("Error", message.getLastError());
                }
                // The ACK file goes into an inbound work folder named after
                // xpMessage.getDatabaseId(), which is read after registerMessage.
                File ackRef = ack.saveToDisk(new File(_folders.getWorkInboundFolder(), String.valueOf(xpMessage.getDatabaseId())));
                xpMessage.setCurrentContentReference(ackRef);

                _receiveFromListener.handleMessage(xpMessage);
            } catch (Exception e) {
                _log.error(message.getMessageDataID(),
                        "Error occured while creating internal timeout-ack:" + e);
            }
        } else {
            // without a sender no timeout ACK can be created, just delete the message from the queue
            try {
                // Without a sender id no ACK can be addressed, so the row is only deleted. A
                // failed delete is logged and the row may come back in the next scan.
                _outboundQueueingDAO.deleteFromOutboundQueue(message.getMessageDataID());
            } catch (DbException e) {
                _log.warn(message.getMessageDataID(), "could not delete message " + message.getMessageId() + " from queue: " + e);
            }
        }

    }

    /**
     * Notifies the scan thread so it scans at once; this is the same wakeup that
     * deliverMessageToPartner triggers.
     */
    void wakeUp() {
        synchronized (_monitor) {
            _monitor.notifyAll();
        }
    }

    public int getThreadCount() {
        // Reads the static counter of OutboundDeliveryThread, which is shared by every queue
        // instance, not only this one.
        return OutboundDeliveryThread.getCount();
    }

    public int getTotalMessageCount() {
        try {
            return _outboundQueueingDAO.getOutboundMessages().size();
        } catch (Exception e) {
            // Returns -1 on any failure, so callers can tell an error apart from an empty queue.
            return -1;
        }
    }

    /**
     * The order matters. The DAO is initialized before use, rows marked for deletion have their
     * files moved with the flag false and are deleted before scanning starts, and transit flags
     * are reset so interrupted rows can be picked again.
     */
    public void init() throws DbException {

        _outboundQueueingDAO.init();

        // Clean up messages which have been marked as to be deleted.
        Map<Long, String> toBeDeleted = _outboundQueueingDAO.getToBeDeletedMSGs();
        Set<Long> keys = toBeDeleted.keySet();
        for (Long messageDataId : keys) {
            _archiver.moveMessageFiles(messageDataId, false);
            _outboundQueueingDAO.deleteFromOutboundQueue(messageDataId);
        }

        resetQueueTransitFlags();

        // The isAlive check lets init run again while the thread is active without calling start a
        // second time.
        if (!this.isAlive()) {
            start();
        }
    }

    /**
     * Setting false ends the loop after the current wait and scan. Unlike shutdown it does not
     * interrupt the thread, so this can take up to one scan interval.
     */
    public void setKeepRunning(boolean keepRunning) {
        this._keepRunning = keepRunning;
    }

}
