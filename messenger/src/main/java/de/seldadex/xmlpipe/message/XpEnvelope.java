/*
 * Holds a set of independent settings as plain mutable properties. The settings are sender and
 * receiver ids, message id, type and version, a payload schema set, log info, a namespace, a
 * schema File, payload XPath, namespace, element, schema location and system id, and a test flag
 * together with a test true value. Every field starts as null, and no setter validates or
 * normalizes its input, so code reading an envelope must cope with unset values. No property
 * depends on another, so the setters may be called in any order.
 */
package de.seldadex.xmlpipe.message;

import java.io.File;

public class XpEnvelope {
    private String _name;
    private String _senderId;
    private String _receiverId;
    private String _messageId;
    private String _messageType;
    private String _messageVersion;
    private String _payloadSchemaSet;
    private String _logInfo;
    /**
     * The flag and its true value are stored as separate strings. Nothing here compares them, so
     * deciding whether the flag counts as set is left to the reader of the envelope.
     */
    private String _testFlag;
    private String _testTrueValue;
    private String _namespace;
    /**
     * The only non-string property. It is stored as the File given, with no check that it exists
     * or is readable.
     */
    private File _schemaFile;
    private String _payloadXPath;
    private String _payloadNamespace;
    private String _payloadSchemaLocation;
    private String _payloadElement;

    /**
     * Kept apart from _payloadSchemaLocation and _payloadNamespace. Nothing here keeps these
     * payload settings consistent with one another.
     */
    private String _payloadSystemId;

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(final String senderId) {
        this._senderId = senderId;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(final String receiverId) {
        this._receiverId = receiverId;
    }

    public String getMessageId() {
        return _messageId;
    }

    public void setMessageId(final String messageId) {
        this._messageId = messageId;
    }

    public String getMessageType() {
        return _messageType;
    }

    public void setMessageType(final String messageType) {
        this._messageType = messageType;
    }

    public String getMessageVersion() {
        return _messageVersion;
    }

    public void setMessageVersion(final String messageVersion) {
        this._messageVersion = messageVersion;
    }

    public String getPayloadSchemaSet() {
        return _payloadSchemaSet;
    }

    public void setPayloadSchemaSet(final String schemaSet) {
        this._payloadSchemaSet = schemaSet;
    }

    public String getLogInfo() {
        return _logInfo;
    }

    public void setLogInfo(final String logInfo) {
        this._logInfo = logInfo;
    }

    public String getTestFlag() {
        return _testFlag;
    }

    public void setTestFlag(final String testFlag) {
        this._testFlag = testFlag;
    }

    public String getTestTrueValue() {
        return _testTrueValue;
    }

    public void setTestTrueValue(final String testTrueValue) {
        this._testTrueValue = testTrueValue;
    }

    public String getPayloadXPath() {
        return _payloadXPath;
    }

    public void setPayloadXPath(final String payloadXPath) {
        this._payloadXPath = payloadXPath;
    }

    public String getPayloadNamespace() {
        return _payloadNamespace;
    }

    public void setPayloadNamespace(final String payloadNamespace) {
        this._payloadNamespace = payloadNamespace;
    }

    public String getPayloadSchemaLocation() {
        return _payloadSchemaLocation;
    }

    public void setPayloadSchemaLocation(final String payloadSchemaLocation) {
        this._payloadSchemaLocation = payloadSchemaLocation;
    }

    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(final String namespace) {
        this._namespace = namespace;
    }

    public File getSchemaFile() {
        return _schemaFile;
    }

    public void setSchemaFile(final File schemaFile) {
        this._schemaFile = schemaFile;
    }

    public void setPayloadElement(final String elementName) {
        this._payloadElement = elementName;
    }

    public String getPayloadElement() {
        return _payloadElement;
    }

    public String getPayloadSystemId() {
        return _payloadSystemId;
    }

    public void setPayloadSystemId(final String payloadSystemId) {
        this._payloadSystemId = payloadSystemId;
    }

}
