package de.seldadex.xmlpipe.config.partnerprofile;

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
 *         &lt;element name="PartyIds" type="{}PartyIds"/>
 *         &lt;element name="DisplayName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Certificates" type="{}Certificates"/>
 *         &lt;element name="Transports" type="{}Transports"/>
 *         &lt;element name="Packaging" type="{}Packaging"/>
 *         &lt;element name="ProcessingPipelines" type="{}ProcessingPipelines"/>
 *         &lt;element name="PayloadDocuments" type="{}PayloadDocuments"/>
 *         &lt;element name="Messenger" type="{}Messenger"/>
 *         &lt;element name="ContactInformations" type="{}ContactInformations" minOccurs="0"/>
 *         &lt;element name="CompatibilityVersion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "partyIds", "displayName", "certificates", "transports", "packaging",
		"processingPipelines", "payloadDocuments", "messenger", "contactInformations", "compatibilityVersion" })
@XmlRootElement(name = "Partner")
public class Partner {

	// Output order follows propOrder: PartyIds, DisplayName, Certificates, Transports, Packaging,
	// ProcessingPipelines, PayloadDocuments, Messenger, then the two optional elements. Adding or
	// renaming a field needs the matching change in propOrder, which names fields.
	@XmlElement(name = "PartyIds", required = true)
	protected PartyIds partyIds;
	// A plain String here. ObjectFactory.createDisplayName matters only when DisplayName is
	// handled as a root element.
	@XmlElement(name = "DisplayName", required = true)
	protected String displayName;
	// The eight elements up to Messenger are marked required, yet nothing here enforces it. A new
	// Partner has all of them null. For example, getCertificates().getX509Certificate() throws
	// NullPointerException when Certificates was never set or read.
	@XmlElement(name = "Certificates", required = true)
	protected Certificates certificates;
	@XmlElement(name = "Transports", required = true)
	protected Transports transports;
	@XmlElement(name = "Packaging", required = true)
	protected Packaging packaging;
	@XmlElement(name = "ProcessingPipelines", required = true)
	protected ProcessingPipelines processingPipelines;
	@XmlElement(name = "PayloadDocuments", required = true)
	protected PayloadDocuments payloadDocuments;
	@XmlElement(name = "Messenger", required = true)
	protected Messenger messenger;
	// Optional. It is null when ContactInformations is absent, and null writes no element.
	@XmlElement(name = "ContactInformations")
	protected ContactInformations contactInformations;
	// Optional string that this class does not interpret. Null means no CompatibilityVersion
	// element is written.
	@XmlElement(name = "CompatibilityVersion")
	protected String compatibilityVersion;

	/**
	 * Ruft den Wert der partyIds-Eigenschaft ab.
	 * 
	 * @return possible object is {@link PartyIds }
	 * 
	 */
	public PartyIds getPartyIds() {
		return partyIds;
	}

	/**
	 * Legt den Wert der partyIds-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link PartyIds }
	 * 
	 */
	public void setPartyIds(PartyIds value) {
		// Passing null removes the PartyIds element on output, even though it is marked required.
		this.partyIds = value;
	}

	/**
	 * Ruft den Wert der displayName-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Legt den Wert der displayName-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDisplayName(String value) {
		this.displayName = value;
	}

	/**
	 * Ruft den Wert der certificates-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Certificates }
	 * 
	 */
	public Certificates getCertificates() {
		return certificates;
	}

	/**
	 * Legt den Wert der certificates-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Certificates }
	 * 
	 */
	public void setCertificates(Certificates value) {
		this.certificates = value;
	}

	/**
	 * Ruft den Wert der transports-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Transports }
	 * 
	 */
	public Transports getTransports() {
		return transports;
	}

	/**
	 * Legt den Wert der transports-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Transports }
	 * 
	 */
	public void setTransports(Transports value) {
		this.transports = value;
	}

	/**
	 * Ruft den Wert der packaging-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Packaging }
	 * 
	 */
	public Packaging getPackaging() {
		return packaging;
	}

	/**
	 * Legt den Wert der packaging-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Packaging }
	 * 
	 */
	public void setPackaging(Packaging value) {
		this.packaging = value;
	}

	/**
	 * Ruft den Wert der processingPipelines-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ProcessingPipelines }
	 * 
	 */
	public ProcessingPipelines getProcessingPipelines() {
		return processingPipelines;
	}

	/**
	 * Legt den Wert der processingPipelines-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ProcessingPipelines }
	 * 
	 */
	public void setProcessingPipelines(ProcessingPipelines value) {
		this.processingPipelines = value;
	}

	/**
	 * Ruft den Wert der payloadDocuments-Eigenschaft ab.
	 * 
	 * @return possible object is {@link PayloadDocuments }
	 * 
	 */
	public PayloadDocuments getPayloadDocuments() {
		return payloadDocuments;
	}

	/**
	 * Legt den Wert der payloadDocuments-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link PayloadDocuments }
	 * 
	 */
	public void setPayloadDocuments(PayloadDocuments value) {
		this.payloadDocuments = value;
	}

	/**
	 * Ruft den Wert der messenger-Eigenschaft ab.
	 * 
	 * @return possible object is {@link Messenger }
	 * 
	 */
	public Messenger getMessenger() {
		return messenger;
	}

	/**
	 * Legt den Wert der messenger-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link Messenger }
	 * 
	 */
	public void setMessenger(Messenger value) {
		this.messenger = value;
	}

	/**
	 * Ruft den Wert der contactInformations-Eigenschaft ab.
	 * 
	 * @return possible object is {@link ContactInformations }
	 * 
	 */
	public ContactInformations getContactInformations() {
		return contactInformations;
	}

	/**
	 * Legt den Wert der contactInformations-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link ContactInformations }
	 * 
	 */
	public void setContactInformations(ContactInformations value) {
		this.contactInformations = value;
	}

	/**
	 * Ruft den Wert der compatibilityVersion-Eigenschaft ab.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCompatibilityVersion() {
		return compatibilityVersion;
	}

	/**
	 * Legt den Wert der compatibilityVersion-Eigenschaft fest.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCompatibilityVersion(String value) {
		this.compatibilityVersion = value;
	}

}
