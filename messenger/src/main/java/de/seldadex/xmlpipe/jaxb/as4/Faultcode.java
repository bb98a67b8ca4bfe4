package de.seldadex.xmlpipe.jaxb.as4;

import javax.xml.namespace.QName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for faultcode complex type ({http://www.w3.org/2003/05/soap-envelope}, SOAP 1.2 envelope).
 *
 * <p>The code of a SOAP 1.2 fault, e.g. env:Sender.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "faultcode", namespace = "http://www.w3.org/2003/05/soap-envelope", propOrder = {"value"})
public class Faultcode {

    @XmlElement(name = "Value", namespace = "http://www.w3.org/2003/05/soap-envelope", required = true)
    protected QName value;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link QName }
     */
    public QName getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link QName }
     */
    public void setValue(QName value) {
        this.value = value;
    }

}
