/*
 * Models the metadata of a received message: every field kept by MetaData plus a reception time
 * and a message unique id. Instances come only from InboundMetaDataBuilder. That builder inherits
 * the shared setters from MetaDataBuilder with its own type as the type parameter, so chained
 * calls keep returning InboundMetaDataBuilder and can still reach setReceptionTime and
 * setMessageUniqueId. Build hands all collected values, including the raw directive list, to the
 * private constructor. The constructor forwards the shared values to MetaData and keeps the two
 * inbound ones itself. After that no field changes, and toString renders every field on one line.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;

import java.util.List;

public class InboundMetaDataImpl extends MetaData implements InboundMetaData {

    /**
     * Passing InboundMetaDataBuilder as T makes the inherited setters return this subclass. For
     * example, newBuilder().setSenderId(s).setReceptionTime(t) compiles without a cast even though
     * setSenderId is declared in MetaDataBuilder.
     */
    public static class InboundMetaDataBuilder extends MetaDataBuilder<InboundMetaDataBuilder> {

        private ReceptionTime receptionTime;
        private MessageUniqueId messageUniqueId;

        public InboundMetaDataBuilder setReceptionTime(ReceptionTime receptionTime) {
            this.receptionTime = receptionTime;
            return this;
        }

        public InboundMetaDataBuilder setMessageUniqueId(MessageUniqueId messageUniqueId) {
            this.messageUniqueId = messageUniqueId;
            return this;
        }

        /**
         * Reads the protected fields inherited from MetaDataBuilder and validates none of them, so
         * any unset field arrives as null. The directive list is passed as it is, and MetaData
         * copies its entries into its own map. Directives added to this builder after build
         * therefore do not reach an instance already built.
         */
        public InboundMetaDataImpl build() {
            return new InboundMetaDataImpl(
                  payloadSize,
                  receiverId,
                  senderId,
                  messageId,
                  conversationId,
                  sequenceNumber,
                  receptionTime,
                  creationTime,
                  filename,
                  processingDirectives,
                  messageType,
                  logInfo,
                  messageUniqueId);
        }
    }

    public static InboundMetaDataBuilder newBuilder() {
        return new InboundMetaDataBuilder();
    }


    private final ReceptionTime receptionTime;
    private final MessageUniqueId messageUniqueId;

    private InboundMetaDataImpl(PayloadSize payloadSize, ReceiverId receiverId,
                               SenderId senderId, MessageId messageId, ConversationId conversationId,
                               SequenceNumber sequenceNumber, ReceptionTime receptionTime, CreationTime creationTime,
                               Filename filename, List<ProcessingDirective> processingDirectives, MessageType messageType,
                               LogInfo logInfo, MessageUniqueId messageUniqueId) {
        // The argument order must match MetaData's constructor, starting with payload size.
        // Reception time and unique id are left out because this class stores them itself.
        super( payloadSize,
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

        this.receptionTime = receptionTime;
        this.messageUniqueId = messageUniqueId;
    }


    public ReceptionTime getReceptionTime() {
        return receptionTime;
    }

    public MessageUniqueId getMessageUniqueId() {
        return messageUniqueId;
    }


    /**
     * Lists messageUniqueId first and then the shared fields. The filename comes from
     * getOriginalFilename, and processingDirectives prints the read-only map keyed by directive
     * name, so duplicate names show only their last directive.
     */
    public String toString() {
        return "InboundMetaData{" +
               "messageUniqueId=" + getMessageUniqueId() +
               ", receiverId=" + getReceiverId() +
               ", senderId=" + getSenderId() +
               ", messageId=" + getMessageId() +
               ", conversationId=" + getConversationId() +
               ", sequenceNumber=" + getSequenceNumber() +
               ", receptionTime=" + getReceptionTime() +
               ", creationTime=" + getCreationTime() +
               ", filename=" + getOriginalFilename() +
               ", processingDirectives=" + getProcessingDirectives() +
               ", messageType=" + getMessageType() +
               ", payloadSize=" + getPayloadSize() +
               ", logInfo=" + getLogInfo() +
               '}';
    }
}
