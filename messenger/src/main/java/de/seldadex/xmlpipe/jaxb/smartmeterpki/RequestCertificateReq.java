package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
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
 *         &lt;element name="callbackIndicator" type="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}CallbackIndicatorType"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}messageID" minOccurs="0"/&gt;
 *         &lt;element name="certReq" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "callbackIndicator",
    "messageID",
    "certReq"
})
@XmlRootElement(name = "RequestCertificate_Req")
public class RequestCertificateReq {

    // This is bound to CallbackIndicatorType, so only its two literals bind from XML. The same
    // element in the revocation and device-admin requests is a plain String.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected CallbackIndicatorType callbackIndicator;
    // This element is optional, and null omits it. The order is callbackIndicator, messageID,
    // certReq.
    protected String messageID;
    // This is the request payload as raw bytes, written as base64Binary. The array is stored and
    // returned as is, not copied, so changing it afterwards changes what gets marshalled.
    @XmlElement(required = true)
    protected byte[] certReq;

    /**
     * Gets the value of the callbackIndicator property.
     *
     * @return possible object is {@link CallbackIndicatorType }
     */
    public CallbackIndicatorType getCallbackIndicator() {
        return callbackIndicator;
    }

    /**
     * Sets the value of the callbackIndicator property.
     *
     * @param value allowed object is {@link CallbackIndicatorType }
     */
    public void setCallbackIndicator(CallbackIndicatorType value) {
        this.callbackIndicator = value;
    }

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
     * Gets the value of the certReq property.
     *
     * @return possible object is byte[]
     */
    public byte[] getCertReq() {
        return certReq;
    }

    /**
     * Sets the value of the certReq property.
     *
     * @param value allowed object is byte[]
     */
    public void setCertReq(byte[] value) {
        this.certReq = value;
    }

}
