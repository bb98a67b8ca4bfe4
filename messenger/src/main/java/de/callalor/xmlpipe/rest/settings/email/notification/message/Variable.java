/*
 * Predefined subject variables; the message receiver factory maps them to and from XpVariable by
 * constant name.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

public enum Variable {
    MESSAGE_ID,
    CONVERSATION_ID,
    MESSAGE_TIME,
    SENDER_ID,
    SENDER_DISPLAY_NAME,
    RECEIVER_ID,
    RECEIVER_DISPLAY_NAME,
    MESSAGE_TYPE,
    SCHEMA_SET,
    SCHEMA_VERSION,
    LOG_ID
}
