package de.seldadex.xmlpipe.config.schemaset;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Root element SchemaSet. It holds one or more Schema entries plus the schema and XSL folder
 * paths. propOrder fixes the write order Schema, SchemaFolder, XSLFolder, and it must name every
 * mapped element field or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"schema", "schemaFolder", "xslFolder"})
@XmlRootElement(name = "SchemaSet")
public class SchemaSet {

    // required only affects the generated schema. Without schema validation, a document with no
    // Schema element still unmarshals, leaving this field null until getSchema is called.
    @XmlElement(name = "Schema", required = true)
    protected List<Schema> schema;
    @XmlElement(name = "SchemaFolder", required = true)
    protected String schemaFolder;
    // Held as plain strings. No path check or existence check happens in this class.
    @XmlElement(name = "XSLFolder", required = true)
    protected String xslFolder;
    // Attribute names here start with a capital letter, unlike the privatepartnerprofile classes.
    // XML names are case-sensitive, so an attribute written as name would not bind.
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    // These attributes stay null when absent. Their getters substitute defaults, but field access
    // marshals the raw null, so a default is never written back as an attribute.
    @XmlAttribute(name = "Validateable")
    protected Boolean validateable;
    @XmlAttribute(name = "Internal")
    protected Boolean internal;
    @XmlAttribute(name = "DefaultFileExtension")
    protected String defaultFileExtension;
    // Queue priority of the set's messages.
    @XmlAttribute(name = "Priority")
    protected Integer priority;

    /**
     * Gets the value of the schema property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the schema property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getSchema().add(newItem);
    </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Schema }
     *
     *
     * @return The value of the schema property.
     */
    public List<Schema> getSchema() {
        // Creates the list on first read so callers can add to it directly. It never returns null,
        // and an empty list marshals as no Schema elements.
        if (schema == null) {
            schema = new ArrayList<Schema>();
        }
        return this.schema;
    }

    /**
     * Gets the value of the schemaFolder property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSchemaFolder() {
        return schemaFolder;
    }

    /**
     * Sets the value of the schemaFolder property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSchemaFolder(String value) {
        this.schemaFolder = value;
    }

    /**
     * Gets the value of the xslFolder property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getXSLFolder() {
        // The getter spells XSL in capitals. JAXB binds the field, not this method, so renaming
        // the method does not change the XML.
        return xslFolder;
    }

    /**
     * Sets the value of the xslFolder property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setXSLFolder(String value) {
        this.xslFolder = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the validateable property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public boolean isValidateable() {
        // An absent attribute counts as true, so a set is validateable unless it carries
        // Validateable="false".
        if (validateable == null) {
            return true;
        } else {
            return validateable;
        }
    }

    /**
     * Sets the value of the validateable property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setValidateable(Boolean value) {
        this.validateable = value;
    }

    /**
     * Gets the value of the internal property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public boolean isInternal() {
        // An absent attribute counts as false.
        if (internal == null) {
            return false;
        } else {
            return internal;
        }
    }

    /**
     * Sets the value of the internal property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setInternal(Boolean value) {
        this.internal = value;
    }

    /**
     * Gets the value of the defaultFileExtension property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDefaultFileExtension() {
        // Returns "xml", without a leading dot, when the attribute is absent. Passing null to the
        // setter restores this default.
        if (defaultFileExtension == null) {
            return "xml";
        } else {
            return defaultFileExtension;
        }
    }

    /**
     * Sets the value of the defaultFileExtension property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDefaultFileExtension(String value) {
        this.defaultFileExtension = value;
    }

    /**
     * Gets the value of the priority property. Returns 1 when the attribute is absent.
     *
     */
    public int getPriority() {
        if (priority == null) {
            return 1;
        } else {
            return priority;
        }
    }

