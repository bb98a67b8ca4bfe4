/*
 * Receives AS4 SOAP messages and splits their work between user messages and signals. A user
 * message is turned into an XpMessage, registered in the database and matched to a receiver,
 * sender and agreement. Depending on its registration status it is then handled: work folder,
 * stored envelope, security headers, attachments and the listener, with the result becoming a
 * receipt or an error message. Any such reply is run through the signal processor with
 * OutboundSignalCallback, which signs, stores and logs it and either returns it for the HTTP
 * response or queues it for asynchronous sending. Signals carried in the incoming message go
 * through InboundSignalCallback instead. The agreement flags and identified partners are instance
 * fields overwritten for each user message, and the callbacks read them later, so
 * identifyAgreement must run before a reply is built from them.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AS4Error;
import de.seldadex.xmlpipe.messenger.packaging.AS4ReceiptGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AsyncSoapResponseSender;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;

import jakarta.mail.internet.MimeUtility;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;
import org.w3c.dom.Node;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * AS4 message processor.
 */

public class AS4Processor extends SoapProcessor {

    private static final Logger        _log                     = LogManager.getLogger("Messenger.AS4Processor");

    /**
     * Set from the To and From party ids of the last user message processed by this instance,
     * receiver first.
     */
    private CppPartner                 _sender;
    private CppPartner                 _receiver;

    /**
     * Written by identifyAgreement. _syncReply starts as true, so an inbound signal handled before
     * any agreement has been identified on this instance is logged as a synchronous reply.
     */
    private Agreement                  _agreement;
    private boolean                    _duplicateElimination;
    private boolean                    _syncReply               = true;
    private boolean                    _sendReceipt;

    private final MessageDAO           _messageDAO;
    private final MessengerLog         _messengerLog;

    private final AS4SignalProcessor   _signalProcessor;
    private final AS4ProcessorHelper   _processorHelper;
    private final AS4ErrorProcessor    _errorProcessor;
    private final ReceiveFromListener  _receiveFromListener;
    private final AS4ReceiptGenerator  _as4ReceiptGenerator;
    private final AsyncSoapResponseSender asyncSoapResponseSender;
    private final IFolders             _folders;
    private final ErrorNotificationService _errorNotificationService;
    private final MessageWorkDataDAO messageWorkDataDAO;

    /**
     * The first four arguments go to SoapProcessor, which provides the _agreements, _profiles and
     * _archiveProcessor used below; every other collaborator is kept in a final field.
     */
    public AS4Processor(Agreements agreements, Profiles profiles, ReferenceDateTask referenceDate, ArchiveProcessor archiveProcessor,
                        MessageDAO messageDAO, MessengerLog messengerLog, AS4SignalProcessor signalProcessor, AS4ProcessorHelper processorHelper,
                        AS4ErrorProcessor errorProcessor, ReceiveFromListener receiveFromListener, AS4ReceiptGenerator as4ReceiptGenerator,
                        AsyncSoapResponseSender asyncSoapResponseSender, IFolders folders, ErrorNotificationService errorNotificationService, MessageWorkDataDAO messageWorkDataDAO) {
        super(agreements, profiles, referenceDate, archiveProcessor);
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _signalProcessor = signalProcessor;
        _processorHelper = processorHelper;
        _errorProcessor = errorProcessor;
        _receiveFromListener = receiveFromListener;
        _as4ReceiptGenerator = as4ReceiptGenerator;
        this.asyncSoapResponseSender = asyncSoapResponseSender;
        _folders = folders;
        _errorNotificationService = errorNotificationService;
        this.messageWorkDataDAO = messageWorkDataDAO;
    }

    /**
     * Handles signals found in the incoming message, for example a signal that carries a response
     * to a message sent earlier. The synchronous flag comes from whether a reference database id
     * was supplied, and it only changes the log text.
     */
    private final class InboundSignalCallback implements IAS4SignalProcessorCallback {
        private final boolean _synchronous;

