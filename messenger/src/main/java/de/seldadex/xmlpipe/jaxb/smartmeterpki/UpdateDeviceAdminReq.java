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
 *         &lt;element name="updDevAdminReq" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/&gt;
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
    "updDevAdminReq"
})
@XmlRootElement(name = "UpdateDeviceAdmin_Req")
public class UpdateDeviceAdminReq {

    // This is held as a plain String, so any text passes. GetCertificateChainReq and
    // RequestCertificateReq use CallbackIndicatorType for the same element, and its value() yields
    // the two accepted literals.
    @XmlElement(required = true)
    protected String callbackIndicator;
    // This element is optional, and null leaves it out. propOrder keeps it between
    // callbackIndicator and updDevAdminReq.
    protected String messageID;
    // This is written as base64Binary. The getter and setter share the array with the caller
    // rather than copying it.
    @XmlElement(required = true)
    protected byte[] updDevAdminReq;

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
     * Gets the value of the updDevAdminReq property.
     *
     * @return possible object is byte[]
     */
    public byte[] getUpdDevAdminReq() {
        return updDevAdminReq;
    }

    /**
     * Sets the value of the updDevAdminReq property.
     *
     * @param value allowed object is byte[]
     */
    public void setUpdDevAdminReq(byte[] value) {
        this.updDevAdminReq = value;
    }

}
