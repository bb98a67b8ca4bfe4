package de.seldadex.xmlpipe.config.privatepartneragreement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element of the agreement. Each propOrder entry must name an existing field, or JAXB context
 * creation fails, so rename both together. Field access means the accessor defaults below do not
 * affect what JAXB writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "defaultAdapterId",
    "rules",
    "xmlModification",
    "pingAllEnabled",
    "as4UpdatedAgreementRef",
    "as4UpdatedAgreementRefType",
    "as4CertUpdateID",
    "as4UpdatedAgreementOutboundTestSuccessful",
    "as4UpdatedAgreementInboundTestSuccessful",
    "as4CertificateUpdateTestServiceEnabled",
    "as4CertUpdateActivateBy",
    "as4CertUpdateInitiator"
})
@XmlRootElement(name = "PrivateCollaborationAgreement")
public class PrivateCollaborationAgreement {

    // required only marks the schema. Unmarshalling without validation does not enforce it, so
    // this can still be null.
    @XmlElement(name = "DefaultAdapterId", required = true)
    protected String defaultAdapterId;
    // Both lists stay null until a getter or unmarshalling fills them. A null list and an empty
    // list both marshal to no element at all.
    @XmlElement(name = "Rules")
    protected List<RulesType> rules;
    @XmlElement(name = "XmlModification")
    protected List<XmlModificationType> xmlModification;
    // Boolean wrappers keep an absent element (null) apart from false.
    @XmlElement(name = "PingAllEnabled")
    protected Boolean pingAllEnabled;
    @XmlElement(name = "AS4UpdatedAgreementRef")
    protected String as4UpdatedAgreementRef;
    @XmlElement(name = "AS4UpdatedAgreementRefType")
    protected String as4UpdatedAgreementRefType;
    @XmlElement(name = "AS4CertUpdateID")
    protected String as4CertUpdateID;
    @XmlElement(name = "AS4UpdatedAgreementOutboundTestSuccessful")
    protected Boolean as4UpdatedAgreementOutboundTestSuccessful;
    @XmlElement(name = "AS4UpdatedAgreementInboundTestSuccessful")
    protected Boolean as4UpdatedAgreementInboundTestSuccessful;
    @XmlElement(name = "AS4CertificateUpdateTestServiceEnabled")
    protected Boolean as4CertificateUpdateTestServiceEnabled;
    // Held as free text. JAXB applies no format check, so any string read here must be parsed and
    // checked by the caller.
    @XmlElement(name = "AS4CertUpdateActivateBy")
    protected String as4CertUpdateActivateBy;
    @XmlElement(name = "AS4CertUpdateInitiator")
    protected String as4CertUpdateInitiator;

    public String getDefaultAdapterId() {
        return defaultAdapterId;
    }

    public void setDefaultAdapterId(String value) {
        this.defaultAdapterId = value;
    }

    /**
     * Gets the value of the rules property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rules property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRules().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RulesType }
     *
     *
     */
    public List<RulesType> getRules() {
        // Lazy creation means this never returns null. Callers may add to the result without a
        // null check.
        if (rules == null) {
            rules = new ArrayList<>();
        }
        return this.rules;
    }

    /**
     * Gets the value of the xmlModification property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xmlModification property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getXmlModification().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlModificationType }
     *
     *
     */
    public List<XmlModificationType> getXmlModification() {
        if (xmlModification == null) {
            xmlModification = new ArrayList<>();
        }
        return this.xmlModification;
    }

    /**
     * Gets the value of the pingAllEnabled property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isPingAllEnabled() {
        // Returns null when the element was absent. Unboxing straight into a boolean then throws
        // NullPointerException, unlike EmailNotification.isWithAttachment, which defaults to
        // false.
        return pingAllEnabled;
    }

    /**
     * Sets the value of the pingAllEnabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setPingAllEnabled(Boolean value) {
        this.pingAllEnabled = value;
    }

    /**
     * Gets the value of the as4UpdatedAgreementRef property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAS4UpdatedAgreementRef() {
        return as4UpdatedAgreementRef;
    }

    /**
     * Sets the value of the as4UpdatedAgreementRef property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAS4UpdatedAgreementRef(String value) {
        this.as4UpdatedAgreementRef = value;
    }

    /**
     * Gets the value of the as4UpdatedAgreementRefType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAS4UpdatedAgreementRefType() {
        return as4UpdatedAgreementRefType;
    }

    /**
     * Sets the value of the as4UpdatedAgreementRefType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAS4UpdatedAgreementRefType(String value) {
        this.as4UpdatedAgreementRefType = value;
    }

    /**
     * Gets the value of the as4CertUpdateID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAS4CertUpdateID() {
        return as4CertUpdateID;
    }

    /**
     * Sets the value of the as4CertUpdateID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAS4CertUpdateID(String value) {
        this.as4CertUpdateID = value;
    }

    /**
     * Gets the value of the as4UpdatedAgreementOutboundTestSuccessful property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isAS4UpdatedAgreementOutboundTestSuccessful() {
        // Null when absent, like the other Boolean getters of this class. Treat null explicitly
        // before unboxing.
        return as4UpdatedAgreementOutboundTestSuccessful;
    }

    /**
     * Sets the value of the as4UpdatedAgreementOutboundTestSuccessful property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setAS4UpdatedAgreementOutboundTestSuccessful(Boolean value) {
        this.as4UpdatedAgreementOutboundTestSuccessful = value;
    }

    /**
     * Gets the value of the as4UpdatedAgreementInboundTestSuccessful property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isAS4UpdatedAgreementInboundTestSuccessful() {
        return as4UpdatedAgreementInboundTestSuccessful;
    }

    /**
     * Sets the value of the as4UpdatedAgreementInboundTestSuccessful property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setAS4UpdatedAgreementInboundTestSuccessful(Boolean value) {
        this.as4UpdatedAgreementInboundTestSuccessful = value;
    }

    /**
     * Gets the value of the as4CertificateUpdateTestServiceEnabled property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isAS4CertificateUpdateTestServiceEnabled() {
        return as4CertificateUpdateTestServiceEnabled;
    }

    /**
     * Sets the value of the as4CertificateUpdateTestServiceEnabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setAS4CertificateUpdateTestServiceEnabled(Boolean value) {
        this.as4CertificateUpdateTestServiceEnabled = value;
    }

    /**
     * Gets the value of the as4CertUpdateActivateBy property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAS4CertUpdateActivateBy() {
        return as4CertUpdateActivateBy;
    }

    /**
     * Sets the value of the as4CertUpdateActivateBy property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAS4CertUpdateActivateBy(String value) {
        this.as4CertUpdateActivateBy = value;
    }

    /**
     * Gets the value of the as4CertUpdateInitiator property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAS4CertUpdateInitiator() {
        return as4CertUpdateInitiator;
    }

    /**
     * Sets the value of the as4CertUpdateInitiator property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAS4CertUpdateInitiator(String value) {
        this.as4CertUpdateInitiator = value;
    }

}
