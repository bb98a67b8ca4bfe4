package de.seldadex.xmlpipe.config.privatepartneragreement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The rule group for one sender and receiver pair. Nothing here stops two groups with the same
 * pair from appearing in PrivateCollaborationAgreement's list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RulesType", propOrder = {
    "rule"
})
public class RulesType {

    @XmlElement(name = "Rule")
    protected List<RuleType> rule;
    // required only marks the schema. Without validation an absent attribute leaves these fields
    // null.
    @XmlAttribute(name = "SenderRefId", required = true)
    protected String senderRefId;
    @XmlAttribute(name = "ReceiverRefId", required = true)
    protected String receiverRefId;

    /**
     * Gets the value of the rule property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rule property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRule().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RuleType }
     *
     *
     */
    public List<RuleType> getRule() {
        // Never returns null. An empty group marshals with no Rule elements.
        if (rule == null) {
            rule = new ArrayList<>();
        }
        return this.rule;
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

}
