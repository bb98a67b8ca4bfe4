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
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.util.SkipMimeHeaderDataSource;

import jakarta.mail.internet.MimeUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * Converter for creating the soap-part of an AS4 Message and adding the
 * attachments.
 */
public class AS4ToSOAPConverter {

	private static final String CID = "cid:";
	private static final String ENGLISH = "en";

	private static final String PROPERTY_AS4_DEFAULT_FROM_ROLE = "callalor.as4.default.role.from"; //$NON-NLS-1$
	private static final String PROPERTY_AS4_DEFAULT_TO_ROLE = "callalor.as4.default.role.to"; //$NON-NLS-1$
	// Standard AS4 role (default)
	private static final String DEFAULT_ROLE = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultRole"; //$NON-NLS-1$

	private final ObjectFactory _as4ObjectFactory;
	private final JAXBToSOAPConverter _jaxbToSOAPConverter;
	private final IdGenerator _idGenerator;
	private final IMessengerProperties _messengerProperties;

	/**
	 * Converter for creating the soap-part of an AS4 Message and adding the
	 * attachments.
	 * 
	 * @param as4ObjectFactory as 4 object factory
	 * @param jaxbToSOAPConverter jaxb to soap converter
	 * @param idGenerator id generator
	 * @param messengerProperties messenger properties
	 */
	public AS4ToSOAPConverter( final ObjectFactory as4ObjectFactory,
							   final JAXBToSOAPConverter jaxbToSOAPConverter,
							   final IdGenerator idGenerator,
							   final IMessengerProperties messengerProperties ) {
		this._as4ObjectFactory = as4ObjectFactory;
		this._jaxbToSOAPConverter = jaxbToSOAPConverter;
		this._idGenerator = idGenerator;
		this._messengerProperties = messengerProperties;
	}

	/**
	 * Converts the given message to a SOAPMessage.
	 * 
	 * @param as4Message  the AS4 message to convert.
	 * @return            soap message
	 * @throws PackagingException if an error occurred during creation.
	 */
	public SOAPMessage convert( final AS4Message as4Message ) throws PackagingException {
		final UserMessage userMessage = this._as4ObjectFactory.createUserMessage();
		userMessage.setMessageInfo( this.createMessageInfo( as4Message ) );
		userMessage.setPartyInfo( this.createPartyInfo( as4Message ) );
		userMessage.setCollaborationInfo( this.createCollaborationInfo( as4Message ) );
		userMessage.setMessageProperties( this.createMessageProperties( as4Message ) );

		final Messaging messaging = this._as4ObjectFactory.createMessaging();
		// Receivers must reject the message if they cannot process the ebMS Messaging header.
		messaging.setMustUnderstand( true );
		messaging.setId( this._idGenerator.getSoapId() );

		messaging.getUserMessage().add( userMessage );

		final Header header = this._as4ObjectFactory.createHeader();
		header.getAny().add( messaging );

		final Body body = this._as4ObjectFactory.createBody();

		final Envelope envelope = this._as4ObjectFactory.createEnvelope();
		envelope.setHeader( header );
		envelope.setBody( body );

		// The messaging object is already inside the envelope's header, so the PartInfo entries
		// added in finalizeAS4Message still end up in the envelope.
		return this.finalizeAS4Message( as4Message, envelope, messaging );
	}

	/**
	 * Creates a MessageInfo.
	 * 
	 * @param as4Message AS4 message
	 * @return an instance of the MessageInfo class 
	 */
	private MessageInfo createMessageInfo( final AS4Message as4Message ) {
		final MessageInfo messageInfo = this._as4ObjectFactory.createMessageInfo();

		// required value
		messageInfo.setTimestamp( as4Message.getTimestamp() );

		// required value
		messageInfo.setMessageId( as4Message.getMessageId() );

		return messageInfo;
	}

