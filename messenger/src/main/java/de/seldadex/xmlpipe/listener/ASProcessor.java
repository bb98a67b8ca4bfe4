/*
 * Handles inbound AS1, AS2 and AS3 business messages and their MDN reports. Each call first
 * registers the incoming object as an inbound record, identifies sender, receiver and agreement,
 * and decides duplicate or in-progress handling from the status already stored for the same
 * message ID. Business messages then go through decryption, decompression, signature check and MIC
 * calculation, have their headers and payload written to a per-message work folder, are handed to
 * the ReceiveFromListener, and are answered with a positive or negative MDN registered as an
 * outbound ACK record. Reports are signature-checked, compared with the stored MDN data of the
 * original outbound message and turned into an XpAcknowledgment file. The incoming-object, record,
 * partner and flag fields carry one message's state, so createXPMessage must run before every
 * later step; subclasses supply partner identification, report construction, the digest calculator
 * and packaging validation.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.as.AS1Message;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASObject;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.ASReportException;
import de.seldadex.xmlpipe.as.FatalASProcessingException;
import de.seldadex.xmlpipe.as.IAS2Object;
import de.seldadex.xmlpipe.as.IAS3Object;
import de.seldadex.xmlpipe.as.MDNParameters;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.mail.DispositionNotification;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageExistsException;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.ASPackager;
import de.seldadex.xmlpipe.messenger.transport.MDNData;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEUnknownSignCertificateExeption;
import de.seldadex.xmlpipe.security.smime.SMIMEValidationException;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifyResult;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.internet.MimeUtility;
import jakarta.xml.bind.JAXBException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;
import org.springframework.util.FileSystemUtils;

/**
 * Base class with common functionality required by concrete AS1/2/3 processors.
 * <p>
 * The sender of the AS message/report is always the receiver of the MDN
 * and the other way around.
 */
abstract class ASProcessor implements IASProcessor {

    /**
     * Only assigned by setLogger; every processing path logs through it unconditionally, so
     * setLogger has to be called before processMessage or processReport.
     */
    private Logger _log;
    private final Agreements _agreements;
    private final MessengerConfig _messengerConfig;
    protected final Profiles _profiles;
    private final ReceiveFromListener _receiveFromListener;
    private final ReferenceDateTask _referenceDate;
    /**
     * Message or report currently handled; decryptMessage, decompressMessage and verifySignature
     * each replace its MIME part with the unwrapped content, so every later step works on the
     * innermost layer reached so far.
     */
    protected ASObject _incomingMessage;
    /**
     * Internal record of the incoming object, rebuilt by createXPMessage on each call; its
     * database ID, agreement, communication and work folder are read by all later steps and by the
     * error paths.
     */
    protected XpMessage _xpMessage;
    /**
     * Both partners are set in createXPMessage from the subclass's identification; verifySignature
     * takes the sender's certificates and decryptMessage the receiver's keys from these profiles.
     */
    private CppPartner _sender;         // sender of the ASMessage (aka the partner sending the ASMessage and receiving the ACK)
    private CppPartner _receiver;       // receiver of the ASMessage (aka the partner receiving the ASMessage and sending the ACK)
    /**
     * Starts false and becomes true as soon as decryptMessage or verifySignature replaces the MIME
     * part; calculateMIC only logs it here, and being protected it is readable by the subclass's
     * digest calculator setup.
     */
    protected boolean _includeHeaderInDigestCalculation;

    protected final MessengerLog _messengerLog;
    private final MessageDAO _messageDAO;
    private final FileRefDAO _fileRefDAO;
    private final MDNDataDAO _mdnDataDAO;
    protected final IFolders _folders;
    private final IdGenerator _idGenerator;
    private final ArchiveProcessor _archiveProcessor;
    protected final CertificateUtility _certificateUtility;
    private final ErrorNotificationService _errorNotificationService;
    private final SMIMEVerifier _smimeVerifier;
    private final SMIMEDecrypter _smimeDecrypter;
    private final SMIMEDecompressor _smimeDecompressor;
    private final RegistryProfileUpdater _registryProfileUpdater;

    /**
     * True when the stored status marks this ID as still queued or already done (see
     * createXPMessage), or when handleMDN finds the original message already at status 3; messages
     * then get a positive MDN without delivery, reports stop before delivery, and handleException
     * leaves the stored status untouched.
     */
    private boolean _ignoreDuplicate = false;
    /**
     * Set when the stored status of the same message ID is none of 0, 2, 3 or 4; processMessage
     * then returns no MDN and processReport returns at once.
     */
    private boolean _inProcessing = false;
    /**
     * Set by decompressMessage once a compressed layer was removed; checkDecompressionIsRequired
     * compares it with the /CompressMessage option.
     */
    private boolean _decompressed = false;
    /**
     * Receives the work folder contents in the error paths before the local folder is deleted.
     */
    private final MessageWorkDataDAO messageWorkDataDAO;

    /**
     * Only stores the collaborators; the per-message state is filled later by createXPMessage, and
     * header inclusion in the digest starts disabled until an S/MIME layer is removed.
     */
    public ASProcessor(final Agreements agreements,
                       final MessengerConfig messengerConfig,
                       final Profiles profiles,
                       final ReceiveFromListener receiveFromListener,
                       final ReferenceDateTask referenceDate,
                       final MessengerLog messengerLog,
                       final MessageDAO messageDAO,
                       final FileRefDAO fileRefDAO,
                       final MDNDataDAO mdnDataDAO,
                       final IFolders folders,
                       final IdGenerator idGenerator,
                       final ArchiveProcessor archiveProcessor,
                       final CertificateUtility certificateUtility,
                       final ErrorNotificationService errorNotificationService,
                       final SMIMEVerifier smimeVerifier,
                       final SMIMEDecrypter smimeDecrypter,
                       final SMIMEDecompressor smimeDecompressor,
                       final RegistryProfileUpdater registryProfileUpdater,
                       final MessageWorkDataDAO messageWorkDataDAO) {
        _agreements = agreements;
        _messengerConfig = messengerConfig;
        _profiles = profiles;
        _receiveFromListener = receiveFromListener;
        _referenceDate = referenceDate;
        _messengerLog = messengerLog;
        _messageDAO = messageDAO;
        _fileRefDAO = fileRefDAO;
        _mdnDataDAO = mdnDataDAO;
        _folders = folders;
        _idGenerator = idGenerator;
        _archiveProcessor = archiveProcessor;
        _certificateUtility = certificateUtility;
        _errorNotificationService = errorNotificationService;
        _smimeVerifier = smimeVerifier;
        _smimeDecrypter = smimeDecrypter;
        _smimeDecompressor = smimeDecompressor;
        _registryProfileUpdater = registryProfileUpdater;
        this.messageWorkDataDAO = messageWorkDataDAO;
        _includeHeaderInDigestCalculation = false;
    }

    @Override
    public void setLogger(Logger log) {
        _log = log;
    }

    /**
     * Identifies the sender of the message according to the AS version in use
     *
     * @return sender of the message
     */
    protected abstract CppPartner identifySender() throws ASException;

    /**
     * Identifies the receiver of the message according to the AS version in use
     *
     * @return receiver of the message
     */
    protected abstract CppPartner identifyReceiver() throws ASException;

    /**
     * Creates a positive disposition notification according to the AS version in use
     *
     * @param description arbitrary description text
     * @return positive disposition notification
     */
    protected abstract ASReport createOkReport(final String description);

