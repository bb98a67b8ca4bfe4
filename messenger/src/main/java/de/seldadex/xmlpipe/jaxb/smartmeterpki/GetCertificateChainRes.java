package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}certificateSequence" minOccurs="0"/&gt;
 *         &lt;element name="returnCode" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}returnCodeMessage" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "certificateSequence",
    "returnCode",
    "returnCodeMessage"
})
@XmlRootElement(name = "GetCertificateChain_Res")
public class GetCertificateChainRes {

    // The field name gives the element name certificateSequence, while RequestCertificateRes and
    // SendCertificatesReq use certificateSeq for the same type. Renaming the field would change
    // the element name. The element is optional and null when absent, so check it before calling
    // getCertificate().
    protected CertificateSequenceType certificateSequence;
    // This code is free text. propOrder places it after the certificate sequence, not first as in
    // the other responses.
    @XmlElement(required = true)
    protected String returnCode;
    protected String returnCodeMessage;

    /**
     * Gets the value of the certificateSequence property.
     *
     * @return possible object is {@link CertificateSequenceType }
     */
    public CertificateSequenceType getCertificateSequence() {
        return certificateSequence;
    }

    /**
     * Sets the value of the certificateSequence property.
     *
     * @param value allowed object is {@link CertificateSequenceType }
     */
    public void setCertificateSequence(CertificateSequenceType value) {
        this.certificateSequence = value;
    }

    /**
     * Gets the value of the returnCode property.
     *
     * @return possible object is {@link String }
     */
    public String getReturnCode() {
        return returnCode;
    }

    /**
     * Sets the value of the returnCode property.
     *
     * @param value allowed object is {@link String }
     */
    public void setReturnCode(String value) {
        this.returnCode = value;
    }

    /**
     * Gets the value of the returnCodeMessage property.
     *
     * @return possible object is {@link String }
     */
    public String getReturnCodeMessage() {
        return returnCodeMessage;
    }

    /**
     * Sets the value of the returnCodeMessage property.
     *
     * @param value allowed object is {@link String }
     */
    public void setReturnCodeMessage(String value) {
        this.returnCodeMessage = value;
    }

}