	/**
	 * Creates a PartyInfo.
	 * 
	 * @param as4Message AS4 message
	 * @return an instance of the class PartyInfo 
	 * @throws PackagingException if an error occurred during packaging.
	 */
	private PartyInfo createPartyInfo( final AS4Message as4Message ) throws PackagingException {
		final PartyInfo partyInfo = this._as4ObjectFactory.createPartyInfo();

		final From from = this._as4ObjectFactory.createFrom();
		this.setPartyIds( as4Message.getFromParties(), from.getPartyId() );
		// Party ids come from a map keyed by type, so there is at most one id per type. An empty
		// or all-filtered map ends packaging here.
		if ( from.getPartyId().isEmpty() ) {
			throw new PackagingException( -1, "At least one From-PartyId has to be created." );
		}

		final String fromRole = as4Message.getFromRole();
		// A null or empty role falls back to the configured default, and if that is unset, to the
		// standard ebMS default role.
		if ( fromRole == null ||
		     fromRole.isEmpty() ) {
			from.setRole( this._messengerProperties.getProperty( PROPERTY_AS4_DEFAULT_FROM_ROLE, DEFAULT_ROLE ) );
		} else {
			from.setRole( fromRole );
		}
		partyInfo.setFrom( from );

		final To to = this._as4ObjectFactory.createTo();
		this.setPartyIds( as4Message.getToParties(), to.getPartyId() );
		if ( to.getPartyId().isEmpty() ) {
			throw new PackagingException( -1, "At least one To-PartyId has to be created." );
		}

		final String toRole = as4Message.getToRole();
		if ( toRole == null ||
		     toRole.isEmpty() ) {
			// The same fallback applies to the receiving role, through its own property.
			to.setRole( this._messengerProperties.getProperty( PROPERTY_AS4_DEFAULT_TO_ROLE, DEFAULT_ROLE ) );
		} else {
			to.setRole( toRole );
		}
		partyInfo.setTo( to );

		return partyInfo;
	}

	/**
	 * Resolve the map of as4PartyIds to jaxbPartyIds.
	 * 
	 * @param fromParties from parties
	 * @param objectPartyIdList list of parties
	 */
	private void setPartyIds( final Map< String, String > fromParties, final List< PartyId > objectPartyIdList ) {
		// Resolve the map of as4PartyIds to jaxbPartyIds.
		fromParties.forEach( ( type, value ) -> {
			final PartyId partyId = this._as4ObjectFactory.createPartyId();
			partyId.setType( type );
			partyId.setValue( value );
			objectPartyIdList.add( partyId );
		} );
	}

	/**
	 * Creates a CollaborationInfo.
	 * 
	 * @param as4Message AS4 message
	 * @return an instance of the class CollaborationInfo 
	 * @throws PackagingException if an error occurred during packaging.
	 */
	private CollaborationInfo createCollaborationInfo( final AS4Message as4Message ) throws PackagingException {
		final CollaborationInfo collaborationInfo = this._as4ObjectFactory.createCollaborationInfo();

		collaborationInfo.setService( this.createService( as4Message ) );
		collaborationInfo.setAction( this.createAction( as4Message ) );
		collaborationInfo.setAgreementRef( this.createAgreementRef( as4Message ) );
		collaborationInfo.setConversationId( as4Message.getConversationId() );

		return collaborationInfo;
	}

	/**
	 * Creates a Service.
	 * 
	 * @param as4Message AS4 message
	 * @return an instance of the Service class 
	 * @throws PackagingException if an error occurred during packaging.
	 */
	private Service createService( final AS4Message as4Message ) throws PackagingException {
		final Service service = this._as4ObjectFactory.createService();

		final String as4Service = as4Message.getService();
		// Only null or empty is rejected. A whitespace-only service passes.
		if ( as4Service != null &&
		     !as4Service.isEmpty() ) {

			service.setValue( this.replaceWildcardValues( as4Service ) );

			final String as4ServiceType = as4Message.getServiceType();
			if ( as4ServiceType != null &&
			     !as4ServiceType.isEmpty() ) {
				// The type attribute is left out unless a non-empty type is given.
				service.setType( as4ServiceType );
			}

			return service;
		}

		throw new PackagingException( -1, "Service must be set." );
	}

