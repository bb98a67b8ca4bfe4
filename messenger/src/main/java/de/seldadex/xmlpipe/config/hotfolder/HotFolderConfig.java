package de.seldadex.xmlpipe.config.hotfolder;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of the hot folder configuration. FIELD access binds the fields directly, so defaults
 * applied in getters are never written back when marshalling. propOrder fixes the child element
 * order on output and must name every mapped element field, or JAXBContext creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "communicationTimeout",
        "logging",
        "defaultReceiveFilenamePattern",
        "defaultReceiveFilenameFormat",
        "hotFolder"
})
@XmlRootElement(name = "HotFolderConfig")
public class HotFolderConfig {

    // Boxed so that an absent CommunicationTimeout stays null rather than 0. Callers must check
    // for null before unboxing.
    @XmlElement(name = "CommunicationTimeout")
    protected Integer communicationTimeout;
    // Required only in a generated schema. Without validation, a document lacking Logging leaves
    // this null.
    @XmlElement(name = "Logging", required = true)
    protected HotFolderConfig.Logging logging;
    // Optional top-level pattern. It is null when absent.
    @XmlElement(name = "DefaultReceiveFilenamePattern")
    protected String defaultReceiveFilenamePattern;
    // XmlSchemaType makes a generated schema declare this element as xs:string. On the Java side,
    // the text still maps onto FilenameFormatType through its XmlEnumValue names.
    @XmlElement(name = "DefaultReceiveFilenameFormat")
    @XmlSchemaType(name = "string")
    protected FilenameFormatType defaultReceiveFilenameFormat;
    // Repeated HotFolder elements collect here in document order. The field stays null until an
    // entry is unmarshalled or getHotFolder is called.
    @XmlElement(name = "HotFolder")
    protected List<HotFolderConfig.HotFolder> hotFolder;

    /**
     * Gets the value of the communicationTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getCommunicationTimeout() {
        return communicationTimeout;
    }

    /**
     * Sets the value of the communicationTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setCommunicationTimeout(Integer value) {
        this.communicationTimeout = value;
    }

    /**
     * Gets the value of the logging property.
     * 
     * @return
     *     possible object is
     *     {@link HotFolderConfig.Logging }
     *     
     */
    public HotFolderConfig.Logging getLogging() {
        return logging;
    }

    /**
     * Sets the value of the logging property.
     * 
     * @param value
     *     allowed object is
     *     {@link HotFolderConfig.Logging }
     *     
     */
    public void setLogging(HotFolderConfig.Logging value) {
        this.logging = value;
    }

    /**
     * Gets the value of the defaultReceiveFilenamePattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultReceiveFilenamePattern() {
        return defaultReceiveFilenamePattern;
    }

    /**
     * Sets the value of the defaultReceiveFilenamePattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultReceiveFilenamePattern(String value) {
        this.defaultReceiveFilenamePattern = value;
    }

    /**
     * Gets the value of the defaultReceiveFilenameFormat property.
     * 
     * @return
     *     possible object is
     *     {@link FilenameFormatType }
     *     
     */
    public FilenameFormatType getDefaultReceiveFilenameFormat() {
        return defaultReceiveFilenameFormat;
    }

    /**
     * Sets the value of the defaultReceiveFilenameFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link FilenameFormatType }
     *     
     */
    public void setDefaultReceiveFilenameFormat(FilenameFormatType value) {
        this.defaultReceiveFilenameFormat = value;
    }

