/*
 * Processes each message that a listener has received and stored in a file. It registers the file
 * reference, resolves the sender and receiver profiles, runs payloads through an inbound pipeline,
 * renames the content file together with its signature files, and then either queues the message
 * for a destination adapter or archives it. Acknowledgements and status responses are matched
 * against the message they reference instead: that message is removed from an outbound queue (in a
 * cluster, a delete task is broadcast), archived and given its final status, and the signal is
 * enriched with its data before being queued. Signals for the same reference id are serialized
 * through a lock-guarded set, and any failure moves the received message to the failed archive.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.common.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationResult;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.JAXBException;

/**
 * Implementation of IReceiveFromListener: handles the messages received by a
 * listener, either message content that has to be processed or a signal.
 */
public class ReceiveFromListener implements IReceiveFromListener {

    private static final Log _log = new Log("Messenger.ReceiveFromListener");

    private final IAdapterRegistry _adapterRegistry;

    private final IAgreements _agreements;

    private final IProfiles _profiles;

    /**
     * May be null; handleResponse checks for null before asking whether clustering is enabled.
     */
    private final IClusterControl _clusterControl;

    private final IMessengerConfig _messengerConfig;

    private final ISchemataConfig _schemataConfig;

    private final IInboundMessageQueue _inboundMessageQueue;

    private final IPipelineFactory _pipelinePoolFactory;

    private final IArchiver _archiver;

    private final IMessageDAO _messageDAO;

    private final IMessengerLog _messengerLog;

    private final IFileRefDAO _fileRefDAO;

    /**
     * Outbound queue searched first when a signal's referenced message is removed from the queues.
     */
    private final IOutboundQueueingDAO _outboundQueueingDAOforMessages;

    /**
     * Outbound queue searched second in handleResponse; the unexpected-acknowledgement path also
     * uses it for messages of the callalor schema set.
     */
    private final IOutboundQueueingDAO _outboundQueueingDAOforSignals;

    /**
     * Reference ids of signals currently inside handleResponse; only read or changed while _lock
     * is held, and an id appears at most once.
     */
    private final HashSet<String> _responseReferences;

    private final Lock _lock;

    /**
     * Signalled whenever an id leaves _responseReferences, so that threads waiting in
     * lockReference re-check whether they can claim their id.
     */
    private final Condition _processSetChanged;

    public ReceiveFromListener(IAdapterRegistry adapterRegistry, IAgreements agreements, IProfiles profiles,
            IClusterControl clusterControl, IMessengerConfig messengerConfig, ISchemataConfig schemataConfig,
            IInboundMessageQueue inboundMessageQueue, IPipelineFactory pipelinePoolFactory, IArchiver archiver,
            IMessageDAO messageDAO, IMessengerLog messengerLog, IFileRefDAO fileRefDAO,
            IOutboundQueueingDAO outboundQueueingDAOforMessages,
            IOutboundQueueingDAO outboundQueueingDAOforSignals) {
        _adapterRegistry = adapterRegistry;
        _agreements = agreements;
        _profiles = profiles;
        _clusterControl = clusterControl;
        _messengerConfig = messengerConfig;
        _schemataConfig = schemataConfig;
        _inboundMessageQueue = inboundMessageQueue;
        _pipelinePoolFactory = pipelinePoolFactory;
        _archiver = archiver;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _fileRefDAO = fileRefDAO;
        _outboundQueueingDAOforMessages = outboundQueueingDAOforMessages;
        _outboundQueueingDAOforSignals = outboundQueueingDAOforSignals;
        if (_log.isDebugEnabled()) {
            _log.debug(null, "new instance of ReceiveFromListener created.");
        }
        // The set, lock and condition belong to this instance, so signal serialization covers only
        // calls made through the same ReceiveFromListener.
        _responseReferences = new HashSet<String>();
        _lock = new ReentrantLock();
        _processSetChanged = _lock.newCondition();
    }

