package de.seldadex.xmlpipe.message.ack;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry for the ack package. It creates the root XpAcknowledgment and its nested
 * Results entries.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.message.ack
     * 
     */
    public ObjectFactory() { }

    /**
     * Create an instance of {@link XpAcknowledgment }
     * 
     */
    public XpAcknowledgment createXpAcknowledgment() {
        return new XpAcknowledgment();
    }

    /**
     * Create an instance of {@link XpAcknowledgment.Results }
     * 
     */
    public XpAcknowledgment.Results createXpAcknowledgmentResults() {
        return new XpAcknowledgment.Results();
    }

}
