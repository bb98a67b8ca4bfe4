package de.seldadex.xmlpipe.soap.ebxml.header;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

/**
 * An encapsulating node for header type elements in ebxml, holding the
 * id, version and mustUnderstand attributes.
 *
 */
public abstract class HeaderExtension
{
	/**
	 * Defines the ID of a reference. Optional.
	 */
	private String _id;
	
	// id of the header extension in the XML document
	public static final String EBXML_ID = "id";
	
	/**
	 * The version of the header extension. 
	 */
	private String _version;
	
	// version attribute of the header extension in the XML document
	public static final String EBXML_VERSION = "version";
	public static final String EBXML_VERSION_DEFAULT = "2.0";
	
	/**
	 * True if the an action must be taken by the receiving MSH.
	 */
	private boolean _mustUnderstand;
	
	// attribute name in XML document
	public static final String EBXML_MUST_UNDERSTAND = "mustUnderstand";
	public static final String EBXML_MUST_UNDERSTAND_TRUE = "1";
	
	/** 
	 * The basic constructor sets the version to the default of 2.0 and 
	 * the must understand to true.
	 */
	public HeaderExtension()
	{
		// Only this constructor applies the defaults. The parsing constructor takes version and
		// mustUnderstand strictly from the XML.
		_mustUnderstand = true;
		_version = EBXML_VERSION_DEFAULT;
	}
	
	
	/**
	 * Initializes the header extension from the XML document. This code is
	 * called by the extension classes.
	 * 
	 * @param elem The current SOAP element from the XML document
	 * @param env The envelope
	 * @throws SOAPException 
	 */
	public HeaderExtension(SOAPElement elem, SOAPEnvelope env) throws SOAPException
	{
		Name name = env.createName(EBXML_ID, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		_id = elem.getAttributeValue(name);
		
		name = env.createName(EBXML_VERSION, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		// This is null when the attribute is missing; there is no fallback to
		// EBXML_VERSION_DEFAULT.
		_version = elem.getAttributeValue(name);
		
		name = env.createName(EBXML_MUST_UNDERSTAND, "soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		String mustUnderstand = elem.getAttributeValue(name);
		// Only the exact string "1" counts as true. A missing attribute, "0" or "true" all give
		// false.
		this._mustUnderstand = EBXML_MUST_UNDERSTAND_TRUE.equals(mustUnderstand);
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this._version = version;
	}

	/**
	 * @return the mustUnderstand
	 */
	public boolean isMustUnderstand() {
		return _mustUnderstand;
	}

	/**
	 * @param mustUnderstand the mustUnderstand to set
	 */
	public void setMustUnderstand(boolean mustUnderstand) {
		this._mustUnderstand = mustUnderstand;
	}

	/**
	 * Compare an actual element name with the expected. Verifies namespace 
	 * and local name.
	 * 
	 * @param got Element got
	 * @param localName Expected local name
	 * @return True if the actual element is equal to the expected
	 */
	protected final boolean compare(Name got, String localName)
	{
		// Local name and namespace URI are both compared ignoring case.
		return 
			got.getLocalName().equalsIgnoreCase(localName) &&
			got.getURI().equalsIgnoreCase("http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
	}
	
	/**
	 * Generates the mustUnderstand attribute with the value "1" or "0".
	 * 
	 * @param ebHeader The header to write
	 * @param envelope The envelope being targeted
	 * @throws SOAPException Thrown on any error.
	 */
	protected void generateMustUnderstand(SOAPHeaderElement ebHeader, SOAPEnvelope envelope)
		throws SOAPException
	{
		// The attribute is always written, as "1" or "0", so an explicit false is kept on output.
		Name name = envelope.createName(EBXML_MUST_UNDERSTAND, "soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		if (isMustUnderstand())
		{
			ebHeader.addAttribute(name, EBXML_MUST_UNDERSTAND_TRUE);
		}
		else
		{
			ebHeader.addAttribute(name, "0");
		}

	}
}