	// returns the value unchanged
	private String replaceWildcardValues( final String as4Service ) {
		return as4Service;
	}

	/**
	 * Creates an Action.
	 * 
	 * @param as4Message AS4 message
	 * @return the action value
	 * @throws PackagingException if an error occurred during packaging.
	 */
	private String createAction( final AS4Message as4Message ) throws PackagingException {
		final String as4Action = as4Message.getAction();
		// Unlike the agreement ref, the action is checked with isEmpty, so whitespace-only actions
		// pass.
		if ( as4Action == null ||
		     as4Action.isEmpty() ) {
			throw new PackagingException( -1, "Action must be defined." );
		}

		return this.replaceWildcardValues( as4Action );
	}

	/**
	 * Creates an AgreementRef.
	 * 
	 * @param as4Message AS4 message
	 * @return an instance of the AgreementRef class 
	 */
	private AgreementRef createAgreementRef( final AS4Message as4Message ) {
		final String agreementRef = as4Message.getAgreementRef();
		// A blank reference leaves out the whole AgreementRef element. Type and pmode are then
		// copied as they are, even if null.
		if ( StringUtils.isBlank( agreementRef ) ) {
			return null;
		}

		final AgreementRef result = this._as4ObjectFactory.createAgreementRef();
		result.setValue( agreementRef );
		result.setType( as4Message.getAgreementRefType() );
		result.setPmode( as4Message.getAgreementRefPMode() );
		return result;
	}

	/**
	 * Creates the MessageProperties for the given AS4Message.
	 * 
	 * @param as4Message the AS4Message the MessageProperties are created
	 *     for.
	 * @return the MessageProperties with the properties set in the
	 *     AS4Message.
	 */
	private MessageProperties createMessageProperties( final AS4Message as4Message ) {
		MessageProperties messageProperties = null;

		final Map< String, String > messageRelatedProcessingDirectives = as4Message.getMessageProperties();
		// The map must not be null. An empty map returns null so the element is left out. A
		// non-empty map with only blank values still creates an empty MessageProperties.
		if ( !messageRelatedProcessingDirectives.isEmpty() ) {
			messageProperties = this._as4ObjectFactory.createMessageProperties();
			this.setProperties( messageRelatedProcessingDirectives, messageProperties.getProperty() );
		}

		return messageProperties;
	}

	/**
	 * Creates a Property for each entry with a non-blank value.
	 * 
	 * @param processingDirectives map of properties
	 * @param objectPropertyList list of properties
	 */
	private void setProperties( final Map< String, String > processingDirectives, final List< Property > objectPropertyList ) {
		// Resolve the map of as4Propertys to jaxbPropertys.
		processingDirectives.forEach( ( name, value ) -> {
			// Blank values are skipped, so a map whose values are all blank still gives an empty
			// property list rather than null.
			if ( StringUtils.isNotBlank( value ) ) {
				final Property property = this._as4ObjectFactory.createProperty();
				property.setName( name );
				property.setValue( value );
				objectPropertyList.add( property );
			}
		} );
	}

	/**
	 * Get or creates the payloadInfo from the given messaging.
	 * 
	 * @param messaging the messaging where the payloadInfo should be
	 *     retrieved or created.
	 * @return the retrieved or created payloadInfo. already added to the
	 *     user message.
	 */
	private PayloadInfo getPayloadInfo( final Messaging messaging ) {
		PayloadInfo payloadInfo;

		final List< UserMessage > userMessages = messaging.getUserMessage();
		// Only the first user message gets the payload info; convert adds exactly one, so this
		// never runs on an empty list there. On an empty list getFirst throws
		// NoSuchElementException.
		final UserMessage userMessage = userMessages.getFirst();
		payloadInfo = userMessage.getPayloadInfo();

		if ( payloadInfo == null ) {
			payloadInfo = this._as4ObjectFactory.createPayloadInfo();
			userMessage.setPayloadInfo( payloadInfo );
		}

		return payloadInfo;
	}