        private InboundSignalCallback(final boolean synchronous) {
            _synchronous = synchronous;
        }

        @Override
        public boolean isInbound() {
            return true;
        }

        @Override
        public SOAPMessage handleSignal(final SOAPMessage originalMessage, final SignalMessage signal,
                final XpMessage responseXpMessage) throws AS4Exception {
            // Starts as the incoming message and is replaced by the result of security header
            // processing.
            SOAPMessage responseSoapMessage = originalMessage;
            // A signal without a response XpMessage needs no storage or listener hand-off, and
            // returning null gives the processor nothing to send back.
            if (responseXpMessage == null) {
                // No handling necessary for pure (non response) message signals.
                return null;
            }
            // The receive entry is written only when the last identified agreement asks for
            // synchronous replies. For example, protocol "HTTP" with _synchronous true gives the
            // text AS4_PACKAGE, then "HTTP (Sync Reply)".
            if (_syncReply) {
                String logText = " " + AS4ProcessorHelper.AS4_PACKAGE + " " + responseXpMessage.getProtocol();
                if (_synchronous) {
                    logText += " (Sync Reply)";
                }
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVED, responseXpMessage.getDatabaseId(), logText);
            }
            // handle and store received response message
            _processorHelper.storeEnvelope(responseSoapMessage, responseXpMessage);
            // Security headers are not processed for error signals.
            if (!_signalProcessor.isErrorSignal(signal)) {
                // Streams opened during security header processing are collected here and closed
                // in finally even if processing throws. A failing close is only logged, so the
                // remaining streams are still closed.
                List<InputStream> openedInputStreams = new ArrayList<>();
                try {
                    responseSoapMessage = _processorHelper.processSecurityHeaders(responseSoapMessage, responseXpMessage, openedInputStreams);
                } finally {
                    openedInputStreams.forEach((openedInputStream) -> {
                        try {
                            openedInputStream.close();
                        } catch (IOException e) {
                            _log.error("Could not close opened input stream.", e);
                        }
                    });
                }
            }
            // The listener's processing results are not used here, and null is returned because an
            // inbound signal gets no SOAP reply.
            _receiveFromListener.handleMessage(responseXpMessage);
            return null;
        }

        @Override
        public void createXpAcknowledgment(final SignalMessage signal, final XpMessage responseXpMessage) {

            // Builds the acknowledgment from the signal and the response message, then writes it
            // to disk and updates that message's record.
            final XpAcknowledgment ack = _signalProcessor.createXpAcknowledgment(signal, responseXpMessage);
            _processorHelper.saveAckToDiskAndUpdateMessage(ack, responseXpMessage);
        }

