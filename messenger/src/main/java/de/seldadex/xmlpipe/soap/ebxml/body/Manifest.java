/*
 * Holds the eb:Manifest element of an ebXML SOAP body as an id, a version and an ordered list of
 * Reference objects. The list is filled either by parsing an existing element, where each matching
 * child goes to the Reference parsing constructor, or through addReference. generateSOAP writes
 * the structure back out and hands each child to Reference.generateSOAP. validate checks the list
 * and then each Reference.
 */
package de.seldadex.xmlpipe.soap.ebxml.body;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;
import de.seldadex.xmlpipe.soap.ebxml.header.Error;

import java.util.ArrayList;
import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The eb:Manifest in the SOAP body (ebMS 2.0, chapter 3.2): one Reference per payload.
 */
public class Manifest
{
	public static final String EBXML_ID = "id";
	public static final String EBXML_VERSION = "version";
	public static final String EBXML_VERSION_DEFAULT = "2.0";
	public static final String EBXML_REFERENCE = "Reference";

	private String _id;
	/**
	 * Version 2.0 is kept only by the no-argument constructor; the parsing constructor overwrites
	 * it with whatever the attribute lookup returns.
	 */
	private String _version = EBXML_VERSION_DEFAULT;
	private final ArrayList<Reference> _references = new ArrayList<Reference>();

	public Manifest()
	{
	}

	public Manifest(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		// Both id and version are looked up as attributes in the eb namespace, not as unqualified
		// names.
		_id = elem.getAttributeValue(env.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		_version = elem.getAttributeValue(env.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			// Non-element children such as text nodes are skipped, as are elements whose local
			// name or namespace differ from eb:Reference; the match ignores case.
			if (subElement instanceof SOAPElement && compare(((SOAPElement) subElement).getElementName(), EBXML_REFERENCE))
			{
				_references.add(new Reference((SOAPElement) subElement, env));
			}
		}
	}

	public String getId()
	{
		return _id;
	}

	public void setId(final String id)
	{
		_id = id;
	}

	public String getVersion()
	{
		return _version;
	}

	public void addReference(final Reference reference)
	{
		_references.add(reference);
	}

	public ArrayList<Reference> getReferences()
	{
		// The live list is returned, so changes made by the caller alter this manifest and what
		// generateSOAP writes.
		return _references;
	}

	/**
	 * Returns the first reference with the given xlink:href, or null.
	 */
	public Reference getReference(final String href)
	{
		for (final Reference reference : _references)
		{
			// A null href never matches; with duplicate hrefs the Reference added earliest wins.
			if (href != null && href.equals(reference.getXlinkHref()))
			{
				return reference;
			}
		}
		return null;
	}

	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		if (_id != null)
		{
			element.addAttribute(envelope.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _id);
		}
		element.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _version);
		for (final Reference reference : _references)
		{
			// Each Reference gets a new empty eb:Reference child, appended in list order, and
			// fills in its own attributes and children.
			reference.generateSOAP(element.addChildElement(envelope.createName(EBXML_REFERENCE, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI)), envelope);
		}
	}

	/**
	 * A Manifest holds at least one Reference, each of which must be valid.
	 */
	public void validate() throws EbXmlException
	{
		if (_references.isEmpty())
		{
			// Error 30042: an empty manifest fails before any Reference is checked; otherwise the
			// first failing Reference stops validation and its exception propagates.
			throw new EbXmlException(30042, Error.EBXML_SEVERITY_ERROR, Error.EBXML_ERROR_CODE_OTHERXML,
					"Manifest must contain at least one Reference Element.");
		}
		for (final Reference reference : _references)
		{
			reference.validate();
		}
	}

	static boolean compare(final Name got, final String localName)
	{
		// Local name and namespace URI both compare case-insensitively, so eb:reference in the eb
		// namespace also matches; Reference uses this same test for its Schema and Description
		// children.
		return got.getLocalName().equalsIgnoreCase(localName) && got.getURI().equalsIgnoreCase(EbXmlMessage.EB_NS_URI);
	}
}
