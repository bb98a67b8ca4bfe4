package de.seldadex.xmlpipe.config.envelope;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of an envelope mapping document. FIELD access binds the fields directly, so defaults
 * applied in getters (such as the XPathType fallback) never reach the marshalled XML. propOrder
 * fixes the child element order on output and must name every mapped element field. A missing or
 * unknown name makes JAXBContext creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "schemaFile",
        "namespace",
        "schemaLocation",
        "mapping"
})
@XmlRootElement(name = "EnvelopeMapping")
public class EnvelopeMapping {

    // required only marks SchemaFile as mandatory in a generated schema. Without schema
    // validation, a document lacking it leaves this field null.
    @XmlElement(name = "SchemaFile", required = true)
    protected String schemaFile;
    // Optional. It is null when the Namespace element is absent.
    @XmlElement(name = "Namespace")
    protected String namespace;
    // Optional. It is null when the SchemaLocation element is absent.
    @XmlElement(name = "SchemaLocation")
    protected String schemaLocation;
    // Required in the same schema-only sense as SchemaFile, so it can still be null after
    // unmarshalling.
    @XmlElement(name = "Mapping", required = true)
    protected EnvelopeMapping.Mapping mapping;
    // An attribute, so it is not listed in propOrder. It is null when the attribute is missing and
    // no validation runs.
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    // Same as Name: a required attribute that still reads as null if missing and unvalidated.
    @XmlAttribute(name = "RootElement", required = true)
    protected String rootElement;

    /**
     * Gets the value of the schemaFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaFile() {
        return schemaFile;
    }

    /**
     * Sets the value of the schemaFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaFile(String value) {
        this.schemaFile = value;
    }

    /**
     * Gets the value of the namespace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets the value of the namespace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNamespace(String value) {
        this.namespace = value;
    }

    /**
     * Gets the value of the schemaLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaLocation() {
        return schemaLocation;
    }

    /**
     * Sets the value of the schemaLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaLocation(String value) {
        this.schemaLocation = value;
    }

    /**
     * Gets the value of the mapping property.
     * 
     * @return
     *     possible object is
     *     {@link EnvelopeMapping.Mapping }
     *     
     */
    public EnvelopeMapping.Mapping getMapping() {
        return mapping;
    }

