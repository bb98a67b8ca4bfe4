package de.seldadex.xmlpipe.config.messenger;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access means JAXB reads and writes these fields directly and never calls the getters or
 * setters. Defaults that the getters supply when a field is null are therefore never written into
 * the fields, and marshalling leaves the matching element or attribute out. When propOrder is not
 * empty, every bound field must be listed in it, so adding, removing or renaming a field without
 * updating the list makes JAXB context creation fail. The list also sets the order of child
 * elements in the output, and input must follow the same order to match the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"folders", "logSettings", "database", "communicationSettings", "proxyConfig", "ftpProxyConfig", "ldapProxyConfig", "outboundMailService", "inboundMailService", "callalorCA", "callalorRegistry", "messageIdDomain", "sslCertificateCheck", "defaultAdapterId", "defaultRetransmissionHandling", "processingPipelines", "messageQueues", "archiving", "callBackListener", "xpListener", "ntpServers", "authenticationToken", "display"})
@XmlRootElement(name = "Messenger")
public class Messenger {

    // Setters accept null even for required elements. Nothing here checks for null, so marshalling
    // an object with a required field set to null leaves that element out without any error from
    // this class.
    @XmlElement(name = "Folders", required = true)
    protected Folders folders;
    @XmlElement(name = "LogSettings", required = true)
    protected LogSettings logSettings;
    @XmlElement(name = "Database", required = true)
    protected Database database;
    @XmlElement(name = "CommunicationSettings", required = true)
    protected CommunicationSettings communicationSettings;
    @XmlElement(name = "ProxyConfig", required = true)
    protected ProxyConfig proxyConfig;
    // Optional sections such as FtpProxyConfig, CallalorCA, CallalorRegistry, ProcessingPipelines,
    // MessageQueues, CallBackListener and NtpServers are null when absent. Callers must check for
    // null before reaching the defaults inside them.
    @XmlElement(name = "FtpProxyConfig")
    protected FtpProxyConfig ftpProxyConfig;
    @XmlElement(name = "LdapProxyConfig")
    protected LdapProxyConfig ldapProxyConfig;
    @XmlElement(name = "OutboundMailService", required = true)
    protected OutboundMailService outboundMailService;
    @XmlElement(name = "InboundMailService", required = true)
    protected InboundMailService inboundMailService;
    @XmlElement(name = "CallalorCA")
    protected CallalorCA callalorCA;
    @XmlElement(name = "CallalorRegistry")
    protected CallalorRegistry callalorRegistry;
    @XmlElement(name = "MessageIdDomain")
    protected String messageIdDomain;
    @XmlElement(name = "SSLCertificateCheck")
    protected Boolean sslCertificateCheck;
    @XmlElement(name = "DefaultAdapterId", required = true)
    protected String defaultAdapterId;
    @XmlElement(name = "DefaultRetransmissionHandling", required = true)
    protected DefaultRetransmissionHandling defaultRetransmissionHandling;
    @XmlElement(name = "ProcessingPipelines")
    protected ProcessingPipelines processingPipelines;
    // MessageQueues is optional as a whole, but Inbound and Outbound are required inside it.
    // getMessageQueues() can return null even though both queues are mandatory once the section
    // exists.
    @XmlElement(name = "MessageQueues")
    protected MessageQueues messageQueues;
    @XmlElement(name = "Archiving", required = true)
    protected Archiving archiving;
    @XmlElement(name = "CallBackListener")
    protected CallBackListener callBackListener;
    @XmlElement(name = "XpListener")
    protected List<XpListener> xpListener;
    @XmlElement(name = "NtpServers")
    protected NtpServers ntpServers;
    @XmlElement(name = "AuthenticationToken")
    protected AuthenticationToken authenticationToken;
    @XmlElement(name = "Display")
    protected Display display;
    // PasswordEncryption is an attribute of the root element with no default. The getter returns
    // null when it is absent.
    @XmlAttribute(name = "PasswordEncryption")
    protected PasswordEncryptionType passwordEncryption;

    /**
     * Gets the value of the folders property.
     *
     */
    public Folders getFolders() {
        return folders;
    }

    /**
     * Sets the value of the folders property.
     *
     */
    public void setFolders(Folders value) {
        this.folders = value;
    }

    /**
     * Gets the value of the logSettings property.
     *
     */
    public LogSettings getLogSettings() {
        return logSettings;
    }

    /**
     * Sets the value of the logSettings property.
     *
     */
    public void setLogSettings(LogSettings value) {
        this.logSettings = value;
    }

    /**
     * Gets the value of the database property.
     *
     */
    public Database getDatabase() {
        return database;
    }

    /**
     * Sets the value of the database property.
     *
     */
    public void setDatabase(Database value) {
        this.database = value;
    }

    /**
     * Gets the value of the communicationSettings property.
     *
     */
    public CommunicationSettings getCommunicationSettings() {
        return communicationSettings;
    }

    /**
     * Sets the value of the communicationSettings property.
     *
     */
    public void setCommunicationSettings(CommunicationSettings value) {
        this.communicationSettings = value;
    }

    /**
     * Gets the value of the proxyConfig property.
     *
     */
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    /**
     * Sets the value of the proxyConfig property.
     *
     */
    public void setProxyConfig(ProxyConfig value) {
        this.proxyConfig = value;
    }

    /**
     * Gets the value of the ftpProxyConfig property.
     *
     */
    public FtpProxyConfig getFtpProxyConfig() {
        return ftpProxyConfig;
    }

    /**
     * Sets the value of the ftpProxyConfig property.
     *
     */
    public void setFtpProxyConfig(FtpProxyConfig value) {
        this.ftpProxyConfig = value;
    }

    /**
     * Gets the value of the outboundMailService property.
     *
     */
    public OutboundMailService getOutboundMailService() {
        return outboundMailService;
    }

    /**
     * Sets the value of the outboundMailService property.
     *
     */
    public void setOutboundMailService(OutboundMailService value) {
        this.outboundMailService = value;
    }

    /**
     * Gets the value of the inboundMailService property.
     *
     */
    public InboundMailService getInboundMailService() {
        return inboundMailService;
    }

    /**
     * Sets the value of the inboundMailService property.
     *
     */
    public void setInboundMailService(InboundMailService value) {
        this.inboundMailService = value;
    }

    /**
     * Gets the value of the callalorCA property.
     *
     */
    public CallalorCA getCallalorCA() {
        return callalorCA;
    }

    /**
     * Sets the value of the callalorCA property.
     *
     */
    public void setCallalorCA(CallalorCA value) {
        this.callalorCA = value;
    }

    /**
     * Gets the value of the callalorRegistry property.
     *
     */
    public CallalorRegistry getCallalorRegistry() {
        return callalorRegistry;
    }

    /**
     * Sets the value of the callalorRegistry property.
     *
     */
    public void setCallalorRegistry(CallalorRegistry value) {
        this.callalorRegistry = value;
    }

    /**
     * Gets the value of the messageIdDomain property.
     *
     */
    public String getMessageIdDomain() {
        return messageIdDomain;
    }

    /**
     * Sets the value of the messageIdDomain property.
     *
     */
    public void setMessageIdDomain(String value) {
        this.messageIdDomain = value;
    }

    /**
     * Gets the value of the sslCertificateCheck property.
     *
     */
    public Boolean isSSLCertificateCheck() {
        // Unlike the is-methods on the nested classes, this returns the wrapper Boolean, and it is
        // null when the SSLCertificateCheck element is absent. Assigning the result to a boolean
        // throws NullPointerException in that case, so callers must check for null or pick their
        // own default.
        return sslCertificateCheck;
    }

    /**
     * Sets the value of the sslCertificateCheck property.
     *
     */
    public void setSSLCertificateCheck(Boolean value) {
        this.sslCertificateCheck = value;
    }

    /**
     * Gets the value of the defaultAdapterId property.
     *
     */
    public String getDefaultAdapterId() {
        return defaultAdapterId;
    }

    /**
     * Sets the value of the defaultAdapterId property.
     *
     */
    public void setDefaultAdapterId(String value) {
        this.defaultAdapterId = value;
    }

    /**
     * Gets the value of the defaultRetransmissionHandling property.
     *
     */
    public DefaultRetransmissionHandling getDefaultRetransmissionHandling() {
        return defaultRetransmissionHandling;
    }

    /**
     * Sets the value of the defaultRetransmissionHandling property.
     *
     */
    public void setDefaultRetransmissionHandling(DefaultRetransmissionHandling value) {
        this.defaultRetransmissionHandling = value;
    }

    /**
     * Gets the value of the processingPipelines property.
     *
     */
    public ProcessingPipelines getProcessingPipelines() {
        return processingPipelines;
    }

