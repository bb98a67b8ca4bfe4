package de.seldadex.xmlpipe.jaxb.as4;


import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for CollaborationInfo complex type ({http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/}, ebMS 3.0 core header).
 *
 * <p>Agreement, service, action and conversation of a user message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CollaborationInfo", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", propOrder = {"agreementRef", "service", "action", "conversationId"})
public class CollaborationInfo {

    @XmlElement(name = "AgreementRef", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/")
    protected AgreementRef agreementRef;
    @XmlElement(name = "Service", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", required = true)
    protected Service service;
    @XmlElement(name = "Action", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String action;
    @XmlElement(name = "ConversationId", namespace = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String conversationId;

    /**
     * Gets the value of the agreementRef property.
     *
     * @return possible object is {@link AgreementRef }
     */
    public AgreementRef getAgreementRef() {
        return agreementRef;
    }

    /**
     * Sets the value of the agreementRef property.
     *
     * @param value allowed object is {@link AgreementRef }
     */
    public void setAgreementRef(AgreementRef value) {
        this.agreementRef = value;
    }

    /**
     * Gets the value of the service property.
     *
     * @return possible object is {@link Service }
     */
    public Service getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     *
     * @param value allowed object is {@link Service }
     */
    public void setService(Service value) {
        this.service = value;
    }

    /**
     * Gets the value of the action property.
     *
     * @return possible object is {@link String }
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value allowed object is {@link String }
     */
    public void setAction(String value) {
        this.action = value;
    }

    /**
     * Gets the value of the conversationId property.
     *
     * @return possible object is {@link String }
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * Sets the value of the conversationId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setConversationId(String value) {
        this.conversationId = value;
    }

}
