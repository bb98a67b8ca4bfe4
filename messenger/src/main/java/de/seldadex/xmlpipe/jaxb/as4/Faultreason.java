package de.seldadex.xmlpipe.jaxb.as4;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for faultreason complex type ({http://www.w3.org/2003/05/soap-envelope}, SOAP 1.2 envelope).
 *
 * <p>The reason texts of a SOAP 1.2 fault.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "faultreason", namespace = "http://www.w3.org/2003/05/soap-envelope", propOrder = {"text"})
public class Faultreason {

    @XmlElement(name = "Text", namespace = "http://www.w3.org/2003/05/soap-envelope", required = true)
    protected List<Reasontext> text;

    /**
     * Gets the value of the text property: a live list, created on first access, that holds
     * {@link Reasontext}.
     */
    public List<Reasontext> getText() {
        if (text == null) {
            text = new ArrayList<Reasontext>();
        }
        return this.text;
    }

}
