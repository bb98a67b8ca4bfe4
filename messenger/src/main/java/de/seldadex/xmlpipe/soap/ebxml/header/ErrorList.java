package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

/**
 * This class sends information to the message sender about the content or 
 * failure during transfer of the message. Optional.
 * 
 *
 */
public class ErrorList 
	extends HeaderExtension
{

	/**
	 * The highest _severity of all errors mentioned in this header. Mandatory.
	 */
	private String _highestSeverity;
	
	// name of this attribute in XML document
	public static final String EBXML_HIGHEST_SEVERITY = "highestSeverity";
	
	/**
	 * One or more Error object.
	 */
	public Collection<Error> _error = new ArrayList<Error>();
	
	// tag name of the element in the XML document
	public static final String EBXML_ERROR = "Error";
	
	/**
	 * Constructor initializing the header extension
	 */
	public ErrorList()
	{
		// The base constructor sets version 2.0 and mustUnderstand true. highestSeverity stays
		// null until the first error is added.
		super();
	}
	
	/**
	 * Constructor used to recreate this Header extension from a XML element.
	 * 
	 * @param elem The current XML element
	 * @param env The envelope
	 * @throws SOAPException Thrown on any error  
	 */
	public ErrorList(SOAPElement elem, SOAPEnvelope env) throws SOAPException
	{
		super(elem, env);
		
		Name name = env.createName(EBXML_HIGHEST_SEVERITY, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		// This value is taken as read and is not recomputed from the parsed Errors, which are
		// added to the list directly without updateHighestSeverity.
		this._highestSeverity = elem.getAttributeValue(name);
		
		Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				elem = (SOAPElement) subElement;
				name = elem.getElementName();
				if (compare(name, EBXML_ERROR))
				{
					_error.add(new Error (elem, env));
				} 
			}
		}
	}
	
	
	/**
	 * @return the highestSeverity
	 */
	public String getHighestSeverity() {
		return _highestSeverity;
	}

	/**
	 * @param highestSeverity the highestSeverity to set
	 */
	public void setHighestSeverity(String highestSeverity) {
		this._highestSeverity = highestSeverity;
	}

	/**
	 * @return the error
	 */
	public Collection<Error> getErrors() {
		return _error;
	}


	/**
	 * Add an Error object to the list for a return message.
	 * An instance that is already in the list is not added again.
	 * This will not create the SOAP message, but only the object
	 * representation.
	 * 
	 * @param error The error object
	 */
	public void addError(Error error )
	{
		// Error does not override equals, so contains checks instance identity. Two distinct
		// Errors with equal values are both added.
		if (!_error.contains(error))
		{
			_error.add(error);
			updateHighestSeverity(error.getSeverity());
		}
	}
	
	/**
	 * Add an error by specifying severity and errorcode. This method is
	 * intended to be used by the user to add an error to the error list.
	 * 
	 * @param severity Severity of the error.
	 * @param errorcode Errorcode according to ebxml message service specification
	 */
	public void addError(String severity, String errorcode)
	{
		// This overload does no duplicate check; every call adds a new Error.
		_error.add(new Error (severity, errorcode));
		updateHighestSeverity(severity);
	}
	
	/**
	 * Computes internally the current highest severity. This method is called
	 * if a new Error is added to the message.
	 * 
	 * @param s Severity of the error.
	 */
	private void updateHighestSeverity(String s)
	{
		// The first severity is taken whatever it is. After that, only "Error" replaces it, so a
		// Warning never lowers it. Example: Warning then Error gives Error; Error then Warning
		// stays Error.
		if (this._highestSeverity == null)
		{
			this._highestSeverity = s;
		}
		else if (Error.EBXML_SEVERITY_ERROR.equals(s))
		{
			this._highestSeverity = s;
		}
	}
	
	
	public void removeError(Error error)
	{
		_error.remove(error);
	}
	
	/**
	 * Create a SOAP element
	 * 
	 * @param ebHeader
	 * @param envelope
	 * @throws SOAPException
	 */
	public void generateSOAP (SOAPHeaderElement ebHeader, SOAPEnvelope envelope) 
		throws SOAPException 
	{
		Name name = null;
		
		// mustUnderstand is written first, then id, version and highestSeverity, then one Error
		// child per list entry in iteration order.
		generateMustUnderstand(ebHeader, envelope);
		
		// id
		if (this.getId() != null)
		{
			name = envelope.createName(HeaderExtension.EBXML_ID, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			ebHeader.addAttribute(name, getId());
		}
		
		// version
		name = envelope.createName(HeaderExtension.EBXML_VERSION, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		ebHeader.addAttribute(name, getVersion());
		
		name = envelope.createName(EBXML_HIGHEST_SEVERITY, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		ebHeader.addAttribute(name, _highestSeverity);
				
		Iterator<Error> i = _error.iterator();
		while (i.hasNext())
		{
			name = envelope.createName(EBXML_ERROR, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			SOAPElement ebError = ebHeader.addChildElement(name);
			Error element = i.next();
			element.generateSOAP(ebError, envelope);
		}
	}
	
	
	/**
	 * Validates the ErrorList according to the specification.
	 * 
	 * @throws EbXmlException The exception from type EbXmlException if not
	 * valid.
	 */
	public void validate() throws EbXmlException
	{
		// Check if there is any Error in the ErrorList. If not, fail.
		if (_error.isEmpty())
		{
			// The empty-list check runs before the severity check. An empty list therefore reports
			// this code even when highestSeverity is also null.
			throw new EbXmlException(
					30029,
					Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML,
					"ErrorList must contain at least one Error Element");
		}
		
		if (_highestSeverity == null)
		{
			throw new EbXmlException(
					30030,
					Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML,
					"ErrorList must contain highestSeverity Attribute");

		}
		
		
	}
}
