/*
 * Models the ebXML message header and converts it to and from SOAP. The element constructor walks
 * the header's children once and fills one field per recognised element. generateSOAP emits the
 * mustUnderstand, id and version attributes inherited from HeaderExtension, then the children in a
 * fixed order. validate checks the required parts before handing off to MessageData. Both
 * constructors pass the ReferenceDateTask on to MessageData.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

/**
 * The eb:MessageHeader of an ebXML message (ebMS 2.0, chapter 3.1): From, To, CPAId,
 * ConversationId, Service, Action, MessageData, DuplicateElimination and Descriptions, written in
 * this order.
 */
public class MessageHeader extends HeaderExtension
{
	public static final String EBXML_FROM = "From";
	public static final String EBXML_TO = "To";
	public static final String EBXML_CPA_ID = "CPAId";
	public static final String EBXML_CONVERSATION_ID = "ConversationId";
	public static final String EBXML_SERVICE = "Service";
	public static final String EBXML_TYPE = "type";
	public static final String EBXML_ACTION = "Action";
	public static final String EBXML_MESSAGE_DATA = "MessageData";
	public static final String EBXML_DUPLICATE_ELIMINATION = "DuplicateElimination";
	public static final String EBXML_DESCRIPTION = "Description";

	private static final String EB_NS = EbXmlMessage.EB_NS_URI;

	/**
	 * The eb:Service value with its optional eb:type.
	 */
	public static class Service
	{
		private final String _value;
		private final String _type;

		public Service(final String value, final String type)
		{
			_value = value;
			_type = type;
		}

		public String getValue()
		{
			return _value;
		}

		public String getType()
		{
			return _type;
		}
	}

	/**
	 * From and To start as default Party objects rather than null, so generateSOAP and validate
	 * can call into them even on a header that was never given parties.
	 */
	private Party _from = new Party();
	private Party _to = new Party();
	private String _cpaId;
	private String _conversationId;
	private Service _service;
	private String _action;
	private MessageData _messageData;
	/**
	 * DuplicateElimination is a marker element: its mere presence sets this flag, and generateSOAP
	 * writes it back only when the flag is true.
	 */
	private boolean _duplicateElimination;
	/**
	 * Filled by parsing or addDescription. getDescriptions returns this same list, so callers can
	 * change it directly.
	 */
	private final List<Description> _descriptions = new ArrayList<Description>();

	public MessageHeader(final ReferenceDateTask referenceDateTask)
	{
		super();
		// Only MessageData is created here. CPAId, ConversationId, Service and Action stay null
		// until set, and validate fails on them until then.
		_messageData = new MessageData(referenceDateTask);
	}

	public MessageHeader(final SOAPElement elem, final SOAPEnvelope env, final ReferenceDateTask referenceDateTask)
			throws SOAPException
	{
		super(elem, env);
		// Built once outside the loop, because each Service child's type attribute is looked up
		// under this same name.
		final Name typeName = env.createName(EBXML_TYPE, EbXmlMessage.EB_NS_PREFIX, EB_NS);
		final Iterator<?> it = elem.getChildElements();
		while (it.hasNext())
		{
			final Object subElement = it.next();
			if (!(subElement instanceof SOAPElement))
			{
				continue;
			}
			final SOAPElement child = (SOAPElement) subElement;
			final Name name = child.getElementName();
			// Unknown element names are ignored. A repeated single-valued element overwrites the
			// earlier one, while Descriptions accumulate in document order.
			if (compare(name, EBXML_FROM))
			{
				_from = new Party(child, env);
			}
			else if (compare(name, EBXML_TO))
			{
				_to = new Party(child, env);
			}
			else if (compare(name, EBXML_CPA_ID))
			{
				// Text values go through Party.trim, whereas the Service type attribute is kept
				// exactly as read.
				_cpaId = Party.trim(child.getValue());
			}
			else if (compare(name, EBXML_CONVERSATION_ID))
			{
				_conversationId = Party.trim(child.getValue());
			}
			else if (compare(name, EBXML_SERVICE))
			{
				_service = new Service(Party.trim(child.getValue()), child.getAttributeValue(typeName));
			}
			else if (compare(name, EBXML_ACTION))
			{
				_action = Party.trim(child.getValue());
			}
			else if (compare(name, EBXML_MESSAGE_DATA))
			{
				// Without a MessageData child the field stays null in this constructor, and
				// validate's null check is what reports it.
				_messageData = new MessageData(child, referenceDateTask);
			}
			else if (compare(name, EBXML_DUPLICATE_ELIMINATION))
			{
				_duplicateElimination = true;
			}
			else if (compare(name, EBXML_DESCRIPTION))
			{
				_descriptions.add(new Description(child, env));
			}
		}
	}

	public Party getFrom()
	{
		return _from;
	}

	/**
	 * Replaces the whole party with a new one built from the id map rather than adding ids to the
	 * existing one.
	 */
	public void setFrom(final Map<String, String> partyIds)
	{
		_from = new Party(partyIds);
	}

	public Party getTo()
	{
		return _to;
	}

	public void setTo(final Map<String, String> partyIds)
	{
		_to = new Party(partyIds);
	}

	public String getCpaId()
	{
		return _cpaId;
	}

	public void setCpaId(final String cpaId)
	{
		_cpaId = cpaId;
	}

