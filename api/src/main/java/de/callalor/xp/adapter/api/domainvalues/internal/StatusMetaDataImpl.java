/*
 * Builds and holds the metadata of a status message. Callers get a fresh builder from newBuilder,
 * set values through the inherited setters and the two declared here, then call build, which reads
 * the builder's fields and passes them to the private constructor. The constructor hands the
 * shared fields to MetaData and stores the reception time and message unique id itself. Getters
 * and toString read the stored values back.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.Filename;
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
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;

import java.util.List;

/**
 * Metadata of a status message: the shared MetaData fields plus a reception time and the message
 * unique id of the message the status is about.
 */
public class StatusMetaDataImpl extends MetaData implements StatusMetaData {


    /**
     * Keeps the two status-only values; build reads all other values straight from the fields of
     * MetaDataBuilder.
     */
    public static class StatusMetaDataBuilder extends MetaDataBuilder<StatusMetaDataBuilder> {

        private ReceptionTime receptionTime;
        private MessageUniqueId messageUniqueId;

        /**
         * Returns this so calls can be chained; a second call replaces the earlier value, and null
         * is accepted.
         */
        public StatusMetaDataBuilder setReceptionTime(ReceptionTime receptionTime) {
            this.receptionTime = receptionTime;
            return this;
        }

        public StatusMetaDataBuilder setMessageUniqueId(MessageUniqueId messageUniqueId) {
            this.messageUniqueId = messageUniqueId;
            return this;
        }

        /**
         * Makes a new instance on each call. No field is required, so unset values come back as
         * null.
         */
        public StatusMetaDataImpl build() {
            // Arguments follow the constructor's parameter order, with receptionTime placed
            // between sequenceNumber and creationTime and messageUniqueId last, so a new field
            // must be added in both places at the same position.
            return new StatusMetaDataImpl(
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

    /**
     * The constructor is private, so this is the only way to make an instance; each call starts
     * from a new, empty builder, so no values carry over between instances.
     */
    public static StatusMetaDataBuilder newBuilder() {
        return new StatusMetaDataBuilder();
    }


    /**
     * Set once in the constructor and null when the matching builder setter was never called.
     */
    private final ReceptionTime receptionTime;
    private final MessageUniqueId messageUniqueId;

    private StatusMetaDataImpl(
          PayloadSize payloadSize,
          ReceiverId receiverId,
          SenderId senderId,
          MessageId messageId,
          ConversationId conversationId,
          SequenceNumber sequenceNumber,
          ReceptionTime receptionTime,
          CreationTime creationTime,
          Filename filename,
          List<ProcessingDirective> processingDirectives,
          MessageType messageType,
          LogInfo logInfo,
          MessageUniqueId messageUniqueId) {
        // The reception time and unique id stay in this class because MetaData has no fields for
        // them.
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

        // Stored as given, with no null check.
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
     * Lists the unique id first and labels getOriginalFilename as filename; null values print as
     * "null" through string concatenation.
     */
    public String toString() {
        return "StatusMetaData{" +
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
