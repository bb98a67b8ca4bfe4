/*
 * Holds one PrivateCollaborationAgreement XML document as a JAXB-bound object: a required default
 * adapter id, repeated Rules and XmlModification entries, a set of optional AS4 certificate-update
 * and certificate-rollover values, and two attributes on the root element. JAXB fills and reads
 * the fields directly, so the getters and setters only serve Java callers. The two list getters
 * create their list on first use and hand out the live list, which is how callers add entries.
 * Every optional value is a nullable wrapper or String, so an absent element reads back as null.
 */
package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * FIELD access makes JAXB bind the protected fields themselves and bypass the accessors, so logic
 * added to a setter would not run during unmarshalling. propOrder fixes the order of child
 * elements on output and must name every element field; a new element field left out of it makes
 * JAXB context creation fail.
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
    "as4CertUpdateInitiator",
    "as4CertUpdatePartnerTimestamp",
    "as4OwnEncryptionCertID",
    "as4OwnEncryptionCertSince",
    "as4OwnEncryptionCertPredecessorID",
    "as4OwnEncryptionCertPredecessorUntil",
    "as4PartnerSigningCertID",
    "as4PartnerSigningCertSince",
    "as4PartnerSigningCertPredecessorID",
    "as4PartnerSigningCertPredecessorUntil"
})
@XmlRootElement(name = "PrivateCollaborationAgreement")
public class PrivateCollaborationAgreement {

    // required = true marks the element as mandatory in schema terms only; unmarshalling without
    // schema validation still accepts a document that lacks it and leaves the field null.
    @XmlElement(name = "DefaultAdapterId", required = true)
    protected String defaultAdapterId;
    // Each repeated Rules element becomes one RulesType entry, kept in document order; the field
    // stays null until JAXB sees one or getRules is called.
    @XmlElement(name = "Rules")
    protected List<RulesType> rules;
    @XmlElement(name = "XmlModification")
    protected List<XmlModificationType> xmlModification;
    // A Boolean wrapper rather than boolean, so an absent element reads as null, which is distinct
    // from an explicit false.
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
    // This and the other date-like values below are kept as raw Strings; nothing here parses or
    // checks their format, so comparing or ordering them is left to the caller.
    @XmlElement(name = "AS4CertUpdateActivateBy")
    protected String as4CertUpdateActivateBy;
    @XmlElement(name = "AS4CertUpdateInitiator")
    protected String as4CertUpdateInitiator;
    @XmlElement(name = "AS4CertUpdatePartnerTimestamp")
    protected String as4CertUpdatePartnerTimestamp;
    @XmlElement(name = "AS4OwnEncryptionCertID")
    protected String as4OwnEncryptionCertID;
    @XmlElement(name = "AS4OwnEncryptionCertSince")
    protected String as4OwnEncryptionCertSince;
    @XmlElement(name = "AS4OwnEncryptionCertPredecessorID")
    protected String as4OwnEncryptionCertPredecessorID;
    @XmlElement(name = "AS4OwnEncryptionCertPredecessorUntil")
    protected String as4OwnEncryptionCertPredecessorUntil;
    @XmlElement(name = "AS4PartnerSigningCertID")
    protected String as4PartnerSigningCertID;
    @XmlElement(name = "AS4PartnerSigningCertSince")
    protected String as4PartnerSigningCertSince;
    @XmlElement(name = "AS4PartnerSigningCertPredecessorID")
    protected String as4PartnerSigningCertPredecessorID;
    @XmlElement(name = "AS4PartnerSigningCertPredecessorUntil")
    protected String as4PartnerSigningCertPredecessorUntil;
    // TemplateId and id are attributes of the root element rather than child elements, which is
    // why propOrder does not list them.
    @XmlAttribute(name = "TemplateId")
    protected String templateId;
    @XmlAttribute(name = "id")
    protected String id;

    public String getDefaultAdapterId() {
        return defaultAdapterId;
    }

    public void setDefaultAdapterId(String value) {
        this.defaultAdapterId = value;
    }

    // Creates the list lazily so callers never get null; with no setter, entries are added or
    // removed on the returned live list, and those changes are what gets marshalled. An empty list
    // produces no Rules elements at all.
    public List<RulesType> getRules() {
        if (rules == null) {
            rules = new ArrayList<>();
        }
        return this.rules;
    }

    // Follows the same lazy pattern as getRules, backing the repeated XmlModification elements.
    public List<XmlModificationType> getXmlModification() {
        if (xmlModification == null) {
            xmlModification = new ArrayList<>();
        }
        return this.xmlModification;
    }

    // Returns the wrapper unchanged, so a caller writing if (isPingAllEnabled()) gets a
    // NullPointerException instead of false when the element was absent.
    public Boolean isPingAllEnabled() {
        return pingAllEnabled;
    }

