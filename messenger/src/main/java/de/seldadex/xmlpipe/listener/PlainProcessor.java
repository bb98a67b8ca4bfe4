/*
 * Receives an inbound message wrapped in a PlainMessage and checks its receiver, sender and
 * packaging against the partner profiles. It then registers the message in the message database
 * and writes its body, attachments and headers into a per-message work folder before handing the
 * XpMessage to the ReceiveFromListener. saveContent picks the single-part or multipart path; both
 * derive message and conversation ids and call registerMessage, which uses the stored status to
 * decide whether the message is new, retried, a duplicate or already in processing. That decision
 * travels back through the _inProcessing field, so processMessage must read it only after
 * saveContent has run. A non-OK final result is turned into error notifications and rethrown as
 * PlainListenerException.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.common.activation.StreamDataSource;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageExistsException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import jakarta.activation.DataHandler;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.SharedInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;

public class PlainProcessor {

    /**
     * Packaging id the agreement must carry; it is also stamped on single-part messages and
     * written into the reception log entry.
     */
    private static final String PLAIN = "Plain";
    /**
     * Name of the payload file inside each work folder, shared by the single-part and multipart
     * paths.
     */
    private static final String PLAIN_PAYLOAD_XML = "plain-payload.xml";
    /**
     * Message id comes from X-MessageId, else Content-Id, else a generated id; X-ConversationId
     * supplies the conversation id, which falls back to the message id.
     */
    public static final String X_MESSAGE_ID = "X-MessageId";
    public static final String X_CONVERSATION_ID = "X-ConversationId";
    public static final String CONTENT_ID = "Content-Id";
    /**
     * Read from each attachment part so that its filename parameter can name the stored file.
     */
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final Logger _log = LogManager.getLogger("Messenger.PlainProcessor");
    private final Profiles _profiles;
    private final ReceiveFromListener _receiveFromListener;
    private final MessageDAO _messageDAO;
    private final MessengerLog _messengerLog;
    private final IFolders _folders;
    private final IdGenerator _idGenerator;
    private final ErrorNotificationService _errorNotificationService;
    private final MessengerConfig messengerConfig;
    /**
     * Set by every registerMessage call that completes: true when the stored status it ends with
     * is not 0, 2, 3 or 4 (e.g. 1). The save methods then return null and processMessage stops
     * without error. As an instance field it keeps its value between calls on the same instance.
     */
    private boolean _inProcessing = false;

    public PlainProcessor(Profiles profiles,
                          ReceiveFromListener receiveFromListener,
                          MessageDAO messageDAO,
                          MessengerLog messengerLog,
                          IFolders folders,
                          IdGenerator idGenerator,
                          ErrorNotificationService errorNotificationService,
                          MessengerConfig messengerConfig) {
        _profiles = profiles;
        _receiveFromListener = receiveFromListener;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _folders = folders;
        _idGenerator = idGenerator;
        _errorNotificationService = errorNotificationService;
        this.messengerConfig = messengerConfig;
    }

    /**
     * Receiver, sender and packaging are checked before anything is written, so a rejected message
     * leaves no database row or folder. Only the last ProcessingResult decides success.
     * DuplicateMessageException is logged and rethrown, so callers can tell duplicates apart from
     * other failures.
     */
    public void processMessage(final PlainMessage plainMessage) throws DuplicateMessageException, PlainListenerException {
        XpMessage message = plainMessage.getXp();
        checkReceiver(message);
        checkSender(message);
        validateSupportedPackager(message);

        // Copies the first X-Remote-Address value into a processing directive; a
        // MessagingException while reading headers is only logged, so missing client information
        // never blocks reception.
        try {
            Optional.ofNullable(plainMessage.getMimeMessage().getHeader("X-Remote-Address")).ifPresent(headerValues -> {
                if (headerValues.length > 0) {
                    try {
                        message.setProcessingDirective("X-RemoteAddress", plainMessage.getMimeMessage().getHeader("X-Remote-Address")[0]);
                    } catch (MessagingException ex) {
                        _log.warn(ex.getMessage());
                    }
                }
            });
        } catch (MessagingException e) {
            _log.warn(e.getMessage());
        }


        // Same pattern for X-Forwarded-For, stored under the directive name X-ForwardedFor.
        try {
            Optional.ofNullable(plainMessage.getMimeMessage().getHeader("X-Forwarded-For")).ifPresent(headerValues -> {
                if (headerValues.length > 0) {
                    try {
                        message.setProcessingDirective("X-ForwardedFor", plainMessage.getMimeMessage().getHeader("X-Forwarded-For")[0]);
                    } catch (MessagingException ex) {
                        _log.warn(ex.getMessage());
                    }
                }
            });
        } catch (MessagingException e) {
            _log.warn(e.getMessage());
        }
        // Same pattern for User-Agent, stored as X-UserAgent.
        try {
            Optional.ofNullable(plainMessage.getMimeMessage().getHeader("User-Agent")).ifPresent(headerValues -> {
                if (headerValues.length > 0) {
                    try {
                        message.setProcessingDirective("X-UserAgent", plainMessage.getMimeMessage().getHeader("User-Agent")[0]);
                    } catch (MessagingException ex) {
                        _log.warn(ex.getMessage());
                    }
                }
            });
        } catch (MessagingException e) {
            _log.warn(e.getMessage());
        }
        File workFolder;
        try {
            // Registers the message and stores its body and attachments; returns null when another
            // reception of the same message id is already being handled.
            workFolder = saveContent(plainMessage);
        } catch (DuplicateMessageException e) {
            _log.warn("Ignored duplicate message.");
            // The database id is set at this point because registerMessage assigns it before
            // throwing for a stored status of 2 or 3.
            _messengerLog.log2db(LogMessageDAO.LOG_IGNORE_DUPLICATE, message.getDatabaseId(), null);
            throw e;
        }
        // A message already in processing is left to that run: no folder update, no header file
        // and no listener call, and the caller sees a normal return.
        if (_inProcessing) return;
        _messageDAO.updateMessageFolder(message.getDatabaseId(), workFolder);
        _log.debug("Storing message header data.");
        try {
            // headers.txt is written only after the folder has been recorded, and a header failure
            // aborts before the listener is called.
            saveHeaders(plainMessage, workFolder);
        } catch (MessagingException e) {
            throw new PlainListenerException(-1, "Could not process headers", e);
        }
        // Persists the ids and directives set above; a database error here is only logged, so the
        // listener still runs.
        updateMessage(message);

        ProcessingResult[] result = _receiveFromListener.handleMessage(message);

        if (result != null) {
            // Only the last entry's code counts: e.g. [OK, SIGNATURE_ERROR] fails, while
            // [SIGNATURE_ERROR, OK] passes.
            if (result[result.length - 1].getResultCode() == ProcessingResult.OK) {
                _log.debug("Creating OK response");
            } else {
                // On failure the adapter is told of every non-OK entry before the last entry's
                // description is thrown with code -1.
                notifyAdapter(message, result);
                String description = result[result.length - 1].getDescription();
                throw new PlainListenerException(-1, description);
            }
        } else {
            throw new PlainListenerException(-1, "no result received");
        }


    }

    /**
     * Rejects with code 43000 unless the agreement's packaging id equals "Plain"; e.g. an
     * agreement with packaging "X" yields the text "Agreement supports only X.".
     */
    void validateSupportedPackager(final XpMessage xpMessage) throws PlainListenerException {
        if (!PLAIN.equals(xpMessage.getCommunication().getPackagingId())) {
            _log.error("Agreement supports {} and not {}.", xpMessage.getCommunication().getPackagingId(), PLAIN);
            throw new PlainListenerException(43000, "Agreement supports only " + xpMessage.getCommunication().getPackagingId() + ".");
        }

    }

    /**
     * Maps all results to notification types with
     * ProcessingResultToErrorNotificationResultConverter and passes them, together with the
     * message, to the error notification service.
     */
    private void notifyAdapter(final XpMessage xpMessage, final ProcessingResult[] results) {
        List<ErrorNotificationResult> notifications = ProcessingResultToErrorNotificationResultConverter.mapResultsToNotificationCodes(results);
        _errorNotificationService.notifyAdapter(xpMessage, notifications);
    }


    /**
     * Returns the work folder under the inbound work folder, named by the database id. Returns
     * null, with _inProcessing set, when the message is already being handled. Throws
     * DuplicateMessageException for stored status 2 or 3, and code 45005 when the first
     * registration fails with a database error.
     */
    private File registerMessage(final XpMessage message) throws DbException, PlainListenerException, DuplicateMessageException {
        int messageStatus;
        try {
            _messageDAO.registerMessage(message);
            messageStatus = 0;
        } catch (MessageExistsException e) {
            // The id already exists, so its stored status is read instead of treating the
            // registration as an error.
            messageStatus = _messageDAO.getStatusOfMessage(message.getMessageId(), 1);
        } catch (DbException e) {
            throw new PlainListenerException(45005, " Could not register message", e);
        }

        if (messageStatus != 0) {
            // For an existing row the database id is read back, so that log entries and the folder
            // name refer to that row.
            message.setDatabaseId(_messageDAO.getMessageDataID(message.getMessageId(), 1));
            // For status 4 the DAO is asked to change the row between MSTATUS_FAILED and
            // MSTATUS_IN_PROCESS; if that update does not apply, the status is read again and
            // judged below.
            if (messageStatus == 4) {
                final boolean updated = _messageDAO.updateMessageStatus(message.getDatabaseId(), MessageDAO.MSTATUS_FAILED, MessageDAO.MSTATUS_IN_PROCESS);
                if (!updated) {
                    messageStatus = _messageDAO.getStatusOfMessage(message.getMessageId(), 1);
                }
            }
        }
        // Logged before the duplicate check, so duplicates and in-process messages also get a
        // received entry with the text " Plain " plus the protocol.
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVED, message.getDatabaseId(), " " + PLAIN + " " + message.getProtocol());
        //messageStatus is the current status from database before it was updated, no change if it was OK state
        if (messageStatus != 0 && messageStatus != 4) {
            // A stored status of 3 or 2 throws DuplicateMessageException; any other nonzero status
            // except 4, such as 1, sets _inProcessing and returns null.
            if (messageStatus == 3 || messageStatus == 2) {
                _inProcessing = false;
                _log.info("Message received is a duplicate and will not be processed. messageId:{}", message.getMessageId());
                throw new DuplicateMessageException(message.getMessageId());
            }
            _inProcessing = true;
            _log.info("Message received which is currently being processed:{} (status:{})", message.getMessageId(), messageStatus);
            return null;
        }
        _inProcessing = false;
        // Status 0 and status 4 both get a folder named by the database id, e.g. <inbound work
        // folder>/1234; mkdirs creates missing parents and leaves an existing folder in place.
        File workFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(message.getDatabaseId()));
        workFolder.mkdirs();
        return workFolder;
    }

    /**
     * Writes every MIME header as "Name: value" on its own line, encoded with the platform default
     * charset. An IOException maps to code 43005, and flush or close failures in the finally block
     * are swallowed so they cannot replace the outcome.
     */
    private void saveHeaders(final PlainMessage plainMessage, final File workFolder) throws PlainListenerException, MessagingException {
        File headersFile = new File(workFolder, "headers.txt");
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(Files.newOutputStream(headersFile.toPath()));
            Enumeration<Header> headers = plainMessage.getMimeMessage().getAllHeaders();
            while (headers.hasMoreElements()) {
                Header header = headers.nextElement();
                out.write(header.getName().getBytes());
                out.write(':');
                out.write(' ');
                out.write(header.getValue().getBytes());
                out.write('\n');
            }
        } catch (IOException ioe) {
            throw new PlainListenerException(43005, "Could not write message headers.", ioe);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    // ignore exception on close
                }
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore exception on cleanup
                }
            }
        }
    }

    private void updateMessage(final XpMessage xpMessage) {
        try {
            _messageDAO.updateMessage(xpMessage);
        } catch (DbException e) {
            _log.fatal("Error while updating Message: {}", e.getMessage());
        }
    }


    /**
     * Chooses the path by isMultipart and maps storage failures to code 43000. Database errors are
     * rethrown without their cause, IO and MIME errors are logged with their message, and
     * DuplicateMessageException passes through unchanged.
     */
    private File saveContent(final PlainMessage message) throws PlainListenerException, DuplicateMessageException {
        File workFolder = null;
        try {
            if (message.isMultipart()) {
                workFolder = saveMultiparts(message);
            } else {
                workFolder = saveSinglePart(message);
            }
        } catch (DbException e) {
            _log.error("Could not register message in database. Reception failed. {}", e.getMessage());
            throw new PlainListenerException(43000, "Could not register message in database. Reception failed.");
        } catch (IOException | MessagingException e) {
            _log.error("Could not store message in filesystem. {}", e.getMessage());
            throw new PlainListenerException(43000, "Could not store message. Reception failed.");
        }
        return workFolder;
    }


    /**
     * Takes the ids from the top-level MIME headers, sets the messenger id and packaging,
     * registers the message and writes the whole decoded body to plain-payload.xml. Returns null
     * without writing anything when the message is already in processing.
     */
    private File saveSinglePart(final PlainMessage message) throws FileNotFoundException,
            IOException, PlainListenerException, DbException, DuplicateMessageException, MessagingException {

        File workFolder = null;

        // cpp message has minimum informations
        XpMessage xp = message.getXp();

        // Messenger needs these information for policy and processing tasks
        String messageId = message.getMimeMessage().getHeader(X_MESSAGE_ID, null);
        // With neither X-MessageId nor Content-Id present, the IdGenerator supplies the id.
        if (messageId == null) {
            messageId = message.getMimeMessage().getHeader(CONTENT_ID, null);
            if (messageId == null) {
                messageId = _idGenerator.generateMessageId();
            }
        }
        xp.setMessageId(messageId);
        String conversationId = message.getMimeMessage().getHeader(X_CONVERSATION_ID, null);
        // Without X-ConversationId the message starts its own conversation, keyed by its message
        // id.
        if (conversationId != null) {
            xp.setConversationId(conversationId);
        } else {
            xp.setConversationId(xp.getMessageId());
        }
        xp.setMessengerId(messengerConfig.getMessengerId());
        xp.setMessagePackaging(PLAIN);

        // register message in database or accept retransmission
        workFolder = registerMessage(xp);
        if (_inProcessing) return null;

        // save received body to filesystem
        File file = new File(workFolder, PLAIN_PAYLOAD_XML);
        try (OutputStream contentOutputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
            // The DataHandler writes the decoded content; try-with-resources closes the file even
            // when writing fails.
            message.getMimeMessage().getDataHandler().writeTo(contentOutputStream);
        }
        xp.setCurrentContentReference(file);

        return workFolder;
    }

    /**
     * Parses the body as a MimeMultipart, treats part 0 as the payload whose headers supply the
     * ids, and stores parts 1 to n-1 as attachments. IO and MIME errors map to code 43000 with
     * their cause; database and duplicate exceptions propagate.
     */
    private File saveMultiparts(final PlainMessage message) throws PlainListenerException, DbException, DuplicateMessageException {

        File workFolder = null;

        ContentType contentType = message.getContentType();

        // cpp message has minimum informations
        XpMessage xp = message.getXp();

        SharedFileInputStream in = null;
        try {
            // make sure the multipart is parsed
            MimeBodyPart mime = new MimeBodyPart();
            MimeMessage mimeMessage = message.getMimeMessage();
            Object content = mimeMessage.getContent();
            // A SharedInputStream body is wrapped in a data source that carries the full content
            // type, parameters included; any other content is set with the base type only.
            if (content instanceof SharedInputStream) {
                mime.setDataHandler(new DataHandler(new StreamDataSource(contentType.toString(), (SharedInputStream) content)));
            } else {
                mime.setContent(content, contentType.getBaseType());
            }
            MimeMultipart mp = (MimeMultipart) mime.getContent();

            // extract mime bodyparts
            int parts = mp.getCount();
            // A multipart with no body parts has no payload, so it fails as an IOException and
            // ends as code 43000.
            if (parts == 0)
                throw new IOException("multipart mime without bodypart cannot be processed.");

            // first part is the payload, all other parts are attachments
            MimeBodyPart payload = (MimeBodyPart) mp.getBodyPart(0);

            // Messenger needs these information for policy and processing tasks
            String messageId = payload.getHeader(X_MESSAGE_ID, null);
            // Same id fallback as the single-part path, but read from the payload part's headers
            // rather than the outer message.
            if (messageId == null) {
                messageId = payload.getHeader(CONTENT_ID, null);
                if (messageId == null) {
                    messageId = _idGenerator.generateMessageId();
                }
            }
            xp.setMessageId(messageId);
            String conversationId = payload.getHeader(X_CONVERSATION_ID, null);
            if (conversationId != null) {
                xp.setConversationId(conversationId);
            } else {
                xp.setConversationId(xp.getMessageId());
            }

            // register message in database or accept retransmission
            workFolder = registerMessage(xp);
            // Stops before any file is written when the message is already being processed.
            if (_inProcessing) return null;
            workFolder.mkdir();

            // read first bodypart (payload)
            byte[] buffer = new byte[4096];
            // The 4096-byte buffer declared above is reused for the payload and for every
            // attachment copy.
            File payloadFile = new File(workFolder, PLAIN_PAYLOAD_XML);
            try (InputStream dataStream = payload.getDataHandler().getInputStream();
                 OutputStream fos = new BufferedOutputStream(Files.newOutputStream(payloadFile.toPath()))) {

                int len = -1;
                // Copies until read returns -1, writing only the bytes read in each pass.
                while ((len = dataStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

            xp.setCurrentContentReference(payloadFile);

            /*
             * all other parts are attachments
             */
            if (parts > 1) {
                // create attachments directory
                File attachmentFolder = new File(workFolder, "attachments");
                attachmentFolder.mkdir();
                // Names already written for this message, so that no attachment overwrites
                // another.
                Set<String> usedNames = new HashSet<>();
                for (int i = 1; i < parts; i++) {
                    File attachmentFile = null;
                    // Used when a part has no Content-Disposition header or no filename parameter.
                    String filename = "payload.dat";
                    MimeBodyPart part = (MimeBodyPart) mp.getBodyPart(i);

                    // file name is coded in Content-Disposition header
                    String disposition = part.getHeader(CONTENT_DISPOSITION, ",");
                    // Multiple Content-Disposition values are joined with commas before parsing.
                    if (disposition != null) {
                        ContentDisposition dis = new ContentDisposition(disposition);
                        String dispositionFilename = dis.getParameter("filename");
                        if (dispositionFilename != null) {
                            // keep only the last path element so the file stays inside the attachment folder
                            filename = new File(dispositionFilename).getName();
                        }
                    }
                    // On a clash the part index is prefixed until the name is free: e.g. parts 1
                    // and 2 both named a.xml become a.xml and 2_a.xml, and two unnamed parts give
                    // payload.dat and 2_payload.dat.
                    while (!usedNames.add(filename)) {
                        filename = i + "_" + filename;
                    }
                    // The raw Content-Type header string, or null if the part has none, is stored
                    // with the attachment reference.
                    String partContentType = part.getHeader("Content-Type", ",");

                    // copy content to filesystem
                    attachmentFile = new File(attachmentFolder, filename);
                    try (InputStream dataStream = part.getDataHandler().getInputStream();
                         OutputStream fos = new BufferedOutputStream(Files.newOutputStream(attachmentFile.toPath()))) {
                        int len = -1;
                        while ((len = dataStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    // add reference to cpp message
                    xp.addAttachment(new XpMessageAttachment(attachmentFile, partContentType));
                }
            }

        } catch (IOException e) {
            _log.error("could not store mime multiparts: {}", e.getMessage());
            throw new PlainListenerException(43000, "Could not store message. Reception failed.", e);
        } catch (MessagingException e) {
            _log.error("could not store mime multiparts: {}", e.getMessage());
            throw new PlainListenerException(43000, "Could not store message. Reception failed.", e);
        } finally {
            // release the shared input stream
            if (in != null) {
                try {
                    in.dispose();
                } catch (IOException ignored) {
                    //  ignored
                }
            }
        }

        return workFolder;
    }

    /**
     * The sender must have a profile for its local id and must not be disabled; each rejection
     * uses code 43000.
     */
    private void checkSender(final XpMessage message) throws PlainListenerException {
        try {
            CppPartner sender = _profiles.getProfileForLocalId(message.getSenderLocalId(), true);
            if (sender.isDisabled()) {
                _log.fatal("Sender is disabled. Reception denied. localId={}", message.getSenderLocalId());
                throw new PlainListenerException(43000, "Sender is disabled. Reception denied.");
            }
        } catch (ProfileNotFoundException e) {
            _log.error("Sender is unknown. Reception denied. localId={}", message.getSenderLocalId());
            throw new PlainListenerException(43000, "Sender is unknown. Reception denied.");
        } catch (ProfileException e) {
            _log.error("Sender profile cannot be loaded. Reception denied. localId={}", message.getSenderLocalId());
            throw new PlainListenerException(43000, "Sender profile is broken. Reception denied.");
        }
    }

    /**
     * The receiver must be a known local partner: a remote or disabled profile, a missing one, or
     * one that fails to load is rejected with code 43000.
     */
    private void checkReceiver(final XpMessage message) throws PlainListenerException {
        /*
         * check if receiver exists in our environment
         */
        try {
            CppPartner receiver = _profiles.getProfileForLocalId(message.getReceiverLocalId(), true);
            if (receiver.isRemote()) {
                _log.error("Receiver is a remote partner. Reception denied. localId={}", message.getReceiverLocalId());
                throw new PlainListenerException(43000, "Receiver is a remote partner. Reception denied.");
            }
            if (receiver.isDisabled()) {
                _log.error("Receiver is disabled. Reception denied. localId={}", message.getReceiverLocalId());
                throw new PlainListenerException(43000, "Receive is disabled. Reception denied.");
            }
        } catch (ProfileNotFoundException e) {
            _log.error("Receiver is unknown. Reception denied. localId={}", message.getReceiverLocalId());
            throw new PlainListenerException(43000, "Receiver is unknown. Reception denied.");
        } catch (ProfileException e) {
            _log.error("Receiver profile cannot be loaded. Reception denied. localId={}", message.getReceiverLocalId());
            throw new PlainListenerException(43000, "Receiver profile is broken. Reception denied.");
        }

    }


}
