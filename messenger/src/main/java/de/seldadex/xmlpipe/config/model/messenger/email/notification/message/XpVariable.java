/*
 * Maps each variable constant to its XML name and looks the constant up again by that name.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

public enum XpVariable {
    MESSAGE_ID("MessageId"),
    CONVERSATION_ID("ConversationId"),
    MESSAGE_TIME("MessageTime"),
    SENDER_ID("SenderId"),
    SENDER_DISPLAY_NAME("SenderDisplayName"),
    RECEIVER_ID("ReceiverId"),
    RECEIVER_DISPLAY_NAME("ReceiverDisplayName"),
    MESSAGE_TYPE("MessageType"),
    SCHEMA_SET("SchemaSet"),
    SCHEMA_VERSION("SchemaVersion"),
    LOG_ID("LogId");

    private final String xmlName;

    XpVariable(final String name) {
        this.xmlName = name;
    }

    public String getXmlName() {
        return xmlName;
    }

    /**
     * Uses a case-sensitive scan over all eleven constants, so "MessageId" gives MESSAGE_ID, while
     * "messageid", an unknown label or null gives null.
     */
    public static XpVariable valueOfXmlName(final String label) {
        for (XpVariable e : XpVariable.values()) {
            if (e.xmlName.equals(label)) {
                return e;
            }
        }
        return null;
    }
}
