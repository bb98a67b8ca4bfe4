/*
 * Creates empty instances of SchemaSet and the classes nested in it, with one no-argument method
 * per class. Each method name joins the enclosing class names. For example,
 * SchemaSet.Schema.EnvelopeMapping.ContentXPath is made by
 * createSchemaSetSchemaEnvelopeMappingContentXPath.
 */
package de.seldadex.xmlpipe.config.schemaset;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB consults for this package. The nested types get their own factory methods because
 * they are anonymous types inside SchemaSet. Each method returns an empty instance with unset
 * lists and attributes.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The top-level SchemaSet. Every other method here creates a class nested inside it.
     */
    public SchemaSet createSchemaSet() {
        return new SchemaSet();
    }

    public SchemaSet.Schema createSchemaSetSchema() {
        return new SchemaSet.Schema();
    }

    /**
     * PackagingParameters sits under Schema and encloses the ContentProperties and
     * MessageProperties classes created below.
     */
    public SchemaSet.Schema.PackagingParameters createSchemaSetSchemaPackagingParameters() {
        return new SchemaSet.Schema.PackagingParameters();
    }

    public SchemaSet.Schema.PackagingParameters.ContentProperties createSchemaSetSchemaPackagingParametersContentProperties() {
        return new SchemaSet.Schema.PackagingParameters.ContentProperties();
    }

    public SchemaSet.Schema.PackagingParameters.MessageProperties createSchemaSetSchemaPackagingParametersMessageProperties() {
        return new SchemaSet.Schema.PackagingParameters.MessageProperties();
    }

    public SchemaSet.Schema.MessageTypeMarker createSchemaSetSchemaMessageTypeMarker() {
        return new SchemaSet.Schema.MessageTypeMarker();
    }

    public SchemaSet.Schema.EnvelopeMapping createSchemaSetSchemaEnvelopeMapping() {
        return new SchemaSet.Schema.EnvelopeMapping();
    }

    public SchemaSet.Schema.AdditionalSchemaFile createSchemaSetSchemaAdditionalSchemaFile() {
        return new SchemaSet.Schema.AdditionalSchemaFile();
    }

    /**
     * The deepest class here: one ContentProperty inside the ContentProperties wrapper, four
     * nesting levels below SchemaSet.
     */
    public SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty createSchemaSetSchemaPackagingParametersContentPropertiesContentProperty() {
        return new SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty();
    }

    /**
     * Mirrors ContentProperty for the MessageProperties branch of PackagingParameters.
     */
    public SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty createSchemaSetSchemaPackagingParametersMessagePropertiesMessageProperty() {
        return new SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty();
    }

    /**
     * ContentXPath is nested in EnvelopeMapping, so its name carries both levels after Schema.
     */
    public SchemaSet.Schema.EnvelopeMapping.ContentXPath createSchemaSetSchemaEnvelopeMappingContentXPath() {
        return new SchemaSet.Schema.EnvelopeMapping.ContentXPath();
    }

    /**
     * MainDocumentAt is nested in AdditionalSchemaFile, not directly in Schema.
     */
    public SchemaSet.Schema.AdditionalSchemaFile.MainDocumentAt createSchemaSetSchemaAdditionalSchemaFileMainDocumentAt() {
        return new SchemaSet.Schema.AdditionalSchemaFile.MainDocumentAt();
    }

}
