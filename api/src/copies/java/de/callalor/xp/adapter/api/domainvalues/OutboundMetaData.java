/*
 * Metadata for an outbound message. Its builder inherits the fields and setters from MetaData's
 * generic MetaDataBuilder. build passes the eleven inherited values to the private constructor,
 * which hands them all to the MetaData superclass. This class adds only the builder entry point
 * and its own toString.
 */
package de.callalor.xp.adapter.api.domainvalues;

import de.callalor.xp.adapter.api.domainvalues.internal.MetaData;

import java.util.List;

public class OutboundMetaData extends MetaData {


    /**
     * The type argument names this builder class; payloadSize, receiverId and the other values
     * read in build come from that superclass.
     */
    public static class OutboundMetaDataBuilder extends MetaDataBuilder<OutboundMetaDataBuilder> {

        /**
         * No validation happens here; unset values reach MetaData as the builder left them.
         */
        public OutboundMetaData build() {
            // The argument order must match the private constructor, which in turn matches the
            // super call.
            return new OutboundMetaData(
                    payloadSize,
                    receiverId,
                    senderId,
                    messageId,
                    conversationId,
                    sequenceNumber,
                    creationTime,
                    filename,
                    processingDirectives,
                    messageType,
                    logInfo);
        }

    }

    /**
     * Each call returns a new, empty builder.
     */
    public static OutboundMetaDataBuilder newBuilder() {
        return new OutboundMetaDataBuilder();
    }


    private OutboundMetaData(final PayloadSize payloadSize,
                             final ReceiverId receiverId,
                             final SenderId senderId,
                             final MessageId messageId,
                             final ConversationId conversationId,
                             final SequenceNumber sequenceNumber,
                             final CreationTime creationTime,
                             final Filename filename,
                             final List<ProcessingDirective> processingDirectives,
                             final MessageType messageType,
                             final LogInfo logInfo) {
        super(payloadSize, receiverId, senderId, messageId, conversationId, sequenceNumber, creationTime, filename, processingDirectives, messageType, logInfo);
    }

    /**
     * Reads every value through the inherited getters, so it shows what MetaData holds. The
     * filename comes from getOriginalFilename, and payloadSize is printed near the end, not first
     * as in the constructor.
     */
    @Override
    public String toString() {
        return "OutboundMetaData{" +
                "receiverId=" + getReceiverId() +
                ", senderId=" + getSenderId() +
                ", messageId=" + getMessageId() +
                ", conversationId=" + getConversationId() +
                ", sequenceNumber=" + getSequenceNumber() +
                ", creationTime=" + getCreationTime() +
                ", filename=" + getOriginalFilename() +
                ", processingDirectives=" + getProcessingDirectives() +
                ", messageType=" + getMessageType() +
                ", payloadSize=" + getPayloadSize() +
                ", logInfo=" + getLogInfo() +
                '}';
    }
}
