/*
 * Builds the property set for an error notification from an inbound message that reports a failure
 * of some earlier message. The earlier message's metadata is read from "Reference…" processing
 * directives, each lookup paired with the UNKNOWN constant. Directives with the
 * ReferenceProcessingDirective_ prefix are collected under PROCESSING_DIRECTIVE with the prefix
 * removed. The ErrorNotificationResult directive is translated to an ErrorNotificationResultEnum
 * name by a private helper.
 */
package de.callalor.api.websocket;

import de.callalor.xp.adapter.api.domainvalues.ErrorNotificationResultEnum;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.listener.ErrorNotificationResult;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.util.Map;
import java.util.TreeMap;

public class ErrorNotificationFactory {

    /**
     * Passed to SimpleProperties with each directive lookup, since any of these directives may be
     * absent from the message.
     */
    private final static String UNKNOWN = "UNKNOWN";

    public SimpleProperties createErrorNotification(final XpInboundMessage errorNotificationXpMessage) {
        SimpleProperties properties = new SimpleProperties();

        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ErrorNotification.name());
        // The "Reference" directives are used because they describe the failed message, not the
        // notification itself.
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, errorNotificationXpMessage.getProcessingDirective("ReferenceUniqueId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_ID, errorNotificationXpMessage.getProcessingDirective("ReferenceMessageId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.CONVERSATION_ID, errorNotificationXpMessage.getProcessingDirective("ReferenceConversationId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.SENDER_ID, errorNotificationXpMessage.getProcessingDirective("ReferenceSenderId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, errorNotificationXpMessage.getProcessingDirective("ReferenceReceiverId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, errorNotificationXpMessage.getProcessingDirective("ReferenceCreationTime"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.RECEPTION_TIME, errorNotificationXpMessage.getProcessingDirective("ReferenceRegistrationTime"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, errorNotificationXpMessage.getProcessingDirective("ReferenceMessageType"), UNKNOWN);
        // One ReferenceMessageType directive fills both the type and its display name.
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, errorNotificationXpMessage.getProcessingDirective("ReferenceMessageType"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, errorNotificationXpMessage.getProcessingDirective("ReferenceSchemaVersion"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, errorNotificationXpMessage.getProcessingDirective("ReferenceSchemaSet"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MIME_TYPE, errorNotificationXpMessage.getProcessingDirective("ReferenceContentType"), UNKNOWN);


        // The TreeMap keeps the stripped keys sorted; for example
        // "ReferenceProcessingDirective_LogInfo" is stored as "LogInfo", and directives without
        // the prefix are skipped.
        Map<String, String> processingDirectives = new TreeMap<>();
        errorNotificationXpMessage.getProcessingDirectives().forEach((key, value) -> {
            if (key.startsWith("ReferenceProcessingDirective_")) {
                processingDirectives.put(key.substring("ReferenceProcessingDirective_".length()), value);
            }
        });

        properties.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, processingDirectives);
        // When the ErrorNotificationResult directive is missing, the helper returns null, and
        // UNKNOWN is passed alongside it.
        properties.setProperty(AdapterPropertiesEnum.RESULT, getResultForErrorNotificationResult(errorNotificationXpMessage.getProcessingDirective("ErrorNotificationResult")), UNKNOWN);
        properties.setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, errorNotificationXpMessage.getProcessingDirective("ErrorNotificationResultText"), UNKNOWN);

        return properties;
    }


    /**
     * Only CONTENT_VALIDATION_ERROR maps to CONTENT_ERROR; every other ErrorType constant maps to
     * CONFIG_ERROR.
     */
    private String getResultForErrorNotificationResult(final String errorNotificationResult) {
        // This guard is needed because Enum.valueOf throws NullPointerException on null.
        if (errorNotificationResult == null) {
            return null;
        }
        // valueOf needs an exact, case-sensitive constant name; any other string throws
        // IllegalArgumentException, which propagates out of createErrorNotification.
        switch (ErrorNotificationResult.ErrorType.valueOf(errorNotificationResult)) {
            case CONTENT_VALIDATION_ERROR:
                return ErrorNotificationResultEnum.CONTENT_ERROR.toString();
            default:
                return ErrorNotificationResultEnum.CONFIG_ERROR.toString();
        }
    }

}