    /**
     * Sets the value of the processingPipelines property.
     *
     */
    public void setProcessingPipelines(ProcessingPipelines value) {
        this.processingPipelines = value;
    }

    /**
     * Gets the value of the messageQueues property.
     *
     */
    public MessageQueues getMessageQueues() {
        return messageQueues;
    }

    /**
     * Sets the value of the messageQueues property.
     *
     */
    public void setMessageQueues(MessageQueues value) {
        this.messageQueues = value;
    }

    /**
     * Gets the value of the archiving property.
     *
     */
    public Archiving getArchiving() {
        return archiving;
    }

    /**
     * Sets the value of the archiving property.
     *
     */
    public void setArchiving(Archiving value) {
        this.archiving = value;
    }

    /**
     * Gets the value of the callBackListener property.
     *
     */
    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    /**
     * Sets the value of the callBackListener property.
     *
     */
    public void setCallBackListener(CallBackListener value) {
        this.callBackListener = value;
    }

    /**
     * Gets the value of the xpListener property.
     *
     *
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xpListener property.
     *
     */
    public List<XpListener> getXpListener() {
        if (xpListener == null) {
            xpListener = new ArrayList<>();
        }
        return this.xpListener;
    }

    /**
     * Gets the value of the ldapProxyConfig property.
     *
     */
    public LdapProxyConfig getLdapProxyConfig() {
        return ldapProxyConfig;
    }

    /**
     * Sets the value of the ldapProxyConfig property.
     *
     */
    public void setLdapProxyConfig(LdapProxyConfig value) {
        this.ldapProxyConfig = value;
    }

    /**
     * Gets the value of the authenticationToken property.
     *
     */
    public AuthenticationToken getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Sets the value of the authenticationToken property.
     *
     */
    public void setAuthenticationToken(AuthenticationToken value) {
        this.authenticationToken = value;
    }

    /**
     * Gets the value of the display property.
     *
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Sets the value of the display property.
     *
     */
    public void setDisplay(Display value) {
        this.display = value;
    }

    /**
     * Gets the value of the ntpServers property.
     *
     */
    public NtpServers getNtpServers() {
        return ntpServers;
    }

    /**
     * Sets the value of the ntpServers property.
     *
     */
    public void setNtpServers(NtpServers value) {
        this.ntpServers = value;
    }

    /**
     * Gets the value of the passwordEncryption property.
     *
     */
    public PasswordEncryptionType getPasswordEncryption() {
        return passwordEncryption;
    }