        @Override
        public SOAPMessage signMessage(final SOAPMessage originalMessage, final SignalMessage signal,
                final XpMessage responseXpMessage) {
            // Inbound signals are passed on unchanged and are not signed.
            return originalMessage;
        }
    }

    /**
     * Handles the receipt or error signal built as the reply to an inbound user message before it
     * leaves. No acknowledgment is created for it.
     */
    private final class OutboundSignalCallback implements IAS4SignalProcessorCallback {
        @Override
        public boolean isInbound() {
            return false;
        }

        @Override
        public void createXpAcknowledgment(final SignalMessage signal, final XpMessage responseXpMessage) {
        }

        @Override
        public SOAPMessage handleSignal(final SOAPMessage responseMessage, final SignalMessage signal,
                final XpMessage responseXpMessage) throws AS4Exception {
            // The envelope is stored before any status change so it is available for the upload
            // and archive below.
            _processorHelper.storeEnvelope(responseMessage, responseXpMessage);
            final boolean isError = _signalProcessor.isErrorSignal(signal);
            if (isError) {
                // The FAILED status goes on the referenced inbound user message, not on the
                // signal's own record.
                _messageDAO.updateMessageStatus(responseXpMessage.getReferenceDatabaseId(), responseXpMessage.getReferenceId(), MessageDAO.MSTATUS_FAILED);
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_ERROR_CREATED, responseXpMessage.getReferenceDatabaseId(), responseXpMessage.getMessageId(),
                        responseXpMessage.getMessageId(), responseXpMessage.getDatabaseId(), isInbound());
            } else {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OK_CREATED, responseXpMessage.getReferenceDatabaseId(), responseXpMessage.getMessageId(),
                        responseXpMessage.getMessageId(), responseXpMessage.getDatabaseId(), isInbound());
            }
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_OK, responseXpMessage.getDatabaseId(), AS4ProcessorHelper.AS4_PACKAGE);
            // An error signal is returned synchronously even when the agreement does not ask for
            // sync replies. A receipt is returned only when _syncReply is set; otherwise it is
            // queued.
            if (isError || _syncReply) {
                _messengerLog.log2db(LogMessageDAO.LOG_ACK_SEND_TRY, responseXpMessage.getDatabaseId(), "Sync Response");

                try {
                    // The work folder is deleted only after a successful upload. If the upload
                    // throws DbException, the delete is skipped and the folder stays on disk.
                    messageWorkDataDAO.uploadDirectoryToDB(responseXpMessage.getDatabaseId(), responseXpMessage.getCurrentContentReferenceFolder());
                    FileSystemUtils.deleteRecursively(responseXpMessage.getCurrentContentReferenceFolder());
                } catch (DbException e) {
                    _log.error("Couldn't upload message folder for {} to database: {}", responseXpMessage.getDatabaseId(), e.getMessage());
                }

                _archiveProcessor.sendFilesToArchive(responseXpMessage.getDatabaseId(), false);
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OUTBOUND_COMPLETED, responseXpMessage.getDatabaseId(), "For message: " + responseXpMessage.getReferenceId(),
                        responseXpMessage.getReferenceId(), responseXpMessage.getReferenceDatabaseId(), isInbound());
                // The signal's own record is marked OK once it has been archived and logged as
                // completed.
                _messageDAO.updateMessageStatus(responseXpMessage.getDatabaseId(), responseXpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
                return responseMessage;
            } else {
                // Returning null tells processMessage that there is no synchronous response body.
                asyncSoapResponseSender.addToOutboundQueue(responseMessage, responseXpMessage);
                return null;
            }
        }

        @Override
        public SOAPMessage signMessage(final SOAPMessage originalMessage, final SignalMessage signal,
                final XpMessage responseXpMessage) throws GeneralSecurityException {
            // Error signals go out unsigned; any other signal is signed through the helper for the
            // response message.
            if (_signalProcessor.isErrorSignal(signal)) {
                return originalMessage;
            }
            return _processorHelper.signMessage(originalMessage, responseXpMessage);
        }
    }

    /**
     * A present refDbId marks the exchange as synchronous. User messages are processed first, and
     * an AS4Exception from them becomes an error message built from the request source. Signals in
     * the request are processed afterwards, and their SOAP and runtime failures are only logged,
     * so they never replace the reply. IOException and SOAPException from user message processing
     * reach the caller. The return value is null when nothing must be sent in the HTTP response.
     */
    @Override
    public SOAPMessage processMessage(final SOAPMessage soapMessage, final String protocol,
            final Optional<Long> refDbId) throws SOAPException, IOException {
        SOAPMessage responseSoapMessage = null;
        final Node source = soapMessage.getSOAPPart();
        final boolean containsSignals = _processorHelper.containsSignals(source);
        final boolean containsUserMessages = _processorHelper.containsUserMessages(source);
        final boolean synchronous = refDbId.isPresent();
        if (containsUserMessages) {
            try {
                responseSoapMessage = processMessage(soapMessage, protocol);
            } catch (final AS4Exception exception) {
                responseSoapMessage = _errorProcessor.createErrorMessage(source, exception);
            }
            if (responseSoapMessage != null) {
                // The outbound callback may return null when the reply was queued for asynchronous
                // sending, and that null becomes the result.
                responseSoapMessage =  preProcessSignals(responseSoapMessage, new OutboundSignalCallback(), refDbId);
            }
        }
        if (containsSignals) {
            try {
				// The return value is ignored, because inbound signals produce no reply.
				preProcessSignals(soapMessage, new InboundSignalCallback(synchronous), refDbId);
			} catch (SOAPException e) {
				_log.error("signal cannot be extracted from SOAP message."+e.getMessage());
			} catch(RuntimeException e) {
				_log.error("unexpected error in signal processing.", e);
			}
        }

        return responseSoapMessage;
    }

    /**
     * Builds and registers the XpMessage, identifies partners and agreement, then acts on the
     * registration status. It returns a receipt, an error message or null. Exceptions after
     * registration mark the message FAILED before they are thrown on.
     */
    private SOAPMessage processMessage(final SOAPMessage soapMessage, final String protocol)
            throws AS4Exception, SOAPException, IOException {
        SOAPMessage response = null;
        final Node source = soapMessage.getSOAPPart();
        final XpMessage xpMessage = _processorHelper.createUserMessage(source);

        xpMessage.setProtocol(protocol);
        // getHeader yields null for a missing header, so Optional guards it; only the first value
        // of each header is copied, under a directive name without the second hyphen.
        Optional.ofNullable(soapMessage.getMimeHeaders().getHeader("X-Remote-Address"))
                .ifPresent( headerValues -> {
                    if(headerValues.length > 0) {
                        xpMessage.setProcessingDirective("X-RemoteAddress", soapMessage.getMimeHeaders().getHeader("X-Remote-Address")[0]);
                    }
                });
        Optional.ofNullable(soapMessage.getMimeHeaders().getHeader("X-Forwarded-For"))
                .ifPresent( headerValues -> {
                    if(headerValues.length > 0) {
                        xpMessage.setProcessingDirective("X-ForwardedFor", soapMessage.getMimeHeaders().getHeader("X-Forwarded-For")[0]);
                    }
                });
        Optional.ofNullable(soapMessage.getMimeHeaders().getHeader("User-Agent"))
                .ifPresent( headerValues -> {
                    if(headerValues.length > 0) {
                        xpMessage.setProcessingDirective("X-UserAgent", soapMessage.getMimeHeaders().getHeader("User-Agent")[0]);
                    }
                });
        MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
        // A blank or missing original filename sets no directive.
        String[] originalFilenames = mimeHeaders.getHeader("X-Original-Filename");
        if (originalFilenames != null && originalFilenames.length > 0) {
            String oFilename = originalFilenames[0];
            if (StringUtils.isNotBlank(oFilename)) {
                String decoded = "";
                try {
                    // Decodes MIME encoded-words, for example "=?UTF-8?Q?a=20b?=" becomes "a b".
                    // Plain text passes through unchanged, and an unsupported charset falls back
                    // to the raw header value.
                    decoded = MimeUtility.decodeText(oFilename);
                } catch (UnsupportedEncodingException ex) {
                    _log.error(ex.getMessage());
                    decoded = oFilename;
                }
                xpMessage.setProcessingDirective("OriginalFilename", decoded.trim());
            }
        }
        int status;
        try {
            // The status codes used below are 0, 1, 2, 3 and 4. A database failure here is thrown
            // before the try, so no failure handling or status update happens for an unregistered
            // message.
            status = _messageDAO.registerOrUpdateMessage(xpMessage);
        } catch (final DbException ex) {
            _log.error(xpMessage.getMessageId(), ex.getMessage(), ex);
            throw new AS4Exception(AS4Error.EBMS_0003, "Could not register message.", ex);
        }
        try {
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVED, xpMessage.getDatabaseId(), "AS4 " + protocol);

            // The raw HashMap casts adapt the helper's party id maps. The receiver is identified
            // first and must be enabled and local, while the sender only has to be enabled.
            _receiver = identifyPartner(xpMessage, (HashMap) _processorHelper.getToPartyIds(source), false);
            xpMessage.setReceiverLocalId(_receiver.getLocalId());
            _sender = identifyPartner(xpMessage, (HashMap) _processorHelper.getFromPartyIds(source), true);
            xpMessage.setSenderLocalId(_sender.getLocalId());

            // Needs the local ids set just above. It also sets the flags read in the switch and
            // later by the outbound callback.
            identifyAgreement(xpMessage);
            _processorHelper.isCoveredByLicence(xpMessage);

            switch (status) {
            case 0: // new message
            case 4: // message previously in error, may be resent
                response = handleNewMessage(soapMessage, source, xpMessage);
                break;

            // Codes 1 and 2 leave the response null, so the caller sends no reply and runs no
            // outbound signal processing.
            case 1:
                _log.warn("Ignored duplicate message. Message is currently being processed.");
                break;

            case 2:
                _log.warn("Ignored duplicate message. Message is currently in the inbound queue.");
                break;

            case 3: // message processed in previous call
                // Duplicate Elimination configured?
                if (_duplicateElimination) {
                    // Inform sender about processed duplicate message. At this point no other actions are needed.
                    _log.warn("Ignored duplicate message.");
                    _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, xpMessage.getDatabaseId(), null);
                    if (_sendReceipt) {
                        response = _as4ReceiptGenerator.generateReceipt(source);
                    }
                } else {
                    // Without duplicate elimination, a processed message is handled again only if
                    // this conditional status update reports a change; otherwise it is treated as
                    // already in process.
                    final boolean updated = _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), MessageDAO.MSTATUS_OK, MessageDAO.MSTATUS_IN_PROCESS);
                    if (updated) {
                        response = handleNewMessage(soapMessage, source, xpMessage);
                    } else {
                        _log.warn("Ignored duplicate message. Message is currently being processed.");
                    }
                }
                break;

            // Any unknown status returns null without handling the message.
            default:
                break;
            }
            return response;

        } catch (AS4Exception e) {
            // Identification errors happen before handleNewMessage creates a work folder, so one
            // is prepared here to hold the stored envelope before the failure upload.
            prepareWorkFolder(xpMessage);
            _processorHelper.storeEnvelope(soapMessage, xpMessage);
            // Passes false because AS4Exception failures are already logged where they are thrown.
            logAndSetToFailed(xpMessage, e.getMessage(), false);
            List<ErrorNotificationResult> errorNotificationResults = new ArrayList<>(1);
            errorNotificationResults.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.PACKAGING_ERROR, e.getMessage()));
            _errorNotificationService.notifyAdapter(xpMessage, errorNotificationResults);
            // Rethrown unchanged so the public processMessage builds an EBMS error message from
            // it.
            throw e;
        } catch (DbException ex) {
            // Database failures after registration become EBMS_0003, and the original exception is
            // not attached as a cause.
            logAndSetToFailed(xpMessage, "Could not update message: " + ex.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0003, "Could not update message.");
        } catch (PackagingException | XPathExpressionException | JAXBException e) {
            logAndSetToFailed(xpMessage, "Could not generate receipt: " + e.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0003, "Could not generate receipt.");
        } catch (IOException | SOAPException e) {
            // Thrown on as they are; the public processMessage does not catch these, so they reach
            // its caller.
            logAndSetToFailed(xpMessage, "Could not process message: " + e.getMessage());
            throw e;
        } catch (RuntimeException e) {
            logAndSetToFailed(xpMessage, "unexpected error during inbound processing: " + e);
            throw e;
        }
    }

    /**
     * Writes a could-not-be-processed entry, uploads and then deletes the work folder, archives
     * the files and sets the status FAILED. The log flag only controls the extra Log4j error line.
     */
    private void logAndSetToFailed(final XpMessage xpMessage, final String logMessage, boolean log) {
        if (log) {
            _log.error(logMessage);
        }
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(), logMessage);

        try {
            messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", xpMessage.getDatabaseId(), e.getMessage());
        }

        // Passes true here, where the success path in OutboundSignalCallback passes false.
        _archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
        _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
    }

    private void logAndSetToFailed(final XpMessage xpMessage, final String logMessage) {
        logAndSetToFailed(xpMessage, logMessage, true);
    }

    /**
     * The outcome depends only on the last processing result. A non-OK last result notifies the
     * adapter and builds an error message from all results; an OK result gives a receipt only when
     * receipts are configured, otherwise null.
     */
    private SOAPMessage handleNewMessage(final SOAPMessage soapMessage, final Node source,
            final XpMessage xpMessage) throws PackagingException, XPathExpressionException, JAXBException, IOException, SOAPException, AS4Exception, DbException {
        SOAPMessage response = null;
        _messageDAO.updateMessage(xpMessage);

        // Recreates the work folder so a resend of a message that failed before starts with an
        // empty folder.
        prepareWorkFolder(xpMessage);

        final ProcessingResult[] results = handleMessage(xpMessage, soapMessage);
        if (results.length > 0) {
            // For example, results [OK, OK, ERROR] give an error message, while [ERROR, OK] end in
            // OK and give a receipt if configured.
            if (results[results.length - 1].getResultCode() != ProcessingResult.OK) {
                final List<ErrorNotificationResult> notifications =
                        ProcessingResultToErrorNotificationResultConverter.mapResultsToNotificationCodes(results);
                _errorNotificationService.notifyAdapter(xpMessage, notifications);
                response = _errorProcessor.createErrorMessage(results, xpMessage.getMessageId());
            }
            else if(_sendReceipt){
                response = _as4ReceiptGenerator.generateReceipt(source);
            }
        } else {
            // An empty result array produces no reply and no adapter notification.
            _log.error("no processing result was returned");
        }
        return response;
    }

    /**
     * The folder is the database id under the inbound work folder, for example id 42 becomes
     * workInbound/42. Existing content is deleted first, and an IOException is thrown if that
     * deletion fails. The path is recorded both in the database and on the message, where the
     * later storage steps write to it.
     */
    private void prepareWorkFolder(XpMessage xpMessage) throws IOException {
        final File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(xpMessage.getDatabaseId()));
        if (workFolder.exists()) {
            boolean deleteSuccessful = FileUtils.deleteQuietly(workFolder);
            if (!deleteSuccessful) {
                _log.error("one or more files could not be deleted from workfolder {}", workFolder);
                throw new IOException("There was a problem, accesing the filesystem.");
            }
        }
        workFolder.mkdirs();
        _messageDAO.updateMessageFolder(xpMessage.getDatabaseId(), workFolder);
        xpMessage.setCurrentContentReferenceFolder(workFolder);
    }

    // ####### Message Handling #######

    private ProcessingResult[] handleMessage(final XpMessage message, SOAPMessage processedSoapMessage)
            throws SOAPException, JAXBException, IOException, AS4Exception, DbException {
        // The envelope is stored before security header processing, which may return a different
        // message; attachments are taken from that processed message. All opened streams are
        // closed before the message is handed to the listener, whose results are returned.
        List<InputStream> openedInputStreams = new ArrayList<>();
        try {
            _processorHelper.storeEnvelope(processedSoapMessage, message);

            processedSoapMessage = _processorHelper.processSecurityHeaders(processedSoapMessage, message, openedInputStreams);

            _processorHelper.storeAttachments(processedSoapMessage, message);
        } finally {
            openedInputStreams.forEach((openedInputStream) -> {
                try {
                    openedInputStream.close();
                } catch (IOException e) {
                    _log.error("Could not close opened input stream.", e);
                }
            });
        }
        return _receiveFromListener.handleMessage(message);
    }

    private SOAPMessage preProcessSignals(final SOAPMessage message, final IAS4SignalProcessorCallback callback, final Optional<Long> messageId)
            throws SOAPException {
        // The messageId argument is the optional reference database id from the caller, passed
        // straight to the signal processor.
        final List<SignalMessage> signals = _processorHelper.getSignals(message.getSOAPPart());
        return _signalProcessor.processSignals(message, signals, callback, messageId);
    }

    /**
     * Looks up the agreement for the receiver and sender local ids and loads both partner
     * profiles. It then takes the Communication for the sender-to-receiver direction, which must
     * use AS4 packaging. From that Communication it sets the adapter id and the sync reply,
     * duplicate elimination and receipt flags. Lookup failures become EBMS_0001 errors with short
     * messages.
     */
    void identifyAgreement(final XpMessage xpMessage) throws AS4Exception {
        try {
            _agreement = _agreements.getAgreement(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId(), true);
            xpMessage.setOwnPartner(_profiles.getProfileForLocalId(_agreement.getOwnPartner().getId(), true));
            xpMessage.setCommunicationPartner(_profiles.getProfileForLocalId(_agreement.getCommunicationPartner().getId(), true));
            xpMessage.setAgreement(_agreement);
            Communication communication = _agreement.getCommunication(xpMessage.getSenderLocalId(), xpMessage.getReceiverLocalId());
            // The constant-first equals also treats a null packaging id as not AS4 instead of
            // throwing.
            if (!"AS4".equals(communication.getPackagingId())) {
                _log.error("Agreement supports {} and not AS4.", communication.getPackagingId());
                throw new AS4Exception(AS4Error.EBMS_0001, "Agreement supports only " + communication.getPackagingId() + ".");
            }
            xpMessage.setCommunication(communication);
            xpMessage.setAdapterId(_agreement.getDefaultAdapterId());
            // These instance flags stay in effect until the next user message is identified, and
            // the callbacks read them.
            _syncReply = _processorHelper.isSyncResponse(communication);
            _duplicateElimination = _processorHelper.isDuplicateElimination(communication);
            _sendReceipt = _processorHelper.isSendReceipt(communication);

        } catch (final AgreementNotFoundException e) {
            _log.error("Agreement is not found on the System: {}", e.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0001, "Agreement is not found.");
        } catch (final AgreementException e) {
            _log.error("Communication is not defined in Agreement: {}", e.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0001, "Agreement is incomplete.");
        } catch (final ProfileException e) {
            _log.error("Profile is not defined in Agreement: {}", e.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0001, "Profile is not found.");
        }
    }

    /**
     * Resolves a partner profile from a map of party ids. A disabled partner is rejected with
     * EBMS_0001, and a receiver marked remote is rejected with EBMS_0003, because only local
     * partners may receive. The isSender flag selects the wording of logs and errors.
     */
    private CppPartner identifyPartner(final XpMessage xpMessage, final HashMap<String, String> parties, final boolean isSender)
            throws AS4Exception {

        final String partner = isSender ? "Sender" : "Receiver";
        CppPartner cppPartner;
        try {
            cppPartner = _profiles.getProfileForPartyIds(parties, true);
            if (cppPartner.isDisabled()) {
                _log.fatal("{} is disabled. Reception denied. localId={}", partner, cppPartner.getLocalId());
                throw new AS4Exception(AS4Error.EBMS_0001, partner + " is blocked by the System.");
            }
            if (!isSender && cppPartner.isRemote()) {
                _log.fatal("Receiver is a remote partner. Reception denied. localId={}", cppPartner.getLocalId());
                throw new AS4Exception(AS4Error.EBMS_0003, "Receiver is a remote partner by the System");
            }

            return cppPartner;

        } catch (ProfileNotFoundException e) {
            // The party id map is appended to both the log entry and the error text so the unknown
            // ids can be seen.
            _log.fatal("{} is not known to the System. {}{}", partner, e.getMessage(), parties);
            throw new AS4Exception(AS4Error.EBMS_0001, partner + " is not known to the System: " + parties);
        } catch (final ProfileException e) {
            _log.fatal("Could not access {} information from local data: {}", partner, e.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0001, partner + " Profile could not be accessed.");
        }
    }
}
