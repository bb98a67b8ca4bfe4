package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Root element PrivateKeyPassword. Its text content is the value bytes, and id and alias are
 * optional attributes with no defaults.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "PrivateKeyPassword")
public class PrivateKeyPassword {

    // A byte[] held as element text is read and written as base64, so callers see the decoded
    // bytes here.
    @XmlValue
    protected byte[] value;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "alias")
    protected String alias;

    /**
     * Gets the raw value bytes.
     *
     * @return the value
     */
    public byte[] getValue() {
        // Returns the stored array itself, so changes to the returned array change this object.
        return value;
    }

    /**
     * Sets the raw value bytes.
     *
     * @param value the value to be set
     *
     * @see #getValue()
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

    /**
     * Gets the alias.
     *
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param value the alias to be set
     */
    public void setAlias(String value) {
        this.alias = value;
    }

}
