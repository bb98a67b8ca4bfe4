package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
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
 *         &lt;element name="HostName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="EntryDN" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AttributeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "hostName", "port", "entryDN", "attributeName" })
@XmlRootElement(name = "LDAPCertificate")
public class LDAPCertificate {

	// propOrder fixes the order HostName, Port, EntryDN, AttributeName. HostName and EntryDN are
	// marked required, but nothing here enforces it. They stay null on a fresh instance or after a
	// null setter call, so readers must check for null.
	@XmlElement(name = "HostName", required = true)
	protected String hostName;
	// Boxed so an absent Port stays null rather than reading as 0. Callers must check for null
	// before unboxing. Null writes no Port element.
	@XmlElement(name = "Port")
	@XmlSchemaType(name = "integer")
	protected Integer port;
	@XmlElement(name = "EntryDN", required = true)
	protected String entryDN;
	// Optional. It is null when AttributeName is absent, and null writes no element.
	@XmlElement(name = "AttributeName")
	protected String attributeName;

	/**
	 * Ruft den Wert der hostName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Legt den Wert der hostName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHostName(String value) {
		this.hostName = value;
	}

	/**
	 * Ruft den Wert der port-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPort() {
		return port;
	}

	/**
	 * Legt den Wert der port-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPort(Integer value) {
		this.port = value;
	}

	/**
	 * Ruft den Wert der entryDN-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEntryDN() {
		return entryDN;
	}

	/**
	 * Legt den Wert der entryDN-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEntryDN(String value) {
		this.entryDN = value;
	}

	/**
	 * Ruft den Wert der attributeName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Legt den Wert der attributeName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAttributeName(String value) {
		this.attributeName = value;
	}

}
