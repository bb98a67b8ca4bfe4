package de.seldadex.xmlpipe.jaxb.as4;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Receipt complex type ({http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/}, ebMS 3.0 core header).
 *
 * <p>The content of a receipt signal: non-repudiation information or the received user message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Receipt", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", propOrder = {"any"})
public class Receipt {

    @XmlAnyElement(lax = true)
    protected List<Object> any;

    /**
     * Gets the value of the any property: a live list, created on first access, that holds
     * elements of any namespace: objects of the classes of this package with an element name, JAXBElement or DOM Element.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
