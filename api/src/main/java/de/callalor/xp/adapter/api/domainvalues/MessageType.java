/*
 * Immutable description of a payload's data type, assembled through a fluent builder. newBuilder
 * creates an empty builder, and chained setters store the name, display name, version, schema set
 * and MIME type. build then copies these into a new MessageType through the private constructor.
 * Once built, an instance only exposes its components through getters and cannot be changed,
 * because every field is final and the outer class has no setters.
 */
package de.callalor.xp.adapter.api.domainvalues;

/**
 * The MessageType represents the data type of the payload.
 *  A concrete message type is uniquely identified by its name and version
 */
public class MessageType {
    private final MessageTypeName messageTypeName;

    private final DisplayName displayName;

    private final MessageTypeVersion messageTypeVersion;

    private final SchemaSet schemaSet;

    private final MimeType mimeType;

    /**
     * Mutable and unchecked staging area. A component that is never set stays null and reaches the
     * MessageType as null, because build does no validation.
     */
    @SuppressWarnings("WeakerAccess")
    public static class MessageTypeBuilder {

        private MessageTypeName messageTypeName;
        private MessageTypeVersion messageTypeVersion;
        private SchemaSet schemaSet;
        private MimeType mimeType;
        private DisplayName displayName;

        /**
         * Each setter overwrites the earlier value and returns this builder, so calls can be
         * chained in any order.
         */
        @SuppressWarnings("WeakerAccess")
        public MessageTypeBuilder setName(MessageTypeName messageTypeName) {
            this.messageTypeName = messageTypeName;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public MessageTypeBuilder setVersion(MessageTypeVersion messageTypeVersion) {
            this.messageTypeVersion = messageTypeVersion;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public MessageTypeBuilder setSchemaSet(SchemaSet schemaSet) {
            this.schemaSet = schemaSet;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public MessageTypeBuilder setMimeType(MimeType mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public MessageTypeBuilder setDisplayName(DisplayName displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Can be called repeatedly. Each call yields a new MessageType from the builder's current
         * values, so setter calls made later don't change instances that were already built.
         */
        @SuppressWarnings("WeakerAccess")
        public MessageType build() {
            return new MessageType(messageTypeName, displayName, messageTypeVersion, schemaSet, mimeType);
        }

    }

    @SuppressWarnings("WeakerAccess")
    public static MessageTypeBuilder newBuilder() {
        return new MessageTypeBuilder();
    }

    /**
     * The argument order differs from the field declaration order, with the display name second,
     * so build must pass its values in exactly this order.
     */
    private MessageType(final MessageTypeName messageTypeName, final DisplayName displayName, final MessageTypeVersion messageTypeVersion, final SchemaSet schemaSet, final MimeType mimeType) {
        this.messageTypeName = messageTypeName;
        this.displayName = displayName;
        this.messageTypeVersion = messageTypeVersion;
        this.schemaSet = schemaSet;
        this.mimeType = mimeType;
    }

    public MessageTypeName getName() {
        return messageTypeName;
    }

    public DisplayName getDisplayName() {
        return displayName;
    }

    public MessageTypeVersion getVersion() { return messageTypeVersion; }

    public SchemaSet getSchemaSet() {
        return schemaSet;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        return "MessageType{" +
                "messageTypeName=" + messageTypeName +
                ", displayName=" + displayName +
                ", messageTypeVersion=" + messageTypeVersion +
                ", schemaSet=" + schemaSet +
                ", mimeType=" + mimeType +
                '}';
    }
}