    /**
     * Sets the value of the passwordEncryption property.
     *
     */
    public void setPasswordEncryption(PasswordEncryptionType value) {
        this.passwordEncryption = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"maximumAge", "cleanupTime", "cleanupMaxRuntime"})
    public static class Archiving {

        // The six ArchiveSetting attributes are required but have no getter default. Each is null
        // if it is missing from an unvalidated document.
        @XmlElement(name = "MaximumAge", required = true)
        protected MaximumAge maximumAge;
        // Time of day (hh:mm:ss) of the archive cleanup; null when absent.
        @XmlElement(name = "CleanupTime")
        @XmlSchemaType(name = "time")
        protected XMLGregorianCalendar cleanupTime;
        // Longest run of one archive cleanup; null when absent.
        @XmlElement(name = "CleanupMaxRuntime")
        protected Integer cleanupMaxRuntime;
        @XmlAttribute(name = "Type")
        protected ArchiverType type;
        @XmlAttribute(name = "AdapterId")
        protected String adapterId;
        @XmlAttribute(name = "Payload", required = true)
        protected ArchiveSetting payload;
        @XmlAttribute(name = "ebXML", required = true)
        protected ArchiveSetting ebXML;
        @XmlAttribute(name = "Signature", required = true)
        protected ArchiveSetting signature;
        @XmlAttribute(name = "Certificate", required = true)
        protected ArchiveSetting certificate;
        @XmlAttribute(name = "BackendEnvelope", required = true)
        protected ArchiveSetting backendEnvelope;
        @XmlAttribute(name = "Attachments", required = true)
        protected ArchiveSetting attachments;
        @XmlAttribute(name = "Folder", required = true)
        protected String folder;
        // FailedFolder is optional and null when absent, while Folder above is required.
        @XmlAttribute(name = "FailedFolder")
        protected String failedFolder;
        @XmlAttribute(name = "RenameAckFiles")
        protected Boolean renameAckFiles;
        @XmlAttribute(name = "Compression")
        protected Boolean compression;

        /**
         * Gets the value of the maximumAge property.
         *
         */
        public MaximumAge getMaximumAge() {
            return maximumAge;
        }

        /**
         * Sets the value of the maximumAge property.
         *
         */
        public void setMaximumAge(MaximumAge value) {
            this.maximumAge = value;
        }

        /**
         * Gets the value of the payload property.
         *
         */
        public ArchiveSetting getPayload() {
            return payload;
        }

        /**
         * Sets the value of the payload property.
         *
         */
        public void setPayload(ArchiveSetting value) {
            this.payload = value;
        }

        /**
         * Gets the value of the ebXML property.
         *
         */
        public ArchiveSetting getEbXML() {
            return ebXML;
        }

        /**
         * Sets the value of the ebXML property.
         *
         */
        public void setEbXML(ArchiveSetting value) {
            this.ebXML = value;
        }

        /**
         * Gets the value of the signature property.
         *
         */
        public ArchiveSetting getSignature() {
            return signature;
        }

        /**
         * Sets the value of the signature property.
         *
         */
        public void setSignature(ArchiveSetting value) {
            this.signature = value;
        }

        /**
         * Gets the value of the certificate property.
         *
         */
        public ArchiveSetting getCertificate() {
            return certificate;
        }

        /**
         * Sets the value of the certificate property.
         *
         */
        public void setCertificate(ArchiveSetting value) {
            this.certificate = value;
        }

        /**
         * Gets the value of the backendEnvelope property.
         *
         */
        public ArchiveSetting getBackendEnvelope() {
            return backendEnvelope;
        }

        /**
         * Sets the value of the backendEnvelope property.
         *
         */
        public void setBackendEnvelope(ArchiveSetting value) {
            this.backendEnvelope = value;
        }

        /**
         * Gets the value of the attachments property.
         *
         */
        public ArchiveSetting getAttachments() {
            return attachments;
        }

        /**
         * Sets the value of the attachments property.
         *
         */
        public void setAttachments(ArchiveSetting value) {
            this.attachments = value;
        }

        /**
         * Gets the value of the folder property.
         *
         */
        public String getFolder() {
            return folder;
        }

        /**
         * Sets the value of the folder property.
         *
         */
        public void setFolder(String value) {
            this.folder = value;
        }

        /**
         * Gets the value of the failedFolder property.
         *
         */
        public String getFailedFolder() {
            return failedFolder;
        }

        /**
         * Sets the value of the failedFolder property.
         *
         */
        public void setFailedFolder(String value) {
            this.failedFolder = value;
        }

        /**
         * Gets the value of the renameAckFiles property.
         *
         */
        public boolean isRenameAckFiles() {
            // A missing RenameAckFiles attribute reads as false, and the field stays null so the
            // attribute is not written back.
            if (renameAckFiles == null) {
                return false;
            } else {
                return renameAckFiles;
            }
        }

        /**
         * Sets the value of the renameAckFiles property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setRenameAckFiles(Boolean value) {
            this.renameAckFiles = value;
        }

        /**
         * Gets the value of the compression property.
         *
         */
        public boolean isCompression() {
            // Compression defaults to true when the attribute is missing, while RenameAckFiles
            // above defaults to false. Passing null to either setter restores its default.
            if (compression == null) {
                return true;
            } else {
                return compression;
            }
        }

        /**
         * Sets the value of the compression property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setCompression(Boolean value) {
            this.compression = value;
        }

        /**
         * Gets the value of the cleanupTime property.
         *
         */
        public XMLGregorianCalendar getCleanupTime() {
            return cleanupTime;
        }

        /**
         * Sets the value of the cleanupTime property.
         *
         */
        public void setCleanupTime(XMLGregorianCalendar value) {
            this.cleanupTime = value;
        }

        /**
         * Gets the value of the cleanupMaxRuntime property.
         *
         */
        public Integer getCleanupMaxRuntime() {
            return cleanupMaxRuntime;
        }

        /**
         * Sets the value of the cleanupMaxRuntime property.
         *
         */
        public void setCleanupMaxRuntime(Integer value) {
            this.cleanupMaxRuntime = value;
        }

        /**
         * Gets the value of the type property. Null when absent.
         *
         */
        public ArchiverType getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         *
         */
        public void setType(ArchiverType value) {
            this.type = value;
        }

        /**
         * Gets the value of the adapterId property.
         *
         */
        public String getAdapterId() {
            return adapterId;
        }

        /**
         * Sets the value of the adapterId property.
         *
         */
        public void setAdapterId(String value) {
            this.adapterId = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class MaximumAge {

            // The int is the element's text content and the enabled flag is an attribute on the
            // same element. For example, <MaximumAge enabled="false">30</MaximumAge> gives
            // getValue() 30 and isEnabled() false. A class with an XmlValue property may carry
            // attributes but no child elements, so adding an element field here breaks context
            // creation.
            @XmlValue
            protected int value;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the value property.
             *
             */
            public int getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             */
            public void setValue(int value) {
                this.value = value;
            }

            /**
             * Gets the value of the enabled property.
             *
             */
            public boolean isEnabled() {
                // A missing enabled attribute reads as true, so archive ageing is active unless it
                // is turned off explicitly.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"adminConnection", "http", "https"})
    public static class CallBackListener {

        @XmlElement(name = "AdminConnection")
        protected AdminConnection adminConnection;
        @XmlElement(name = "Http")
        protected CallBackType http;
        @XmlElement(name = "Https")
        protected CallBackType https;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the adminConnection property.
         *
         */
        public AdminConnection getAdminConnection() {
            return adminConnection;
        }

        /**
         * Sets the value of the adminConnection property.
         *
         */
        public void setAdminConnection(AdminConnection value) {
            this.adminConnection = value;
        }

        /**
         * Gets the value of the http property.
         *
         */
        public CallBackType getHttp() {
            return http;
        }

        /**
         * Sets the value of the http property.
         *
         */
        public void setHttp(CallBackType value) {
            this.http = value;
        }

        /**
         * Gets the value of the https property.
         *
         */
        public CallBackType getHttps() {
            return https;
        }

        /**
         * Sets the value of the https property.
         *
         */
        public void setHttps(CallBackType value) {
            this.https = value;
        }

        /**
         * Gets the value of the enabled property.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute reads as true. This default only applies once a
            // CallBackListener element exists, because the field on Messenger is optional and is
            // null when the element is absent.
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"address", "port"})
        public static class AdminConnection {

            @XmlElement(name = "Address", required = true)
            protected String address;
            // The element is optional but the field is a primitive int, so a missing Port reads as
            // 0. An explicit 0 cannot be told apart from an absent element. ProxyPort,
            // PollInterval, ScanTime and the connection options below work the same way.
            @XmlElement(name = "Port")
            protected int port;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the address property.
             *
             */
            public String getAddress() {
                return address;
            }

            /**
             * Sets the value of the address property.
             *
             */
            public void setAddress(String value) {
                this.address = value;
            }

            /**
             * Gets the value of the port property.
             *
             */
            public int getPort() {
                return port;
            }

            /**
             * Sets the value of the port property.
             *
             */
            public void setPort(int value) {
                this.port = value;
            }

            /**
             * Gets the value of the enabled property.
             *
             */
            public boolean isEnabled() {
                // Unlike the enclosing CallBackListener, whose enabled flag defaults to true, a
                // missing enabled attribute here reads as false. An AdminConnection element
                // without the attribute is therefore off even while the listener itself is on.
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"loopback", "requeueFailedMessages", "pingAll", "maintenancePeriod", "partnerCertificateRevocationCheck", "partnerCertificateExpiredRetentionDays", "tls12Enabled", "tls13Enabled", "http20Enabled"})
    public static class CommunicationSettings {

        // defaultValue only covers an element that is present but empty. An absent element leaves
        // the primitive at false, so <Loopback/> and a missing Loopback both read as false. The
        // same holds for RequeueFailedMessages below.
        @XmlElement(name = "Loopback", defaultValue = "false")
        protected boolean loopback;
        @XmlElement(name = "RequeueFailedMessages", defaultValue = "false")
        protected boolean requeueFailedMessages;
        @XmlElement(name = "PingAll")
        protected PingAll pingAll;
        @XmlElement(name = "MaintenancePeriod")
        protected List<CommunicationSettings.MaintenancePeriod> maintenancePeriod;
        // Null when absent; callers treat that as disabled.
        @XmlElement(name = "PartnerCertificateRevocationCheck")
        protected Boolean partnerCertificateRevocationCheck;
        @XmlElement(name = "PartnerCertificateExpiredRetentionDays")
        protected Integer partnerCertificateExpiredRetentionDays;
        @XmlElement(name = "Tls12Enabled")
        protected Boolean tls12Enabled;
        @XmlElement(name = "Tls13Enabled")
        protected Boolean tls13Enabled;
        @XmlElement(name = "Http20Enabled")
        protected Boolean http20Enabled;

        /**
         * Ruft den Wert der loopback-Eigenschaft ab.
         *
         */
        public boolean isLoopback() {
            return loopback;
        }

        /**
         * Legt den Wert der loopback-Eigenschaft fest.
         *
         */
        public void setLoopback(boolean value) {
            this.loopback = value;
        }

        /**
         * Ruft den Wert der requeueFailedMessages-Eigenschaft ab.
         *
         */
        public boolean isRequeueFailedMessages() {
            return requeueFailedMessages;
        }

        /**
         * Legt den Wert der requeueFailedMessages-Eigenschaft fest.
         *
         */
        public void setRequeueFailedMessages(boolean value) {
            this.requeueFailedMessages = value;
        }

        /**
         * Ruft den Wert der pingAll-Eigenschaft ab.
         *
         */
        public PingAll getPingAll() {
            return pingAll;
        }

        /**
         * Legt den Wert der pingAll-Eigenschaft fest.
         *
         */
        public void setPingAll(PingAll value) {
            this.pingAll = value;
        }

        /**
         * Gets the value of the maintenancePeriod property.
         *
         *
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the maintenancePeriod property.
         *
         *
         * Objects of the following type(s) are allowed in the list
         * {@link CommunicationSettings.MaintenancePeriod }
         *
         *
         */
        public List<CommunicationSettings.MaintenancePeriod> getMaintenancePeriod() {
            // The list is created on first access, so this getter never returns null. Calling it
            // on an object that has no periods leaves an empty list behind, and an empty list
            // marshals to no MaintenancePeriod elements at all. The list keeps document order.
            if (maintenancePeriod == null) {
                maintenancePeriod = new ArrayList<>();
            }
            return this.maintenancePeriod;
        }

        /**
         * Gets the value of the partnerCertificateRevocationCheck property.
         *
         */
        public Boolean isPartnerCertificateRevocationCheck() {
            return partnerCertificateRevocationCheck;
        }

        /**
         * Sets the value of the partnerCertificateRevocationCheck property.
         *
         */
        public void setPartnerCertificateRevocationCheck(Boolean value) {
            this.partnerCertificateRevocationCheck = value;
        }

        /**
         * Gets the value of the partnerCertificateExpiredRetentionDays property.
         *
         */
        public Integer getPartnerCertificateExpiredRetentionDays() {
            return partnerCertificateExpiredRetentionDays;
        }

        /**
         * Sets the value of the partnerCertificateExpiredRetentionDays property.
         *
         */
        public void setPartnerCertificateExpiredRetentionDays(Integer value) {
            this.partnerCertificateExpiredRetentionDays = value;
        }

        /**
         * Gets the value of the tls12Enabled property.
         *
         */
        public Boolean isTls12Enabled() {
            return tls12Enabled;
        }

        /**
         * Sets the value of the tls12Enabled property.
         *
         */
        public void setTls12Enabled(Boolean value) {
            this.tls12Enabled = value;
        }

        /**
         * Gets the value of the tls13Enabled property.
         *
         */
        public Boolean isTls13Enabled() {
            return tls13Enabled;
        }

        /**
         * Sets the value of the tls13Enabled property.
         *
         */
        public void setTls13Enabled(Boolean value) {
            this.tls13Enabled = value;
        }

        /**
         * Gets the value of the http20Enabled property.
         *
         */
        public Boolean isHttp20Enabled() {
            return http20Enabled;
        }

        /**
         * Sets the value of the http20Enabled property.
         *
         */
        public void setHttp20Enabled(Boolean value) {
            this.http20Enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class MaintenancePeriod {

            /**
             * Both attributes are required but stored as primitive longs. Without schema
             * validation on the unmarshaller a missing attribute is not rejected and leaves 0.
             * Nothing here checks that start is not after end, and nothing here checks whether
             * periods in the list overlap.
             */
            @XmlAttribute(name = "start", required = true)
            protected long start;
            @XmlAttribute(name = "end", required = true)
            protected long end;
            @XmlAttribute(name = "turnOffToAdapters")
            protected Boolean turnOffToAdapters;
            @XmlAttribute(name = "turnOffToPartners")
            protected Boolean turnOffToPartners;
            @XmlAttribute(name = "rejectOutboundMSGs")
            protected Boolean rejectOutboundMSGs;
            @XmlAttribute(name = "rejectInboundMSGs")
            protected Boolean rejectInboundMSGs;

            /**
             * Gets the value of the start property.
             *
             */
            public long getStart() {
                return start;
            }

            /**
             * Sets the value of the start property.
             *
             */
            public void setStart(long value) {
                this.start = value;
            }

            /**
             * Gets the value of the end property.
             *
             */
            public long getEnd() {
                return end;
            }

            /**
             * Sets the value of the end property.
             *
             */
            public void setEnd(long value) {
                this.end = value;
            }

            /**
             * Gets the value of the turnOffToAdapters property.
             *
             */
            public boolean isTurnOffToAdapters() {
                // A missing turnOffToAdapters reads as false. The same default applies to the
                // other three flags in this class, so a period that sets none of them changes
                // nothing through these getters.
                if (turnOffToAdapters == null) {
                    return false;
                } else {
                    return turnOffToAdapters;
                }
            }

            /**
             * Sets the value of the turnOffToAdapters property.
             *
             */
            public void setTurnOffToAdapters(Boolean value) {
                this.turnOffToAdapters = value;
            }

            /**
             * Gets the value of the turnOffToPartners property.
             *
             */
            public boolean isTurnOffToPartners() {
                if (turnOffToPartners == null) {
                    return false;
                } else {
                    return turnOffToPartners;
                }
            }

            /**
             * Sets the value of the turnOffToPartners property.
             *
             */
            public void setTurnOffToPartners(Boolean value) {
                this.turnOffToPartners = value;
            }

            /**
             * Gets the value of the rejectOutboundMSGs property.
             *
             */
            public boolean isRejectOutboundMSGs() {
                if (rejectOutboundMSGs == null) {
                    return false;
                } else {
                    return rejectOutboundMSGs;
                }
            }

            /**
             * Sets the value of the rejectOutboundMSGs property.
             *
             */
            public void setRejectOutboundMSGs(Boolean value) {
                this.rejectOutboundMSGs = value;
            }

            /**
             * Gets the value of the rejectInboundMSGs property.
             *
             */
            public boolean isRejectInboundMSGs() {
                if (rejectInboundMSGs == null) {
                    return false;
                } else {
                    return rejectInboundMSGs;
                }
            }

            /**
             * Sets the value of the rejectInboundMSGs property.
             *
             */
            public void setRejectInboundMSGs(Boolean value) {
                this.rejectInboundMSGs = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class PingAll {

            /**
             * Both attributes are required but primitive. Unmarshalling without schema validation
             * turns a missing enabled into false and a missing interval into 0, and nothing here
             * rejects an interval of 0 or less.
             */
            @XmlAttribute(name = "enabled", required = true)
            protected boolean enabled;
            @XmlAttribute(name = "interval", required = true)
            protected int interval;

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
             * Gets the value of the interval property.
             *
             */
            public int getInterval() {
                return interval;
            }

            /**
             * Sets the value of the interval property.
             *
             */
            public void setInterval(int value) {
                this.interval = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"dialect", "driverClass", "url", "authentication", "connectionOptions"})
    public static class Database {

        @XmlElement(name = "Dialect", required = true)
        protected String dialect;
        @XmlElement(name = "DriverClass", required = true)
        protected String driverClass;
        // The XML name comes from the annotation on the field, so renaming getURL or setURL does
        // not change the element name, and renaming the field does not either.
        @XmlElement(name = "URL", required = true)
        protected String url;
        @XmlElement(name = "Authentication")
        protected AuthenticationType authentication;
        // ConnectionOptions is required. If it is missing from an unvalidated document, the getter
        // returns null, not an object filled with zeros.
        @XmlElement(name = "ConnectionOptions", required = true)
        protected ConnectionOptions connectionOptions;

        /**
         * Gets the value of the dialect property.
         *
         */
        public String getDialect() {
            return dialect;
        }

        /**
         * Sets the value of the dialect property.
         *
         */
        public void setDialect(String value) {
            this.dialect = value;
        }

        /**
         * Gets the value of the driverClass property.
         *
         */
        public String getDriverClass() {
            return driverClass;
        }

        /**
         * Sets the value of the driverClass property.
         *
         */
        public void setDriverClass(String value) {
            this.driverClass = value;
        }

        /**
         * Gets the value of the url property.
         *
         */
        public String getURL() {
            return url;
        }

        /**
         * Sets the value of the url property.
         *
         */
        public void setURL(String value) {
            this.url = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

        /**
         * Gets the value of the connectionOptions property.
         *
         */
        public ConnectionOptions getConnectionOptions() {
            return connectionOptions;
        }

        /**
         * Sets the value of the connectionOptions property.
         *
         */
        public void setConnectionOptions(ConnectionOptions value) {
            this.connectionOptions = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"maxConnections", "minConnections", "connectionTimeout", "logSQL"})
        public static class ConnectionOptions {

            // All four options are primitives, so a missing element reads as 0 or false. Nothing
            // here checks that MinConnections is at most MaxConnections or that the timeout is
            // positive.
            @XmlElement(name = "MaxConnections")
            protected int maxConnections;
            @XmlElement(name = "MinConnections")
            protected int minConnections;
            @XmlElement(name = "ConnectionTimeout")
            protected int connectionTimeout;
            @XmlElement(name = "LogSQL")
            protected boolean logSQL;

            /**
             * Gets the value of the maxConnections property.
             *
             */
            public int getMaxConnections() {
                return maxConnections;
            }

            /**
             * Sets the value of the maxConnections property.
             *
             */
            public void setMaxConnections(int value) {
                this.maxConnections = value;
            }

            /**
             * Gets the value of the minConnections property.
             *
             */
            public int getMinConnections() {
                return minConnections;
            }

            /**
             * Sets the value of the minConnections property.
             *
             */
            public void setMinConnections(int value) {
                this.minConnections = value;
            }

            /**
             * Gets the value of the connectionTimeout property.
             *
             */
            public int getConnectionTimeout() {
                return connectionTimeout;
            }

            /**
             * Sets the value of the connectionTimeout property.
             *
             */
            public void setConnectionTimeout(int value) {
                this.connectionTimeout = value;
            }

            /**
             * Gets the value of the logSQL property.
             *
             */
            public boolean isLogSQL() {
                return logSQL;
            }

            /**
             * Sets the value of the logSQL property.
             *
             */
            public void setLogSQL(boolean value) {
                this.logSQL = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"retryInterval", "retries"})
    public static class DefaultRetransmissionHandling {

        // Each RetryInterval element adds one entry in document order. For example, three elements
        // with 5, 10 and 20 give the list [5, 10, 20]. Zero elements give an empty list, and
        // nothing here checks the values or ties the list length to Retries.
        @XmlElement(name = "RetryInterval", type = Integer.class)
        protected List<Integer> retryInterval;
        // Retries is optional and stays null when the element is absent. Unboxing the getter
        // result without a check throws NullPointerException.
        @XmlElement(name = "Retries")
        protected Integer retries;

        /**
         * Gets the value of the retryInterval property.
         *
         *
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the retryInterval property.
         *
         *
         * Objects of the following type(s) are allowed in the list
         * {@link Integer }
         *
         *
         */
        public List<Integer> getRetryInterval() {
            // Created on first access, so the getter never returns null. An unset list and an
            // empty list both marshal to no RetryInterval elements.
            if (retryInterval == null) {
                retryInterval = new ArrayList<>();
            }
            return this.retryInterval;
        }

        /**
         * Gets the value of the retries property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getRetries() {
            return retries;
        }

        /**
         * Sets the value of the retries property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setRetries(Integer value) {
            this.retries = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"workFolder"})
    public static class Folders {

        @XmlElement(name = "WorkFolder", required = true)
        protected String workFolder;

        /**
         * Gets the value of the workFolder property.
         *
         */
        public String getWorkFolder() {
            return workFolder;
        }

        /**
         * Sets the value of the workFolder property.
         *
         */
        public void setWorkFolder(String value) {
            this.workFolder = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"proxyHost", "proxyPort", "authentication"})
    public static class FtpProxyConfig {

        @XmlElement(name = "ProxyHost", required = true)
        protected String proxyHost;
        @XmlElement(name = "ProxyPort")
        protected int proxyPort;
        @XmlElement(name = "Authentication")
        protected AuthenticationType authentication;

        /**
         * Gets the value of the proxyHost property.
         *
         */
        public String getProxyHost() {
            return proxyHost;
        }

        /**
         * Sets the value of the proxyHost property.
         *
         */
        public void setProxyHost(String value) {
            this.proxyHost = value;
        }

        /**
         * Gets the value of the proxyPort property.
         *
         */
        public int getProxyPort() {
            return proxyPort;
        }

        /**
         * Sets the value of the proxyPort property.
         *
         */
        public void setProxyPort(int value) {
            this.proxyPort = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"mailServer", "pollInterval", "authentication", "smimePassword"})
    public static class InboundMailService {

        @XmlElement(name = "MailServer", required = true)
        protected MailServer mailServer;
        @XmlElement(name = "PollInterval")
        protected int pollInterval;
        @XmlElement(name = "Authentication")
        protected AuthenticationType authentication;
        // A byte[] field maps to base64Binary. The element text is base64-decoded into these bytes
        // on unmarshal and encoded again on marshal, so the XML holds the encoded text, not the
        // raw bytes.
        @XmlElement(name = "SMIMEPassword")
        protected byte[] smimePassword;

        /**
         * Gets the value of the mailServer property.
         *
         */
        public MailServer getMailServer() {
            return mailServer;
        }

        /**
         * Sets the value of the mailServer property.
         *
         */
        public void setMailServer(MailServer value) {
            this.mailServer = value;
        }

        /**
         * Gets the value of the pollInterval property.
         *
         */
        public int getPollInterval() {
            return pollInterval;
        }

        /**
         * Sets the value of the pollInterval property.
         *
         */
        public void setPollInterval(int value) {
            this.pollInterval = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

        /**
         * Gets the value of the smimePassword property.
         *
         */
        public byte[] getSMIMEPassword() {
            // Returns the stored array itself. Writing into the returned array changes this
            // object, and so does changing an array after it was passed to the setter.
            return smimePassword;
        }

        /**
         * Sets the value of the smimePassword property.
         *
         */
        public void setSMIMEPassword(byte[] value) {
            this.smimePassword = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"detailLog", "maximumAge", "cleanupTime", "cleanupMaxRuntime", "okEventAge", "emailNotification"})
    public static class LogSettings {

        @XmlElement(name = "DetailLog")
        protected DetailLog detailLog;
        @XmlElement(name = "MaximumAge", required = true)
        protected MaximumAge maximumAge;
        // The schema type time keeps only the time of day, as hh:mm:ss, for example 02:30:00. The
        // year, month and day of this calendar are undefined, so callers read only the hour,
        // minute and second fields. The element is optional, and the getter returns null when it
        // is absent.
        @XmlElement(name = "CleanupTime")
        @XmlSchemaType(name = "time")
        protected XMLGregorianCalendar cleanupTime;
        // Longest run of one database cleanup; null when absent.
        @XmlElement(name = "CleanupMaxRuntime")
        protected Integer cleanupMaxRuntime;
        // OkEventAge is optional and null when absent. There is no getter default here, unlike the
        // Boolean attributes in this file.
        @XmlElement(name = "OkEventAge")
        protected Integer okEventAge;
        @XmlElement(name = "EmailNotification", required = true)
        protected EmailNotification emailNotification;

        /**
         * Gets the value of the detailLog property.
         *
         */
        public DetailLog getDetailLog() {
            return detailLog;
        }

        /**
         * Sets the value of the detailLog property.
         *
         */
        public void setDetailLog(DetailLog value) {
            this.detailLog = value;
        }

        /**
         * Gets the value of the maximumAge property.
         *
         */
        public MaximumAge getMaximumAge() {
            return maximumAge;
        }

        /**
         * Sets the value of the maximumAge property.
         *
         */
        public void setMaximumAge(MaximumAge value) {
            this.maximumAge = value;
        }

        /**
         * Gets the value of the cleanupTime property.
         *
         */
        public XMLGregorianCalendar getCleanupTime() {
            return cleanupTime;
        }

        /**
         * Sets the value of the cleanupTime property.
         *
         */
        public void setCleanupTime(XMLGregorianCalendar value) {
            this.cleanupTime = value;
        }

        /**
         * Gets the value of the okEventAge property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getOkEventAge() {
            return okEventAge;
        }

        /**
         * Sets the value of the okEventAge property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setOkEventAge(Integer value) {
            this.okEventAge = value;
        }

        /**
         * Gets the value of the cleanupMaxRuntime property.
         *
         */
        public Integer getCleanupMaxRuntime() {
            return cleanupMaxRuntime;
        }

        /**
         * Sets the value of the cleanupMaxRuntime property.
         *
         */
        public void setCleanupMaxRuntime(Integer value) {
            this.cleanupMaxRuntime = value;
        }

        /**
         * Gets the value of the emailNotification property.
         *
         */
        public EmailNotification getEmailNotification() {
            return emailNotification;
        }

        /**
         * Sets the value of the emailNotification property.
         *
         */
        public void setEmailNotification(EmailNotification value) {
            this.emailNotification = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DetailLog {

            /**
             * OnlyErrors is required but primitive, so it reads as false if it is missing from an
             * unvalidated document. The DetailLog element itself is optional, and getDetailLog()
             * returns null without it.
             */
            @XmlAttribute(name = "OnlyErrors", required = true)
            protected boolean onlyErrors;

            /**
             * Gets the value of the onlyErrors property.
             *
             */
            public boolean isOnlyErrors() {
                return onlyErrors;
            }

            /**
             * Sets the value of the onlyErrors property.
             *
             */
            public void setOnlyErrors(boolean value) {
                this.onlyErrors = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"receiver", "systemEventReceiver", "sendSetting"})
        public static class EmailNotification {

            // None of the three lists is required, so an empty EmailNotification element gives
            // three empty lists. Each list is created on first access by its getter.
            @XmlElement(name = "Receiver")
            protected List<EmailNotification.Receiver> receiver;
            @XmlElement(name = "SystemEventReceiver")
            protected List<EmailNotification.SystemEventReceiver> systemEventReceiver;
            @XmlElement(name = "SendSetting")
            protected List<EmailNotification.SendSetting> sendSetting;

            /**
             * Gets the value of the receiver property.
             *
             *
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the receiver property.
             *
             *
             * Objects of the following type(s) are allowed in the list
             * {@link EmailNotification.Receiver }
             *
             *
             */
            public List<EmailNotification.Receiver> getReceiver() {
                // Created on first access, and the same holds for the other two lists of this
                // class.
                if (receiver == null) {
                    receiver = new ArrayList<>();
                }
                return this.receiver;
            }

            /**
             * Gets the value of the systemEventReceiver property.
             *
             *
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the systemEventReceiver property.
             *
             *
             * Objects of the following type(s) are allowed in the list
             * {@link EmailNotification.SystemEventReceiver }
             *
             *
             */
            public List<EmailNotification.SystemEventReceiver> getSystemEventReceiver() {
                if (systemEventReceiver == null) {
                    systemEventReceiver = new ArrayList<>();
                }
                return this.systemEventReceiver;
            }

            /**
             * Gets the value of the sendSetting property.
             *
             *
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the sendSetting property.
             *
             *
             * Objects of the following type(s) are allowed in the list
             * {@link EmailNotification.SendSetting }
             *
             *
             */
            public List<EmailNotification.SendSetting> getSendSetting() {
                if (sendSetting == null) {
                    sendSetting = new ArrayList<>();
                }
                return this.sendSetting;
            }


            /**
             * <p>Java class for anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"logCode", "subjectElement"})
            public static class Receiver {

                // Each LogCode element adds one entry in document order. Duplicate codes are kept
                // as they are.
                @XmlElement(name = "LogCode", type = Integer.class)
                protected List<Integer> logCode;
                @XmlElement(name = "SubjectElement")
                protected List<NotificationSubjectElementType> subjectElement;
                // The email attribute is optional and null when absent. Nothing here checks its
                // format.
                @XmlAttribute(name = "email")
                protected String email;
                @XmlAttribute(name = "withAttachment")
                protected Boolean withAttachment;

                /**
                 * Gets the value of the logCode property.
                 *
                 *
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the logCode property.
                 *
                 *
                 * Objects of the following type(s) are allowed in the list
                 * {@link Integer }
                 *
                 *
                 */
                public List<Integer> getLogCode() {
                    if (logCode == null) {
                        logCode = new ArrayList<>();
                    }
                    return this.logCode;
                }

                /**
                 * Gets the value of the subjectElement property.
                 *
                 *
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the subjectElement property.
                 *
                 *
                 * Objects of the following type(s) are allowed in the list
                 * {@link NotificationSubjectElementType }
                 *
                 *
                 */
                public List<NotificationSubjectElementType> getSubjectElement() {
                    if (subjectElement == null) {
                        subjectElement = new ArrayList<>();
                    }
                    return this.subjectElement;
                }

                /**
                 * Gets the value of the email property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getEmail() {
                    return email;
                }

                /**
                 * Sets the value of the email property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setEmail(String value) {
                    this.email = value;
                }

                /**
                 * Gets the value of the withAttachment property.
                 *
                 */
                public boolean isWithAttachment() {
                    // A missing withAttachment attribute reads as false.
                    if (withAttachment == null) {
                        return false;
                    } else {
                        return withAttachment;
                    }
                }

                /**
                 * Sets the value of the withAttachment property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link Boolean }
                 *
                 */
                public void setWithAttachment(Boolean value) {
                    this.withAttachment = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SendSetting {

                /**
                 * Both attributes are optional. emailMaxCount is null when absent, and
                 * cronExpression is kept as plain text that nothing here parses.
                 */
                @XmlAttribute(name = "emailMaxCount")
                protected Integer emailMaxCount;
                @XmlAttribute(name = "cronExpression")
                protected String cronExpression;

                /**
                 * Gets the value of the emailMaxCount property.
                 *
                 * @return
                 *     possible object is
                 *     {@link Integer }
                 *
                 */
                public Integer getEmailMaxCount() {
                    return emailMaxCount;
                }

                /**
                 * Sets the value of the emailMaxCount property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link Integer }
                 *
                 */
                public void setEmailMaxCount(Integer value) {
                    this.emailMaxCount = value;
                }

                /**
                 * Gets the value of the cronExpression property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getCronExpression() {
                    return cronExpression;
                }

                /**
                 * Sets the value of the cronExpression property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setCronExpression(String value) {
                    this.cronExpression = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"eventCode", "subject"})
            public static class SystemEventReceiver {

                // Each EventCode element adds one entry in document order. Nothing here removes
                // duplicate codes.
                @XmlElement(name = "EventCode", type = Integer.class)
                protected List<Integer> eventCode;
                // Subject is required but stays null if it is missing and the document is not
                // validated.
                @XmlElement(name = "Subject", required = true)
                protected String subject;
                @XmlAttribute(name = "email")
                protected String email;

                /**
                 * Gets the value of the eventCode property.
                 *
                 *
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the eventCode property.
                 *
                 *
                 * Objects of the following type(s) are allowed in the list
                 * {@link Integer }
                 *
                 *
                 */
                public List<Integer> getEventCode() {
                    if (eventCode == null) {
                        eventCode = new ArrayList<>();
                    }
                    return this.eventCode;
                }

                /**
                 * Gets the value of the subject property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getSubject() {
                    return subject;
                }

                /**
                 * Sets the value of the subject property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setSubject(String value) {
                    this.subject = value;
                }

                /**
                 * Gets the value of the email property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getEmail() {
                    return email;
                }

                /**
                 * Sets the value of the email property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setEmail(String value) {
                    this.email = value;
                }

            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class MaximumAge {

            // This class is separate from Archiving.MaximumAge even though the simple name is the
            // same, and it adds deleteFiles. Within LogSettings the name MaximumAge resolves to
            // this nested class, so code outside must qualify which one it means. The text content
            // is the int value and works the same way as in the Archiving variant.
            @XmlValue
            protected int value;
            @XmlAttribute(name = "deleteFiles")
            protected Boolean deleteFiles;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the value property.
             *
             */
            public int getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             */
            public void setValue(int value) {
                this.value = value;
            }

            /**
             * Gets the value of the deleteFiles property.
             *
             */
            public boolean isDeleteFiles() {
                // A missing deleteFiles attribute reads as false.
                if (deleteFiles == null) {
                    return false;
                } else {
                    return deleteFiles;
                }
            }

            /**
             * Sets the value of the deleteFiles property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setDeleteFiles(Boolean value) {
                this.deleteFiles = value;
            }

            /**
             * Gets the value of the enabled property.
             *
             */
            public boolean isEnabled() {
                // A missing enabled attribute reads as true, while deleteFiles above defaults to
                // false. Ageing is therefore on by default but does not delete files unless asked
                // to.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"inbound", "outbound"})
    public static class MessageQueues {

        @XmlElement(name = "Inbound", required = true)
        protected Inbound inbound;
        @XmlElement(name = "Outbound", required = true)
        protected Outbound outbound;

        /**
         * Gets the value of the inbound property.
         *
         */
        public Inbound getInbound() {
            return inbound;
        }

        /**
         * Sets the value of the inbound property.
         *
         */
        public void setInbound(Inbound value) {
            this.inbound = value;
        }

        /**
         * Gets the value of the outbound property.
         *
         */
        public Outbound getOutbound() {
            return outbound;
        }

        /**
         * Sets the value of the outbound property.
         *
         */
        public void setOutbound(Outbound value) {
            this.outbound = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"scanTime", "deliveryTimeout", "retryDelay", "notificationRetry"})
        public static class Inbound {

            @XmlElement(name = "ScanTime")
            protected long scanTime;
            // DeliveryTimeout and RetryDelay are wrapper Longs and NotificationRetry is a wrapper
            // Integer. Each is null when its element is absent, while ScanTime above is a
            // primitive and reads as 0 instead.
            @XmlElement(name = "DeliveryTimeout")
            protected Long deliveryTimeout;
            @XmlElement(name = "RetryDelay")
            protected Long retryDelay;
            @XmlElement(name = "NotificationRetry")
            protected Integer notificationRetry;

            /**
             * Gets the value of the scanTime property.
             *
             */
            public long getScanTime() {
                return scanTime;
            }

            /**
             * Sets the value of the scanTime property.
             *
             */
            public void setScanTime(long value) {
                this.scanTime = value;
            }

            /**
             * Gets the value of the deliveryTimeout property.
             *
             * @return
             *     possible object is
             *     {@link Long }
             *
             */
            public Long getDeliveryTimeout() {
                return deliveryTimeout;
            }

            /**
             * Sets the value of the deliveryTimeout property.
             *
             * @param value
             *     allowed object is
             *     {@link Long }
             *
             */
            public void setDeliveryTimeout(Long value) {
                this.deliveryTimeout = value;
            }

            /**
             * Gets the value of the retryDelay property.
             *
             * @return
             *     possible object is
             *     {@link Long }
             *
             */
            public Long getRetryDelay() {
                return retryDelay;
            }

            /**
             * Sets the value of the retryDelay property.
             *
             * @param value
             *     allowed object is
             *     {@link Long }
             *
             */
            public void setRetryDelay(Long value) {
                this.retryDelay = value;
            }

            /**
             * Gets the value of the notificationRetry property.
             *
             * @return
             *     possible object is
             *     {@link Integer }
             *
             */
            public Integer getNotificationRetry() {
                return notificationRetry;
            }

            /**
             * Sets the value of the notificationRetry property.
             *
             * @param value
             *     allowed object is
             *     {@link Integer }
             *
             */
            public void setNotificationRetry(Integer value) {
                this.notificationRetry = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"scanTime"})
        public static class Outbound {

            @XmlElement(name = "ScanTime")
            protected long scanTime;

            /**
             * Gets the value of the scanTime property.
             *
             */
            public long getScanTime() {
                return scanTime;
            }

            /**
             * Sets the value of the scanTime property.
             *
             */
            public void setScanTime(long value) {
                this.scanTime = value;
            }

        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ntpServer"})
    public static class NtpServers {

        // required only shapes the schema. Without schema validation, an NtpServers element with
        // no NtpServer children unmarshals without error, and the getter then returns an empty
        // list.
        @XmlElement(name = "NtpServer", required = true)
        protected List<NtpServer> ntpServer;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        // There is no default for this attribute. The getter returns null when it is missing, and
        // unboxing that null throws NullPointerException.
        @XmlAttribute(name = "SynchronizeIntervalHours")
        protected Integer synchronizeIntervalHours;

        /**
         * Gets the value of the ntpServer property.
         *
         *
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the ntpServer property.
         *
         *
         * Objects of the following type(s) are allowed in the list
         * {@link NtpServer }
         *
         */
        public List<NtpServer> getNtpServer() {
            // Created on first access, so the getter never returns null. An empty list marshals to
            // no NtpServer elements, although the schema asks for at least one.
            if (ntpServer == null) {
                ntpServer = new ArrayList<>();
            }
            return this.ntpServer;
        }

        /**
         * Gets the value of the enabled property.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute reads as true. This only applies when an NtpServers
            // element exists, because the field on Messenger is optional and null otherwise.
            if (enabled == null) {
                return true;
            }
            else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * Gets the value of the synchronizeIntervalHours property.
         *
         */
        public Integer getSynchronizeIntervalHours() {
            return synchronizeIntervalHours;
        }

        /**
         * Sets the value of the synchronizeIntervalHours property.
         *
         */
        public void setSynchronizeIntervalHours(Integer value) {
            this.synchronizeIntervalHours = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"fromAddress", "smtpServer", "authentication"})
    public static class OutboundMailService {

        @XmlElement(name = "FromAddress", required = true)
        protected String fromAddress;
        @XmlElement(name = "SMTPServer", required = true)
        protected SmtpServer smtpServer;
        @XmlElement(name = "Authentication")
        protected AuthenticationType authentication;

        /**
         * Gets the value of the fromAddress property.
         *
         */
        public String getFromAddress() {
            return fromAddress;
        }

        /**
         * Sets the value of the fromAddress property.
         *
         */
        public void setFromAddress(String value) {
            this.fromAddress = value;
        }

        /**
         * Gets the value of the smtpServer property.
         *
         */
        public SmtpServer getSMTPServer() {
            return smtpServer;
        }

        /**
         * Sets the value of the smtpServer property.
         *
         */
        public void setSMTPServer(SmtpServer value) {
            this.smtpServer = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"certificateRequestEmail", "defaultOrganization", "defaultPassword", "defaultKeyPairAlgorithm", "automaticRequest", "automaticRenew", "renewDaysBeforeExpiry"})
    public static class CallalorCA {

        @XmlElement(name = "CertificateRequestEmail")
        protected String certificateRequestEmail;
        @XmlElement(name = "DefaultOrganization")
        protected String defaultOrganization;
        @XmlElement(name = "DefaultPassword")
        protected String defaultPassword;
        @XmlElement(name = "DefaultKeyPairAlgorithm")
        protected String defaultKeyPairAlgorithm;
        @XmlElement(name = "AutomaticRequest")
        protected Boolean automaticRequest;
        @XmlElement(name = "AutomaticRenew")
        protected Boolean automaticRenew;
        @XmlElement(name = "RenewDaysBeforeExpiry")
        protected Integer renewDaysBeforeExpiry;

        /**
         * Gets the value of the certificateRequestEmail property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getCertificateRequestEmail() {
            return certificateRequestEmail;
        }

        /**
         * Sets the value of the certificateRequestEmail property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setCertificateRequestEmail(String value) {
            this.certificateRequestEmail = value;
        }

        /**
         * Gets the value of the defaultOrganization property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDefaultOrganization() {
            return defaultOrganization;
        }

        /**
         * Sets the value of the defaultOrganization property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDefaultOrganization(String value) {
            this.defaultOrganization = value;
        }

        /**
         * Gets the value of the defaultPassword property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDefaultPassword() {
            return defaultPassword;
        }

        /**
         * Sets the value of the defaultPassword property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDefaultPassword(String value) {
            this.defaultPassword = value;
        }

        /**
         * Gets the value of the defaultKeyPairAlgorithm property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDefaultKeyPairAlgorithm() {
            return defaultKeyPairAlgorithm;
        }

        /**
         * Sets the value of the defaultKeyPairAlgorithm property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDefaultKeyPairAlgorithm(String value) {
            this.defaultKeyPairAlgorithm = value;
        }

        /**
         * Gets the value of the automaticRequest property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isAutomaticRequest() {
            return automaticRequest;
        }

        /**
         * Sets the value of the automaticRequest property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setAutomaticRequest(Boolean value) {
            this.automaticRequest = value;
        }

        /**
         * Gets the value of the automaticRenew property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isAutomaticRenew() {
            return automaticRenew;
        }

        /**
         * Sets the value of the automaticRenew property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setAutomaticRenew(Boolean value) {
            this.automaticRenew = value;
        }

        /**
         * Gets the value of the renewDaysBeforeExpiry property.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getRenewDaysBeforeExpiry() {
            return renewDaysBeforeExpiry;
        }

        /**
         * Sets the value of the renewDaysBeforeExpiry property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setRenewDaysBeforeExpiry(Integer value) {
            this.renewDaysBeforeExpiry = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"registryURL", "authentication", "downloadInterval"})
    public static class CallalorRegistry {

        // The value is kept as plain text. The schema type anyURI only affects the schema, and
        // nothing here parses or checks the URL.
        @XmlElement(name = "RegistryURL")
        @XmlSchemaType(name = "anyURI")
        protected String registryURL;
        // Authentication is required here, while it is optional in the database, proxy and mail
        // sections.
        @XmlElement(name = "Authentication", required = true)
        protected AuthenticationType authentication;
        @XmlElement(name = "DownloadInterval", required = true)
        protected DownloadIntervalType downloadInterval;
        @XmlAttribute(name = "RemotePartnerCreation")
        protected Boolean remotePartnerCreation;
        @XmlAttribute(name = "RegistryCleanUpEnabled")
        protected Boolean registryCleanUpEnabled;

        /**
         * Gets the value of the registryURL property.
         *
         */
        public String getRegistryURL() {
            return registryURL;
        }

        /**
         * Sets the value of the registryURL property.
         *
         */
        public void setRegistryURL(String value) {
            this.registryURL = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

        /**
         * Gets the value of the downloadInterval property.
         *
         */
        public DownloadIntervalType getDownloadInterval() {
            return downloadInterval;
        }

        /**
         * Sets the value of the downloadInterval property.
         *
         */
        public void setDownloadInterval(DownloadIntervalType value) {
            this.downloadInterval = value;
        }

        /**
         * Gets the value of the remotePartnerCreation property.
         *
         */
        public boolean isRemotePartnerCreation() {
            // A missing RemotePartnerCreation attribute reads as false, and RegistryCleanUpEnabled
            // below also defaults to false.
            if (remotePartnerCreation == null) {
                return false;
            } else {
                return remotePartnerCreation;
            }
        }

        /**
         * Sets the value of the remotePartnerCreation property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setRemotePartnerCreation(Boolean value) {
            this.remotePartnerCreation = value;
        }

        /**
         * Gets the value of the registryCleanUpEnabled property.
         *
         */
        public boolean isRegistryCleanUpEnabled() {
            if (registryCleanUpEnabled == null) {
                return false;
            } else {
                return registryCleanUpEnabled;
            }
        }

        /**
         * Sets the value of the registryCleanUpEnabled property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setRegistryCleanUpEnabled(Boolean value) {
            this.registryCleanUpEnabled = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"processingPipeline"})
    public static class ProcessingPipelines {

        // required only shapes the schema. A ProcessingPipelines element with no children gives an
        // empty list here, not an error, unless the unmarshaller validates against a schema.
        @XmlElement(name = "ProcessingPipeline", required = true)
        protected List<ProcessingPipelines.ProcessingPipeline> processingPipeline;

        /**
         * Gets the value of the processingPipeline property.
         *
         *
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the processingPipeline property.
         *
         *
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingPipelines.ProcessingPipeline }
         *
         *
         */
        public List<ProcessingPipelines.ProcessingPipeline> getProcessingPipeline() {
            // Created on first access, so the getter never returns null. Entries keep document
            // order.
            if (processingPipeline == null) {
                processingPipeline = new ArrayList<>();
            }
            return this.processingPipeline;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"inboundPipe", "outboundPipe"})
        public static class ProcessingPipeline {

            // Both pipes are required but arrive as null if the document leaves them out and is
            // not validated, so callers dereferencing them must check first.
            @XmlElement(name = "InboundPipe", required = true)
            protected ProcessingPipelines.ProcessingPipeline.InboundPipe inboundPipe;
            @XmlElement(name = "OutboundPipe", required = true)
            protected ProcessingPipelines.ProcessingPipeline.OutboundPipe outboundPipe;
            // The id attribute is optional and null when absent. Nothing here checks that ids are
            // unique across the pipelines in the list.
            @XmlAttribute(name = "id")
            protected String id;

            /**
             * Gets the value of the inboundPipe property.
             *
             */
            public ProcessingPipelines.ProcessingPipeline.InboundPipe getInboundPipe() {
                return inboundPipe;
            }

            /**
             * Sets the value of the inboundPipe property.
             *
             */
            public void setInboundPipe(ProcessingPipelines.ProcessingPipeline.InboundPipe value) {
                this.inboundPipe = value;
            }

            /**
             * Gets the value of the outboundPipe property.
             *
             */
            public ProcessingPipelines.ProcessingPipeline.OutboundPipe getOutboundPipe() {
                return outboundPipe;
            }

            /**
             * Sets the value of the outboundPipe property.
             *
             */
            public void setOutboundPipe(ProcessingPipelines.ProcessingPipeline.OutboundPipe value) {
                this.outboundPipe = value;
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
            @XmlType(name = "", propOrder = {"filterClass"})
            public static class InboundPipe {

                // The class names are kept as plain strings in the order they appear in the
                // document. Nothing here loads or checks them, and a required element that is
                // missing yields an empty list when the document is not validated.
                @XmlElement(name = "FilterClass", required = true)
                protected List<String> filterClass;

                /**
                 * Gets the value of the filterClass property.
                 *
                 *
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the filterClass property.
                 *
                 *
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 *
                 *
                 */
                public List<String> getFilterClass() {
                    if (filterClass == null) {
                        filterClass = new ArrayList<>();
                    }
                    return this.filterClass;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"filterClass"})
            public static class OutboundPipe {

                // Same shape as InboundPipe but a separate class. A change to one does not carry
                // over to the other.
                @XmlElement(name = "FilterClass", required = true)
                protected List<String> filterClass;

                /**
                 * Gets the value of the filterClass property.
                 *
                 *
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the filterClass property.
                 *
                 *
                 * Objects of the following type(s) are allowed in the list
                 * {@link String }
                 *
                 *
                 */
                public List<String> getFilterClass() {
                    if (filterClass == null) {
                        filterClass = new ArrayList<>();
                    }
                    return this.filterClass;
                }

            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"proxyHost", "proxyPort", "ntDomain", "authentication", "bypassList"})
    public static class ProxyConfig {

        @XmlElement(name = "ProxyHost", required = true)
        protected String proxyHost;
        @XmlElement(name = "ProxyPort")
        protected int proxyPort;
        @XmlElement(name = "NTDomain")
        protected String ntDomain;
        @XmlElement(name = "Authentication")
        protected AuthenticationType authentication;
        @XmlElement(name = "BypassList")
        protected ProxyConfig.BypassList bypassList;

        /**
         * Gets the value of the proxyHost property.
         *
         */
        public String getProxyHost() {
            return proxyHost;
        }

        /**
         * Sets the value of the proxyHost property.
         *
         */
        public void setProxyHost(String value) {
            this.proxyHost = value;
        }

        /**
         * Gets the value of the proxyPort property.
         *
         */
        public int getProxyPort() {
            return proxyPort;
        }

        /**
         * Sets the value of the proxyPort property.
         *
         */
        public void setProxyPort(int value) {
            this.proxyPort = value;
        }

        /**
         * Gets the value of the ntDomain property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getNTDomain() {
            return ntDomain;
        }

        /**
         * Sets the value of the ntDomain property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setNTDomain(String value) {
            this.ntDomain = value;
        }

        /**
         * Gets the value of the authentication property.
         *
         */
        public AuthenticationType getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         *
         */
        public void setAuthentication(AuthenticationType value) {
            this.authentication = value;
        }

        /**
         * Gets the value of the bypassList property.
         *
         */
        public ProxyConfig.BypassList getBypassList() {
            return bypassList;
        }

        /**
         * Sets the value of the bypassList property.
         *
         */
        public void setBypassList(ProxyConfig.BypassList value) {
            this.bypassList = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"bypassHost"})
        public static class BypassList {

            // BypassList is optional, and so are its entries. A BypassList element with no hosts
            // gives an empty list, and hosts are kept as plain strings in document order.
            @XmlElement(name = "BypassHost")
            protected List<String> bypassHost;

            /**
             * Gets the value of the bypassHost property.
             *
             *
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the bypassHost property.
             *
             *
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             */
            public List<String> getBypassHost() {
                // Created on first access, so the getter never returns null. An unset list and an
                // empty list both marshal to no BypassHost elements.
                if (bypassHost == null) {
                    bypassHost = new ArrayList<>();
                }
                return this.bypassHost;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class XpListener {

        /**
         * All five attributes are optional and none has a default in the field. An empty
         * XpListener element therefore reads through the getters as host localhost, port 9000, ssl
         * true, dataConnectionCount 3 and enabled true, while all five fields stay null and marshal
         * back as an empty element.
         */
        @XmlAttribute(name = "host")
        protected String host;
        @XmlAttribute(name = "port")
        protected Integer port;
        @XmlAttribute(name = "ssl")
        protected Boolean ssl;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        @XmlAttribute(name = "dataConnectionCount")
        protected Integer dataConnectionCount;

        /**
         * Gets the value of the host property.
         *
         */
        public String getHost() {
            if (host == null) {
                // A missing host attribute reads as "localhost". Passing null to setHost restores
                // this default instead of clearing the value, and the attribute stays out of the
                // marshalled XML.
                return "localhost";
            } else {
                return host;
            }
        }

        /**
         * Sets the value of the host property.
         *
         */
        public void setHost(String value) {
            this.host = value;
        }

        /**
         * Gets the value of the port property.
         *
         */
        public int getPort() {
            if (port == null) {
                // A missing port attribute reads as 9000. The getter returns a primitive int, so
                // callers never see the null, but they also cannot tell an explicit 9000 from an
                // absent attribute.
                return 9000;
            } else {
                return port;
            }
        }

        /**
         * Sets the value of the port property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setPort(Integer value) {
            this.port = value;
        }

        /**
         * Gets the value of the ssl property.
         *
         */
        public boolean isSsl() {
            if (ssl == null) {
                // A missing ssl attribute reads as true, so the listener is on SSL unless the
                // attribute is set to false.
                return true;
            } else {
                return ssl;
            }
        }

        /**
         * Sets the value of the ssl property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setSsl(Boolean value) {
            this.ssl = value;
        }

        /**
         * Gets the value of the dataConnectionCount property.
         *
         */
        public int getDataConnectionCount() {
            if (dataConnectionCount == null) {
                // A missing dataConnectionCount reads as 3. Nothing here limits the range of an
                // explicit value, so 0 or a negative number passes through unchanged.
                return 3;
            } else {
                return dataConnectionCount;
            }
        }

        /**
         * Sets the value of the dataConnectionCount property.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setDataConnectionCount(Integer value) {
            this.dataConnectionCount = value;
        }

        public boolean isEnabled() {
            // A missing enabled attribute reads as true.
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }



    /**
     * <p>Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"proxyHost", "proxyPort"})
    public static class LdapProxyConfig {

        @XmlElement(name = "ProxyHost", required = true)
        protected String proxyHost;
        @XmlElement(name = "ProxyPort")
        protected int proxyPort;

        /**
         * Gets the value of the proxyHost property.
         *
         */
        public String getProxyHost() {
            return proxyHost;
        }

        /**
         * Sets the value of the proxyHost property.
         *
         */
        public void setProxyHost(String value) {
            this.proxyHost = value;
        }

        /**
         * Gets the value of the proxyPort property.
         *
         */
        public int getProxyPort() {
            return proxyPort;
        }

        /**
         * Sets the value of the proxyPort property.
         *
         */
        public void setProxyPort(int value) {
            this.proxyPort = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * Settings of the JSON web tokens of the REST API. Every attribute is optional and null when
     * absent.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AuthenticationToken {

        // Encrypted signing secret.
        @XmlAttribute(name = "secret")
        protected String secret;
        @XmlAttribute(name = "randomSecretAtRestart")
        protected Boolean randomSecretAtRestart;
        // Token lifetime in seconds.
        @XmlAttribute(name = "expiration")
        protected Long expiration;
        @XmlAttribute(name = "ignoreIpAddress")
        protected Boolean ignoreIpAddress;

        public String getSecret() {
            return secret;
        }

        public void setSecret(String value) {
            this.secret = value;
        }

        public Boolean isRandomSecretAtRestart() {
            return randomSecretAtRestart;
        }

        public void setRandomSecretAtRestart(Boolean value) {
            this.randomSecretAtRestart = value;
        }

        public Long getExpiration() {
            return expiration;
        }

        public void setExpiration(Long value) {
            this.expiration = value;
        }

        public Boolean isIgnoreIpAddress() {
            return ignoreIpAddress;
        }

        public void setIgnoreIpAddress(Boolean value) {
            this.ignoreIpAddress = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * Name, environment and colour shift the user interface shows for this messenger. Every
     * element is optional and null when absent.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"messengerName", "environment", "colorAdjustment"})
    public static class Display {

        @XmlElement(name = "MessengerName")
        protected String messengerName;
        @XmlElement(name = "Environment")
        @XmlSchemaType(name = "string")
        protected EnvironmentType environment;
        @XmlElement(name = "ColorAdjustment")
        protected Integer colorAdjustment;

        public String getMessengerName() {
            return messengerName;
        }

        public void setMessengerName(String value) {
            this.messengerName = value;
        }

        public EnvironmentType getEnvironment() {
            return environment;
        }

        public void setEnvironment(EnvironmentType value) {
            this.environment = value;
        }

        public Integer getColorAdjustment() {
            return colorAdjustment;
        }

        public void setColorAdjustment(Integer value) {
            this.colorAdjustment = value;
        }

    }

}