	/**
	 * Create Schema.
	 * 
	 * @param as4Message AS4 message
	 * @return Schema
	 */
	private Schema createSchema( final AS4Message as4Message ) {

		Schema schema = null;

		// Namespace and version are copied only when a location is present. Without a location the
		// schema element is left out.
		if ( as4Message.getSchemaLocation() != null &&
		     !as4Message.getSchemaLocation().isEmpty() ) {

			schema = this._as4ObjectFactory.createSchema();

			schema.setLocation( as4Message.getSchemaLocation() );
			schema.setNamespace( as4Message.getSchemaNamespace() );
			schema.setVersion( as4Message.getSchemaVersion() );
		}

		return schema;

	}

	/**
	 * Creates the partProperties where the processing directives where set,
	 * and the content type of the given payload file.
	 * 
	 * @param as4Payload the payload the content type should be resolved
	 *     from.
	 * @return a partProperties with the content type set.
	 */
	private PartProperties createPartProperties( final AS4Payload as4Payload ) {
		PartProperties partProperties = null;

		// copies the payload's properties and adds its mime type
		final Map< String, String > payloadRelatedProcessingDirectives = new TreeMap<>( as4Payload.getProperties() );
		// This overwrites any payload property of the same name. A null or blank content type is
		// dropped later by setProperties, so no mime type property is written.
		payloadRelatedProcessingDirectives.put( AS4ProcessorHelper.PARTINFO_PROPERTY_MIME_TYPE, as4Payload.getContentType() );

		// GZIP compression type
		if ( as4Payload.isCompressed() ) {
			// Every compressed payload is gzipped in addAttachmentToSoapMessage.
			payloadRelatedProcessingDirectives.put( AS4ProcessorHelper.PARTINFO_PROPERTY_COMPRESSION_TYPE, "application/gzip" );
		}

		partProperties = this._as4ObjectFactory.createPartProperties();
		this.setProperties( payloadRelatedProcessingDirectives, partProperties.getProperty() );
		return partProperties;
	}

	/**
	 * Adds the payloads to the given as4 message and travers the jaxb
	 * object to a SOAPMessage.
	 * 
	 * @param as4Message  the message to retrieve the actual payloads from.
	 * @param envelope  the message converted in a envelope.
	 * @param messaging the messaging where the payloadInfo should be
	 *     retrieved or created.
	 * @return  the finished SOAPMessage with all content converted from
	 *     the {@link AS4Message}.
	 * @throws PackagingException if an error occurred during creation.
	 */
	private SOAPMessage finalizeAS4Message( final AS4Message as4Message, final Envelope envelope, final Messaging messaging ) throws PackagingException {
		final List< AS4Payload > payloads = as4Message.getPayloads();
		if ( !payloads.isEmpty() ) {
			final PayloadInfo payloadInfo = this.getPayloadInfo( messaging );

			// Payload order matters: only the first payload gets a schema, part properties (mime
			// type, compression type) and the description "Payload". All later ones get an href,
			// the description "Attachment", and part properties only when compressed.
			final AS4Payload as4Payload = payloads.getFirst();

			final PartInfo partInfo = this._as4ObjectFactory.createPartInfo();
			// The href points to the MIME part whose Content-ID is set from the same content id in
			// addAttachmentToSoapMessage. For example, content id "p1@host" gives href
			// "cid:p1@host".
			partInfo.setHref( CID + as4Payload.getContentId() );

			partInfo.setSchema( this.createSchema( as4Message ) );

			final Description description = this._as4ObjectFactory.createDescription();
			// Descriptions are always tagged as English, for both payload and attachments.
			description.setLang( ENGLISH );
			description.setValue( "Payload" );
			partInfo.setDescription( description );

			partInfo.setPartProperties( this.createPartProperties( as4Payload ) );

			payloadInfo.getPartInfo().add( partInfo );

			// if other attachments exists set its contentIds
			for ( int i = 1 ; i < payloads.size() ; i++ ) {
				final AS4Payload attachment = payloads.get( i );

				final PartInfo attachmentPartInfo = this._as4ObjectFactory.createPartInfo();
				attachmentPartInfo.setHref( CID + attachment.getContentId() );

				final Description attachmentDescription = this._as4ObjectFactory.createDescription();
				attachmentDescription.setLang( ENGLISH );
				attachmentDescription.setValue( "Attachment" );
				attachmentPartInfo.setDescription( attachmentDescription );

				if ( attachment.isCompressed() ) {
					attachmentPartInfo.setPartProperties( this.createPartProperties( attachment ) );
				}

				payloadInfo.getPartInfo().add( attachmentPartInfo );
			}
		}

		// Create the SOAP message
		final SOAPMessage soapMessage;
		try {
			// The envelope is marshalled here, so every PartInfo must already be added. Anything
			// added to the JAXB tree after this line does not reach the SOAP message.
			soapMessage = this._jaxbToSOAPConverter.convertEnvelope( envelope, true );
			// The XML is written as UTF-8 with an XML declaration.
			soapMessage.setProperty( SOAPMessage.CHARACTER_SET_ENCODING, StandardCharsets.UTF_8.name() );
			soapMessage.setProperty( SOAPMessage.WRITE_XML_DECLARATION, "true" );
		} catch ( final Exception e ) {
			// Any failure while building or configuring the SOAP part is wrapped, with the cause
			// kept.
			throw new PackagingException( -1, "Could not create SOAP Message.", e );
		}

		// Every payload, including the first, is sent as a MIME attachment. The SOAP body stays
		// empty.
		for ( final AS4Payload attachment : payloads ) {
			try {
				this.addAttachmentToSoapMessage( soapMessage, attachment );
			} catch ( final IOException e ) {
				throw new PackagingException( -1, "Could not add an attachment to SOAP Message.", e );
			}
		}

		return soapMessage;
	}

