/*
 * Turns a flat property set into an outbound message status update in two stages. It first builds
 * the status metadata from the metadata keys, including the processing directives collected by
 * getProcessingDirectives. It then wraps that metadata with the transfer id, result, detail text
 * and final flag read from the adapter keys. The factory has no instance fields, so the one shared
 * instance from getInstance carries no state between calls. Malformed numeric, enum or time values
 * surface as the standard Java parsing exceptions; none are caught here.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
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
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.internal.OutboundMessageStatusUpdateImpl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OutboundMessageStatusUpdateFactory {

    /**
     * Created eagerly when the class loads; since the factory has no instance fields, every caller
     * can share it.
     */
    private static final OutboundMessageStatusUpdateFactory instance = new OutboundMessageStatusUpdateFactory();

    public static OutboundMessageStatusUpdateFactory getInstance() {
        return instance;
    }

    /**
     * Sender, receiver, ids, message type parts, sequence number and filename are read without
     * null checks, while creation time, reception time, log info, unique id and payload size are
     * only set when their property is non-null. SEQUENCE_NUMBER must hold a decimal int, because
     * Integer.parseInt throws NumberFormatException for null or for text such as "12a"; "7" gives
     * sequence number 7.
     */
    public OutboundMessageStatusUpdate createOutboundMessageStatusUpdate(final SimpleProperties properties) {
        final StatusMetaDataImpl.StatusMetaDataBuilder statusMetaDataBuilder = StatusMetaDataImpl.newBuilder()
                .setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
                .setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
                .setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
                .setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
                .setMessageType(MessageType.newBuilder()
                        .setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE))).setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
                        .setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
                        .setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
                        .setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
                        .build())
                .setSequenceNumber(new SequenceNumber(Integer.parseInt(properties.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER))))
                .setOriginalFilename(new Filename(properties.getProperty(MetaDataPropertiesEnum.FILENAME)))
                .addProcessingDirectives(getProcessingDirectives(properties));

        // The literal "UNKNOWN" is treated like an absent value, so no creation time is set. Any
        // other value must be epoch milliseconds, e.g. "1500" becomes the instant 1.5 seconds
        // after the epoch, and non-numeric text throws NumberFormatException.
        if (Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)) && !"UNKNOWN".equals(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME))) {
            statusMetaDataBuilder.setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))));
        }

        // Same rule as for the creation time: null or "UNKNOWN" leaves the reception time unset.
        if (Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)) && !"UNKNOWN".equals(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME))) {
            statusMetaDataBuilder.setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))));
        }

        if (Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO))) {
            statusMetaDataBuilder.setLogInfo(new LogInfo(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO)));
        }

        // When present, the unique id must parse as a long.
        if (Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))) {
            statusMetaDataBuilder.setMessageUniqueId(new MessageUniqueId(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))));
        }

        // The payload size comes from the adapter's content length key, not from the metadata
        // keys, and must fit an int.
        if (Objects.nonNull(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))) {
            statusMetaDataBuilder.setPayloadSize(new PayloadSize(Integer.parseInt(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))));
        }

        final StatusMetaData statusMetaData = statusMetaDataBuilder.build();

        // RESULT must name an OutboundStatusEnum constant exactly, since valueOf throws
        // IllegalArgumentException otherwise. IS_FINAL is true only for "true" in any letter case;
        // a missing or different value yields false.
        return OutboundMessageStatusUpdateImpl.newBuilder()
                .setTransferId(new TransferId(properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID)))
                .setStatusMetaData(statusMetaData)
                .setResult(OutboundStatusEnum.valueOf(properties.getProperty(AdapterPropertiesEnum.RESULT)))
                .setDetailText(properties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT))
                .setFinal(Boolean.parseBoolean(properties.getProperty(AdapterPropertiesEnum.IS_FINAL)))
                .build();
    }

    /**
     * Converts every entry of the processing-directive property group into a ProcessingDirective,
     * with the entry key as name and the entry value as value, in the map's iteration order. An
     * empty group yields an empty list, which adds no directives to the metadata.
     */
    private List<ProcessingDirective> getProcessingDirectives(final SimpleProperties properties) {
        final List<ProcessingDirective> processingDirectives = new ArrayList<>();
        final Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);

        for (final Map.Entry<String, String> entry : processingDirectiveValues.entrySet()) {
            processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));
        }

        return processingDirectives;
    }
}
