/*
 * Takes an outbound message from an adapter, as a payload writer plus metadata, writes the payload
 * to a temporary file and hands that file to a worker built by the worker factory. sendMessage
 * runs the worker on the executor and returns only the transfer id. sendMessageSynchronously runs
 * the worker in the calling thread and turns its result into a status update. Both first run a
 * state check, which only applies when the activation, maintenance and registration collaborators
 * are all present. A rejected message is registered, marked as failed and then signalled with
 * MessengerNotAcceptingMessagesException. sendPing builds its own metadata and sends an empty
 * payload synchronously.
 */
package de.callalor.api.internal;

import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
import de.callalor.api.websocket.messages.OutboundMessageWorker;
import de.callalor.api.websocket.messages.OutboundMessageWorkerFactory;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import static java.util.Objects.requireNonNull;

/**
 * Delegates message transfer operations to a Messenger through internal components only.
 */
public final class InternalMessengerConnection {

    /**
     * Passed to every worker and used as the adapter key when a rejected message is registered.
     */
    private final String adapterId;
    private final Executor executor;
    private final OutboundMessageWorkerFactory workerFactory;
    private final TempFileCreator tempFileCreator;
    /**
     * Handed unchanged to each worker the factory creates; this class never calls it itself.
     */
    private final Consumer<SendToListenerResult> statusUpdateHandler;
    /**
     * This field and the next two may be null; if any of them is null, messengerStateCheck never
     * rejects a message.
     */
    private final ActivationControl activationControl;
    private final MaintenanceManager maintenanceManager;
    private final MessageRegistrationService messageRegistrationService;

    /**
     * Leaves the three state-check collaborators null, so connections built this way send without
     * the activation or maintenance check.
     */
    public InternalMessengerConnection(String adapterId, Executor executor,
                                       OutboundMessageWorkerFactory workerFactory,
                                       TempFileCreator tempFileCreator,
                                       Consumer<SendToListenerResult> statusUpdateHandler) {
        this(adapterId, executor, workerFactory, tempFileCreator, statusUpdateHandler,
                null, null, null);
    }

    public InternalMessengerConnection(String adapterId, Executor executor,
                                       OutboundMessageWorkerFactory workerFactory,
                                       TempFileCreator tempFileCreator,
                                       Consumer<SendToListenerResult> statusUpdateHandler,
                                       ActivationControl activationControl,
                                       MaintenanceManager maintenanceManager,
                                       MessageRegistrationService messageRegistrationService) {
        // The five required arguments fail fast with NullPointerException at construction, not on
        // first send.
        this.adapterId = requireNonNull(adapterId, "adapterId must not be null");
        this.executor = requireNonNull(executor, "executor must not be null");
        this.workerFactory = requireNonNull(workerFactory, "workerFactory must not be null");
        this.tempFileCreator = requireNonNull(tempFileCreator, "tempFileCreator must not be null");
        this.statusUpdateHandler = requireNonNull(statusUpdateHandler, "statusUpdateHandler must not be null");
        this.activationControl = activationControl;
        this.maintenanceManager = maintenanceManager;
        this.messageRegistrationService = messageRegistrationService;
    }

    /**
     * Steps in order: state check, transfer id from the TRANSFER_ID metadata, payload file,
     * worker, then hand-off to the executor; the outcome of processing is not returned here.
     */
    public TransferId sendMessage(MessageDataWriter messageDataWriter,
                                  SimpleProperties messageMetaData) throws IOException {
        ensureMessengerAcceptsMessages(messageMetaData);
        final TransferId transferId = transferId(messageMetaData);
        OutboundMessageWorker worker = createWorker(createDataFile(messageDataWriter, messageMetaData), messageMetaData);

        executor.execute(worker);
        worker.startExecution();

        return transferId;
    }