    /**
     * Sets the value of the priority property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setPriority(Integer value) {
        this.priority = value;
    }

    // One schema entry of the set. It has no @XmlRootElement, so it only appears as a Schema child
    // of SchemaSet. Namespace, DisplayName, SchemaFile and XSLFile are required elements, and
    // Name, MessageType and MessageVersion are required attributes. None of this is enforced
    // without schema validation.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"namespace", "displayName", "schemaFile", "dtdFile", "xslFile", "rootElement", "messageTypeMarker", "additionalSchemaFile", "envelopeMapping", "packagingParameters"})
    public static class Schema {

        // The element order in propOrder is the order in which these elements are written. Adding
        // a field means adding it to propOrder too.
        @XmlElement(name = "Namespace", required = true)
        protected String namespace;
        @XmlElement(name = "DisplayName", required = true)
        protected String displayName;
        @XmlElement(name = "SchemaFile", required = true)
        protected String schemaFile;
        // DtdFile and RootElement are optional. They stay null when absent, and no default is
        // substituted.
        @XmlElement(name = "DtdFile")
        protected String dtdFile;
        @XmlElement(name = "XSLFile", required = true)
        protected String xslFile;
        @XmlElement(name = "RootElement")
        protected String rootElement;
        // Optional; tells this schema's documents apart from others with the same root element.
        @XmlElement(name = "MessageTypeMarker")
        protected MessageTypeMarker messageTypeMarker;
        // Repeated AdditionalSchemaFile elements, kept in document order.
        @XmlElement(name = "AdditionalSchemaFile")
        protected List<AdditionalSchemaFile> additionalSchemaFile;
        // Optional single elements. Their getters return null when absent, so callers check before
        // reading nested values.
        @XmlElement(name = "EnvelopeMapping")
        protected EnvelopeMapping envelopeMapping;
        @XmlElement(name = "PackagingParameters")
        protected PackagingParameters packagingParameters;
        @XmlAttribute(name = "Name", required = true)
        protected String name;
        // MessageType and MessageVersion are kept as plain strings. No format is checked in this
        // class.
        @XmlAttribute(name = "MessageType", required = true)
        protected String messageType;
        @XmlAttribute(name = "MessageVersion", required = true)
        protected String messageVersion;

        /**
         * Gets the value of the namespace property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getNamespace() {
            return namespace;
        }

        /**
         * Sets the value of the namespace property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setNamespace(String value) {
            this.namespace = value;
        }

        /**
         * Gets the value of the displayName property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Sets the value of the displayName property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setDisplayName(String value) {
            this.displayName = value;
        }

        /**
         * Gets the value of the schemaFile property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getSchemaFile() {
            return schemaFile;
        }

        /**
         * Sets the value of the schemaFile property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setSchemaFile(String value) {
            this.schemaFile = value;
        }

        /**
         * Gets the value of the dtdFile property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getDtdFile() {
            return dtdFile;
        }

        /**
         * Sets the value of the dtdFile property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setDtdFile(String value) {
            this.dtdFile = value;
        }

        /**
         * Gets the value of the xslFile property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getXSLFile() {
            return xslFile;
        }

        /**
         * Sets the value of the xslFile property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setXSLFile(String value) {
            this.xslFile = value;
        }

        /**
         * Gets the value of the rootElement property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getRootElement() {
            return rootElement;
        }

        /**
         * Sets the value of the rootElement property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setRootElement(String value) {
            this.rootElement = value;
        }

        /**
         * Gets the value of the messageTypeMarker property.
         *
         * @return possible object is {@link MessageTypeMarker }
         *
         */
        public MessageTypeMarker getMessageTypeMarker() {
            return messageTypeMarker;
        }

        /**
         * Sets the value of the messageTypeMarker property.
         *
         * @param value allowed object is {@link MessageTypeMarker }
         *
         */
        public void setMessageTypeMarker(MessageTypeMarker value) {
            this.messageTypeMarker = value;
        }

        // The value a document must hold at the XPath attribute to be of this schema's message
        // type.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = "value")
        public static class MessageTypeMarker {

            @XmlValue
            protected String value;
            @XmlAttribute(name = "XPath", required = true)
            protected String xPath;

            /**
             * Gets the value of the value property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the xPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getXPath() {
                return xPath;
            }

            /**
             * Sets the value of the xPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setXPath(String value) {
                this.xPath = value;
            }
        }

        /**
         * Gets the value of the additionalSchemaFile property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the additionalSchemaFile property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         * getAdditionalSchemaFile().add(newItem);
        </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AdditionalSchemaFile }
         *
         *
         * @return The value of the additionalSchemaFile property.
         */
        public List<AdditionalSchemaFile> getAdditionalSchemaFile() {
            // Created on first read like getSchema, so this getter never returns null.
            if (additionalSchemaFile == null) {
                additionalSchemaFile = new ArrayList<AdditionalSchemaFile>();
            }
            return this.additionalSchemaFile;
        }

        /**
         * Gets the value of the envelopeMapping property.
         *
         * @return possible object is {@link EnvelopeMapping }
         *
         */
        public EnvelopeMapping getEnvelopeMapping() {
            return envelopeMapping;
        }

