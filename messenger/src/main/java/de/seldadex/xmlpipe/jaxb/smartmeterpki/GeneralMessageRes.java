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
    "returnCode",
    "returnCodeMessage"
})
@XmlRootElement(name = "GeneralMessage_Res")
public class GeneralMessageRes {

    // returnCode is free text here; only RequestCertificateRes restricts it to a fixed set of
    // codes. The setter accepts null even though the element is required.
    @XmlElement(required = true)
    protected String returnCode;
    // This element is optional and is written after returnCode. A null value leaves the element
    // out rather than writing an empty one.
    protected String returnCodeMessage;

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
