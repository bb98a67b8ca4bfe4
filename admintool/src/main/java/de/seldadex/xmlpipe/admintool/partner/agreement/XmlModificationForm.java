/*
 * Struts form bean carrying one partner pair, the direction and the XML modification settings
 * between the page and UpdateXmlModification. UpdateXmlModification fills in the ids and pageType
 * from request parameters, reads the settings to write them onto the communication, and sets the
 * valid flag.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class XmlModificationForm extends XmlPipeForm {

    private static final long serialVersionUID = 1L;
    private String _localID;
    private String _nonLocalID;
    private String _pageType; // send or receive

    /**
     * Gates the other settings: when false, UpdateXmlModification writes only this flag and
     * ignores encoding, line ending, pretty print, doctype action and envelope update.
     */
    private boolean _xmlModificationEnabled;
    /**
     * Passed unchanged to the communication; this form does no check of its value, nor of the line
     * ending or doctype action.
     */
    private String _xmlEncoding;
    private String _lineEnding;
    private boolean _prettyPrint;
    private String _doctypeAction;
    private boolean _updatePapinet1Envelope;
    /**
     * Starts true; UpdateXmlModification sets it false when the agreement or communication lookup
     * returns null, and otherwise to the result of validating the saved agreement.
     */
    private boolean _valid = true;

    public boolean isUpdatePapinet1Envelope() {
        return _updatePapinet1Envelope;
    }

    public void setUpdatePapinet1Envelope(boolean updatePapinet1Envelope) {
        _updatePapinet1Envelope = updatePapinet1Envelope;
    }

    public String getXmlEncoding() {
        return _xmlEncoding;
    }

    public void setXmlEncoding(String xmlEncoding) {
        _xmlEncoding = xmlEncoding;
    }

    public String getLineEnding() {
        return _lineEnding;
    }

    public void setLineEnding(String lineEnding) {
        _lineEnding = lineEnding;
    }

    public boolean isPrettyPrint() {
        return _prettyPrint;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        _prettyPrint = prettyPrint;
    }

    public XmlModificationForm() {
        super();
    }

    public String getLocalID() {
        return _localID;
    }

    public void setLocalID(String localID) {
        this._localID = localID;
    }

    public String getNonLocalID() {
        return _nonLocalID;
    }

    public void setNonLocalID(String nonLocalID) {
        this._nonLocalID = nonLocalID;
    }

    public String getPageType() {
        return _pageType;
    }

    public void setPageType(String pageType) {
        this._pageType = pageType;
    }

    public boolean isValid() {
        return _valid;
    }

    public void setValid(boolean valid) {
        this._valid = valid;
    }

    public boolean isXmlModificationEnabled() {
        return _xmlModificationEnabled;
    }

    public void setXmlModificationEnabled(boolean xmlModificationEnabled) {
        _xmlModificationEnabled = xmlModificationEnabled;
    }

    public String getDoctypeAction() {
        return _doctypeAction;
    }

    public void setDoctypeAction(String doctypeAction) {
        _doctypeAction = doctypeAction;
    }
}
