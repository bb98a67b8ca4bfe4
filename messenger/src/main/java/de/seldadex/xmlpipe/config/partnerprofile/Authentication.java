package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für Authentication complex type.
 * 
 * <pre>
 * &lt;complexType name="Authentication">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="User" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Password" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Authentication", propOrder = { "user", "password" })
public class Authentication {

	@XmlElement(name = "User", required = true)
	protected String user;
	// base64Binary in XML, held here as the decoded (encrypted) password bytes.
	@XmlElement(name = "Password", required = true)
	protected byte[] password;

	/**
	 * Ruft den Wert der user-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Legt den Wert der user-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setUser(String value) {
		this.user = value;
	}

	/**
	 * Ruft den Wert der password-Eigenschaft ab.
	 * 
	 * @return possible object is byte[]
	 */
	public byte[] getPassword() {
		return password;
	}

	/**
	 * Legt den Wert der password-Eigenschaft fest.
	 * 
	 * @param value allowed object is byte[]
	 */
	public void setPassword(byte[] value) {
		this.password = value;
	}

}
