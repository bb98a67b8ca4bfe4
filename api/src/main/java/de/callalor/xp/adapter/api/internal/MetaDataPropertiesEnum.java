/*
 * Names the metadata keys exactly as they appear in the property text. toString returns that key,
 * which SimpleProperties uses for lookups. In getProperties and setProperties the key also serves
 * as the prefix of numbered pairs, so LOG_INFO gives data.log-info.1.key.
 */
package de.callalor.xp.adapter.api.internal;

public enum MetaDataPropertiesEnum {
    MESSAGE_UNIQUE_ID("data.id"),
    SENDER_ID("data.sender-id"),
    RECEIVER_ID("data.receiver-id"),
    MESSAGE_ID("data.message-id"),
    CONVERSATION_ID("data.conversation-id"),
    MESSAGE_TYPE("data.message-type.name"),
    MESSAGE_VERSION("data.message-type.version"),
    SCHEMA_SET("data.message-type.schema-set"),
    MESSAGE_TYPE_DISPLAY_NAME("data.message-type.display-name"),
    MIME_TYPE("data.message-type.mime-type"),
    SEQUENCE_NUMBER("data.sequence-number"),
    CREATION_TIME("data.creation-time"),
    RECEPTION_TIME("data.reception-time"),
    FILENAME("data.filename"),
    LOG_INFO("data.log-info"),
    PROCESSING_DIRECTIVE("data.processing-directive");

    private final String key;

    MetaDataPropertiesEnum(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
