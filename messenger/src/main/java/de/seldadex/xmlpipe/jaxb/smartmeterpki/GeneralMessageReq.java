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
 *         &lt;element name="callerID" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="messageID" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="subject" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="body" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "callerID",
    "messageID",
    "subject",
    "body"
})
@XmlRootElement(name = "GeneralMessage_Req")
public class GeneralMessageReq {

    // All four elements are required and have no default. A new instance holds null in each, and
    // since the setters accept null, a caller that skips one produces XML without that element.
    // The order on the wire is callerID, messageID, subject, body, fixed by propOrder.
    @XmlElement(required = true)
    protected String callerID;
    // messageID is required here, while the certificate requests treat it as optional.
    @XmlElement(required = true)
    protected String messageID;
    @XmlElement(required = true)
    protected String subject;
    // The body is plain text, with no size limit or format set on it.
    @XmlElement(required = true)
    protected String body;

    /**
     * Gets the value of the callerID property.
     *
     * @return possible object is {@link String }
     */
    public String getCallerID() {
        return callerID;
    }

    /**
     * Sets the value of the callerID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCallerID(String value) {
        this.callerID = value;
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
     * Gets the value of the subject property.
     *
     * @return possible object is {@link String }
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Gets the value of the body property.
     *
     * @return possible object is {@link String }
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the value of the body property.
     *
     * @param value allowed object is {@link String }
     */
    public void setBody(String value) {
        this.body = value;
    }

}