        /**
         * Sets the value of the envelopeMapping property.
         *
         * @param value allowed object is {@link EnvelopeMapping }
         *
         */
        public void setEnvelopeMapping(EnvelopeMapping value) {
            this.envelopeMapping = value;
        }

        /**
         * Gets the value of the packagingParameters property.
         *
         * @return possible object is {@link PackagingParameters }
         *
         */
        public PackagingParameters getPackagingParameters() {
            return packagingParameters;
        }

        /**
         * Sets the value of the packagingParameters property.
         *
         * @param value allowed object is {@link PackagingParameters }
         *
         */
        public void setPackagingParameters(PackagingParameters value) {
            this.packagingParameters = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the messageType property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getMessageType() {
            return messageType;
        }

        /**
         * Sets the value of the messageType property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setMessageType(String value) {
            this.messageType = value;
        }

        /**
         * Gets the value of the messageVersion property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getMessageVersion() {
            return messageVersion;
        }

        /**
         * Sets the value of the messageVersion property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setMessageVersion(String value) {
            this.messageVersion = value;
        }

        // An extra schema file belonging to a Schema entry. Only File is required. Namespace and
        // Schemalocation are optional attributes with no defaults.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"file", "mainDocumentAt"})
        public static class AdditionalSchemaFile {

            @XmlElement(name = "File", required = true)
            protected String file;
            @XmlElement(name = "MainDocumentAt")
            protected MainDocumentAt mainDocumentAt;
            @XmlAttribute(name = "Namespace")
            protected String namespace;
            // The attribute is spelled Schemalocation with a lower-case l, and the XML must match
            // it exactly.
            @XmlAttribute(name = "Schemalocation")
            protected String schemalocation;

            /**
             * Gets the value of the file property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getFile() {
                return file;
            }

            /**
             * Sets the value of the file property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setFile(String value) {
                this.file = value;
            }

            /**
             * Gets the value of the mainDocumentAt property.
             *
             * @return possible object is {@link MainDocumentAt }
             *
             */
            public MainDocumentAt getMainDocumentAt() {
                return mainDocumentAt;
            }

            /**
             * Sets the value of the mainDocumentAt property.
             *
             * @param value allowed object is {@link MainDocumentAt }
             *
             */
            public void setMainDocumentAt(MainDocumentAt value) {
                this.mainDocumentAt = value;
            }

            /**
             * Gets the value of the namespace property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getNamespace() {
                return namespace;
            }

            /**
             * Sets the value of the namespace property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setNamespace(String value) {
                this.namespace = value;
            }

            /**
             * Gets the value of the schemalocation property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getSchemalocation() {
                return schemalocation;
            }

            /**
             * Sets the value of the schemalocation property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setSchemalocation(String value) {
                this.schemalocation = value;
            }

            // A list of XPath elements plus a Required flag, nested under an AdditionalSchemaFile.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = "xPath")
            public static class MainDocumentAt {

                /**
                 * Each XPath element becomes one string, in document order. required only shapes
                 * the schema, so a MainDocumentAt without XPath children still unmarshals.
                 */
                @XmlElement(name = "XPath", required = true)
                protected List<String> xPath;
                /**
                 * Stays null when absent. isRequired turns that into false.
                 */
                @XmlAttribute(name = "Required")
                protected Boolean required;

                /**
                 * Gets the value of the xPath property.
                 *
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object. This is
                 * why there is not a <CODE>set</CODE> method for the xPath
                 * property.
                 *
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 * getXPath().add(newItem);
                </pre>
                 *
                 *
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 *
                 *
                 * @return The value of the xPath property.
                 */
                public List<String> getXPath() {
                    // Created on first read, so this getter never returns null.
                    if (xPath == null) {
                        xPath = new ArrayList<String>();
                    }
                    return this.xPath;
                }

                /**
                 * Gets the value of the required property.
                 *
                 * @return possible object is {@link Boolean }
                 *
                 */
                public boolean isRequired() {
                    // An absent Required attribute counts as false.
                    if (required == null) {
                        return false;
                    } else {
                        return required;
                    }
                }

                /**
                 * Sets the value of the required property.
                 *
                 * @param value allowed object is {@link Boolean }
                 *
                 */
                public void setRequired(Boolean value) {
                    this.required = value;
                }

            }

        }

