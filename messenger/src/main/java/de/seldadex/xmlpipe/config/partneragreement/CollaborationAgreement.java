package de.seldadex.xmlpipe.config.partneragreement;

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
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "partner",
    "payloadDocuments",
    "communications",
    "compatibilityVersion"
})
@XmlRootElement(name = "CollaborationAgreement")
public class CollaborationAgreement {

    // One entry per Partner element. The required flag only shapes the schema; unmarshalling
    // checks it only if a schema is set on the unmarshaller, so the list can be empty.
    @XmlElement(name = "Partner", required = true)
    protected List<CollaborationAgreement.Partner> partner;
    @XmlElement(name = "PayloadDocuments", required = true)
    protected CollaborationAgreement.PayloadDocuments payloadDocuments;
    // PayloadDocuments and Communications are single wrapper elements. Despite being marked
    // required, they stay null when absent.
    @XmlElement(name = "Communications", required = true)
    protected CollaborationAgreement.Communications communications;
    // Optional: null when the element is absent.
    @XmlElement(name = "CompatibilityVersion")
    protected String compatibilityVersion;
    // A primitive boolean: a missing enabled attribute reads as false, the same as an explicit
    // false.
    @XmlAttribute(name = "enabled", required = true)
    protected boolean enabled;

    /**
     * Gets the value of the partner property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the partner property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPartner().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CollaborationAgreement.Partner }
     * 
     * 
     */
    public List<CollaborationAgreement.Partner> getPartner() {
        // Created on first access, so this never returns null. The live list is returned, so
        // adding or removing partners changes this agreement.
        if (partner == null) {
            partner = new ArrayList<CollaborationAgreement.Partner>();
        }
        return this.partner;
    }

    /**
     * Gets the value of the payloadDocuments property.
     * 
     * @return
     *     possible object is
     *     {@link CollaborationAgreement.PayloadDocuments }
     *     
     */
    public CollaborationAgreement.PayloadDocuments getPayloadDocuments() {
        // May be null if the element was absent; callers must check before reading its documents.
        return payloadDocuments;
    }

    /**
     * Sets the value of the payloadDocuments property.
     * 
     * @param value
     *     allowed object is
     *     {@link CollaborationAgreement.PayloadDocuments }
     *     
     */
    public void setPayloadDocuments(CollaborationAgreement.PayloadDocuments value) {
        // Replaces the whole wrapper; the old document list is not merged into the new one.
        this.payloadDocuments = value;
    }

    /**
     * Gets the value of the communications property.
     * 
     * @return
     *     possible object is
     *     {@link CollaborationAgreement.Communications }
     *     
     */
    public CollaborationAgreement.Communications getCommunications() {
        return communications;
    }

    /**
     * Sets the value of the communications property.
     * 
     * @param value
     *     allowed object is
     *     {@link CollaborationAgreement.Communications }
     *     
     */
    public void setCommunications(CollaborationAgreement.Communications value) {
        // Replaces the whole wrapper together with every communication it held.
        this.communications = value;
    }

