/*
 * Turns one outbound adapter message, made of a data file and its metadata properties, into a
 * registered XpMessage, hands it to the SendToListener and reports the result through a
 * status-update handler. The creator calls startExecution to release run, which waits on a
 * one-shot latch for at most five seconds, then calls processOutboundMessage and passes the result
 * to the handler. Processing registers the message in the database, guards its message id against
 * parallel processing, writes the metadata next to the content and dispatches it. Its outer
 * finally deletes the data file if it still exists and clears the per-thread Profiles and
 * Agreements caches, including on early returns.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.WebSocketAdapterAccessException;
import de.callalor.api.websocket.WebSocketConnection;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.common.io.UTF8BOMSkippingInputStream;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessException;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundMessageWorker implements Runnable {
    private static final Logger LOG = LogManager.getLogger("Messenger.OutboundMessageWorker");

    private static final String PROPERTY_RFC2822_CONFORM_MESSAGE_ID = "callalor.rfc2822.conform.message.id";
    private static final String DEFAULT_RFC2822_CONFORM_MESSAGE_ID = "true";

    private final File dataFile;
    private final SimpleProperties messageMetaData;
    private final String adapterId;
    private final Consumer<SendToListenerResult> statusUpdateHandler;
    private final SendToListener sendToListener;
    private final IMessengerProperties messengerProperties;
    private final TempFileCreator tempFileCreator;
    /**
     * One-shot start gate: startExecution counts it down once, and run blocks on it until then or
     * until the timeout.
     */
    private final CountDownLatch executionSignal = new CountDownLatch(1);
    private final DuplicateInProcessGuardian duplicateInProcessGuardian;
    private final MessageRegistrationService messageRegistrationService;

    public OutboundMessageWorker(final File dataFile, final SimpleProperties messageMetaData, final WebSocketAdapterInfo adapterInfo,
            final SendToListener sendToListener, final IMessengerProperties messengerProperties,
            final TempFileCreator tempFileCreator, final DuplicateInProcessGuardian duplicateInProcessGuardian,
            final MessageRegistrationService messageRegistrationService) {
        // The default status handler borrows an inbound connection of the adapter for each result,
        // sends the update and then releases the connection, even when borrowing failed and
        // connection is still null. Access and interruption failures are wrapped, so run can log
        // them apart from processing failures.
        this(dataFile, messageMetaData, adapterInfo.getId(), sendToListener, messengerProperties, tempFileCreator, duplicateInProcessGuardian, messageRegistrationService, result -> {
            WebSocketConnection connection = null;
            try {
                connection = adapterInfo.borrowInboundConnection();
                connection.sendStatusUpdate(result);
            } catch (WebSocketAdapterAccessException | InterruptedException e) {
                throw new OutboundMessageStatusUpdateException(e);
            } finally {
                adapterInfo.releaseInboundConnection(connection);
            }
        });
    }

    /**
     * Takes the status handler directly, so results go wherever the caller's consumer sends them
     * instead of through a WebSocket inbound connection.
     */
    public OutboundMessageWorker(final File dataFile, final SimpleProperties messageMetaData,
            final String adapterId, final SendToListener sendToListener, final IMessengerProperties messengerProperties,
            final TempFileCreator tempFileCreator, final DuplicateInProcessGuardian duplicateInProcessGuardian,
            final MessageRegistrationService messageRegistrationService, final Consumer<SendToListenerResult> statusUpdateHandler) {
        this.dataFile = dataFile;
        this.messageMetaData = messageMetaData;
        this.adapterId = adapterId;
        this.statusUpdateHandler = statusUpdateHandler;
        this.sendToListener = sendToListener;
        this.messengerProperties = messengerProperties;
        this.tempFileCreator = tempFileCreator;
        this.duplicateInProcessGuardian = duplicateInProcessGuardian;
        this.messageRegistrationService = messageRegistrationService;
    }

    /**
     * Releases the waiting run; further calls have no effect, and a call made before run starts
     * lets run pass the latch at once.
     */
    public void startExecution() {
        this.executionSignal.countDown();
    }

    @Override
    public void run() {
        try {
            // wait for the start signal, but proceed anyway after the timeout
            this.executionSignal.await(5L, TimeUnit.SECONDS);
            SendToListenerResult sendToListenerResult = processOutboundMessage();
            // Only reached when processing returns normally; a RuntimeException thrown out of
            // processOutboundMessage skips the status update and is logged by the generic catch
            // below.
            statusUpdateHandler.accept(sendToListenerResult);
        } catch (OutboundMessageStatusUpdateException e) {
            // This catch must stay ahead of the RuntimeException catch, because the wrapper
            // extends RuntimeException and would otherwise be logged as a processing failure.
            LOG.error("could not send status update for message with transfer ID {}", this.messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID), e.getCause());
        } catch (RuntimeException e) {
            LOG.error("could not process message {}", this.messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID), e);
        } catch (InterruptedException e) {
            LOG.error(e.getMessage());
            // Restores the interrupt flag cleared by await; no status update is sent in this case.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns the listener's result, COULD_NOT_PROCESS_MESSAGE when registration fails or
     * recognition throws, or PENDING_MESSAGE_ID when the same message id is already being
     * processed. The thread caches set up here are cleared in the outer finally on every exit.
     */
    public SendToListenerResult processOutboundMessage() {
        Profiles.initThreadCache();
        Agreements.initThreadCache();
        SendToListenerResult result;
        try {
            LOG.debug("starting outbound processing");
            String transferId = this.messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID);
            XpMessage tempMessage;
            try {
                // Registration uses only the adapter id and transfer id, before the metadata is
                // converted; the returned message supplies the database id and registration
                // timestamp.
                tempMessage = messageRegistrationService.registerMessageFromAdapter(adapterId, transferId);
            }
            catch (DbException e) {
                LOG.error("could not register message {} in database", transferId, e);
                // The failure result still carries a message built from the metadata, so the
                // status update can identify the message even though nothing was registered.
                return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE, createXpMessage(), e);
            }
            XpMessage xpMessage = createXpMessage();
            // Only the database id and registration timestamp come from the registered message;
            // every other field comes from the metadata.
            xpMessage.setDatabaseId(tempMessage.getDatabaseId());
            xpMessage.setRegistrationTimestamp(tempMessage.getRegistrationTimestamp());
            String messageId = xpMessage.getMessageId();
            try {
                // If this throws, the method returns before the try below, so endProcess is
                // reached only after a successful startProcess.
                this.duplicateInProcessGuardian.startProcess(messageId);
            }
            catch (DuplicateInProcessException e) {
                String errorText = "Message with same message id (%s) is currently being processed.".formatted(xpMessage.getMessageId());
                // The failure is stored as REJECTED on the registered message, and the caller gets
                // PENDING_MESSAGE_ID with the same text.
                messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, errorText, MessageFailureCode.REJECTED);
                return new SendToListenerResult(SendToListenerResult.Result.PENDING_MESSAGE_ID, xpMessage, errorText);
            }
            try {
                // Metadata is stored as xp_backendmessage.xml in the message's content reference
                // folder; a write failure is only logged and dispatch still goes ahead.
                try (OutputStream metaDataOutputStream = new BufferedOutputStream(Files.newOutputStream(new File(xpMessage.getCurrentContentReferenceFolder(), "xp_backendmessage.xml").toPath()))) {
                    this.messageMetaData.store(metaDataOutputStream, null);
                } catch (IOException e) {
                    LOG.error("Cannot write to file for adapter meta data. {}", e.toString());
                }
                // The listener's result is returned directly and result stays unassigned, so the
                // final return is reached only after a MessageRecognitionException.
                return sendToListener.handleMessage(xpMessage);
            }
            catch (MessageRecognitionException e) {
                // Recognition errors are marked CONFIG_ERROR; the full exception text goes to the
                // database while the result carries only its message.
                messageRegistrationService.logErrorAndSetFailedStatus(xpMessage, e.toString(), MessageFailureCode.CONFIG_ERROR);
                result = new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE, xpMessage, e.getMessage());
            }
            finally {
                this.duplicateInProcessGuardian.endProcess(messageId);
            }
        } finally {
            // Runs on every exit, including the registration-failure return, so the data file is
            // removed whatever the outcome; a deletion failure is only logged.
            if (dataFile.exists()) {
                try {
                    this.tempFileCreator.deleteFile(dataFile);
                } catch (IOException e) {
                    LOG.error("Could not delete data file. {}", e.toString());
                }
            }
            else {
                LOG.debug("{} does not exist.", dataFile);
            }
            Agreements.clearThreadCache();
            Profiles.clearThreadCache();
        }
        return result;
    }

    /**
     * Builds the full message from the metadata and points its current content at the data file,
     * tagged with this worker's adapter id.
     */
    private XpMessage createXpMessage() {
        XpMessage xpMessage = convertSimplePropertiesToXpMessage(this.messageMetaData);
        xpMessage.setCurrentContentReference(this.dataFile);
        xpMessage.setAdapterId(adapterId);
        return xpMessage;
    }

    private static final class OutboundMessageStatusUpdateException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private OutboundMessageStatusUpdateException(final Exception cause) {
            super(cause);
        }
    }

    /**
     * Copies identity, routing, type, version and timing fields from the metadata; values that are
     * absent are passed on as whatever getProperty returns.
     */
    private XpMessage convertSimplePropertiesToXpMessage(SimpleProperties messageMetaData) {
        XpMessage xpMessage = new XpMessage();
        xpMessage.setTransferId(messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID));
        xpMessage.setMessageId(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_ID));
        xpMessage.setConversationId(messageMetaData.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID));
        if (messageMetaData.containsProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER)) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which leaves
            // processing as a RuntimeException and is logged by run.
            xpMessage.setSequenceNumber(Integer.parseInt(messageMetaData.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER)));
        }
        xpMessage.setReceiverInternalId(messageMetaData.getProperty(MetaDataPropertiesEnum.RECEIVER_ID));
        xpMessage.setSenderInternalId(messageMetaData.getProperty(MetaDataPropertiesEnum.SENDER_ID));
        if (messageMetaData.containsProperty(MetaDataPropertiesEnum.CREATION_TIME)) {
            String creationTimeAsString = messageMetaData.getProperty(MetaDataPropertiesEnum.CREATION_TIME);
            // values longer than 10 digits are milliseconds, shorter ones are seconds
            if (creationTimeAsString.length() > 10) {
                xpMessage.setMessageTimestamp(new Date(Long.parseLong(creationTimeAsString)));
            } else {
                xpMessage.setMessageTimestamp(new Date(Long.parseLong(creationTimeAsString + "000")));
            }
        } else {
            // A missing creation time falls back to the current time of conversion.
            xpMessage.setMessageTimestamp(new Date());
        }
        xpMessage.setMessageType(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE));
        xpMessage.setMessageVersion(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION));
        xpMessage.setSchemaSet(messageMetaData.getProperty(MetaDataPropertiesEnum.SCHEMA_SET));
        // An explicit MIME type wins; otherwise the data file is probed, labelled text/xml if it
        // parses as XML and left with a null content type if not.
        Optional.ofNullable(messageMetaData.getProperty(MetaDataPropertiesEnum.MIME_TYPE))
            .ifPresentOrElse(xpMessage::setCurrentContentType, () ->
            {
                if (isContentXML()) {
                    xpMessage.setCurrentContentType("text/xml");
                } else {
                    xpMessage.setCurrentContentType(null);
                }
            });
        // Every processing directive is copied first, so the TestFlag, LogInfo and
        // OriginalFilename steps below see them; LOG_INFO and FILENAME metadata then override
        // directives of the same name.
        messageMetaData.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE).forEach(xpMessage::setProcessingDirective);
        // An absent TestFlag gives null, which parseBoolean treats as false; only "true", in any
        // letter case, marks a test message.
        xpMessage.setTestMessage(Boolean.parseBoolean(xpMessage.getProcessingDirective("TestFlag")));
        Optional.ofNullable(messageMetaData.getProperty(MetaDataPropertiesEnum.LOG_INFO))
            .ifPresent(value -> xpMessage.setProcessingDirective("LogInfo", value));
        Optional.ofNullable(messageMetaData.getProperty(MetaDataPropertiesEnum.FILENAME))
            .ifPresent(value -> xpMessage.setProcessingDirective("OriginalFilename", value));
        // ProcessedOriginalFilename starts as a copy of OriginalFilename, whether that came from
        // FILENAME or from a directive.
        Optional.ofNullable(xpMessage.getProcessingDirective("OriginalFilename"))
            .ifPresent(value -> xpMessage.setProcessingDirective("ProcessedOriginalFilename", value));
        return xpMessage;
    }

    /**
     * Counts the content as XML if a parser reading past an optional UTF-8 BOM can advance one
     * event; any exception, including a missing file, gives false. Only that first step is
     * checked, so malformed content later in the file is not detected here.
     */
    private boolean isContentXML() {
        try (InputStream inputStream = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(dataFile.toPath())))) {
            XMLStreamReader xmlStreamReader = XmlFactories.createSecureXmlInputFactory(false).createXMLStreamReader(inputStream);
            xmlStreamReader.next();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isRFC2822MessageId() {
        String value = messengerProperties.getProperty(PROPERTY_RFC2822_CONFORM_MESSAGE_ID, DEFAULT_RFC2822_CONFORM_MESSAGE_ID);
        return Boolean.parseBoolean(value);
    }
}