    /**
     * Gets the value of the hotFolder property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hotFolder property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHotFolder().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HotFolderConfig.HotFolder }
     * 
     * 
     */
    public List<HotFolderConfig.HotFolder> getHotFolder() {
        // Created lazily, so callers never see null, and an empty list means no HotFolder
        // elements. The live field is returned, so additions appear when marshalling.
        if (hotFolder == null) {
            hotFolder = new ArrayList<HotFolderConfig.HotFolder>();
        }
        return this.hotFolder;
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
     *         &lt;element name="AdapterPort" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
     *         &lt;element name="ReceiveFormat" type="{}ReceiveFormat" minOccurs="0"/>
     *         &lt;element name="ReceiveFilenamePattern" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="ReceiveFilenameFormat" type="{}FilenameFormatType" minOccurs="0"/>
     *         &lt;element name="SaveWithBackEndEnvelope" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
     *         &lt;element name="SupportsAttachments" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
     *         &lt;element name="Folders">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;sequence>
     *                   &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                   &lt;element name="Outbox">
     *                     &lt;simpleType>
     *                       &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
     *                         &lt;attribute name="FileProcessing" type="{}FileProcessing" default="AUTODETECT" />
     *                       &lt;/restriction>
     *                     &lt;/simpleType>
     *                   &lt;/element>
     *                   &lt;element name="Failed" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                   &lt;element name="Work" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                   &lt;element name="ScanInterval" type="{http://www.w3.org/2001/XMLSchema}long"/>
     *                   &lt;element name="ERPAcknowledgement" minOccurs="0">
     *                     &lt;complexType>
     *                       &lt;complexContent>
     *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                           &lt;sequence>
     *                             &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *                           &lt;/sequence>
     *                           &lt;attribute name="Enabled" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *                           &lt;attribute name="UseSubfolder" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *                         &lt;/restriction>
     *                       &lt;/complexContent>
     *                     &lt;/complexType>
     *                   &lt;/element>
     *                 &lt;/sequence>
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="NumberOfReceivingThreads" type="{http://www.w3.org/2001/XMLSchema}int"/>
     *         &lt;element name="NumberOfSendingThreads" type="{http://www.w3.org/2001/XMLSchema}int" default="3" minOccurs="0"/>
     *         &lt;element name="AcceptedFileExtensions" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element name="MinimumAge" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="AdapterID" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="UsePartnerSubfolders" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *       &lt;attribute name="SenderLocalID" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "adapterPort",
            "receiveFormat",
            "receiveFilenamePattern",
            "receiveFilenameFormat",
            "saveWithBackEndEnvelope",
            "supportsAttachments",
            "folders",
            "numberOfReceivingThreads",
            "numberOfSendingThreads",
            "acceptedFileExtensions",
            "minimumAge"
    })
    public static class HotFolder
    {

        // Boxed optional. It is null when AdapterPort is absent.
        @XmlElement(name = "AdapterPort")
        protected Integer adapterPort;
        // Only the lower-case texts "xml" and "csv" map to ReceiveFormat constants.
        @XmlElement(name = "ReceiveFormat")
        @XmlSchemaType(name = "string")
        protected ReceiveFormat receiveFormat;
        // Per-folder pattern, null when absent. It is a separate field from the top-level
        // DefaultReceiveFilenamePattern.
        @XmlElement(name = "ReceiveFilenamePattern")
        protected String receiveFilenamePattern;
        @XmlElement(name = "ReceiveFilenameFormat")
        @XmlSchemaType(name = "string")
        protected FilenameFormatType receiveFilenameFormat;
        // Primitive, so a missing SaveWithBackEndEnvelope reads as false and cannot be told apart
        // from an explicit false. SupportsAttachments behaves the same way.
        @XmlElement(name = "SaveWithBackEndEnvelope")
        protected boolean saveWithBackEndEnvelope;
        @XmlElement(name = "SupportsAttachments")
        protected boolean supportsAttachments;
        // Required, but null when missing and schema validation is off.
        @XmlElement(name = "Folders", required = true)
        protected Folders folders;
        // Primitive int, so a missing NumberOfReceivingThreads element reads as 0 instead of
        // failing.
        @XmlElement(name = "NumberOfReceivingThreads")
        protected int numberOfReceivingThreads;
        // The default of 3 follows XML Schema element defaults and fills in only an empty
        // NumberOfSendingThreads element. When the element is absent, the field stays null.
        @XmlElement(name = "NumberOfSendingThreads", defaultValue = "3")
        protected Integer numberOfSendingThreads;
        // Zero or more AcceptedFileExtensions elements, kept in document order. The field stays
        // null until filled or until getAcceptedFileExtensions is called.
        @XmlElement(name = "AcceptedFileExtensions")
        protected List<String> acceptedFileExtensions;
        // Null when MinimumAge is absent. No default is applied.
        @XmlElement(name = "MinimumAge")
        protected Integer minimumAge;
        @XmlAttribute(name = "AdapterID")
        protected String adapterID;
        // Boxed, so an absent attribute gives null. The schema default of false is not applied by
        // the getter.
        @XmlAttribute(name = "UsePartnerSubfolders")
        protected Boolean usePartnerSubfolders;
        // Null when the SenderLocalID attribute is absent.
        @XmlAttribute(name = "SenderLocalID")
        protected String senderLocalID;

        /**
         * Gets the value of the adapterPort property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getAdapterPort() {
            return adapterPort;
        }

        /**
         * Sets the value of the adapterPort property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setAdapterPort(Integer value) {
            this.adapterPort = value;
        }

        /**
         * Gets the value of the receiveFormat property.
         * 
         * @return
         *     possible object is
         *     {@link ReceiveFormat }
         *     
         */
        public ReceiveFormat getReceiveFormat() {
            return receiveFormat;
        }

        /**
         * Sets the value of the receiveFormat property.
         * 
         * @param value
         *     allowed object is
         *     {@link ReceiveFormat }
         *     
         */
        public void setReceiveFormat(ReceiveFormat value) {
            this.receiveFormat = value;
        }

        /**
         * Gets the value of the receiveFilenamePattern property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getReceiveFilenamePattern() {
            return receiveFilenamePattern;
        }

        /**
         * Sets the value of the receiveFilenamePattern property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setReceiveFilenamePattern(String value) {
            this.receiveFilenamePattern = value;
        }

        /**
         * Gets the value of the receiveFilenameFormat property.
         * 
         * @return
         *     possible object is
         *     {@link FilenameFormatType }
         *     
         */
        public FilenameFormatType getReceiveFilenameFormat() {
            return receiveFilenameFormat;
        }

        /**
         * Sets the value of the receiveFilenameFormat property.
         * 
         * @param value
         *     allowed object is
         *     {@link FilenameFormatType }
         *     
         */
        public void setReceiveFilenameFormat(FilenameFormatType value) {
            this.receiveFilenameFormat = value;
        }

        /**
         * Gets the value of the saveWithBackEndEnvelope property.
         * 
         */
        public boolean isSaveWithBackEndEnvelope() {
            return saveWithBackEndEnvelope;
        }

        /**
         * Sets the value of the saveWithBackEndEnvelope property.
         * 
         */
        public void setSaveWithBackEndEnvelope(boolean value) {
            this.saveWithBackEndEnvelope = value;
        }

        /**
         * Gets the value of the supportsAttachments property.
         * 
         */
        public boolean isSupportsAttachments() {
            return supportsAttachments;
        }

        /**
         * Sets the value of the supportsAttachments property.
         * 
         */
        public void setSupportsAttachments(boolean value) {
            this.supportsAttachments = value;
        }

        /**
         * Gets the value of the folders property.
         * 
         * @return
         *     possible object is
         *     {@link Folders }
         *     
         */
        public Folders getFolders() {
            return folders;
        }

        /**
         * Sets the value of the folders property.
         * 
         * @param value
         *     allowed object is
         *     {@link Folders }
         *     
         */
        public void setFolders(Folders value) {
            this.folders = value;
        }

        /**
         * Gets the value of the numberOfReceivingThreads property.
         * 
         */
        public int getNumberOfReceivingThreads() {
            return numberOfReceivingThreads;
        }

        /**
         * Sets the value of the numberOfReceivingThreads property.
         * 
         */
        public void setNumberOfReceivingThreads(int value) {
            this.numberOfReceivingThreads = value;
        }

        /**
         * Gets the value of the numberOfSendingThreads property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getNumberOfSendingThreads() {
            // May return null when the element is absent. The default of 3 applies only to an
            // empty element.
            return numberOfSendingThreads;
        }

        /**
         * Sets the value of the numberOfSendingThreads property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setNumberOfSendingThreads(Integer value) {
            this.numberOfSendingThreads = value;
        }

        /**
         * Gets the value of the acceptedFileExtensions property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the acceptedFileExtensions property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAcceptedFileExtensions().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getAcceptedFileExtensions() {
            // Created lazily, so the getter never returns null. The live list is returned, so
            // changes go straight into this object and its marshalled output.
            if (acceptedFileExtensions == null) {
                acceptedFileExtensions = new ArrayList<String>();
            }
            return this.acceptedFileExtensions;
        }

        /**
         * Gets the value of the minimumAge property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getMinimumAge() {
            return minimumAge;
        }

        /**
         * Sets the value of the minimumAge property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setMinimumAge(Integer value) {
            this.minimumAge = value;
        }

        /**
         * Gets the value of the adapterID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getAdapterID() {
            return adapterID;
        }

        /**
         * Sets the value of the adapterID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setAdapterID(String value) {
            this.adapterID = value;
        }

        /**
         * Gets the value of the usePartnerSubfolders property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isUsePartnerSubfolders() {
            // Returns the raw Boolean, which may be null. Unboxing it directly in a condition
            // throws NullPointerException when the attribute is absent.
            return usePartnerSubfolders;
        }

        /**
         * Sets the value of the usePartnerSubfolders property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setUsePartnerSubfolders(Boolean value) {
            // Passing null drops the attribute on marshalling, after which isUsePartnerSubfolders
            // returns null.
            this.usePartnerSubfolders = value;
        }

        /**
         * Gets the value of the senderLocalID property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSenderLocalID() {
            return senderLocalID;
        }

        /**
         * Sets the value of the senderLocalID property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSenderLocalID(String value) {
            this.senderLocalID = value;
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
         *         &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="Outbox">
         *           &lt;simpleType>
         *             &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
         *               &lt;attribute name="FileProcessing" type="{}FileProcessing" default="AUTODETECT" />
         *             &lt;/restriction>
         *           &lt;/simpleType>
         *         &lt;/element>
         *         &lt;element name="Failed" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="Work" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="ScanInterval" type="{http://www.w3.org/2001/XMLSchema}long"/>
         *         &lt;element name="ERPAcknowledgement" minOccurs="0">
         *           &lt;complexType>
         *             &lt;complexContent>
         *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *                 &lt;sequence>
         *                   &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *                 &lt;/sequence>
         *                 &lt;attribute name="Enabled" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
         *                 &lt;attribute name="UseSubfolder" type="{http://www.w3.org/2001/XMLSchema}boolean" />
         *               &lt;/restriction>
         *             &lt;/complexContent>
         *           &lt;/complexType>
         *         &lt;/element>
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
                "inbox",
                "outbox",
                "failed",
                "work",
                "scanInterval",
                "erpAcknowledgement"
        })
        public static class Folders
        {

            // Inbox, Outbox, Failed and Work are all required elements. Without schema validation,
            // any of them may still be null after unmarshalling.
            @XmlElement(name = "Inbox", required = true)
            protected String inbox;
            // Outbox carries text plus a FileProcessing attribute, hence OutboxType rather than
            // String.
            @XmlElement(name = "Outbox", required = true)
            protected OutboxType outbox;
            @XmlElement(name = "Failed", required = true)
            protected String failed;
            @XmlElement(name = "Work", required = true)
            protected String work;
            // Primitive long, so a missing ScanInterval reads as 0.
            @XmlElement(name = "ScanInterval")
            protected long scanInterval;
            // Optional. It is null when the document has no ERPAcknowledgement.
            @XmlElement(name = "ERPAcknowledgement")
            protected Folders.ERPAcknowledgement erpAcknowledgement;

            /**
             * Gets the value of the inbox property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getInbox() {
                return inbox;
            }

            /**
             * Sets the value of the inbox property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setInbox(String value) {
                this.inbox = value;
            }

            /**
             * Gets the value of the outbox property.
             * 
             * @return
             *     possible object is
             *     {@link OutboxType }
             *     
             */
            public OutboxType getOutbox() {
                return outbox;
            }

            /**
             * Sets the value of the outbox property.
             * 
             * @param value
             *     allowed object is
             *     {@link OutboxType }
             *     
             */
            public void setOutbox(OutboxType value) {
                this.outbox = value;
            }

            /**
             * Gets the value of the failed property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFailed() {
                return failed;
            }

            /**
             * Sets the value of the failed property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFailed(String value) {
                this.failed = value;
            }

            /**
             * Gets the value of the work property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getWork() {
                return work;
            }

            /**
             * Sets the value of the work property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setWork(String value) {
                this.work = value;
            }

            /**
             * Gets the value of the scanInterval property.
             * 
             */
            public long getScanInterval() {
                return scanInterval;
            }

            /**
             * Sets the value of the scanInterval property.
             * 
             */
            public void setScanInterval(long value) {
                // Stored as given. There is no range check, so 0 or negative values pass through.
                this.scanInterval = value;
            }

            /**
             * Gets the value of the erpAcknowledgement property.
             * 
             * @return
             *     possible object is
             *     {@link Folders.ERPAcknowledgement }
             *     
             */
            public Folders.ERPAcknowledgement getERPAcknowledgement() {
                return erpAcknowledgement;
            }

            /**
             * Sets the value of the erpAcknowledgement property.
             * 
             * @param value
             *     allowed object is
             *     {@link Folders.ERPAcknowledgement }
             *     
             */
            public void setERPAcknowledgement(Folders.ERPAcknowledgement value) {
                // Passing null removes the ERPAcknowledgement element when marshalling.
                this.erpAcknowledgement = value;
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
             *         &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/>
             *       &lt;/sequence>
             *       &lt;attribute name="Enabled" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
             *       &lt;attribute name="UseSubfolder" type="{http://www.w3.org/2001/XMLSchema}boolean" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "inbox"
            })
            public static class ERPAcknowledgement
            {

                // This Inbox belongs to the acknowledgement element and is a separate field from
                // Folders.inbox.
                @XmlElement(name = "Inbox", required = true)
                protected String inbox;
                // Primitive despite being a required attribute, so a missing Enabled reads as
                // false rather than failing.
                @XmlAttribute(name = "Enabled", required = true)
                protected boolean enabled;
                // Boxed so absence is kept. isUseSubfolder maps null to false.
                @XmlAttribute(name = "UseSubfolder")
                protected Boolean useSubfolder;

                /**
                 * Gets the value of the inbox property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getInbox() {
                    return inbox;
                }

                /**
                 * Sets the value of the inbox property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setInbox(String value) {
                    this.inbox = value;
                }

                /**
                 * Gets the value of the enabled property.
                 * 
                 */
                public boolean isEnabled() {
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
                 * Gets the value of the useSubfolder property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Boolean }
                 *     
                 */
                public boolean isUseSubfolder() {
                    // A null value (attribute absent) reads as false. The field stays null, so
                    // marshalling still omits UseSubfolder.
                    if (useSubfolder == null) {
                        return false;
                    } else {
                        return useSubfolder;
                    }
                }

                /**
                 * Sets the value of the useSubfolder property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Boolean }
                 *     
                 */
                public void setUseSubfolder(Boolean value) {
                    // Passing null makes isUseSubfolder return false and drops the attribute on
                    // output.
                    this.useSubfolder = value;
                }

            }

        }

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
     *         &lt;element name="LogFolder" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *       &lt;attribute name="Console" use="required" type="{}LogLevel" />
     *       &lt;attribute name="File" use="required" type="{}LogLevel" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "logFolder"
    })
    public static class Logging
    {

        // Required, but null only when the document lacks LogFolder and no schema validation runs.
        @XmlElement(name = "LogFolder", required = true)
        protected String logFolder;
        // Console and File are LogLevel attributes. Their text must match a constant name exactly,
        // for example "DEBUG" and not "debug".
        @XmlAttribute(name = "Console", required = true)
        protected LogLevel console;
        @XmlAttribute(name = "File", required = true)
        protected LogLevel file;

        /**
         * Gets the value of the logFolder property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLogFolder() {
            return logFolder;
        }

        /**
         * Sets the value of the logFolder property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLogFolder(String value) {
            this.logFolder = value;
        }

        /**
         * Gets the value of the console property.
         * 
         * @return
         *     possible object is
         *     {@link LogLevel }
         *     
         */
        public LogLevel getConsole() {
            return console;
        }

        /**
         * Sets the value of the console property.
         * 
         * @param value
         *     allowed object is
         *     {@link LogLevel }
         *     
         */
        public void setConsole(LogLevel value) {
            this.console = value;
        }

        /**
         * Gets the value of the file property.
         * 
         * @return
         *     possible object is
         *     {@link LogLevel }
         *     
         */
        public LogLevel getFile() {
            return file;
        }

        /**
         * Sets the value of the file property.
         * 
         * @param value
         *     allowed object is
         *     {@link LogLevel }
         *     
         */
        public void setFile(LogLevel value) {
            this.file = value;
        }

    }

}
