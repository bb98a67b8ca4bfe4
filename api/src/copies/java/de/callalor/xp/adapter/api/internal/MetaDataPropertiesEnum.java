/*
 * Names the metadata properties of a message and binds each to a dotted key string under the data
 * prefix; toString returns that key rather than the constant name.
 */
package de.callalor.xp.adapter.api.internal;

/**
 * Key values for metaData properties.
 */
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

  /**
   * Constructor.
   *
   * @param key the key.
   */
  MetaDataPropertiesEnum(final String key) {
    this.key = key;
  }

  /**
   * Returns the key, not the enum name, so MESSAGE_TYPE prints as data.message-type.name when
   * concatenated or logged.
   */
  @Override public String toString() {
    return this.key;
  }
}