	/**
	 * Adds the given payload as an attachment to the SOAP Message.
	 * 
	 * @param soapMessage the SOAP message the attachment is added to
	 * @param attachment the payload to attach
	 * @throws IOException if the attachment could not be created
	 */
	private void addAttachmentToSoapMessage( final SOAPMessage soapMessage, final AS4Payload attachment ) throws IOException {
		String as4Filename;

		// encodes filename according to RFC2047. If MimeUtility fails to encode the
		// string then use the original string.
		try {
			// RFC 2047 encoding keeps non-ASCII file names valid in the MIME header. Pure ASCII
			// names come back unchanged.
			as4Filename = MimeUtility.encodeText( attachment.getFileName() );
		} catch ( final UnsupportedEncodingException ex ) {
			as4Filename = attachment.getFileName();
		}

		final AttachmentPart ap = soapMessage.createAttachmentPart();
		ap.setContentId( attachment.getContentId() );
		ap.setMimeHeader( "Content-Disposition", "attachment; filename=\"" + as4Filename + "\"" );

		DataSource dataSource;
		final String contentType = attachment.getContentType();
		// The check ignores case, so "Multipart/Related" also takes the header-skipping source. A
		// null or empty content type uses the plain file source.
		if ( contentType != null &&
		     !contentType.isEmpty() &&
		     contentType.toLowerCase().startsWith( "multipart" ) ) {
			// multipart content: skip the MIME header of the file
			dataSource = new SkipMimeHeaderDataSource( contentType, attachment.getContentFile() );
		} else {
			dataSource = new SimpleFileDataSource( contentType, attachment.getContentFile() );
		}

		// Compression wraps whichever source was chosen above, so for multipart content the MIME
		// header is skipped before gzip.
		if ( attachment.isCompressed() ) {
			dataSource = new AS4GZIPDataSource( dataSource, attachment.getContentFile() );
			// The compressed size is written back onto the caller's payload object as a side
			// effect.
			attachment.setCompressedSize( ( (AS4GZIPDataSource) dataSource ).getCompressedSize() );
		}
		ap.setDataHandler( new DataHandler( dataSource ) );
		soapMessage.addAttachmentPart( ap );
	}

}
