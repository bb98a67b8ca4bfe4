/*
 * Form holding the readable fields of one selected certificate, with its reference ID, key-pair
 * info, a validity flag and whether the partner is local. It also defines the two session keys
 * under which XmlPipeCertificateAction stores the certificate ID list and the CertificateBean
 * list. reset blanks the display fields.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class XmlPipeCertificateForm extends XmlPipeForm {

    /**
     * Session keys shared with XmlPipeCertificateAction; the second one holds CertificateBean
     * objects, not plain IDs.
     */
    static final String SESSION_ATTR_PIPELINE_CERT_REF_IDS = "pipelineCertRefIds";
    static final String SESSION_ATTR_PIPELINE_CERT_ALIAS_REFIDS = "pipelineCertAliasIds";

    /**
     * Setzt alle Formularfelder zurück.
     */
    public void reset() {
        // selectedCertRefId becomes "" rather than null, and valid goes back to true; keyPairInfo
        // and localPartner keep their values.
        setIssuer("");
        setSelectedCertRefId("");
        setSerialNum("");
        setSerialNumHex("");
        setSubject("");
        setValid(true);
        setValidFrom("");
        setValidTo("");
        setBase64("");
    }

    public String getSelectedCertRefId() {
        return selectedCertRefId;
    }

    public void setSelectedCertRefId(String certRefId) {
        selectedCertRefId = certRefId;
    }

    public boolean isLocalPartner() {
        return localPartner;
    }

    public void setLocalPartner(boolean isLocalPartner) {
        localPartner = isLocalPartner;
    }

    /**
     * Aliasname für das Zertifikat, daß gerade in der Ansicht dargestellt wird.
     */
    private String selectedCertRefId;
    private String keyPairInfo;

    /**
     * Menschenlesbare Felder des Zertifikates
     */
    private String subject;
    private String issuer;
    private String validFrom;
    private String validTo;
    private String serialNum;
    private String serialNumHex;
    private String base64;
    private boolean valid;
    private boolean localPartner;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getSerialNumHex() {
        return serialNumHex;
    }

    public void setSerialNumHex(String serialNumHex) {
        this.serialNumHex = serialNumHex;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getKeyPairInfo() {
        return keyPairInfo;
    }

    /**
     * Unlike the other setters it returns the form, which allows chained calls.
     */
    public XmlPipeCertificateForm setKeyPairInfo(String keyPairInfo) {
        this.keyPairInfo = keyPairInfo;
        return this;
    }
}