	public String getConversationId()
	{
		return _conversationId;
	}

	public void setConversationId(final String conversationId)
	{
		_conversationId = conversationId;
	}

	public Service getService()
	{
		return _service;
	}

	public void setService(final String value, final String type)
	{
		_service = new Service(value, type);
	}

	public String getAction()
	{
		return _action;
	}

	public void setAction(final String action)
	{
		_action = action;
	}

	public MessageData getMessageData()
	{
		return _messageData;
	}

	public boolean isDuplicateElimination()
	{
		return _duplicateElimination;
	}

	public void setDuplicateElimination(final boolean duplicateElimination)
	{
		_duplicateElimination = duplicateElimination;
	}

	public List<Description> getDescriptions()
	{
		return _descriptions;
	}

	public void addDescription(final String text, final String language)
	{
		_descriptions.add(new Description(text, language));
	}

	public void generateSOAP(final SOAPHeaderElement ebHeader, final SOAPEnvelope envelope) throws SOAPException
	{
		// Attributes are added before any child element. The id is optional, while the version is
		// always written.
		generateMustUnderstand(ebHeader, envelope);
		if (getId() != null)
		{
			ebHeader.addAttribute(envelope.createName(EBXML_ID, EbXmlMessage.EB_NS_PREFIX, EB_NS), getId());
		}
		ebHeader.addAttribute(envelope.createName(EBXML_VERSION, EbXmlMessage.EB_NS_PREFIX, EB_NS), getVersion());

		_from.generateSOAP(addChild(ebHeader, envelope, EBXML_FROM), envelope);
		_to.generateSOAP(addChild(ebHeader, envelope, EBXML_TO), envelope);
		// addText creates the element even for a null value, so an unset CPAId, ConversationId or
		// Action still yields an empty element.
		addText(ebHeader, envelope, EBXML_CPA_ID, _cpaId);
		addText(ebHeader, envelope, EBXML_CONVERSATION_ID, _conversationId);
		// Unlike the plain text fields, Service is left out entirely when null.
		if (_service != null)
		{
			final SOAPElement service = addText(ebHeader, envelope, EBXML_SERVICE, _service.getValue());
			if (_service.getType() != null)
			{
				service.addAttribute(envelope.createName(EBXML_TYPE, EbXmlMessage.EB_NS_PREFIX, EB_NS), _service.getType());
			}
		}
		addText(ebHeader, envelope, EBXML_ACTION, _action);
		// Children are emitted in the sequence of these calls, so moving a call changes the
		// element order in the output.
		_messageData.generateSOAP(addChild(ebHeader, envelope, EBXML_MESSAGE_DATA), envelope);
		if (_duplicateElimination)
		{
			addChild(ebHeader, envelope, EBXML_DUPLICATE_ELIMINATION);
		}
		for (final Description description : _descriptions)
		{
			description.generateSOAP(addChild(ebHeader, envelope, EBXML_DESCRIPTION), envelope);
		}
	}

	/**
	 * Checks the required elements and that an untyped Service is a URI (ebMS 2.0, 3.1.4), then
	 * validates the MessageData.
	 */
	public void validate() throws EbXmlException
	{
		_from.validate(EBXML_FROM);
		_to.validate(EBXML_TO);
		checkRequired(_cpaId, EBXML_CPA_ID);
		checkRequired(_conversationId, EBXML_CONVERSATION_ID);
		checkRequired(_service == null ? null : _service.getValue(), EBXML_SERVICE);
		checkRequired(_action, EBXML_ACTION);
		// Reached only after the required checks have passed, so _service is non-null here. An
		// untyped Service passes only if Party.isURI accepts its value; a typed one is not checked
		// further.
		if (_service.getType() == null && !Party.isURI(_service.getValue()))
		{
			throw new EbXmlException(30037, new String[] {_service.getValue()}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_INCONSISTENT, "Service '" + _service.getValue()
							+ "' has no type and is not a URI.");
		}
		// checkRequired with null always throws 30036 naming MessageData, so the following
		// validate call runs only on a non-null MessageData.
		if (_messageData == null)
		{
			checkRequired(null, EBXML_MESSAGE_DATA);
		}
		_messageData.validate();
	}

	private void checkRequired(final String value, final String elementName) throws EbXmlException
	{
		// Null and the empty string are treated alike; text made only of whitespace is not caught
		// here.
		if (value == null || value.length() == 0)
		{
			throw new EbXmlException(30036, new String[] {elementName}, Error.EBXML_SEVERITY_ERROR,
					Error.EBXML_ERROR_CODE_OTHERXML, elementName + " Element is required in MessageHeader.");
		}
	}

	private SOAPElement addChild(final SOAPElement parent, final SOAPEnvelope envelope, final String localName)
			throws SOAPException
	{
		// Every child is created with the eb prefix and EB_NS.
		return parent.addChildElement(envelope.createName(localName, EbXmlMessage.EB_NS_PREFIX, EB_NS));
	}

	private SOAPElement addText(final SOAPElement parent, final SOAPEnvelope envelope, final String localName,
			final String value) throws SOAPException
	{
		final SOAPElement element = addChild(parent, envelope, localName);
		// A null value leaves the element without text rather than passing null to addTextNode.
		if (value != null)
		{
			element.addTextNode(value);
		}
		return element;
	}
}
