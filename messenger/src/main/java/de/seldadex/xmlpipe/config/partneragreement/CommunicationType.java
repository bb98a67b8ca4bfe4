package de.seldadex.xmlpipe.config.partneragreement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CommunicationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommunicationType", propOrder = {
    "pipeline",
    "packaging",
    "transport"
})
public class CommunicationType {

    // Pipeline, Packaging and Transport are each a single element. They stay null when absent,
    // since required is not checked during unmarshalling without a schema.
    @XmlElement(name = "Pipeline", required = true)
    protected CommunicationType.Pipeline pipeline;
    @XmlElement(name = "Packaging", required = true)
    protected CommunicationType.Packaging packaging;
    @XmlElement(name = "Transport", required = true)
    protected CommunicationType.Transport transport;
    // Attribute names here start with a capital letter, unlike the lowercase id attributes of the
    // nested classes; the XML must match exactly.
    @XmlAttribute(name = "SenderRefId", required = true)
    protected String senderRefId;
    // Plain strings; nothing here resolves them to a Partner or checks that they differ.
    @XmlAttribute(name = "ReceiverRefId", required = true)
    protected String receiverRefId;

    /**
     * Gets the value of the pipeline property.
     * 
     * @return
     *     possible object is
     *     {@link CommunicationType.Pipeline }
     *     
     */
    public CommunicationType.Pipeline getPipeline() {
        return pipeline;
    }

    /**
     * Sets the value of the pipeline property.
     * 
     * @param value
     *     allowed object is
     *     {@link CommunicationType.Pipeline }
     *     
     */
    public void setPipeline(CommunicationType.Pipeline value) {
        this.pipeline = value;
    }

    /**
     * Gets the value of the packaging property.
     * 
     * @return
     *     possible object is
     *     {@link CommunicationType.Packaging }
     *     
     */
    public CommunicationType.Packaging getPackaging() {
        return packaging;
    }

    /**
     * Sets the value of the packaging property.
     * 
     * @param value
     *     allowed object is
     *     {@link CommunicationType.Packaging }
     *     
     */
    public void setPackaging(CommunicationType.Packaging value) {
        this.packaging = value;
    }

    /**
     * Gets the value of the transport property.
     * 
     * @return
     *     possible object is
     *     {@link CommunicationType.Transport }
     *     
     */
    public CommunicationType.Transport getTransport() {
        return transport;
    }

    /**
     * Sets the value of the transport property.
     * 
     * @param value
     *     allowed object is
     *     {@link CommunicationType.Transport }
     *     
     */
    public void setTransport(CommunicationType.Transport value) {
        this.transport = value;
    }

