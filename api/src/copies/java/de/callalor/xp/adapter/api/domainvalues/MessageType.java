/*
 * Immutable descriptor of a message type: name, display name, version, schema set and MIME type.
 * It is built through MessageTypeBuilder. The builder only stores what its setters receive, and
 * build copies the current values into a new instance with no validation. Any part left unset
 * stays null, and the getters and toString return or print it as is.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class MessageType {

    private final MessageTypeName messageTypeName;
    private final DisplayName displayName;
    private final MessageTypeVersion messageTypeVersion;
    private final SchemaSet schemaSet;
    private final MimeType mimeType;


    /**
     * Setters may be called in any order and repeated; the last value wins. The builder can be
     * reused after build.
     */
    public static class MessageTypeBuilder {

        private MessageTypeName messageTypeName;
        private MessageTypeVersion messageTypeVersion;
        private SchemaSet schemaSet;
        private MimeType mimeType;
        private DisplayName displayName;

        public MessageTypeBuilder setName(MessageTypeName messageTypeName) {
            this.messageTypeName = messageTypeName;
            return this;
        }

        public MessageTypeBuilder setVersion(MessageTypeVersion messageTypeVersion) {
            this.messageTypeVersion = messageTypeVersion;
            return this;
        }

        public MessageTypeBuilder setSchemaSet(SchemaSet schemaSet) {
            this.schemaSet = schemaSet;
            return this;
        }

        public MessageTypeBuilder setMimeType(MimeType mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MessageTypeBuilder setDisplayName(DisplayName displayName) {
            this.displayName = displayName;
            return this;
        }


        /**
         * The constructor order (name, display name, version, schema set, MIME type) differs from
         * the builder's field order. Each argument has its own type, so a swap would fail to
         * compile.
         */
        public MessageType build() {
            return new MessageType(messageTypeName, displayName, messageTypeVersion, schemaSet, mimeType);
        }


    }


    public static MessageTypeBuilder newBuilder() {
        return new MessageTypeBuilder();
    }


    /**
     * Private, so instances come only from the builder.
     */
    private MessageType(final MessageTypeName messageTypeName,
                        final DisplayName displayName,
                        final MessageTypeVersion messageTypeVersion,
                        final SchemaSet schemaSet,
                        final MimeType mimeType) {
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

    public MessageTypeVersion getVersion() {
        return messageTypeVersion;
    }

    public SchemaSet getSchemaSet() {
        return schemaSet;
    }

    public MimeType getMimeType() {
        return mimeType;
    }


    /**
     * Uses each value type's own toString; unset parts print as "null".
     */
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
