package de.seldadex.xmlpipe.message.errornotification;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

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
 *         &lt;element name="MessageId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ConversationId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MessageType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="MessageVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SchemaSet" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Sender" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Receiver" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MessageTime" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Results" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/sequence>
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
        "messageId",
        "conversationId",
        "messageType",
        "messageVersion",
        "schemaSet",
        "sender",
        "receiver",
        "messageTime",
        "results"
})
@XmlRootElement(name = "XpErrorNotification")
public class XpErrorNotification {

    // With FIELD access JAXB reads and writes these fields directly and skips the getters and
    // setters. propOrder fixes the order in which elements are written and must list each field
    // name exactly; reordering it changes the document sequence the schema above expects.
    // required=true only shapes a generated schema. JAXB does not reject a missing element unless
    // schema validation is switched on, and a null field is left out when writing.
    @XmlElement(name = "MessageId", required = true)
    protected String messageId;
    @XmlElement(name = "ConversationId", required = true)
    protected String conversationId;
    // MessageType, MessageVersion and SchemaSet are optional in the schema and stay null when
    // absent from a read document.
    @XmlElement(name = "MessageType")
    protected String messageType;
    @XmlElement(name = "MessageVersion")
    protected String messageVersion;
    @XmlElement(name = "SchemaSet")
    protected String schemaSet;
    @XmlElement(name = "Sender", required = true)
    protected String sender;
    @XmlElement(name = "Receiver", required = true)
    protected String receiver;
    // Kept as text; no date format is parsed or checked here.
    @XmlElement(name = "MessageTime", required = true)
    protected String messageTime;
    // Each list entry is written as its own Results element. There is no setter, so contents are
    // changed through the list that getResults() returns.
    @XmlElement(name = "Results", required = true)
    protected List<Results> results;

    /**
     * Gets the value of the messageId property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getMessageId() {
        // Returns whatever was read or set, which may be null even though the element is required.
        return messageId;
    }

    /**
     * Sets the value of the messageId property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setMessageId(String value) {
        // A check added to a setter would not run on unmarshal, since JAXB sets the field
        // directly.
        this.messageId = value;
    }

    /**
     * Gets the value of the conversationId property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * Sets the value of the conversationId property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setConversationId(String value) {
        this.conversationId = value;
    }

    /**
     * Gets the value of the messageType property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * Sets the value of the messageType property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setMessageType(String value) {
        this.messageType = value;
    }

    /**
     * Gets the value of the messageVersion property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getMessageVersion() {
        return messageVersion;
    }

    /**
     * Sets the value of the messageVersion property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setMessageVersion(String value) {
        this.messageVersion = value;
    }

    /**
     * Gets the value of the schemaSet property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getSchemaSet() {
        return schemaSet;
    }

    /**
     * Sets the value of the schemaSet property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setSchemaSet(String value) {
        this.schemaSet = value;
    }

    /**
     * Gets the value of the sender property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getSender() {
        return sender;
    }

    /**
     * Sets the value of the sender property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setSender(String value) {
        this.sender = value;
    }

    /**
     * Gets the value of the receiver property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getReceiver() {
        return receiver;
    }

    /**
     * Sets the value of the receiver property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setReceiver(String value) {
        this.receiver = value;
    }

    /**
     * Gets the value of the messageTime property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getMessageTime() {
        return messageTime;
    }

    /**
     * Sets the value of the messageTime property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setMessageTime(String value) {
        this.messageTime = value;
    }

    /**
     * Gets the value of the results property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the results property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getResults().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link XpErrorNotification.Results }
     * 
     * 
     */
    public List<Results> getResults() {
        // Created on first call so callers never get null. After reading a document without
        // Results elements, the field stays null until this call.
        if (results == null) {
            results = new ArrayList<Results>();
        }
        // The live list is returned, not a copy, so changes to it appear in the next marshalled
        // output.
        return this.results;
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
     *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
            "code",
            "description"
    })
    public static class Results {

        // The schema above types Code as a plain string, but this field takes only the six
        // CodeType names. XmlSchemaType keeps a generated schema declaring it as string.
        @XmlElement(name = "Code", required = true)
        @XmlSchemaType(name = "string")
        protected CodeType code;
        // Free text; no length or content limit is applied here.
        @XmlElement(name = "Description", required = true)
        protected String description;

        /**
         * Gets the value of the code property.
         * 
         * @return
         *         possible object is
         *         {@link CodeType }
         * 
         */
        public CodeType getCode() {
            return code;
        }

        /**
         * Sets the value of the code property.
         * 
         * @param value
         *            allowed object is
         *            {@link CodeType }
         * 
         */
        public void setCode(CodeType value) {
            // Setting null clears the code, and the element is then left out when writing.
            this.code = value;
        }

        /**
         * Gets the value of the description property.
         * 
         * @return
         *         possible object is
         *         {@link String }
         * 
         */
        public String getDescription() {
            return description;
        }

        /**
         * Sets the value of the description property.
         * 
         * @param value
         *            allowed object is
         *            {@link String }
         * 
         */
        public void setDescription(String value) {
            this.description = value;
        }

    }

}
