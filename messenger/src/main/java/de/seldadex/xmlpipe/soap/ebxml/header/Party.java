package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The From or To element of a MessageHeader (or the From of an Acknowledgment): one or more
 * PartyId elements and an optional Role. The party ids are kept by type; a PartyId without type
 * is kept under the key null.
 */
public class Party
{
	public static final String EBXML_PARTY_ID = "PartyId";
	public static final String EBXML_TYPE = "type";
	public static final String EBXML_ROLE = "Role";

	private final HashMap<String, String> _partyIds = new HashMap<String, String>();

	private String _role;

	public Party()
	{
	}

	public Party(final Map<String, String> partyIds)
	{
		if (partyIds != null)
		{
			_partyIds.putAll(partyIds);
		}
	}

	/**
	 * Reads the PartyId and Role children of the given From/To element.
	 */
	public Party(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		final Name typeName = env.createName(EBXML_TYPE, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				final SOAPElement child = (SOAPElement) subElement;
				final Name name = child.getElementName();
				if (compare(name, EBXML_PARTY_ID))
				{
					_partyIds.put(child.getAttributeValue(typeName), trim(child.getValue()));
				}
				else if (compare(name, EBXML_ROLE))
				{
					_role = trim(child.getValue());
				}
			}
		}
	}

	public void addPartyId(final String partyId, final String partyIdType)
	{
		_partyIds.put(partyIdType, partyId);
	}

	public HashMap<String, String> getPartyIds()
	{
		return _partyIds;
	}

	public String getRole()
	{
		return _role;
	}

	public void setRole(final String role)
	{
		_role = role;
	}

	/**
	 * Adds one PartyId child per id (with eb:type when a type is set) and the Role to the given
	 * From/To element.
	 */
	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		for (final Map.Entry<String, String> entry : _partyIds.entrySet())
		{
			final SOAPElement partyId = element.addChildElement(envelope.createName(EBXML_PARTY_ID, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd"));
			if (entry.getKey() != null)
			{
				partyId.addAttribute(envelope.createName(EBXML_TYPE, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd"), entry.getKey());
			}
			partyId.addTextNode(entry.getValue());
		}
		if (_role != null)
		{
			final SOAPElement role = element.addChildElement(envelope.createName(EBXML_ROLE, "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd"));
			role.addTextNode(_role);
		}
	}

	/**
	 * At least one PartyId is required, and a PartyId without type must be a URI (ebMS 2.0,
	 * 3.1.1.1).
	 *
	 * @param elementName "From" or "To", used in the error text
	 */
	public void validate(final String elementName) throws EbXmlException
	{
		if (_partyIds.isEmpty())
		{
			throw new EbXmlException(30034, new String[] {elementName}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML, "PartyId Element is required in " + elementName + ".");
		}
		final String untyped = _partyIds.get(null);
		if (_partyIds.containsKey(null) && !isURI(untyped))
		{
			throw new EbXmlException(30035, new String[] {elementName, untyped}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_INCONSISTENT, "PartyId '" + untyped + "' in " + elementName
							+ " has no type and is not a URI.");
		}
	}

	static boolean isURI(final String value)
	{
		if (value == null || value.length() == 0)
		{
			return false;
		}
		try
		{
			return new URI(value).getScheme() != null;
		}
		catch (final URISyntaxException e)
		{
			return false;
		}
	}

	static String trim(final String value)
	{
		return value == null ? null : value.trim();
	}

	private boolean compare(final Name got, final String localName)
	{
		return got.getLocalName().equalsIgnoreCase(localName)
				&& got.getURI().equalsIgnoreCase("http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
	}
}
