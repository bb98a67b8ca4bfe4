/*
 * Outbound message metadata that can only be created through its builder. newBuilder returns an
 * OutboundMetaDataBuilder, whose fields are filled through the inherited MetaDataBuilder. build
 * then hands those fields to the private constructor, which passes them on unchanged to MetaData.
 * Every getter used here comes from MetaData.
 */
package de.callalor.xp.adapter.api.domainvalues;

import de.callalor.xp.adapter.api.domainvalues.internal.MetaData;

import java.util.List;

public class OutboundMetaData extends MetaData {

    /**
     * The builder passes itself as MetaDataBuilder's type argument and adds only build.
     */
    @SuppressWarnings("WeakerAccess")
    public static class OutboundMetaDataBuilder extends MetaDataBuilder<OutboundMetaDataBuilder> {

        /**
         * Reads the fields inherited from MetaDataBuilder, in an argument order that must match
         * the constructor's. No reception time or unique id is passed.
         */
        @SuppressWarnings("WeakerAccess")
        public OutboundMetaData build() {
            return new OutboundMetaData(payloadSize, receiverId, senderId, messageId,
                    conversationId, sequenceNumber, creationTime, filename, processingDirectives, messageType, logInfo);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static OutboundMetaDataBuilder newBuilder() {
        return new OutboundMetaDataBuilder();
    }

    /**
     * Private, so OutboundMetaDataBuilder.build is the only way to create an instance.
     */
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
     * Lists the values through MetaData's getters; the value of getOriginalFilename is printed
     * under the label filename.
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
