/*
 * Receives an inbound ebXML 2.0 SOAP message and records it in the message database. It then
 * resolves the sender, receiver and agreement, stores the message parts on disk and passes the
 * message to a service chosen by service, service type and action. processMessage drives the whole
 * path: it parses the request into the _incomingMessage field and registers an XpMessage. From the
 * stored status it decides whether the message is new, a retry or a duplicate, and calls
 * handleNewMessage or handleDuplicateMessage. Any EbXmlException raised on that path becomes an
 * ebXML error reply through createErrorResponseFromException. prepareResponse then registers and
 * stores the reply and either returns it synchronously or queues it for asynchronous sending; the
 * per-call state in _incomingMessage, _sender and _receiver is read by the helpers rather than
 * passed to them.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2Data;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2ServiceFactory;
import de.seldadex.xmlpipe.listener.ebxml2.IEbXml2Service;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageExistsException;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AsyncSoapResponseSender;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20UIOptions;
import de.seldadex.xmlpipe.soap.ebxml.AttachmentInfo;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParseException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * Each processMessage call overwrites the per-message fields below, and the private helpers read
 * them, so calls on one instance must not overlap.
 */
public class EbXml2Processor extends SoapProcessor {
    private static final String TRUE = "true";
    private static final String PAPINET_TEST_SERVICE = "Test";
    /**
     * Party-id type and service type string, passed to getToId/getFromId and compared in
     * checkService; the name in new URI(...) still means java.net.URI, because object creation
     * looks up a type name, not this field.
     */
    private static final String URI = "URI";
    /**
     * Reply actions that prepareResponse tells apart, always compared ignoring case;
     * Acknowledgment and MessageError replies both become message type ACK.
     */
    private static final String EBXML_ACKNOWLEDGMENT = "Acknowledgment";
    private static final String EBXML_MESSAGE_ERROR = "MessageError";
    private static final String EBXML_PONG = "Pong";
    private static final String EBXML_STATUS_RESPONSE = "StatusResponse";
    private static final Logger _log = LogManager.getLogger("Messenger.EbXml2Processor");
    /**
     * Parsed request of the current call, set first in processMessage; createXpMessage copies its
     * header values and most helpers read it directly.
     */
    private EbXmlMessage _incomingMessage;
    /**
     * _sender and _receiver are filled by identifySender and identifyReceiver; the reply is
     * addressed with their local ids, and prepareResponse falls back to a synchronous reply when
     * either is null.
     */
    private CppPartner _sender;
    private CppPartner _receiver;
    private final EbXml2ServiceFactory _ebXml2ServiceFactory;
    private final MessageDAO _messageDAO;
    private final MessengerLog _messengerLog;
    private final ConversationDAO _conversationDAO;
    private final IFolders _folders;
    private final IdGenerator _idGenerator;
    private final ErrorNotificationService _errorNotificationService;
    private final AsyncSoapResponseSender asyncSoapResponseSender;
    private final EbXml20UIOptions _ebXml20UIOptions;
    private final MessengerConfig messengerConfig;
    private final MessageWorkDataDAO messageWorkDataDAO;
    private final MessageFactory messageFactory;

    /**
     * Only stores dependencies; the first four go to SoapProcessor, and the _agreements,
     * _profiles, _referenceDate and _archiveProcessor used below are not declared in this class.
     */
    public EbXml2Processor(final Agreements agreements, final Profiles profiles, final ReferenceDateTask referenceDate, final ArchiveProcessor archiveProcessor,
                           final EbXml2ServiceFactory ebXml2ServiceFactory, final MessageDAO messageDAO, final MessengerLog messengerLog,
                           final ConversationDAO conversationDAO, final IFolders folders, final IdGenerator idGenerator, final ErrorNotificationService errorNotificationService,
                           final AsyncSoapResponseSender asyncSoapResponseSender, final EbXml20UIOptions ebXml20UIOptions, final MessengerConfig messengerConfig, final MessageWorkDataDAO messageWorkDataDAO,
                           final MessageFactory messageFactory)
    {
        super(agreements, profiles, referenceDate, archiveProcessor);
        _ebXml2ServiceFactory = ebXml2ServiceFactory;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _conversationDAO = conversationDAO;
        _folders = folders;
        _idGenerator = idGenerator;
        _errorNotificationService = errorNotificationService;
        this.asyncSoapResponseSender = asyncSoapResponseSender;
        _ebXml20UIOptions = ebXml20UIOptions;
        this.messengerConfig = messengerConfig;
        this.messageWorkDataDAO = messageWorkDataDAO;
        this.messageFactory = messageFactory;
    }

