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
 *         &lt;element name="callbackIndicator" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}messageID" minOccurs="0"/&gt;
 *         &lt;element name="certRevReq" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/&gt;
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
    "certRevReq"
})
@XmlRootElement(name = "CertificateRevocationRequest_Req")
public class CertificateRevocationRequestReq {

    // Unlike GetCertificateChainReq, callbackIndicator here is a plain String, so any text is read
    // and written without a check against CallbackIndicatorType. CallbackIndicatorType.value()
    // gives the expected literals. Fields are bound directly, so the field names are the element
    // names and propOrder fixes their order.
    @XmlElement(required = true)
    protected String callbackIndicator;
    // This element is optional, and a null messageID is left out of the XML.
    protected String messageID;
    // This is carried as base64Binary. The getter and setter pass the array itself, not a copy, so
    // later changes to it show in this object.
    @XmlElement(required = true)
    protected byte[] certRevReq;

    /**
     * Gets the value of the callbackIndicator property.
     *
     * @return possible object is {@link String }
     */
    public String getCallbackIndicator() {
        return callbackIndicator;
    }

    /**
     * Sets the value of the callbackIndicator property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCallbackIndicator(String value) {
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
     * Gets the value of the certRevReq property.
     *
     * @return possible object is byte[]
     */
    public byte[] getCertRevReq() {
        return certRevReq;
    }

    /**
     * Sets the value of the certRevReq property.
     *
     * @param value allowed object is byte[]
     */
    public void setCertRevReq(byte[] value) {
        this.certRevReq = value;
    }

}
