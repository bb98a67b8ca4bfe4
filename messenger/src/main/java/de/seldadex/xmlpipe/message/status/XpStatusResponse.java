package de.seldadex.xmlpipe.message.status;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MessageId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MessageTime" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ReferenceId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ReceptionTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="StatusResponse">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="MessageReferenceId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="MessageReceptionTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
		"messageTime",
		"referenceId",
		"receptionTime",
		"statusResponse"
})
@XmlRootElement(name = "XpStatusResponse")
public class XpStatusResponse {

	// FIELD access makes JAXB use these fields directly, not the accessors. propOrder sets the
	// order in which elements are written and must name each field exactly. JAXB does not enforce
	// required=true without schema validation; a null value is simply left out on output.
	@XmlElement(name = "MessageId", required = true)
	protected String messageId;
	// Times are kept as text; nothing here parses or checks their format.
	@XmlElement(name = "MessageTime", required = true)
	protected String messageTime;
	@XmlElement(name = "ReferenceId", required = true)
	protected String referenceId;
	// Optional; null when the element is absent.
	@XmlElement(name = "ReceptionTime")
	protected String receptionTime;
	// A single nested element, not a list. When it is null, the whole StatusResponse block is
	// omitted on output.
	@XmlElement(name = "StatusResponse", required = true)
	protected StatusResponse statusResponse;

	/**
	 * Gets the value of the messageId property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMessageId() {
		// May be null after reading a document that lacks the element, despite required=true.
		return messageId;
	}

	/**
	 * Sets the value of the messageId property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMessageId(String value) {
		// JAXB sets the field directly on unmarshal, so logic added to a setter would not run
		// then.
		this.messageId = value;
	}

	/**
	 * Gets the value of the messageTime property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMessageTime() {
		return messageTime;
	}

	/**
	 * Sets the value of the messageTime property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMessageTime(String value) {
		this.messageTime = value;
	}

	/**
	 * Gets the value of the referenceId property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getReferenceId() {
		return referenceId;
	}

	/**
	 * Sets the value of the referenceId property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setReferenceId(String value) {
		this.referenceId = value;
	}

	/**
	 * Gets the value of the receptionTime property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getReceptionTime() {
		return receptionTime;
	}

	/**
	 * Sets the value of the receptionTime property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setReceptionTime(String value) {
		this.receptionTime = value;
	}

	/**
	 * Gets the value of the statusResponse property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link StatusResponse }
	 *     
	 */
	public StatusResponse getStatusResponse() {
		// Returns the held instance itself, so changes to it show in this response.
		return statusResponse;
	}

	/**
	 * Sets the value of the statusResponse property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link StatusResponse }
	 *     
	 */
	public void setStatusResponse(StatusResponse value) {
		this.statusResponse = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="MessageReferenceId" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="MessageReceptionTime" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
			"messageReferenceId",
			"messageReceptionTime",
			"status"
	})
	public static class StatusResponse {

		// The same rules as the outer class apply here. Fields are bound directly, and propOrder
		// fixes the order MessageReferenceId, MessageReceptionTime, Status.
		@XmlElement(name = "MessageReferenceId", required = true)
		protected String messageReferenceId;
		// Optional in the schema; null when absent.
		@XmlElement(name = "MessageReceptionTime")
		protected String messageReceptionTime;
		// Any string is accepted; no set of allowed status values is checked here.
		@XmlElement(name = "Status", required = true)
		protected String status;

		/**
		 * Gets the value of the messageReferenceId property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getMessageReferenceId() {
			return messageReferenceId;
		}

		/**
		 * Sets the value of the messageReferenceId property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setMessageReferenceId(String value) {
			this.messageReferenceId = value;
		}

		/**
		 * Gets the value of the messageReceptionTime property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getMessageReceptionTime() {
			return messageReceptionTime;
		}

		/**
		 * Sets the value of the messageReceptionTime property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setMessageReceptionTime(String value) {
			this.messageReceptionTime = value;
		}

		/**
		 * Gets the value of the status property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * Sets the value of the status property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setStatus(String value) {
			this.status = value;
		}

	}

}
