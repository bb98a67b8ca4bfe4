package de.seldadex.xmlpipe.config.partnerprofile;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="URL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="NumberOfRetries" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="RetryInterval" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element ref="{}Option" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Certificate" type="{}Certificate" minOccurs="0"/>
 *         &lt;element name="Authentication" type="{}Authentication" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="preferred" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="fallback" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "url", "numberOfRetries", "retryInterval", "option", "certificate",
		"authentication" })
@XmlRootElement(name = "Transport")
public class Transport {

	// Output order is URL, NumberOfRetries, RetryInterval, the Option entries, Certificate,
	// Authentication. The attributes id, preferred and fallback are outside propOrder. The field
	// is url while the accessors are getURL and setURL, and propOrder must use the field name.
	@XmlElement(name = "URL", required = true)
	protected String url;
	// Boxed so an absent element stays null instead of 0. Callers must check for null before
	// unboxing. No range is checked here, so negative values pass through.
	@XmlElement(name = "NumberOfRetries")
	protected Integer numberOfRetries;
	// Same rules as NumberOfRetries: null when absent, and no range check.
	@XmlElement(name = "RetryInterval")
	protected Integer retryInterval;
	@XmlElement(name = "Option")
	protected List<Option> option;
	@XmlElement(name = "Certificate")
	protected Certificate certificate;
	@XmlElement(name = "Authentication")
	protected Authentication authentication;
	// Marked required but not checked here. A new Transport has a null id until set or read.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	// preferred and fallback are independent flags. Both may be true at once, and nothing in this
	// class prevents it.
	@XmlAttribute(name = "preferred")
	protected Boolean preferred;
	@XmlAttribute(name = "fallback")
	protected Boolean fallback;

	/**
	 * Ruft den Wert der url-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getURL() {
		return url;
	}

	/**
	 * Legt den Wert der url-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setURL(String value) {
		this.url = value;
	}

	/**
	 * Ruft den Wert der numberOfRetries-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getNumberOfRetries() {
		return numberOfRetries;
	}

	/**
	 * Legt den Wert der numberOfRetries-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setNumberOfRetries(Integer value) {
		this.numberOfRetries = value;
	}

	/**
	 * Ruft den Wert der retryInterval-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getRetryInterval() {
		return retryInterval;
	}

	/**
	 * Legt den Wert der retryInterval-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setRetryInterval(Integer value) {
		this.retryInterval = value;
	}

	/**
	 * Gets the value of the option property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the option property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOption().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Option }
	 * 
	 * 
	 */
	public List<Option> getOption() {
		// Created on first access so callers never get null. A null field and an empty list both
		// write no Option element.
		if (option == null) {
			option = new ArrayList<Option>();
		}
		return this.option;
	}

	/**
	 * Ruft den Wert der certificate-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Certificate }
	 * 
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Legt den Wert der certificate-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Certificate }
	 * 
	 */
	public void setCertificate(Certificate value) {
		this.certificate = value;
	}

	/**
	 * Ruft den Wert der authentication-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Authentication }
	 * 
	 */
	public Authentication getAuthentication() {
		return authentication;
	}

	/**
	 * Legt den Wert der authentication-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Authentication }
	 * 
	 */
	public void setAuthentication(Authentication value) {
		this.authentication = value;
	}

	/**
	 * Ruft den Wert der id-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Legt den Wert der id-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Ruft den Wert der preferred-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isPreferred() {
		// An absent attribute reads as false. The field still tells absent from explicit false,
		// and setPreferred(null) removes the attribute on output.
		if (preferred == null) {
			return false;
		} else {
			return preferred;
		}
	}

	/**
	 * Legt den Wert der preferred-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPreferred(Boolean value) {
		this.preferred = value;
	}

	/**
	 * Ruft den Wert der fallback-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isFallback() {
		// Same defaulting as isPreferred: an absent fallback attribute reads as false.
		if (fallback == null) {
			return false;
		} else {
			return fallback;
		}
	}

	/**
	 * Legt den Wert der fallback-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setFallback(Boolean value) {
		this.fallback = value;
	}

}
