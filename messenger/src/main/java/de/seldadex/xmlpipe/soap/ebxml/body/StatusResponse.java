/*
 * Models a status reply: the status string, the id of the message it answers and an optional
 * reception time. The element constructor reads messageStatus as an eb attribute and scans the
 * children for RefToMessageId and Timestamp. generateSOAP writes them back in that order with a
 * default version. validate checks the id and that the status is one of five known values; nothing
 * here ties the timestamp to the status.
 */
package de.seldadex.xmlpipe.soap.ebxml.body;

import de.seldadex.xmlpipe.soap.ebxml.DateTime;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;
import de.seldadex.xmlpipe.soap.ebxml.header.Error;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The eb:StatusResponse in the SOAP body (ebMS 2.0, chapter 7.1.2): the eb:messageStatus of the
 * referenced message and, for a received, processed or forwarded message, the Timestamp of its
 * reception.
 */
public class StatusResponse
{
	public static final String EBXML_VERSION = "version";
	public static final String EBXML_MESSAGE_STATUS = "messageStatus";
	public static final String EBXML_REF_TO_MESSAGE_ID = "RefToMessageId";
	public static final String EBXML_TIMESTAMP = "Timestamp";

	public static final String STATUS_UNAUTHORIZED = "UnAuthorized";
	public static final String STATUS_NOT_RECOGNIZED = "NotRecognized";
	public static final String STATUS_RECEIVED = "Received";
	public static final String STATUS_PROCESSED = "Processed";
	public static final String STATUS_FORWARDED = "Forwarded";

	/**
	 * Closed list used only by validate. List.contains matches exactly and with case, so
	 * "received" is rejected while "Received" passes, and a null status is rejected because no
	 * entry is null.
	 */
	private static final List<String> STATUS_VALUES = Arrays.asList(STATUS_UNAUTHORIZED, STATUS_NOT_RECOGNIZED,
			STATUS_RECEIVED, STATUS_PROCESSED, STATUS_FORWARDED);

	private String _refToMessageId;
	private String _messageStatus;
	private Date _timestamp;

	public StatusResponse(final String refToMessageId, final String messageStatus, final Date timestamp)
	{
		_refToMessageId = refToMessageId;
		_messageStatus = messageStatus;
		_timestamp = timestamp;
	}

	public StatusResponse(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		// A missing messageStatus attribute leaves null here; parsing does not check it, validate
		// does.
		_messageStatus = elem.getAttributeValue(env.createName(EBXML_MESSAGE_STATUS, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				final SOAPElement child = (SOAPElement) subElement;
				final Name name = child.getElementName();
				// Only element children are looked at, and a repeated RefToMessageId or Timestamp
				// replaces the value read before it.
				if (Manifest.compare(name, EBXML_REF_TO_MESSAGE_ID))
				{
					_refToMessageId = child.getValue();
				}
				else if (Manifest.compare(name, EBXML_TIMESTAMP))
				{
					try
					{
						// A ParseException from DateTime.parseDate becomes a SOAPException, so a
						// badly formatted timestamp aborts the whole constructor instead of
						// leaving the field null.
						_timestamp = DateTime.parseDate(child.getValue());
					}
					catch (final ParseException e)
					{
						throw new SOAPException("Timestamp Element in StatusResponse has an invalid format:" + e);
					}
				}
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

	public String getMessageStatus()
	{
		return _messageStatus;
	}

	public void setMessageStatus(final String messageStatus)
	{
		_messageStatus = messageStatus;
	}

	public Date getTimestamp()
	{
		return _timestamp;
	}

	public void setTimestamp(final Date timestamp)
	{
		_timestamp = timestamp;
	}

	public void generateSOAP(final SOAPElement element, final SOAPEnvelope envelope) throws SOAPException
	{
		element.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), Manifest.EBXML_VERSION_DEFAULT);
		// The status is written as held, without checking it against STATUS_VALUES; that check
		// lives only in validate.
		element.addAttribute(envelope.createName(EBXML_MESSAGE_STATUS, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), _messageStatus);
		element.addChildElement(envelope.createName(EBXML_REF_TO_MESSAGE_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI))
				.addTextNode(_refToMessageId);
		// The Timestamp child is left out when the date is null, so a response built with a null
		// date parses back with a null date.
		if (_timestamp != null)
		{
			element.addChildElement(envelope.createName(EBXML_TIMESTAMP, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI))
					.addTextNode(DateTime.formatDate(_timestamp));
		}
	}

	public void validate() throws EbXmlException
	{
		if (_refToMessageId == null || _refToMessageId.length() == 0)
		{
			throw new EbXmlException(30044, Error.EBXML_SEVERITY_ERROR, Error.EBXML_ERROR_CODE_OTHERXML,
					"RefToMessageId Element is required in StatusResponse.");
		}
		// Runs after the id check, so an empty id is reported as 30044 before an unknown status as
		// 30046. The unknown value is also passed as the exception's parameter.
		if (!STATUS_VALUES.contains(_messageStatus))
		{
			throw new EbXmlException(30046, new String[] {_messageStatus}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_VALUENOTRECOGNIZED, "Unknown messageStatus '" + _messageStatus + "' in StatusResponse.");
		}
	}
}
