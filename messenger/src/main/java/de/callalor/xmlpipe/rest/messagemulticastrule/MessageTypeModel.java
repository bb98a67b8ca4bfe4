package de.callalor.xmlpipe.rest.messagemulticastrule;

/**
 * A message type of a stored multicast rule, by schema set, type and version. Keys come from the
 * getter names.
 */
public class MessageTypeModel {

    private String messageType;

    private String messageVersion;

    private String schemaSet;

    public String getMessageType() {
        return messageType;
    }

    public MessageTypeModel setMessageType(final String messageType) {
        this.messageType = messageType;
        return this;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public MessageTypeModel setMessageVersion(final String messageVersion) {
        this.messageVersion = messageVersion;
        return this;
    }

    public String getSchemaSet() {
        return schemaSet;
    }

    public MessageTypeModel setSchemaSet(final String schemaSet) {
        this.schemaSet = schemaSet;
        return this;
    }
}
