package de.seldadex.xmlpipe.jaxb.as4;


import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type ({http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0}, ebBP signals 2.0).
 *
 * <p>The non-repudiation information of one message part: the ds:Reference of the signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0", propOrder = {"reference"})
@XmlRootElement(name = "MessagePartNRInformation", namespace = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0")
public class MessagePartNRInformation {

    @XmlElement(name = "Reference", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected Reference reference;

    /**
     * Gets the value of the reference property.
     *
     * @return possible object is {@link Reference }
     */
    public Reference getReference() {
        return reference;
    }

    /**
     * Sets the value of the reference property.
     *
     * @param value allowed object is {@link Reference }
     */
    public void setReference(Reference value) {
        this.reference = value;
    }

}