    /**
     * The content of the incoming message was stored in a persistent file, the
     * reference is supplied as argument in the message.
     * 
     * @param xpMessage
     *            Current XpMessage object
     */
    @Override
    public ProcessingResult[] handleMessage(XpMessage xpMessage) {

        // Collects the outcome entries; the success entry is added only when the whole try block
        // completes, so a failed message returns only the entries the failing step added, possibly
        // none.
        ArrayList<ProcessingResult> result = new ArrayList<ProcessingResult>();

        // The file reference is written once with the name the listener used, and again after
        // renameContentFile, so the table ends up holding the final name.
        try {

            // create persistent entry in File Reference Table
            insertMessageFileReference(xpMessage);

            // write the internal codes for sender and receiver into the message
            ICppPartner sender = _profiles.getProfileForLocalId(xpMessage.getSenderLocalId());
            // An unknown local id surfaces as ProfileException and is handled by the
            // ProfileException catch below, which also writes a messenger-log entry.
            ICppPartner receiver = _profiles.getProfileForLocalId(xpMessage.getReceiverLocalId());
            xpMessage.setSenderInternalId(sender.getInternalId());
            xpMessage.setReceiverInternalId(receiver.getInternalId());

            // is the payload a signal or PING?
            if (xpMessage.isAck() || xpMessage.isStatusResponse() || "PING".equals(xpMessage.getMessageType())) {
                // no further processing
            } else { // it's an Outbox delivery ...
                // Payload messages without a content file skip the pipeline but still continue to
                // renaming and adapter delivery.
                if (xpMessage.getCurrentContentReference() != null) {
                    startPipeline(xpMessage, result);
                } else {
                    _log.warn(xpMessage, "No Payload found in message !");
                }
            }

            // Renaming runs after the pipeline, so pipeline filters still see the file under the
            // name the listener gave it.
            renameContentFile(xpMessage);
            // update File Reference Table
            insertMessageFileReference(xpMessage);

            // Acknowledgements and status responses are resolved against the referenced message; a
            // PING falls through to the else branch and is handled like an ordinary payload from
            // here on.
            if (xpMessage.isAck() || xpMessage.isStatusResponse()) {
                // lock it
                try {
                    // Blocks while another thread is handling a signal with the same reference id,
                    // so two signals cannot update or dequeue the same referenced message
                    // concurrently; the finally releases the id even if handleResponse throws.
                    lockReference(xpMessage.getReferenceId());
                    handleResponse(xpMessage, result);
                } finally {
                    unlockReference(xpMessage.getReferenceId());
                }
            } else {
                // Messages not meant for an adapter queue get the same status values and
                // non-failed archiving as the unexpected-acknowledgement path below.
                if (xpMessage.isStoreMessageInQueue()) {
                    addMessageToAdapterQueue(xpMessage, result);
                } else {
                    long xpMessageDatabaseId = xpMessage.getDatabaseId();
                    _messageDAO.updateMessageStatus(xpMessageDatabaseId, xpMessage.getMessageId(), 1, 3);
                    _archiver.moveMessageFiles(xpMessage.getDatabaseId(), false);
                }
            }

            // no errors ? -> operation was successful
            result
                    .add(new ProcessingResult(0, "Messenger",
                            "Inbound Message successfully received"));

        } catch (UnexpectedAcknowledgementException e) {
            // Reached when the referenced message already has status 3; the signal itself is
            // closed and archived as not failed, and no success entry is added to the result.
            long messageDataID = xpMessage.getDatabaseId();
            _messageDAO.updateMessageStatus(messageDataID, xpMessage.getMessageId(), 1, 3);
            _archiver.moveMessageFiles(messageDataID, false);
            // The queue entry removed here is keyed by the signal's own database id; a database
            // failure is only logged.
            try {
                // signals of the callalor schema set are kept in the signal
                // queue, all others in the message queue
                if ("callalor".equals(xpMessage.getSchemaSet())) {
                    _outboundQueueingDAOforSignals.deleteFromOutboundQueue(messageDataID);
                } else {
                    _outboundQueueingDAOforMessages.deleteFromOutboundQueue(messageDataID);
                }

            } catch (DbException dbe) {
                _log.warn(xpMessage, "Received acknowledgement, delete from queue failed: " + dbe);
            }
        } catch (ReferencedMessageNotFoundException e) {
            // log to Logger and MessengerLog (done in handleResponse())
            _log.error(xpMessage, "Received acknowledgement for unknown message: " + e);
            // handleResponse has already written the messenger-log entry for the unknown
            // reference, so only the logger is written here.
            moveMessageToFailedArchive(xpMessage);
        } catch (BaseFilterException e) {
            _log.error(xpMessage, "Error while processing message: " + e);
            moveMessageToFailedArchive(xpMessage);
        } catch (ProfileException pnfe) {
            _log.error(xpMessage, "Error while processing message: " + pnfe);
            _messengerLog.log2db(527, xpMessage.getDatabaseId(), pnfe.getMessage());
            moveMessageToFailedArchive(xpMessage);
        } catch (Exception e) {
            _log.error(xpMessage, "error during reception", e);
            moveMessageToFailedArchive(xpMessage);
        }

        // Never null; may be empty, for example when a ProfileException aborts processing before
        // any entry is added.
        return result.toArray(new ProcessingResult[0]);
    }