    /**
     * Sets the value of the mapping property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnvelopeMapping.Mapping }
     *     
     */
    public void setMapping(EnvelopeMapping.Mapping value) {
        this.mapping = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the rootElement property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRootElement() {
        return rootElement;
    }

    /**
     * Sets the value of the rootElement property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRootElement(String value) {
        this.rootElement = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="PayloadXPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="SenderIdXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="ReceiverIdXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="MessageIdXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="MessageTypeXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="MessageVersionXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="SchemaSetXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="LogInfoXPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element ref="{}TestFlag" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="XPathType" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "payloadXPath",
            "senderIdXPath",
            "receiverIdXPath",
            "messageIdXPath",
            "messageTypeXPath",
            "messageVersionXPath",
            "schemaSetXPath",
            "logInfoXPath",
            "testFlag"
    })
    public static class Mapping
    {

        // Elements are written in propOrder sequence. Only PayloadXPath is required, and even it
        // is null when absent unless a schema validates the input.
        @XmlElement(name = "PayloadXPath", required = true)
        protected String payloadXPath;
        // This and the following XPath strings are optional. Each is null when its element is
        // absent, so check it before evaluating it.
        @XmlElement(name = "SenderIdXPath")
        protected String senderIdXPath;
        @XmlElement(name = "ReceiverIdXPath")
        protected String receiverIdXPath;
        @XmlElement(name = "MessageIdXPath")
        protected String messageIdXPath;
        @XmlElement(name = "MessageTypeXPath")
        protected String messageTypeXPath;
        @XmlElement(name = "MessageVersionXPath")
        protected String messageVersionXPath;
        @XmlElement(name = "SchemaSetXPath")
        protected String schemaSetXPath;
        @XmlElement(name = "LogInfoXPath")
        protected String logInfoXPath;
        // TestFlag refers to a global element in the schema. It is null when the document has
        // none. When it is present, both of its children are required.
        @XmlElement(name = "TestFlag")
        protected EnvelopeMapping.Mapping.TestFlag testFlag;
        // Stored raw, so it is null when the XPathType attribute is absent. Read it through
        // getXPathType, which substitutes the default.
        @XmlAttribute(name = "XPathType")
        protected String xPathType;

        /**
         * Gets the value of the payloadXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPayloadXPath() {
            // Required element, but it is still null after unmarshalling a document without it
            // unless schema validation is enabled.
            return payloadXPath;
        }

        /**
         * Sets the value of the payloadXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPayloadXPath(String value) {
            this.payloadXPath = value;
        }

        /**
         * Gets the value of the senderIdXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSenderIdXPath() {
            return senderIdXPath;
        }

        /**
         * Sets the value of the senderIdXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSenderIdXPath(String value) {
            this.senderIdXPath = value;
        }

        /**
         * Gets the value of the receiverIdXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getReceiverIdXPath() {
            return receiverIdXPath;
        }

        /**
         * Sets the value of the receiverIdXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setReceiverIdXPath(String value) {
            this.receiverIdXPath = value;
        }

        /**
         * Gets the value of the messageIdXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMessageIdXPath() {
            return messageIdXPath;
        }

        /**
         * Sets the value of the messageIdXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMessageIdXPath(String value) {
            this.messageIdXPath = value;
        }

        /**
         * Gets the value of the messageTypeXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMessageTypeXPath() {
            return messageTypeXPath;
        }

        /**
         * Sets the value of the messageTypeXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMessageTypeXPath(String value) {
            this.messageTypeXPath = value;
        }

        /**
         * Gets the value of the messageVersionXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMessageVersionXPath() {

            return messageVersionXPath;
        }

        /**
         * Sets the value of the messageVersionXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMessageVersionXPath(String value) {
            this.messageVersionXPath = value;
        }

        /**
         * Gets the value of the schemaSetXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSchemaSetXPath() {
            return schemaSetXPath;
        }

        /**
         * Sets the value of the schemaSetXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSchemaSetXPath(String value) {
            this.schemaSetXPath = value;
        }

        /**
         * Gets the value of the logInfoXPath property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLogInfoXPath() {
            return logInfoXPath;
        }

        /**
         * Sets the value of the logInfoXPath property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLogInfoXPath(String value) {
            this.logInfoXPath = value;
        }

        /**
         * Gets the value of the testFlag property.
         * 
         * @return
         *     possible object is
         *     {@link EnvelopeMapping.Mapping.TestFlag }
         *     
         */
        public EnvelopeMapping.Mapping.TestFlag getTestFlag() {
            return testFlag;
        }

        /**
         * Sets the value of the testFlag property.
         * 
         * @param value
         *     allowed object is
         *     {@link EnvelopeMapping.Mapping.TestFlag }
         *     
         */
        public void setTestFlag(EnvelopeMapping.Mapping.TestFlag value) {
            this.testFlag = value;
        }

        /**
         * Gets the value of the xPathType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXPathType() {
            // A null value falls back to "Callalor". The field is not updated, so re-marshalling
            // still omits the attribute. Only readers going through this getter see the default.
            if (xPathType == null) {
                return "Callalor";
            } else {
                return xPathType;
            }
        }

        /**
         * Sets the value of the xPathType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXPathType(String value) {
            // Passing null restores the "Callalor" fallback in getXPathType and drops the attribute
            // when marshalling.
            this.xPathType = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="XPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="TestValue" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "xPath",
                "testValue"
        })
        public static class TestFlag
        {

            // XPath and TestValue are both schema-required, but only schema validation enforces
            // this. Without it, either can be null.
            @XmlElement(name = "XPath", required = true)
            protected String xPath;
            @XmlElement(name = "TestValue", required = true)
            protected String testValue;

            /**
             * Gets the value of the xPath property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getXPath() {
                return xPath;
            }

            /**
             * Sets the value of the xPath property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setXPath(String value) {
                this.xPath = value;
            }

            /**
             * Gets the value of the testValue property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getTestValue() {
                return testValue;
            }

            /**
             * Sets the value of the testValue property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setTestValue(String value) {
                this.testValue = value;
            }

        }

    }

}