    /**
     * Gets the value of the compatibilityVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompatibilityVersion() {
        return compatibilityVersion;
    }

    /**
     * Sets the value of the compatibilityVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompatibilityVersion(String value) {
        // Stored as given; no format is enforced on the version string.
        this.compatibilityVersion = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     */
    public boolean isEnabled() {
        // Defaults to false on a new object, since the field is a primitive.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     * 
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "communication"
    })
    public static class Communications {

        // Entries use CommunicationType, a named type of this package, rather than a nested class.
        @XmlElement(name = "Communication", required = true)
        protected List<CommunicationType> communication;

        /**
         * Gets the value of the communication property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the communication property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCommunication().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CommunicationType }
         * 
         * 
         */
        public List<CommunicationType> getCommunication() {
            // Never null after this call; an agreement with no Communication elements reads as an
            // empty list.
            if (communication == null) {
                communication = new ArrayList<CommunicationType>();
            }
            return this.communication;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "partyIds"
    })
    public static class Partner {

        // Partner holds one PartyIds wrapper, which in turn holds the repeated PartyId list.
        @XmlElement(name = "PartyIds", required = true)
        protected CollaborationAgreement.Partner.PartyIds partyIds;
        // A plain string; nothing here checks that it is unique among the partners.
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the partyIds property.
         * 
         * @return
         *     possible object is
         *     {@link CollaborationAgreement.Partner.PartyIds }
         *     
         */
        public CollaborationAgreement.Partner.PartyIds getPartyIds() {
            // Null when the PartyIds element is absent.
            return partyIds;
        }

        /**
         * Sets the value of the partyIds property.
         * 
         * @param value
         *     allowed object is
         *     {@link CollaborationAgreement.Partner.PartyIds }
         *     
         */
        public void setPartyIds(CollaborationAgreement.Partner.PartyIds value) {
            // Replaces the wrapper, and with it every party id it held.
            this.partyIds = value;
        }

        /**
         * Gets the value of the id property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getId() {
            // May be null on a new object or when the attribute was missing.
            return id;
        }

        /**
         * Sets the value of the id property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setId(String value) {
            this.id = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "partyId"
        })
        public static class PartyIds {

            @XmlElement(name = "PartyId", required = true)
            protected List<CollaborationAgreement.Partner.PartyIds.PartyId> partyId;

            /**
             * Gets the value of the partyId property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the partyId property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getPartyId().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link CollaborationAgreement.Partner.PartyIds.PartyId }
             * 
             * 
             */
            public List<CollaborationAgreement.Partner.PartyIds.PartyId> getPartyId() {
                // Created on first access like the other lists; the returned list is the stored
                // one, not a copy.
                if (partyId == null) {
                    partyId = new ArrayList<CollaborationAgreement.Partner.PartyIds.PartyId>();
                }
                return this.partyId;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             * <p>The following schema fragment specifies the expected content contained within this class.
             * 
             * <pre>
             * &lt;complexType>
             *   &lt;simpleContent>
             *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
             *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/extension>
             *   &lt;/simpleContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "value"
            })
            public static class PartyId {

                // The identifier is the element's text, and the type attribute names its kind.
                // Both are plain strings and are not checked against each other.
                @XmlValue
                protected String value;
                @XmlAttribute(name = "type", required = true)
                protected String type;

                /**
                 * Gets the value of the value property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Sets the value of the value property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Gets the value of the type property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getType() {
                    // The allowed kinds are not limited here; any string is kept as given.
                    return type;
                }

                /**
                 * Sets the value of the type property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setType(String value) {
                    this.type = value;
                }

            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "document"
    })
    public static class PayloadDocuments {

        // Not required, so a PayloadDocuments with no Document elements is valid and reads as an
        // empty list.
        @XmlElement(name = "Document")
        protected List<CollaborationAgreement.PayloadDocuments.Document> document;

        /**
         * Gets the value of the document property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the document property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocument().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CollaborationAgreement.PayloadDocuments.Document }
         * 
         * 
         */
        public List<CollaborationAgreement.PayloadDocuments.Document> getDocument() {
            // Created on first access; this never returns null.
            if (document == null) {
                document = new ArrayList<CollaborationAgreement.PayloadDocuments.Document>();
            }
            return this.document;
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
         *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="schemaLocation" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
         *       &lt;attribute name="nameSpace" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="schemaSet" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Document {

            /**
             * type, version and schemaLocation are required attributes. nameSpace and schemaSet
             * are optional and stay null when absent.
             */
            @XmlAttribute(name = "type", required = true)
            protected String type;
            @XmlAttribute(name = "version", required = true)
            protected String version;
            /**
             * Declared as anyURI in the schema but held as a String, so it is neither parsed nor
             * checked as a URI here.
             */
            @XmlAttribute(name = "schemaLocation", required = true)
            protected String schemaLocation;
            @XmlAttribute(name = "nameSpace")
            protected String nameSpace;
            @XmlAttribute(name = "schemaSet")
            protected String schemaSet;

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getType() {
                // Any string is accepted; the schema gives no enumeration for it.
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the version property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVersion(String value) {
                this.version = value;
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
                // Returned exactly as read from the attribute, with no resolution against a base
                // location.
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
             * Gets the value of the nameSpace property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNameSpace() {
                return nameSpace;
            }

            /**
             * Sets the value of the nameSpace property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNameSpace(String value) {
                this.nameSpace = value;
            }

            /**
             * Gets the value of the schemaSet property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSchemaSet() {
                // Null when absent; no default schema set is applied.
                return schemaSet;
            }

            /**
             * Sets the value of the schemaSet property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSchemaSet(String value) {
                this.schemaSet = value;
            }

        }

    }

}
