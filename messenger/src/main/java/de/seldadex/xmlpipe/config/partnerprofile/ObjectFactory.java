package de.seldadex.xmlpipe.config.partnerprofile;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the de.seldadex.xmlpipe.config.
 * partnerprofile package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The empty namespace URI places these elements in no namespace, matching the {} prefix in the
	 * schema fragments. With a different URI they would no longer match elements read from profile
	 * files.
	 */
	private final static QName _DisplayName_QNAME = new QName("", "DisplayName");
	private final static QName _URL_QNAME = new QName("", "URL");
	private final static QName _CompatibilityVersion_QNAME = new QName("", "CompatibilityVersion");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: de.seldadex.xmlpipe.config.
	 * partnerprofile
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Certificate }
	 * 
	 */
	public Certificate createCertificate() {
		// Each create method only calls the no-argument constructor and sets nothing. For classes
		// such as Partner or Transport, every property starts null and every list starts null
		// until its getter runs.
		return new Certificate();
	}

	/**
	 * Create an instance of {@link DefaultCertificate }
	 * 
	 */
	public DefaultCertificate createDefaultCertificate() {
		return new DefaultCertificate();
	}

	/**
	 * Create an instance of {@link X509Certificate }
	 * 
	 */
	public X509Certificate createX509Certificate() {
		return new X509Certificate();
	}

	/**
	 * Create an instance of {@link LDAPCertificate }
	 * 
	 */
	public LDAPCertificate createLDAPCertificate() {
		return new LDAPCertificate();
	}

	/**
	 * Create an instance of {@link Certificates }
	 * 
	 */
	public Certificates createCertificates() {
		return new Certificates();
	}

	/**
	 * Create an instance of {@link Document }
	 * 
	 */
	public Document createDocument() {
		return new Document();
	}

	/**
	 * Create an instance of {@link PayloadDocuments }
	 * 
	 */
	public PayloadDocuments createPayloadDocuments() {
		return new PayloadDocuments();
	}

	/**
	 * Create an instance of {@link Option }
	 * 
	 */
	public Option createOption() {
		return new Option();
	}

	/**
	 * Create an instance of {@link Package }
	 * 
	 */
	public Package createPackage() {
		return new Package();
	}

	/**
	 * Create an instance of {@link Packaging }
	 * 
	 */
	public Packaging createPackaging() {
		return new Packaging();
	}

	/**
	 * Create an instance of {@link Partner }
	 * 
	 */
	public Partner createPartner() {
		return new Partner();
	}

	/**
	 * Create an instance of {@link PartyIds }
	 * 
	 */
	public PartyIds createPartyIds() {
		return new PartyIds();
	}

	/**
	 * Create an instance of {@link PartyId }
	 * 
	 */
	public PartyId createPartyId() {
		return new PartyId();
	}

	/**
	 * Create an instance of {@link Transports }
	 * 
	 */
	public Transports createTransports() {
		return new Transports();
	}

	/**
	 * Create an instance of {@link Transport }
	 * 
	 */
	public Transport createTransport() {
		return new Transport();
	}

	/**
	 * Create an instance of {@link Authentication }
	 * 
	 */
	public Authentication createAuthentication() {
		return new Authentication();
	}

	/**
	 * Create an instance of {@link ProcessingPipelines }
	 * 
	 */
	public ProcessingPipelines createProcessingPipelines() {
		return new ProcessingPipelines();
	}

	/**
	 * Create an instance of {@link Pipeline }
	 * 
	 */
	public Pipeline createPipeline() {
		return new Pipeline();
	}

	/**
	 * Create an instance of {@link Messenger }
	 * 
	 */
	public Messenger createMessenger() {
		return new Messenger();
	}

	/**
	 * Create an instance of {@link ContactInformations }
	 * 
	 */
	public ContactInformations createContactInformations() {
		return new ContactInformations();
	}

	/**
	 * Create an instance of {@link Contact }
	 * 
	 */
	public Contact createContact() {
		return new Contact();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "DisplayName")
	public JAXBElement<String> createDisplayName(String value) {
		// A null scope declares DisplayName as a global element, so a bare string can be
		// marshalled as a root DisplayName element. Inside Partner the same name is bound to a
		// plain String field and never goes through this method.
		return new JAXBElement<String>(_DisplayName_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "URL")
	public JAXBElement<String> createURL(String value) {
		// Same pattern for URL. Transport keeps its URL in a plain String field.
		return new JAXBElement<String>(_URL_QNAME, String.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "CompatibilityVersion")
	public JAXBElement<String> createCompatibilityVersion(String value) {
		// Same pattern for CompatibilityVersion, which Partner holds as an optional String.
		return new JAXBElement<String>(_CompatibilityVersion_QNAME, String.class, null, value);
	}

}
