package de.seldadex.xmlpipe.soap.ebxml.header;

import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The Error is an Element that returns information about the errors in the 
 * original message.<br><br>
 * 
 * The severity needs to be a valid value as specified in [ebTA].
 * This is not verified.
 *
 */
public class Error 
{
	/**
	 * Identifies the Error. This is an optional field as stored in the XML
	 * message as an attribute.
	 */
	private String _id;
	
	// name of the id in the XML message
	public static final String EBXML_ID = "id";
	
	/**
	 * The codeContext is a Namespace. The initial value of the namespace
	 * is set to <b>urn:oasis:names:tc:ebxml-msg:service:errors</b>. Other
	 * values are possible.
	 */
	private String _codeContext = "urn:oasis:names:tc:ebxml-msg:service:errors";
	
	// name of this attribute in XML document
	public static final String EBXML_CODE_CONTEXT = "codeContext";
	
	/**
	 * errorCode is required. It is in the format as defined in ebXML Message 
	 * Service Specification.
	 */ 
	private String _errorCode;
	
	/**
	 * The values below are the error code strings for the errorCode attribute; they are written to
	 * the message exactly as given.
	 */
	public static final String EBXML_ERROR_CODE = "errorCode";
	public static final String EBXML_ERROR_CODE_VALUENOTRECOGNIZED = "ValueNotRecognized";
	public static final String EBXML_ERROR_CODE_NOTSUPPORTED = "NotSupported";
	public static final String EBXML_ERROR_CODE_INCONSISTENT = "Inconsistent";
	public static final String EBXML_ERROR_CODE_OTHERXML = "OtherXml";
	public static final String EBXML_ERROR_CODE_DELIVERYFAILURE = "DeliveryFailure";
	public static final String EBXML_ERROR_CODE_TTLEXPIRED = "TimeToLiveExpired";
	public static final String EBXML_ERROR_CODE_SECURITYFAILURE = "SecurityFailure";
	public static final String EBXML_ERROR_CODE_MIMEPROBLEM = "MimeProblem";
	public static final String EBXML_ERROR_CODE_UNKNOWN = "Unknown";
	
	/**
	 * Defines the severity of the error. This is a required element. 
	 */
	private String _severity;
	
	// name of this element in XML document
	public static final String EBXML_SEVERITY = "severity";
	public static final String EBXML_SEVERITY_WARNING = "Warning";
	public static final String EBXML_SEVERITY_ERROR = "Error";
	
	/**
	 * An optional field, pointing to the location of the error in the 
	 * original message.
	 */
	private String _location;
	
	// tag name of this element in XML document
	public static final String EBXML_LOCATION = "location";
	
	/**
	 * An optional description. Only one description is kept; if the XML
	 * document contains several, the last one is taken.
	 */
	private Description _description;
	
	// name of this element in XML document
	public static final String EBXML_DESCRIPTION = "Description";
	
	/** 
	 * Creates an <em>Error</em> by specifying the mandatory elements.
	 * 
	 * @param severity Mandatory severity of the message
	 * @param errorcode Mandatory error code
	 * @param location Location of the Error within the SOAP message. Optional, may be null
	 */
	public Error(String severity, String errorcode, String location)
	{
		// Neither value is checked here; a null errorCode or severity is passed unchanged to
		// addAttribute in generateSOAP. codeContext keeps its field default.
		this._errorCode = errorcode;
		this._severity = severity;
		this._location = location;
	}
	
	/**
	 * Creates an error object with severity and error code.
	 * 
	 * @param severity Mandatory severity of the message
	 * @param errorcode Mandatory error code
	 */
	public Error (String severity, String errorcode)
	{
		// The id and location stay null, so generateSOAP leaves those attributes out.
		this._errorCode = errorcode;
		this._severity = severity;
	}
	
