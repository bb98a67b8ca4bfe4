/*
 * Handles ebXML 2.0 service messages that arrive in sequence: Ping, Pong, MessageError,
 * Acknowledgment, StatusRequest and StatusResponse. handleMessage matches the action name without
 * regard to case and stamps the shared XpMessage with the local ids, version, schema set and
 * message type. It stores the message through updateMessage, checks the signature and then calls
 * one private handler. Ping and StatusRequest build and return a SOAP reply. The other handlers
 * write an acknowledgment or status-response XML file into <work inbound>/<database id>, update
 * the database and pass the XpMessage to the receive listener, and handleMessage then returns
 * null. For Pong, MessageError, Acknowledgment and StatusResponse, processing failures are logged
 * to the database against the referenced message when one is known.
 */
package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpStatusResponse;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.Date;
import java.util.Iterator;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * Builds on the ebXML 2 service superclass, whose fields _messageDAO, _messengerLog,
 * _receiveFromListener, _messageFactory, _idGenerator and _referenceDate are used here, and adds
 * folder lookup, archiving and work-data upload.
 */
public class BaseEbXml2Service extends EbXml2Service implements IEbXml2Service {

    /**
     * Action names are compared against the inbound action without regard to case; an action that
     * matches none of them raises error 30023 in handleMessage.
     */
    private static final String EBXML_ACKNOWLEDGMENT = "Acknowledgment";
    private static final String EBXML_MESSAGE_ERROR = "MessageError";
    private static final String EBXML_PING = "Ping";
    private static final String EBXML_PONG = "Pong";
    private static final String EBXML_STATUS_REQUEST = "StatusRequest";
    private static final String EBXML_STATUS_RESPONSE = "StatusResponse";
    public static final Logger _log = LogManager.getLogger("Messenger.BasisEbXml2Service");
    /**
     * Supplies the work inbound folder; every handler derives a message's folder as <work
     * inbound>/<database id>.
     */
    private final IFolders _folders;
    private final ArchiveProcessor _archiveProcessor;
    /**
     * Used only by finalizeFailedACK, to copy the message folder into the database before the
     * folder is deleted.
     */
    private final MessageWorkDataDAO messageWorkDataDAO;


    public BaseEbXml2Service(ReferenceDateTask referenceDateTask,
                             ReceiveFromListener receiveFromListener, MessageDAO _messageDAO,
                             MessengerLog _messengerLog,
                             RegistryProfileUpdater registryProfileUpate,
                             IdGenerator idGenerator,
                             CertificateUtility certificateUtility,
                             IFolders folders,
                             ArchiveProcessor archiveProcessor,
                             MessageWorkDataDAO messageWorkDataDAO, MessageFactory messageFactory) {
        // The superclass receives the shared collaborators; the folders, archive processor and
        // work-data DAO are kept only by this class.
        super(referenceDateTask, receiveFromListener, _messageDAO, _messengerLog, registryProfileUpate, idGenerator,
                certificateUtility, messageFactory);
        _folders = folders;
        _archiveProcessor = archiveProcessor;
        this.messageWorkDataDAO = messageWorkDataDAO;
    }

