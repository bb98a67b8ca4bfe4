/*
 * Carries the RefToMessageId of a status request between SOAP and Java. The element constructor
 * scans the children for it, generateSOAP writes a version attribute and the RefToMessageId child
 * onto an element the caller created, and validate rejects a missing or empty id.
 */
package de.seldadex.xmlpipe.soap.ebxml.body;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;
import de.seldadex.xmlpipe.soap.ebxml.header.Error;

import java.util.Iterator;

import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The eb:StatusRequest in the SOAP body (ebMS 2.0, chapter 7.1.1): asks for the status of the
 * message with the given RefToMessageId.
 */
public class StatusRequest
{
	public static final String EBXML_VERSION = "version";
	public static final String EBXML_REF_TO_MESSAGE_ID = "RefToMessageId";

	private String _refToMessageId;

	public StatusRequest(final String refToMessageId)
	{
		_refToMessageId = refToMessageId;
	}

	public StatusRequest(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			// Non-element children are skipped, and a repeated RefToMessageId overwrites the
			// earlier one. With none present the field stays null for validate to report.
			if (subElement instanceof SOAPElement && Manifest.compare(((SOAPElement) subElement).getElementName(), EBXML_REF_TO_MESSAGE_ID))
			{
				_refToMessageId = ((SOAPElement) subElement).getValue();
			}
		}
	}

	public String getRefToMessageId()
	{
		return _refToMessageId;
	}

	public void setRefToMessageId(final String refToMessageId)
	{
		_refToMessageId = refToMessageId;
	}

	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		// The version written is always the shared Manifest default, because parsing never keeps a
		// version.
		element.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), Manifest.EBXML_VERSION_DEFAULT);
		element.addChildElement(envelope.createName(EBXML_REF_TO_MESSAGE_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI))
				.addTextNode(_refToMessageId);
	}

	public void validate() throws EbXmlException
	{
		// Both null and the empty string fail with 30044, for example a parsed element that had no
		// RefToMessageId child.
		if (_refToMessageId == null || _refToMessageId.length() == 0)
		{
			throw new EbXmlException(30044, Error.EBXML_SEVERITY_ERROR, Error.EBXML_ERROR_CODE_OTHERXML,
					"RefToMessageId Element is required in StatusRequest.");
		}
	}
}
