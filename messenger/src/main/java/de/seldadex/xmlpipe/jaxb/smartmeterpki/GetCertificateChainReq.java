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
 *         &lt;element name="certReference" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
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
    "certReference"
})
@XmlRootElement(name = "GetCertificateChain_Req")
public class GetCertificateChainReq {

    // This is typed as CallbackIndicatorType, so only callback_possible and callback_not_possible
    // bind. @XmlSchemaType records that it is a string on the wire. The revocation and
    // device-admin requests keep the same element as a plain String.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected CallbackIndicatorType callbackIndicator;
    // This element is optional, and null omits it. propOrder places it between callbackIndicator
    // and certReference.
    protected String messageID;
    // This is a string reference, not certificate bytes. It is required, but the setter takes
    // null.
    @XmlElement(required = true)
    protected String certReference;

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
     * Gets the value of the certReference property.
     *
     * @return possible object is {@link String }
     */
    public String getCertReference() {
        return certReference;
    }

    /**
     * Sets the value of the certReference property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCertReference(String value) {
        this.certReference = value;
    }

}
