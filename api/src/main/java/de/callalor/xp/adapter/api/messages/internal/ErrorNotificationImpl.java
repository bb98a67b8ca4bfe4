/*
 * An error notification whose fields are final, created through a builder. The builder collects
 * receiver, sender, message and conversation ids, message type, times, unique id, result, detail
 * text, and processing directives keyed by name. Nothing is validated, so any field may be left
 * null, and only the message type getter wraps its value in an Optional. build hands the
 * constructor a fresh copy of the builder's directive map, so the builder can keep collecting
 * directives and be reused for further notifications.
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

public class ErrorNotificationImpl implements ErrorNotification {

    private final ReceiverId receiverId;
    private final SenderId senderId;
    private final MessageId messageId;
    private final ConversationId conversationId;
    private final MessageType messageType;
    private final ReceptionTime receptionTime;
    private final CreationTime creationTime;
    /**
     * Keyed by directive name; it is a ConcurrentHashMap copy taken in build, so it holds no null
     * keys or values.
     */
    private final Map<String, ProcessingDirective> processingDirectives;
    private final MessageUniqueId messageUniqueId;
    private final ErrorNotificationResultEnum result;
    private final String resultDetailText;

    /**
     * Stores every argument as given, with no null checks; it is reached only through the builder
     * because the constructor is private.
     */
    private ErrorNotificationImpl(ReceiverId receiverId, SenderId senderId, MessageId messageId, ConversationId conversationId, MessageType messageType, ReceptionTime receptionTime, CreationTime creationTime, Map<String, ProcessingDirective> processingDirectives, MessageUniqueId messageUniqueId, ErrorNotificationResultEnum result, String resultDetailText) {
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
     * Each call returns a new, empty builder, so notifications built from different builders share
     * no directive map.
     */
    public static ErrorNotificationBuilder newBuilder() {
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

    @Override
    public Optional<MessageType> getMessageType() {
        return Optional.ofNullable(messageType);
    }

    /**
     * Returned as stored, so it is null when the builder never set a reception time.
     */
    @Override
    public ReceptionTime getReceptionTime() {
        return receptionTime;
    }

    @Override
    public CreationTime getCreationTime() {
        return creationTime;
    }

    /**
     * Returns the stored map itself rather than a copy, so a caller that changes it changes this
     * notification's directives.
     */
    @Override
    public Map<String, ProcessingDirective> getProcessingDirectives() {
        return processingDirectives;
    }

    /**
     * Looks the directive up by name. A name that was never added gives null, and a null key makes
     * ConcurrentHashMap.get throw NullPointerException.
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
        return resultDetailText;
    }

    /**
     * Lists every field; the detail text is wrapped in single quotes, and the directive map prints
     * through its own toString.
     */
    @Override
    public String toString() {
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

    public static class ErrorNotificationBuilder {

        private ReceiverId receiverId;
        private SenderId senderId;
        private MessageId messageId;
        private ConversationId conversationId;
        private MessageType messageType;
        private ReceptionTime receptionTime;
        private CreationTime creationTime;
        /**
         * Final and created with the builder, so directives accumulate across build calls.
         * ConcurrentHashMap rejects null names and null directives with NullPointerException.
         */
        private final Map<String, ProcessingDirective> processingDirectives = new ConcurrentHashMap<>();
        private MessageUniqueId messageUniqueId;
        private ErrorNotificationResultEnum result;
        private String resultDetailText;

        /**
         * Private, so builders are obtained only through ErrorNotificationImpl.newBuilder.
         */
        private ErrorNotificationBuilder() {
        }

        /**
         * The builder getters let callers inspect the values set so far, before build is called.
         */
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
         * Returns the live map, not a copy, so changes made through it show up in the next build.
         */
        public Map<String, ProcessingDirective> getProcessingDirectives() {
            return processingDirectives;
        }

        /**
         * A directive whose name is already present replaces the earlier one; e.g. adding
         * directives named A, B and then A again leaves two entries, with the second A kept.
         */
        public ErrorNotificationBuilder addProcessingDirective(final ProcessingDirective processingDirective) {
            this.processingDirectives.put(processingDirective.getName(), processingDirective);
            return this;
        }

        /**
         * Applies the same replace-by-name rule to each list element in list order, so within the
         * list the last directive for a name wins. A null list throws NullPointerException from
         * forEach.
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

        public ErrorNotificationBuilder setResult(final ErrorNotificationResultEnum result) {
            this.result = result;
            return this;
        }

        public String getResultDetailText() {
            return resultDetailText;
        }

        public ErrorNotificationBuilder setResultDetailText(final String resultDetailText) {
            this.resultDetailText = resultDetailText;
            return this;
        }

        /**
         * Every call passes a copy of the map, so later directives do not change earlier
         * notifications.
         */
        public ErrorNotification build() {
            return new ErrorNotificationImpl(
                    this.receiverId,
                    this.senderId,
                    this.messageId,
                    this.conversationId,
                    this.messageType,
                    this.receptionTime,
                    this.creationTime,
                    new ConcurrentHashMap<>(this.processingDirectives),
                    this.messageUniqueId,
                    this.result,
                    this.resultDetailText
            );
        }

    }

}
