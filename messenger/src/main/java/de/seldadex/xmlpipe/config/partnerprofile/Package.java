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
 *         &lt;element ref="{}Option" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Certificate" type="{}Certificate" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="preferred" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "option", "certificate" })
@XmlRootElement(name = "Package")
public class Package {

	// Within this package the simple name Package refers to this class, not java.lang.Package,
	// because a package member takes precedence over java.lang. Option entries are written before
	// Certificate. The attributes id and preferred are not in propOrder.
	@XmlElement(name = "Option")
	protected List<Option> option;
	@XmlElement(name = "Certificate")
	protected Certificate certificate;
	// Marked required, but nothing here checks it. id stays null until set or read from input.
	@XmlAttribute(name = "id", required = true)
	protected String id;
	// Boxed so an absent attribute stays distinct from an explicit false. setPreferred(null)
	// removes the attribute on output.
	@XmlAttribute(name = "preferred")
	protected Boolean preferred;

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
		// Created on first access so callers never get null. An empty list and a null field both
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
		// An absent attribute reads as false, so this getter cannot tell "not given" from
		// preferred="false". Only the field keeps that difference.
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

}
