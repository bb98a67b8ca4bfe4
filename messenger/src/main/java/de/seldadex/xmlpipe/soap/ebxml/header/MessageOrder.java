/*
 * Represents the ebXML MessageOrder header in both directions: one constructor takes a sequence
 * number and reset flag directly, the other reads them from a received SOAP header element.
 * generateSOAP writes the header back out, setting mustUnderstand, optional id, version and a
 * SequenceNumber child whose status attribute carries the reset flag. validate is the only place
 * the number is checked, so construction and setters accept any text.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

/**
 * The eb:MessageOrder header (ebMS 2.0, chapter 9.1): a SequenceNumber from 0 to 99999999 whose
 * eb:status is "Reset" when the receiver shall restart counting, otherwise "Continue".
 */
public class MessageOrder extends HeaderExtension
{
	public static final String EBXML_SEQUENCE_NUMBER = "SequenceNumber";
	public static final String EBXML_STATUS = "status";
	public static final String EBXML_STATUS_RESET = "Reset";
	public static final String EBXML_STATUS_CONTINUE = "Continue";
	public static final long EBXML_MAX_SEQUENCE_NUMBER = 99999999L;

	/**
	 * Held as text, so leading zeros and non-numeric values survive until validate parses them.
	 */
	private String _sequenceNumber;

	private boolean _reset;

	public MessageOrder(final String sequenceNumber, final boolean reset)
	{
		super();
		setSequenceNumber(sequenceNumber, reset);
	}

	public MessageOrder(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException
	{
		super(elem, env);
		final Name statusName = env.createName(EBXML_STATUS, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI);
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			// If several SequenceNumber children exist, the last one wins. If none exists, the
			// number stays null, and validate then rejects it.
			if (subElement instanceof SOAPElement && compare(((SOAPElement) subElement).getElementName(), EBXML_SEQUENCE_NUMBER))
			{
				final SOAPElement child = (SOAPElement) subElement;
				_sequenceNumber = Party.trim(child.getValue());
				// A status that is missing or differs from "Reset" in any way, including case,
				// reads as Continue.
				_reset = EBXML_STATUS_RESET.equals(child.getAttributeValue(statusName));
			}
		}
	}

	public String getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public void setSequenceNumber(final String sequenceNumber, final boolean reset)
	{
		_sequenceNumber = sequenceNumber;
		_reset = reset;
	}

	public boolean isSequenceReset()
	{
		return _reset;
	}

	public void generateSOAP(final SOAPHeaderElement ebHeader, final SOAPEnvelope envelope) throws SOAPException
	{
		generateMustUnderstand(ebHeader, envelope);
		if (getId() != null)
		{
			ebHeader.addAttribute(envelope.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), getId());
		}
		ebHeader.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI), getVersion());
		final SOAPElement number = ebHeader.addChildElement(envelope.createName(EBXML_SEQUENCE_NUMBER, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI));
		number.addAttribute(envelope.createName(EBXML_STATUS, EbXmlMessage.EB_NS_PREFIX, EbXmlMessage.EB_NS_URI),
				_reset ? EBXML_STATUS_RESET : EBXML_STATUS_CONTINUE);
		// The text is written as stored, so "0042" is sent with its leading zeros.
		number.addTextNode(_sequenceNumber);
	}

	public void validate() throws EbXmlException
	{
		// The -1 default turns a parse failure, including a null number, into an out-of-range
		// value. "00000042" parses to 42 and passes, while "100000000" and "abc" both throw.
		long number = -1;
		try
		{
			number = Long.parseLong(_sequenceNumber);
		}
		catch (final NumberFormatException e)
		{
			// reported below
		}
		if (number < 0 || number > EBXML_MAX_SEQUENCE_NUMBER)
		{
			throw new EbXmlException(30038, new String[] {_sequenceNumber}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_INCONSISTENT, "SequenceNumber '" + _sequenceNumber
							+ "' in MessageOrder is not a number from 0 to " + EBXML_MAX_SEQUENCE_NUMBER + ".");
		}
	}
}
