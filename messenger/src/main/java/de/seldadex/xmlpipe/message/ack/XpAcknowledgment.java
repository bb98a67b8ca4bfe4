package de.seldadex.xmlpipe.message.ack;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element is XpAcknowledgment. Elements follow the propOrder sequence, with
 * OverallResultCode last after any Results. propOrder must list the Java field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messageId", "messageTime", "referenceId", "remoteReceptionTime", "results",
		"overallResultCode" })
@XmlRootElement(name = "XpAcknowledgment")
public class XpAcknowledgment {

	@XmlElement(name = "MessageId", required = true)
	protected String messageId;
	// Times are kept as plain strings; no date format is parsed or checked here.
	@XmlElement(name = "MessageTime", required = true)
	protected String messageTime;
	@XmlElement(name = "ReferenceId", required = true)
	protected String referenceId;
	// RemoteReceptionTime is optional and stays null when absent. A null value is left out when
	// marshalling.
	@XmlElement(name = "RemoteReceptionTime")
	protected String remoteReceptionTime;
	// Zero or more Results elements, one list entry each, in document order.
	@XmlElement(name = "Results")
	protected List<Results> results;
	// OverallResultCode, MessageId, MessageTime and ReferenceId are required in the schema.
	// Without schema validation, a missing one simply stays null.
	@XmlElement(name = "OverallResultCode", required = true)
	protected String overallResultCode;

	/**
	 * Gets the value of the messageId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Sets the value of the messageId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMessageId(String value) {
		this.messageId = value;
	}

	/**
	 * Gets the value of the messageTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessageTime() {
		return messageTime;
	}

	/**
	 * Sets the value of the messageTime property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setMessageTime(String value) {
		this.messageTime = value;
	}

	/**
	 * Gets the value of the referenceId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReferenceId() {
		return referenceId;
	}

	/**
	 * Sets the value of the referenceId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setReferenceId(String value) {
		this.referenceId = value;
	}

	/**
	 * Gets the value of the remoteReceptionTime property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRemoteReceptionTime() {
		return remoteReceptionTime;
	}

	/**
	 * Sets the value of the remoteReceptionTime property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRemoteReceptionTime(String value) {
		this.remoteReceptionTime = value;
	}

	/**
	 * Gets the value of the results property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the results property.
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
	 * {@link XpAcknowledgment.Results }
	 * 
	 * 
	 */
	public List<Results> getResults() {
		// Created on first call, so an acknowledgment with no Results still yields an empty list,
		// never null.
		if (results == null) {
			results = new ArrayList<Results>();
		}
		return this.results;
	}

	/**
	 * Gets the value of the overallResultCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOverallResultCode() {
		return overallResultCode;
	}

	/**
	 * Sets the value of the overallResultCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setOverallResultCode(String value) {
		this.overallResultCode = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within
	 * this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="Description" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "code", "description" })
	public static class Results {

		// Code and Description are both required in the schema. Without schema validation, a
		// Results entry may still carry null in either.
		@XmlElement(name = "Code", required = true)
		protected String code;
		@XmlElement(name = "Description", required = true)
		protected String description;

		/**
		 * Gets the value of the code property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getCode() {
			return code;
		}

		/**
		 * Sets the value of the code property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setCode(String value) {
			this.code = value;
		}

		/**
		 * Gets the value of the description property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Sets the value of the description property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */
		public void setDescription(String value) {
			this.description = value;
		}

	}

}
