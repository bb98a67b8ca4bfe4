package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="includeInPackager" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "PartyId")
public class PartyId {

	@XmlValue
	protected String value;
	@XmlAttribute(name = "type")
	protected String type;
	// Comma-separated packager names, e.g. "EbXml20,AS4".
	@XmlAttribute(name = "includeInPackager")
	protected String includeInPackager;

	/**
	 * Ruft den Wert der value-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Legt den Wert der value-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Ruft den Wert der type-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getType() {
		return type;
	}

	/**
	 * Legt den Wert der type-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Ruft den Wert der includeInPackager-Eigenschaft ab. An absent attribute reads as "" (no
	 * packager).
	 * 
	 * @return possible object is {@link String }
	 */
	public String getIncludeInPackager() {
		if (includeInPackager == null) {
			return "";
		} else {
			return includeInPackager;
		}
	}

	/**
	 * Legt den Wert der includeInPackager-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setIncludeInPackager(String value) {
		this.includeInPackager = value;
	}

}
