package de.seldadex.xmlpipe.config.privatepartneragreement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * A Trigger with optional Action and EmailNotification. id is an attribute, so it is left out of
 * propOrder, which lists only child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RuleType", propOrder = {
    "trigger",
    "action",
    "emailNotification"
})
public class RuleType {

    // required only marks the schema. Without validation a rule lacking Trigger unmarshals with
    // this field null.
    @XmlElement(name = "Trigger", required = true)
    protected RuleType.Trigger trigger;
    @XmlElement(name = "Action")
    protected RuleType.Action action;
    @XmlElement(name = "EmailNotification")
    protected RuleType.EmailNotification emailNotification;
    // Integer, so an absent id is null. Unboxing into int throws NullPointerException.
    @XmlAttribute(name = "id")
    protected Integer id;

    /**
     * Gets the value of the trigger property.
     *
     * @return
     *     possible object is
     *     {@link RuleType.Trigger }
     *
     */
    public RuleType.Trigger getTrigger() {
        return trigger;
    }

    /**
     * Sets the value of the trigger property.
     *
     * @param value
     *     allowed object is
     *     {@link RuleType.Trigger }
     *
     */
    public void setTrigger(RuleType.Trigger value) {
        this.trigger = value;
    }

    /**
     * Gets the value of the action property.
     *
     * @return
     *     possible object is
     *     {@link RuleType.Action }
     *
     */
    public RuleType.Action getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     *
     * @param value
     *     allowed object is
     *     {@link RuleType.Action }
     *
     */
    public void setAction(RuleType.Action value) {
        this.action = value;
    }

    /**
     * Gets the value of the emailNotification property.
     *
     * @return
     *     possible object is
     *     {@link RuleType.EmailNotification }
     *
     */
    public RuleType.EmailNotification getEmailNotification() {
        return emailNotification;
    }

    /**
     * Sets the value of the emailNotification property.
     *
     * @param value
     *     allowed object is
     *     {@link RuleType.EmailNotification }
     *
     */
    public void setEmailNotification(RuleType.EmailNotification value) {
        this.emailNotification = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setId(Integer value) {
        this.id = value;
    }


    // The element text maps to value and its type attribute to type. A class with @XmlValue may
    // carry attributes but no child elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class Action {

        @XmlValue
        protected String value;
        // Free string with no check against a fixed set of values.
        @XmlAttribute(name = "type")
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


    // Recipient, attachment flag and an ordered list of subject parts. Entries keep their document
    // order in the list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "subjectElement"
    })
    public static class EmailNotification {

        @XmlElement(name = "SubjectElement")
        protected List<NotificationSubjectElementType> subjectElement;
        // One attribute string. No address parsing or validation happens here.
        @XmlAttribute(name = "email")
        protected String email;
        @XmlAttribute(name = "withAttachment")
        protected Boolean withAttachment;

        /**
         * Gets the value of the subjectElement property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the subjectElement property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSubjectElement().add(newItem);
         * </pre>
         *
         *
         * <p>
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
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public boolean isWithAttachment() {
            // An absent attribute reads as false. The getter returns a primitive, so callers
            // cannot tell absent from an explicit false.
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
            // Null drops the attribute on output, while isWithAttachment still reports false.
            this.withAttachment = value;
        }

    }


    // Only attributes, all three required in the schema, so there is no propOrder content. Without
    // validation any of them may still be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Trigger {

        /**
         * Attribute names are matched case-sensitively, so "XPath", "Operator" and "Value" must be
         * capitalised in the XML, unlike "id" on RuleType.
         */
        @XmlAttribute(name = "XPath", required = true)
        protected String xPath;
        @XmlAttribute(name = "Operator", required = true)
        protected String operator;
        @XmlAttribute(name = "Value", required = true)
        protected String value;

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
         * Gets the value of the operator property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getOperator() {
            return operator;
        }

        /**
         * Sets the value of the operator property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setOperator(String value) {
            this.operator = value;
        }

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

    }

}
