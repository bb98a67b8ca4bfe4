package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for SmtpServer complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SmtpServer", propOrder = {
    "value"
})
public class SmtpServer {

    // Held as the element's text content, not as an attribute or child element.
    @XmlValue
    protected String value;
    // Left null when the attribute is absent; the default is applied only when reading.
    @XmlAttribute(name = "protocol")
    protected SmtpServerType protocol;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link SmtpServerType }
     *     
     */
    public SmtpServerType getProtocol() {
        // A missing protocol attribute reads as SMTP, and so does a value cleared with
        // setProtocol(null); this getter never returns null.
        if (protocol == null) {
            return SmtpServerType.SMTP;
        } else {
            return protocol;
        }
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link SmtpServerType }
     *     
     */
    public void setProtocol(SmtpServerType value) {
        this.protocol = value;
    }

}