    /**
     * Gets the value of the senderRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSenderRefId() {
        return senderRefId;
    }

    /**
     * Sets the value of the senderRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSenderRefId(String value) {
        this.senderRefId = value;
    }

    /**
     * Gets the value of the receiverRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReceiverRefId() {
        return receiverRefId;
    }

    /**
     * Sets the value of the receiverRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReceiverRefId(String value) {
        this.receiverRefId = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "option"
    })
    public static class Packaging {

        // Packaging and Pipeline have the same shape, an Option list and an id, but they are
        // distinct classes and cannot stand in for each other.
        @XmlElement(name = "Option")
        protected List<OptionType> option;
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the option property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the option property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOption().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link OptionType }
         * 
         * 
         */
        public List<OptionType> getOption() {
            // Never null after this call. No Option elements read as an empty list, and the live
            // list is returned.
            if (option == null) {
                option = new ArrayList<OptionType>();
            }
            return this.option;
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

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "option"
    })
    public static class Pipeline {

        @XmlElement(name = "Option")
        protected List<OptionType> option;
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the option property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the option property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOption().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link OptionType }
         * 
         * 
         */
        public List<OptionType> getOption() {
            if (option == null) {
                option = new ArrayList<OptionType>();
            }
            return this.option;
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

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "url",
        "fallbackURL",
        "numberOfRetries",
        "retryInterval",
        "numberOfParallelDeliveries",
        "option",
        "authentication"
    })
    public static class Transport {

        // url and fallbackURL are both required elements, held as plain strings and not parsed as
        // URLs.
        @XmlElement(name = "URL", required = true)
        protected String url;
        @XmlElement(name = "FallbackURL", required = true)
        protected String fallbackURL;
        // A primitive int: a missing NumberOfRetries reads as 0, the same as an explicit 0.
        @XmlElement(name = "NumberOfRetries")
        protected int numberOfRetries;
        // A repeated element, kept in document order; each entry is an Integer.
        @XmlElement(name = "RetryInterval", type = Integer.class)
        protected List<Integer> retryInterval;
        // An Integer, unlike numberOfRetries, so an absent element stays null and can be told
        // apart from 0.
        @XmlElement(name = "NumberOfParallelDeliveries")
        protected Integer numberOfParallelDeliveries;
        @XmlElement(name = "Option")
        protected List<OptionType> option;
        // Optional; null when the transport carries no credentials.
        @XmlElement(name = "Authentication")
        protected CommunicationType.Transport.Authentication authentication;
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the url property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getURL() {
            // The accessor keeps the element's capitals, getURL, while the field is named url.
            return url;
        }

        /**
         * Sets the value of the url property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setURL(String value) {
            this.url = value;
        }

        /**
         * Gets the value of the fallbackURL property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFallbackURL() {
            return fallbackURL;
        }

        /**
         * Sets the value of the fallbackURL property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFallbackURL(String value) {
            // Stored as given; nothing here checks that it differs from the main URL.
            this.fallbackURL = value;
        }

        /**
         * Gets the value of the numberOfRetries property.
         * 
         */
        public int getNumberOfRetries() {
            // Returns 0 both for a new object and for a document without the element.
            return numberOfRetries;
        }

        /**
         * Sets the value of the numberOfRetries property.
         * 
         */
        public void setNumberOfRetries(int value) {
            // Any int is accepted, including negative values.
            this.numberOfRetries = value;
        }

        /**
         * Gets the value of the retryInterval property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the retryInterval property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRetryInterval().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Integer }
         * 
         * 
         */
        public List<Integer> getRetryInterval() {
            // Created on first access, so this never returns null. The returned list is the stored
            // one, so adding intervals changes this transport.
            if (retryInterval == null) {
                retryInterval = new ArrayList<Integer>();
            }
            return this.retryInterval;
        }

        /**
         * Gets the value of the numberOfParallelDeliveries property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getNumberOfParallelDeliveries() {
            // May be null; callers must handle null before unboxing to int.
            return numberOfParallelDeliveries;
        }

        /**
         * Sets the value of the numberOfParallelDeliveries property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setNumberOfParallelDeliveries(Integer value) {
            // Passing null clears the setting back to absent.
            this.numberOfParallelDeliveries = value;
        }

        /**
         * Gets the value of the option property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the option property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOption().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link OptionType }
         * 
         * 
         */
        public List<OptionType> getOption() {
            // The transport's options are a separate list from those of Pipeline and Packaging.
            if (option == null) {
                option = new ArrayList<OptionType>();
            }
            return this.option;
        }

        /**
         * Gets the value of the authentication property.
         * 
         * @return
         *     possible object is
         *     {@link CommunicationType.Transport.Authentication }
         *     
         */
        public CommunicationType.Transport.Authentication getAuthentication() {
            // Null when the Authentication element is absent.
            return authentication;
        }

        /**
         * Sets the value of the authentication property.
         * 
         * @param value
         *     allowed object is
         *     {@link CommunicationType.Transport.Authentication }
         *     
         */
        public void setAuthentication(CommunicationType.Transport.Authentication value) {
            this.authentication = value;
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
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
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
            "user",
            "password"
        })
        public static class Authentication {

            @XmlElement(name = "User", required = true)
            protected String user;
            // Declared as base64Binary in XML and held here as the decoded bytes; JAXB converts in
            // both directions.
            @XmlElement(name = "Password", required = true)
            protected byte[] password;

            /**
             * Gets the value of the user property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getUser() {
                return user;
            }

            /**
             * Sets the value of the user property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setUser(String value) {
                this.user = value;
            }

            /**
             * Gets the value of the password property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getPassword() {
                // Returns the stored array itself, not a copy, so writing into it changes this
                // object.
                return password;
            }

            /**
             * Sets the value of the password property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setPassword(byte[] value) {
                // Keeps the caller's array rather than a copy; later changes to that array show up
                // here.
                this.password = value;
            }

        }

    }

}
