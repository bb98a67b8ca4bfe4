/*
 * Form bean for the server certificate export page. It carries the export password together with
 * display fields of the server certificate and text about its key pair. ExportServerCertificate
 * reads only the password.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * Form for export server certificate.
 */
public class ExportServerCertificateForm extends XmlPipeForm {

    private static final long serialVersionUID = -7955223699622353381L;

    private String _password;

    private String _subject;

    private String _issuer;
    private String _validFrom;
    private String _validTo;
    private String _serialNum;
    private String _serialNumHex;

    // Certificate type info
    private String keyPairInfo;

    public ExportServerCertificateForm() {
        super();
    }

    public String getKeyPairInfo() {
        return keyPairInfo;
    }

    public void setKeyPairInfo(String keyPairInfo) {
        this.keyPairInfo = keyPairInfo;
    }

    public String getIssuer() {
        return _issuer;
    }

    public void setIssuer(String _issuer) {
        this._issuer = _issuer;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String _password) {
        // Surrounding whitespace is removed, so "  pw " is stored as "pw"; null stays null.
        this._password = (_password != null) ? _password.trim() : null;
    }

    public String getSerialNum() {
        return _serialNum;
    }

    public String getHtmlSerialNum() {
        // Same rule as in ClientCertificateForm: hex "0A" with decimal "10" gives "0A (10)", and a
        // null or blank decimal serial gives "".
        String serialNum = getSerialNum();
        if (serialNum != null) {
            if (!serialNum.trim().equals("")) {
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

    public String getSerialNumHex() {
        return _serialNumHex;
    }

    public void setSerialNumHex(String serialNumHex) {
        this._serialNumHex = serialNumHex;
    }
}
