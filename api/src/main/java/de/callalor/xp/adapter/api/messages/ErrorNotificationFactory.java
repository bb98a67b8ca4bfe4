/*
 * Turns a flat SimpleProperties set into an ErrorNotification through a single shared instance.
 * createErrorNotification reads each required field, parses the numeric ones, and adds every
 * processing directive found under the PROCESSING_DIRECTIVE key. It attaches a MessageType only
 * when isMessageTypeSet finds no UNKNOWN marker. The factory keeps no state between calls, so one
 * instance serves every caller.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.ErrorNotificationResultEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.internal.ErrorNotificationImpl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The {@link ErrorNotificationFactory} creates an {@link ErrorNotification} that may be
 * passed into an {@link XPManagerAdapterService} via {@link XPManagerAdapterService#notifyError(ErrorProtocol)}.
 */
public class ErrorNotificationFactory {
    /**
     * The factory has no mutable fields, so sharing this single instance across callers needs no
     * synchronization.
     */
    private static final ErrorNotificationFactory instance = new ErrorNotificationFactory();
    private static final String UNKNOWN_VALUE = "UNKNOWN";

    public static ErrorNotificationFactory getInstance(){
        return instance;
    }

    /**
     * Creates an {@link ErrorNotification} according to the given properties.
     * @param properties the properties to read the notification values from
     * @return the created {@link ErrorNotification}
     */
    public ErrorNotification createErrorNotification(final SimpleProperties properties){
        // The unique id and both times are parsed with Long.parseLong, so a non-numeric value
        // throws NumberFormatException. The times are read as epoch milliseconds, so "1500"
        // becomes an Instant 1.5 seconds after the epoch. The result must match an
        // ErrorNotificationResultEnum constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        ErrorNotificationImpl.ErrorNotificationBuilder errorNotificationBuilder = ErrorNotificationImpl.newBuilder()
            .setMessageUniqueId(new MessageUniqueId(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))))

            .setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
            .setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
            .setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
            .setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
            .setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))))
            .setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))))
            .setResult(ErrorNotificationResultEnum.valueOf(properties.getProperty(AdapterPropertiesEnum.RESULT)))
            .setResultDetailText(properties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT))
            .addProcessingDirectives(getProcessingDirectives(properties))
        ;

        // The message type is optional, so the builder keeps no message type when any key part is
        // UNKNOWN.
        if (isMessageTypeSet(properties)) {
            errorNotificationBuilder.setMessageType(
                MessageType.newBuilder()
                    .setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE)))
                    .setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
                    .setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
                    .setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
                    .setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
                .build());
        }

        return errorNotificationBuilder.build();
    }

    /**
     * Returns false as soon as type, version or schema set equals the exact string UNKNOWN. For
     * example, type "X" with version "UNKNOWN" gives false. Display name and MIME type are not
     * checked, so they never decide the outcome.
     */
    private boolean isMessageTypeSet(final SimpleProperties properties) {
        if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE))){
            return false;
        }
        if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION))){
            return false;
        }
        if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET))){
            return false;
        }
        return true;
    }

    /**
     * Converts each key and value pair returned for PROCESSING_DIRECTIVE into one
     * ProcessingDirective. The list follows the map's iteration order, and an empty map yields an
     * empty list.
     */
    private List<ProcessingDirective> getProcessingDirectives(final SimpleProperties properties) {
        final List<ProcessingDirective> processingDirectives = new ArrayList<>();
        final Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);

        for (final Map.Entry<String,String> entry : processingDirectiveValues.entrySet()){
            processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));
        }

        return processingDirectives;
    }
}