    @Override
    public SOAPMessage processMessage(final SOAPMessage message, final String protocol, final Optional<Long> refDbId) throws SOAPException {
        EbXmlMessage ebXmlResponse = null;
        SOAPMessage response = null;

        try {
            _incomingMessage = new EbXmlMessage(message, _referenceDate);
        } catch (Exception e) {
            _log.error(e);
            throw new SOAPException("Could not parse EbXml Message");
        }

        // Action, service and service type select the handling service in handleNewMessage and are
        // also stored as processing directives by createXpMessage.
        String action = _incomingMessage.getAction();
        String service = _incomingMessage.getService();
        String serviceType = _incomingMessage.getServiceType();
        Date ttl = _incomingMessage.getTimeToLive();

        _log.info("received EbXML2.0 Message (id:" + _incomingMessage.getMessageId() + ")");
        _log.debug("request-action: " + action);
        _log.debug("request-service: " + service);
        _log.debug("request-servicetype: " + serviceType);
        _log.debug("ttl: " + ttl);

        XpMessage xpMessage = createXpMessage(protocol);

        // The client address, forwarding chain and user agent become processing directives; only
        // the first value of each header is kept, and missing or empty headers are skipped.
        Optional.ofNullable(message.getMimeHeaders().getHeader("X-Remote-Address")).ifPresent(values -> {
            if (values.length > 0) {
                xpMessage.setProcessingDirective("X-RemoteAddress", message.getMimeHeaders().getHeader("X-Remote-Address")[0]);
            }
        });
        Optional.ofNullable(message.getMimeHeaders().getHeader("X-Forwarded-For")).ifPresent(values -> {
            if (values.length > 0) {
                xpMessage.setProcessingDirective("X-ForwardedFor", message.getMimeHeaders().getHeader("X-Forwarded-For")[0]);
            }
        });
        Optional.ofNullable(message.getMimeHeaders().getHeader("User-Agent")).ifPresent(values -> {
            if (values.length > 0) {
                xpMessage.setProcessingDirective("X-UserAgent", message.getMimeHeaders().getHeader("User-Agent")[0]);
            }
        });

        // Stays empty unless an error reply or prepareResponse fills in its addressing and
        // registers it.
        XpMessage xpResponse = new XpMessage();

        try {
            MimeHeaders mimeHeaders = message.getMimeHeaders();
            // Encoded-word values such as =?UTF-8?Q?...?= are decoded with MimeUtility; when the
            // charset is unsupported, the raw header value is stored instead.
            String[] originalFilenames = mimeHeaders.getHeader("X-Original-Filename");
            if (originalFilenames != null && originalFilenames.length > 0) {
                String originalFilename = originalFilenames[0];
                String decoded = "";
                try {
                    decoded = MimeUtility.decodeText(originalFilename);
                } catch (UnsupportedEncodingException ex) {
                    _log.error("Problem while decoding: {}", ex.getMessage());
                    decoded = originalFilename;
                }

                xpMessage.setProcessingDirective("OriginalFilename", decoded);
            }

            // Provisional local ids from the URI party ids, so the record can be registered before
            // the sender and receiver profiles are resolved.
            setPartysFromUrls(_incomingMessage, xpMessage);

            EbXml2Data data = new EbXml2Data(xpMessage);
            data.setInboundMessage(_incomingMessage);
            data.setAction(action);
            data.setService(service);
            data.setServiceType(serviceType);

            // registerMessage returns false when this message id is already stored; that branch
            // reads the stored status, loads the existing database id with direction 1 for
            // inbound, and refreshes the sequence info, while a new message starts from status 0.
            boolean isNewMessage = registerMessage(xpMessage);

            int messageStatus;
            if (!isNewMessage) {
                messageStatus = getMessageStatus(_incomingMessage.getMessageId());
                int direction = xpMessage.isInbound() ? 1 : 0;
                xpMessage.setDatabaseId(_messageDAO.getMessageDataID(xpMessage.getMessageId(), direction));
                updateSequenceNumber(xpMessage);
                // A stored message is moved to MSTATUS_IN_PROCESS when its status is 4, or when
                // the sender did not ask for duplicate elimination and its status is 3 or 2. The
                // update is given the status just read, and when it reports no change the status
                // is read again, which then steers the dispatch below. Example: status 3 with
                // duplicate elimination on is left unchanged and answered as a duplicate.
                if (messageStatus == 4 ||
                        !_incomingMessage.isDuplicateElmination() && (messageStatus == 3 || messageStatus == 2)) {
                    try {
                        boolean updated = _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), messageStatus, MessageDAO.MSTATUS_IN_PROCESS);
                        if (!updated) {
                            messageStatus = getMessageStatus(_incomingMessage.getMessageId());
                        }
                    } catch (DbException e) {
                        _log.fatal("Error while updating message status: {}", e.getMessage());
                        throw new EbXmlException(30010, "Error", "DeliveryFailure", "Internal Database Problem.");
                    }
                }
            } else {
                messageStatus = 0;
            }

            // Sequence checks run only for status 0 or 4; the result is kept in data and turned
            // into an error by handleNewMessage after the parties are identified, so the error
            // reply can be addressed.
            if (messageStatus == 0 || messageStatus == 4) {
                int sequenceErrorCode = checkSequence(xpMessage);
                data.setSequenceErrorCode(sequenceErrorCode);
            }

            // Reception is logged before the party-id URI checks, so a message rejected by them
            // still has a reception entry.
            logReception(refDbId, xpMessage);

            checkToUri(_incomingMessage.getToId(URI));

            checkFromUri(_incomingMessage.getFromId(URI));

