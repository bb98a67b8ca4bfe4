/*
 * Holds the fields of an error notification, which are assembled through the nested
 * ErrorNotificationBuilder. Callers get a builder from newBuilder(), set values and add processing
 * directives through chained calls, then call build(), which passes every field to the private
 * constructor together with a fresh copy of the directive map. Because of that copy, the built
 * object and its builder never share a map, so directives added after build() reach only later
 * builds. The result is read through the ErrorNotification getters, and toString lists every
 * field.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.ErrorNotificationResultEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.messages.ErrorNotification;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances come only from ErrorNotificationBuilder, since the constructor is private. Nothing is
 * checked or defaulted, so every getter except getMessageType() returns null for a value the
 * builder never set.
 */
public class ErrorNotificationImpl implements ErrorNotification {
    /**
     * All fields are final and assigned once in the constructor. Each holds the reference it was
     * given.
     */
    private final ReceiverId receiverId;
    private final SenderId senderId;
    private final MessageId messageId;
    private final ConversationId conversationId;
    private final MessageType messageType;
    private final ReceptionTime receptionTime;
    private final CreationTime creationTime;
    /**
     * Filled by build() with its own ConcurrentHashMap keyed by directive name, separate from the
     * builder's map.
     */
    private final Map<String, ProcessingDirective> processingDirectives;
    private final MessageUniqueId messageUniqueId;
    private final ErrorNotificationResultEnum result;
    /**
     * Exposed through getDetailText(), whose name differs from the field's.
     */
    private final String resultDetailText;

    private ErrorNotificationImpl(
            ReceiverId receiverId,
            SenderId senderId,
            MessageId messageId,
            ConversationId conversationId,
            MessageType messageType,
            ReceptionTime receptionTime,
            CreationTime creationTime,
            Map<String, ProcessingDirective> processingDirectives,
            MessageUniqueId messageUniqueId,
            ErrorNotificationResultEnum result,
            String resultDetailText){
        this.receiverId = receiverId;
        this.senderId = senderId;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.messageType = messageType;
        this.receptionTime = receptionTime;
        this.creationTime = creationTime;
        this.processingDirectives = processingDirectives;
        this.messageUniqueId = messageUniqueId;
        this.result = result;
        this.resultDetailText = resultDetailText;
    }

    /**
     * Each call returns a separate builder whose directive map is empty and whose other fields are
     * all null.
     */
    public static ErrorNotificationBuilder newBuilder(){
        return new ErrorNotificationBuilder();
    }

    @Override
    public ReceiverId getReceiverId() {
        return receiverId;
    }

    @Override
    public SenderId getSenderId() {
        return senderId;
    }

    @Override
    public MessageId getMessageId() {
        return messageId;
    }

    @Override
    public ConversationId getConversationId() {
        return conversationId;
    }

    /**
     * Only the message type is wrapped in Optional. An empty result means it was never set on the
     * builder.
     */
    @Override
    public Optional<MessageType> getMessageType() {
        return Optional.ofNullable(messageType);
    }

    @Override
    public ReceptionTime getReceptionTime() {
        return receptionTime;
    }

    @Override
    public CreationTime getCreationTime() {
        return creationTime;
    }

    @Override
    public Map<String, ProcessingDirective> getProcessingDirectives() {
        // Returns this instance's own map rather than a copy, so anything put into or removed from
        // it is seen by later getProcessingDirective calls and by toString.
        return processingDirectives;
    }

    /**
     * Returns null when no directive has this name. The map is a ConcurrentHashMap, so a null key
     * throws NullPointerException instead of returning null.
     */
    @Override
    public ProcessingDirective getProcessingDirective(String key) {
        return processingDirectives.get(key);
    }

    @Override
    public MessageUniqueId getMessageUniqueId() {
        return messageUniqueId;
    }

    @Override
    public ErrorNotificationResultEnum getResult() {
        return result;
    }

    @Override
    public String getDetailText() {
        // Returns whatever was passed to setResultDetailText on the builder, null if that was
        // never called.
        return resultDetailText;
    }

    @Override
    public String toString() {
        // Each value is appended through string concatenation, so an unset field prints as null.
        // Only the detail text is wrapped in single quotes. messageType is printed as the raw
        // value, not as the Optional that getMessageType returns.
        return "ErrorNotificationImpl{" +
                "receiverId=" + receiverId +
                ", senderId=" + senderId +
                ", messageId=" + messageId +
                ", conversationId=" + conversationId +
                ", messageType=" + messageType +
                ", receptionTime=" + receptionTime +
                ", creationTime=" + creationTime +
                ", processingDirectives=" + processingDirectives +
                ", messageUniqueId=" + messageUniqueId +
                ", result=" + result +
                ", resultDetailText='" + resultDetailText + '\'' +
                '}';
    }

