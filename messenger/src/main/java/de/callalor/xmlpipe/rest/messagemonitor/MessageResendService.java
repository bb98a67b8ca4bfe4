/*
 * Resends outbound messages for the message monitor and switches failed messages to resolved and
 * back. A message is rebuilt from its database row, or from the archive if the row is missing. Its
 * data is copied into a work outbound folder and the message is handed to the send listener. A
 * failed message is resent under its own database id: its timestamp is refreshed and its received
 * acknowledgement is removed first. A successful message is resent as a copy with a newly
 * registered database id and a new message id. A bulk resend of failed messages runs on the REST
 * executor, and the `busy` flag allows only one such batch at a time.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.seldadex.xmlpipe.config.FoldersProvider;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpDatabaseMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;
import de.seldadex.xmlpipe.messenger.service.AdapterService;
import de.seldadex.xmlpipe.messenger.service.FileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class MessageResendService {

    private final IFolders folders;
    private final ReferenceDateTask referenceDateTask;
    private final FileService fileService;
    private final SendToListener sendToListener;
    private final MessageDAO messageDAO;
    private final PartnerProfileDAO partnerProfileDAO;
    private final ExecutorService restExecutorService;
    private final MessageMonitorService messageMonitorService;
    private final AdapterService adapterService;
    private final MessageRegistrationService messageRegistrationService;
    private final ArchiveProcessor archiveProcessor;
    private final MessengerConfig messengerConfig;
    /**
     * The logger name is "Messenger." followed by the simple class name, so its output can be
     * routed together with the other messenger loggers.
     */
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());
    /**
     * This flag is true while a bulk resend task is queued or running. `resendFailedMessages`
     * claims it atomically, and the task's finally block releases it.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private final IdGenerator idGenerator;

    public MessageResendService(
            final IFolders folders,
            final ReferenceDateTask referenceDateTask,
            final FileService fileService,
            final SendToListener sendToListener,
            final MessageDAO messageDAO,
            final PartnerProfileDAO partnerProfileDAO,
            @Qualifier("restExecutorService") final ExecutorService restExecutorService,
            final MessageMonitorService messageMonitorService,
            final AdapterService adapterService,
            final MessageRegistrationService messageRegistrationService,
            final IdGenerator idGenerator,
            final ArchiveProcessor archiveProcessor,
            final MessengerConfig messengerConfig) {
        this.folders = folders;
        this.referenceDateTask = referenceDateTask;
        this.fileService = fileService;
        this.sendToListener = sendToListener;
        this.messageDAO = messageDAO;
        this.partnerProfileDAO = partnerProfileDAO;
        this.restExecutorService = restExecutorService;
        this.messageMonitorService = messageMonitorService;
        this.adapterService = adapterService;
        this.messageRegistrationService = messageRegistrationService;
        this.idGenerator = idGenerator;
        this.archiveProcessor = archiveProcessor;
        this.messengerConfig = messengerConfig;
    }

    /**
     * Sends a copy of an already sent message and leaves the original row as it is. A new row is
     * registered through the message's adapter. The restored message takes that row's database id
     * and a freshly generated message id, then is sent. A `MessageRecognitionException` is not
     * thrown on: the copy is marked failed with `CONFIG_ERROR`, and a `COULD_NOT_PROCESS_MESSAGE`
     * result is returned instead.
     */
    protected SendToListenerResult createCopyAndResendMessage(final MessageInfo info) throws IOException, DbException {
        XpMessage xpMessage = restoreXpMessage(info);
        // The registered message is used only for its database id. That id names the work folder
        // and becomes the copy's database id.
        XpMessage tempMessage = messageRegistrationService.registerMessageFromAdapter(info.getAdapterId());
        final Date newMessageTime = referenceDateTask.getReferenceDate();
        String newMessageId = idGenerator.generateMessageId();
        // Both ids are replaced before the data copy, so the copy cannot collide with the
        // original's message id or row.
        xpMessage.setMessageId(newMessageId);
        xpMessage.setDatabaseId(tempMessage.getDatabaseId());
        // For a new database id of 1234, the data goes to "<work outbound folder>/1234".
        copyDataToWorkFolderAndSetNewMessageTime(info, String.valueOf(tempMessage.getDatabaseId()), newMessageTime, xpMessage);
        try {
            // The original database id is passed as well, which links the send to the message it
            // was copied from.
            return sendToListener.handleMessage(xpMessage, info.getDatabaseId());
        } catch (final MessageRecognitionException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(xpMessage, e.getMessage(), MessageFailureCode.CONFIG_ERROR);
            return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE, xpMessage, e.getMessage());
        }
    }

    /**
     * Sends the same message again under its own database id and message id, into a work folder
     * named after that id. The message comes from the database row when one exists, not only from
     * the archive. Before sending, the row's timestamp is updated and its received acknowledgement
     * is removed. Recognition errors are handled the same way as in `createCopyAndResendMessage`.
     */
    protected SendToListenerResult copyFromArchiveAndResendMessage(final MessageInfo info) throws IOException, DbException {
        XpMessage xpMessage = restoreXpMessage(info);
        String workFolderName = String.valueOf(info.getDatabaseId());
        final Date newMessageTime = referenceDateTask.getReferenceDate();
        copyDataToWorkFolderAndSetNewMessageTime(info, workFolderName, newMessageTime, xpMessage);
        messageDAO.updateMessageTimeStamp(xpMessage.getDatabaseId());
        messageDAO.removeAckReceived(xpMessage.getDatabaseId());

        try {
            return sendToListener.handleMessage(xpMessage);
        } catch (final MessageRecognitionException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(xpMessage, e.getMessage(), MessageFailureCode.CONFIG_ERROR);
            return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE, xpMessage, e.getMessage());
        }
    }

    /**
     * Looks up the database row first and falls back to the archive only when the row is null. If
     * neither source has the message, it throws `FileNotFoundException`, which callers receive as
     * an `IOException`.
     */
    private XpMessage restoreXpMessage(final MessageInfo info) throws IOException, DbException {
        XpDatabaseMessage xpDatabaseMessage = messageDAO.loadXpDatabaseMessage(info.getDatabaseId());

        if(Objects.nonNull(xpDatabaseMessage)) {
            // The configured messenger id is used only when the row itself stores none.
            return convertToXpMessage(xpDatabaseMessage, messengerConfig.getMessengerId());
        } else {
            Optional<XpMessage> xpMessageFromArchive = archiveProcessor.getXpMessageFromArchive(info);
            if (xpMessageFromArchive.isPresent()) {
                return xpMessageFromArchive.get();
            } else {
                throw new FileNotFoundException("Can't load XpMessage from archive for message " + info.getDatabaseId());
            }
        }
    }

    /**
     * Prepares the message's files for sending. The directory is created if missing, and an
     * existing one is accepted. If the copy fails with a `DbException`, the new folder is deleted
     * so no partial data is left. A failure during that cleanup is attached as suppressed, so the
     * original exception is still the one thrown. The new timestamp is set only after the copy
     * succeeds.
     */
    private void copyDataToWorkFolderAndSetNewMessageTime(MessageInfo info, String workFolderName, Date newMessageTime, XpMessage xpMessage) throws IOException, DbException {
        if (info.getPayloadFile() != null) {
            // A payload file stored in the monitor info overrides the content reference restored
            // from the database or archive.
            xpMessage.setCurrentContentReference(info.getPayloadFile());
        }
        final File outboundMessageFolder = new File(folders.getWorkOutboundFolder(), workFolderName);
        Files.createDirectories(outboundMessageFolder.toPath());
        try {
            fileService.copyMessageDataToFolder(xpMessage, info, outboundMessageFolder);
        } catch (DbException e) {
            try {
                FileUtils.deleteDirectory(outboundMessageFolder);
            } catch (IOException cleanupException) {
                e.addSuppressed(cleanupException);
            }
            throw e;
        }
        xpMessage.setMessageTimestamp(newMessageTime);
    }

    /**
     * Resend a failed message.
     *
     * @param databaseId the database ID of the failed message to resend
     * @throws DbException           if a database-related error occurs
     * @throws IOException           if an I/O error occurs
     * @throws ClassNotFoundException if a class cannot be found
     * @throws MessageResendException if the resend process encounters an error
     * @throws IllegalStateException if the message is not failed or is an inbound message (can't resend)
     */
    public void resendFailedMessage(Long databaseId) throws DbException, IOException, ClassNotFoundException, MessageResendException {
        // The checks run before anything is copied or sent. A missing message, a status other than
        // failed, or an inbound message is rejected with `IllegalStateException`.
        final MessageInfo info = messageDAO.getMessageInfo(databaseId);
        // status 4: failed
        if (info == null || info.getStatus() != 4)
            throw new IllegalStateException("incorrect message state");
        if(info.isInbound())
            throw new IllegalStateException("inbound message");

        // Any result other than `MSG_SUCCESSFULLY_SENT` is turned into a `MessageResendException`
        // carrying the listener's details and result code.
        final SendToListenerResult result = copyFromArchiveAndResendMessage(info);
        if (result.getResult() != SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT)
            throw new MessageResendException(result.getDetails(), result.getResult());
    }


    /**
     * Resend a successful message.
     *
     * @param databaseId the database ID of the successful message to resend
     * @throws DbException            if a database-related error occurs
     * @throws IOException            if an I/O error occurs
     * @throws ClassNotFoundException if a class cannot be found
     * @throws MessageResendException if the resend process encounters an error
     * @throws IllegalStateException if the message is not successful or is an inbound message (can't resend)
     */
    public void resendSuccessfulMessage(Long databaseId) throws DbException, IOException, ClassNotFoundException, MessageResendException {
        // Same guards as `resendFailedMessage`, except the message must have status 3. Such a
        // message is copied rather than resent in place.
        final MessageInfo info = messageDAO.getMessageInfo(databaseId);
        // status 3: successfully sent
        if (info == null || info.getStatus() != 3)
            throw new IllegalStateException("incorrect message state");
        if(info.isInbound())
            throw new IllegalStateException("inbound message");

        final SendToListenerResult result = createCopyAndResendMessage(info);
        if (result.getResult() != SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT)
            throw new MessageResendException(result.getDetails(), result.getResult());
    }

    /**
     * Toggle the status of a message between resolved/failed and back.
     *
     * @param databaseId The database ID of the message to toggle the status
     * @return false if the message was not found, true otherwise
     * @throws IllegalStateException If the current status is not RESOLVED or FAILED
     */
    public boolean toggleMessageStatus(Long databaseId) throws DbException {
        // A message that is not found returns false instead of throwing, so callers can tell "not
        // found" apart from "wrong state".
        final MessageInfo messageInfo = messageDAO.getMessageInfo(databaseId);
        if (messageInfo == null) {
            return false;
        }
        // status 4: failed, status 6: resolved
        switch (messageInfo.getStatus()) {
            case MessageDAO.MSTATUS_FAILED:
                messageDAO.updateMessageStatus(databaseId, messageInfo.getMessageId(), MessageDAO.MSTATUS_RESOLVED);
                break;
            case MessageDAO.MSTATUS_RESOLVED:
                messageDAO.updateMessageStatus(databaseId, messageInfo.getMessageId(), MessageDAO.MSTATUS_FAILED);
                break;
            default:
                // Any other status, such as sent, is rejected, and nothing is written.
                throw new IllegalStateException("Cannot toggle status different from RESOLVED and FAILED");
        }
        return true;
    }

    /**
     * Resends failed messages based on the specified filter and authenticated principal.
     * Throws an IllegalStateException if a re-send operation for failed messages is already in progress.
     *
     * @param filter    The filter to apply when selecting messages for re-sending.
     * @param principal The authenticated principal initiating the re-send operation.
     * @throws IllegalStateException if a re-send operation is already in progress.
     */
    public void resendFailedMessages(final MessageFilterDto filter, final Principal principal) {
        // A second call while a batch is queued or running fails at once on the caller's thread.
        // Nothing else is submitted.
        if (!busy.compareAndSet(false, true)) {
            throw new IllegalStateException("Already re-sending failed messages");
        }

        // The method returns as soon as the task is submitted. The outcome of each message is only
        // logged and never reported to the caller.
        restExecutorService.submit(() -> {
            try {
                // Messages are selected with the monitor's own search predicates, built from the
                // same filter and principal. Each message is then passed to the callback below.
                messageDAO.batchMessagesOperation(
                        (entityManager, criteriaBuilder, root) ->
                                messageMonitorService.preparePredicates(entityManager, criteriaBuilder, root, filter, principal),
                        (messageInfo) -> {
                            try {
                                // The database id is put into the thread context before any work,
                                // so log lines for this message carry its id.
                                MessageDAO.putDbIdToThreadContext(messageInfo.getDatabaseId());
                                // Outbound messages are resent in place without the status check
                                // made by `resendFailedMessage`; the filter alone decides which
                                // ones are picked. Inbound messages with an adapter id are
                                // reassigned to that adapter in the principal's name. Inbound
                                // messages without one are skipped.
                                if (!messageInfo.isInbound()) {
                                    copyFromArchiveAndResendMessage(messageInfo);
                                } else if (!StringUtils.isEmpty(messageInfo.getAdapterId())) {
                                    adapterService.changeAdapter(principal.getName(), messageInfo.getDatabaseId(), messageInfo.getAdapterId());
                                }

                            } catch (Exception e) {
                                // Exceptions are caught per message so that one failure does not
                                // stop the batch. The stack trace is logged only when debug
                                // logging is on.
                                if (log.isDebugEnabled())
                                    log.error(e.getMessage(), e);
                                else
                                    log.error(e.getMessage());
                            }
                        }
                );
            } catch (DbException e) {
                // This catches a failure of the batch query itself. In that case the remaining
                // messages are not processed.
                if (log.isDebugEnabled())
                    log.error(e.getMessage(), e);
                else
                    log.error(e.getMessage());
            } finally {
                // The flag is released on every exit path of the task, including exceptions, so a
                // later bulk resend can start.
                busy.set(false);
            }
        });
    }

    /**
     * Maps a stored database message onto an `XpMessage`. Nullable columns become null, or a
     * default value. A row of type "ErrorNotification" becomes an `XpSignal` flagged as an error
     * notification. Backend partner ids are looked up, and attachments are resolved against the
     * stored folder.
     */
    XpMessage convertToXpMessage(final XpDatabaseMessage xpDbMessage, final int fallbackMessengerId) {

        final XpMessage xpMessage;
        if ("ErrorNotification".equals(xpDbMessage.getMessageType())) {
            xpMessage = new XpSignal();
            ((XpSignal) xpMessage).setErrorNotification(true);
        } else {
            xpMessage = new XpMessage();
        }

        xpMessage.setDatabaseId(xpDbMessage.getId());
        xpMessage.setMessageId(xpDbMessage.getMessageId());

        // The stored folder string is converted back into a folder only when one is present. A
        // null folder leaves the folder reference null.
        xpMessage.setCurrentContentReferenceFolder( Objects.isNull(xpDbMessage.getFolder()) ? null : FoldersProvider.convertStringToFolder(xpDbMessage.getFolder()));
        xpMessage.setMessageTimestamp(Objects.isNull(xpDbMessage.getCreationTime()) ? null : new Date(xpDbMessage.getCreationTime()));
        xpMessage.setInboundMessage(xpDbMessage.getInbound());
        // A missing sequence number becomes -1.
        xpMessage.setInternalSequenceNumber(Optional.ofNullable(xpDbMessage.getSequenceNumber()).orElse(-1L));
        xpMessage.setMessageType(xpDbMessage.getMessageType());
        xpMessage.setMessageVersion(xpDbMessage.getSchemaVersion());
        xpMessage.setSchemaSet(xpDbMessage.getSchemaSet());

        xpMessage.setProtocol(xpDbMessage.getProtocol());
        xpMessage.setReceiverLocalId(xpDbMessage.getReceiverLocalId());
        xpMessage.setSenderLocalId(xpDbMessage.getSenderLocalId());
        xpMessage.setRegistrationTimestamp(Objects.isNull(xpDbMessage.getMessageTime()) ? null : new Date(xpDbMessage.getMessageTime()));
        // A TTL of -1 is handled like a missing one, meaning no expiry. Any other value is read as
        // epoch milliseconds.
        xpMessage.setTimeToLive((Objects.isNull(xpDbMessage.getTtl()) || xpDbMessage.getTtl() == -1) ? null : new Date(xpDbMessage.getTtl()));
        xpMessage.setMessagePackaging(xpDbMessage.getPackageId());
        xpMessage.setSignedAckRequested(xpDbMessage.getSignedAckRequested());
        xpMessage.setTestMessage(xpDbMessage.isTestMessage());
        xpMessage.setAdapterId(xpDbMessage.getAdapterId());
        xpMessage.setMessengerId(Optional.ofNullable(xpDbMessage.getMessengerId()).orElse(fallbackMessengerId));

        xpMessage.setIsAck(xpDbMessage.isAck());
        xpMessage.setAckRequested(xpDbMessage.isAckRequested());

        String contentReference = xpDbMessage.getContentReference();
        // When the folder is null, `new File(null, ref)` gives a plain relative path of `ref`.
        if (Objects.nonNull(contentReference))
            xpMessage.setCurrentContentReference(new File(xpDbMessage.getFolder(), contentReference));
        xpMessage.setCurrentContentType(xpDbMessage.getContentType());
        xpMessage.setDestinationUrl(xpDbMessage.getDestinationUrl());
        // The value is read from the processing directive. A missing directive parses to false;
        // "TRUE" or "true" gives true.
        xpMessage.setIsStatusResponse(Boolean.parseBoolean(xpDbMessage.getProcessingDirective("IsStatusResponse")));
        xpMessage.setSchemaLocation(xpDbMessage.getSchemaLocation());
        xpMessage.setSchemaNamespace(xpDbMessage.getSchemaNamespace());
        xpMessage.setTransferId(xpDbMessage.getTransferId());
        // The local sender and receiver ids are mapped to backend partner ids. An id with no
        // matching partner profile stays null.
        xpMessage.setSenderInternalId(partnerProfileDAO.getBackendPartnerIdForPartnerId(xpDbMessage.getSenderLocalId()).orElse(null));
        xpMessage.setReceiverInternalId(partnerProfileDAO.getBackendPartnerIdForPartnerId(xpDbMessage.getReceiverLocalId()).orElse(null));

        // Each attachment's file is resolved against the message's folder. The role is set
        // separately because the constructor does not take it.
        if (!xpDbMessage.getAttachments().isEmpty()) {
            File workFolder = new File(xpDbMessage.getFolder());
            xpDbMessage.getAttachments().forEach(at -> {
                XpMessageAttachment attachment = new XpMessageAttachment(at.resolveAttachmentFile(workFolder),
                        at.getMimeType(), at.getDescription(), at.getLanguage());
                attachment.setRole(at.getRole());
                xpMessage.addAttachment(attachment);
            });
        }
        // Every stored processing directive is copied by type and value, including
        // "IsStatusResponse", which is already read into its own flag above.
        xpDbMessage.getProcessingDirectives().values().forEach(pd -> xpMessage.setProcessingDirective(pd.getType(), pd.getValue()));

        // References to other messages are restored both as a database id and as a message id, for
        // the referenced message and for the conversation.
        xpMessage.setReferenceDatabaseId(xpDbMessage.getReferenceId());
        xpMessage.setReferenceId(xpDbMessage.getReferenceMessageId());

        xpMessage.setConversationDatabaseId(xpDbMessage.getConversationDbId());
        xpMessage.setConversationId(xpDbMessage.getConversationId());

        return xpMessage;
    }
}
