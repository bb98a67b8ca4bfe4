package de.seldadex.xmlpipe.config;

import java.io.File;

/**
 * Envelope object definition. Contains name of top-level tag and where are the values for the messenger protocol record.
 */
public class EnvelopeModel {

    /* attributes. */
    private String _envelopeName; // envelope name.

    /**
     * This must be set before getMatchedEnvelopes runs, which compares it without a null check.
     */
    private String _rootElement; // name of the root element.

    private String _namespace; // namesapce for the root element.

    private String _schemaLocation; // root element schema location.

    private File _schemaFile; // the schema file.

    private String _senderIdXPath; // XPath to get the sender ID.

    private String _receiverIdXPath; // XPAth to get the receiver ID.

    private String _messageIdXPath; // XPath to get the message ID.

    private String _messageTypeXPath; // XPath to get the message-Type.

    private String _messageVersionXPath; // XPath to get the message-version.

    private String _schemaSetXPath; // XPath to get the schema set.

    private String _payloadXPath; // XPAth to get the payload.

    private String _logInfoXPath; // XPath to get the Log information.

    private String _testXPath; // XPath to get Test flag

    private String _testValue; // value for a message of type test.

    /**
     * This defaults to false and is set only through setXPathType.
     */
    private boolean _callalorXpath; // Use callalor specific XPath handling (flag).

    public String getEnvelopeName() {
        return _envelopeName;
    }

    public void setEnvelopeName(final String envelopeName) {
        this._envelopeName = envelopeName;
    }

    public String getRootElement() {
        return _rootElement;
    }

    public void setRootElement(final String rootElement) {
        this._rootElement = rootElement;
    }

    public String getNamespace() {
        return _namespace;
    }

    /**
     * set schema namespace.
     *
     * @param namespace namespace
     */
    public void setNamespace(final String namespace) {
        /* When no namespace there is a (empty) string. */
        if (namespace != null && namespace.trim().length() > 0) {
            // A null, empty or whitespace-only namespace leaves the field unchanged, so it stays
            // null on a fresh model and matches any namespace.
            this._namespace = namespace;
        }
    }

    public String getSchemaLocation() {
        return _schemaLocation;
    }

    public void setSchemaLocation(final String schemaLocation) {
        // Unlike the namespace, "" is stored as given and then matches only an empty location,
        // ignoring case.
        this._schemaLocation = schemaLocation;
    }

    public File getSchemaFile() {
        return _schemaFile;
    }

    public void setSchemaFile(final File schemaFile) {
        this._schemaFile = schemaFile;
    }

    public String getSenderIdXPath() {
        return _senderIdXPath;
    }

    public void setSenderIdXPath(final String senderIdXPath) {
        this._senderIdXPath = senderIdXPath;
    }

    public String getReceiverIdXPath() {
        return _receiverIdXPath;
    }

    public void setReceiverIdXPath(final String receiverIdXPath) {
        this._receiverIdXPath = receiverIdXPath;
    }

    public String getMessageIdXPath() {
        return _messageIdXPath;
    }

    public void setMessageIdXPath(final String messageIdXPath) {
        this._messageIdXPath = messageIdXPath;
    }

    public String getMessageTypeXPath() {
        return _messageTypeXPath;
    }

    public void setMessageTypeXPath(final String messageTypeXPath) {
        this._messageTypeXPath = messageTypeXPath;
    }

    public String getMessageVersionXPath() {
        return _messageVersionXPath;
    }

    public void setMessageVersionXPath(final String messageVersionXPath) {
        this._messageVersionXPath = messageVersionXPath;
    }

    public String getSchemaSetXPath() {
        return _schemaSetXPath;
    }

    public void setSchemaSetXPath(final String schemaSetXPath) {
        this._schemaSetXPath = schemaSetXPath;
    }

    public String getPayloadXPath() {
        return _payloadXPath;
    }

    public void setPayloadXPath(final String payloadXPath) {
        this._payloadXPath = payloadXPath;
    }

    public String getLogInfoXPath() {
        return _logInfoXPath;
    }

    public void setLogInfoXPath(final String logInfoXPath) {
        this._logInfoXPath = logInfoXPath;
    }

    public String getTestXPath() {
        return _testXPath;
    }

    public void setTestXPath(final String testXPath) {
        this._testXPath = testXPath;
    }

    public String getTestValue() {
        return _testValue;
    }

    public void setTestValue(final String testValue) {
        this._testValue = testValue;
    }

    public void setXPathType(final String xPathType) {
        // Only the exact, case-sensitive "Callalor" sets the flag. null, "callalor" or any other value
        // clears it, and the raw type is not kept.
        this._callalorXpath = "Callalor".equals(xPathType);
    }

    public boolean isCallalorXPathType() {
        return _callalorXpath;
    }
}