    /**
     * Create a plain positive MDN (response to a packaging envelope).
     * <p>
     * The result of the processing is not used.
     *
     * @param description description
     * @return the created MDN or null in case of errors.
     */
    protected ASReport createPositiveMDN(final String description) {
        // The subclass builds the report; registerReport stores it as a new outbound ACK record
        // with its files, and only after that succeeds is the log entry written that links the
        // inbound record with the report.
        final ASReport report = createOkReport(description);

        try {
            registerReport(report);
            _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OK_CREATED,
                    _xpMessage.getDatabaseId(),
                    report.getMessageId(),
                    report.getXpMessage().getMessageId(),
                    report.getXpMessage().getDatabaseId(),
                    false);
            return report;
        } catch (CommunicationNotFoundException | ASReportException | DbException | JAXBException | IOException | MessagingException e) {
            // Any failure yields null, so processMessage returns no MDN; the inner block logs on
            // the report's own record and marks it failed, and any exception raised there is
            // swallowed so that the null return still happens.
            _log.error("Could not create positive MDN. " + e, e);
            try {
                long databaseId = report.getXpMessage().getDatabaseId();
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OK_CREATED,
                        _xpMessage.getDatabaseId(),
                        report.getMessageId(),
                        report.getXpMessage().getMessageId(),
                        report.getXpMessage().getDatabaseId(),
                        false);
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR, databaseId,
                        "Could not create positive MDN. " + e.getMessage());
                _messageDAO.updateMessageStatus(databaseId, report.getMessageId(), MessageDAO.MSTATUS_FAILED);
            } catch (Exception e1) {
                // ignore
            }
            return null;
        }
    }

    /**
     * Creates an error disposition notification according to the AS version in use
     *
     * @param modifier            disposition modifier
     * @param modifierExtension   error modifier extension
     * @param description         description
     * @param additionalStatusTxt status text elements which should be appended to the disposition
     * @return error disposition notification
     */
    protected abstract ASReport createErrorReport(final ASReport.DispositionModifier modifier,
                                                  final ASReport.DispositionModifierExtension modifierExtension,
                                                  final String description,
                                                  final List<String> additionalStatusTxt);

    /**
     * Same registration and logging sequence as createPositiveMDN, but with the subclass's error
     * report and the error log code; returns null when registration fails.
     */
    protected ASReport createNegativeMDN(final ASReport.DispositionModifier modifier,
                                         final ASReport.DispositionModifierExtension modifierExtension,
                                         final String description,
                                         final List<String> additionalStatusTxt) {
        final ASReport report = createErrorReport(modifier, modifierExtension, description, additionalStatusTxt);
        try {
            registerReport(report);
            _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_ERROR_CREATED,
                    _xpMessage.getDatabaseId(),
                    report.getMessageId(),
                    report.getXpMessage().getMessageId(),
                    report.getXpMessage().getDatabaseId(),
                    false);

            return report;
        } catch (CommunicationNotFoundException | ASReportException | DbException | JAXBException | IOException | MessagingException e) {
            _log.error("Could not create negative MDN. " + e, e);
            try {
                long databaseId = report.getXpMessage().getDatabaseId();
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_ERROR_CREATED,
                        _xpMessage.getDatabaseId(),
                        report.getMessageId(),
                        report.getXpMessage().getMessageId(),
                        report.getXpMessage().getDatabaseId(),
                        false);
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR, databaseId,
                        "Could not create negative MDN. " + e.getMessage());
                _messageDAO.updateMessageStatus(databaseId, report.getMessageId(), MessageDAO.MSTATUS_FAILED);
            } catch (Exception e1) {
                // ignore
            }
            return null;
        }
    }

    /**
     * Receives the calculator name that calculateMIC derives through
     * MDNParameters.getDigestAlgorithm from the normalized MIC algorithm.
     */
    protected abstract MessageDigestCalculator createMessageDigestCalculator(final String digestCalculator)
            throws de.seldadex.xmlpipe.security.SecurityException;

    /**
     * createXPMessage has to run first: it registers the record, identifies partners and sets the
     * duplicate flags, and it throws FatalASProcessingException when the message ID is blank or
     * the partners cannot be identified.
     */
    @Override
    public ASReport processMessage(final ASMessage incomingMessage, final String protocol) throws FatalASProcessingException, DbException {
        createXPMessage(incomingMessage, protocol);
        // A message already being processed elsewhere gets no MDN; this return lies before the
        // try, so cleanupTempFiles is not called on this path.
        if (_inProcessing) {
            // quick fail
            return null;
        }

        // Temporary files of the incoming message are removed on every outcome of the S/MIME and
        // payload processing, including a thrown exception.
        try {
            return processSMIME();
        } finally {
            incomingMessage.cleanupTempFiles();
        }
    }

    /**
     * Check if message should/must be decompressed and was not decompressed.
     */
    private void checkDecompressionIsRequired() throws ASException {
        // An absent option means compression is not required; Boolean.parseBoolean treats any
        // value other than a case-insensitive true as false, so only that value can make an
        // uncompressed message fail.
        try {
            final String option = _xpMessage.getCommunication().getPackagingOptionValue("/CompressMessage");
            if (!_decompressed && Boolean.parseBoolean(option)) {
                throw new ASException(43000,
                        "Message should be compressed, but is not compressed.");
            }
        } catch (OptionNotFoundException e) {
            // option not configured
            _log.debug(e.getMessage(), e);
        }
    }

    /**
     * Unwraps the S/MIME layers in a fixed order: decrypt, decompress, verify signature, MIC for
     * signed messages, decompress again, check required compression, MIC for unsigned messages,
     * then payload delivery. The first failing stage returns a negative MDN through
     * handleException with its own log code and disposition extension, and later stages are
     * skipped. For example an encrypted message that was compressed and then signed loses its
     * envelope in decryptMessage, the first decompression finds nothing, the signature check
     * strips the signature, the MIC is taken, and the second decompression unpacks the content.
     */
    private ASReport processSMIME() {
        // decrypt message
        try {
            decryptMessage();
        } catch (ASException ase) {
            return handleException(ase,
                    536,
                    ASReport.DispositionModifierExtension.ERROR_DECRYPTION_FAILED);
        }
        // decompress message
        try {
            decompressMessage();
        } catch (ASException ase) {
            return handleException(ase,
                    538,
                    ASReport.DispositionModifierExtension.ERROR_DECOMPRESSION_FAILED);
        }
        // check signature
        try {
            checkSignature();
        } catch (ASException ase) {
            return handleException(ase,
                    534,
                    ASReport.DispositionModifierExtension.ERROR_AUTH_FAILED);
        }
        // For signed messages the MIC is taken right after verification, over the content the
        // signature covered, before any compression inside the signature is removed.
        if (_incomingMessage.wasSigned()) {
            // calculate MIC value
            try {
                calculateMIC();
            } catch (ASException ase) {
                return handleException(ase,
                        527,
                        ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR);
            }
        }
        // decompress message (compression may follow the signature)
        try {
            // This second pass catches compression applied before signing; when the part is no
            // longer compressed it only logs.
            decompressMessage();
        } catch (ASException ase) {
            return handleException(ase,
                    538,
                    ASReport.DispositionModifierExtension.ERROR_DECOMPRESSION_FAILED);
        }

        // check if decompression was required
        try {
            // Only after both decompression passes is it known whether a compressed layer was
            // present at all.
            checkDecompressionIsRequired();
        } catch (ASException ase) {
            return handleException(ase,
                    538,
                    ASReport.DispositionModifierExtension.ERROR_DECOMPRESSION_FAILED);
        }


        // Unsigned messages have no signed content to digest, so their MIC is taken over the fully
        // unwrapped part.
        if (!_incomingMessage.wasSigned()) {
            // calculate MIC value
            try {
                calculateMIC();
            } catch (ASException ase) {
                return handleException(ase,
                        527,
                        ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR);
            }
        }

        // All S/MIME layers are gone at this point; payload storage and delivery follow.
        return processMessage();
    }

    /**
     * Shared failure path for business messages: logs with the given code, notifies the adapter
     * with a packaging error, moves the work folder into the database, archives the files, marks
     * the record failed unless it counts as duplicate, and returns a negative MDN carrying the
     * exception text as additional status.
     */
    private ASReport handleException(final ASException ase, int messengerLogCode,
                                     ASReport.DispositionModifierExtension extension) {
        _log.error("Unable to process incoming message. Aborting. " + ase.getMessage(), ase);
        _messengerLog.log2db(messengerLogCode, _xpMessage.getDatabaseId(),
                "Unable to process incoming message. Aborting. " + ase.getMessage());
        final String description = "Incoming message could not be processed.";

        notifyAdapter(ErrorNotificationResult.ErrorType.PACKAGING_ERROR,
                ase.getMessage());

        // cleanup
        try {
            // The delete sits in the same try as the upload, so when the upload throws DbException
            // the local folder is kept.
            messageWorkDataDAO.uploadDirectoryToDB(_xpMessage.getDatabaseId(), _xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(_xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", _xpMessage.getDatabaseId(), e.getMessage());
        }
        // Archiving runs whether or not the upload succeeded.
        _archiveProcessor.sendFilesToArchive(_xpMessage.getDatabaseId(), true);
        // Duplicates keep the status of the earlier queued or processed record.
        if (!_ignoreDuplicate) {
            try {
                _messageDAO.updateMessageAndStatus(_xpMessage, MessageDAO.MSTATUS_FAILED);
            } catch (DbException e) {
                _log.error("Could not update status for an AS report: " + e.getMessage(), e);
            }
        }

        return createNegativeMDN(ASReport.DispositionModifier.ERROR,
                extension,
                description,
                Collections.singletonList(ase.getMessage()));
    }

    /**
     * Reports whose ID is already in process, and duplicates (stored status 2, or status 3, which
     * for reports counts as duplicate regardless of configuration), are dropped without any
     * further processing or reply.
     */
    @Override
    public void processReport(final ASReport report, final String protocol) throws FatalASProcessingException, DbException {
        createXPMessage(report, protocol);
        if (_inProcessing) {
            return;
        }
        // no smime packaging processing on reports -> check is handled in #processReport(_)
        if (_ignoreDuplicate) {
            return;
        }
        report.setMessengerLog(_messengerLog);
        processReport(report);
    }

    /**
     * Stores the MDN to the file-system.
     */
    private void storeMDN(ASReport report, final XpMessage xpMessage) throws ASReportException, IOException, MessagingException {
        // store MDN object
        File workFolder = null;
        final String databaseId = String.valueOf(xpMessage.getDatabaseId());
        // Inbound reports land in the inbound work folder of their own record, MDNs created here
        // in the outbound work folder of the new ACK record.
        if (xpMessage.isInbound()) {
            workFolder = new File(_folders.getWorkInboundFolder(), databaseId);
        } else {
            workFolder = new File(_folders.getWorkOutboundFolder(), databaseId);
        }
        if (!workFolder.exists()) {
            workFolder.mkdirs();
        }
        // Files.newOutputStream without options creates or truncates the file, so a second call
        // for the same record replaces headers.txt; processReport and handleMDN both write it for
        // an inbound report, and storePackagingEnvelope uses the same file name for messages.
        File mdnFile = new File(workFolder, "headers.txt");
        _log.debug("Storing MDN data to: " + mdnFile.getAbsolutePath());

        try (OutputStream mdnOut = new BufferedOutputStream(Files.newOutputStream(mdnFile.toPath()))) {
            final MimePart mimePart = report.getReportMimePart();
            mimePart.writeTo(mdnOut);
            mdnOut.flush();
        }
    }

    /**
     * Builds the record from the incoming object, registers it or finds the existing one,
     * identifies partners and agreement, copies selected headers into processing directives and
     * sets the duplicate and in-processing flags from the stored status; both public entry points
     * call it first.
     */
    private void createXPMessage(final ASObject object, final String protocol) throws FatalASProcessingException, DbException {

        final boolean isASMessage = object instanceof ASMessage;
        _incomingMessage = object;
        _xpMessage = new XpMessage();
        _xpMessage.setMessagePackaging(_incomingMessage.getPackagingName());
        _xpMessage.setProtocol(protocol);
        _xpMessage.setInboundMessage(true);
        _xpMessage.setMessageTimestamp(_referenceDate.getReferenceDate());
        String messageId = _incomingMessage.getMessageId();
        // A blank ID (null or only whitespace) aborts a business message with a fatal error, while
        // a report gets a generated ID so it can still be registered.
        if (messageId == null || messageId.trim().length() == 0) {
            if (object instanceof ASMessage) {
                // we really dont have something to do here
                throw new FatalASProcessingException(-1, "No Message Id found.");
            } else {
                // for reports we generate it our own.
                messageId = _idGenerator.generateMessageId();
            }
        }
        _xpMessage.setMessageId(messageId);
        // A message starts its own conversation; a report joins the conversation of the message it
        // acknowledges, taken from the MDN's original message ID, which is why the reference ID is
        // set before the conversation ID is copied from it.
        if (isASMessage)
            _xpMessage.setConversationId(messageId);
        else {
            // reference is set BEFORE conversation id ;-)
            _xpMessage.setReferenceId(((ASReport) _incomingMessage).getMDN().getOriginalMessageID());
            _xpMessage.setConversationId(_xpMessage.getReferenceId());
        }
        // Provisional values from the headers; they are replaced by the identified partners' local
        // IDs further down.
        _xpMessage.setSenderLocalId(_incomingMessage.getFrom());
        _xpMessage.setReceiverLocalId(_incomingMessage.getTo());
        // Only business messages carry MDN request parameters.
        if (isASMessage) {
            _xpMessage.setAckRequested(((ASMessage) _incomingMessage).isMDNRequested());
            _xpMessage.setSyncReplyRequested(((ASMessage) _incomingMessage).getMDNParameters().isSyncReplyRequested());
        }
        _xpMessage.setMessengerId(_messengerConfig.getMessengerId());

        int messageStatus;
        // A new record gets status 0; when the ID is already registered, the stored inbound status
        // and database ID are looked up instead.
        if (registerMessage(_xpMessage)) {
            messageStatus = 0;
        } else {
            messageStatus = getMessageStatus();
            // Direction 1 stands for inbound, the same value getMessageStatus queries.
            int direction = _xpMessage.isInbound() ? 1 : 0;
            _xpMessage.setDatabaseId(_messageDAO.getMessageDataID(_xpMessage.getMessageId(), direction));
            // A record left at status 4 is moved to in-process by an update that passes the
            // expected old status; if nothing was updated the stored status was no longer 4, so it
            // is read again and drives the decision below.
            if (messageStatus == 4) {
                // try to update the status only if the old state was a processing error
                boolean updated = _messageDAO.updateMessageStatus(_xpMessage.getDatabaseId(), messageStatus,
                        MessageDAO.MSTATUS_IN_PROCESS);
                if (!updated) {
                    messageStatus = getMessageStatus();
                }
            }
        }

        // Label for the receive log entry, e.g. " AS2 " plus the version reported by the object,
        // followed by " via " and the protocol.
        String versionIdentifier = " unknown";
        if (_incomingMessage instanceof IAS3Object) {
            versionIdentifier = " AS3 " + ((IAS3Object) object).getAS3Version();
        } else if (_incomingMessage instanceof IAS2Object) {
            versionIdentifier = " AS2 " + ((IAS2Object) object).getAS2Version();
        } else if (_incomingMessage instanceof AS1Message) {
            versionIdentifier = " AS1";
        }
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVED, _xpMessage.getDatabaseId(),
                versionIdentifier + " via " + _xpMessage.getProtocol());
        // Identification runs before the duplicate decision, so a message from an unknown partner
        // fails even when its ID was seen before.
        try {
            // security check - the to/from headers are used, so these MUST
            // be secured.
            // 1. identify the sender of the message.
            _sender = identifySender();
            if (_log.isDebugEnabled() && (_sender != null)) {
                _log.debug("sender: {}", _sender.getLocalId());
            }
            _xpMessage.setSenderLocalId(_sender.getLocalId());
            _xpMessage.setSenderInternalId(_sender.getInternalId());
            // 2. identify the receiver of the message.
            _receiver = identifyReceiver();
            if (_log.isDebugEnabled() && (_receiver != null)) {
                _log.debug("receiver: {}", _receiver.getLocalId());
            }
            _xpMessage.setReceiverLocalId(_receiver.getLocalId());
            _xpMessage.setReceiverInternalId(_receiver.getInternalId());
            // sets agreement, partners and communication of the message
            identifyAgreement();
            // take over the original filename if the sender supplied one
            String[] originalFilenames = _incomingMessage.getInternetHeaders().getHeader("X-Original-Filename");
            // Only the first X-Original-Filename value is used; MimeUtility.decodeText resolves
            // RFC 2047 encoded words, and on an unsupported charset the raw value is kept.
            if ((originalFilenames != null) && (originalFilenames.length > 0)) {
                String originalFilename = originalFilenames[0];
                if (StringUtils.isNotBlank(originalFilename)) {
                    String decoded = "";
                    try {
                        decoded = MimeUtility.decodeText(originalFilename);
                    } catch (UnsupportedEncodingException ex) {
                        _log.error(ex);
                        decoded = originalFilename;
                    }
                    _xpMessage.setProcessingDirective("OriginalFilename",
                            decoded.trim());
                    if (_log.isTraceEnabled()) {
                        _log.trace("Set processing directive {} to {}", "OriginalFilename", originalFilename);
                    }
                }
            }
            // Remote address, forwarding chain and user agent are copied, first value only, into
            // processing directives named X-RemoteAddress, X-ForwardedFor and X-UserAgent; a
            // header read error inside the lambda is only logged because the lambda cannot throw
            // the checked MessagingException.
            Optional.ofNullable(object
                            .getInternetHeaders()
                            .getHeader("X-Remote-Address"))
                    .ifPresent(values -> {
                        if (values.length > 0) {
                            try {
                                _xpMessage.setProcessingDirective(
                                        "X-RemoteAddress",
                                        object.getInternetHeaders()
                                                .getHeader("X-Remote-Address")[0]);
                            } catch (MessagingException headerException) {
                                _log.warn(headerException.getMessage());
                            }
                        }
                    });
            Optional.ofNullable(object
                            .getInternetHeaders()
                            .getHeader("X-Forwarded-For"))
                    .ifPresent(values -> {
                        if (values.length > 0) {
                            try {
                                _xpMessage.setProcessingDirective(
                                        "X-ForwardedFor",
                                        object.getInternetHeaders()
                                                .getHeader("X-Forwarded-For")[0]);
                            } catch (MessagingException headerException) {
                                _log.warn(headerException.getMessage());
                            }
                        }
                    });
            Optional.ofNullable(object
                            .getInternetHeaders()
                            .getHeader("User-Agent"))
                    .ifPresent(values -> {
                        if (values.length > 0) {
                            try {
                                _xpMessage.setProcessingDirective(
                                        "X-UserAgent",
                                        object.getInternetHeaders()
                                                .getHeader("User-Agent")[0]);
                            } catch (MessagingException headerException) {
                                _log.warn(headerException.getMessage());
                            }
                        }
                    });
            // eliminate potential duplicates - by configuration we have to check this case
            boolean duplicateElimination;
            // A missing option means no duplicate elimination.
            try {
                final String duplString = _xpMessage.getCommunication().getPackagingOptionValue("/DuplicateElimination");
                duplicateElimination = Boolean.parseBoolean(duplString);
            } catch (OptionNotFoundException e) {
                // NOP - default = false
                duplicateElimination = false;
            }
            // Decision by stored status: 0 (new) and 4 (earlier processing error) are processed
            // normally; 2 (still in the inbound queue) is a duplicate; 3 (processed earlier) is a
            // duplicate for every report, and for a message only with /DuplicateElimination set to
            // true, otherwise it is processed again; any other status marks the ID as in process
            // and returns without touching the record. For example a message arriving again at
            // status 3 without the option is delivered a second time.
            if ((messageStatus == 0) || (messageStatus == 4)) {
                // new message or earlier processing error
                _ignoreDuplicate = false;
                _inProcessing = false;
            } else if (messageStatus == 2) {
                _ignoreDuplicate = true;
                _inProcessing = false;
                _log.warn("Message is currently in the inbound queue.");
            } else if (messageStatus == 3) {
                if (duplicateElimination || (object instanceof ASReport)) {
                    // a message with the same ID was successfully processed earlier
                    _ignoreDuplicate = true;
                    _inProcessing = false;
                } else {
                    _ignoreDuplicate = false;
                    _inProcessing = false;
                }
            } else {
                _log.info("Message received which is currently being processed:{} (status:{})", _xpMessage.getMessageId(),
                        messageStatus);
                _inProcessing = true;
                return;
            }
            if (_ignoreDuplicate) {
                _log.warn("Ignored duplicate message.");
                _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, _xpMessage.getDatabaseId(), null);
            } else {
                // Only non-duplicates get the record rewritten with the identified partners,
                // agreement and directives.
                _messageDAO.updateMessage(_xpMessage);
            }
        } catch (ASException ase) {
            // Identification failures end without MDN: the record is marked failed unless it
            // counts as duplicate, and a fatal exception goes to the caller.
            _log.fatal("Unable to process incoming message. Aborting.", ase);
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, _xpMessage.getDatabaseId(),
                    "Unable to identify communication partners. " + ase.getMessage());
            if (!_ignoreDuplicate) {
                _messageDAO.updateMessageStatus(_xpMessage.getDatabaseId(), _xpMessage.getMessageId(),
                        MessageDAO.MSTATUS_FAILED);
            }
            throw new FatalASProcessingException(45001, "Unable to identify communication partners. "
                    + ase.getMessage());
        } catch (MessagingException e) {
            throw new FatalASProcessingException(-1, "Could not read message headers.", e);
        }
    }

    /**
     * Processes an inbound MDN: stores its headers in the record's work folder, marks the record
     * as ACK, checks the signature, compares the MDN with the original outbound message in
     * handleMDN and delivers the acknowledgment to the listener unless it is a duplicate. Failures
     * are logged on the report's record and, when known, on the original message's record, and the
     * work folder is moved to the database and archived.
     */
    private void processReport(final ASReport report) {

        try {
            File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(_xpMessage.getDatabaseId()));
            workFolder.mkdirs();
            _xpMessage.setCurrentContentReferenceFolder(workFolder);
            // first step: update database in any cases.
            try {
                _messageDAO.updateMessageFolder(_xpMessage.getDatabaseId(), workFolder);
                _log.debug("Storing message header data.");
                storeMDN(report, _xpMessage);
            } catch (Exception me) {
                throw new ASException(43005, "Could not write MDN to headers.txt.", me);
            }
            // These settings must precede checkSignature, which switches to the MDN signing rules
            // once the record is an ACK.
            _xpMessage.setIsAck(true);
            _xpMessage.setMessageType("ACK");
            _xpMessage.setMessageVersion("2.1");
            _xpMessage.setSchemaSet("callalor");
            // check the signature before handling the MDN
            try {
                // A signature error is fully handled by actOnSignatureErrorOfMDN and ends
                // processing without an exception.
                checkSignature();
            } catch (ASException ase) {
                String errorMessage = ase.getMessage();
                actOnSignatureErrorOfMDN(errorMessage);
                return;
            }
            // the MDN is verified in this step

            handleMDN(report);

            // handleMDN sets this when the original message already reached status 3; the report
            // is then recorded as OK without being delivered.
            if (_ignoreDuplicate) {
                _log.warn("Ignored duplicate message.");
                _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, _xpMessage.getDatabaseId(), null);
                // duplicate - possibly the second notification
                setOkStatusForReportMessageInDB();
                return;
            }
            _receiveFromListener.handleMessage(_xpMessage);
        } catch (ASException ase) {
            _log.fatal("Unable to process incoming message. Aborting.", ase);
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, _xpMessage.getDatabaseId(),
                    "Unable to process incoming message. Aborting. " + ase.getMessage());
            // A reference database ID above -1 means the original message was found, so the
            // failure is also logged on its record with a link to this report.
            if (_xpMessage.getReferenceDatabaseId() > -1) {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED,
                        _xpMessage.getReferenceDatabaseId(),
                        _xpMessage.getMessageId(),
                        _xpMessage.getMessageId(),
                        _xpMessage.getDatabaseId(),
                        _xpMessage.isInbound());
            }
            try {
                messageWorkDataDAO.uploadDirectoryToDB(_xpMessage.getDatabaseId(),
                        _xpMessage.getCurrentContentReferenceFolder());
                FileSystemUtils.deleteRecursively(_xpMessage.getCurrentContentReferenceFolder());
            } catch (DbException e) {
                _log.error("Couldn't upload message folder for {} to database: {}", _xpMessage.getDatabaseId(), e.getMessage());
            }
            _archiveProcessor.sendFilesToArchive(_xpMessage.getDatabaseId(), true);
            _messageDAO.updateMessageStatus(_xpMessage.getDatabaseId(), _xpMessage.getMessageId(),
                    MessageDAO.MSTATUS_FAILED);
        }
    }

    /**
     * Persists the record and then sets it OK; database errors are ignored, leaving the status as
     * it was.
     */
    private void setOkStatusForReportMessageInDB() {
        try {
            _messageDAO.updateMessage(_xpMessage);
            _messageDAO.updateMessageStatus(_xpMessage.getDatabaseId(), _xpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
        } catch (DbException e) {
            // ignored
        }
    }

    /**
     * Failure path for MDNs with signature problems, also used by handleMDN for an unsigned
     * positive MDN where a signed one was requested: logs on both records, moves the work folder
     * to the database, archives and marks the report's record failed. Unlike processReport's error
     * path, the link on the original record carries the error text.
     */
    private void actOnSignatureErrorOfMDN(String errorMessage) {
        _log.error("Unable to process incoming message. Aborting. Cause: " + errorMessage);
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_VERIFICATION_FAILED, _xpMessage.getDatabaseId(),
                "Unable to process incoming message. Aborting. " + errorMessage);

        if (_xpMessage.getReferenceDatabaseId() > -1) {
            _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_ACK_COULD_NOT_BE_PROCESSED,
                    _xpMessage.getReferenceDatabaseId(),
                    errorMessage,
                    _xpMessage.getMessageId(),
                    _xpMessage.getDatabaseId(),
                    _xpMessage.isInbound());
        }
        try {
            // cleanup: upload to database, delete local folder, archive
            messageWorkDataDAO.uploadDirectoryToDB(_xpMessage.getDatabaseId(), _xpMessage.getCurrentContentReferenceFolder());
            FileSystemUtils.deleteRecursively(_xpMessage.getCurrentContentReferenceFolder());
        } catch (DbException e) {
            _log.error("Couldn't upload message folder for {} to database: {}", _xpMessage.getDatabaseId(), e.getMessage());
        }
        _archiveProcessor.sendFilesToArchive(_xpMessage.getDatabaseId(), true);
        _messageDAO.updateMessageStatus(_xpMessage.getDatabaseId(), _xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
    }

    /**
     * Stores the envelope, answers duplicates with a positive MDN, otherwise saves the payload,
     * hands the record to the listener and converts its results into an MDN. Returns null when the
     * listener returns null, or when it returns results but no MDN was requested.
     */
    private ASReport processMessage() {
        try {
            File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(_xpMessage.getDatabaseId()));
            workFolder.mkdirs();
            _xpMessage.setCurrentContentReferenceFolder(workFolder);
            // save the original packaging envelope data
            storePackagingEnvelope(workFolder);
            // Headers were stored before this check, so duplicates keep their envelope too; they
            // get a positive MDN without delivery.
            if (_ignoreDuplicate) {
                _log.debug("Creating OK MDN.");
                return createPositiveMDN("Duplicate message successfully processed.");
            }
            // download the message to disk. at this point all SMIME operations should be finished.
            handleMessage();
            final ProcessingResult[] result = _receiveFromListener.handleMessage(_xpMessage);
            // The cast holds because this path starts only from the public processMessage, which
            // takes an ASMessage; an empty result array yields a negative MDN even when none was
            // requested.
            if ((result != null) && (result.length > 0) && ((ASMessage) _incomingMessage).isMDNRequested()) {
                return createMDNFromProcessingResult(result);
            } else if ((result != null) && (result.length == 0)) {
                return createMDNforUnexpectedProcessingError();
            }
        } catch (ASException ase) {
            return handleException(ase,
                    527,
                    ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR);
        }
        return null;
    }

    /**
     * Used when the listener returned an empty result array: notifies the adapter with OTHER_ERROR
     * and returns a negative MDN.
     */
    private ASReport createMDNforUnexpectedProcessingError() {
        final String description = "No reply from receiving process.";
        notifyAdapter(ErrorNotificationResult.ErrorType.OTHER_ERROR, description);
        _log.error("No reply from receiving process.");
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, _xpMessage.getDatabaseId(),
                "No reply from receiving process. Aborting.");
        return createNegativeMDN(ASReport.DispositionModifier.ERROR,
                ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR,
                "Incoming message could not be processed.",
                List.of("No reply from receiving process."));
    }

    /**
     * Only the last result's code decides the outcome, while a negative MDN lists the descriptions
     * of all results; for example results [error, OK] give a positive MDN with the OK description,
     * and [OK, error] a negative MDN with both descriptions.
     */
    private ASReport createMDNFromProcessingResult(final ProcessingResult[] result) {
        if (result[result.length - 1].getResultCode() == ProcessingResult.OK) {
            _log.debug("Creating OK MDN.");
            return createPositiveMDN("Message successfully processed. " + result[result.length - 1].getDescription());
        } else {
            final List<ErrorNotificationResult> notifications = ProcessingResultToErrorNotificationResultConverter.mapResultsToNotificationCodes(result);
            _errorNotificationService.notifyAdapter(_xpMessage, notifications);
            _log.debug("Creating Error MDN.");
            return createNegativeMDN(ASReport.DispositionModifier.ERROR,
                    ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR,
                    "Incoming message could not be processed.",
                    extractDescriptions(result));
        }
    }

    /**
     * Records the work folder on the database record and writes the incoming Internet headers to
     * headers.txt; any failure becomes an ASException, which processMessage passes to
     * handleException for a negative MDN.
     */
    private void storePackagingEnvelope(final File workFolder) throws ASException {
        try {
            _messageDAO.updateMessageFolder(_xpMessage.getDatabaseId(), workFolder);
            _log.debug("Storing message header data.");
            File headersFile = new File(workFolder, "headers.txt");
            MimeMultipartUtils.writeHeadersFile(headersFile, _incomingMessage.getInternetHeaders());
        } catch (Exception ex) {
            throw new ASException(43005, "Could not write message headers.", ex);
        }
    }

    /**
     * Keeps the order and one entry per result, null descriptions included.
     */
    private List<String> extractDescriptions(final ProcessingResult[] processingResults) {
        List<String> result = new ArrayList<>(processingResults.length);
        for (ProcessingResult processingResult : processingResults) {
            result.add(processingResult.getDescription());
        }

        return result;
    }

    private void notifyAdapter(final ErrorNotificationResult.ErrorType code, final String description) {
        final List<ErrorNotificationResult> errorNotificationResults = new ArrayList<>(1);
        errorNotificationResults.add(new ErrorNotificationResult(code, description));
        _errorNotificationService.notifyAdapter(_xpMessage, errorNotificationResults);
    }

    /**
     * Checks the encryption state against the agreement: encrypted content needs an expected
     * algorithm and at least one receiver key, unencrypted content fails when encryption is
     * expected. The decrypter receives all of the receiver's keys; the MIME part is replaced and
     * headers are enabled for the digest before the used algorithm is compared, so a mismatch
     * fails after the content was already replaced. Library exceptions become ASExceptions with
     * the original as cause.
     */
    private void decryptMessage() throws ASException {
        try {
            final boolean encrypted = MimeMultipartUtils.isSMIMEEncrypted(_incomingMessage.getMimePart());
            final String expectedEncryptionAlgorithm = getEncAlgorithm();
            if (encrypted) {
                if (expectedEncryptionAlgorithm == null) {
                    throw new ASException(-1, "Message is encrypted, but decryption is disabled in agreement.");
                }

                final List<SignCertInfo> signCertInfos = _receiver.getAllKeys();
                _log.debug("Decrypting message");

                if (signCertInfos.isEmpty()) {
                    throw new ASException(43000,
                            "S/MIME decryption failed. No certificate for receiver is installed.");
                }

                final SMIMEDecrypter.SMIMEDecryptResult smimeDecryptResult = _smimeDecrypter.decryptMimeMessage(signCertInfos, _incomingMessage.getMimePart());

                _incomingMessage.setMimePart(smimeDecryptResult.getDecryptedContent());
                _includeHeaderInDigestCalculation = true;

                final String usedEncAlgorithm = smimeDecryptResult.getUsedAlgorithm();
                if (!expectedEncryptionAlgorithm.equals(usedEncAlgorithm)) {
                    final String errorMsg = "Message should be encrypted with '" + expectedEncryptionAlgorithm
                            + "' "
                            + "but '"
                            + usedEncAlgorithm
                            + "' was used by sender.";
                    throw new ASException(-1, errorMsg);
                }

                final String usingInfoText = _certificateUtility.toUsingInfoText(smimeDecryptResult.getUsedCertificate(), smimeDecryptResult.getUsedAlgorithm()
                        + " and certificate");

                _log.debug("Successfully decrypted S/MIME message " + usingInfoText);

                _messengerLog.log2db(LogMessageDAO.LOG_MSG_SMIME_DECRYPTION_OK, _xpMessage.getDatabaseId(), usingInfoText);
            } else if (expectedEncryptionAlgorithm != null) {
                throw new ASException(-1, "Message should be encrypted, but is not encrypted.");
            } else {
                _log.debug("Message is not S/MIME encrypted.");
            }
        } catch (IOException | SMIMEException | CMSException | MessagingException | NoSuchAlgorithmException e) {
            throw new ASException(-1, "Could not decrypt message: " + e.getMessage(), e);
        }
    }

    /**
     * /EncryptMessage must equal the exact string true (case-sensitive, unlike the
     * Boolean.parseBoolean checks elsewhere); otherwise, or without the option, null means no
     * encryption expected. A configured extended algorithm wins, with an /OAEP suffix extended by
     * _SHA1, so a value X/OAEP becomes X/OAEP_SHA1; without it DES_EDE3_CBC is expected.
     */
    private String getEncAlgorithm() {
        try {
            final String option = _xpMessage.getCommunication().getPackagingOptionValue("/EncryptMessage");
            if (!"true".equals(option)) {
                return null;
            }

            try {
                String encryptionAlgo = _xpMessage.getCommunication().getPackagingOptionValue("/EncryptMessage/ExtendedEncryptionAlgorithm");
                // OAEP algorithms are expected with the SHA1 suffix
                if (encryptionAlgo.endsWith("/OAEP")) {
                    encryptionAlgo += "_SHA1";
                }
                return encryptionAlgo;
            } catch (OptionNotFoundException onfe) {
                // ignored
            }

            return "DES_EDE3_CBC";
        } catch (OptionNotFoundException e) {
            return null;
        }
    }

    /**
     * Removes one compressed layer if present; processSMIME calls it twice, and a call on
     * uncompressed content only logs. Sizes are logged only when both are positive because
     * MimePart.getSize returns -1 when unknown, so the log text may be null. Known decompression
     * failures keep their cause; any other exception is logged and replaced by an ASException
     * without cause, while ASExceptions pass through unchanged.
     */
    private void decompressMessage() throws ASException {
        try {
            if (MimeMultipartUtils.isSMIMECompressed(_incomingMessage.getMimePart())) {
                _log.debug("Decompressing message.");

                try {
                    final MimeBodyPart compressedContent = _incomingMessage.getMimePart();
                    final int beforeSize = compressedContent.getSize();

                    final MimeBodyPart decompressedContent = _smimeDecompressor.decompressMimeMessage(_incomingMessage.getMimePart());
                    final int afterSize = decompressedContent.getSize();

                    _incomingMessage.setMimePart(decompressedContent);
                    _decompressed = true;

                    String  text = null;
                    if ((beforeSize > 0) && (afterSize > 0)) {
                        text = beforeSize + " bytes -> " + afterSize + " bytes";
                        _log.debug("Successfully decompressed S/MIME message: " + text);
                    } else {
                        _log.debug("Successfully decompressed S/MIME message.");
                    }
                    _messengerLog.log2db(LogMessageDAO.LOG_MSG_SMIME_DECOMPRESSION_OK, _xpMessage.getDatabaseId(), text);
                } catch (IllegalArgumentException e) {
                    throw new ASException(43000, "S/MIME decompression error.", e);
                } catch (SMIMEException se) {
                    throw new ASException(43000, "S/MIME decompression error.", se);
                } catch (CMSException ce) {
                    throw new ASException(43000, "S/MIME decompression error.", ce);
                }
            } else {
                _log.debug("Message is not S/MIME compressed.");
            }
        } catch (ASException asex) {
            throw asex;
        } catch (Exception e) {
            _log.error("unexpected error", e);
            throw new ASException(43000, "S/MIME Message could not be decompressed");
        }
    }

    /**
     * Checks the S/MIME signature of the message. Checks also if the used signature algorithm is allowed.
     */
    private void checkSignature() throws ASException {
        // For ACK records the MDN signing algorithm is expected, otherwise the business one; a
        // null business algorithm means the agreement does not sign messages.
        try {
            final boolean isSigned = MimeMultipartUtils.isSMIMESigned(_incomingMessage.getMimePart());
            final String expectedBusinessSignAlgorithm = getBuisnessSignAlgorithm();
            final String expectedMDNSignAlgorithm = getMDNSignAlgorithm();
            final String expectedSignAlgorithm;
            if (_xpMessage.isAck()) {
                expectedSignAlgorithm = expectedMDNSignAlgorithm;
            } else {
                expectedSignAlgorithm = getBuisnessSignAlgorithm();
            }

            // Signed content: an unexpected signature on an MDN only warns, while a signed
            // business message fails when the agreement disables signing.
            if (isSigned) {
                if (_xpMessage.isAck() && !isSignedMDNRequested()) {
                    _log.warn("Expected unsigned MDN, but it was signed.");
                }
                if (!_xpMessage.isAck() && (expectedBusinessSignAlgorithm == null)) {
                    throw new ASException(-1, "Message is signed, but signature is disabled in agreement.");
                }

                // processSMIME reads this flag to take the MIC before or after the second
                // decompression, and handleMDN to detect unsigned MDNs.
                _incomingMessage.setWasSigned(true);

                String usedCertificate = null;

                // the first try uses the known profile; an update from the registry is only tried for unknown certificates
                final CppPartner sender = _sender;
                // The stored profile is tried first; only an unknown or absent sender certificate
                // triggers a registry update and a second attempt.
                try {
                    usedCertificate = verifySignature(expectedSignAlgorithm, sender);
                } catch (SMIMEUnknownSignCertificateExeption e) {
                    usedCertificate = tryUpdateFromRegistryAndVerifyAgain(expectedSignAlgorithm, e);
                }

                _log.debug("S/MIME signature of the message successfully verified " + usedCertificate);

                _messengerLog.log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_VERIFIED_OK,
                        _xpMessage.getDatabaseId(),
                        usedCertificate);
            } else {
                // Unsigned content fails for business messages whose agreement signs, and for MDNs
                // when a signed MDN was requested; otherwise it is accepted.
                if (!_xpMessage.isAck() && (expectedBusinessSignAlgorithm != null)) {
                    throw new ASException(-1, "Message should be signed, but is not signed.");
                } else if (_xpMessage.isAck() && isSignedMDNRequested()) {
                    throw new ASException(-1, "Expected signed MDN, but it was unsigned.");
                }
                _log.debug("No S/MIME signature found.");
            }
        } catch (SMIMEValidationException e) {
            // Validation errors keep only their message, without cause; unexpected exceptions
            // below are logged and replaced by a generic ASException, while ASExceptions pass
            // through.
            throw new ASException(-1, e.getMessage());
        } catch (ASException asex) {
            throw asex;
        } catch (Exception e) {
            _log.error("unexpected error", e);
            throw new ASException(43000, "S/MIME Signature could not be validated");
        }
    }

    /**
     * Only profiles that came from the registry and allow automatic updates are refreshed; the
     * updated profile is used for one more verification, but _sender itself is not replaced. In
     * every other case, including a null update result, the original unknown-certificate exception
     * is rethrown.
     */
    private String tryUpdateFromRegistryAndVerifyAgain(String expectedSignAlgorithm,
                                                       SMIMEUnknownSignCertificateExeption e)
            throws ASException, SMIMEValidationException {
        if (_sender.isFromRegistry() && _sender.isAutoupdate()) {
            final CppPartner updated = _registryProfileUpdater.updateProfile(_sender);
            if (updated != null) {
                _log.debug("verifying signature with new certificates of updated profile");
                return verifySignature(expectedSignAlgorithm, updated);
            }
        }
        // update not successful
        throw e;
    }

    /**
     * An empty certificate set raises the unknown-certificate exception so that checkSignature can
     * attempt a registry update. Verification passes when the used algorithm equals the expected
     * one, or for an MDN when no algorithm is expected; the MIME part then becomes the signed body
     * and header inclusion in the digest is enabled. A mismatch throws with Response or Message in
     * the text depending on whether an ACK is checked.
     */
    private String verifySignature(final String expectedSignAlgorithm, final CppPartner sender)
            throws ASException, SMIMEValidationException {
        String usedCertificate;
        final Set<X509Certificate> listOfSenderCertificate = sender.getAllCertificates();
        if (listOfSenderCertificate.isEmpty()) {
            _log.trace("No certificate is installed for sender " + _sender);
            throw new SMIMEUnknownSignCertificateExeption(-1, "No certificate is installed for sender "
                    + _sender, new ArrayList<>());
        }
        _log.debug("Signature check");
        final SMIMEVerifyResult verifySignaturResult = _smimeVerifier.verifySignature(_incomingMessage.getMimePart(), listOfSenderCertificate);
        final String usedSignAlgorithm = verifySignaturResult.getSignatureAlgorithm();
        if ((_xpMessage.isAck() && (expectedSignAlgorithm == null))
                || expectedSignAlgorithm.equals(usedSignAlgorithm)) {
            _incomingMessage.setMimePart(verifySignaturResult.getBodyPart());
            usedCertificate = _certificateUtility.toUsingInfoText(verifySignaturResult.getSenderCertificate(),
                    usedSignAlgorithm + " and certificate");
            _includeHeaderInDigestCalculation = true;
            return usedCertificate;
        } else {
            final StringBuilder errorMsg = new StringBuilder();
            if (_xpMessage.isAck()) {
                errorMsg.append("Response");
            } else {
                errorMsg.append("Message");
            }
            errorMsg.append(" should be signed with '");
            errorMsg.append(expectedSignAlgorithm);
            errorMsg.append("' but '");
            errorMsg.append(usedSignAlgorithm);
            errorMsg.append("' was used by sender.");
            throw new ASException(-1, errorMsg.toString());
        }
    }

    /**
     * The communication is looked up for the reverse direction, from the current receiver to the
     * current sender, i.e. the settings of the original outbound message; any /RequestMDN value
     * except unsigned counts as a signed request, and a missing communication or option means no.
     */
    private boolean isSignedMDNRequested() {
        try {
            final Communication outboundCommunication = _xpMessage.getAgreement().getCommunication(_xpMessage
                    .getReceiverLocalId(), _xpMessage.getSenderLocalId());
            final String requestMDNValue = outboundCommunication.getPackagingOptionValue("/RequestMDN");
            return ((requestMDNValue != null) && !"unsigned".equals(requestMDNValue));
        } catch (CommunicationNotFoundException | OptionNotFoundException e) {
            return false;
        }
    }

    /**
     * The /SignMessage option is mapped by ASPackager.getSignAlgorithm; a missing option yields
     * null, meaning no signature expected.
     */
    private String getBuisnessSignAlgorithm() {
        try {
            final String option = _xpMessage.getCommunication().getPackagingOptionValue("/SignMessage");
            return ASPackager.getSignAlgorithm(option);
        } catch (OptionNotFoundException e) {
            return null;
        }
    }

    /**
     * The literal value Same as business signature and a missing option both fall back to the
     * business signing algorithm.
     */
    private String getMDNSignAlgorithm() {
        try {
            final String option = _xpMessage.getCommunication().getPackagingOptionValue("/SmimeMdnSignature");
            if ("Same as business signature".equals(option)) {
                return getBuisnessSignAlgorithm();
            } else {
                return ASPackager.getSignAlgorithm(option);
            }
        } catch (OptionNotFoundException onfe) {
            return getBuisnessSignAlgorithm();
        }
    }

    /**
     * Picks the first algorithm in the sender's list that normalizeMicAlgorithm recognizes; for
     * example {foo, SHA256, sha1} yields {sha-256, SHA256}. If none is recognized, the exception
     * text names all supplied values joined by commas, such as foo, bar; an empty array leaves
     * that list empty.
     */
    private String[] getSupportedMicAlgorithms(final String[] micAlgorithms) throws NoSuchAlgorithmException {

        final StringBuilder suppliedAlgorithmIdentifiers = new StringBuilder();

        // try to identify the used algorithm
        for (int i = 0; i < micAlgorithms.length; i++) {
            if (i > 0) {
                suppliedAlgorithmIdentifiers.append(", ");
            }
            final String micAlgorithm = micAlgorithms[i];
            suppliedAlgorithmIdentifiers.append(micAlgorithm);

            final String[] result = normalizeMicAlgorithm(micAlgorithm);
            if (result != null) {
                return result;
            }
        }

        throw new NoSuchAlgorithmException("Cannot identify algorithm by '" + suppliedAlgorithmIdentifiers + "'");
    }

    /**
     * Returns the canonical name paired with the spelling as given, or null when unknown; each
     * check matches exact spellings, so the order of the checks does not change the result.
     */
    private String[] normalizeMicAlgorithm(final String micAlgorithm) {
        String[] result = null;
        if (isSHA512(micAlgorithm)) {
            result = new String[]{"sha-512", micAlgorithm};
        } else if (isSHA384(micAlgorithm)) {
            result = new String[]{"sha-384", micAlgorithm};
        } else if (isSHA256(micAlgorithm)) {
            result = new String[]{"sha-256", micAlgorithm};
        } else if (isSHA224(micAlgorithm)) {
            result = new String[]{"sha-224", micAlgorithm};
        } else if (isSHA1(micAlgorithm)) {
            result = new String[]{"sha1", micAlgorithm};
        } else if (isMD5(micAlgorithm)) {
            result = new String[]{"md5", micAlgorithm};
        }

        return result;
    }

    /**
     * Accepts sha-512, SHA512 and SHA_512 in any letter case; the other SHA-2 checks below follow
     * the same three forms.
     */
    private boolean isSHA512(final String micAlgorithm) {
        return "sha-512".equalsIgnoreCase(micAlgorithm) || "SHA512".equalsIgnoreCase(micAlgorithm)
                || "SHA_512".equalsIgnoreCase(micAlgorithm);
    }

    private boolean isSHA384(final String micAlgorithm) {
        return "sha-384".equalsIgnoreCase(micAlgorithm) || "SHA384".equalsIgnoreCase(micAlgorithm)
                || "SHA_384".equalsIgnoreCase(micAlgorithm);
    }

    private boolean isSHA256(final String micAlgorithm) {
        return "sha-256".equalsIgnoreCase(micAlgorithm) || "SHA256".equalsIgnoreCase(micAlgorithm)
                || "SHA_256".equalsIgnoreCase(micAlgorithm);
    }

    private boolean isSHA224(final String micAlgorithm) {
        return "sha-224".equalsIgnoreCase(micAlgorithm) || "SHA224".equalsIgnoreCase(micAlgorithm)
                || "SHA_224".equalsIgnoreCase(micAlgorithm);
    }

    /**
     * For SHA-1 the accepted forms are sha1, SHA-1 and SHA_1, and the canonical name sha1 has no
     * hyphen.
     */
    private boolean isSHA1(final String micAlgorithm) {
        return "sha1".equalsIgnoreCase(micAlgorithm) || "SHA-1".equalsIgnoreCase(micAlgorithm)
                || "SHA_1".equalsIgnoreCase(micAlgorithm);
    }

    /**
     * MD5 accepts md5, MD-5 and MD_5 in any letter case.
     */
    private boolean isMD5(final String micAlgorithm) {
        return "md5".equalsIgnoreCase(micAlgorithm) || "MD-5".equalsIgnoreCase(micAlgorithm)
                || "MD_5".equalsIgnoreCase(micAlgorithm);
    }

    /**
     * A MIC is calculated only when the sender requested an MDN whose parameters mark both the
     * signed-receipt protocol and the MIC algorithm as required; otherwise nothing is set. The
     * casts hold because this runs only in the business-message path. The canonical name is mapped
     * to a calculator name, the subclass builds the calculator, and the Base64 digest is stored
     * together with the algorithm spelling the sender used. Security and unknown-algorithm
     * failures both become ASExceptions that processSMIME turns into a negative MDN.
     */
    private void calculateMIC() throws ASException {
        if (((ASMessage) _incomingMessage).isMDNRequested()
                && ((ASMessage) _incomingMessage).getMDNParameters().isSignedReceiptProtocolRequired()
                && ((ASMessage) _incomingMessage).getMDNParameters().isSignedReceiptMicAlgRequired()) {
            _log.debug("A signed MDN is requested - going to calculate the message digest");
            try {
                final String[] micAlgorithms = ((ASMessage) _incomingMessage).getMDNParameters().getSignedReceiptMicAlgValues();
                final String[] recognizedDigestAlgorithm = getSupportedMicAlgorithms(micAlgorithms);
                final String callalorLikeDigestAlgorithm = recognizedDigestAlgorithm[0];
                final String receivedDigestAlgorithm = recognizedDigestAlgorithm[1];
                final String digestAlgorithm = MDNParameters.getDigestAlgorithm(callalorLikeDigestAlgorithm);
                if (_log.isDebugEnabled()) {
                    _log.debug("Using '"
                            + callalorLikeDigestAlgorithm
                            + "' algorithm to calculate the digest. Include MIME headers in calculation: "
                            + _includeHeaderInDigestCalculation);
                }

                final MessageDigestCalculator mdc = createMessageDigestCalculator(digestAlgorithm);
                if (_log.isTraceEnabled()) {
                    _log.trace("base64-digest: {}", mdc.getDigestBase64());
                    _log.trace("binary-digest: 0x{}", new BigInteger(mdc.getDigest()).toString(16)); // hex
                }
                ((ASMessage) _incomingMessage).setMICValue(mdc.getDigestBase64(), receivedDigestAlgorithm);
            } catch (de.seldadex.xmlpipe.security.SecurityException se) {
                throw new ASException(43006, se);
            } catch (NoSuchAlgorithmException nsae) {
                throw new ASException(43006, nsae);
            }
        }
    }

    /**
     * Looks up by the incoming message ID with direction 1, the inbound direction used in
     * createXPMessage.
     */
    private int getMessageStatus() throws DbException {
        // the message is already registered - this might mean a duplicate appeared
        // find out the status of the message.
        return _messageDAO.getStatusOfMessage(_incomingMessage.getMessageId(), 1);
    }

    /**
     * Returns true for a newly inserted record and false when the ID already exists; any other
     * database error is logged and rethrown, aborting createXPMessage.
     */
    private boolean registerMessage(final XpMessage xpMessage) throws DbException {
        try {
            _messageDAO.registerMessage(xpMessage);
            return true;
        } catch (MessageExistsException e) {
            /** this was a duplicate message */
            return false;
        } catch (DbException e) {
            _log.fatal("Error while registering Message: {}", e.getMessage());
            throw e;
        }
    }

    /**
     * The agreement is looked up by the own (receiver) and partner (sender) local IDs; both
     * partner profiles are loaded and the communication for the sender-to-receiver direction is
     * selected before validateSupportedPackager runs, because it needs the communication. Lookup
     * failures become ASExceptions, which createXPMessage turns into a fatal error.
     */
    private void identifyAgreement() throws ASException {
        try {
            final Agreement agreement = _agreements.getAgreement(_receiver.getLocalId(), _sender.getLocalId(),
                    true);
            _xpMessage.setAgreement(agreement);
            _xpMessage.setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));
            _xpMessage.setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(),
                    true));
            _xpMessage.setCommunication(agreement.getCommunication(_sender.getLocalId(), _receiver.getLocalId()));
            validateSupportedPackager(_xpMessage); // scope:  needs communication
            _xpMessage.setAdapterId(_xpMessage.getAgreement().getDefaultAdapterId());
        } catch (AgreementNotFoundException e) {
            _log.error("CPA is not found on the System: {}", e.getMessage());
            throw new ASException(43000, "CPA is not found.", e);
        } catch (AgreementException e) {
            _log.error("Communication is not defined in Agreement: {}", e.getMessage());
            throw new ASException(43000, "CPA is incomplete", e);
        } catch (ProfileException e) {
            _log.error("CPP is not found on the System: {}", e.getMessage());
            throw new ASException(43000, "CPP is not found.", e);
        }
    }

    /** Checks if the used packaging is supported and correctly identified. */
    abstract void validateSupportedPackager(XpMessage xpMessage) throws ASException;

    /**
     * Stores the received content as payload of the XpMessage.
     * <p>
     * If the incoming message is not a MIMEMultipart, the whole MIME part is stored as payload.<br/>
     * If the MIMEMultipart subtype is "related", the first body part is stored as payload and all further body parts
     * as attachments.<br/>
     * Otherwise mail client support must be enabled, else an <b>ASException</b> is thrown. With mail client support
     * the first body part that satisfies the following conditions is stored as payload:<br/>
     * - BodyPart must have the content disposition as attachment;<br/>
     * - The file extension guessed from the content type or the content disposition must be supported by messenger.
     * <p>
     * None of the BodyParts has Content-ID defined. To identify the payload we consider the XpMessage payload present
     * or not.
     */
    private void handleMessage() throws ASException {
        _log.debug("Storing message payload data.");

        // The content type of the innermost MIME part selects the storage strategy.
        try {
            final DataHandler dh = _incomingMessage.getMimePart().getDataHandler();
            final ContentType contentType = new ContentType(dh.getContentType());
            _log.debug("Received message includes Content-Type '{}'.", contentType.toString());

            if (contentType.getPrimaryType().equalsIgnoreCase("multipart")) {
                if (contentType.getSubType().equalsIgnoreCase("related")) {
                    // The first body part becomes the payload and every later one an attachment,
                    // since isPayloadSet turns true once a payload reference is stored.
                    final MimeMultipart mp = (MimeMultipart) dh.getContent();
                    for (int mimePartCouner = 0; mimePartCouner < mp.getCount(); mimePartCouner++) {
                        final BodyPart bodyPart = mp.getBodyPart(mimePartCouner);
                        if (!isPayloadSet()) {
                            MimeMultipartUtils.saveAsXpPayload(_xpMessage, bodyPart);
                        } else {
                            MimeMultipartUtils.saveAsXpAttachment(_xpMessage, bodyPart);
                        }
                    }
                } else {
                    if (!isMailClientSupported()) {
                        String errorText = "Received content MIME part with not supported Content-Type '"
                                + contentType.getBaseType() + "'.";
                        _log.error(errorText);
                        throw new ASException(-1, errorText);
                    } else {
                        findPayloadAttachmentInMimeMultipart(dh);
                    }
                }
            } else {
                // it was not multipart at all
                MimeMultipartUtils.saveAsXpPayload(_xpMessage, _incomingMessage.getMimePart());
            }

            // Reached for example with an empty related multipart, or when mail client mode found
            // no matching attachment.
            if (!isPayloadSet()) {
                String errorText = "No payload was found.";
                _log.error("No payload was found.");
                throw new ASException(-1, "No payload was found.");
            }

            // Persists the payload and attachment references on the record.
            _messageDAO.updateMessage(_xpMessage);
        } catch (ASException e) {
            throw e;
        } catch (Exception ex) {
            // Other exceptions are wrapped, keeping their message and cause.
            throw new ASException(43005, ex.getMessage(), ex);
        }
    }

    /**
     * Find payload attachment in the MIMEMultipart object. In case mail client support is enabled the first body part
     * that
     * satisfies the following conditions is written to the disk:<br/>
     * - BodyPart must have the content disposition as attachment;<br/>
     * - The file extension guessed from the content type or the content disposition must be supported by messenger.
     */
    private void findPayloadAttachmentInMimeMultipart(final DataHandler dh)
            throws IOException, MessagingException {
        // Scans the parts in order: nested multiparts and parts without an attachment disposition
        // are skipped, not searched; the first attachment with a supported type becomes the
        // payload and the scan stops. If none matches, no payload is set and handleMessage reports
        // it.
        final MimeMultipart mp = (MimeMultipart) dh.getContent();
        for (int mimePartCouner = 0; mimePartCouner < mp.getCount(); mimePartCouner++) {
            final BodyPart bodyPart = mp.getBodyPart(mimePartCouner);
            final ContentType bpContentType = MimeMultipartUtils.getContentType(bodyPart);
            if (_log.isDebugEnabled()) {
                _log.debug("MIME part at the position '{}' contains Content-Type '{}'.", mimePartCouner,
                        bpContentType.toString());
            }
            if (bpContentType.getPrimaryType().equalsIgnoreCase("multipart")) {
                _log.debug("The messenger ignores the MIME part number '{}'.", mimePartCouner);
            } else {
                final String disposition = bodyPart.getDisposition();
                if ((disposition != null) && disposition.equalsIgnoreCase("attachment")) {
                    final ContentDisposition bpContentDisposition = MimeMultipartUtils
                            .getContentDisposition(bodyPart);
                    if (isSupportedType(bpContentType, bpContentDisposition)) {
                        MimeMultipartUtils.saveAsXpPayload(_xpMessage, bodyPart);
                        return;
                    }
                } else {
                    _log.debug("The messenger ignores the MIME part number '{}'.", mimePartCouner);
                }
            }
        }
    }

    /**
     * Checks does the content type or the content disposition contain a well known and supported by messengers
     * (XML, EDI, X12) file extension.
     */
    private boolean isSupportedType(final ContentType contentType, final ContentDisposition contentDisposition) {
        // The extension mapped from the MIME type is tried first, then the text from the last dot
        // of the disposition filename; a filename order.v2.XML gives .XML, accepted
        // case-insensitively, while a filename without a dot is rejected.
        String fileExtension = MimeTypeMapper.getExtension(contentType.getBaseType());
        if (isSupportedFileExtension(fileExtension)) {
            return true;
        }

        final String filename = contentDisposition.getParameter("filename");
        if (StringUtils.isNotBlank(filename)) {
            final int extensionIndex = filename.lastIndexOf('.');
            if (extensionIndex < 0) {
                return false;
            }
            fileExtension = filename.substring(extensionIndex);

            return isSupportedFileExtension(fileExtension);
        } else {
            return false;
        }
    }

    /**
     * Checks does the content type or the content disposition contain a well known and supported by messengers
     * (<i>.xml</i>, <i>.edi</i>, <i>.x12</i>) file extension.
     */
    private boolean isSupportedFileExtension(final String fileExtension) {
        return (".xml".equalsIgnoreCase(fileExtension) || ".edi".equalsIgnoreCase(fileExtension) || ".x12"
                .equalsIgnoreCase(fileExtension));
    }

    /**
     * A blank or missing option means off; otherwise Boolean.parseBoolean decides, so TRUE enables
     * it and yes does not.
     */
    private boolean isMailClientSupported() {
        try {
            final String value = _xpMessage.getCommunication().getPackagingOptionValue("/MailClientSupport");
            if (!StringUtils.isNotBlank(value)) {
                return false;
            }

            return Boolean.parseBoolean(value);
        } catch (OptionNotFoundException e) {
            return false;
        }
    }

    private boolean isPayloadSet() {
        return (_xpMessage.getCurrentContentReference() != null);
    }

    /**
     * Turns an inbound MDN into an XpAcknowledgment for the original outbound message, found by
     * the MDN's original message ID with direction 0, together with its stored MDN data holding
     * the expected digest. A positive MDN answering a signed-MDN request must itself be signed,
     * and its MIC is verified when MDN data exists. The acknowledgment file is saved in the work
     * folder and set as the record's content, the record is updated and the MDN headers are
     * written again; storage and database failures become ASExceptions.
     */
    private void handleMDN(final ASReport report) throws ASException {
        boolean failed = false;

        final DispositionNotification mdn = report.getMDN();
        try {
            final XpAcknowledgment ack = new XpAcknowledgment(report.getMessageId(), _incomingMessage.getMessageDate(),
                    mdn.getOriginalMessageID());
            ack.setMessageTime(_incomingMessage.getMessageDate());
            final long originalMessageId = _messageDAO.getMessageDataID(mdn.getOriginalMessageID(), 0);
            final int status = _messageDAO.getStatusOfMessage(mdn.getOriginalMessageID(), 0);
            MDNData mdnData = _mdnDataDAO.getMDNDataById(originalMessageId);

            // When the original message is already at status 3 this report is a duplicate
            // notification; it returns before any acknowledgment file is written.
            if (status == 3) {
                // the original message was already processed successfully
                _ignoreDuplicate = true;
                return;
            }
            // we can always check, if we got an error.
            copyErrorsAndWarningsFromMDN(mdn, ack);
            // Only the disposition type and modifier decide success here; list entries from the
            // MDN are added as errors or warnings without changing the overall result.
            failed = !ack.getOverallResult().equals("Success");
            // The shared MDN signature failure path runs before the exception is thrown, so its
            // logging and cleanup happen here.
            if (!failed && _xpMessage.isAck() && isSignedMDNRequested() && !_incomingMessage.wasSigned()) {
                String errorMessage = "Response should be signed, but is not signed.";
                actOnSignatureErrorOfMDN(errorMessage);
                throw new ASException(-1, errorMessage);
            }

            // MIC verification runs only for a so-far successful MDN with stored MDN data; without
            // stored data the MDN is accepted without MIC check.
            if (!failed && (mdnData != null)) {
                failed = verifyMIC(mdn, ack, mdnData);
            }
            // Success adds a closing success entry; failure only sets the overall result, keeping
            // the error entries gathered above.
            if (!failed) {
                ack.addError("Success", "Message was successfully received");
            } else {
                ack.setOverallResult("Error");
            }

            File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(_xpMessage.getDatabaseId()));
            workFolder.mkdirs();
            final File ackRef = ack.saveToDisk(workFolder);
            _xpMessage.setCurrentContentReference(ackRef);
            _messageDAO.updateMessage(_xpMessage);

            storeMDN(report, _xpMessage);
        } catch (ASReportException | MessagingException | IOException e) {
            _log.error("could not store MDN... stop further processing now:" + e.getMessage(), e);
            throw new ASException(43005, "Could not store MDN. " + e.getMessage(), e);
        } catch (JAXBException | DbException je) {
            _log.error("could not store Xp-ACK... stop further processing now:" + je.getMessage(), je);
            throw new ASException(43005, "Could not store Xp-ACK. " + je.getMessage(), je);
        }
    }

    /**
     * Returns true on failure. MIC value and algorithm must both be non-blank; algorithms are
     * compared by canonical name, so a received SHA256 matches a stored sha-256, and then the MIC
     * string must equal the stored digest exactly. Each outcome adds one success or error entry to
     * the acknowledgment.
     */
    private boolean verifyMIC(DispositionNotification mdn, XpAcknowledgment ack, MDNData mdnData) {
        boolean failed = false;
        if (!StringUtils.isBlank(mdn.getReceivedContentMIC())
                && !StringUtils.isBlank(mdn.getReceivedContentMICAlg())) {
            final String[] receivedMicAlgorithm = normalizeMicAlgorithm(mdn.getReceivedContentMICAlg());
            final String[] expectedMicAlgorithm = normalizeMicAlgorithm(mdnData.getMessageDigestAlgorithm());
            if ((receivedMicAlgorithm != null) && (expectedMicAlgorithm != null)
                    && receivedMicAlgorithm[0].equals(expectedMicAlgorithm[0])) {
                if (mdn.getReceivedContentMIC().equals(mdnData.getMessageDigest())) {
                    ack.addError("Success", "Message digest successfully verified using "
                            + mdnData.getMessageDigestAlgorithm() + ".");
                } else {
                    ack.addError("Error", "Message digest is different. Used digest algorithm '"
                            + mdnData.getMessageDigestAlgorithm() + "'.");
                    failed = true;
                }
            } else {
                ack.addError("Error", "Receiver used MIC algorithm '" + mdn.getReceivedContentMICAlg() + "', "
                        + "but '" + mdnData.getMessageDigestAlgorithm() + "' was requested.");
                failed = true;
            }
        } else {
            ack.addError("Error", "Receiver did not send a MIC value with the MDN.");
            failed = true;
        }
        return failed;
    }

    /**
     * <ul>
     * <li>set the overallResult to "Success" if the disposition type is "processed", otherwise to "Error"</li>
     * <li>map mdn-disposition modifier to a XpAcknowledgment modifier:
     * <ul>
     * <li>failure</li>
     * <li>error (or starting with error)</li>
     * <li>-> modifier is considered as error and overallResult is set to "Error"</li>
     * </ul>
     * </li>
     * <li>if there are dispositionModifierText -> add this text to the
     * errorCollection entry as well</li>
     * </ul>
     */
    private void copyErrorsAndWarningsFromMDN(final DispositionNotification mdn, final XpAcknowledgment ack) {
        // Only the disposition type processed, compared case-insensitively, starts as success.
        if (ASReport.DispositionType.PROCESSED.getEnumValue().equalsIgnoreCase(mdn.getDispositionType())) {
            ack.setOverallResult("Success");
        } else {
            ack.setOverallResult("Error");
        }
        if (StringUtils.isNotBlank(mdn.getDispositionModifier())) {
            // The lowercased modifier is matched by prefix, so a modifier starting with the error
            // or failure value sets the result to Error, and one starting with the warning value
            // only adds a warning entry.
            if (getLowerCaseDispositionModifier(mdn).startsWith(ASReport.DispositionModifier.ERROR.getEnumValue())
                    || getLowerCaseDispositionModifier(mdn).startsWith(ASReport.DispositionModifier.FAILURE
                    .getEnumValue())) {
                ack.setOverallResult("Error");
                if (StringUtils.isNotBlank(mdn.getDispositionModifierText())) {
                    ack.addError("Error", mdn.getDispositionModifierText());
                }
            } else if (getLowerCaseDispositionModifier(mdn).startsWith(ASReport.DispositionModifier.WARNING
                    .getEnumValue())) {
                if (StringUtils.isNotBlank(mdn.getDispositionModifierText())) {
                    ack.addError("Warning", mdn.getDispositionModifierText());
                }
            }
        }
        // Failure, error and warning entries are appended in the MDN's order; they add entries but
        // do not change the overall result.
        Iterator<String> failures = mdn.getFailureIterator();
        while (failures.hasNext()) {
            ack.addError("Error", failures.next());
        }
        Iterator<String> errors = mdn.getErrorIterator();
        while (errors.hasNext()) {
            ack.addError("Error", errors.next());
        }
        Iterator<String> warnings = mdn.getWarningIterator();
        while (warnings.hasNext()) {
            ack.addError("Warning", warnings.next());
        }
    }

    private String getLowerCaseDispositionModifier(final DispositionNotification mdn) {
        return mdn.getDispositionModifier().toLowerCase();
    }

    /**
     * Creates the outbound ACK record for an MDN produced here: inbound IDs with sender and
     * receiver swapped, the same conversation, a reference to the inbound message ID and the
     * communication for the reverse direction. After registration the record is attached to the
     * report, an acknowledgment of the report's own disposition is saved and referenced, the MDN
     * headers are written and the record is updated. The cast to ASMessage holds because MDNs are
     * only created in the business-message path.
     */
    private void registerReport(final ASReport report) throws CommunicationNotFoundException, DbException, JAXBException,
            ASReportException, IOException, MessagingException {
        final XpMessage xpMessage = new XpMessage();
        xpMessage.setMessageId(report.getMessageId());
        xpMessage.setInboundMessage(false);
        xpMessage.setConversationId(_xpMessage.getConversationId());
        xpMessage.setMessageType("ACK");
        xpMessage.setSchemaSet("callalor");
        xpMessage.setMessageVersion("2.1");
        xpMessage.setProtocol(_xpMessage.getProtocol());
        xpMessage.setReceiverLocalId(_xpMessage.getSenderLocalId());
        xpMessage.setSenderLocalId(_xpMessage.getReceiverLocalId());
        xpMessage.setAgreement(_xpMessage.getAgreement());
        xpMessage.setOwnPartner(_xpMessage.getOwnPartner());
        xpMessage.setCommunicationPartner(_xpMessage.getCommunicationPartner());
        // A missing communication for this direction throws CommunicationNotFoundException, which
        // the create-MDN methods turn into a null result.
        xpMessage.setCommunication(xpMessage.getAgreement().getCommunication(xpMessage.getSenderLocalId(),
                xpMessage.getReceiverLocalId()));
        xpMessage.setMessageTimestamp(_referenceDate.getReferenceDate());
        xpMessage.setReferenceId(_xpMessage.getMessageId());
        xpMessage.setSyncReplyRequested(((ASMessage) _incomingMessage).getMDNParameters().isSyncReplyRequested());
        xpMessage.setPackaged(true);
        xpMessage.setMessagePackaging(report.getPackagingName());
        xpMessage.setMessengerId(_messengerConfig.getMessengerId());

        _messageDAO.registerMessage(xpMessage);
        report.setXpMessage(xpMessage);

        final XpAcknowledgment ack = new XpAcknowledgment(report.getMessageId(), _xpMessage.getMessageTimestamp(),
                _xpMessage.getMessageId());
        ack.setMessageTime(_incomingMessage.getMessageDate());
        xpMessage.setReferenceId(_xpMessage.getMessageId());
        // Here only the disposition type sets the overall result; error, failure and warning
        // modifiers add their text as entries but leave the result unchanged.
        if (ASReport.DispositionType.PROCESSED.getEnumValue().equalsIgnoreCase(report.getMDN().getDispositionType())) {
            ack.setOverallResult("Success");
            ack.addError("Success", "Message was successfully received");
        } else {
            ack.setOverallResult("Error");
        }

        if ((report.getMDN().getDispositionModifier() != null) && (report.getMDN().getDispositionModifier().length() > 0)) {
            if (report.getMDN().getDispositionModifier().toLowerCase().startsWith(ASReport.DispositionModifier.ERROR
                    .getEnumValue())
                    || report.getMDN().getDispositionModifier().toLowerCase().startsWith(ASReport.DispositionModifier.FAILURE.getEnumValue())) {
                if (report.getMDN().getDispositionModifierText() != null
                        && (report.getMDN().getDispositionModifierText().length() > 0)) {
                    ack.addError("Error", report.getMDN().getDispositionModifierText());
                }
            } else if (report.getMDN().getDispositionModifier().toLowerCase().startsWith(ASReport.DispositionModifier.WARNING.getEnumValue())) {
                if ((report.getMDN().getDispositionModifierText() != null)
                        && (report.getMDN().getDispositionModifierText().length() > 0)) {
                    ack.addError("Warning", report.getMDN().getDispositionModifierText());
                }
            }
        }

        // The folder is named after the database ID of the new record, read after registration.
        File workFolder = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpMessage.getDatabaseId()));
        workFolder.mkdirs();
        final File ackRef = ack.saveToDisk(workFolder);
        xpMessage.setCurrentContentReference(ackRef);
        _fileRefDAO.insertMessageFileReference(xpMessage.getDatabaseId(), xpMessage
                .getCurrentContentReferenceFolder(), xpMessage.getCurrentContentReference().getName(),
                xpMessage.getCurrentContentType());

        storeMDN(report, xpMessage);
        xpMessage.setAgreement(_xpMessage.getAgreement());
        xpMessage.setOwnPartner(_xpMessage.getOwnPartner());
        xpMessage.setCommunicationPartner(_xpMessage.getCommunicationPartner());
        // A missing communication for the response direction is tolerated here, leaving the one
        // set above.
        try {
            Communication responseSettings = xpMessage.getAgreement().getCommunication(_xpMessage.getReceiverLocalId(),
                    _xpMessage.getSenderLocalId());
            xpMessage.setCommunication(responseSettings);
        } catch (AgreementException e) {
            // ignore that the response has no setting yet
        }

        _messageDAO.updateMessage(xpMessage);
    }

    /**
     * Replaces only the incoming object; the record and the other state set by createXPMessage
     * stay unchanged.
     */
    public void setIncomingMessage(final ASMessage incomingMessage) {
        _incomingMessage = incomingMessage;
    }
}