    /**
     * Each setter stores its argument as given, null included, so passing null clears a value set
     * earlier. Every setter returns this for chaining. The getters read back the current values
     * before build() is called.
     */
    public static class ErrorNotificationBuilder{
        /**
         * Directives are keyed by their name. ConcurrentHashMap accepts neither null keys nor null
         * values, so adding a null directive, or one whose getName() returns null, throws
         * NullPointerException.
         */
        private final Map<String, ProcessingDirective> processingDirectives = new ConcurrentHashMap<>();
        private ReceiverId receiverId;
        private SenderId senderId;
        private MessageId messageId;
        private ConversationId conversationId;
        private MessageType messageType;
        private ReceptionTime receptionTime;
        private CreationTime creationTime;
        private MessageUniqueId messageUniqueId;
        private ErrorNotificationResultEnum result;
        private String resultDetailText;

        private ErrorNotificationBuilder(){
        }

        public ReceiverId getReceiverId() {
            return receiverId;
        }

        public ErrorNotificationBuilder setReceiverId(ReceiverId receiverId) {
            this.receiverId = receiverId;
            return this;
        }

        public SenderId getSenderId() {
            return senderId;
        }

        public ErrorNotificationBuilder setSenderId(SenderId senderId) {
            this.senderId = senderId;
            return this;
        }

        public MessageId getMessageId() {
            return messageId;
        }

        public ErrorNotificationBuilder setMessageId(MessageId messageId) {
            this.messageId = messageId;
            return this;
        }

        public ConversationId getConversationId() {
            return conversationId;
        }

        public ErrorNotificationBuilder setConversationId(ConversationId conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public MessageType getMessageType() {
            return messageType;
        }

        public ErrorNotificationBuilder setMessageType(MessageType messageType) {
            this.messageType = messageType;
            return this;
        }

        public ReceptionTime getReceptionTime() {
            return receptionTime;
        }

        public ErrorNotificationBuilder setReceptionTime(ReceptionTime receptionTime) {
            this.receptionTime = receptionTime;
            return this;
        }

        public CreationTime getCreationTime() {
            return creationTime;
        }

        public ErrorNotificationBuilder setCreationTime(CreationTime creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        /**
         * Returns the builder's live map, so entries put or removed through it are exactly what
         * the next build() copies.
         */
        public Map<String, ProcessingDirective> getProcessingDirectives() {
            return processingDirectives;
        }

        /**
         * A directive whose name is already present replaces the earlier one, so the last one
         * added wins.
         */
        public ErrorNotificationBuilder addProcessingDirective(final ProcessingDirective processingDirective) {
            this.processingDirectives.put(processingDirective.getName(), processingDirective);
            return this;
        }

        /**
         * Entries go in one at a time. If an element fails (null, or a null name), the ones before
         * it stay in the map. A null list throws before anything is added.
         */
        public ErrorNotificationBuilder addProcessingDirectives(final List<ProcessingDirective> processingDirectives) {
            processingDirectives.forEach(processingDirective -> this.processingDirectives.put(processingDirective.getName(), processingDirective));
            return this;
        }

        public MessageUniqueId getMessageUniqueId() {
            return messageUniqueId;
        }

        public ErrorNotificationBuilder setMessageUniqueId(MessageUniqueId messageUniqueId) {
            this.messageUniqueId = messageUniqueId;
            return this;
        }

        public ErrorNotificationResultEnum getResult() {
            return result;
        }

        public ErrorNotificationBuilder setResult(ErrorNotificationResultEnum result) {
            this.result = result;
            return this;
        }

        public String getResultDetailText() {
            return resultDetailText;
        }

        public ErrorNotificationBuilder setResultDetailText(String resultDetailText) {
            this.resultDetailText = resultDetailText;
            return this;
        }

        /**
         * No field is validated here. build() can be called more than once, and each call reads
         * the builder's values at that moment.
         */
        public ErrorNotification build(){
            // The directive map is copied here, so the notification keeps the directives present
            // at this moment and nothing added to the builder later reaches it. The copy is
            // shallow, so the ProcessingDirective objects themselves are shared with the builder.
            return new ErrorNotificationImpl(
                    receiverId,
                    senderId,
                    messageId,
                    conversationId,
                    messageType,
                    receptionTime,
                    creationTime,
                    new ConcurrentHashMap<>(processingDirectives),
                    messageUniqueId,
                    result,
                    resultDetailText);
        }
    }

}
