/*
 * Struts form bean for the client certificate page. It holds the selected alias, the list of
 * available aliases and the display fields of one certificate: subject, issuer, validity dates,
 * serial number in decimal and hex, and a validity flag. getHtmlSerialNum joins the two serial
 * forms for display, and reset() blanks the certificate fields between uses.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.List;

/**
 * Form for client certificates.
 */
@SuppressWarnings("javadoc")
public class ClientCertificateForm extends XmlPipeForm {

    private static final long serialVersionUID = -4546130235647856560L;

    /**
     * Session attribute name under which DeleteClientCertificate stores the list of client
     * certificate aliases.
     */
    public static final String SESSION_ATTR_SECURE_CLIENT_CERT_ALIASES = "secureLstnClientCertAliases";

    /**
     * reset() stores this value, and DeleteClientCertificate compares the selected alias against
     * it to detect that nothing was selected.
     */
    public static final String EMPTY = "";

    private String _selectedCertAlias;
    private List<String> _certAliases;
    private String _subject;

    private String _issuer;
    private String _validFrom;
    private String _validTo;
    private String _serialNum;
    private String _serialNumHex;
    private boolean _valid;

    public ClientCertificateForm() {
        super();
    }

    public String getIssuer() {
        return _issuer;
    }

    public void setIssuer(String _issuer) {
        this._issuer = _issuer;
    }

    public String getSerialNum() {
        return _serialNum;
    }

    /**
     * Returns the serial number in hex and decimal format
     * or {@code empty String}.
     * @return String or EMPTY
     */
    public String getHtmlSerialNum() {
        // For example, hex "0A" and decimal "10" give "0A (10)". A null or whitespace-only decimal
        // serial gives "". Only the decimal value is checked; the hex value is joined as it is.
        String serialNum = getSerialNum();
        if (serialNum != null) {
            if (!serialNum.trim().equals("")) { //$NON-NLS-1$
                return getSerialNumHex() + " (" + serialNum + ")";
            }
        }
        return "";
    }

    public void setSerialNum(String _serialNum) {
        this._serialNum = _serialNum;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String _subject) {
        this._subject = _subject;
    }

    public boolean isValid() {
        return _valid;
    }

    public void setValid(boolean _valid) {
        this._valid = _valid;
    }

    public String getValidFrom() {
        return _validFrom;
    }

    public void setValidFrom(String _validFrom) {
        this._validFrom = _validFrom;
    }

    public String getValidTo() {
        return _validTo;
    }

    public void setValidTo(String _validTo) {
        this._validTo = _validTo;
    }

    public List<String> getCertAliases() {
        return _certAliases;
    }

    public void setCertAliases(List<String> certAliases) {
        this._certAliases = certAliases;
    }

    public String getSelectedCertAlias() {
        return _selectedCertAlias;
    }

    public void setSelectedCertAlias(String selectedCertAlias) {
        this._selectedCertAlias = selectedCertAlias;
    }

    /**
     * Clear all certificate fields.
     */
    public void reset() {
        // Blanks the selection and all text fields but leaves the alias list unchanged.
        setIssuer(EMPTY);
        setSelectedCertAlias(EMPTY);
        setSerialNum(EMPTY);
        setSerialNumHex(EMPTY);
        setSubject(EMPTY);
        // The flag is reset to true, not false, so a cleared form reads as valid.
        setValid(true);
        setValidFrom(EMPTY);
        setValidTo(EMPTY);
    }

    public String getSerialNumHex() {
        return _serialNumHex;
    }

    public void setSerialNumHex(String serialNumHex) {
        this._serialNumHex = serialNumHex;
    }
}
