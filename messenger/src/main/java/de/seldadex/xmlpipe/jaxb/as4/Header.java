package de.seldadex.xmlpipe.jaxb.as4;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Header complex type ({http://www.w3.org/2003/05/soap-envelope}, SOAP 1.2 envelope).
 *
 * <p>The SOAP 1.2 header; its blocks (e.g. {@link Messaging}) go into the any list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Header", namespace = "http://www.w3.org/2003/05/soap-envelope", propOrder = {"any"})
public class Header {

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