        // XPath strings for envelope fields. Every element is optional and its getter returns null
        // when absent. Only XPathType has a default.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"localPartyIdXPath", "remotePartyIdXPath", "messageIdXPath", "logInfoXPath", "contentReceiverPartyIdXPath", "conversationIdXPath", "contentXPath"})
        public static class EnvelopeMapping {

            @XmlElement(name = "LocalPartyIdXPath")
            protected String localPartyIdXPath;
            @XmlElement(name = "RemotePartyIdXPath")
            protected String remotePartyIdXPath;
            @XmlElement(name = "MessageIdXPath")
            protected String messageIdXPath;
            @XmlElement(name = "LogInfoXPath")
            protected String logInfoXPath;
            @XmlElement(name = "ContentReceiverPartyIdXPath")
            protected String contentReceiverPartyIdXPath;
            @XmlElement(name = "ConversationIdXPath")
            protected String conversationIdXPath;
            // Repeated ContentXPath elements, kept in document order, each carrying its own
            // attributes.
            @XmlElement(name = "ContentXPath")
            protected List<ContentXPath> contentXPath;
            // Stays null when absent. getXPathType substitutes a fixed type name.
            @XmlAttribute(name = "XPathType")
            protected String xPathType;

            /**
             * Gets the value of the localPartyIdXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLocalPartyIdXPath() {
                return localPartyIdXPath;
            }

            /**
             * Sets the value of the localPartyIdXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setLocalPartyIdXPath(String value) {
                this.localPartyIdXPath = value;
            }

            /**
             * Gets the value of the remotePartyIdXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getRemotePartyIdXPath() {
                return remotePartyIdXPath;
            }

            /**
             * Sets the value of the remotePartyIdXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setRemotePartyIdXPath(String value) {
                this.remotePartyIdXPath = value;
            }

            /**
             * Gets the value of the messageIdXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getMessageIdXPath() {
                return messageIdXPath;
            }

            /**
             * Sets the value of the messageIdXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setMessageIdXPath(String value) {
                this.messageIdXPath = value;
            }

            /**
             * Gets the value of the logInfoXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getLogInfoXPath() {
                return logInfoXPath;
            }

            /**
             * Sets the value of the logInfoXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setLogInfoXPath(String value) {
                this.logInfoXPath = value;
            }

            /**
             * Gets the value of the contentReceiverPartyIdXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getContentReceiverPartyIdXPath() {
                return contentReceiverPartyIdXPath;
            }

            /**
             * Sets the value of the contentReceiverPartyIdXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setContentReceiverPartyIdXPath(String value) {
                this.contentReceiverPartyIdXPath = value;
            }

            /**
             * Gets the value of the conversationIdXPath property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getConversationIdXPath() {
                return conversationIdXPath;
            }

            /**
             * Sets the value of the conversationIdXPath property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setConversationIdXPath(String value) {
                this.conversationIdXPath = value;
            }

            /**
             * Gets the value of the contentXPath property.
             *
             * <p>
             * This accessor method returns a reference to the live list, not a
             * snapshot. Therefore any modification you make to the returned
             * list will be present inside the JAXB object. This is why there is
             * not a <CODE>set</CODE> method for the contentXPath property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             * getContentXPath().add(newItem);
            </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link ContentXPath }
             *
             *
             * @return The value of the contentXPath property.
             */
            public List<ContentXPath> getContentXPath() {
                // Created on first read, so this getter never returns null. An empty list marshals
                // as no ContentXPath elements.
                if (contentXPath == null) {
                    contentXPath = new ArrayList<ContentXPath>();
                }
                return this.contentXPath;
            }

            /**
             * Gets the value of the xPathType property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getXPathType() {
                // When the attribute is absent, a fixed type name is returned. The field stays
                // null, so that default is not written back on marshalling.
                if (xPathType == null) {
                    return "Callalor";
                } else {
                    return xPathType;
                }
            }

            /**
             * Sets the value of the xPathType property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setXPathType(String value) {
                this.xPathType = value;
            }

            // An XPath held as element text, with a required processingDirectiveName attribute and
            // an optional repeatable flag.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = "value")
            public static class ContentXPath {

                /**
                 * The XPath expression itself, taken from the element text.
                 */
                @XmlValue
                protected String value;
                /**
                 * required only shapes the schema. The field is null when the attribute is missing
                 * from unvalidated input.
                 */
                @XmlAttribute(name = "processingDirectiveName", required = true)
                protected String processingDirectiveName;
                @XmlAttribute(name = "repeatable")
                protected Boolean repeatable;

