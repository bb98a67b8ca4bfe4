/*
 * Struts form bean that carries the export password and descriptive text fields of a certificate
 * between page and action. The fields are subject, issuer, validity, serial number in decimal and
 * hex, and key pair info. Only the password setter changes its input; the other setters and
 * getters pass strings through unchanged.
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class ExportCertificateForm extends XmlPipeForm {

    private static final long serialVersionUID = -7955223699622353381L;

    private String _password,
            _subject,
            _issuer,
            _validFrom,
            _validTo,
            _serialNum,
            _serialNumHex;

    private String keyPairInfo;

    public ExportCertificateForm() {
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

    public void setIssuer(String issuer) {
        _issuer = issuer;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        // Trimming means a password of only spaces becomes "" and is rejected by the action's
        // empty check; null stays null.
        this._password = (password != null) ? password.trim() : null;
    }

    public String getSerialNum() {
        return _serialNum;
    }

    /**
     * Combines both serial forms for display, e.g. hex "FF" and decimal "255" give "FF (255)"; a
     * null or blank decimal serial yields "".
     */
    public String getHtmlSerialNum() {
        String serialNum = getSerialNum();
        if (serialNum == null || serialNum.trim().equals(""))
            return "";
        return getSerialNumHex()+" ("+serialNum+')';
    }

    public void setSerialNum(String serialNum) {
        _serialNum = serialNum;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    public String getValidFrom() {
        return _validFrom;
    }

    public void setValidFrom(String validFrom) {
        _validFrom = validFrom;
    }

    public String getValidTo() {
        return _validTo;
    }

    public void setValidTo(String validTo) {
        _validTo = validTo;
    }

    public String getSerialNumHex() {
        return _serialNumHex;
    }

    public void setSerialNumHex(String serialNumHex) {
        _serialNumHex = serialNumHex;
    }
}
