/*
 * Builds outbound status update property sets from two sources. One is an acknowledgement inbound
 * message describing an earlier outbound message; the other is the result of handing an outbound
 * message to a listener. The acknowledgement path reads "Reference…" processing directives and
 * always marks the update final. The listener path reads the queued outbound message's own fields
 * and marks the update final unless the send succeeded. Each path maps its own result codes onto
 * OutboundStatusEnum through a private helper and attaches processing directives under
 * PROCESSING_DIRECTIVE. No state is kept between calls.
 */
package de.callalor.api.websocket;

import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class OutboundMessageStatusUpdateFactory {

    /**
     * Passed to SimpleProperties with values that may be missing.
     */
    private final static String UNKNOWN = "UNKNOWN";
    
    /**
     * Builds an update from an acknowledgement: the AckResult directive becomes RESULT, and
     * IS_FINAL is always "true" because an acknowledgement closes the outbound message's status.
     */
    public SimpleProperties createStatusUpdate(final XpInboundMessage ackXpMessage) {
        SimpleProperties properties = new SimpleProperties();

        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.OutboundMessageStatusUpdate.name());
        properties.setProperty(AdapterPropertiesEnum.TRANSFER_ID, ackXpMessage.getTransferId());
        // The AckResult directive must be present, because switching on a null String in
        // getResultForAckResult throws NullPointerException.
        properties.setProperty(AdapterPropertiesEnum.RESULT, getResultForAckResult(ackXpMessage.getProcessingDirective("AckResult")));
        properties.setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, ackXpMessage.getProcessingDirective("AckResultText"), UNKNOWN);
        properties.setProperty(AdapterPropertiesEnum.IS_FINAL, String.valueOf(true));
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_ID, ackXpMessage.getProcessingDirective("ReferenceMessageId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, ackXpMessage.getProcessingDirective("ReferenceUniqueId"));
        properties.setProperty(MetaDataPropertiesEnum.CONVERSATION_ID, ackXpMessage.getProcessingDirective("ReferenceConversationId"), UNKNOWN);
        // The sequence number pairs with "-1" rather than UNKNOWN, which keeps the value numeric.
        properties.setProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, ackXpMessage.getProcessingDirective("ReferenceSequenceNumber"), "-1");
        properties.setProperty(MetaDataPropertiesEnum.SENDER_ID, ackXpMessage.getProcessingDirective("ReferenceSenderId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, ackXpMessage.getProcessingDirective("ReferenceReceiverId"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, ackXpMessage.getProcessingDirective("ReferenceCreationTime"), UNKNOWN);
        // The reception time is the acknowledgement's own timestamp, not a Reference directive.
        properties.setProperty(MetaDataPropertiesEnum.RECEPTION_TIME,
                getMessageCreationTime(ackXpMessage), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.FILENAME, ackXpMessage.getProcessingDirective("OriginalFilename"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, ackXpMessage.getProcessingDirective("ReferenceMessageType"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, ackXpMessage.getProcessingDirective("ReferenceMessageType"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, ackXpMessage.getProcessingDirective("ReferenceSchemaVersion"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, ackXpMessage.getProcessingDirective("ReferenceSchemaSet"), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MIME_TYPE, ackXpMessage.getProcessingDirective("ReferenceContentType"), UNKNOWN);

        // Only directives with the ReferenceProcessingDirective_ prefix are kept, with the prefix
        // stripped and the keys sorted by the TreeMap.
        Map<String, String> processingDirectives = new TreeMap<>();
        ackXpMessage.getProcessingDirectives().forEach((key, value) -> {
            if (key.startsWith("ReferenceProcessingDirective_")) {
                processingDirectives.put(key.substring("ReferenceProcessingDirective_".length()), value);
            }
        });

        properties.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, processingDirectives);
        return properties;
    }

    /**
     * Converts the timestamp to epoch milliseconds as text, so a getTime() of 1500 gives "1500";
     * returns null when there is no timestamp.
     */
    private String getMessageCreationTime(final XpInboundMessage ackXpMessage) {
        return (ackXpMessage.getMessageTimestamp() == null) ? null : String.valueOf(ackXpMessage.getMessageTimestamp().getTime());
    }

    /**
     * The match is exact and case-sensitive: "Success" and "Warning" give SUCCESS, and any other
     * value, such as "success", gives TRANSMISSION_ERROR.
     */
    private String getResultForAckResult(final String ackResult) {
        switch (ackResult) {
            case "Success":
            case "Warning":
                return OutboundStatusEnum.SUCCESS.toString();
            default:
                return OutboundStatusEnum.TRANSMISSION_ERROR.toString();
        }
    }

    /**
     * Builds an update from a listener send result, taking its values from the outbound message
     * held in that result; MESSAGE_UNIQUE_ID is the message's database id converted to text.
     */
    public SimpleProperties createStatusUpdate(final SendToListenerResult sendToListenerResult) {
        final XpOutboundMessage xpOutboundQueueMessage = sendToListenerResult.getXpOutboundQueueMessage();

        SimpleProperties properties = new SimpleProperties();

        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, String.valueOf(xpOutboundQueueMessage.getDatabaseId()));
        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.OutboundMessageStatusUpdate.name());
        properties.setProperty(AdapterPropertiesEnum.TRANSFER_ID, xpOutboundQueueMessage.getTransferId());
        // The result code goes through covertResult, and its enum name becomes RESULT.
        properties.setProperty(AdapterPropertiesEnum.RESULT, covertResult(sendToListenerResult.getResult()).toString());
        properties.setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, getDetailText(sendToListenerResult), UNKNOWN);
        // IS_FINAL is "false" only for MSG_SUCCESSFULLY_SENT and "true" for every failure.
        properties.setProperty(AdapterPropertiesEnum.IS_FINAL, String.valueOf(isFinal(sendToListenerResult)));
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_ID,xpOutboundQueueMessage.getMessageId(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.CONVERSATION_ID, xpOutboundQueueMessage.getConversationId(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, String.valueOf(xpOutboundQueueMessage.getSequenceNumber()));
        properties.setProperty(MetaDataPropertiesEnum.SENDER_ID, xpOutboundQueueMessage.getSenderInternalId(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, xpOutboundQueueMessage.getReceiverInternalId(), UNKNOWN);
        // The message timestamp must be non-null here, because getTime() is called on it directly.
        properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(xpOutboundQueueMessage.getMessageTimestamp().getTime()));
        // The file name comes from OriginalFilename when it holds non-whitespace text; otherwise
        // ProcessedOriginalFilename is used, paired with UNKNOWN.
        String originalFileName = xpOutboundQueueMessage.getProcessingDirective("OriginalFilename");
        if (originalFileName != null
                && !originalFileName.isBlank()) {
            properties.setProperty(MetaDataPropertiesEnum.FILENAME, originalFileName);
        } else {
            properties.setProperty(MetaDataPropertiesEnum.FILENAME, xpOutboundQueueMessage.getProcessingDirective("ProcessedOriginalFilename"), UNKNOWN);
        }
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, xpOutboundQueueMessage.getMessageType(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, xpOutboundQueueMessage.getMessageType(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, xpOutboundQueueMessage.getMessageVersion(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, xpOutboundQueueMessage.getSchemaSet(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.MIME_TYPE, xpOutboundQueueMessage.getCurrentContentType(), UNKNOWN);
        properties.setProperty(MetaDataPropertiesEnum.LOG_INFO, xpOutboundQueueMessage.getProcessingDirective("LogInfo"),UNKNOWN);

        // Unlike the acknowledgement path, all of the outbound message's directives are passed
        // through unfiltered.
        properties.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, xpOutboundQueueMessage.getProcessingDirectives());

        return properties;
    }

    /**
     * MSG_SUCCESSFULLY_SENT maps to PROCESSED_AND_QUEUED, VALIDATION_FAILED maps to CONTENT_ERROR,
     * and the listed partner, agreement, packaging, crypto and transport failures map to
     * CONFIG_ERROR; any other constant falls to FAILED.
     */
    private OutboundStatusEnum covertResult(final SendToListenerResult.Result result) {
        switch (result) {
            case MSG_SUCCESSFULLY_SENT:
                return OutboundStatusEnum.PROCESSED_AND_QUEUED;
            case PARTNER_IS_NOT_KNOWN:
            case PARTNER_IS_DISABLED:
            case PARTNER_STORE_COULD_NOT_BE_ACCESSED:
            case SENDER_IS_NOT_A_LOCAL_PARTNER:
            case RECEIVER_IS_NOT_A_REMOTE_PARTNER:
            case NO_AGREEMENT_FOUND:
            case COULD_NOT_PROCESS_MESSAGE:
            case COULD_NOT_PACKAGE_MESSAGE:
            case SIGNING_FAILED:
            case ENCRYPTION_FAILED:
            case COMPRESSION_FAILED:
            case TRANSPORT_PROVIDER_NOT_FOUND:
                return OutboundStatusEnum.CONFIG_ERROR;
            case VALIDATION_FAILED:
                return OutboundStatusEnum.CONTENT_ERROR;
            default:
                return OutboundStatusEnum.FAILED;
        }
    }

    /**
     * Concatenates the details and the exception's toString with no separator between them, then
     * flattens the text to one line. For example, details "Send failed\n" and an IOException
     * "timeout" give "Send failed java.io.IOException: timeout"; when both are null, the result is
     * an empty string.
     */
    private String getDetailText(final SendToListenerResult sendToListenerResult) {
        StringBuilder detailText = new StringBuilder();

        if( Objects.nonNull(sendToListenerResult.getDetails())) {
            detailText.append(sendToListenerResult.getDetails());
        }
        if(Objects.nonNull(sendToListenerResult.getException())) {
            detailText.append(sendToListenerResult.getException().toString());
        }

        // Each CR and LF becomes its own space, so "\r\n" yields two spaces; trim removes them
        // only at the ends.
        return detailText.toString().replace("\n", " ").replace("\r", " ").trim();
    }

    private boolean isFinal(final SendToListenerResult sendToListenerResult) {
        // a successfully sent message still awaits further status updates
        return sendToListenerResult.getResult() != SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT;
    }
}