    /**
     * Hands the message to its adapter's inbound queue; a missing adapter id is logged and the
     * method returns normally, so the caller still reports success.
     */
    private void addMessageToAdapterQueue(XpMessage xpMessage, ArrayList<ProcessingResult> result)
            throws InboundQueueException {
        if (xpMessage.getAdapterId() == null) {
            // log to DB
            _messengerLog.log2db(8, xpMessage.getDatabaseId(),
                    "No Destination Adapter was set !");
            _log.warn(xpMessage, "No destination adapter defined. Message will not be delivered.");
            return;
        }
        // add xpMessage to inboundQueue
        try {
            // On a queue failure a result entry with code 6 is added and the exception is
            // rethrown, which sends the message to the failed archive in handleMessage.
            _inboundMessageQueue.deliverMessageToAdapter(xpMessage.getAdapterId(), xpMessage);
        } catch (InboundQueueException e) {
            // log to DB -> Message has not been delivered!
            _messengerLog.log2db(525, xpMessage.getDatabaseId(), xpMessage
                    .getAdapterId());
            _log.fatal(xpMessage, "Message could not be delivered to Inbound MessageQueue:" + e.toString());
            result.add(new ProcessingResult(6, "Message Queue",
                    "Inbound Message could not be added to Queue"));
            throw e;
        }
    }

    /**
     * Settles the message a signal refers to. It rejects unknown or already acknowledged
     * references, evaluates the signal, picks the signal's adapter, removes the referenced message
     * from an outbound queue, archives it, marks it acknowledged, sets its final status, and then
     * queues the signal itself for an adapter.
     */
    private void handleResponse(XpMessage xpMessage, ArrayList<ProcessingResult> result) throws DbException,
            JAXBException, ReferencedMessageNotFoundException, UnexpectedAcknowledgementException,
            InboundQueueException, ProfileException {
        // The lookup uses the reference's database id; null means the referenced message is not in
        // the message table.
        MessageInfo referencedMessage = _messageDAO.getMessageInfo(xpMessage.getReferenceDatabaseId());
        if (referencedMessage == null) {
            _log.info(xpMessage, "Referenced Message is unknown to the system: '" + xpMessage.getReferenceId() + "'");
            _messengerLog.log2db(209, xpMessage
                    .getDatabaseId(), xpMessage.getReferenceId());
            throw new ReferencedMessageNotFoundException(40001, new String[] {
                xpMessage.getReferenceId() }, "Referenced Message is unknown to the system: '"
                    + xpMessage.getReferenceId() + "'");
        } else if (referencedMessage.getStatus() == 3) {
            // message was already acknowledged
            _messengerLog.log2db(66, xpMessage.getReferenceDatabaseId(),
                    " is ignored");
            // log to Logger and Log with severity info
            _log.info(xpMessage, "Referenced Message was already acknowledged: '" + xpMessage.getReferenceId() + "'");
            _messengerLog.log2db(208, xpMessage.getDatabaseId(),
                    xpMessage.getReferenceId());
            throw new UnexpectedAcknowledgementException();
        }

        // Only a failed acknowledgement changes these defaults; a status response always leaves
        // the referenced message at status 3.
        boolean failed = false;
        int parentStatus = 3;

        if (xpMessage.isStatusResponse()) {
            handleStatusResponse(xpMessage);
        } else {
            failed = handleAckOrPong(xpMessage, referencedMessage);
            if (failed)
                parentStatus = 4;
        }

        // Done before queueing so that addMessageToAdapterQueue at the end sees the chosen adapter
        // id.
        updateDestinationAdapter(xpMessage, referencedMessage);

        // A message queue entry is looked for first and the signal queue only if none was found; a
        // non-null result means this node held the referenced message.
        OutboundDataResult oQueueEntry = _outboundQueueingDAOforMessages.deleteFromOutboundQueue(xpMessage
                .getReferenceDatabaseId());
        if (Objects.isNull(oQueueEntry)) {
            oQueueEntry = _outboundQueueingDAOforSignals.deleteFromOutboundQueue(xpMessage.getReferenceDatabaseId());
        }
        if (Objects.nonNull(oQueueEntry)) {
            // Archives the referenced message's files, marked as failed when the acknowledgement
            // was negative.
            _archiver.moveMessageFiles(xpMessage.getReferenceDatabaseId(), failed);
            try {
                IAgreement agreement = xpMessage.getAgreement();
                if (agreement != null) {
                    ICommunication communication = agreement.getCommunication(xpMessage.getReceiverLocalId(),
                            xpMessage.getSenderLocalId());
                    // The communication is looked up with receiver and sender swapped, because the
                    // signal travels opposite to the referenced message; the URL the message was
                    // actually sent to is recorded, passing false for internal acknowledgements.
                    communication.setURLValid(oQueueEntry.getRealReceiverURL(), isNotInternalAck(xpMessage));
                }
            } catch (CommunicationNotFoundException e) {
                _log.error(xpMessage.getReferenceDatabaseId(), "Could not get communication: " + e.getMessage());
            }
        } else if (_clusterControl != null && _clusterControl.isClusterEnabled()) {
            _log.debug(xpMessage, "broadcasting delete request for " + xpMessage.getReferenceId());
            _clusterControl.addMessageDeleteTask(xpMessage.getReferenceDatabaseId(), xpMessage.getReferenceId(), failed);
        }

        // Internal acknowledgements do not set the ack-received flag, but the status update below
        // still applies to them.
        if (isNotInternalAck(xpMessage)) {
            _messageDAO.setAckReceived(xpMessage.getReferenceDatabaseId());
        }
        _messageDAO.updateMessageStatus(xpMessage.getReferenceDatabaseId(), xpMessage.getReferenceId(),
                0, parentStatus);


        // The signal is delivered like a payload message, using the adapter and transfer id set by
        // updateDestinationAdapter.
        addMessageToAdapterQueue(xpMessage, result);
    }

