/*
 * Turns an application OutboundMessage into the protocol message sent as OutboundMessage or, when
 * the builder's syncReply flag is set, as SyncOutboundMessage. The constructor reads the message's
 * OutboundMetaData and copies into properties the transfer ID, payload size, identifiers, sender
 * and receiver, creation time, filename and log info. It also copies the optional message-type
 * details and the processing directives. One SecureRandom shared by all instances supplies
 * transfer IDs when the message has none.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.messages.OutboundMessage;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ProtocolOutboundMessage extends ProtocolMessage {

    /**
     * Shared by every instance and created once at class load; if the platform offers no strong
     * algorithm, the RuntimeException from the static block makes class initialization fail, so no
     * instance can be built.
     */
    static final SecureRandom secureRandom;

    static {
        try {
            secureRandom = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static ProtocolOutboundMessageBuilder createBuilder() {
        return new ProtocolOutboundMessageBuilder();
    }

    public static class ProtocolOutboundMessageBuilder {
        private OutboundMessage outboundMessage;
        /**
         * Defaults to false, so a builder that never calls setSyncReply produces an
         * OutboundMessage rather than a SyncOutboundMessage.
         */
        private boolean syncReply;

        public ProtocolOutboundMessageBuilder setOutboundMessage(final OutboundMessage outboundMessage) {
            this.outboundMessage = outboundMessage;
            return this;
        }

        public ProtocolOutboundMessageBuilder setSyncReply(final boolean syncReply) {
            this.syncReply = syncReply;
            return this;
        }

        public ProtocolOutboundMessage build() {
            return new ProtocolOutboundMessage(outboundMessage, syncReply);
        }
    }

    private ProtocolOutboundMessage(final OutboundMessage outboundMessage, final boolean syncReply) {
        super(syncReply?ProtocolMessageTypeEnum.SyncOutboundMessage:ProtocolMessageTypeEnum.OutboundMessage);
        // Java requires the superclass call to come first, so the type is chosen before this
        // check; a null message stops construction here with the given text.
        Objects.requireNonNull(outboundMessage, "OutboundMessage is required");
        OutboundMetaData outboundMetaData = outboundMessage.getOutboundMetaData();

        // The adapter's transfer ID if it set one; otherwise a fresh random ID is made per
        // construction, so building twice from the same OutboundMessage gives two different IDs.
        setProperty(AdapterPropertiesEnum.TRANSFER_ID.toString(), outboundMessage.getTransferId() != null
                ? outboundMessage.getTransferId().getStringValue() : generateTransferId());
        setDomainValueProperty(AdapterPropertiesEnum.CONTENT_LENGTH, outboundMetaData.getPayloadSize());

        setDomainValueProperty(MetaDataPropertiesEnum.MESSAGE_ID, outboundMetaData.getMessageId());
        setDomainValueProperty(MetaDataPropertiesEnum.CONVERSATION_ID, outboundMetaData.getConversationId());
        setDomainValueProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, outboundMetaData.getSequenceNumber());

        setDomainValueProperty(MetaDataPropertiesEnum.SENDER_ID, outboundMetaData.getSenderId());
        setDomainValueProperty(MetaDataPropertiesEnum.RECEIVER_ID, outboundMetaData.getReceiverId());

        setDomainValueProperty(MetaDataPropertiesEnum.CREATION_TIME, outboundMetaData.getCreationTime());
        setDomainValueProperty(MetaDataPropertiesEnum.FILENAME, outboundMetaData.getOriginalFilename());
        setDomainValueProperty(MetaDataPropertiesEnum.LOG_INFO, outboundMetaData.getLogInfo());

        MessageType messageType = outboundMetaData.getMessageType();
        // Without a message type, all five type-related properties are omitted rather than written
        // as empty values.
        if (messageType != null) {
            setDomainValueProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, messageType.getName());
            setDomainValueProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, messageType.getVersion());
            setDomainValueProperty(MetaDataPropertiesEnum.SCHEMA_SET, messageType.getSchemaSet());
            setDomainValueProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, messageType.getDisplayName());
            setDomainValueProperty(MetaDataPropertiesEnum.MIME_TYPE, messageType.getMimeType());
        }

        // A TreeMap orders the directives by name, giving a stable property order. When two
        // directives share a name, only the last one iterated is kept, and a null name throws
        // NullPointerException.
        Map<String, String> processingDirectives = new TreeMap<>();
        for(ProcessingDirective processingDirective : outboundMetaData.getProcessingDirectives().values()) {
            processingDirectives.put(processingDirective.getName(), processingDirective.getValue());
        }
        setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, processingDirectives);
    }

    private String generateTransferId() {
        // Ten random bytes encoded with the URL-safe Base64 alphabet and no padding give a
        // 14-character ID: the first nine bytes make 12 characters and the last byte makes 2 more.
        byte[] bytes = new byte[10];
        secureRandom.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
