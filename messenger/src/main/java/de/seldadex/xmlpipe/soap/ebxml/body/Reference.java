/*
 * Models one eb:Reference of a Manifest: its eb:id, the xlink href, role and type attributes, and
 * child Schema and Description objects in the order they were added. It is built either from
 * explicit values, with Schemas and Descriptions added afterwards, or by parsing a SOAP element
 * whose children are matched through Manifest.compare. generateSOAP writes the same structure into
 * an empty element prepared by the Manifest, and validate enforces the attribute and schema rules
 * that Manifest.validate relies on.
 */
package de.seldadex.xmlpipe.soap.ebxml.body;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;
import de.seldadex.xmlpipe.soap.ebxml.header.Description;
import de.seldadex.xmlpipe.soap.ebxml.header.Error;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * An eb:Reference of the Manifest (ebMS 2.0, chapter 3.2.1): a simple xlink to a payload
 * (xlink:href, e.g. "cid:payload-1", and xlink:role) with its Schemas and Descriptions.
 */
public class Reference
{
	public static final String EBXML_ID = "id";
	public static final String XLINK_HREF = "href";
	public static final String XLINK_ROLE = "role";
	public static final String XLINK_TYPE = "type";
	public static final String XLINK_TYPE_SIMPLE = "simple";
	public static final String EBXML_SCHEMA = "Schema";
	public static final String EBXML_DESCRIPTION = "Description";

	/**
	 * Only the id can be changed after construction; href, role and type are fixed.
	 */
	private String _id;
	private final String _xlinkHref;
	private final String _xlinkRole;
	private final String _xlinkType;
	private final Collection<Schema> _schemas = new ArrayList<Schema>();
	private final Collection<Description> _descriptions = new ArrayList<Description>();

	/**
	 * No default is applied to type here, unlike the parsing constructor: new
	 * Reference("cid:payload-1", null, null) fails validate with 30040 because its type is null
	 * and so not equal to "simple".
	 */
	public Reference(final String href, final String role, final String type)
	{
		_xlinkHref = href;
		_xlinkRole = role;
		_xlinkType = type;
	}

	public Reference(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		_id = elem.getAttributeValue(env.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		// href, role and type are read in the xlink namespace, while the id above uses the eb
		// namespace.
		_xlinkHref = elem.getAttributeValue(env.createName(XLINK_HREF, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI));
		_xlinkRole = elem.getAttributeValue(env.createName(XLINK_ROLE, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI));
		final String type = elem.getAttributeValue(env.createName(XLINK_TYPE, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI));
		// xlink:type is fixed to "simple" in the schema, so a missing attribute means "simple"
		_xlinkType = type == null ? XLINK_TYPE_SIMPLE : type;
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				final SOAPElement child = (SOAPElement) subElement;
				final Name name = child.getElementName();
				// Children other than eb:Schema and eb:Description, and non-element nodes, are
				// ignored, so they are not written back by generateSOAP.
				if (Manifest.compare(name, EBXML_SCHEMA))
				{
					_schemas.add(new Schema(child, env));
				}
				else if (Manifest.compare(name, EBXML_DESCRIPTION))
				{
					_descriptions.add(new Description(child, env));
				}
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

	public String getXlinkHref()
	{
		return _xlinkHref;
	}

	public String getXlinkRole()
	{
		return _xlinkRole;
	}

	public String getXlinkType()
	{
		return _xlinkType;
	}

	public Collection<Schema> getSchemas()
	{
		return _schemas;
	}

	public void addSchema(final String location, final String version)
	{
		_schemas.add(new Schema(location, version));
	}

	public Collection<Description> getDescriptions()
	{
		return _descriptions;
	}

	public void addDescription(final String text, final String language)
	{
		_descriptions.add(new Description(text, language));
	}

	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		if (_id != null)
		{
			element.addAttribute(envelope.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _id);
		}
		// href and type are written unconditionally, whereas id and role appear only when
		// non-null.
		element.addAttribute(envelope.createName(XLINK_HREF, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI), _xlinkHref);
		if (_xlinkRole != null)
		{
			element.addAttribute(envelope.createName(XLINK_ROLE, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI), _xlinkRole);
		}
		element.addAttribute(envelope.createName(XLINK_TYPE, EbXmlMessage.XLINK_NS_PREFIX, EbXmlMessage.XLINK_NS_URI), _xlinkType);
		for (final Schema schema : _schemas)
		{
			// All Schema children are written before any Description, whatever their interleaving
			// was in a parsed element, because parsing splits them into two separate collections.
			schema.generateSOAP(element.addChildElement(envelope.createName(EBXML_SCHEMA, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI)), envelope);
		}
		for (final Description description : _descriptions)
		{
			description.generateSOAP(element.addChildElement(envelope.createName(EBXML_DESCRIPTION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI)), envelope);
		}
	}

	/**
	 * xlink:href is required, xlink:type must be "simple" and every Schema needs a location.
	 */
	public void validate() throws EbXmlException
	{
		// Checks run in a fixed order, so a Reference missing its href reports 30039 even when its
		// type or schemas are also wrong.
		if (_xlinkHref == null || _xlinkHref.length() == 0)
		{
			throw new EbXmlException(30039, Error.EBXML_SEVERITY_ERROR, Error.EBXML_ERROR_CODE_OTHERXML,
					"Reference in Manifest requires an xlink:href attribute.");
		}
		if (!XLINK_TYPE_SIMPLE.equals(_xlinkType))
		{
			// Example: a parsed xlink:type of "locator" fails here with error 30040, "locator" as
			// its argument and the message ending "found 'locator'.".
			throw new EbXmlException(30040, new String[] {_xlinkType}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML, "xlink:type of Reference must be 'simple', found '" + _xlinkType + "'.");
		}
		for (final Schema schema : _schemas)
		{
			// The first Schema with a null or empty location fails with 30041, carrying this
			// Reference's href as its argument; later schemas are not checked.
			if (schema.getLocation() == null || schema.getLocation().length() == 0)
			{
				throw new EbXmlException(30041, new String[] {_xlinkHref}, Error.EBXML_SEVERITY_ERROR,
						Error.EBXML_ERROR_CODE_OTHERXML, "Schema of Reference " + _xlinkHref + " requires a location.");
			}
		}
	}
}
