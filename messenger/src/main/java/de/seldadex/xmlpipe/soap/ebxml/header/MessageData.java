package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.soap.ebxml.DateTime;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;

/**
 * The MessageData contains the message id, the timestamp and optionally
 * the reference id and the time to live.
 * 
 */
public class MessageData 
{
	/**
	 * Mandatory message id.
	 */
	private String _messageId;
	
	public static final String EBXML_MESSAGE_ID ="MessageId";
	
	/**
	 * Mandatory timestamp.
	 */
	private Date _timestamp;
	
	/**
	 * XML element name
	 */
	public static final String EBXML_TIMESTAMP = "Timestamp"; 
	
	/**
	 * Optional reference message id.
	 */
	private String _refToMessageId;
	
	/**
	 * XML element name
	 */
	public static final String EBXML_REF_TO_MESSAGE_ID = "RefToMessageId";
	
	/**
	 * Optional time to live
	 */
	private Date _timeToLive;
	
	/**
	 * XML name of this element
	 */
	public static final String EBXML_TIME_TO_LIVE = "TimeToLive";
	
	
	/**
	 * Supplies the current time for the TimeToLive check in validate. Both constructors require
	 * it.
	 */
	private final ReferenceDateTask referenceDateTask;
	
	/**
	 * Basic constructor.
	 */
	public MessageData(ReferenceDateTask referenceDateTask)
	{
		this.referenceDateTask = referenceDateTask;
	}
	
	/**
	 * Constructs the MessageData from the XML document.
	 * 
	 * @param element The XML element being discussed
	 * @throws SOAPException Thrown if any invalid data was found
	 */
	public MessageData(SOAPElement element, ReferenceDateTask referenceDateTask) throws SOAPException
	{
		this(referenceDateTask);
		// Child elements are matched by name in any order. Unknown ones are ignored, and a
		// repeated element overwrites the earlier value.
		Iterator<?> it = element.getChildElements();
		Name name = null;
		SOAPElement elem = null;

		while (it.hasNext())
		{
			Object subElement = it.next();
			if (subElement instanceof SOAPElement)
			{
				elem = (SOAPElement) subElement;
				name = elem.getElementName();
				if (compare(name, EBXML_MESSAGE_ID))
				{
					this._messageId = elem.getValue();
				}
				else if (compare(name, EBXML_REF_TO_MESSAGE_ID))
				{
					this._refToMessageId = elem.getValue();
				}
				else if (compare(name, EBXML_TIMESTAMP))
				{
					String dateValue = elem.getValue();
					// A Timestamp that is present but empty is rejected at parse time. A message
					// with no Timestamp element at all passes here and is caught by validate.
					if (dateValue == null || dateValue.length() == 0)
						throw new SOAPException ("Timestamp Element in MessageData is missing");
					try {
						this._timestamp = DateTime.parseDate(dateValue);
					} catch (ParseException e) {
						throw new SOAPException("Timestamp Element in MessageData has an invalid format:" + e);
					}
				}
				else if (compare(name, EBXML_TIME_TO_LIVE))
				{
					try {
						// An unparseable TimeToLive fails the whole parse rather than being left
						// unset.
						this._timeToLive = DateTime.parseDate(elem.getValue());
					} catch (ParseException e) {
						throw new SOAPException("TimeToLive Element in MessageData has an invalid format:" + e);
					}
				}
			}
		}
	}
	
	/**
	 * @return the messageId
	 */
	public String getMessageId() {
		return _messageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(String messageId) {
		this._messageId = messageId;
	}

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return _timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		this._timestamp = timestamp;
	}

	/**
	 * @return the refToMessageId
	 */
	public String getRefToMessageId() {
		return _refToMessageId;
	}

	/**
	 * @param refToMessageId the refToMessageId to set
	 */
	public void setRefToMessageId(String refToMessageId) {
		this._refToMessageId = refToMessageId;
	}

	/**
	 * @return the timeToLive
	 */
	public Date getTimeToLive() {
		return _timeToLive;
	}

	/**
	 * @param timeToLive the timeToLive to set
	 */
	public void setTimeToLive(Date timeToLive) {
		this._timeToLive = timeToLive;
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
		return 
			got.getLocalName().equalsIgnoreCase(localName) &&
		 	got.getURI().equalsIgnoreCase("http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
	}
	
	public void generateSOAP (SOAPElement element, SOAPEnvelope envelope) 
		throws SOAPException 
	{
		Name name = null;
		
		// MessageId
		name = envelope.createName(EBXML_MESSAGE_ID, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		// Children are emitted in the order MessageId, Timestamp, RefToMessageId, TimeToLive. The
		// first two are always written; only validate checks them for null.
		SOAPElement ebMessageId = element.addChildElement(name);
		ebMessageId.addTextNode(this._messageId);
		
		// Timestamp
		name = envelope.createName(EBXML_TIMESTAMP, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
		SOAPElement ebTimestamp = element.addChildElement(name);
		ebTimestamp.addTextNode(DateTime.formatDate(this._timestamp));
		
		// RefTo MessageId
		if (this._refToMessageId != null)
		{
			name = envelope.createName(EBXML_REF_TO_MESSAGE_ID, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			SOAPElement ebRefId = element.addChildElement(name);
			ebRefId.addTextNode(this._refToMessageId);
		}
		
		// TimeToLive
		if (this._timeToLive != null)
		{
			name = envelope.createName(EBXML_TIME_TO_LIVE, "eb",  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
			SOAPElement ebTTL = element.addChildElement(name);
			ebTTL.addTextNode(DateTime.formatDate(this._timeToLive));
		}
	}
	
	/**
	 * Validates the MessageData according to the specification. The time to
	 * live is checked against the reference date.
	 * 
	 * @throws EbXmlException The exception from type EbXmlException if not
	 * valid.
	 */
	public void validate() throws EbXmlException
	{
		// The checks run in this order and stop at the first failure.
		if (_messageId == null)
		{
			throw new EbXmlException(
					30031,
					Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML,
					"MessageId Element is required in MessageData.");

		}
		if (_timestamp == null)
		{
			throw new EbXmlException(
					30032,
					Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML,
					"Timestamp Element is required in MessageData.");

		}
		if (_timeToLive != null)
		{
			Date now = this.referenceDateTask.getReferenceDate();
			// A reference date equal to TimeToLive still passes; only a later one fails. Example:
			// with TTL 12:00:00, a reference date of 12:00:00 passes and 12:00:01 throws.
			if (now.after(this.getTimeToLive()))
			{
				String ttl = DateTime.formatDate(this.getTimeToLive());
				// The formatted reference date and TTL are passed as message parameters in this
				// order, matching the text below.
				throw new EbXmlException(
						30033,
						new String[] {DateTime.formatDate(now), ttl},
						Error.EBXML_SEVERITY_ERROR,
						Error.EBXML_ERROR_CODE_TTLEXPIRED,
						"Message was not received in time. localtime:" 
							+ DateTime.formatDate(now) + "  Time To Live:"
							+ ttl);
			}
		}
		
	}
}