            // Status 0 or 4 is processed. Status 2 or 3 is answered as a duplicate when duplicate
            // elimination is requested and processed again otherwise, except that a repeated
            // Acknowledgment with status 3 is only logged and marked OK, without a reply. Any
            // other status is only logged and yields no reply.
            if (messageStatus == 0 || messageStatus == 4) {
                ebXmlResponse = handleNewMessage(ebXmlResponse, action, service, serviceType, xpMessage, messageStatus, data);
            } else if (messageStatus == 2) {
                if (_incomingMessage.isDuplicateElmination()) {
                    _log.warn("Ignored duplicate message. Message is currently in the inbound queue.");
                    ebXmlResponse = handleDuplicateMessage(data);
                } else {
                    ebXmlResponse = handleNewMessage(ebXmlResponse, action, service, serviceType, xpMessage, messageStatus, data);
                }
            } else if (messageStatus == 3) {
                if (EBXML_ACKNOWLEDGMENT.equalsIgnoreCase(action)) {
                    _log.warn("Ignored duplicate Acknowledgment.");
                    _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, xpMessage.getDatabaseId(), null);
                    _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
                } else if (_incomingMessage.isDuplicateElmination()) {
                    _log.warn("Ignored duplicate message.");
                    _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, xpMessage.getDatabaseId(), null);
                    ebXmlResponse = handleDuplicateMessage(data);
                } else {
                    ebXmlResponse = handleNewMessage(ebXmlResponse, action, service, serviceType, xpMessage, messageStatus, data);
                }
            } else {
                _log.info("Message received which is currently being processed:{} (status:{})", _incomingMessage.getMessageId(), messageStatus);
            }

        } catch (EbXmlException ebXmlError) {
            // Every EbXmlException from the steps above is reported to the adapter as a packaging
            // error and turned into an ebXML error reply; payload recognition runs first when an
            // agreement is already attached.
            List<ErrorNotificationResult> results = new ArrayList<>();
            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.PACKAGING_ERROR, ebXmlError.getDescription()));
            _errorNotificationService.notifyAdapter(xpMessage, results);
            recognizePayloadOnError(xpMessage);
            ebXmlResponse = createErrorResponseFromException(xpMessage, xpResponse, ebXmlError);
        } catch (Error r) {
            // An Error such as OutOfMemoryError marks an already registered message as failed and
            // is rethrown; a database failure while doing so is ignored, so the original Error
            // propagates.
            if (xpMessage.getDatabaseId() != -1) {
                recognizePayloadOnError(xpMessage);
                try {
                    _messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_FAILED);
                } catch (DbException e) {
                    // nothing to do here
                }
            }
            throw r;
        }

        // Example: a request with sequence number 5 answered with an OK acknowledgment returns
        // null here, while the same request answered with an error, or any request with sequence
        // number -1, goes through prepareResponse.
        if (ebXmlResponse != null && (xpMessage.getSequenceNumber() == -1 || ebXmlResponse.getHighestSeverityOfError() != null)) {
            response = prepareResponse(ebXmlResponse, xpMessage, xpResponse);
        }

        return response;
    }

    /**
     * Skipped while no agreement is attached, which is the case for errors raised before
     * identifyAgreement succeeds.
     */
    private void recognizePayloadOnError(XpMessage xpMessage) {
        if (xpMessage.getAgreement() != null) {
            xpMessage.recognizePayload();
        }
    }

    /**
     * Returns 0 when the sequence is acceptable, 1 when a reset cannot be applied and 2 when the
     * internal sequence number is already used in the conversation; handleNewMessage maps 1 and 2
     * to errors, and any database failure becomes an EbXmlException.
     */
    private int checkSequence(final XpMessage xpMessage) throws EbXmlException {
        int sequence = xpMessage.getSequenceNumber();
        try {

            // -1 means the request carries no sequence number, so nothing is checked.
            if (sequence == -1) {
                return 0;
            }

            // A reset to 0 while the conversation has no first message continues the stored
            // numbering instead of restarting it. Example: a highest stored sequence of 4 gives 5;
            // if exactly 5 predecessors exist, the conversation offset and this message's internal
            // number become 5, otherwise the reset is refused with 1. A highest sequence below 0
            // leaves the numbers unchanged.
            if (xpMessage.isSequenceReset() && sequence == 0) {
                boolean hasFirstMSG = _messageDAO.hasFirstMSG(xpMessage.getConversationDatabaseId(), xpMessage.getDatabaseId());
                if (!hasFirstMSG) {
                    long maxSequence = _messageDAO.getMaxSequence(xpMessage.getConversationDatabaseId(), xpMessage.getDatabaseId());
                    if (maxSequence >= 0) {
                        long nextSequence = maxSequence + 1;
                        long numberOfPredecessors = _messageDAO.getNumberOfPredecessors(xpMessage.getConversationDatabaseId(), nextSequence);
                        if (nextSequence != numberOfPredecessors) {
                            return 1;
                        }
                        _conversationDAO.updateSequenceOffset(xpMessage.getConversationDatabaseId(), nextSequence);
                        _messageDAO.updateSequenceNumber(xpMessage.getDatabaseId(), nextSequence);
                        xpMessage.setInternalSequenceNumber(nextSequence);
                    }
                }
            }

            // Checks the internal number, which may have been shifted by the reset above, rather
            // than the number from the header.
            boolean isDuplicated = _messageDAO.isSequenceDuplicated(xpMessage.getDatabaseId(), xpMessage.getInternalSequenceNumber(), xpMessage.getConversationDatabaseId(), 1);
            if (!isDuplicated) {
                return 0;
            } else {
                return 2;
            }
        } catch (DbException e) {
            _log.fatal("Error while checking sequence: {}", e.getMessage());
            throw new EbXmlException(30010, "Error", "DeliveryFailure", "Internal Database Problem.");
        }
    }

    /**
     * Reads the URI-typed party ids from _incomingMessage, not from its first parameter, and
     * stores From as the sender local id and To as the receiver local id.
     */
    private void setPartysFromUrls(final EbXmlMessage incomingMessage, final XpMessage xpMessage) {
        String toUrl = "unknown";
        String fromUrl = "unknown";

        String to = _incomingMessage.getToId(URI);
        String from = _incomingMessage.getFromId(URI);
        // Ids longer than 19 characters are cut to their first 19, so a 30-character URI keeps
        // its first 19 characters; a shorter id is kept as it is, and a blank or missing one
        // becomes "unknown".
        if (StringUtils.isNotBlank(to)) {
            toUrl = StringUtils.left(to, 19);
        }
        if (StringUtils.isNotBlank(from)) {
            fromUrl = StringUtils.left(from, 19);
        }
        xpMessage.setSenderLocalId(fromUrl);
        xpMessage.setReceiverLocalId(toUrl);
    }

    private void logReception(final Optional<Long> refDbId, final XpMessage xpMessage) {
        // Example: protocol HTTP with a refDbId present gives the text " ebXml 2.0 HTTP(Sync
        // Reply)".
        String logText = " ebXml 2.0 " + xpMessage.getProtocol();
        if (refDbId.isPresent()) {
            logText += "(Sync Reply)";
        }
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVED, xpMessage.getDatabaseId(), logText);
    }

    /**
     * Order matters here. The agreement lookup needs the resolved sender and receiver,
     * identifyAttachments reads the communication set by identifyAgreement, and updateMessage
     * stores what identification added before validation. Sequence errors are raised only after
     * these steps, and the unknown-service error only after the parts are stored, so the error
     * path finds a filled record and stored files.
     */
    private EbXmlMessage handleNewMessage(EbXmlMessage ebXmlResponse, final String action, final String service, final String serviceType, final XpMessage xpMessage,
                                          final int messageStatus, final EbXml2Data data) throws EbXmlException
    {
        identifySender(data);
        identifyReceiver(data);
        identifyAgreement(data);
        checkService(service, serviceType);
        updateMessage(xpMessage);
        _incomingMessage.validate();
        identifyAttachments(xpMessage);

        if (data.getSequenceErrorCode() == 1) {
            throw new EbXmlException(30047, "Error", "Unknown", "Sequence could not be reset.");
        }
        if (data.getSequenceErrorCode() == 2) {
            throw new EbXmlException(30048, "Error", "Unknown", "Using of duplicate sequence numbers is not allowed.");
        }

        // May return null; the resulting unknown-service error is thrown only after storage below.
        IEbXml2Service serviceObject = _ebXml2ServiceFactory.findService(service, serviceType, action);

        // The work folder is named by database id, so a reprocessed message may find files from an
        // earlier attempt. They are deleted first, and if any remain the message is rejected
        // rather than mixing old and new parts.
        File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(xpMessage.getDatabaseId()));
        if (workFolder.exists()) {
            File[] oldFile = workFolder.listFiles();
            for (int i = 0; i < oldFile.length; i++) oldFile[i].delete();
            oldFile = workFolder.listFiles();
            if (oldFile != null && oldFile.length != 0) {
                _log.error("one or more files could not be deleted from workfolder {}", workFolder);
                throw new EbXmlException(30008, new String[]{service}, "Error", "DeliveryFailure", "Could not store xml data");
            }
        }

        // Storing must come first, because it fills the attachment list in data that
        // addAttachmentsToXpMessage reads.
        storeMessageParts(workFolder, data, xpMessage.getDatabaseId());
        addAttachmentsToXpMessage(data);

        if (serviceObject != null) {
            // The service receives the status read in processMessage, so it can tell a new message
            // (0) from one handled again.
            ebXmlResponse = serviceObject.handleMessage(messageStatus, data);
        } else {
            throw new EbXmlException(30008, new String[]{service}, "Error", "ValueNotRecognized", "Unknown Service:" + service);
        }
        return ebXmlResponse;
    }

    /**
     * Answers only when the sender asked for an acknowledgment. It resolves the parties and
     * agreement again so the reply can be addressed, then builds an OK acknowledgment with the
     * service registered for the ebXML message service URN. Identification failures are logged and
     * leave the result null, so the duplicate gets neither a reply nor an error.
     */
    private EbXmlMessage handleDuplicateMessage(final EbXml2Data data) {
        EbXmlMessage ebXmlResponse = null;
        _log.info("Message received is a duplicate that was already successfully received:{}", _incomingMessage.getMessageId());
        if (_incomingMessage.isAckRequested()) {
            try {
                identifySender(data);
                identifyReceiver(data);
                identifyAgreement(data);
                BaseEbXml2Service base = (BaseEbXml2Service)_ebXml2ServiceFactory.findService("urn:oasis:names:tc:ebxml-msg:service", "", "");
                ebXmlResponse = base.createOkAck(data);

            } catch (EbXmlException ebXmlError) {
                _log.error("Acknowledgement could not be created because EbXmlError was found: {}", ebXmlError.getDescription());
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, data.getXpMessage().getDatabaseId(), "EbXML Error: " + ebXmlError.getDescription());
            }
        }
        return ebXmlResponse;
    }

    /**
     * Builds an error reply with a fresh message id and the reference date as timestamp. It refers
     * to the incoming message id, keeps the CPA and conversation ids and swaps the From and To
     * party ids. When the request was registered, its record is first updated, logged and marked
     * failed; xpResponse receives the same addressing fields that prepareResponse sets.
     */
    private EbXmlMessage createErrorResponseFromException(final XpMessage xpMessage, final XpMessage xpResponse, final EbXmlException ebXmlError) throws SOAPException {
        if (xpMessage.getDatabaseId() != -1) {
            updateMessage(xpMessage);
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(), "EbXML Error: " + ebXmlError.getDescription());
            _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
        }
        _log.fatal("EbXmlError was found:{}", ebXmlError.getDescription());
        // The reply is written with an XML declaration and UTF-8 encoding.
        SOAPMessage msg = messageFactory.createMessage();
        msg.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
        msg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
        EbXmlMessage ebXmlResponse = new EbXmlMessage(msg, _referenceDate);
        ebXmlResponse.prepareErrorMessage(_incomingMessage.getMessageId());
        ebXmlResponse.setCPAId(_incomingMessage.getCPAId());
        ebXmlResponse.setConversationId(_incomingMessage.getConversationId());
        ebXmlResponse.setFromIds(_incomingMessage.getToIds());

        ebXmlResponse.setToIds(_incomingMessage.getFromIds());
        ebXmlResponse.setMessageId(_idGenerator.generateMessageId());
        ebXmlResponse.setMessageTimestamp(_referenceDate.getReferenceDate());

        ebXmlResponse.addError(ebXmlError.getSeverity(), ebXmlError.getCode(), null);
        ebXmlResponse.setDescriptionToCurrentError(ebXmlError.getDescription(), "en");
        xpResponse.setMessageId(ebXmlResponse.getMessageId());
        xpResponse.setInboundMessage(false);
        xpResponse.setConversationId(ebXmlResponse.getConversationId());
        if (_sender != null) {
            xpResponse.setReceiverLocalId(_sender.getLocalId());
        }
        if (_receiver != null) {
            xpResponse.setSenderLocalId(_receiver.getLocalId());
        }
        return ebXmlResponse;
    }

    /**
     * Registers the reply as an outbound message, completes an incoming Ping or StatusRequest,
     * stores the reply under the outbound work folder, and then returns it synchronously or queues
     * it, returning null in the queued case. A database failure while registering keeps the SOAP
     * message only if the sender asked for a synchronous reply; a storage failure marks the reply
     * failed and returns null.
     */
    private SOAPMessage prepareResponse(final EbXmlMessage ebXmlResponse, final XpMessage xpMessage, final XpMessage xpResponse) throws SOAPException {
        SOAPMessage response = ebXmlResponse.getMessage();
        Communication responseSettings;
        String destinationURL = null;

        xpResponse.setMessengerId(messengerConfig.getMessengerId());
        xpResponse.setMessageId(ebXmlResponse.getMessageId());
        xpResponse.setMessageTimestamp(ebXmlResponse.getMessageTimestamp());
        xpResponse.setPackaged(true);
        xpResponse.setMessagePackaging("EbXml20");
        xpResponse.setProtocol(xpMessage.getProtocol());
        xpResponse.setReferenceId(xpMessage.getMessageId());
        xpResponse.setInboundMessage(false);
        xpResponse.setConversationId(ebXmlResponse.getConversationId());
        xpResponse.setTimeToLive(ebXmlResponse.getTimeToLive());
        if (_sender != null) {
            xpResponse.setReceiverLocalId(_sender.getLocalId());
        }
        if (_receiver != null) {
            xpResponse.setSenderLocalId(_receiver.getLocalId());
        }

        // An action not listed here keeps its own name as the message type.
        if (EBXML_ACKNOWLEDGMENT.equalsIgnoreCase(ebXmlResponse.getAction()) || EBXML_MESSAGE_ERROR.equalsIgnoreCase(ebXmlResponse.getAction())) {
            xpResponse.setMessageType("ACK");
        } else if (EBXML_PONG.equalsIgnoreCase(ebXmlResponse.getAction())) {
            xpResponse.setMessageType("PONG");
        } else if (EBXML_STATUS_RESPONSE.equalsIgnoreCase(ebXmlResponse.getAction())) {
            xpResponse.setMessageType("StatusResponse");
        } else {
            xpResponse.setMessageType(ebXmlResponse.getAction());
        }
        xpResponse.setSchemaSet("callalor");

        xpResponse.setMessageVersion("2.1");

        try {
            // The steps below use the database id of xpResponse, so registration comes first.
            _messageDAO.registerMessage(xpResponse);

            // A Pong or StatusResponse completes the incoming request here: its folder is
            // recorded, uploaded, archived and the request marked OK.
            if (EBXML_PONG.equalsIgnoreCase(ebXmlResponse.getAction())) {
                finalizePingHandling(xpMessage);
            }
            if (EBXML_STATUS_RESPONSE.equalsIgnoreCase(ebXmlResponse.getAction())) {
                finalizeStatusRequestHandling(xpMessage);
            }

            storeResponse(new File(_folders.getWorkOutboundFolder(), String.valueOf(xpResponse.getDatabaseId())), ebXmlResponse, xpResponse.getDatabaseId());

            // The reply travels the other way, so the communication is looked up with receiver and
            // sender swapped. Any failure here, including a missing agreement, leaves
            // responseSettings or destinationURL null, which forces a synchronous reply below.
            responseSettings = null;
            try {
                responseSettings = xpMessage.getAgreement().getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId());

                xpResponse.setAgreement(xpMessage.getAgreement());
                xpResponse.setOwnPartner(xpMessage.getOwnPartner());
                xpResponse.setCommunicationPartner(xpMessage.getCommunicationPartner());
                xpResponse.setCommunication(responseSettings);
                destinationURL = responseSettings.getTransportURL();
            } catch (Exception e) {
            }

            // Example: with no TTL and a reference date of 12:00:00, ttlMillis becomes 12:01:00.
            Date ttlDate = ebXmlResponse.getTimeToLive();
            int retryInterval = 10000;
            long ttlMillis = 0;
            if (ttlDate == null) {
                _log.debug("no ttl set in response, using current time as reference.");
                ttlDate = _referenceDate.getReferenceDate();
                ttlMillis = ttlDate.getTime() + 60000; // .getTime() = (unit)InMillis from 1970 up to Date -- hence +1min if no TTL is set
            } else {
                ttlMillis = ttlDate.getTime();
            }

            updateMessage(xpResponse);

            if (EBXML_MESSAGE_ERROR.equalsIgnoreCase(ebXmlResponse.getAction())) {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_ERROR_CREATED, xpMessage.getDatabaseId(), xpResponse.getMessageId(), xpResponse.getMessageId(), xpResponse.getDatabaseId(), false);
            } else if (EBXML_ACKNOWLEDGMENT.equalsIgnoreCase(ebXmlResponse.getAction()) || EBXML_PONG.equalsIgnoreCase(ebXmlResponse.getAction())) {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OK_CREATED, xpMessage.getDatabaseId(), xpResponse.getMessageId(), xpResponse.getMessageId(), xpResponse.getDatabaseId(), false);
            } else if (EBXML_STATUS_RESPONSE.equalsIgnoreCase(ebXmlResponse.getAction())) {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_CREATED_STATUS_RESPONSE, xpResponse.getDatabaseId(), xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_CREATED_STATUS_RESPONSE, xpMessage.getDatabaseId(), xpResponse.getMessageId(), xpResponse.getMessageId(), xpResponse.getDatabaseId(), false);
                String status = ebXmlResponse.getMessageStatus();
                if ("Processed".equals(status) || "Received".equals(status)) {
                    String refMessageId = ebXmlResponse.getStatusResponseMSGReference();
                    long refMessageDataId = _messageDAO.getReferenceMessageDataID(refMessageId, 1);
                    _messengerLog.log2dbWithHref(LogMessageDAO.LOG_CREATED_STATUS_RESPONSE, refMessageDataId, xpResponse.getMessageId(), xpResponse.getMessageId(), xpResponse.getDatabaseId(), false);
                }
            }

            // Without an acknowledgment request, the retry interval is the TTL minus the reply
            // timestamp in whole seconds; for the example above with a timestamp of 12:00:00 it is
            // 60 seconds.
            if (ebXmlResponse.isAckRequested()) {
                xpResponse.setAckRequested(true);
            } else {
                long timest = ebXmlResponse.getMessageTimestamp().getTime();
                long diff = ttlMillis - timest;
                retryInterval = (int) (diff / 1000);
                _log.debug("ttl {}", ttlDate);
                _log.debug("timestamp {}", ebXmlResponse.getMessageTimestamp());
                _log.debug("interval set to {} seconds", retryInterval);
            }

            File messageFolder = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpResponse.getDatabaseId()));
            xpResponse.setCurrentContentReferenceFolder(messageFolder);
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_OK, xpResponse.getDatabaseId(), "EbXml20");

            if (ebXmlResponse.isSigned()) {
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_CREATED_OK, xpResponse.getDatabaseId(), null);
            }

            // Example: an HTTP request asking for a sync reply is answered synchronously, and so
            // is any request whose parties, communication or transport URL could not be resolved.
            // An FTP or FTPS request with all of these resolved is sent asynchronously even when
            // it asks for a sync reply.
            boolean receivedViaFtp = xpMessage.getProtocol().equals("FTP") || xpMessage.getProtocol().equals("FTPS");

            if (!receivedViaFtp && _incomingMessage.isSyncReplyRequested() || (_sender == null || _receiver == null || responseSettings == null || destinationURL == null)) {
                _log.debug("preparing Sync response");
                _messengerLog.log2db(LogMessageDAO.LOG_ACK_SEND_TRY, xpResponse.getDatabaseId(), "Sync Response");

                // The reply folder is moved into the database and removed from disk before
                // archiving, and only then is the reply marked OK.
                messageWorkDataDAO.uploadDirectoryToDB(xpResponse.getDatabaseId(), xpResponse.getCurrentContentReferenceFolder());
                FileSystemUtils.deleteRecursively(xpResponse.getCurrentContentReferenceFolder());

                _archiveProcessor.sendFilesToArchive(xpResponse.getDatabaseId(), false);

                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OUTBOUND_COMPLETED, xpResponse.getDatabaseId(), "For message: " + xpMessage.getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
                _messageDAO.updateMessageStatus(xpResponse.getDatabaseId(), xpResponse.getMessageId(), MessageDAO.MSTATUS_OK);
            } else {
                /*
                 * transmit response in async mode
                 */
                sendAsyncResponse(ebXmlResponse, destinationURL, xpResponse);
                // A queued reply leaves nothing to write back, so processMessage returns null.
                response = null;
            }
        } catch (DbException e1) {
            // Without a sync reply request the SOAP message is dropped; with one it is still
            // returned, even though it was not registered.
            _log.error("could not register ebxml response message {} in database: {}", xpResponse.getMessageId(), e1.getMessage());
            if (!_incomingMessage.isSyncReplyRequested()) {
                response = null;
            }
        } catch (EbXmlResponseException e) {

            _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR, xpMessage.getDatabaseId(), "ACK could not be created: " + e.getMessage());
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR, xpResponse.getDatabaseId(), "ACK could not be created: " + e.getMessage());
            _messageDAO.updateMessageStatus(xpResponse.getDatabaseId(), xpResponse.getMessageId(), MessageDAO.MSTATUS_FAILED);
            _log.error("Ebxml response for {} could not be created: {}", xpMessage.getMessageId(), e.getMessage());
            response = null;
        }
        return response;
    }

    /**
     * Marks an inbound Ping complete: it records the folder, uploads it to the database, deletes
     * it from disk and archives. If the upload fails the folder stays on disk and archiving still
     * runs; a failed status update only logs a warning.
     */
    private void finalizePingHandling(final XpMessage xpMessage) {
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_INBOUND_COMPLETED, xpMessage.getDatabaseId(), null);
        _messageDAO.updateMessageFolder(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());

        try {
            messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", xpMessage.getDatabaseId(), e.getMessage());
        }
        _archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), false);

        try {
            _messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_OK);
        } catch (DbException e) {
            _log.warn("Status of Ping message couldn't be updated. {}", e.getMessage());
        }
    }

    /**
     * Same steps as finalizePingHandling, for an inbound StatusRequest.
     */
    private void finalizeStatusRequestHandling(final XpMessage xpMessage) {
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_INBOUND_COMPLETED, xpMessage.getDatabaseId(), null);
        _messageDAO.updateMessageFolder(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
        try {
            messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", xpMessage.getDatabaseId(), e.getMessage());
        }
        _archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), false);

        try {
            _messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_OK);
        } catch (DbException e) {
            _log.warn("Status of StatusRequest message couldn't be updated. {}", e.getMessage());
        }
    }

    /**
     * Attachment roles come from the communication's packaging options, with the UI defaults when
     * an option is missing; the communication must already have been set by identifyAgreement.
     */
    private void identifyAttachments(final XpMessage xpMessage) {
        String payloadRole = null;
        String signatureRole = null;
        try {
            payloadRole = xpMessage.getCommunication().getPackagingOptionValue("/AttachmentRolePayload");
        } catch (OptionNotFoundException e) {
            payloadRole = _ebXml20UIOptions.getDefaultAttachmentRolePayload();
        }
        try {
            signatureRole = xpMessage.getCommunication().getPackagingOptionValue("/AttachmentRoleSignature");
        } catch (OptionNotFoundException e) {
            signatureRole = _ebXml20UIOptions.getDefaultAttachmentRoleSignature();
        }
        _incomingMessage.identifyAttachments(payloadRole, signatureRole);
    }

    /**
     * Sorts the stored attachments into payload, signature and other. Each payload overwrites the
     * content reference, type, schema location and filename directive, so with several payloads
     * the last one wins; no attachment list means nothing is added.
     */
    private void addAttachmentsToXpMessage(final EbXml2Data data) {
        XpMessage xpMessage = data.getXpMessage();
        AttachmentInfo[] validAttachments = data.getAttachments();
        if (validAttachments == null) {
            _log.debug("no attachments found");
            return;
        }
        for (int i = 0; i < validAttachments.length; i++) {
            AttachmentInfo attachmentInfo = validAttachments[i];
            boolean schemaLocationsDefined = attachmentInfo.getSchemaLocations().length > 0;
            if (attachmentInfo.isPayload()) {
                xpMessage.setCurrentContentReference(attachmentInfo.getLocalFile());
                String contentType = attachmentInfo.getContentType();
                // Parameters are dropped except for multipart types, so "text/xml; charset=UTF-8"
                // becomes "text/xml" while a multipart type keeps its boundary. An unparsable
                // value is kept unchanged; only a missing one is guessed from the file name.
                if (contentType != null) {
                    try {
                        ContentType cType = new ContentType(contentType);
                        if (!cType.getPrimaryType().equalsIgnoreCase("multipart")) {
                            contentType = cType.getBaseType();
                        }
                    } catch (ParseException pe) {
                    }
                }
                if (contentType == null) {
                    contentType = MimeTypeMapper.getMimeType(attachmentInfo.getLocalFile().getName());
                }
                xpMessage.setCurrentContentType(contentType);
                // Only the first schema location is used, and the value BINARY is not stored.
                if (schemaLocationsDefined) {
                    String schemaLocation = attachmentInfo.getSchemaLocations()[0];
                    _log.info("Found schema location in the SOAP Envelope: {}.", schemaLocation);
                    if ("BINARY".equals(schemaLocation)) {
                        _log.info("Ignored schemaLocation '{}'.", "BINARY");
                    } else {
                        xpMessage.setSchemaLocation(schemaLocation);
                    }
                }

                ContentDisposition contentDisposition = attachmentInfo.getContentDisposition();
                String processedOriginalFilename = null;
                // Without a Content-Disposition the Content-ID serves as filename with its angle
                // brackets removed, so <part1@host> gives part1@host; a disposition without a
                // filename parameter leaves the directive null.
                if (contentDisposition == null) {
                    processedOriginalFilename = attachmentInfo.getContentId().replace("<", "").replace(">", "");
                } else {
                    processedOriginalFilename = contentDisposition.getParameter("filename");
                    if (StringUtils.isNotBlank(processedOriginalFilename)) {
                        try {
                            processedOriginalFilename = MimeUtility.decodeText(processedOriginalFilename.trim());
                        } catch (UnsupportedEncodingException ex) {
                            _log.error(ex.getMessage());
                            processedOriginalFilename = processedOriginalFilename.trim();
                        }
                    }
                }

                xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
                if (_log.isTraceEnabled()) {
                    _log.trace("Set processing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
                }
            } else if (attachmentInfo.isSignature()) {
                xpMessage.setSignatureReference(attachmentInfo.getLocalFile());
                _log.debug("business document signature found:{}", attachmentInfo.getLocalFile().getName());
            } else {
                xpMessage.addAttachment(new XpMessageAttachment(attachmentInfo.getLocalFile(), attachmentInfo.getContentType()));
                _log.debug("other attachment found:{}", attachmentInfo.getLocalFile().getName());
            }
        }
    }

    /**
     * Points the given message, here the reply, at its outbound work folder, creating the folder
     * if needed, and queues the SOAP message; the actual sending happens outside this call.
     */
    private void sendAsyncResponse(final EbXmlMessage ebXmlResponse, final String destinationURL, final XpMessage xpMessage) throws SOAPException {
        _log.debug("preparing Async response");
        SOAPMessage response = ebXmlResponse.getMessage();
        File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpMessage.getDatabaseId()));
        work.mkdirs();
        xpMessage.setCurrentContentReferenceFolder(work);
        asyncSoapResponseSender.addToOutboundQueue(response, xpMessage);
    }

    /**
     * Looks up the agreement for the receiver and sender local ids, attaches both partner
     * profiles, and requires the sender-to-receiver communication to use EbXml20 packaging. The
     * agreement's default adapter becomes the message's adapter. Lookup failures of the agreement,
     * its communication or a profile each become error 30013 with a short description.
     */
    void identifyAgreement(final EbXmlData data) throws EbXmlException {
        try {
            Agreement agreement = _agreements.getAgreement(data.getReceiver().getLocalId(), data.getSender().getLocalId(), true);
            data.getXpMessage().setAgreement(agreement);
            data.getXpMessage().setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));
            data.getXpMessage().setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true));
            Communication communication = agreement.getCommunication(data.getSender().getLocalId(), data.getReceiver().getLocalId());
            if (!"EbXml20".equals(communication.getPackagingId())) {
                _log.error("Agreement supports {} and not EbXml20.", communication.getPackagingId());
                throw new EbXmlException(30013, new String[]{}, "Error", "Inconsistent", "Agreement supports only " + communication.getPackagingId() + ".");
            }
            data.getXpMessage().setCommunication(communication);
            data.getXpMessage().setAdapterId(data.getXpMessage().getAgreement().getDefaultAdapterId());
        } catch (AgreementNotFoundException e) {
            _log.error("Agreement is not found on the System: {}", e.getMessage());
            throw new EbXmlException(30013, new String[]{}, "Error", "Inconsistent", "Agreement is not found.");
        } catch (AgreementException e) {
            _log.error("Communication is not defined in Agreement: {}", e.getMessage());
            throw new EbXmlException(30013, new String[]{}, "Error", "Inconsistent", "Agreement is incomplete.");
        } catch (ProfileException e) {
            _log.error("Profile is not found on the System: {}", e.getMessage());
            throw new EbXmlException(30013, new String[]{}, "Error", "Inconsistent", "Profile is not found.");
        }
    }

    /**
     * A null id is accepted; only a value that java.net.URI rejects, such as one containing a
     * space, raises an error. checkFromUri below works the same way.
     */
    private void checkToUri(final String to) throws EbXmlException {
        if (to != null) {
            try {
                new URI(to);
            } catch (URISyntaxException e1) {
                throw new EbXmlException(30008, new String[]{to}, "Error", "Inconsistent", "To PartyId is not a valid URI");
            }
        }
    }

    private void checkFromUri(final String from) throws EbXmlException {
        if (from != null) {
            try {
                new URI(from);
            } catch (URISyntaxException e1) {
                throw new EbXmlException(30008, new String[]{from}, "Error", "Inconsistent", "From PartyId is not a valid URI");
            }

        }
    }

    /**
     * Checked only when the service type is exactly "URI"; other service types accept any service
     * string.
     */
    private void checkService(final String service, final String serviceType) throws EbXmlException {
        if (URI.equals(serviceType)) {
            try {
                new URI(service);
            } catch (URISyntaxException e1) {
                throw new EbXmlException(30008, new String[]{service}, "Error", "Inconsistent", "Service is not a valid URI");
            }
        }
    }

    /**
     * Database failures are logged and swallowed, so callers continue even when the record was not
     * saved.
     */
    private void updateMessage(final XpMessage xpMessage) {
        try {
            _messageDAO.updateMessage(xpMessage);
        } catch (DbException e) {
            _log.fatal("Error while updating Message: {}", e.getMessage());
        }
    }

    /**
     * Returns true for a newly stored message and false when its id already exists; other database
     * failures become an EbXmlException.
     */
    private boolean registerMessage(final XpMessage xpMessage) throws EbXmlException {
        try {
            _messageDAO.registerMessage(xpMessage);
            _log.info("registered new message {}", xpMessage.getMessageId());
        } catch (MessageExistsException e) {
            return false;
        } catch (DbException e) {
            _log.fatal("Error while registering Message: {}", e.getMessage());
            throw new EbXmlException(30010, "Error", "DeliveryFailure", "Internal Database Problem.");
        }
        return true;
    }

    /**
     * Refreshes the stored sequence info of an already registered message from the current
     * request.
     */
    private void updateSequenceNumber(final XpMessage xpMessage) throws EbXmlException {
        try {
            _messageDAO.updateSequenceInfo(xpMessage);
        } catch (DbException e) {
            _log.fatal("Error while registering Message: {}", e.getMessage());
            throw new EbXmlException(30010, "Error", "DeliveryFailure", "Internal Database Problem.");
        }
    }

    /**
     * The receiver must be a known profile that is neither remote nor disabled. _receiver is set
     * before these checks, so a rejected receiver still addresses the error reply.
     */
    private void identifyReceiver(final EbXmlData data) throws EbXmlException {
        try {
            _receiver = _profiles.getProfileForPartyIds(_incomingMessage.getToIds(), true);
            data.setReceiver(_receiver);
            if (_receiver.isRemote()) {
                _log.fatal("Receiver is a remote partner. Reception denied. localId={}", _receiver.getLocalId());
                throw new EbXmlException(30011, "Error", "DeliveryFailure", "Receiver is a remote partner by the System");
            } else if (_receiver.isDisabled()) {
                _log.fatal("Receiver is disabled. Reception denied. localId={}", _receiver.getLocalId());
                throw new EbXmlException(30011, "Error", "DeliveryFailure", "Receiver is blocked by the System");
            }
        } catch (ProfileNotFoundException e) {
            _log.error("Receiver is not known to the System. {}{}", e.getMessage(), _incomingMessage.getToIds());
            throw new EbXmlException(30013, new String[]{"" + _incomingMessage.getToIds()}, "Error", "Inconsistent", "Receiver is not known to the System:" + _incomingMessage.getToIds());
        } catch (ProfileException e) {
            _log.fatal("Could not access Receiver information from local data: {}", e.getMessage());
            throw new EbXmlException(30014, "Error", "DeliveryFailure", "Receiver Profile could not be accessed");
        }
    }

    /**
     * The sender must be a known, enabled profile; unlike the receiver, a remote profile is
     * accepted. _sender is set before the check, so the error reply can still be addressed.
     */
    private void identifySender(final EbXmlData data) throws EbXmlException {
        try {
            _sender = _profiles.getProfileForPartyIds(_incomingMessage.getFromIds(), true);
            data.setSender(_sender);
            if (_sender.isDisabled()) {
                _log.fatal("Sender is disabled. Reception denied. localId={}", _sender.getLocalId());
                throw new EbXmlException(30015, "Error", "DeliveryFailure", "Sender is blocked by the System");
            }
        } catch (ProfileNotFoundException e) {
            _log.fatal("Sender is not known to the System. {}{}", e.getMessage(), _incomingMessage.getFromIds());
            throw new EbXmlException(30016, new String[]{"" + _incomingMessage.getFromIds()}, "Error", "Inconsistent", "Sender is not known to the System: " + _incomingMessage.getFromIds());
        } catch (ProfileException e) {
            _log.fatal("Could not access Sender information from local data: {}", e.getMessage());
            throw new EbXmlException(30017, "Error", "DeliveryFailure", "Sender Profile could not be accessed");
        }
    }

    /**
     * Reads the stored status for the message id with direction 1; a failure becomes error 30018
     * naming the id.
     */
    private int getMessageStatus(final String messageId) throws EbXmlException {
        try {
            return _messageDAO.getStatusOfMessage(messageId, 1);
        } catch (DbException e) {
            _log.error("Could not get status of existing message: {}", _incomingMessage.getMessageId(), e);
            throw new EbXmlException(30018, new String[]{messageId}, "Error", "Unknown", "Internal Error: " + messageId);
        }
    }

    /**
     * Copies the header values of _incomingMessage into a new inbound XpMessage and marks it
     * EbXml20 with the given protocol.
     */
    private XpMessage createXpMessage(final String protocol) {
        XpMessage xpMessage = new XpMessage();
        xpMessage.setMessageId(_incomingMessage.getMessageId());
        xpMessage.setConversationId(_incomingMessage.getConversationId());
        int seqNumber = _incomingMessage.getSequenceNumber();
        // -1 means the request has no sequence number; then neither sequence number nor reset flag
        // is set.
        if (seqNumber > -1) {
            xpMessage.setSequenceNumber(seqNumber);
            xpMessage.setSequenceReset(_incomingMessage.isSequenceReset());
        }
        xpMessage.setReferenceId(_incomingMessage.getRefToMessageId());
        xpMessage.setProcessingDirectives(_incomingMessage.getProcessingDirectives());
        xpMessage.setTimeToLive(_incomingMessage.getTimeToLive());
        xpMessage.setSignedAckRequested(_incomingMessage.isSignedAckRequested());
        xpMessage.setMessagePackaging("EbXml20");
        xpMessage.setSyncReplyRequested(_incomingMessage.isSyncReplyRequested());
        xpMessage.setAckRequested(_incomingMessage.isAckRequested());
        xpMessage.setInboundMessage(true);
        xpMessage.setProtocol(protocol);
        xpMessage.setProcessingDirective("service", _incomingMessage.getService());
        if (_incomingMessage.getServiceType() != null) {
            xpMessage.setProcessingDirective("servicetype", _incomingMessage.getServiceType());
        }
        xpMessage.setProcessingDirective("action", _incomingMessage.getAction());
        xpMessage.setMessageTimestamp(_incomingMessage.getMessageTimestamp());
        xpMessage.setMessengerId(messengerConfig.getMessengerId());
        // A TestFlag of "true" in any case marks a test message. With no TestFlag directive the
        // service name Test does the same, so a TestFlag of "false" overrides the Test service.
        String flag = xpMessage.getProcessingDirective("TestFlag");
        if (TRUE.equalsIgnoreCase(flag)) {
            xpMessage.setTestMessage(true);
        }
        if (flag == null && PAPINET_TEST_SERVICE.equalsIgnoreCase(_incomingMessage.getService())) {
            xpMessage.setTestMessage(true);
        }
        return xpMessage;
    }

    /**
     * Any failure, including the folder update, is wrapped in EbXmlResponseException, which
     * prepareResponse turns into a failed reply.
     */
    private void storeResponse(final File folder, final EbXmlMessage message, final long databaseId) throws EbXmlResponseException {
        try {
            folder.mkdirs();
            _log.debug("storing ebxml response");
            message.saveEbXmlToDisk(folder);
            _messageDAO.updateMessageFolder(databaseId, folder);
        } catch (Exception e) {
            _log.error("problem while storing ebxml response to disk: " + e);
            throw new EbXmlResponseException(e.toString());
        }
    }

    /**
     * The folder is recorded before writing, so even a failed store leaves it on the record.
     * Attachments are saved before the ebXML header, and their info is read only after saving. On
     * failure the message is marked failed and logged before error 30019 is raised.
     */
    private void storeMessageParts(final File folder, final EbXml2Data data, final long messageDataID) throws EbXmlException {
        _messageDAO.updateMessageFolder(messageDataID, folder);
        try {
            if (_incomingMessage.hasAttachments()) {
                _log.debug("storing attachments and payload");
                _incomingMessage.saveAttachmentsToDisk(folder);
                AttachmentInfo[] validAttachments = _incomingMessage.getAttachmentInfo();
                data.setAttachments(validAttachments);
            }
            _log.debug("storing ebxml header");

            _incomingMessage.saveEbXmlToDisk(folder);
        } catch (Exception e) {
            _log.error("problem while storing xml to disk: {}", e.getMessage());
            _messageDAO.updateMessageStatus(messageDataID, data.getXpMessage().getMessageId(), MessageDAO.MSTATUS_FAILED);
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, messageDataID, "Could not store message in filesystem: " + e);
            throw new EbXmlException(30019, "Error", "Unknown", "Internal Storage Problem.");
        }
    }
}
