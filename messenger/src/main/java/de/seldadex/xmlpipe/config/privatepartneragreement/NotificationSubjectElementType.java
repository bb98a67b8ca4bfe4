package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One part of an e-mail subject. Any of Variable, XPath and Text may be absent and then stays
 * null. propOrder fixes their order on output. Field access means JAXB reads and writes the fields
 * directly and never calls these accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotificationSubjectElementType", propOrder = {
    "variable",
    "xPath",
    "text"
})
public class NotificationSubjectElementType {

    @XmlElement(name = "Variable")
    protected String variable;
    @XmlElement(name = "XPath")
    protected String xPath;
    @XmlElement(name = "Text")
    protected String text;

    /**
     * Gets the value of the variable property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVariable() {
        return variable;
    }

    /**
     * Sets the value of the variable property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVariable(String value) {
        this.variable = value;
    }

    /**
     * Gets the value of the xPath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getXPath() {
        return xPath;
    }

    /**
     * Sets the value of the xPath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setXPath(String value) {
        this.xPath = value;
    }

    /**
     * Gets the value of the text property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setText(String value) {
        this.text = value;
    }

}
