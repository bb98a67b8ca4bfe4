package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Root element CertificateRequest. Its text content is the DER-encoded request bytes, and id is an
 * optional attribute with no default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "CertificateRequest")
public class CertificateRequest {

    // A byte[] held as element text is read and written as base64.
    @XmlValue
    protected byte[] value;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the raw value bytes.
     *
     * @return the value
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Sets the raw value bytes.
     *
     * @param value the value to be set
     */
    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     *
     * @param value the id to be set
     */
    public void setId(String value) {
        this.id = value;
    }

}
