/*
 * Builds the flat property set that describes one stored inbound message, reading every value from
 * the given XpInboundMessage and turning numbers and timestamps into strings. The only public
 * method fills one fresh SimpleProperties per call and holds no state between calls.
 */
package de.callalor.api;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.util.Map;
import java.util.stream.Collectors;

public final class InboundMessageMetadataFactory {

  private static final String UNKNOWN = "UNKNOWN";

  private InboundMessageMetadataFactory() {}

  public static SimpleProperties create(final XpInboundMessage xpInboundMessage) {
    final SimpleProperties properties = new SimpleProperties();
    properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.InboundMessage.name());
    // The content length is the length() of the current content reference, written out as a
    // decimal string.
    properties.setProperty(AdapterPropertiesEnum.CONTENT_LENGTH, String.valueOf(xpInboundMessage.getCurrentContentReference().length()));
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, String.valueOf(xpInboundMessage.getDatabaseId()));
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_ID, xpInboundMessage.getMessageId());
    properties.setProperty(MetaDataPropertiesEnum.CONVERSATION_ID, xpInboundMessage.getConversationId());
    properties.setProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, String.valueOf(xpInboundMessage.getSequenceNumber()));
    properties.setProperty(MetaDataPropertiesEnum.SENDER_ID, xpInboundMessage.getSenderInternalId());
    properties.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, xpInboundMessage.getReceiverInternalId());
    properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(xpInboundMessage.getMessageTimestamp().getTime()));
    // If the registration timestamp is null, the message timestamp is used again, so the reception
    // time is never left empty; for example, a message with no registration time gets the same
    // value for CREATION_TIME and RECEPTION_TIME.
    properties
        .setProperty(MetaDataPropertiesEnum.RECEPTION_TIME, String.valueOf(xpInboundMessage.getRegistrationTimestamp() != null ? xpInboundMessage.getRegistrationTimestamp().getTime()
            : xpInboundMessage.getMessageTimestamp().getTime()));
    // The original filename directive wins; only when it is absent is ProcessedOriginalFilename
    // used, and that value may itself be null.
    final String originalFileName = xpInboundMessage.getProcessingDirective("OriginalFilename");
    if (originalFileName != null) {
      properties.setProperty(MetaDataPropertiesEnum.FILENAME, originalFileName);
    } else {
      properties.setProperty(MetaDataPropertiesEnum.FILENAME, xpInboundMessage.getProcessingDirective("ProcessedOriginalFilename"));
    }
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, xpInboundMessage.getMessageType());
    // The display name gets the raw message type, so both properties carry the same string.
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, xpInboundMessage.getMessageType());
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, xpInboundMessage.getMessageVersion());
    properties.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, xpInboundMessage.getSchemaSet());
    properties.setProperty(MetaDataPropertiesEnum.MIME_TYPE, xpInboundMessage.getCurrentContentType());
    // LogInfo is set through the three-argument setProperty, with UNKNOWN as the extra argument.
    properties.setProperty(MetaDataPropertiesEnum.LOG_INFO, xpInboundMessage.getProcessingDirective("LogInfo"), UNKNOWN);
    // String.matches needs the whole key to match, so this pattern drops only the keys exactly
    // LogInfo or OriginalFilename; a key such as ProcessedOriginalFilename or LogInfo2 is still
    // copied below.
    final String duplicatedProcessingDirectives = "LogInfo|OriginalFilename";
    // Excludes LogInfo and OriginalFilename, which are already set as separate properties
    final Map<String, String> processingDirectives = xpInboundMessage.getProcessingDirectives().entrySet().stream().filter(procDir -> !procDir.getKey().matches(duplicatedProcessingDirectives))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    properties.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, processingDirectives);
    return properties;
  }

}
