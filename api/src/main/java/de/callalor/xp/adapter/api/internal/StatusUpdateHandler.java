/*
 * Turns one outbound status update, received as a set of text properties, into an
 * OutboundMessageStatusUpdate and answers the sender over the same WebSocket. handleOnText first
 * builds the update through createOutboundMessageStatusUpdate. That method reads the required
 * metadata without checks, adds optional fields only when they are present, and collects the
 * processing directives. The update is then passed to the registered callback, if there is one,
 * and the outcome goes back to the peer as a SUCCESS or REJECTED response with a detail text.
 * Nothing is shared between calls except the callback fixed at construction.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.StatusMetaDataImpl;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessageStatusUpdateResponse;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.internal.OutboundMessageStatusUpdateImpl;

import java.net.http.WebSocket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import static de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum.CONTENT_LENGTH;
import static de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum.IS_FINAL;
import static de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum.RESULT;
import static de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum.RESULT_DETAIL_TEXT;
import static de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum.TRANSFER_ID;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.CONVERSATION_ID;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.CREATION_TIME;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.FILENAME;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.LOG_INFO;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.MESSAGE_ID;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.MESSAGE_TYPE;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.MESSAGE_VERSION;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.MIME_TYPE;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.RECEIVER_ID;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.RECEPTION_TIME;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.SCHEMA_SET;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.SENDER_ID;
import static de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum.SEQUENCE_NUMBER;
import static de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum.REJECTED;
import static de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum.SUCCESS;

public class StatusUpdateHandler {

    private static final Logger LOG = Logger.getLogger(StatusUpdateHandler.class.getName());

    /**
     * Callback supplied at construction; it may be null, in which case updates are still parsed
     * and acknowledged but delivered nowhere.
     */
    private final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler;

    /**
     * Package-private, so only classes in this package can construct the handler.
     */
    StatusUpdateHandler(OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler) {
        this.outboundMessageStatusUpdateHandler = outboundMessageStatusUpdateHandler;
    }

    /**
     * The update is built before the try block, so a missing or malformed property (for example a
     * non-numeric creation time) throws out of this method to its caller, and no response is sent
     * on the socket.
     */
    void handleOnText(SimpleProperties properties , WebSocket webSocket) {
        OutboundMessageStatusUpdate outboundMessageStatusUpdate = createOutboundMessageStatusUpdate(properties);

        try {
            if (Objects.nonNull(outboundMessageStatusUpdateHandler)) {
                outboundMessageStatusUpdateHandler.onOutboundMessageStatusUpdate(outboundMessageStatusUpdate);
            }
            // Reached only after the callback returns normally; an exception thrown by the
            // callback skips this line and lands in the catch below.
            sendResponse(webSocket, SUCCESS, "Status update successfully received.");
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "could not process status update.", e);
            // The exception's toString, which is its class name and, if set, its message, is
            // appended to the detail text so the peer can see why the update was rejected.
            sendResponse(webSocket, REJECTED, "Could not process status update: " + e.toString());
        }
    }

    private void sendResponse(WebSocket webSocket, StatusUpdateResponseEnum status, String detailText) {
        ProtocolOutboundMessageStatusUpdateResponse protocolOutboundMessageStatusUpdateResponse =
                ProtocolOutboundMessageStatusUpdateResponse.createBuilder().setResult(status).setDetailText(detailText).build();
        // The second argument marks this text as the last part of the message, so the whole
        // wire-format response goes out as one complete message; the returned CompletableFuture is
        // not awaited here.
        webSocket.sendText(protocolOutboundMessageStatusUpdateResponse.toWireFormat(), true);
    }

    /**
     * Turns each key/value pair in the processing-directive property group into one
     * ProcessingDirective. An empty group yields an empty list, and the list order follows the
     * map's iteration order.
     */
    private List<ProcessingDirective> getProcessingDirectives(SimpleProperties properties) {
        List<ProcessingDirective> processingDirectives = new ArrayList<>();
        Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);

        for( Map.Entry<String, String> entry : processingDirectiveValues.entrySet()) {
            processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));
        }
        return processingDirectives;
    }

    /**
     * Required fields are read and wrapped without null checks, and numeric ones are parsed
     * directly. CREATION_TIME is epoch milliseconds, so "1500" becomes an Instant 1.5 seconds
     * after the epoch, and SEQUENCE_NUMBER must fit in an int. A missing or non-numeric value for
     * either throws NumberFormatException.
     */
    private OutboundMessageStatusUpdate createOutboundMessageStatusUpdate(SimpleProperties properties) {
        StatusMetaDataImpl.StatusMetaDataBuilder statusMetaDataBuilder =
            StatusMetaDataImpl.newBuilder()
                  .setSenderId(new SenderId(properties.getProperty(SENDER_ID)))
                  .setReceiverId(new ReceiverId(properties.getProperty(RECEIVER_ID)))
                  .setMessageId(new MessageId(properties.getProperty(MESSAGE_ID)))
                  .setConversationId(new ConversationId(properties.getProperty(CONVERSATION_ID)))
                  .setMessageType(
                          MessageType.newBuilder()
                                  .setName(new MessageTypeName(properties.getProperty(MESSAGE_TYPE)))
                                  .setVersion(new MessageTypeVersion(properties.getProperty(MESSAGE_VERSION)))
                                  .setSchemaSet(new SchemaSet(properties.getProperty(SCHEMA_SET)))
                                  .setDisplayName(new DisplayName(properties.getProperty(MESSAGE_TYPE_DISPLAY_NAME)))
                                  .setMimeType(new MimeType(properties.getProperty(MIME_TYPE)))
                                  .build()
                  )
                  .setCreationTime(
                          new CreationTime(
                                  Instant.ofEpochMilli(
                                        Long.parseLong(
                                                properties.getProperty(CREATION_TIME)
                                        )
                                    )
                          )
                  )
                  .setSequenceNumber(
                          new SequenceNumber(
                                  Integer.parseInt(properties.getProperty(SEQUENCE_NUMBER))
                          )
                  )
                  .setOriginalFilename(new Filename(properties.getProperty(FILENAME)))
                  .addProcessingDirectives(getProcessingDirectives(properties));

        // Reception time is optional: it stays unset when the property is absent or holds the
        // literal "UNKNOWN". Any other value must be epoch milliseconds, or parsing throws.
        if( Objects.nonNull(properties.getProperty(RECEPTION_TIME) ) && !"UNKNOWN".equals(properties.getProperty(RECEPTION_TIME)) ) {
            statusMetaDataBuilder.setReceptionTime(
                    new ReceptionTimeImpl(
                            Instant.ofEpochMilli(
                                    Long.parseLong(
                                            properties.getProperty(RECEPTION_TIME)
                                    )
                            )
                    )
            );
        }
        // Log info is set only when the property is present; otherwise it is left unset on the
        // builder.
        if( Objects.nonNull(properties.getProperty(LOG_INFO) ) ) {
            statusMetaDataBuilder.setLogInfo(
                new LogInfo(
                        properties.getProperty(LOG_INFO)
                )
            );
        }
        // Payload size is optional; when present it is parsed as an int, so a length above
        // Integer.MAX_VALUE, such as "3000000000", throws NumberFormatException.
        if( Objects.nonNull(properties.getProperty(CONTENT_LENGTH))) {
            statusMetaDataBuilder.setPayloadSize(new PayloadSize(
                    Integer.parseInt(
                            properties.getProperty(CONTENT_LENGTH)
                    )
            ));
        }
        // The metadata is built before the outer builder because the update takes the finished
        // StatusMetaData object.
        StatusMetaData statusMetaData = statusMetaDataBuilder.build();

        // RESULT must match an OutboundStatusEnum constant name exactly, including case, or
        // valueOf throws IllegalArgumentException. IS_FINAL counts as true only for "true" in any
        // letter case, so a missing or different value yields false.
        return OutboundMessageStatusUpdateImpl.newBuilder()
                .setTransferId(new TransferId(properties.getProperty(TRANSFER_ID )))
                .setStatusMetaData(statusMetaData)
                .setResult(OutboundStatusEnum.valueOf(properties.getProperty(RESULT)))
                .setDetailText(properties.getProperty(RESULT_DETAIL_TEXT))
                .setFinal(Boolean.parseBoolean(
                        properties.getProperty(IS_FINAL)
                 ))
            .build();
    }
}
