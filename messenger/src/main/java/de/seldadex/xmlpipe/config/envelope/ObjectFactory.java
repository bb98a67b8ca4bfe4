package de.seldadex.xmlpipe.config.envelope;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB consults for the envelope package. Each method returns a new, empty instance whose
 * fields are all null until set or unmarshalled.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.envelope
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link EnvelopeMapping }
     * 
     */
    public EnvelopeMapping createEnvelopeMapping() {
        return new EnvelopeMapping();
    }

    /**
     * Create an instance of {@link EnvelopeMapping.Mapping }
     * 
     */
    public EnvelopeMapping.Mapping createEnvelopeMappingMapping() {
        return new EnvelopeMapping.Mapping();
    }

    /**
     * Create an instance of {@link EnvelopeMapping.Mapping.TestFlag }
     * 
     */
    public EnvelopeMapping.Mapping.TestFlag createEnvelopeMappingMappingTestFlag() {
        return new EnvelopeMapping.Mapping.TestFlag();
    }

}
