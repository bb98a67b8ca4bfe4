package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="nameSpace" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="schemaLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Document")
public class Document {

	@XmlAttribute(name = "type", required = true)
	protected String type;
	@XmlAttribute(name = "version")
	protected String version;
	@XmlAttribute(name = "nameSpace")
	protected String nameSpace;
	@XmlAttribute(name = "schemaLocation")
	protected String schemaLocation;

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
	 * Ruft den Wert der version-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Legt den Wert der version-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Ruft den Wert der nameSpace-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getNameSpace() {
		return nameSpace;
	}

	/**
	 * Legt den Wert der nameSpace-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setNameSpace(String value) {
		this.nameSpace = value;
	}

	/**
	 * Ruft den Wert der schemaLocation-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getSchemaLocation() {
		return schemaLocation;
	}

	/**
	 * Legt den Wert der schemaLocation-Eigenschaft fest.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setSchemaLocation(String value) {
		this.schemaLocation = value;
	}

}
