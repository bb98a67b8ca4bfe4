package de.seldadex.xmlpipe.message.errornotification;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the de.seldadex.xmlpipe.message.errornotification package. 
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.message.errornotification
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link XpErrorNotification }
     * 
     */
    public XpErrorNotification createXpErrorNotification() {
        // JAXB finds the package's bound classes through this XmlRegistry when a context is built
        // from the package name, so each bound class needs a create method here.
        return new XpErrorNotification();
    }

    /**
     * Create an instance of {@link XpErrorNotification.Results }
     * 
     */
    public XpErrorNotification.Results createXpErrorNotificationResults() {
        // Results is a static nested class, so it is built on its own and then added through
        // getResults().
        return new XpErrorNotification.Results();
    }

}
