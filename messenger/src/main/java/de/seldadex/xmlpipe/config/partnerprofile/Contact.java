package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Email" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Phone" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "email", "phone" })
@XmlRootElement(name = "Contact")
public class Contact {

	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Email")
	protected String email;
	@XmlElement(name = "Phone")
	protected String phone;

	/**
	 * Ruft den Wert der name-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Legt den Wert der name-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Ruft den Wert der email-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Legt den Wert der email-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setEmail(String value) {
		this.email = value;
	}

	/**
	 * Ruft den Wert der phone-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Legt den Wert der phone-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setPhone(String value) {
		this.phone = value;
	}

}