    @Override
    public EbXmlMessage handleMessage(final int messageStatus, final EbXml2Data data) throws EbXmlException {

        // Only a status equal to SEQUENCE_OK is processed. Any other value falls through to the
        // info log below and returns null, so no reply is produced.
        if (messageStatus == EbXml2Data.SEQUENCE_OK) {

            XpMessage xpMessage = data.getXpMessage();
            // These fields are set before the branch so that the updateMessage call in every
            // branch stores them together with the message type.
            xpMessage.setSenderLocalId(data.getSender().getLocalId());
            xpMessage.setReceiverLocalId(data.getReceiver().getLocalId());
            xpMessage.setMessageVersion("2.1");
            xpMessage.setSchemaSet("callalor");

            /*
             * process Ping
             */
            if (EBXML_PING.equalsIgnoreCase(data.getAction())) {
                xpMessage.setMessageType("PING");
                updateMessage(xpMessage);
                // The signature is checked after the record is updated, so the type is stored even
                // when the check fails; its EbXmlException leaves handleMessage and no Pong is
                // returned.
                checkSignature(data);
                return handlePing(data);
            } else if (EBXML_PONG.equalsIgnoreCase(data.getAction())) {
                /*
                 * process Pong
                 */
                xpMessage.setMessageType("PONG");
                updateMessage(xpMessage);
                checkSignature(data);
                // A Pong produces no reply; execution falls through to the final return null.
                handlePong(data);
            } else if (EBXML_MESSAGE_ERROR.equalsIgnoreCase(data.getAction())) {
                // A MessageError is stored with type ACK but without the ack flag at this point;
                // handleMessageError sets that flag before building the acknowledgment.
                xpMessage.setMessageType("ACK");
                updateMessage(xpMessage);

                try {
                    // Unlike the other actions, a bad signature on a MessageError is only logged
                    // against this message, and processing continues.
                    try {
                        checkSignature(data);
                    } catch (EbXmlException exception) {
                        _messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, data.getXpMessage().getDatabaseId(),
                                "MessageError is processed anyway");
                    }
                    handleMessageError(data);
                } catch (JAXBException e) {
                    _log.error("could not store Xp-ACK... stop further processing now:{}", e.getMessage());
                    // The database log entry is written against the referenced message only when
                    // its database id is not negative; otherwise only the log line above records
                    // the failure.
                    if (xpMessage.getReferenceDatabaseId() > -1) {
                        _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED, xpMessage.getReferenceDatabaseId(),
                                xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                xpMessage.isInbound());
                    }
                } catch (Exception e) {
                    _log.error("Error occured while processing MessageError:{}", e.getMessage());
                    if (xpMessage.getReferenceDatabaseId() > -1) {
                        _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED, xpMessage.getReferenceDatabaseId(),
                                xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                xpMessage.isInbound());
                    }
                }
            } else if (EBXML_ACKNOWLEDGMENT.equalsIgnoreCase(data.getAction())) {
                // The ack flag is set before the update, so the stored record already carries it.
                xpMessage.setMessageType("ACK");
                xpMessage.setIsAck(true);
                updateMessage(xpMessage);

                try {
                    checkSignature(data);
                    handleAcknowledgment(data);
                    // On success the method returns at once. Any exception, including a signature
                    // failure, falls through to the code below, which logs against the referenced
                    // message and then finalizes this message as failed.
                    return null;
                } catch (JAXBException e) {
                    _log.debug("could not store Xp-ACK... stop further processing now:{}", e.getMessage());
                } catch (Exception e) {
                    _log.fatal("EbXmlAcknowledgment could not be processed: {}", e.getMessage());
                }
                if (xpMessage.getReferenceDatabaseId() > -1) {
                    _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED, xpMessage.getReferenceDatabaseId(),
                            xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                            xpMessage.isInbound());
                }
                finalizeFailedACK(xpMessage);
            } else if (EBXML_STATUS_REQUEST.equalsIgnoreCase(data.getAction())) {
                xpMessage.setMessageType("StatusRequest");
                updateMessage(xpMessage);
                // This follows the same order as Ping: update, signature check whose exception
                // propagates, then the status reply is built and returned.
                checkSignature(data);
                return handleStatusRequest(data);
            } else if (EBXML_STATUS_RESPONSE.equalsIgnoreCase(data.getAction())) {
                xpMessage.setMessageType("StatusResponse");
                updateMessage(xpMessage);
                // Signature failures are caught here together with processing errors and only
                // logged; unlike an Acknowledgment, the message status is not set to FAILED.
                try {
                    checkSignature(data);
                    handleStatusResponse(data);
                } catch (Exception e) {
                    _log.fatal("Error while processing Status Response... stop further processing now: {}",
                            e.getMessage());
                    if (xpMessage.getReferenceDatabaseId() > -1) {
                        _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED, xpMessage.getReferenceDatabaseId(),
                                xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                xpMessage.isInbound());
                    }
                }
            } else {
                // An unknown action is rejected with code 30023, the action as its parameter,
                // severity Error and error code ValueNotRecognized.
                throw new EbXmlException(
                        30023, new String[]{data.getAction()}, "Error", "ValueNotRecognized",
                        "Unknown Action:" + data.getAction());
            }
        } else {
            _log.info("Duplicate EbXml Message Service Message received. it is ignored. MessageId={}", data
                    .getInboundMessage().getMessageId());
        }

        return null;
    }

    /**
     * Closes out an Acknowledgment that could not be processed. It uploads the message's content
     * folder to the work-data table, deletes the folder, archives the message's files and sets the
     * status to FAILED. If the upload throws DbException, the delete is skipped because it sits in
     * the same try block, but archiving and the status update still run.
     */
    private void finalizeFailedACK(XpMessage xpMessage) {

        try {
            messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(),
                    xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", xpMessage.getDatabaseId(), e.getMessage());
        }
        _archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);

        // The status is set last, after the files have been archived.
        _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
    }

    /**
     * Database errors are only logged, so handleMessage goes on to the signature check and the
     * handler even when the type could not be stored.
     */
    private void updateMessage(final XpMessage xpMessage) {
        try {
            _messageDAO.updateMessage(xpMessage);
        } catch (DbException e) {
            _log.error("could not update message type. {}", e.getMessage());
        }
    }

    /**
     * Builds a positive acknowledgment for the given data from a one-element array holding an OK
     * ProcessingResult with no further details; buildAcknowledgement comes from the superclass.
     */
    public EbXmlMessage createOkAck(final EbXml2Data org) {
        // no errors.. generate ok-msgack
        ProcessingResult[] result = new ProcessingResult[1];
        result[0] = new ProcessingResult(ProcessingResult.OK, null, null);
        return buildAcknowledgement(result, org);
    }

    /**
     * Builds the Pong reply to a Ping. Returns null if the SOAP message cannot be created, and
     * handleMessage then returns null as well.
     */
    private EbXmlMessage handlePing(final EbXml2Data data) {
        EbXmlMessage response = null;
        EbXmlMessage message = data.getInboundMessage();
        XpMessage xpMessagePing = data.getXpMessage();

        // determine folders
        File messageFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(xpMessagePing.getDatabaseId()));
        xpMessagePing.setCurrentContentReferenceFolder(messageFolder);

        try {
            SOAPMessage msg = _messageFactory.createMessage();
            response = new EbXmlMessage(msg, _referenceDate);
            // The Pong is prepared with the Ping's message id and keeps the Ping's CPA id and
            // conversation id.
            response.preparePongMessage(message.getMessageId());
            response.setCPAId(message.getCPAId());
            response.setConversationId(message.getConversationId());
            // the response goes back to the sender of the ping
            response.setFromIds(message.getToIds());
            response.setToIds(message.getFromIds());
            // The reply gets a newly generated id and the current reference date as its timestamp.
            response.setMessageId(_idGenerator.generateMessageId());
            response.setMessageTimestamp(_referenceDate.getReferenceDate());
        } catch (SOAPException e) {
            _log.error("Could not create Pong Message:{}", e.getMessage());
        }

        return response;
    }

    /**
     * Turns an inbound Pong into an internal acknowledgment file with overall result Pong and
     * hands it to the listener. Any exception, including a failed save or database update, is
     * logged, written against the referenced message if there is one, and sets this message to
     * FAILED; nothing propagates to the caller.
     */
    private void handlePong(final EbXml2Data data) {
        EbXmlMessage message = data.getInboundMessage();
        try {
            XpMessage xpMessage = data.getXpMessage();
            _log.debug("Create internal Pong message");
            // fill message with values
            xpMessage.setIsAck(true);
            // The acknowledgment refers to the Pong's RefToMessageId and is dated with the
            // registration time and the Pong's own message timestamp.
            XpAcknowledgment ack = new XpAcknowledgment(xpMessage, message.getRefToMessageId(),
                    xpMessage.getRegistrationTimestamp(), message.getMessageTimestamp());
            // save it to xml-file
            ack.setOverallResult("Pong");
            ack.addError("Success", "Pong Message");
            // saveToDisk writes into <work inbound>/<database id> and returns the file. That file
            // becomes the content reference before the record is updated and passed on.
            File ackRef = ack.saveToDisk(new File(_folders.getWorkInboundFolder(),
                    String.valueOf(xpMessage.getDatabaseId())));

            xpMessage.setCurrentContentReference(ackRef);
            _messageDAO.updateMessage(xpMessage);
            _receiveFromListener.handleMessage(xpMessage);
        } catch (Exception e) {
            _log.error("Error while processing Pong... stop further processing now:{}", e.getMessage());
            XpMessage failedPong = data.getXpMessage();
            if (failedPong.getReferenceDatabaseId() > -1) {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED, failedPong.getReferenceDatabaseId(),
                        failedPong.getMessageId(), failedPong.getMessageId(), failedPong.getDatabaseId(),
                        failedPong.isInbound());
            }
            // This runs even when the failure came from the listener hand-off, after the message
            // may already have been stored.
            _messageDAO.updateMessageStatus(failedPong.getDatabaseId(), failedPong.getMessageId(), MessageDAO.MSTATUS_FAILED);
        }
    }

    /**
     * Converts an ebXML ErrorMessage into an internal acknowledgment. When an error list is
     * present, the overall result is the highest severity and each error becomes an Error entry.
     * With no error list, the acknowledgment is saved with no overall result and no entries. JAXB
     * and database exceptions propagate to handleMessage.
     */
    private void handleMessageError(final EbXml2Data data) throws JAXBException, DbException {
        EbXmlMessage message = data.getInboundMessage();

        _log.debug("creating XpAcknowledgment from EbXML 2.0 ErrorMessage");
        XpMessage xpMessage = data.getXpMessage();
        xpMessage.setIsAck(true);
        // Refers to the XpMessage's own reference id, not to a header RefToMessageId as handlePong
        // does.
        XpAcknowledgment ack = new XpAcknowledgment(xpMessage, xpMessage.getReferenceId(), xpMessage
                .getRegistrationTimestamp(), message.getMessageTimestamp());
        if (message.getErrors() != null) {
            ack.setOverallResult(message.getHighestSeverityOfError());
            Iterator<de.seldadex.xmlpipe.soap.ebxml.header.Error> iter = message.getErrors().iterator();
            while (iter.hasNext()) {
                de.seldadex.xmlpipe.soap.ebxml.header.Error element = iter.next();
                String errorCode = element.getErrorCode();
                String location = element.getLocation();
                String description = element.getDescription().getValue();
                // A blank location is left out; otherwise it is prefixed in parentheses. For
                // example, location L, description Bad and code X give "(L) Bad
                // EbXml-ErrorCode:X".
                if (location == null || location.trim().length() <= 0) {
                    ack.addError("Error", description + " EbXml-ErrorCode:" + errorCode);
                } else {
                    ack.addError("Error", "(" + location + ") " + description + " EbXml-ErrorCode:" + errorCode);
                }
            }
        }
        File ackRef = ack.saveToDisk(new File(_folders.getWorkInboundFolder(),
                String.valueOf(xpMessage.getDatabaseId())));
        xpMessage.setCurrentContentReference(ackRef);
        _messageDAO.updateMessage(xpMessage);
        _receiveFromListener.handleMessage(xpMessage);
    }

    /**
     * Converts an ebXML Acknowledgment into an internal acknowledgment dated with the ack's
     * acknowledgement timestamp. With no error list it records Success; with errors, it records
     * the highest severity and one entry per error, without locations. If a signed ack was
     * requested and this one is unsigned, the referenced message is logged, this message is stored
     * as FAILED, and the method returns before saving or forwarding anything.
     */
    private void handleAcknowledgment(final EbXml2Data data) throws DbException, JAXBException {
        EbXmlMessage message = data.getInboundMessage();

        _log.debug("creating XpAcknowledgment from EbXML 2.0 Ack");
        XpMessage xpMessage = data.getXpMessage();
        xpMessage.setIsAck(true);
        Date receivedTime = message.getAcknowledgementTimestamp();
        XpAcknowledgment ack = new XpAcknowledgment(xpMessage, xpMessage.getReferenceId(), xpMessage
                .getRegistrationTimestamp(), receivedTime);
        if (message.getErrors() != null) {
            ack.setOverallResult(message.getHighestSeverityOfError());
            Iterator<de.seldadex.xmlpipe.soap.ebxml.header.Error> iter = message.getErrors().iterator();
            while (iter.hasNext()) {
                de.seldadex.xmlpipe.soap.ebxml.header.Error element = iter.next();
                String errorCode = element.getErrorCode();
                String description = element.getDescription().getValue();
                ack.addError("Error", description + " EbXml-ErrorCode:" + errorCode);
            }
        } else {
            // A missing error list is the only case that yields Success.
            ack.setOverallResult("Success");
            ack.addError("Success", "Message was successfully received");
        }

        try {
            // The /RequestAck packaging option is looked up for the communication keyed by the
            // receiver's local id first and the sender's second. Only the value "signed", in any
            // case, demands a signature.
            String ackRequested = data.getCommunication(data.getReceiver().getLocalId(), data.getSender().getLocalId())
                    .getPackagingOptionValue("/RequestAck");
            boolean signedAck = "signed".equalsIgnoreCase(ackRequested);

            if (signedAck && !message.isSigned()) {
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_ACK_CONTAINS_ERROR, xpMessage.getReferenceDatabaseId(),
                        "signed ACK expected but received unsigned ACK");
                // This stores the message and its FAILED status in one call; the Error result
                // added below is not saved to disk.
                _messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_FAILED);
                ack.setOverallResult("Error");
                ack.addError("Error", "A signed Acknowledgment was requested but we received an unsigned one");

                _log.fatal("Signed Ack was requested but unsigned Ack was received");

                return; // do not continue if signed ack was expected
            }
        } catch (OptionNotFoundException e) {
            // if /RequestAck option isn't specified then no signed Ack is required
        }

        File ackRef = ack.saveToDisk(new File(_folders.getWorkInboundFolder(),
                String.valueOf(xpMessage.getDatabaseId())));
        xpMessage.setCurrentContentReference(ackRef);
        _receiveFromListener.handleMessage(xpMessage);
    }

    /**
     * Converts an ebXML StatusResponse into an internal status-response file and hands it to the
     * listener. The referenced message id and its status are also stored as the processing
     * directives MSGStatus and StatusResponseMSGId, alongside IsStatusResponse=true.
     */
    private void handleStatusResponse(final EbXml2Data data) throws JAXBException {

        EbXmlMessage message = data.getInboundMessage();
        XpMessage xpMessage = data.getXpMessage();
        _log.debug("creating XpStatusResponse from EbXML 2.0 Status Response");
        xpMessage.setIsStatusResponse(true);
        String refMessageId = message.getStatusResponseMSGReference();
        String status = message.getMessageStatus();

        // The message timestamp is replaced with the current reference date, while the
        // XpStatusResponse is dated with the inbound header's timestamp.
        xpMessage.setMessageTimestamp(_referenceDate.getReferenceDate());
        _log.debug("handle StatusResponse responseId: {} status: {} for the MSG: {}", xpMessage.getMessageId(), status,
                refMessageId);

        XpStatusResponse statusResponse = new XpStatusResponse(xpMessage, xpMessage.getReferenceId(),
                message.getMessageTimestamp());

        statusResponse.setStatusResponse(refMessageId, status, message.getStatusResponseMSGTimestamp());
        File statusResponseRef = statusResponse.saveToDisk(new File(_folders.getWorkInboundFolder(),
                String.valueOf(xpMessage.getDatabaseId())));
        xpMessage.setCurrentContentReference(statusResponseRef);
        xpMessage.setProcessingDirective("MSGStatus", status);
        xpMessage.setProcessingDirective("StatusResponseMSGId", refMessageId);
        xpMessage.setProcessingDirective("IsStatusResponse", String.valueOf(true));
        _receiveFromListener.handleMessage(xpMessage);
    }

    /**
     * Answers a StatusRequest with a StatusResponse that names the referenced message, gives a
     * status and, when known, its reception time. The status starts as NotRecognized, becomes
     * UnAuthorized when the requester is not the stored sender, and otherwise follows the stored
     * status code. Returns null only if the SOAP message cannot be built.
     */
    private EbXmlMessage handleStatusRequest(final EbXml2Data data) {
        EbXmlMessage response = null;
        EbXmlMessage message = data.getInboundMessage();
        XpMessage xpMessage = data.getXpMessage();

        String status = "NotRecognized";
        Date msgReceptionTime = null;
        String senderLocalId = xpMessage.getSenderLocalId();
        String refMessage = message.getStatusRequestReference();
        _log.debug("handle StatusRequest from: {} to: {} for the MSG: {} requestId: {}", senderLocalId, xpMessage
                        .getReceiverLocalId(), refMessage,
                xpMessage.getMessageId());

        try {
            MessageInfo messageInfo = null;
            // The referenced message is looked up by its message id. A DbException gives
            // NotRecognized and a log entry for this request.
            messageInfo = _messageDAO.getMessageInfo(refMessage, 1);

            // Only the original sender may query a message. A null sender id or a different sender
            // gives UnAuthorized, with no log entry and no reception time.
            if (senderLocalId != null && senderLocalId.equals(messageInfo.getSenderId())) {

                int dbStatus = messageInfo.getStatus();
                long refDataId = messageInfo.getDatabaseId();

                // Stored codes map as follows: 1, 2 and 4 give Received; 3 and 5 give Processed; 0
                // and any other code give NotRecognized. Codes 1, 2, 3 and 5 write linked entries
                // in both directions, request to message and message to request, while 0, 4 and
                // other codes write one entry without a link. Codes 1 to 5 also take the reception
                // time from the stored timestamp, read as epoch milliseconds.
                switch (dbStatus) {
                    case 0:
                        status = "NotRecognized";
                        _messengerLog.log2db(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage);
                        break;
                    case 1:
                        status = "Received";
                        msgReceptionTime = new Date(messageInfo.getTimestamp());
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage,
                                        refMessage, refDataId, false);
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST, refDataId,
                                        xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                        true);
                        break;
                    case 2:
                        status = "Received";
                        msgReceptionTime = new Date(messageInfo.getTimestamp());
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage,
                                        refMessage, refDataId, false);
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST, refDataId,
                                        xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                        true);
                        break;
                    case 3:
                        status = "Processed";
                        msgReceptionTime = new Date(messageInfo.getTimestamp());
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage,
                                        refMessage, refDataId, false);
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST, refDataId,
                                        xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                        true);
                        break;
                    case 4:
                        status = "Received";
                        msgReceptionTime = new Date(messageInfo.getTimestamp());
                        _messengerLog.log2db(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage);
                        break;
                    case 5:
                        status = "Processed";
                        msgReceptionTime = new Date(messageInfo.getTimestamp());
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage,
                                        refMessage, refDataId, false);
                        _messengerLog
                                .log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST, refDataId,
                                        xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(),
                                        true);
                        break;
                    default:
                        status = "NotRecognized";
                        _messengerLog.log2db(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage);
                        break;
                }

                // determine folders
                File messageFolder = new File(_folders.getWorkInboundFolder(),
                        String.valueOf(xpMessage.getDatabaseId()));

                // The content folder is set only when the requester matched, not for UnAuthorized
                // answers or failed lookups.
                xpMessage.setCurrentContentReferenceFolder(messageFolder);
            } else {
                // the requester is not the sender of the referenced message
                status = "UnAuthorized";
            }
        } catch (DbException e) {
            status = "NotRecognized";
            _messengerLog.log2db(LogMessageDAO.LOG_RECEIVED_STATUS_REQUEST_FOR_MSG, xpMessage.getDatabaseId(), refMessage);
        }

        try {
            SOAPMessage msg = _messageFactory.createMessage();
            response = new EbXmlMessage(msg, _referenceDate);
            response.prepareStatusResponseMessage(message.getMessageId());
            response.setCPAId(message.getCPAId());
            response.setConversationId(message.getConversationId());
            // the response goes back to the sender of the request
            response.setFromIds(message.getToIds());
            response.setToIds(message.getFromIds());
            response.setMessageId(_idGenerator.generateMessageId());
            response.setMessageTimestamp(_referenceDate.getReferenceDate());
            // msgReceptionTime is still null for NotRecognized and UnAuthorized answers.
            response.setStatusResponse(refMessage, status, msgReceptionTime);
            _log.debug("created StatusResponse responeId: {} status: {} for the MSG: {}", response.getMessageId(),
                    status, refMessage);
        } catch (SOAPException e) {
            _log.error("Could not create Status Response Message:{}", e.getMessage());
        }

        return response;
    }
}
