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
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}messageID" minOccurs="0"/&gt;
 *         &lt;element name="statusInfo" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}statusInfoMessage" minOccurs="0"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}certificateSeq" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageID",
    "statusInfo",
    "statusInfoMessage",
    "certificateSeq"
})
@XmlRootElement(name = "SendCertificates_Req")
public class SendCertificatesReq {

    // Every element except statusInfo is optional. Here messageID comes first, unlike the other
    // requests where callbackIndicator leads. Null fields are left out, so a request may carry
    // only statusInfo.
    protected String messageID;
    // This status is free text. It is required, though the setter accepts null.
    @XmlElement(required = true)
    protected String statusInfo;
    // This is optional text that goes with statusInfo and follows it in propOrder.
    protected String statusInfoMessage;
    // This element is optional and may be null, so check it before calling getCertificate(). It
    // shares the element name certificateSeq with RequestCertificateRes, and renaming the field
    // would change that name.
    protected CertificateSequenceType certificateSeq;

    /**
     * Gets the value of the messageID property.
     *
     * @return possible object is {@link String }
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * Sets the value of the messageID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setMessageID(String value) {
        this.messageID = value;
    }

    /**
     * Gets the value of the statusInfo property.
     *
     * @return possible object is {@link String }
     */
    public String getStatusInfo() {
        return statusInfo;
    }

    /**
     * Sets the value of the statusInfo property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStatusInfo(String value) {
        this.statusInfo = value;
    }

    /**
     * Gets the value of the statusInfoMessage property.
     *
     * @return possible object is {@link String }
     */
    public String getStatusInfoMessage() {
        return statusInfoMessage;
    }

    /**
     * Sets the value of the statusInfoMessage property.
     *
     * @param value allowed object is {@link String }
     */
    public void setStatusInfoMessage(String value) {
        this.statusInfoMessage = value;
    }

    /**
     * Gets the value of the certificateSeq property.
     *
     * @return possible object is {@link CertificateSequenceType }
     */
    public CertificateSequenceType getCertificateSeq() {
        return certificateSeq;
    }

    /**
     * Sets the value of the certificateSeq property.
     *
     * @param value allowed object is {@link CertificateSequenceType }
     */
    public void setCertificateSeq(CertificateSequenceType value) {
        this.certificateSeq = value;
    }

}