    public void setPingAllEnabled(Boolean value) {
        this.pingAllEnabled = value;
    }

    public String getAS4UpdatedAgreementRef() {
        return as4UpdatedAgreementRef;
    }

    public void setAS4UpdatedAgreementRef(String value) {
        this.as4UpdatedAgreementRef = value;
    }

    public String getAS4UpdatedAgreementRefType() {
        return as4UpdatedAgreementRefType;
    }

    public void setAS4UpdatedAgreementRefType(String value) {
        this.as4UpdatedAgreementRefType = value;
    }

    public String getAS4CertUpdateID() {
        return as4CertUpdateID;
    }

    public void setAS4CertUpdateID(String value) {
        this.as4CertUpdateID = value;
    }

    // The outbound and inbound test results are stored independently; nothing here combines them
    // or requires both to be set.
    public Boolean isAS4UpdatedAgreementOutboundTestSuccessful() {
        return as4UpdatedAgreementOutboundTestSuccessful;
    }

    public void setAS4UpdatedAgreementOutboundTestSuccessful(Boolean value) {
        this.as4UpdatedAgreementOutboundTestSuccessful = value;
    }

    public Boolean isAS4UpdatedAgreementInboundTestSuccessful() {
        return as4UpdatedAgreementInboundTestSuccessful;
    }

    public void setAS4UpdatedAgreementInboundTestSuccessful(Boolean value) {
        this.as4UpdatedAgreementInboundTestSuccessful = value;
    }

    public Boolean isAS4CertificateUpdateTestServiceEnabled() {
        return as4CertificateUpdateTestServiceEnabled;
    }

    public void setAS4CertificateUpdateTestServiceEnabled(Boolean value) {
        this.as4CertificateUpdateTestServiceEnabled = value;
    }

    public String getAS4CertUpdateActivateBy() {
        return as4CertUpdateActivateBy;
    }

    public void setAS4CertUpdateActivateBy(String value) {
        this.as4CertUpdateActivateBy = value;
    }

    public String getAS4CertUpdateInitiator() {
        return as4CertUpdateInitiator;
    }

    public void setAS4CertUpdateInitiator(String value) {
        this.as4CertUpdateInitiator = value;
    }

    public String getAS4CertUpdatePartnerTimestamp() {
        return as4CertUpdatePartnerTimestamp;
    }

    public void setAS4CertUpdatePartnerTimestamp(String value) {
        this.as4CertUpdatePartnerTimestamp = value;
    }

    public String getAS4OwnEncryptionCertID() {
        return as4OwnEncryptionCertID;
    }

    public void setAS4OwnEncryptionCertID(String value) {
        this.as4OwnEncryptionCertID = value;
    }

    public String getAS4OwnEncryptionCertSince() {
        return as4OwnEncryptionCertSince;
    }

    public void setAS4OwnEncryptionCertSince(String value) {
        this.as4OwnEncryptionCertSince = value;
    }

    // The accessor order here differs from propOrder; only propOrder decides the order of elements
    // in the XML.
    public String getAS4PartnerSigningCertID() {
        return as4PartnerSigningCertID;
    }

    public void setAS4PartnerSigningCertID(String value) {
        this.as4PartnerSigningCertID = value;
    }

    public String getAS4PartnerSigningCertSince() {
        return as4PartnerSigningCertSince;
    }

    public void setAS4PartnerSigningCertSince(String value) {
        this.as4PartnerSigningCertSince = value;
    }

    public String getAS4OwnEncryptionCertPredecessorID() {
        return as4OwnEncryptionCertPredecessorID;
    }

    public void setAS4OwnEncryptionCertPredecessorID(String value) {
        this.as4OwnEncryptionCertPredecessorID = value;
    }

    public String getAS4OwnEncryptionCertPredecessorUntil() {
        return as4OwnEncryptionCertPredecessorUntil;
    }

    public void setAS4OwnEncryptionCertPredecessorUntil(String value) {
        this.as4OwnEncryptionCertPredecessorUntil = value;
    }

    public String getAS4PartnerSigningCertPredecessorID() {
        return as4PartnerSigningCertPredecessorID;
    }

    public void setAS4PartnerSigningCertPredecessorID(String value) {
        this.as4PartnerSigningCertPredecessorID = value;
    }

    public String getAS4PartnerSigningCertPredecessorUntil() {
        return as4PartnerSigningCertPredecessorUntil;
    }

    public void setAS4PartnerSigningCertPredecessorUntil(String value) {
        this.as4PartnerSigningCertPredecessorUntil = value;
    }

    // Setting TemplateId to null makes JAXB omit the attribute when marshalling.
    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String value) {
        this.templateId = value;
    }

    public String getId() {
        return id;
    }

    // A null id likewise drops the id attribute from the output.
    public void setId(String value) {
        this.id = value;
    }

}
