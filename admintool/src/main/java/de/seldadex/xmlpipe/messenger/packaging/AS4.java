/*
 * Packages an outbound XpMessage as an AS4 SOAP message on disk, and hands synchronous transport
 * replies to the SOAP listener on a separate task. storePrequeueingFormat first checks that the
 * transport is HTTP(S) and sets the acknowledgement flag. It then has createAS4Message resolve
 * each header value through getAS4Parameter and fill in party ids, properties and the payload. The
 * converter turns the result into a SOAPMessage, which is signed, then encrypted, then written by
 * writeTo as the message file, a serialized header map and an envelope file without attachments.
 * handleTransmissionResponse queues a SyncReply whenever the provider response carries a body and
 * headers.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.listener.IAS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.listener.SoapListener;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.IOUtil;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class AS4 extends BasePackager {
	
	public static final String PACKAGERNAME = "AS4";
	
	/**
	 * One logger is shared by all instances and by SyncReply, under the category "Messenger.AS4".
	 */
	static Log _log = new Log("Messenger."+PACKAGERNAME);
	
	/**
	 * Appended to the payload filename when /CompressContent is on, so "invoice.xml" is sent as
	 * "invoice.xml.gz".
	 */
	public static final String COMPRESSION_FILE_EXTENSION = ".gz";

	/**
	 * Turns the assembled AS4Message into a SOAPMessage inside storePrequeueingFormat.
	 */
	final private IAS4ToSOAPConverter _as4ToSOAPConverter;
	
	/**
	 * Signs and encrypts the SOAP message, and tells ping messages apart from schema-based
	 * messages in createAS4Message.
	 */
	final private IAS4ProcessorHelper _as4ProcessorHelper;
	
    /**
     * Supplies the generated schema used in place of a configured one when the message is a ping.
     */
    final private AS4PingMessageConverter as4PingMessageConverter;

	public AS4(AS4PingMessageConverter as4PingMessageConverter,
			IMessengerConfig messengerConfig, 
					IListenerManager listenerManager,
					IMessengerLog messengerLog,
					IMDNDataDAO mdnDataDAO,
					IPasswordCrypt passwordCrypt,
					IKeystoreBean keystore,
					IProfiles profiles,
					IAgreements agreements,
					IIdGenerator idGenerator,
					IMessageDAO messageDAO,
					IReferenceDateTask referenceDate,
					IFolders folders,
					IReceiveFromListener receiveFromListener,
					ISyncReplyThreadGenerator syncReplyThreadGenerator,
					ISchemataConfig schemataConfig,
					IMessengerProperties messengerProperties,
					CertificateUtility certificateUtility,
					AS1ObjectFactory as1ObjectFactory,
					AS2ObjectFactory as2ObjectFactory,
					AS3ObjectFactory as3ObjectFactory,
					EbXml20UIOptions ebXml20UIOptions,
					AS4UIOptions as4UIOptions,
					IAS4ToSOAPConverter as4ToSOAPConverter,
					IAS4ProcessorHelper as4ProcessorHelper)
	{
		// All shared collaborators go to BasePackager; only the three AS4-specific ones are kept
		// in fields here.
		super( messengerConfig,listenerManager,messengerLog,
				mdnDataDAO,passwordCrypt,keystore,profiles,agreements,
				idGenerator,messageDAO,referenceDate,folders,
				receiveFromListener,syncReplyThreadGenerator,
				schemataConfig,messengerProperties,certificateUtility,
				as1ObjectFactory,as2ObjectFactory,as3ObjectFactory,
				ebXml20UIOptions,as4UIOptions);
		this.as4PingMessageConverter = as4PingMessageConverter;
		this._as4ToSOAPConverter = as4ToSOAPConverter;
		this._as4ProcessorHelper = as4ProcessorHelper;
	}
	
	/**
	 * Task queued by handleTransmissionResponse that carries a synchronous reply's headers, body
	 * and protocol; the database id serves only to tie log lines to the sent message.
	 */
	class SyncReply implements Runnable {

		final Map<String, String> _headers;
		final byte[] _message;
		final String _protocol;
		final long _referenceDatabaseId;
		
		SyncReply(long referenceDatabaseId, Map<String, String> headers, byte[] message, String protocol) {
			_headers = headers;
			_message = message;
			_protocol = protocol;
			_referenceDatabaseId= referenceDatabaseId;
			if (_log.isDebugEnabled()) {
				_log.debug(_referenceDatabaseId, "Created AS4.SyncReply object.");
			}
		}
		
		/**
		 * Fetches the listener registered as "SoapListener" and casts it; a missing or differently
		 * typed listener, like any failure in processing, ends in the catch block, so no exception
		 * leaves run.
		 */
		public void run() {
			if (_log.isDebugEnabled()) {
				_log.debug(_referenceDatabaseId, "Trying to process the received sync reply.");
			}
			
			try {
				final SoapListener listener = (SoapListener)getListenerManager().getListener("SoapListener");
				
				listener.processSyncResponse(_headers, _message, _protocol);
				
				if (_log.isDebugEnabled()) {
					_log.debug(_referenceDatabaseId, "Processed the received sync reply.");
				}
			} catch(Exception e) {
				_log.error(_referenceDatabaseId, "Could not processed the received sync reply: " + e.toString());
			}

		}
		
	}

	/**
	 * Queues a SyncReply only when the response body is non-null and non-empty and headers are
	 * present. The return value depends only on the failed flag, not on whether a reply was
	 * queued.
	 */
	@Override
	public boolean handleTransmissionResponse(final long messageDataId, final ProviderResponse response) {
        /* start the processing */
        final byte[] message = response.getResponseMessage();
        final String protocol = response.getProtocol();
        final Map<String,String> header = response.getHeaders();
        // The null check comes before the length check, so a null body never reaches
        // message.length; a zero-length body, e.g. a bare acknowledgement, is not queued.
        if (message != null && header != null && message.length > 0) {
        	
        	final SyncReply reply = new SyncReply(messageDataId, header, message, protocol);
        		
        	getSyncReplyThreadGenerator().addSyncReplyTask(reply);
        		
        }

        return !response.isFailed();
	}
	
	
	@Override
	protected Log getLogger() {
		return _log;
	}

	
	@Override
	public void storePrequeueingFormat(XpMessage xpMessage, File messageFile, File messageHeaderFile) throws PackagingException {
	
		// Runs first, so a non-HTTP transport fails before any file is created.
		checkTransportValidity(xpMessage);
		
		try {
			final ICommunication inboundCommunication = xpMessage.getCommunication();
			
			// A present /ExpectReceipt requests an acknowledgement unless its value is "false" (any case).
			String expectReceipt = inboundCommunication.getPackagingOptionValue("/ExpectReceipt");
			
			// The value is trimmed first: " False " requests no acknowledgement, while "no" or a
			// null value still requests one.
			xpMessage.setAckRequested(!"false".equalsIgnoreCase(StringUtils.trim(expectReceipt)));
			
		} catch (OptionNotFoundException e) {
			
			// With no /ExpectReceipt option at all, no acknowledgement is requested.
			xpMessage.setAckRequested(false);
			
		}
		
		// The envelope file always sits in the same directory as messageFile under a fixed name,
		// so each message directory holds one.
		final File packagingEnvelpoe = new File(messageFile.getParent(), "packaging_envelope.xml");

		// create the message as AS4 object
		
		final AS4Message as4Message = createAS4Message(xpMessage);
		
		// convert the message object to a SOAP message object using saaj
		
		SOAPMessage soapMessage = _as4ToSOAPConverter.convert(as4Message);
	
		// The finally block purges attachments even when signing, encryption or writing throws; it
		// purges whichever SOAPMessage was assigned last.
		try {
			
			// report the compression result to the DB
			if ( as4Message.getPayloads().size() > 0 && as4Message.getPayloads().get(0).isCompressed() ) {
				
				// Only the first payload is reported: its uncompressed file length against its
				// compressed size, e.g. " (AS4) 10240 bytes -> 2048 bytes".
				final long before = as4Message.getPayloads().get(0).getContentFile().length();
				final long after = as4Message.getPayloads().get(0).getCompressedSize();
				getMessengerLog().log2db(62, xpMessage.getDatabaseId(), " (AS4) " + before + " bytes -> " + after + " bytes");
			
			}
			
			try {
				
				// Signing comes before encryption, and each step replaces soapMessage. A null
				// result makes Assert.notNull throw IllegalArgumentException, which the
				// GeneralSecurityException handler below does not catch.
				soapMessage = _as4ProcessorHelper.signMessage(soapMessage, xpMessage);
				
				Assert.notNull(soapMessage, "Soap Message could not signed correctly.");
				
				soapMessage = _as4ProcessorHelper.encryptMessage(soapMessage, xpMessage);
				
				Assert.notNull(soapMessage, "Soap Message could not encrypted correctly.");
				
			} catch (GeneralSecurityException e) {
				
				// Security failures become a PackagingException with code -1.
				throw new PackagingException(-1, e);
				
			}
			
			// write the soap message, its headers and the packaging envelope to files
			
			writeTo(soapMessage, xpMessage, packagingEnvelpoe, messageFile, messageHeaderFile);
			
		} finally {
			SOAPMessageUtils.purgeAttachments(soapMessage);
		}
		
	}
	
	/**
	 * Writes three files in a fixed order: the full SOAP message with attachments, the serialized
	 * header map, then the envelope. The envelope step removes all attachments from soapMessage,
	 * so it must run last. The Content-Length header depends on the message file already having
	 * been written.
	 */
	private void writeTo(SOAPMessage soapMessage, XpMessage xpMessage,
			File packagingEnvelope, File messageFile, File messageHeaderFile) throws PackagingException {
		
		FileOutputStream messageFileOutputStream = null;
		
		try {
			
			messageFileOutputStream = new FileOutputStream(messageFile);
			
			soapMessage.writeTo(messageFileOutputStream);
	
		} catch (Exception e) {
			
			throw new PackagingException(-1,"Could not store SOAP Message.", e);
			
		} finally {
				
			IOUtil.closeStreamQuietly(messageFileOutputStream);

		}
		
		// only the content type, content length and original filename headers are stored
		final HashMap<String, String> headers = new HashMap<String, String>();
		
		// Only the first Content-Type value is kept.
		String contentType = soapMessage.getMimeHeaders().getHeader("Content-Type")[0];
		
		headers.put("Content-Type", contentType);
		
		// The length is taken from the file on disk, so it counts exactly the bytes writeTo
		// produced.
		final long size = messageFile.length();	
		
		headers.put("Content-Length", Long.toString(size));
		
		final String originalFilename = xpMessage.getProcessingDirective("OriginalFilename");
		
		if (StringUtils.isNotEmpty(originalFilename)) {
			
			String encodedOFilename = originalFilename;
			try {
				// Non-ASCII filenames are encoded as a MIME encoded-word so the header stays
				// ASCII; ASCII names come back unchanged. If encoding fails, a warning is logged
				// and the raw name is used.
				encodedOFilename = MimeUtility.encodeText(originalFilename);
			} catch (UnsupportedEncodingException ex) {
				_log.warn(xpMessage, ex.getMessage());
				encodedOFilename = originalFilename;
			}
			
			headers.put("X-Original-Filename", encodedOFilename);
			
		}
		
		ObjectOutputStream headerFileOutputStream = null;
		
		try {
		
			// The header map is stored with Java serialization, so a reader must deserialize it as
			// a map of strings.
			headerFileOutputStream = new ObjectOutputStream( new FileOutputStream (messageHeaderFile) );

			headerFileOutputStream.writeObject(headers);

		} catch (Exception e) {
			
			throw new PackagingException(-1,"Could not store header file.", e);
		
		} finally {
			
			IOUtil.closeStreamQuietly(headerFileOutputStream);
						
		}
		
		OutputStream packagingEnvelopeOUT = null;
		
		try {

			packagingEnvelopeOUT = new FileOutputStream (packagingEnvelope);

			// removes all attachments, because the packaging envelope just need to hold the SOAP message without attachments
			
			soapMessage.removeAllAttachments();
			// Adds the XML declaration to the envelope only; the property stays set on the message
			// object afterwards.
			soapMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
			soapMessage.writeTo(packagingEnvelopeOUT);

		} catch (Exception e) {
			
			throw new PackagingException(-1,"Could not store packaging envelope file.", e);
		
		} finally {
			
			IOUtil.closeStreamQuietly(packagingEnvelopeOUT);
			
		}
	}
	
	/**
	 * Resolves one AS4 header value in order: the processing directive at optionPath, then the
	 * schema's packaging parameter, then the communication's packaging option, then defaultValue;
	 * an empty value counts as missing at each step. For example, with no directive, a schema
	 * Action of "Deliver" wins over a communication /Action option. Wildcards are replaced only in
	 * a non-null result, so parameters with a null default may return null.
	 */
	private String getAS4Parameter(final XpMessage xpMessage, final String optionPath,
			final String packagingParameter, final String defaultValue) {
		
		String as4Parameter = xpMessage.getProcessingDirective(optionPath);
		
		if (isEmpty(as4Parameter)) {
			as4Parameter = packagingParameter;
			// This is logged even when the schema parameter is also empty and the lookup falls
			// through to the communication.
			_log.debug(xpMessage, "using packaging parameters of schema");
		}
		
		if (isEmpty(as4Parameter)) {
			
			try {
				as4Parameter = xpMessage.getCommunication().getPackagingOptionValue(optionPath);
			} catch (OptionNotFoundException e) {
				// do nothing
			}
		}

		if (isEmpty(as4Parameter)) {
			as4Parameter = defaultValue;
		}
	
		if (as4Parameter != null) {
			as4Parameter = replaceWildcardValues(xpMessage, as4Parameter);
		}
		
		return as4Parameter;
	}
	
	/**
	 * Ping messages take the generated ping schema; all others look up the schema by set, type and
	 * version. Each header value, then the parties, properties and payload, is filled in from the
	 * message and that schema.
	 */
	private AS4Message createAS4Message(XpMessage xpMessage) throws PackagingException {

        final SchemaData schema = _as4ProcessorHelper.checkMessageTypeIsAS4Ping(xpMessage)
                ? as4PingMessageConverter.generateAS4PingSchema()
                : getSchemataConfig().getSchemaBySetTypeVersion(
                xpMessage.getSchemaSet(),
				xpMessage.getMessageType(),
				xpMessage.getMessageVersion());

		final AS4Message as4Message = new AS4Message();
		
		as4Message.setMessageId(xpMessage.getMessageId());
		
		as4Message.setTimestamp( xpMessage.getMessageTimestamp());
		
		// A schema conversation id overrides the message's own.
		if (schema.getPackagingParameterConversationId() != null) {
			as4Message.setConversationId(schema.getPackagingParameterConversationId());
		} else {
			as4Message.setConversationId(xpMessage.getConversationId());
		}
		
		as4Message.setSchemaLocation(xpMessage.getSchemaLocation());
		as4Message.setSchemaNamespace(xpMessage.getSchemaNamespace());
		as4Message.setSchemaVersion(xpMessage.getMessageVersion());
		
		// Only Action and Service fall back to UI defaults; the other parameters below default to
		// null.
		final String as4Action = getAS4Parameter(xpMessage, "/Action",
				schema.getPackagingParameterAction(), getAS4UIOptions().getDefaultAction() );
		
		as4Message.setAction(as4Action);
		
		final String as4Service = getAS4Parameter(xpMessage, "/Service",
				schema.getPackagingParameterService(), getAS4UIOptions().getDefaultService() );
		
		as4Message.setService(as4Service);
		
		final String as4ServiceType = getAS4Parameter(xpMessage, "/Service/Type",
				schema.getPackagingParameterServiceType(), null );
		
		as4Message.setServiceType(as4ServiceType);
		
		final String as4AgreementRef = getAS4Parameter(xpMessage, "/AgreementRef",
				schema.getPackagingParameterAgreementRef(), null );
		
		as4Message.setAgreementRef(as4AgreementRef);
		
		final String as4AgreementRefType = getAS4Parameter(xpMessage, "/AgreementRef/Type",
				schema.getPackagingParameterAgreementRefType(), null);

		as4Message.setAgreementRefType(as4AgreementRefType);
		
		try {
			
			// Party ids are keyed by type in a TreeMap, so two sender ids of the same type leave
			// only the later value.
			final PartyId[] senderIds = xpMessage.getSender().getPartyIds(PACKAGERNAME);
			
			for(int i = 0; i < senderIds.length; i++) {

				as4Message.addFromParty(
						senderIds[i].getType(),
						senderIds[i].getValue());
				
			}
			
		} catch (ProfileException e) {
			// A profile lookup failure aborts packaging; the message names the sender's local id.
			throw new PackagingException(-1, "Could not determine Party Ids for the sender '" + xpMessage.getSenderLocalId() +"'. " + e.toString());
		}
			
		final String  fromRole = getAS4Parameter(xpMessage, "/RoleFrom",
				schema.getPackagingParameterRoleFrom(), null);

		as4Message.setFromRole(fromRole);

		try {
			
			final PartyId[] receiverIds = xpMessage.getReceiver().getPartyIds(PACKAGERNAME);
			
			for(int i = 0; i < receiverIds.length; i++) {

				as4Message.addToParty(
						receiverIds[i].getType(),
						receiverIds[i].getValue());
				
			}
			
		} catch (ProfileException e) {
			throw new PackagingException(-1, "Could not determine Party Ids for the receiver '" + xpMessage.getReceiverLocalId() +"'. " + e.toString());
		}
		
		final String toRole = getAS4Parameter(xpMessage, "/RoleTo",
				schema.getPackagingParameterRoleTo(), null);

		as4Message.setToRole(toRole);
		
		// set message properties
		try {
			// Message properties are added only when /IncludeMessageProperties parses as true in
			// any case, so "yes" disables them. Directive properties go in before schema
			// properties, so the schema value wins on a shared key. A missing option skips the
			// whole step.
			final ICommunication inboundCommunication = xpMessage.getCommunication();
			final String packagingIncludeMessageProperties = inboundCommunication.getPackagingOptionValue("/IncludeMessageProperties");
			final boolean includeMessageProperties = Boolean.parseBoolean(packagingIncludeMessageProperties);
			if (includeMessageProperties) {
				final Map<String, String> messageRelatedProcessingDirectives = xpMessage.getMessageRelatedProcessingDirectives();
				addMessageProperties(xpMessage, as4Message, messageRelatedProcessingDirectives);
				final Map<String, String> packagingParametersMessageProperties = schema.getPackagingParameterMessageProperties();
				addMessageProperties(xpMessage, as4Message, packagingParametersMessageProperties);
			}
		} catch (OptionNotFoundException e) {
			// do nothing
		}
		// eof set message properties
		
		addAS4Payloads(xpMessage, schema, as4Message);
		
		return as4Message;
	}
	
	/**
	 * Copies each entry into the message's property map with wildcards replaced in the value; keys
	 * pass through unchanged, and an equal key overwrites an earlier one.
	 */
	private void addMessageProperties(XpMessage xpMessage,
			AS4Message as4Message, Map<String, String> messageProperties) {
		
		if (messageProperties.size() > 0) {
	
			Iterator<Map.Entry<String, String>> entries = messageProperties.entrySet().iterator();
			
			while (entries.hasNext()) {
				
				Map.Entry<String, String> entry = entries.next();
				
				as4Message.addMessageProperty(
						entry.getKey(),
						replaceWildcardValues(xpMessage, entry.getValue()));
				
			}
		}
	}

	/**
	 * Adds one payload, and only when the message has a current content reference; otherwise the
	 * message carries no payload, and the compression report in storePrequeueingFormat is skipped.
	 */
	private void addAS4Payloads(XpMessage xpMessage, SchemaData schema,
			AS4Message as4Message) {
		// set AS4Payload
		if ( xpMessage.getCurrentContentReference() != null ) {

            if (_log.isDebugEnabled()) {
                _log.debug(xpMessage, "adding payload");
            }
			
			// The id is "payload-" followed by the current milliseconds; with a single payload per
			// message, ids cannot collide within one message.
			final String contentId = "payload-" + System.currentTimeMillis();
			
			String contentType = xpMessage.getCurrentContentType();
			
			if (contentType == null || contentType.length() == 0) {
				// A null or empty content type falls back to a generic binary type.
				contentType = "application/octet-stream";
			}
			
			boolean compressed = false;
			try {
				// Compression is on only for a /CompressContent value of "true" in any case; a
				// missing option leaves it off.
				compressed = Boolean.parseBoolean(xpMessage.getCommunication().getPackagingOptionValue("/CompressContent"));
			} catch (OptionNotFoundException e) {
				// do nothing
			}
			
			String as4Filename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
			
			// A null filename stays null even when compressed, since the extension is appended
			// only to a non-null name.
			if (compressed && as4Filename != null) {
				as4Filename = as4Filename + COMPRESSION_FILE_EXTENSION;
			}
			
			final AS4Payload	as4Payload = new AS4Payload(contentId,
							contentType, xpMessage.getCurrentContentReference(), as4Filename, compressed );
			
			try {
				
				final ICommunication inboundCommunication = xpMessage.getCommunication();

				// Content properties are enabled by /IncludeContentProperties on the same
				// true-only rule. They are added from payload directives, then customer
				// directives, then schema parameters.
				final String packagingIncludeContentProperties = inboundCommunication.getPackagingOptionValue("/IncludeContentProperties");
				
				final boolean includeContentProperties = Boolean.parseBoolean(packagingIncludeContentProperties);
				
				if (includeContentProperties) {

					final Map<String, String> payloadRelatedProcessingDirectives = xpMessage.getPayloadRelatedProcessingDirectives();
					
					addContentProperties(xpMessage, as4Payload, payloadRelatedProcessingDirectives);
					
					final Map<String, String> customerRelatedProcessingDirectives = xpMessage.getCustomerProcessingDirectives();
					
					addContentProperties(xpMessage, as4Payload, customerRelatedProcessingDirectives);

					final Map<String, String> packagingParametersContentProperties = schema.getPackagingParameterContentProperties();
					
					addContentProperties(xpMessage, as4Payload, packagingParametersContentProperties);

				}
			} catch (OptionNotFoundException e) {
				// do nothing
			}
			
			as4Message.addPayload(as4Payload);

		}
	}

	private void addContentProperties(XpMessage xpMessage,
			AS4Payload as4Payload, Map<String, String> contentProperties) {
		
		if (contentProperties.size() > 0) {

			final Iterator<Map.Entry<String, String>> entries = contentProperties.entrySet().iterator();
			
			while (entries.hasNext()) {
				
				final Map.Entry<String, String> entry = entries.next();
				
				as4Payload.addProperty(entry.getKey(), replaceWildcardValues(xpMessage, entry.getValue()));
				
			}
			
		}
	}
	
	private void checkTransportValidity(XpMessage xpMessage) throws PackagingException {
		
		final ICommunication inboundCommunication = xpMessage.getCommunication();
		
		final String transportUrl = inboundCommunication.getTransportURL().toLowerCase();
		
		if (! (transportUrl.startsWith("http:") || transportUrl.startsWith("https:")) ) {
			throw new PackagingException(-1,"AS4-Packager only supports http(s) transport.");
		}
		
	}
	
	@Override
	public XpMessage createAsyncAck(List<ProcessingResult> result,
			XpMessage xpResponse, boolean signed) throws PackagingException {
 		return null;
	}

	@Override
	public XpMessage createErrorResponse(List<ProcessingResult> result,
			XpMessage xpResponse, boolean signed) throws PackagingException {
 		return null;
	}

	@Override
	public UIOption[] getUIOptions() {
		// The UI options come straight from the shared AS4 option set.
		return getAS4UIOptions().getUIOptions();
	}

	/**
	 * Gets the packaging option path used for the encryption.
	 * @return the packaging option path that enables message encryption.
	 */
	@Override
	public String getPackagingEncryptionPath() {
		return "/EncryptMessage";
	}
	
	/**
	 * Acknowledgement signing is driven by the /SendReceipt option.
	 */
	@Override
	public String getPackagingAckSignPath() { 
		return "/SendReceipt";
	}

	/**
	 * Message signing is driven by the /SignMessage option.
	 */
	@Override
	public String getPackagingSignPath() { 
		return "/SignMessage";
	}
	
}