    /**
     * Same preparation as sendMessage but without the executor; processOutboundMessage runs in the
     * caller's thread and its result is converted before returning.
     */
    public OutboundMessageStatusUpdate sendMessageSynchronously(MessageDataWriter messageDataWriter,
                                                                SimpleProperties messageMetaData) throws IOException {
        ensureMessengerAcceptsMessages(messageMetaData);
        OutboundMessageWorker worker = createWorker(createDataFile(messageDataWriter, messageMetaData), messageMetaData);
        SendToListenerResult result = worker.processOutboundMessage();
        return createStatusUpdate(result);
    }

    public OutboundMessageStatusUpdate sendPing(String senderId, String receiverId) throws IOException {
        // A fresh transfer id per ping keeps its temp folder and file names apart from other
        // transfers.
        String transferId = TransferId.generate().getStringValue();
        SimpleProperties metadata = new SimpleProperties();
        metadata.setProperty(AdapterPropertiesEnum.TRANSFER_ID, transferId);
        metadata.setProperty(MetaDataPropertiesEnum.SENDER_ID, senderId, "");
        metadata.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, receiverId, "");
        // currentTimeMillis currently has 13 digits, so parseCreationTime reads this value as
        // milliseconds.
        metadata.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(System.currentTimeMillis()));
        metadata.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, "PING");
        metadata.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, "2.1");
        metadata.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, "callalor");

        // The writer writes nothing, but an empty data file is still created and processed.
        return sendMessageSynchronously(outputStream -> {
            // no payload
        }, metadata);
    }

    /**
     * Two steps: the websocket factory turns the result into SimpleProperties, and the same-named
     * api factory, written fully qualified to avoid the clash, builds the typed update from them.
     */
    private OutboundMessageStatusUpdate createStatusUpdate(SendToListenerResult result) {
        SimpleProperties properties = new OutboundMessageStatusUpdateFactory().createStatusUpdate(result);
        return de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdateFactory.getInstance()
                .createOutboundMessageStatusUpdate(properties);
    }

    /**
     * With transfer id "T1" the folder is created from "api-T1" and the file from prefix
     * "payload-T1-" and suffix ".raw" inside it. On IOException or RuntimeException the whole
     * folder is removed and the original exception is rethrown.
     */
    private File createDataFile(MessageDataWriter messageDataWriter,
                                SimpleProperties messageMetaData) throws IOException {
        requireNonNull(messageDataWriter, "messageDataWriter must not be null");
        requireNonNull(messageMetaData, "messageMetaData must not be null");
        String transferId = messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID);
        Path dataFolder = createDataFolder(transferId);
        try {
            File dataFile = tempFileCreator.createTempFile("payload-" + transferId + "-", ".raw", dataFolder);
            // Try-with-resources flushes the buffer and closes the stream before the file is
            // returned, which is why MessageDataWriter must not close it.
            try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(dataFile.toPath()))) {
                messageDataWriter.writeTo(outputStream);
            }
            return dataFile;
        } catch (IOException | RuntimeException e) {
            // Only failures in creating or writing the file reach this cleanup; if creating the
            // folder fails, nothing is deleted.
            deleteDataFolder(dataFolder, e);
            throw e;
        }
    }

    private Path createDataFolder(String transferId) throws IOException {
        return tempFileCreator.createTempFolder("api-" + transferId);
    }

    private void deleteDataFolder(Path dataFolder, Exception originalException) {
        try {
            tempFileCreator.deleteDirectory(dataFolder);
        } catch (IOException cleanupException) {
            // The cleanup failure is attached as a suppressed exception, so the caller still sees
            // the original cause.
            originalException.addSuppressed(cleanupException);
        }
    }

    private OutboundMessageWorker createWorker(File dataFile, SimpleProperties messageMetaData) {
        return workerFactory.createInstance(dataFile, messageMetaData, adapterId, statusUpdateHandler);
    }

    private TransferId transferId(SimpleProperties messageMetaData) {
        return new TransferId(messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID));
    }

    /**
     * A rejected message is registered and marked failed before the exception is thrown, so the
     * transfer leaves a record. If registration fails, its IOException propagates instead of
     * MessengerNotAcceptingMessagesException.
     */
    private void ensureMessengerAcceptsMessages(SimpleProperties messageMetaData) throws IOException {
        Optional<String> rejectionDetail = messengerStateCheck();
        if (rejectionDetail.isPresent()) {
            createRejectedResult(messageMetaData, rejectionDetail.get());
            throw new MessengerNotAcceptingMessagesException(rejectionDetail.get());
        }
    }

    private SendToListenerResult createRejectedResult(SimpleProperties messageMetaData,
                                                      String rejectionDetail) throws IOException {
        // Exact string match on the activation detail; any other detail, such as the maintenance
        // one, gets the maintenance log text.
        String logMessage = "Messenger is not activated.".equals(rejectionDetail)
                ? "Messenger license not activated. sending blocked."
                : "Messenger is in maintenance mode. sending blocked.";
        String transferId = messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID);
        XpMessage message;
        try {
            message = messageRegistrationService.registerMessageFromAdapter(adapterId, transferId);
        } catch (DbException e) {
            // DbException is wrapped so that callers only have to handle IOException.
            throw new IOException("Could not register rejected message " + transferId, e);
        }
        // The metadata is copied before the failed status is set, so the failure is logged against
        // a fully described message.
        applyMetadata(message, messageMetaData);
        messageRegistrationService.logErrorAndSetFailedStatus(message, logMessage);
        return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE,
                message, rejectionDetail);
    }

    /**
     * Activation is checked before maintenance, so when both apply only the activation detail is
     * reported.
     */
    private Optional<String> messengerStateCheck() {
        if ((activationControl == null) || (maintenanceManager == null) || (messageRegistrationService == null)) {
            return Optional.empty();
        }
        if (!activationControl.isActive()) {
            return Optional.of("Messenger is not activated.");
        }
        if (maintenanceManager.isRejectOutboundMSGs()) {
            return Optional.of("Messenger is running in a Maintenance Mode.");
        }
        return Optional.empty();
    }

    /**
     * The seven core fields are set even when their metadata value is null; content type and the
     * OriginalFilename directive are only set when present.
     */
    private void applyMetadata(XpMessage message, SimpleProperties metadata) {
        message.setMessageTimestamp(parseCreationTime(metadata.getProperty(MetaDataPropertiesEnum.CREATION_TIME)));
        message.setConversationId(metadata.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID));
        message.setSenderInternalId(metadata.getProperty(MetaDataPropertiesEnum.SENDER_ID));
        message.setReceiverInternalId(metadata.getProperty(MetaDataPropertiesEnum.RECEIVER_ID));
        message.setMessageType(metadata.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE));
        message.setMessageVersion(metadata.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION));
        message.setSchemaSet(metadata.getProperty(MetaDataPropertiesEnum.SCHEMA_SET));
        String mimeType = metadata.getProperty(MetaDataPropertiesEnum.MIME_TYPE);
        if (mimeType != null) {
            message.setCurrentContentType(mimeType);
        }
        String filename = metadata.getProperty(MetaDataPropertiesEnum.FILENAME);
        if (filename != null) {
            message.setProcessingDirective("OriginalFilename", filename);
        }
    }

    private Date parseCreationTime(String creationTime) {
        // A missing or blank creation time falls back to the current time instead of failing.
        if ((creationTime == null) || creationTime.isBlank()) {
            return new Date();
        }
        // A non-numeric value throws NumberFormatException here. For example, "1234567890" (ten
        // digits) is read as seconds and becomes 1234567890000 ms.
        long value = Long.parseLong(creationTime);
        // values of more than ten digits are taken as milliseconds, shorter ones as seconds
        return new Date(creationTime.length() > 10 ? value : value * 1000L);
    }
}