                /**
                 * Gets the value of the value property.
                 *
                 * @return possible object is {@link String }
                 *
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 *
                 * @param value allowed object is {@link String }
                 *
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the processingDirectiveName property.
                 *
                 * @return possible object is {@link String }
                 *
                 */
                public String getProcessingDirectiveName() {
                    return processingDirectiveName;
                }

                /**
                 * Sets the value of the processingDirectiveName property.
                 *
                 * @param value allowed object is {@link String }
                 *
                 */
                public void setProcessingDirectiveName(String value) {
                    this.processingDirectiveName = value;
                }

                /**
                 * Gets the value of the repeatable property.
                 *
                 * @return possible object is {@link Boolean }
                 *
                 */
                public boolean isRepeatable() {
                    // An absent repeatable attribute counts as false.
                    if (repeatable == null) {
                        return false;
                    } else {
                        return repeatable;
                    }
                }

                /**
                 * Sets the value of the repeatable property.
                 *
                 * @param value allowed object is {@link Boolean }
                 *
                 */
                public void setRepeatable(Boolean value) {
                    this.repeatable = value;
                }

            }

        }

        // An empty propOrder means the child elements may appear in any order, which is an all
        // group in the generated schema. Every element is optional and stays null when absent.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class PackagingParameters {

            @XmlElement(name = "RoleFrom")
            protected String roleFrom;
            @XmlElement(name = "RoleTo")
            protected String roleTo;
            @XmlElement(name = "Service")
            protected String service;
            @XmlElement(name = "ServiceType")
            protected String serviceType;
            @XmlElement(name = "Action")
            protected String action;
            @XmlElement(name = "ConversationId")
            protected String conversationId;
            @XmlElement(name = "AgreementRef")
            protected String agreementRef;
            @XmlElement(name = "AgreementRefType")
            protected String agreementRefType;
            @XmlElement(name = "CID")
            protected String cid;
            // Optional wrapper elements. When absent, the getter returns null rather than an empty
            // wrapper.
            @XmlElement(name = "MessageProperties")
            protected MessageProperties messageProperties;
            @XmlElement(name = "ContentProperties")
            protected ContentProperties contentProperties;

            /**
             * Gets the value of the roleFrom property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getRoleFrom() {
                return roleFrom;
            }

            /**
             * Sets the value of the roleFrom property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setRoleFrom(String value) {
                this.roleFrom = value;
            }

            /**
             * Gets the value of the roleTo property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getRoleTo() {
                return roleTo;
            }

            /**
             * Sets the value of the roleTo property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setRoleTo(String value) {
                this.roleTo = value;
            }

            /**
             * Gets the value of the service property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getService() {
                return service;
            }

            /**
             * Sets the value of the service property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setService(String value) {
                this.service = value;
            }

            /**
             * Gets the value of the serviceType property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getServiceType() {
                return serviceType;
            }

            /**
             * Sets the value of the serviceType property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setServiceType(String value) {
                this.serviceType = value;
            }

            /**
             * Gets the value of the action property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getAction() {
                return action;
            }

            /**
             * Sets the value of the action property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setAction(String value) {
                this.action = value;
            }

            /**
             * Gets the value of the conversationId property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getConversationId() {
                return conversationId;
            }

            /**
             * Sets the value of the conversationId property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setConversationId(String value) {
                this.conversationId = value;
            }

            /**
             * Gets the value of the agreementRef property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getAgreementRef() {
                return agreementRef;
            }

            /**
             * Sets the value of the agreementRef property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setAgreementRef(String value) {
                this.agreementRef = value;
            }

            /**
             * Gets the value of the agreementRefType property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getAgreementRefType() {
                return agreementRefType;
            }

            /**
             * Sets the value of the agreementRefType property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setAgreementRefType(String value) {
                this.agreementRefType = value;
            }

            /**
             * Gets the value of the cid property.
             *
             * @return possible object is {@link String }
             *
             */
            public String getCID() {
                return cid;
            }

            /**
             * Sets the value of the cid property.
             *
             * @param value allowed object is {@link String }
             *
             */
            public void setCID(String value) {
                this.cid = value;
            }

            /**
             * Gets the value of the messageProperties property.
             *
             * @return possible object is {@link MessageProperties }
             *
             */
            public MessageProperties getMessageProperties() {
                return messageProperties;
            }

            /**
             * Sets the value of the messageProperties property.
             *
             * @param value allowed object is {@link MessageProperties }
             *
             */
            public void setMessageProperties(MessageProperties value) {
                this.messageProperties = value;
            }

            /**
             * Gets the value of the contentProperties property.
             *
             * @return possible object is {@link ContentProperties }
             *
             */
            public ContentProperties getContentProperties() {
                return contentProperties;
            }

            /**
             * Sets the value of the contentProperties property.
             *
             * @param value allowed object is {@link ContentProperties }
             *
             */
            public void setContentProperties(ContentProperties value) {
                this.contentProperties = value;
            }

            // Wrapper around the ContentProperty elements.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = "contentProperty")
            public static class ContentProperties {

                /**
                 * The list does not reject duplicate propertyName values. All entries are kept, in
                 * document order.
                 */
                @XmlElement(name = "ContentProperty", required = true)
                protected List<ContentProperty> contentProperty;

                /**
                 * Gets the value of the contentProperty property.
                 *
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object. This is
                 * why there is not a <CODE>set</CODE> method for the
                 * contentProperty property.
                 *
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 * getContentProperty().add(newItem);
                </pre>
                 *
                 *
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link ContentProperty }
                 *
                 *
                 * @return The value of the contentProperty property.
                 */
                public List<ContentProperty> getContentProperty() {
                    // Created on first read, so this getter never returns null.
                    if (contentProperty == null) {
                        contentProperty = new ArrayList<ContentProperty>();
                    }
                    return this.contentProperty;
                }

                /**
                 * A named value: the element text, plus a required propertyName attribute that is
                 * null when missing from unvalidated input.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = "value")
                public static class ContentProperty {

                    @XmlValue
                    protected String value;
                    @XmlAttribute(name = "propertyName", required = true)
                    protected String propertyName;

                    /**
                     * Gets the value of the value property.
                     *
                     * @return possible object is {@link String }
                     *
                     */
                    public String getValue() {
                        return value;
                    }

                    /**
                     * Sets the value of the value property.
                     *
                     * @param value allowed object is {@link String }
                     *
                     */
                    public void setValue(String value) {
                        this.value = value;
                    }

                    /**
                     * Gets the value of the propertyName property.
                     *
                     * @return possible object is {@link String }
                     *
                     */
                    public String getPropertyName() {
                        return propertyName;
                    }

                    /**
                     * Sets the value of the propertyName property.
                     *
                     * @param value allowed object is {@link String }
                     *
                     */
                    public void setPropertyName(String value) {
                        this.propertyName = value;
                    }

                }

            }

            // Wrapper around the MessageProperty elements, with the same shape as
            // ContentProperties.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = "messageProperty")
            public static class MessageProperties {

                /**
                 * Duplicates are kept in document order, as for ContentProperty.
                 */
                @XmlElement(name = "MessageProperty", required = true)
                protected List<MessageProperty> messageProperty;

                /**
                 * Gets the value of the messageProperty property.
                 *
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object. This is
                 * why there is not a <CODE>set</CODE> method for the
                 * messageProperty property.
                 *
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 * getMessageProperty().add(newItem);
                </pre>
                 *
                 *
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link MessageProperty }
                 *
                 *
                 * @return The value of the messageProperty property.
                 */
                public List<MessageProperty> getMessageProperty() {
                    // Created on first read, so this getter never returns null.
                    if (messageProperty == null) {
                        messageProperty = new ArrayList<MessageProperty>();
                    }
                    return this.messageProperty;
                }

                /**
                 * Same shape as ContentProperty: the element text plus a required propertyName
                 * attribute.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = "value")
                public static class MessageProperty {

                    @XmlValue
                    protected String value;
                    @XmlAttribute(name = "propertyName", required = true)
                    protected String propertyName;

                    /**
                     * Gets the value of the value property.
                     *
                     * @return possible object is {@link String }
                     *
                     */
                    public String getValue() {
                        return value;
                    }

                    /**
                     * Sets the value of the value property.
                     *
                     * @param value allowed object is {@link String }
                     *
                     */
                    public void setValue(String value) {
                        this.value = value;
                    }

                    /**
                     * Gets the value of the propertyName property.
                     *
                     * @return possible object is {@link String }
                     *
                     */
                    public String getPropertyName() {
                        return propertyName;
                    }

                    /**
                     * Sets the value of the propertyName property.
                     *
                     * @param value allowed object is {@link String }
                     *
                     */
                    public void setPropertyName(String value) {
                        this.propertyName = value;
                    }

                }

            }

        }

    }

}
