/*
 * Receives inbound messages over a WebSocket in two phases. A text frame carrying metadata
 * properties starts a message and opens a temp file in the work folder, and binary frames then
 * stream the payload into that file. On the last binary fragment the metadata and file become an
 * inbound message, which goes to the registered handler or is rejected when none is set, and the
 * resulting status update is sent back as text. Per-message state lives in fields, so each
 * message's text frame must come before its binary frames, and frames of different messages must
 * not interleave.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.internal.InboundMetaDataImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.internal.messages.ProtocolInboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.internal.InboundMessageImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

class InboundMessageHandler {
    private final static Logger LOG = Logger.getLogger(InboundMessageHandler.class.getName());

    private final MessageHandler messageHandler;
    private final Path           inboundWorkFolder;

    /**
     * Per-message state, replaced by each handleOnText and read by the binary and error paths
     * until the next message starts.
     */
    private SimpleProperties properties;
    private Path             dataPath;
    private OutputStream     dataStream;

    InboundMessageHandler(final MessageHandler messageHandler, final Path inboundWorkFolder) {
        this.messageHandler = messageHandler;
        this.inboundWorkFolder = inboundWorkFolder;
    }

    /**
     * Purges first so an unfinished previous message has its stream closed and file deleted before
     * the fields are overwritten. A file creation failure is only logged and no reply is sent
     * here, so any error report comes from handleOnBinary.
     */
    void handleOnText(final SimpleProperties properties, final WebSocket webSocket) {
        purge();
        this.properties = properties;
        try {
            dataPath = Files.createTempFile(inboundWorkFolder, "inbound-message_", ".dat");
            dataStream = Files.newOutputStream(dataPath);
        }
        catch (IOException e) {
            LOG.log(Level.SEVERE, "could not create temp file " + dataPath + ": " + e.toString());
        }

    }

    /**
     * Each fragment is appended to the temp file. Only the fragment with last set closes the
     * stream, builds the message, hands it on and replies. Closing before Files.size flushes
     * buffered bytes, so the logged size is the full payload.
     */
    void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
        try {
            ByteBufferBackedInputStream inputStream = new ByteBufferBackedInputStream(data);
            inputStream.transferTo(dataStream);

            if (last) {
                dataStream.close();
                LOG.log(Level.FINE, "received " + Files.size(dataPath) + " bytes");
                // Stays null if building the message throws, so the finally block only purges a
                // message that was actually created.
                InboundMessageImpl inboundMessage = null;

                try {
                    inboundMessage = createInboundMessage();
                    final InboundMessageStatusUpdate inboundMessageStatusUpdate;

                    // With no handler registered, every message is answered as REJECTED instead of
                    // being processed.
                    if (messageHandler == null) {
                        inboundMessageStatusUpdate = InboundMessageStatusUpdate.newBuilder()
                                .setInboundMessage(inboundMessage)
                                .setStatus(InboundStatusEnum.REJECTED)
                                .setStatusText("Adapter ignores inbound messages")
                                .build();
                    } else {
                        inboundMessageStatusUpdate = messageHandler.onMessage(inboundMessage);
                    }
                    sendResponse(webSocket, inboundMessageStatusUpdate);
                }
                finally {
                    // Runs whether the handler returned or threw. The message is purged before its
                    // file is deleted, and Files.delete throws if the file is already gone, which
                    // is only logged.
                    if (inboundMessage != null) {
                        inboundMessage.purge();
                    }
                    try {
                        Files.delete(dataPath);
                    }
                    catch (IOException e) {
                        LOG.log(Level.SEVERE, "could not delete temp file " + dataPath + ": " + e.toString());
                    }
                }
            }

        }
        catch (IOException e) {
            // Logged at FINE for every failing fragment. purge closes the stream, so the remaining
            // fragments of this message fail the same way and also land here. Only the last one
            // logs SEVERE and sends the error reply, giving the sender one reply per message.
            LOG.log(Level.FINE, "could not write to temp file " + dataPath + ": " + e.toString());
            purge();
            if (last) {

                LOG.log(Level.SEVERE, "could not write to temp file " + dataPath + ": " + e.toString());

                sendTempError(webSocket, e);
            }
        }
        catch (Exception e) {
            // Catches other failures, such as a non-numeric property while building the message or
            // an exception from the handler. As above, only the last fragment triggers a reply.
            LOG.log(Level.FINE, "could not process inbound message.", e);
            if (last) {
                LOG.log(Level.SEVERE, "could not process inbound message.", e);

                sendTempError(webSocket, e);
            }
        }
    }

    /**
     * Wraps the status update in the protocol message and sends it as one complete text frame. The
     * future returned by sendText is not awaited, so a failed send does not surface here.
     */
    private void sendResponse(WebSocket webSocket, InboundMessageStatusUpdate inboundMessageStatusUpdate) {
        final ProtocolInboundMessageStatusUpdate protocolInboundMessageStatusUpdate = ProtocolInboundMessageStatusUpdate.createBuilder()
                .setInboundMessageStatusUpdate(inboundMessageStatusUpdate)
                .build();
        webSocket.sendText(protocolInboundMessageStatusUpdate.toWireFormat(), true);
    }

    /**
     * Rebuilds the message from the same properties to identify it in the reply. If the properties
     * were the cause of the failure, building throws again, and the error is logged with no reply
     * sent.
     */
    private void sendTempError(final WebSocket webSocket, final Exception e) {
        final InboundMessageImpl inboundMessage;
        try {
            inboundMessage = createInboundMessage();
        }
        catch (RuntimeException ex) {
            LOG.log(Level.SEVERE, "could not create inbound message for error response.", ex);
            return;
        }

        final InboundMessageStatusUpdate inboundMessageStatusUpdate = InboundMessageStatusUpdate.newBuilder()
                .setInboundMessage(inboundMessage)
                .setStatus(InboundStatusEnum.TEMPORARY_ERROR)
                .setStatusText("Error occurs while receiving data: " + e.toString())
                .build();
        sendResponse(webSocket, inboundMessageStatusUpdate);
    }

    /**
     * Turns each key/value pair of the processing-directive property group into one directive, in
     * the map's iteration order. An empty group yields an empty list.
     */
    private List<ProcessingDirective> getProcessingDirectives() {
        final List<ProcessingDirective> processingDirectives = new ArrayList<>();
        Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);
        for (Map.Entry<String, String> entry : processingDirectiveValues.entrySet()) {
            processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));
        }
        return processingDirectives;
    }

    /**
     * Parses the numeric properties with Long.parseLong and Integer.parseInt, which throw
     * NumberFormatException on a missing or non-numeric value. Times are epoch milliseconds, so
     * "1500" becomes an Instant 1.5 seconds past the epoch. The payload size comes from the
     * adapter's content length, and values above Integer.MAX_VALUE fail. The message points at the
     * temp file, so it is valid only until that file is deleted.
     */
    private InboundMessageImpl createInboundMessage() {
        final InboundMetaDataImpl.InboundMetaDataBuilder inboundMetaDataBuilder = InboundMetaDataImpl.newBuilder()
                .setMessageUniqueId(new MessageUniqueId(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))))
                .setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
                .setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
                .setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
                .setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
                .setMessageType(MessageType.newBuilder()
                        .setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE)))
                        .setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
                        .setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
                        .setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
                        .setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
                        .build())
                .setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))))
                .setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))))
                .setSequenceNumber(new SequenceNumber(Integer.parseInt(properties.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER))))
                .setOriginalFilename(new Filename(properties.getProperty(MetaDataPropertiesEnum.FILENAME)))
                .setPayloadSize(new PayloadSize(Integer.parseInt(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))))
                .addProcessingDirectives(getProcessingDirectives())
                ;

        // Log info is optional and is set only when present, while the other string properties are
        // passed through as read.
        if(Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO))) {
            inboundMetaDataBuilder.setLogInfo(new LogInfo(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO)));
        }

        final InboundMetaDataImpl inboundMetaData = inboundMetaDataBuilder.build();
        return InboundMessageImpl.newBuilder()
                .setInboundMetaData(inboundMetaData)
                .setPath(dataPath)
                .build();
    }

    /**
     * Closes before deleting so the file is no longer held open. The fields are not reset, and
     * deleteIfExists tolerates a file already removed by handleOnBinary.
     */
    void purge() {
        if (dataStream != null) {
            try {
                dataStream.close();
            }
            catch (IOException e) {
                LOG.log(Level.SEVERE, "could not close data stream: " + e.toString());
            }
        }
        if (dataPath != null) {
            try {
                Files.deleteIfExists(dataPath);
            }
            catch (IOException e) {
                LOG.log(Level.SEVERE, "could not delete temp file " + dataPath + ": " + e.toString());
            }
        }
    }
}
