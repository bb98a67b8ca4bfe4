package de.seldadex.xmlpipe.message.status;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the de.seldadex.xmlpipe.message.status package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.message.status
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link XpStatusResponse }
     * 
     */
    public XpStatusResponse createXpStatusResponse() {
        // Building a JAXB context from this package name finds XpStatusResponse through this
        // registry, so a new bound class needs a create method here.
        return new XpStatusResponse();
    }

    /**
     * Create an instance of {@link XpStatusResponse.StatusResponse }
     * 
     */
    public XpStatusResponse.StatusResponse createXpStatusResponseStatusResponse() {
        // StatusResponse is a static nested class, so it is created separately and attached with
        // setStatusResponse.
        return new XpStatusResponse.StatusResponse();
    }

}