    /**
     * True for every protocol value other than "Internal", including null.
     */
    private boolean isNotInternalAck(XpMessage xpMessage) {
        return !"Internal".equals(xpMessage.getProtocol());
    }

    /**
     * Parses the acknowledgement from the content file and logs it against the referenced message.
     * It returns true when the referenced message must be treated as failed: any overall result
     * other than "Pong" or "Success" counts as failed.
     */
    private boolean handleAckOrPong(XpMessage xpMessage, MessageInfo referencedMessage) throws JAXBException,
            ProfileException {
        boolean parentFailed = false;
        // Must run while the content reference still points to a readable acknowledgement file;
        // parse errors surface as JAXBException.
        XpAcknowledgment ack = new XpAcknowledgment(xpMessage.getCurrentContentReference());
        if ("Pong".equals(ack.getOverallResult())) {
            // pong log entry
            _messengerLog.log2dbWithHref(66, xpMessage.getReferenceDatabaseId(),
                    "PONG received", xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
            _messengerLog.log2db(104, xpMessage.getReferenceDatabaseId(), null);
        } else if ("Success".equals(ack.getOverallResult())) {
            // unblock conversation only in case of success
            _outboundQueueingDAOforMessages.updateConversationBlocking(referencedMessage.getConversationId(),
                    referencedMessage.getSequenceNumber());
            _messengerLog.log2dbWithHref(66, xpMessage.getReferenceDatabaseId(),
                    "Remote time: " + ack.getRemoteReceptionTime().toString(), xpMessage.getMessageId(), xpMessage
                            .getDatabaseId(), true);
            logAckContent(xpMessage, ack);
            _messengerLog.log2db(102, xpMessage.getReferenceDatabaseId(), null);
        } else {
            // Internal negative acknowledgements get a single log entry without the remote
            // reception time or per-result details.
            if ("Internal".equals(xpMessage.getProtocol())) {
                _messengerLog.log2db(532,
                        xpMessage.getReferenceDatabaseId(), null);
                parentFailed = true;
            } else {
                _messengerLog.log2dbWithHref(66, xpMessage.getReferenceDatabaseId(),
                        "Remote time: " + ack.getRemoteReceptionTime().toString(), xpMessage.getMessageId(), xpMessage
                                .getDatabaseId(), true);
                logAckContent(xpMessage, ack);
                parentFailed = true;
            }
        }
        // Overall result and joined result text are exposed to the adapter as processing
        // directives, alongside the referenced message's data.
        xpMessage.setProcessingDirective("AckResult", ack.getOverallResult());
        xpMessage.setProcessingDirective("AckResultText", getAckResultText(ack));
        setReferenceDataToAck(xpMessage, referencedMessage);
        return parentFailed;
    }

    /**
     * Joins every result description into one line: CR and LF become spaces, each description is
     * followed by a space, and the end is trimmed. For descriptions "a\nb" and "c" the buffer
     * holds "a b c " and "a b c" is returned; no results give an empty string.
     */
    private String getAckResultText(XpAcknowledgment ack) {
        StringBuffer resultText = new StringBuffer();
        ack.getResults().forEach(result -> {
            resultText.append(result.getDescription().replace('\r', ' ').replace('\n', ' '));
            resultText.append(" ");
        });
        return resultText.toString().trim();
    }

    /**
     * Writes the reported status into three log entries: one for the status response, one for the
     * status request it answers, and one for the message whose status was queried.
     */
    private void handleStatusResponse(XpMessage xpMessage) {
        String refMessageId = xpMessage.getProcessingDirective("StatusResponseMSGId");
        String status = xpMessage.getProcessingDirective("MSGStatus");
        _messengerLog.log2dbWithHref(95, xpMessage.getDatabaseId(), "Status: "
                + status + "; Status Request ID: " + xpMessage.getReferenceId(), xpMessage.getReferenceId(), xpMessage
                .getReferenceDatabaseId(), false);
        _messengerLog.log2dbWithHref(95, xpMessage.getReferenceDatabaseId(),
                "Status: " + status + "; Status Response ID: " + xpMessage.getMessageId(), xpMessage.getMessageId(),
                xpMessage.getDatabaseId(), true);
        // The queried message is looked up by the id in the StatusResponseMSGId directive; -1
        // means it is unknown, and its log entry is then skipped.
        long refMessageDataId = _messageDAO.getMessageDataID(refMessageId, 0);
        if (refMessageDataId != -1) {
            _messengerLog.log2dbWithHref(95, refMessageDataId, "Status: "
                    + status + "; Status Response ID: " + xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage
                    .getDatabaseId(), true);
        }
    }

    /**
     * Copies the referenced message's metadata into "Reference..." processing directives on the
     * signal. Sender and receiver are translated to internal ids through the profiles, so an
     * unknown partner raises ProfileException.
     */
    private void setReferenceDataToAck(XpMessage xpMessage, MessageInfo referencedMessage) throws ProfileException {
        xpMessage.setProcessingDirective("ReferenceMessageType", referencedMessage.getMessageType());
        xpMessage.setProcessingDirective("ReferenceSchemaSet", referencedMessage.getSchemaSet());
        xpMessage.setProcessingDirective("ReferenceSchemaVersion", referencedMessage
                .getSchemaVersion());
        xpMessage.setProcessingDirective("ReferenceMessageId", referencedMessage.getMessageId());
        xpMessage.setProcessingDirective("ReferenceConversationId", referencedMessage
                .getConversationId());
        xpMessage.setProcessingDirective("ReferenceSenderId", _profiles.getProfileForLocalId(
                referencedMessage.getSenderId()).getInternalId());
        xpMessage.setProcessingDirective("ReferenceReceiverId", _profiles.getProfileForLocalId(
                referencedMessage.getReceiverId()).getInternalId());
        xpMessage.setProcessingDirective("ReferenceCreationTime", String.valueOf(referencedMessage
                .getTimestamp()));
        xpMessage.setProcessingDirective("ReferenceSequenceNumber", String.valueOf(referencedMessage
                .getSequenceNumber()));
        // The referenced message's serialized XpMessage lies in its message folder and supplies
        // the original filename, the content type and all its processing directives.
        File backupFile = new File(referencedMessage.getMessageFolder(), "xp-backup.dat");
        // A missing or unreadable backup only logs a warning; the directives already set above
        // remain, and the backup-derived ones are simply absent.
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(backupFile))) {
            XpMessage result = (XpMessage) ois.readObject();

            String filename = result.getProcessingDirective("OriginalFilename");
            if (filename != null) {
                xpMessage.setProcessingDirective("OriginalFilename", filename);
            }
            xpMessage.setProcessingDirective("ReferenceContentType", result.getCurrentContentType());
            // Each original directive is copied under the prefix "ReferenceProcessingDirective_",
            // so "X" becomes "ReferenceProcessingDirective_X" and cannot overwrite the signal's
            // own directives.
            result.getProcessingDirectives().forEach(
                    (key, value) -> xpMessage.setProcessingDirective("ReferenceProcessingDirective_" + key, value));
        } catch (IOException io) {
            _log.warn(xpMessage, "could not read " + backupFile.getAbsoluteFile() + " :" + io.toString());
        } catch (ClassNotFoundException e) {
            _log.warn(xpMessage, "could not deserialize " + backupFile.getAbsoluteFile());
        }
    }

    /**
     * Sets the adapter ID in the Signal message XpMessage by the ID of the adapter that has
     * delivered referenced message.
     * 
     * @param xpMessage
     *            received signal (acknowledgement or outbox status response)
     * @param referencedMessage
     *            referenced message
     * @throws DbException
     */
    void updateDestinationAdapter(XpMessage xpMessage, MessageInfo referencedMessage) throws DbException {
        // Starts from the adapter that handled the referenced message.
        String destinationAdapter = _messageDAO.getAdapterId(xpMessage.getReferenceDatabaseId());
        AdapterInfo info = _adapterRegistry.getAdapter(destinationAdapter);
        // A registered adapter with no address, an empty address or "ReceptionDisabled" cannot
        // take the signal, so the agreement's default adapter is used instead.
        if (info != null
                && (info.getAddress() == null || info.getAddress().length() == 0 || info.getAddress().equals(
                        "ReceptionDisabled"))) {
            try {
                // The agreement is looked up with the referenced message's receiver first; if none
                // is found the signal's adapter id stays as it was and only an error is logged.
                IAgreement agreement = _agreements.getAgreement(referencedMessage.getReceiverId(), referencedMessage
                        .getSenderId());
                xpMessage.setAdapterId(agreement.getDefaultAdapterId());
            } catch (AgreementNotFoundException e) {
                _log.error(xpMessage, "Agreement not found for " + referencedMessage.getReceiverId() + " and "
                        + referencedMessage.getSenderId() + " .. default adapter cannot be set.");
            }
        } else {
            // This branch is also taken when the adapter is not in the registry (info is null);
            // the transfer id is copied only here.
            xpMessage.setAdapterId(destinationAdapter);
            String transferId = _messageDAO.getTransferId(xpMessage.getReferenceDatabaseId());
            xpMessage.setTransferId(transferId);
        }
    }

    /**
     * Logs every result entry of a non-internal acknowledgement against the referenced message, at
     * a level matching its code.
     */
    private void logAckContent(XpMessage xpMessage, XpAcknowledgment ack) {
        for (Iterator<de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results> results = ack.getResults()
                .iterator(); results.hasNext();) {
            de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results result = results.next();
            // Only the codes "Success", "Warning" and "Error" are logged; entries with any other
            // code are skipped.
            if (result.getCode().equals("Success")) {
                _messengerLog.log2db(5, xpMessage.getReferenceDatabaseId(), result
                        .getDescription());
                _log.info(xpMessage, "Received ACK for " + xpMessage.getReferenceId() + ":" + result.getDescription());
            } else if (result.getCode().equals("Warning")) {
                _messengerLog.log2db(201, xpMessage
                        .getReferenceDatabaseId(), result.getDescription());
                _log.info(xpMessage,
                        "Received warning for " + xpMessage.getReferenceId() + ":" + result.getDescription());
            } else if (result.getCode().equals("Error")) {
                _messengerLog.log2db(516, xpMessage
                        .getReferenceDatabaseId(), result.getDescription());
                _log.error(xpMessage, "Received Error for " + xpMessage.getReferenceId() + ":" + result.getDescription());
            }
        }
    }

    /*
     * Rename the content file: signals to ack.xml or status_response.xml (acks
     * only if configured so), payloads to "payload." plus the schema's default
     * file extension
     */
    private void renameContentFile(XpMessage xpMessage) throws JAXBException, IOException {
        // Messages without a content file are left untouched.
        File now = xpMessage.getCurrentContentReference();
        if (now == null) {
            return;
        }
        File renamed = null;
        // Status responses are always renamed, acknowledgements only when the archive
        // configuration asks for it; the new name is fixed within the same folder.
        if ((xpMessage.isAck() && _messengerConfig.isArchiveRenameAckFiles()) || xpMessage.isStatusResponse()) {
            String prefix = "ack";
            if (xpMessage.isStatusResponse()) {
                prefix = "status_response";
            }
            renamed = new File(now.getParentFile(), prefix + ".xml");
            // File.renameTo reports failure only through its return value, so it is turned into an
            // IOException, which ends in the failed archive.
            if (!now.renameTo(renamed))
                throw new IOException("Could not rename file " + now.getAbsolutePath() + " to "
                        + renamed.getAbsolutePath());
            xpMessage.setCurrentContentReference(renamed);
            // Signature files next to the payload are renamed too, so they keep matching the new
            // payload name.
            updateSignatureFile(xpMessage, now, renamed);
        } else {
            // Acknowledgements whose renaming is not configured keep their original name.
            if (!xpMessage.isAck()) {
                try {
                    // Any failure in the schema lookup, including use of a missing schema, falls
                    // into the catch block and its content-type fallback.
                    SchemaData schema = _schemataConfig.getSchemaBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage
                            .getMessageType(), xpMessage.getMessageVersion());
                    // Only the BINARY/BINARY/1 schema is excluded; such payloads keep their
                    // received name. A schema with default extension "xml" gives "payload.xml".
                    if (!"BINARY".equals(schema.getSchemaSetName()) || !"BINARY".equals(schema.getMessageType())
                            || !"1".equals(schema.getMessageVersion())) {
                        // rename the file according to the schema's default
                        // file extension
                        renamed = new File(now.getParentFile(), "payload." + schema.getDefaultFileExtension());

                    }
                } catch (Exception e) {
                    // no schema available: use the content type's extension, else payload.dat
                    String extension = ".dat";
                    // The mapped extension is appended directly after "payload", and ".dat" is
                    // used when no content type is known, giving "payload.dat".
                    if (xpMessage.getCurrentContentType() != null) {
                        extension = MimeTypeMapper.getExtension(xpMessage.getCurrentContentType());
                    }
                    renamed = new File(now.getParentFile(), "payload" + extension);
                }
                // Skips the rename when the file already has the target name, so a repeated call
                // does not fail on a rename onto itself.
                if (renamed != null && !renamed.getName().equals(now.getName())) {
                    if (!now.renameTo(renamed))
                        throw new IOException("Could not rename file " + now.getAbsolutePath() + " to "
                                + renamed.getAbsolutePath());
                    xpMessage.setCurrentContentReference(renamed);
                    updateSignatureFile(xpMessage, now, renamed);
                }
            }
        }
    }

    /**
     * Renames the signature files of a payload that has just been renamed, keeping each suffix.
     * For "in.bin" renamed to "payload.xml", "in.bin.p7s" becomes "payload.xml.p7s".
     */
    private void updateSignatureFile(XpMessage xpMessage, File oldPayloadFile, File newPayloadFile) throws IOException {
        String oldPayloadFilename = oldPayloadFile.getName();
        String newPayloadFilename = newPayloadFile.getName();

        // Matches "<name>.p7s", "<name>.p7smime" and any file that starts with the old name and
        // ends in ".rsa"; the payload itself has already been renamed, so it cannot match.
        File[] sigFiles = oldPayloadFile.getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().equals(oldPayloadFilename + ".p7s")
                        || (file.getName().startsWith(oldPayloadFilename) && file.getName().endsWith(".rsa"))
                        || file.getName().equals(oldPayloadFilename + ".p7smime");
            }
        });

        // listFiles returns null when the folder cannot be listed, in which case no signature file
        // is renamed.
        if (sigFiles != null) {
            for (File oldSignatureFile : sigFiles) {
                String oldSignatureFilename = oldSignatureFile.getName();
                // String.replace substitutes every occurrence of the old payload name within the
                // signature filename.
                File newSignatureFile = new File(newPayloadFile.getParent(),
                        oldSignatureFilename.replace(oldPayloadFilename, newPayloadFilename));

                // A failed signature rename throws after the payload has already been renamed, so
                // payload and signatures then carry different names.
                if (!oldSignatureFile.renameTo(newSignatureFile))
                    throw new IOException("Could not rename file " + oldSignatureFile.getAbsolutePath() + " to "
                            + newSignatureFile.getAbsolutePath());

                if (_log.isDebugEnabled()) {
                    _log.debug(xpMessage, "Renamed signature file from '" + oldSignatureFilename + "' to '"
                            + newSignatureFile.getName() + "'.");
                }
            }
        }
    }

    /**
     * Runs the message through the inbound pipeline configured for its communication. Every
     * exception is rethrown after a ProcessingResult describing it has been added, so the caller
     * both reports the problem and archives the message as failed.
     */
    private void startPipeline(XpMessage xpMessage, ArrayList<ProcessingResult> result) throws Exception {
        Pipeline pipeline = null;
        try {
            pipeline = _pipelinePoolFactory.getInboundPipeline(xpMessage.getCommunication().getPipelineId());
            pipeline.process(xpMessage);
        } catch (ValidationException e) {
            ValidationResult[] vr = e.getResult();
            if (vr != null) {
                // At most the first 10 validation results are reported, each with code 1.
                for (int i = 0; i < vr.length && i < 10; i++) {
                    String location = "Unknown Location";
                    int l = vr[i].getLine();
                    int c = vr[i].getColumn();
                    // A line of -1 means the validator gave no position, so "Unknown Location" is
                    // kept.
                    if (l != -1) {
                        location = "Line " + l + " / Column " + c;
                    }
                    result.add(new ProcessingResult(1, location, vr[i].getDescription()));
                }
            } else {
                result.add(new ProcessingResult(1, "Processing Pipeline", e.getMessage()));
            }
            // Rethrown so that handleMessage stops processing and moves the message to the failed
            // archive.
            throw e;
        } catch (MessageRecognitionException e) {
            _log.fatal(xpMessage, "Payload could not be recognized");
            result.add(new ProcessingResult(6, "Processing Pipeline", e.getMessage()));
            throw e;
        } catch (BaseFilterException e) {
            _log.fatal(xpMessage, "Processing Error: " + e.getMessage());
            result.add(new ProcessingResult(6, "Processing Pipeline", e.getMessage()));
            throw e;
        } catch (Exception e) {
            _log.fatal(xpMessage, "processing pipeline could not be initialized: " + e.getMessage());
            result.add(new ProcessingResult(6, "Processing Pipeline",
                    "Pipeline could not be initialized"));
            throw e;
        }
    }

    /*
     * Create an entry in the file reference table, which assigns the received
     * message to its file system path
     */
    private void insertMessageFileReference(XpMessage xpMessage) throws DbException {
        // A content file is recorded with its folder and name; without one, only the folder is
        // updated, if there is one.
        if (xpMessage.getCurrentContentReference() != null) {
            _fileRefDAO.insertMessageFileReference(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReference()
                    .getParentFile(), xpMessage.getCurrentContentReference().getName());
        } else if (xpMessage.getCurrentContentReferenceFolder() != null) {
            _fileRefDAO.updateMessageFolder(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
        }
    }

    /**
     * Move the message to the failed archive and update this message entry in the DB to status 'failed'
     *
     * @param xpMessage message to be moved
     */
    private void moveMessageToFailedArchive(XpMessage xpMessage) {
        // Sets status 4 for the received message and archives its files as failed; used by every
        // catch block of handleMessage except the unexpected-acknowledgement one.
        _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), 1, 4);
        _archiver.moveMessageFiles(xpMessage.getDatabaseId(), true);
    }

    /**
     * Claims a reference id for the calling thread, waiting while another thread holds it;
     * HashSet.add returns false while the id is present.
     */
    private void lockReference(String messageId) {
        _lock.lock();
        try {
            while (!_responseReferences.add(messageId)) {
                // await releases _lock while waiting and reacquires it before the loop re-checks
                // the set.
                _processSetChanged.await();
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked, with the InterruptedException as
            // its cause.
            throw new RuntimeException(e);
        } finally {
            _lock.unlock();
        }
    }

    /**
     * Releases an id claimed by lockReference; an id that is not in the set raises a
     * RuntimeException.
     */
    private void unlockReference(String messageId) {
        _lock.lock();
        try {
            if (!_responseReferences.remove(messageId)) {
                throw new RuntimeException("Message id " + messageId + " was not found in referenceSet "
                        + _responseReferences);
            }
            // Wakes every waiter, because threads waiting for different ids share one condition
            // and each must re-check its own id.
            _processSetChanged.signalAll();
        } finally {
            _lock.unlock();
        }
    }
}
