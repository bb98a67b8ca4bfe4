/*
 * Turns an AS4Message into an ebMS3 user message SOAP message with its payloads attached. convert
 * fills a single UserMessage with message info, party info, collaboration info and message
 * properties. It places that UserMessage in a mustUnderstand Messaging header over an empty body
 * and hands it to finalizeAS4Message. That step describes each payload as a PartInfo in the
 * header, converts the JAXB envelope to SOAP, and only then adds every payload as a MIME
 * attachment whose content id matches its PartInfo href. Missing From or To parties, Service or
 * Action raise PackagingException before any SOAP message is built.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.jaxb.as4.AgreementRef;
import de.seldadex.xmlpipe.jaxb.as4.Body;
import de.seldadex.xmlpipe.jaxb.as4.CollaborationInfo;
import de.seldadex.xmlpipe.jaxb.as4.Description;
import de.seldadex.xmlpipe.jaxb.as4.Envelope;
import de.seldadex.xmlpipe.jaxb.as4.From;
import de.seldadex.xmlpipe.jaxb.as4.Header;
import de.seldadex.xmlpipe.jaxb.as4.MessageInfo;
import de.seldadex.xmlpipe.jaxb.as4.MessageProperties;
import de.seldadex.xmlpipe.jaxb.as4.Messaging;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.jaxb.as4.PartInfo;
import de.seldadex.xmlpipe.jaxb.as4.PartProperties;
import de.seldadex.xmlpipe.jaxb.as4.PartyId;
import de.seldadex.xmlpipe.jaxb.as4.PartyInfo;
import de.seldadex.xmlpipe.jaxb.as4.PayloadInfo;
import de.seldadex.xmlpipe.jaxb.as4.Property;
import de.seldadex.xmlpipe.jaxb.as4.Schema;
import de.seldadex.xmlpipe.jaxb.as4.Service;
import de.seldadex.xmlpipe.jaxb.as4.To;
import de.seldadex.xmlpipe.jaxb.as4.UserMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.util.SkipMimeHeaderDataSource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeUtility;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;

public class AS4ToSOAPConverter implements IAS4ToSOAPConverter {

	/**
	 * Prefix that turns an attachment content id into a PartInfo href; for example, content id
	 * "part1" gives "cid:part1".
	 */
	private static final String	CID	= "cid:";

	/**
	 * Written as Content-Transfer-Encoding on every attachment part.
	 */
	private static final String	ENCODING	= "binary";

	/**
	 * Language tag set on every PartInfo description.
	 */
	private static final String	ENGLISH	= "en";

	/**
	 * Property keys looked up only when the message itself carries no From or To role.
	 */
	private static final String PROPERTY_AS4_DEFAULT_FROM_ROLE = "callalor.as4.default.role.from";

	private static final String PROPERTY_AS4_DEFAULT_TO_ROLE = "callalor.as4.default.role.to";

	/**
	 * Final fallback role, used when neither the message nor the properties supply one.
	 */
	private final static String DEFAULT_ROLE = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultRole";

	private final ObjectFactory	_as4ObjectFactory;

	private final JAXBToSOAPConverter _jaxbToSOAPConverter;

	private final IIdGenerator _idGenerator;

	private final IMessengerProperties _messengerProperties;

	public AS4ToSOAPConverter(final ObjectFactory as4ObjectFactory, final JAXBToSOAPConverter jaxbToSOAPConverter, final IIdGenerator idGenerator, final IMessengerProperties messengerProperties) {
		_as4ObjectFactory     = as4ObjectFactory;
		_jaxbToSOAPConverter  = jaxbToSOAPConverter;
		_idGenerator          = idGenerator;
		_messengerProperties  = messengerProperties;
	}


	/**
	 * The header parts are built in order, so the party, service and action checks throw before
	 * any Messaging element exists. The UserMessage must already be in messaging when
	 * finalizeAS4Message runs, because getPayloadInfo reads it back from index 0.
	 */
	@Override
	public SOAPMessage convert(final AS4Message as4Message) throws PackagingException {
		UserMessage userMessage = _as4ObjectFactory.createUserMessage();
		userMessage.setMessageInfo(createMessageInfo(as4Message));
		userMessage.setPartyInfo(createPartyInfo(as4Message));
		userMessage.setCollaborationInfo(createCollaborationInfo(as4Message));
		userMessage.setMessageProperties(createMessageProperties(as4Message));
		Messaging messaging = _as4ObjectFactory.createMessaging();
		messaging.setMustUnderstand(true);
		messaging.setId(_idGenerator.getSoapId());
		messaging.getUserMessage().add(userMessage);
        Header header = _as4ObjectFactory.createHeader();
        header.getAny().add(messaging);
        Body body = _as4ObjectFactory.createBody();
        Envelope envelope = _as4ObjectFactory.createEnvelope();
        envelope.setHeader(header);
        envelope.setBody(body);
		return finalizeAS4Message(as4Message, envelope, messaging);
	}

	private MessageInfo createMessageInfo(final AS4Message as4Message) {
		MessageInfo messageInfo = _as4ObjectFactory.createMessageInfo();
		messageInfo.setTimestamp(as4Message.getTimestamp());
		messageInfo.setMessageId(as4Message.getMessageId());
		return messageInfo;
	}

	/**
	 * Adds one PartyId per map entry, with the key as the type and the value as the id, in the
	 * map's iteration order. A null or empty role falls back to the configured default role and
	 * then to DEFAULT_ROLE.
	 */
	private PartyInfo createPartyInfo(final AS4Message as4Message) throws PackagingException {
		PartyInfo partyInfo = _as4ObjectFactory.createPartyInfo();

		// From
		From from = _as4ObjectFactory.createFrom();
		Map<String, String> fromParties = as4Message.getFromParties();
		Iterator<Entry<String, String>> fromEntries = fromParties.entrySet().iterator();
		while (fromEntries.hasNext()) {
			Entry<String, String> entry = fromEntries.next();
			PartyId partyId = _as4ObjectFactory.createPartyId();
			partyId.setType(entry.getKey());
			partyId.setValue(entry.getValue());
			from.getPartyId().add(partyId);
		}

		// An empty From map fails here, before the To side is looked at.
		if (from.getPartyId().size() == 0) {
			throw new PackagingException(-1, "At least one From-PartyId has to be created.");
		}
		String fromRole = as4Message.getFromRole();
		if (fromRole != null && fromRole.length() > 0) {
			from.setRole(fromRole);
		} else {
			from.setRole(_messengerProperties.getProperty(PROPERTY_AS4_DEFAULT_FROM_ROLE, DEFAULT_ROLE));
		}
		partyInfo.setFrom(from);

		// To 
		To to = _as4ObjectFactory.createTo();
		Map<String, String> toParties = as4Message.getToParties();
		Iterator<Entry<String, String>> toEntries = toParties.entrySet().iterator();
		while (toEntries.hasNext()) {
			Entry<String, String> entry = toEntries.next();
			PartyId partyId = _as4ObjectFactory.createPartyId();
			partyId.setType(entry.getKey());
			partyId.setValue(entry.getValue());
			to.getPartyId().add(partyId);
		}

		if (to.getPartyId().size() == 0) {
			throw new PackagingException(-1, "At least one To-PartyId has to be created.");
		}
		String toRole = as4Message.getToRole();
		if (toRole != null && toRole.length() > 0) {
			to.setRole(toRole);
		} else {
			to.setRole(_messengerProperties.getProperty(PROPERTY_AS4_DEFAULT_TO_ROLE, DEFAULT_ROLE));
		}
		partyInfo.setTo(to);
		return partyInfo;
	}

	/**
	 * AgreementRef is null when the message has none; ConversationId is copied as it is.
	 */
	private CollaborationInfo createCollaborationInfo(final AS4Message as4Message) throws PackagingException {
		CollaborationInfo collaborationInfo = _as4ObjectFactory.createCollaborationInfo();
		collaborationInfo.setService(createService(as4Message));
		collaborationInfo.setAction(createAction(as4Message));
		collaborationInfo.setAgreementRef(createAgreementRef(as4Message));
		collaborationInfo.setConversationId(as4Message.getConversationId());
		return collaborationInfo;
	}

	private Service createService(final AS4Message as4Message) throws PackagingException {
		Service service = _as4ObjectFactory.createService();
		String as4Service = as4Message.getService();
		if (as4Service == null || as4Service.length() == 0) {
			throw new PackagingException(-1, "Service must be set.");
		}
		service.setValue(replaceWildcardValues(as4Service));
		String as4ServiceType = as4Message.getServiceType();
		if (as4ServiceType != null && as4ServiceType.length() > 0) {
			service.setType(as4ServiceType);
		}
		return service;
	}

	// currently returns the value unchanged; no placeholders are replaced
	private String replaceWildcardValues(String as4Service) {
		return as4Service;
	}

	/**
	 * A null or empty action throws; any other value is returned through replaceWildcardValues.
	 */
	private String createAction(final AS4Message as4Message) throws PackagingException {
		String as4Action = as4Message.getAction();
		if (as4Action == null || as4Action.length() == 0) {
			throw new PackagingException(-1, "Action must be defined.");
		}
		return replaceWildcardValues(as4Action);

	}

	/**
	 * A blank value means null, empty or whitespace only, and then no AgreementRef element is
	 * produced. The type is copied even when it is null.
	 */
	private AgreementRef createAgreementRef(final AS4Message as4Message) {
		String agreementRef = as4Message.getAgreementRef();
		if (StringUtils.isBlank(agreementRef)) {
			return null;
		}
		AgreementRef result = _as4ObjectFactory.createAgreementRef();
		result.setValue(agreementRef);
		result.setType(as4Message.getAgreementRefType());
		return result;
	}

	/**
	 * Returns null rather than an empty MessageProperties when the map has no entries, so no empty
	 * element is written. The map itself must not be null, since size() is called on it.
	 */
	private MessageProperties createMessageProperties(final AS4Message as4Message) {
		MessageProperties messageProperties = null;
		Map<String, String> messageRelatedProcessingDirectives = as4Message.getMessageProperties();
		if (messageRelatedProcessingDirectives.size() > 0) {
			messageProperties = _as4ObjectFactory.createMessageProperties();
			Iterator<Entry<String, String>> entries = messageRelatedProcessingDirectives.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				Property property = _as4ObjectFactory.createProperty();
				property.setName(entry.getKey());
				property.setValue(entry.getValue());
				messageProperties.getProperty().add(property);
			}
		}
		return messageProperties;
	}

	/**
	 * Creates a new {@link PayloadInfo} if none exists or returns the existing one.
	 * @param messaging
	 */
	private PayloadInfo getPayloadInfo(final Messaging messaging) {
		// Reads only the first UserMessage; convert adds exactly one before this runs, so index 0
		// exists.
		PayloadInfo payloadInfo = null;
		List<UserMessage> userMessages = messaging.getUserMessage();
		UserMessage userMessage = userMessages.get(0);
		payloadInfo = userMessage.getPayloadInfo();
		if (payloadInfo == null) {
			payloadInfo = _as4ObjectFactory.createPayloadInfo();
			userMessage.setPayloadInfo(payloadInfo);
		}
		return payloadInfo;
	}

	/**
	 * Creates the {@link Schema} definition for the payload part
	 * or returns {@code null} if no Schema location information is set.
	 * @param as4Message
	 */
	private Schema createSchema(final AS4Message as4Message) {
		// Namespace and version are copied only together with a non-empty location; without a
		// location, both are dropped.
		Schema schema = null;
		if (as4Message.getSchemaLocation() != null && as4Message.getSchemaLocation().length() > 0) {
			schema = _as4ObjectFactory.createSchema();
			schema.setLocation(as4Message.getSchemaLocation());
			schema.setNamespace(as4Message.getSchemaNamespace());
			schema.setVersion(as4Message.getSchemaVersion());
		}
		return schema;
	}

	/**
	 * The payload properties are copied into a TreeMap, so the Property elements come out sorted
	 * by name. MimeType is then taken from the content type, replacing any MimeType entry among
	 * the payload properties. For example, a compressed payload with the property "Encoding"
	 * yields CompressionType, Encoding, MimeType in that order.
	 */
	private PartProperties createPartProperties(final AS4Payload as4Payload) {
		PartProperties partProperties = null;
		Map<String, String> payloadRelatedProcessingDirectives = new TreeMap<String, String>(
				as4Payload.getProperties());
		payloadRelatedProcessingDirectives.put("MimeType", as4Payload.getContentType());
		if (as4Payload.isCompressed()) {
			payloadRelatedProcessingDirectives.put("CompressionType", "application/gzip");
		}

		if (payloadRelatedProcessingDirectives.size() > 0) {
			partProperties = _as4ObjectFactory.createPartProperties();
			Iterator<Entry<String, String>> entries = payloadRelatedProcessingDirectives.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				Property property = _as4ObjectFactory.createProperty();
				property.setName(entry.getKey());
				property.setValue(entry.getValue());
				partProperties.getProperty().add(property);
			}
		}
		return partProperties;
	}

	private SOAPMessage finalizeAS4Message(final AS4Message as4Message, final Envelope envelope, final Messaging messaging) throws PackagingException {
		SOAPMessage soapMessage = null;
		List<AS4Payload> payloads = as4Message.getPayloads();
		// Only the first payload gets schema, part properties and the "Payload" description. Later
		// ones get an href, "Attachment", and part properties only when compressed. With no
		// payloads, no PayloadInfo is created.
		if (payloads.size() > 0) {
			PayloadInfo payloadInfo = getPayloadInfo(messaging);
			// add inlined payload
			AS4Payload as4Payload = payloads.get(0);
			PartInfo partInfo = _as4ObjectFactory.createPartInfo();
			// This href must equal the content id that addAttachmentToSoapMessage later sets on
			// the attachment part.
			partInfo.setHref(CID + as4Payload.getContentId());
			partInfo.setSchema(createSchema(as4Message));
			Description description = _as4ObjectFactory.createDescription();
			description.setLang(ENGLISH);
			description.setValue("Payload");
			partInfo.setDescription(description);
			partInfo.setPartProperties(createPartProperties(as4Payload));
			payloadInfo.getPartInfo().add(partInfo);

			// add external attachments
			for (int i = 1; i < payloads.size(); i++) {
				AS4Payload attachment = payloads.get(i);
				PartInfo attachmentPartInfo = _as4ObjectFactory.createPartInfo();
				attachmentPartInfo.setHref(CID + attachment.getContentId());
				Description attachmentDescription = _as4ObjectFactory.createDescription();
				attachmentDescription.setLang(ENGLISH);
				attachmentDescription.setValue("Attachment");
				attachmentPartInfo.setDescription(attachmentDescription);
				if (attachment.isCompressed()) {
					attachmentPartInfo.setPartProperties(createPartProperties(attachment));
				}
				payloadInfo.getPartInfo().add(attachmentPartInfo);
			}
		}

		// Conversion runs only after all PartInfo elements are in place, because the header is
		// serialized here. Any failure is wrapped in PackagingException.
		try {
			soapMessage = _jaxbToSOAPConverter.convertEnvelope(envelope, true);
		} catch (Exception e) {
			throw new PackagingException(-1, "Could not create SOAP Message.", e);
		}
		// Every payload, including the first one described as "Payload", is added as a MIME
		// attachment in list order once the SOAP message exists.
		final Iterator<AS4Payload> iterator = payloads.iterator();

		while (iterator.hasNext()) {
			AS4Payload attachment = iterator.next();
			try {
				this.addAttachmentToSoapMessage(soapMessage, attachment);
			} catch (IOException e) {
				throw new PackagingException(-1, "Could not add an attachment to SAOP Message.", e);
			}
		} 
		return soapMessage;
	}

	private void addAttachmentToSoapMessage(final SOAPMessage soapMessage, final AS4Payload attachment) throws IOException {
		String as4Filename = "";
		// MimeUtility encodes the file name for the Content-Disposition header: a name with
		// non-ASCII characters becomes an RFC 2047 encoded word, while a plain ASCII name stays
		// unchanged. If encoding fails, the raw name is used instead.
		try {
			as4Filename = MimeUtility.encodeText(attachment.getFileName());
		} catch(UnsupportedEncodingException ex) {
			as4Filename = attachment.getFileName();
		}
		AttachmentPart ap = soapMessage.createAttachmentPart();
		ap.setContentId(attachment.getContentId()); 
		ap.setMimeHeader("Content-Disposition", "attachment; filename=\"" + as4Filename + "\"");
		ap.setMimeHeader("Content-Transfer-Encoding", ENCODING);

		DataSource dataSource;
		String contentType = attachment.getContentType();
		// multipart content has its own MIME headers that are skipped
		if (contentType != null && contentType.length() > 0 && contentType.toLowerCase().startsWith("multipart")) {
		    dataSource = new SkipMimeHeaderDataSource(contentType, attachment.getContentFile());
		} else {
		    dataSource = new SimpleFileDataSource(contentType, attachment.getContentFile());
		}
		// Compression wraps whichever data source was chosen above and also receives the content
		// file. The compressed size reported by the wrapper is written back onto the caller's
		// AS4Payload.
		if (attachment.isCompressed()) {
			dataSource = new AS4GZIPDataSource(dataSource, attachment.getContentFile());
			attachment.setCompressedSize(((AS4GZIPDataSource)dataSource).getCompressedSize());
		}
		// The part joins the message last, once the content id, MIME headers and data handler are
		// all set.
		final DataHandler handler = new DataHandler(dataSource); 
		ap.setDataHandler(handler);
		soapMessage.addAttachmentPart(ap);
	}

}