	/**
	 * Creates the object from a SOAP element. Each attribute is looked up in
	 * the ebXML namespace first and in the xlink namespace as a fallback.
	 * 
	 * @param elem The XML document element
	 * @param env The envelope of the current SOAP message
	 * @throws SOAPException
	 */
	public Error(SOAPElement elem, SOAPEnvelope env) throws SOAPException
	{
		// id
		Name name = env.createName(EBXML_ID, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		// The eb-qualified attribute wins, and the xlink one is read only when this returns null.
		// The same two-step lookup is repeated for every attribute below.
		this._id = elem.getAttributeValue(name);
		if (this._id == null)
		{
			name = env.createName(EBXML_ID, "xlink", "http://www.w3.org/1999/xlink");
			this._id = elem.getAttributeValue(name);
		}
		
		// code context
		name = env.createName(EBXML_CODE_CONTEXT, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		// This replaces the field default. If neither namespace carries codeContext, the field
		// becomes null and generateSOAP omits the attribute.
		this._codeContext = elem.getAttributeValue(name);
		if (_codeContext == null)
		{
			name = env.createName(EBXML_CODE_CONTEXT, "xlink", "http://www.w3.org/1999/xlink");
			this._codeContext = elem.getAttributeValue(name);
		}
		
		// error code
		name = env.createName(EBXML_ERROR_CODE, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		_errorCode = elem.getAttributeValue(name);
		if (_errorCode == null)
		{
			name = env.createName(EBXML_ERROR_CODE, "xlink", "http://www.w3.org/1999/xlink");
			_errorCode = elem.getAttributeValue(name);
		}
		
		// severity
		name = env.createName(EBXML_SEVERITY, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		_severity = elem.getAttributeValue(name);
		if (_severity == null)
		{
			name = env.createName(EBXML_SEVERITY, "xlink", "http://www.w3.org/1999/xlink");
			_severity = elem.getAttributeValue(name);
		}
		
		// location
		name = env.createName(EBXML_LOCATION, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		_location = elem.getAttributeValue(name);
		if (_location == null)
		{
			name = env.createName(EBXML_LOCATION, "xlink", "http://www.w3.org/1999/xlink");
			_location = elem.getAttributeValue(name);
		}

		// Only SOAPElement children are considered; text and other nodes are skipped.
		Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				// From here on elem names the child. The attributes of the Error element itself
				// were already read above.
				elem = (SOAPElement) subElement;
				name = elem.getElementName();
				// Each matching child replaces the previous one, so the last Description wins.
				// Other children are ignored.
				if (compare(name, EBXML_DESCRIPTION))
				{
					_description = new Description(elem, env);
				} 
			}
		}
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
	 * @return the codeContext
	 */
	public String getCodeContext() {
		return _codeContext;
	}

	/**
	 * @param codeContext the codeContext to set
	 */
	public void setCodeContext(String codeContext) {
		this._codeContext = codeContext;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return _errorCode;
	}

	/**
	 * @param errorCode the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this._errorCode = errorCode;
	}

	/**
	 * @return the severity
	 */
	public String getSeverity() {
		return _severity;
	}

	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(String severity) {
		this._severity = severity;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this._location = location;
	}

	/**
	 * @return the description
	 */
	public Description getDescription() {
		return _description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(Description description) {
		this._description = description;
	}
	
	public void setDescription(String text, String language) {
		this._description = new Description(text, language);
		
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
		// Both the local name and the namespace URI are compared ignoring case. For example, an
		// element named description in the eb namespace is accepted as a Description.
		return 
			got.getLocalName().equalsIgnoreCase(localName) &&
		 	got.getURI().equalsIgnoreCase("http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
	}
	

	/**
	 * Writes the attributes onto ebHeader, which is the Error element created by the caller, and
	 * appends one Description child if one is set. All names are created in the eb namespace, even
	 * for values that were read from xlink.
	 */
	public void generateSOAP (SOAPElement ebHeader, SOAPEnvelope envelope) 
		throws SOAPException 
	{
		Name name = null;
		if (this._id != null)
		{
			name = envelope.createName(EBXML_ID, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			ebHeader.addAttribute(name, _id);
		}
		if (this._codeContext != null)
		{
			name = envelope.createName (EBXML_CODE_CONTEXT, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			ebHeader.addAttribute(name, _codeContext);
		}
		// errorCode and severity are always written, because both are mandatory for an Error.
		name = envelope.createName (EBXML_ERROR_CODE, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		ebHeader.addAttribute(name, _errorCode);
		name = envelope.createName (EBXML_SEVERITY, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		ebHeader.addAttribute(name, _severity);
		if (_location != null)
		{
			name = envelope.createName(EBXML_LOCATION, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			ebHeader.addAttribute(name, _location);
		}
		if (_description != null)
		{
			name = envelope.createName(EBXML_DESCRIPTION, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			SOAPElement ebDescription = ebHeader.addChildElement(name);
			_description.generateSOAP(ebDescription, envelope);
		}
	}
}
