package de.seldadex.xmlpipe.config.partnerprofile;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}X509Certificate" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="{}LDAPCertificate" minOccurs="0"/>
 *         &lt;element ref="{}DefaultCertificate" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "x509Certificate", "ldapCertificate", "defaultCertificate" })
@XmlRootElement(name = "Certificates")
public class Certificates {

	// Field access means JAXB reads and writes these fields directly and never calls the getters.
	// propOrder names fields, not elements, so a renamed field must be renamed there too. On
	// output the order is every X509Certificate entry, then LDAPCertificate, then
	// DefaultCertificate.
	@XmlElement(name = "X509Certificate")
	protected List<X509Certificate> x509Certificate;
	// At most one LDAPCertificate element. It is null when absent, and null writes no element.
	@XmlElement(name = "LDAPCertificate")
	protected LDAPCertificate ldapCertificate;
	@XmlElement(name = "DefaultCertificate")
	protected DefaultCertificate defaultCertificate;

	/**
	 * Gets the value of the x509Certificate property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the x509Certificate property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getX509Certificate().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link X509Certificate }
	 * 
	 * 
	 */
	public List<X509Certificate> getX509Certificate() {
		// The list is created on first access so callers never receive null. JAXB reads the field
		// itself, so an untouched list and an empty list both write no X509Certificate element.
		if (x509Certificate == null) {
			x509Certificate = new ArrayList<X509Certificate>();
		}
		return this.x509Certificate;
	}

	/**
	 * Ruft den Wert der ldapCertificate-Eigenschaft ab.
	 * 
	 * @return possible object is {@link LDAPCertificate }
	 * 
	 */
	public LDAPCertificate getLDAPCertificate() {
		return ldapCertificate;
	}

	/**
	 * Legt den Wert der ldapCertificate-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link LDAPCertificate }
	 * 
	 */
	public void setLDAPCertificate(LDAPCertificate value) {
		this.ldapCertificate = value;
	}

	/**
	 * Ruft den Wert der defaultCertificate-Eigenschaft ab.
	 * 
	 * @return possible object is {@link DefaultCertificate }
	 * 
	 */
	public DefaultCertificate getDefaultCertificate() {
		return defaultCertificate;
	}

	/**
	 * Legt den Wert der defaultCertificate-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link DefaultCertificate }
	 * 
	 */
	public void setDefaultCertificate(DefaultCertificate value) {
		this.defaultCertificate = value;
	}

}
