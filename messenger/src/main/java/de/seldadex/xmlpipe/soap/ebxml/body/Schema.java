/*
 * Holds the location and optional version of a payload schema and moves them between a SOAP
 * element and this object: one constructor reads both as eb-namespace attributes, and generateSOAP
 * writes them back onto an element the caller has already created.
 */
package de.seldadex.xmlpipe.soap.ebxml.body;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The eb:Schema child of a manifest Reference: the required eb:location of the schema that
 * describes the payload and its optional eb:version.
 */
public class Schema
{
	public static final String EBXML_LOCATION = "location";
	public static final String EBXML_VERSION = "version";

	private final String _location;

	private final String _version;

	public Schema(final String location, final String version)
	{
		_location = location;
		_version = version;
	}

	public Schema(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		// getAttributeValue returns null for an absent attribute, so a missing location is kept as
		// null here and not reported.
		_location = elem.getAttributeValue(env.createName(EBXML_LOCATION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		_version = elem.getAttributeValue(env.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
	}

	public String getLocation()
	{
		return _location;
	}

	public String getVersion()
	{
		return _version;
	}

	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		element.addAttribute(envelope.createName(EBXML_LOCATION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _location);
		// Only the version is optional on output; location is added unconditionally, even when it
		// is null.
		if (_version != null)
		{
			element.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _version);
		}
	}
}
