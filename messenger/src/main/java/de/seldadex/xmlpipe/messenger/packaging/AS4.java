/*
 * Packages an outgoing message as a signed and encrypted SOAP message on disk, and hands
 * synchronous HTTP replies to the SOAP listener. storePrequeueingFormat checks the transport
 * scheme and licence coverage and sets the receipt flag. It then builds an AS4Message through
 * createAS4Message, which resolves each header value with getAS4Parameter and adds parties,
 * properties and at most one payload. The message is converted to SOAP, signed, then encrypted,
 * and writeTo stores it as three files. handleTransmissionResponse wraps a reply that has headers
 * and a body in a SyncReply and passes it to the listener registered as "SoapListener".
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.AS4Exception;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.SoapListener;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.mail.internet.MimeUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Packager for AS4. It keeps three collaborators of its own and passes every other dependency to
 * BasePackager, whose helpers (isEmpty, replaceWildcardValues, getMessengerLog, getSchemataConfig,
 * getAS4UIOptions) are used throughout.
 */
public class AS4 extends BasePackager {

  /**
   * The same logger is returned by getLogger, so the base class and this class log to the
   * "Messenger.AS4" category.
   */
  private static final Logger _log =
      LogManager.getLogger("Messenger.AS4");
  /**
   * Passed to getPartyIds for both sender and receiver, so each party's ids are looked up for this
   * packager's name.
   */
  public static final String PACKAGERNAME = "AS4";
  private final AS4ToSOAPConverter _as4ToSOAPConverter;
  /**
   * Appended to the payload filename when /CompressContent is true, so a directive filename
   * "invoice.xml" becomes "invoice.xml.gz".
   */
  public static final String COMPRESSION_FILE_EXTENSION = ".gz";
  private final AS4PingMessageConverter as4PingMessageConverter;
  private final AS4ProcessorHelper _as4ProcessorHelper;

  /**
   * Only the ping converter, the SOAP converter and the processor helper are stored here. The
   * remaining arguments go unchanged to the superclass constructor.
   */
  public AS4(
      AS4PingMessageConverter as4PingMessageConverter,
      MessengerConfig messengerConfig,
      ListenerManager listenerManager,
      MessengerLog messengerLog,
      MDNDataDAO mdnDataDAO,
      IPasswordCrypt passwordCrypt,
      KeystoreBean keystore,
      Profiles profiles,
      Agreements agreements,
      IdGenerator idGenerator,
      MessageDAO messageDAO,
      ReferenceDateTask referenceDate,
      IFolders folders,
      ReceiveFromListener receiveFromListener,
      SchemataConfig schemataConfig,
      IMessengerProperties messengerProperties,
      CertificateUtility certificateUtility,
      AS1ObjectFactory as1ObjectFactory,
      AS2ObjectFactory as2ObjectFactory,
      AS3ObjectFactory as3ObjectFactory,
      EbXml20UIOptions ebXml20UIOptions,
      AS4UIOptions as4UIOptions,
      AS4ToSOAPConverter as4ToSOAPConverter,
      AS4ProcessorHelper as4ProcessorHelper,
      MessageWorkDataDAO messageWorkDataDAO) {

    super(
        messengerConfig,
        listenerManager,
        messengerLog,
        mdnDataDAO,
        passwordCrypt,
        keystore,
        profiles,
        agreements,
        idGenerator,
        messageDAO,
        referenceDate,
        folders,
        receiveFromListener,
        schemataConfig,
        messengerProperties,
        certificateUtility,
        as1ObjectFactory,
        as2ObjectFactory,
        as3ObjectFactory,
        ebXml20UIOptions,
        as4UIOptions,
        messageWorkDataDAO);

    this.as4PingMessageConverter = as4PingMessageConverter;
    this._as4ToSOAPConverter = as4ToSOAPConverter;
    _as4ProcessorHelper = as4ProcessorHelper;
  }

  /**
   * Used to pass back the result of a initial (synchronous) HTTP invocation.
   */
  class SyncReply {

    /**
     * HTTP headers of the synchronous response exactly as the ProviderResponse returned them,
     * handed on to processSyncResponse.
     */
    final Map<String, String> _headers;

    /**
     * Raw response body. The array reference is stored as given, without a copy.
     */
    final byte[] _message;

    final String _protocol;

    /**
     * Database id of the outgoing message this reply answers, so the listener can relate the
     * response to it.
     */
    final long _referenceDatabaseId;

    /**
     * Only stores the four values; all processing is deferred to process().
     */
    SyncReply(
        final long referenceDatabaseId,
        final Map<String, String> headers,
        final byte[] message,
        final String protocol) {
      _headers = headers;
      _message = message;
      _protocol = protocol;
      _referenceDatabaseId = referenceDatabaseId;
      if (_log.isDebugEnabled()) {
        _log.debug("Created " + AS4.class.getSimpleName() + ".SyncReply object.");
      }
    }

    /**
     * Looks up the listener by the fixed name "SoapListener" and casts it. Any exception is logged
     * and turned into false, including a failed cast or an error inside processSyncResponse. The
     * content type passed is always the SOAP 1.2 constant, whatever the headers say.
     */
    boolean process() {
      if (_log.isDebugEnabled()) {
        _log.debug("Trying to process the received sync reply.");
      }
      try {
        SoapListener listener = (SoapListener) getListenerManager().getListener("SoapListener");
        listener.processSyncResponse(_headers, _message, _protocol, _referenceDatabaseId, jakarta.xml.soap.SOAPConstants.SOAP_1_2_CONTENT_TYPE);
        if (_log.isDebugEnabled()) {
          _log.debug("Processed the received sync reply.");
        }
      } catch (Exception e) {
        _log.error("Could not processed the received sync reply: {}", e.getMessage());
        return false;
      }
      return true;
    }
  }

  /**
   * A reply counts as synchronous only when headers are non-null and the body has at least one
   * byte. Its outcome then comes solely from SyncReply.process(). For example, a response with
   * headers, a 300-byte body and isFailed() true still yields true if the listener processes it.
   */
  @Override
  public boolean handleTransmissionResponse(
      final long messageDataId, final ProviderResponse response) {

    byte[] message = response.getResponseMessage();
    String protocol = response.getProtocol();
    Map<String, String> header = response.getHeaders();

    if (header != null && message != null && message.length > 0) {
      SyncReply reply = new SyncReply(messageDataId, header, message, protocol);
      return reply.process();
    }

    // With no body or no headers nothing is processed, and the result is just the transport's
    // failure flag inverted.
    return !response.isFailed();
  }

  @Override
  protected Logger getLogger() {
    return _log;
  }

  /**
   * Stores the SOAP request content in a file.
   *
   * @param xpMessage XPMessage-object which contains the request
   * @param messageFile message-file to write the SOAP request to
   * @param messageHeaderFile message-header-file to write the MIME headers to
   * @throws PackagingException if an error during packaging occurs.
   */
  @Override
  public void storePrequeueingFormat(
      final XpMessage xpMessage, final File messageFile, final File messageHeaderFile)
      throws PackagingException {

    // Assert the transport (e.g. smime)
    checkTransportValidity(xpMessage);

    // The licence check runs before any file is touched. An AS4Exception is wrapped with code -1,
    // so an uncovered message leaves no output.
    try {
      this._as4ProcessorHelper.isCoveredByLicence(xpMessage);
    } catch (AS4Exception e) {
      throw new PackagingException(-1, e);
    }

    // A present /ExpectReceipt requests an acknowledgement unless its value is "false" (any case).
    try {
      Communication inboundCommunication = xpMessage.getCommunication();
      String expectReceipt = inboundCommunication.getPackagingOptionValue("/ExpectReceipt");
      xpMessage.setAckRequested(!"false".equalsIgnoreCase(StringUtils.trim(expectReceipt)));
    } catch (OptionNotFoundException e) {
      // A missing /ExpectReceipt option means no receipt is requested. A value such as " False "
      // is trimmed and counts as false, while "no" requests a receipt.
      xpMessage.setAckRequested(false);
    }

    // Envelope file with a fixed name in the same directory as messageFile. writeTo creates it
    // last, overwriting any earlier file of that name.
    final File packagingEnvelope = new File(messageFile.getParent(), "packaging_envelope.xml");
    // Building the message can throw a PackagingException, for example on an invalid agreement
    // reference or unknown party ids. That happens before any SOAP message exists, so the finally
    // block below is not reached.
    AS4Message as4Message = createAS4Message(xpMessage);

    SOAPMessage soapMessage = this._as4ToSOAPConverter.convert(as4Message);

    // The try/finally makes purgeAttachments run even when signing, encrypting or writing fails.
    try {
      // Only index 0 is checked because addAS4Payloads adds at most one payload. The log line
      // records the uncompressed file length against the compressed size, e.g. " (…) 10240 bytes
      // -> 2048 bytes".
      if (as4Message.getPayloads().size() > 0
          && as4Message.getPayloads().get(0).isCompressed()) {
        long before = as4Message.getPayloads().get(0).getContentFile().length();
        long after = as4Message.getPayloads().get(0).getCompressedSize();

        getMessengerLog()
            .log2db(
                62,
                xpMessage.getDatabaseId(),
                " ("
                    + AS4ProcessorHelper.AS4_PACKAGE
                    + ") "
                    + before
                    + " bytes -> "
                    + after
                    + " bytes");
      }

      try {
        // Signing is applied to the unencrypted message and encryption to the signed result.
        // Assert.notNull throws IllegalArgumentException, not PackagingException, when a step
        // returns null, and only GeneralSecurityException is wrapped here.
        soapMessage = this._as4ProcessorHelper.signMessage(soapMessage, xpMessage);
        Assert.notNull(soapMessage, "Soap Message could not signed correctly.");
        soapMessage = this._as4ProcessorHelper.encryptMessage(soapMessage, xpMessage);
        Assert.notNull(soapMessage, "Soap Message could not encrypted correctly.");
      } catch (GeneralSecurityException e) {
        throw new PackagingException(-1, e);
      }

      writeTo(soapMessage, xpMessage, packagingEnvelope, messageFile, messageHeaderFile);

    } finally {
      // Runs after writeTo, which has already purged the message. This repeat covers the paths
      // where an exception skipped that step.
      SOAPMessageUtils.purgeAttachments(soapMessage);
    }
  }

  /**
   * Writes three files in a required order. First the full SOAP message with attachments goes to
   * messageFile, then the serialized header map, then the envelope without attachments.
   * Content-Length reads messageFile.length(), so the message must be written and closed first.
   * Attachments are removed only in the last step; removing them earlier would drop them from
   * messageFile.
   */
  private void writeTo(
      final SOAPMessage soapMessage,
      final XpMessage xpMessage,
      final File packagingEnvelope,
      final File messageFile,
      final File messageHeaderFile)
      throws PackagingException {

    // Store the SOAP request... (without removing the attachments).

    try (OutputStream messageFileOutputStream =
        new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()))) {
      soapMessage.writeTo(messageFileOutputStream);
    } catch (Exception e) {
      throw new PackagingException(-1, "Could not store SOAP Message.", e);
    }

    // ...create and store the corresponding headers...
    HashMap<String, String> headers = new HashMap<>();

    // ...copy the duplicate delivery headers...
    Optional.ofNullable(xpMessage.getProcessingDirective("X-CopyOf"))
        .ifPresent(value -> headers.put("X-CopyOf", value));
    // The two duplicate-delivery directives are copied only when present, so a null directive adds
    // no header entry at all.
    Optional.ofNullable(xpMessage.getProcessingDirective("X-OriginalReceiver"))
        .ifPresent(value -> headers.put("X-OriginalReceiver", value));

    // Add the headers that describe the SOAP Request...
    String contentType = soapMessage.getMimeHeaders().getHeader("Content-Type")[0];
    // The stored bytes are described by the first Content-Type value the SOAP message itself
    // reports, not by the payload's content type.
    headers.put("Content-Type", contentType);
    // Measured after the try-with-resources has closed the stream, so it is the byte count
    // actually on disk; a 5120-byte file gives "5120".
    long size = messageFile.length();
    headers.put("Content-Length", Long.toString(size));

    // Keep the original filename (MIME-encoded) in the headers.
    String originalFilename = xpMessage.getProcessingDirective("OriginalFilename");
    // MimeUtility.encodeText returns a plain ASCII name unchanged and turns other names into a
    // MIME encoded-word. If the charset is unsupported, the raw name is stored instead.
    if (StringUtils.isNotEmpty(originalFilename)) {
      String encodedOFilename;
      try {
        encodedOFilename = MimeUtility.encodeText(originalFilename);
      } catch (UnsupportedEncodingException ex) {
        _log.warn(ex.getMessage());
        encodedOFilename = originalFilename;
      }

      headers.put("X-Original-Filename", encodedOFilename);
    }

    // The HashMap is written with Java object serialization, so a reader must deserialize it with
    // ObjectInputStream as a HashMap of strings.
    try (final ObjectOutputStream headerFileOutputStream =
        new ObjectOutputStream(
            new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath())))) {
      headerFileOutputStream.writeObject(headers);
    } catch (Exception e) {
      throw new PackagingException(-1, "Could not store header file.", e);
    }

    try (OutputStream packagingEnvelopeOUT =
        new BufferedOutputStream(Files.newOutputStream(packagingEnvelope.toPath()))) {
      // Purging and removing attachments changes the caller's SOAPMessage itself. The envelope
      // file therefore holds only the SOAP part, and the message cannot be written again with
      // attachments afterwards.
      SOAPMessageUtils.purgeAttachments(soapMessage);
      soapMessage.removeAllAttachments();
      soapMessage.writeTo(packagingEnvelopeOUT);
    } catch (Exception e) {
      throw new PackagingException(-1, "Could not store packaging envelope file.", e);
    }
  }

  /**
   * Resolves a header value through a fallback chain, where isEmpty decides at each step. The
   * order is the processing directive at optionPath, then the schema's packaging parameter, then
   * the communication's packaging option, then defaultValue. For "/Action" with no directive, a
   * null schema action and an option value "deliver", the result is "deliver". If all sources are
   * empty and the default is null, null is returned without wildcard replacement.
   */
  private String getAS4Parameter(
      final XpMessage xpMessage,
      final String optionPath,
      final String packagingParameter,
      final String defaultValue) {

    // Read the parameter to get from the processing directive:
    String as4Parameter = xpMessage.getProcessingDirective(optionPath);

    if (isEmpty(as4Parameter)) {
      _log.trace("Processing directive or given type was empty. Try to use given packaging "
          + "parameter.");
      as4Parameter = packagingParameter;
    }

    if (isEmpty(as4Parameter)) {

      // Read the packaging parameter
      try {
        _log.trace("Given packaging parameter was empty. Try to use packaging option value.");
        // A missing option is swallowed, so control falls through to the default instead of
        // failing.
        as4Parameter = xpMessage.getCommunication().getPackagingOptionValue(optionPath);
      } catch (OptionNotFoundException e) {
      }
    }

    if (isEmpty(as4Parameter)) {
      _log.trace("AS4 parameter still empty. Using default value.");
      as4Parameter = defaultValue;
    }

    // replace @{..} markers,
    if (as4Parameter != null) {
      // Replacement runs on whichever source won, so @{..} markers in schema parameters, options
      // and defaults are expanded alike.
      as4Parameter = replaceWildcardValues(xpMessage, as4Parameter);
    }

    _log.debug("Using AS4 parameter: {} for option path: {}", as4Parameter, optionPath);

    return as4Parameter;
  }

  private AS4Message createAS4Message(final XpMessage xpMessage) throws PackagingException {

    // Ping messages use a generated schema instead of the configured set/type/version lookup. The
    // chosen schema supplies every packaging parameter read below.
    SchemaData schema =
        _as4ProcessorHelper.checkMessageTypeIsAS4Ping(xpMessage)
            ? as4PingMessageConverter.generateAS4PingSchema()
            : getSchemataConfig()
                .getSchemaBySetTypeVersion(
                    xpMessage.getSchemaSet(),
                    xpMessage.getMessageType(),
                    xpMessage.getMessageVersion());

    AS4Message as4Message = new AS4Message();

    as4Message.setMessageId(xpMessage.getMessageId());

    as4Message.setTimestamp(xpMessage.getMessageTimestamp());

    // When /EmptyConversationId is true the id is "" regardless of other values. Otherwise a fixed
    // conversation id in the schema overrides the message's own id.
    if (!isEmptyConversationIdSet(xpMessage)) {
      if (schema.getPackagingParameterConversationId() != null) {
        as4Message.setConversationId(schema.getPackagingParameterConversationId());
      } else {
        as4Message.setConversationId(xpMessage.getConversationId());
      }
    } else {
      as4Message.setConversationId("");
    }

    as4Message.setSchemaLocation(xpMessage.getSchemaLocation());
    as4Message.setSchemaNamespace(xpMessage.getSchemaNamespace());
    as4Message.setSchemaVersion(xpMessage.getMessageVersion());
    // Only Action and Service fall back to defaults from the UI options. Service type, agreement
    // reference, its type, its PMode and both roles stay null when no source supplies them.
    String as4Action =
        getAS4Parameter(
            xpMessage,
            "/Action",
            schema.getPackagingParameterAction(),
            getAS4UIOptions().getDefaultAction());
    as4Message.setAction(as4Action);
    String as4Service =
        getAS4Parameter(
            xpMessage,
            "/Service",
            schema.getPackagingParameterService(),
            getAS4UIOptions().getDefaultService());
    as4Message.setService(as4Service);
    String as4ServiceType =
        getAS4Parameter(xpMessage, "/Service/Type", schema.getPackagingParameterServiceType(), null);
    as4Message.setServiceType(as4ServiceType);
    String as4AgreementRef =
        getAS4Parameter(
            xpMessage, "/AgreementRef", schema.getPackagingParameterAgreementRef(), null);
    as4Message.setAgreementRef(as4AgreementRef);
    String as4AgreementRefType =
        getAS4Parameter(
            xpMessage,
            "/AgreementRef/Type",
            schema.getPackagingParameterAgreementRefType(),
            null);
    as4Message.setAgreementRefType(as4AgreementRefType);
    // PMode has no schema parameter, so only the directive or the packaging option can set it.
    String as4AgreementRefPMode =
        getAS4Parameter(xpMessage, "/AgreementRef/PMode", null, null);
    as4Message.setAgreementRefPMode(as4AgreementRefPMode);
    // if as4AgreementRef is not a valid URI, as4AgreementRefType must be filled
    validateAgreementRef(as4AgreementRef, as4AgreementRefType);
    // Each sender party id is added in array order, and an empty array adds no From party. A
    // ProfileException becomes a PackagingException naming the sender's local id.
    try {
      PartyId[] senderIds = xpMessage.getSender().getPartyIds(PACKAGERNAME);
      for (int i = 0; i < senderIds.length; i++) {
        as4Message.addFromParty(senderIds[i].getType(), senderIds[i].getValue());
      }

    } catch (ProfileException e) {
      throw new PackagingException(
          -1,
          "Could not determine Party Ids for the sender '"
              + xpMessage.getSenderLocalId()
              + "'. "
              + e.toString());
    }
    // The From role is resolved after the From parties and is null when neither directive, schema
    // nor option supplies it.
    String fromRole = getAS4Parameter(xpMessage, "/RoleFrom", schema.getPackagingParameterRoleFrom(), null);
    as4Message.setFromRole(fromRole);

    try {
      // Receiver ids are handled like sender ids and become To parties; failures name the
      // receiver's local id.
      PartyId[] receiverIds = xpMessage.getReceiver().getPartyIds(PACKAGERNAME);
      for (int i = 0; i < receiverIds.length; i++) {
        as4Message.addToParty(receiverIds[i].getType(), receiverIds[i].getValue());
      }
    } catch (ProfileException e) {
      throw new PackagingException(
          -1,
          "Could not determine Party Ids for the receiver '"
              + xpMessage.getReceiverLocalId()
              + "'. "
              + e.toString());
    }

    String toRole = getAS4Parameter(xpMessage, "/RoleTo", schema.getPackagingParameterRoleTo(), null);
    as4Message.setToRole(toRole);

    // Properties are added only when /IncludeMessageProperties parses as true, which means "true"
    // in any case. If the option has sub-options, they alone become the properties. Otherwise the
    // message-related directives are added first, then the schema's packaging properties. A
    // missing option adds none.
    try {
      String value =
          xpMessage.getCommunication().getPackagingOptionValue("/IncludeMessageProperties");
      if (Boolean.parseBoolean(value)) {

        Option[] subOptions =
            xpMessage.getCommunication().getPackagingOption("/IncludeMessageProperties").getSubOptions();
        if (subOptions != null && subOptions.length > 0) {
          Map<String, String> customMessageProperties = new HashMap<>();
          Arrays.stream(subOptions)
              .forEach(option -> customMessageProperties.put(option.getName(), option.getValue()));
          addMessageProperties(xpMessage, as4Message, customMessageProperties);
        } else {

          Map<String, String> messageRelatedProcessingDirectives =
              xpMessage.getMessageRelatedProcessingDirectives();
          addMessageProperties(xpMessage, as4Message, messageRelatedProcessingDirectives);

          Map<String, String> packagingParametersMessageProperties =
              schema.getPackagingParameterMessageProperties();
          addMessageProperties(xpMessage, as4Message, packagingParametersMessageProperties);
        }
      }

    } catch (OptionNotFoundException e) {
      // ignored
    }

    // The payload is added last, after all header fields, parties and message properties are set.
    addAS4Payloads(xpMessage, schema, as4Message);
    return as4Message;
  }

  // if as4AgreementRef is not a valid URI, as4AgreementRefType must be filled
  private void validateAgreementRef(String as4AgreementRef, String as4AgreementRefType)
      throws PackagingException {
    // Throws only when the reference is non-blank, has no URI scheme and the type is blank.
    // "urn:contract:7" has the scheme "urn" and passes alone, while "contract-7" needs a type.
    if (as4AgreementRef != null
        && !as4AgreementRef.isBlank()
        && !validURI(as4AgreementRef)
        && (as4AgreementRefType == null || as4AgreementRefType.isBlank())) {
      throw new PackagingException(
          -1, "Invalid as4AgreementRef, as4AgreementRefType cannot be null or empty");
    }
  }

  /**
   * A string counts as a URI only if it parses and has a scheme. A relative reference such as
   * "a/b" or an unparsable string gives false.
   */
  private boolean validURI(String uri) {
    try {
      return new URI(uri).getScheme() != null;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * Only a value parsing as true enables an empty conversation id. A missing option or any other
   * value yields false.
   */
  private boolean isEmptyConversationIdSet(XpMessage xpMessage) {
    try {
      return Boolean.parseBoolean(
          xpMessage.getCommunication().getPackagingOptionValue("/EmptyConversationId"));
    } catch (OptionNotFoundException e) {
      return false;
    }
  }


  /**
   * Each value goes through replaceWildcardValues before being added; keys are used as they stand.
   * Entries follow the map's iteration order, which a HashMap does not fix.
   */
  private void addMessageProperties(
      final XpMessage xpMessage,
      final AS4Message as4Message,
      final Map<String, String> messageProperties) {

    if (messageProperties.size() > 0) {
      Iterator<Map.Entry<String, String>> entries = messageProperties.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry<String, String> entry = entries.next();
        as4Message.addMessageProperty(
            entry.getKey(), replaceWildcardValues(xpMessage, entry.getValue()));
      }
    }
  }

  /**
   * Nothing is added when the message has no current content reference, so a message yields zero
   * or one payload.
   */
  private void addAS4Payloads(
      final XpMessage xpMessage, final SchemaData schema, final AS4Message as4Message) {

    // now add the payload (if any):
    if (xpMessage.getCurrentContentReference() != null) {
      if (_log.isDebugEnabled()) {
        _log.debug("adding payload");
      }

      // The default content id is "payload-" followed by the millisecond clock. It is used only
      // when no directive, schema CID or option supplies one.
      String defaultCID = "payload-" + System.currentTimeMillis();
      String contentId =
          getAS4Parameter(xpMessage, "/CID", schema.getPackagingParameterCID(), defaultCID);
      String contentType = xpMessage.getCurrentContentType();
      // A null or empty content type is replaced by application/octet-stream, which also drives
      // the filename extension below.
      if (contentType == null || contentType.length() == 0) {
        contentType = "application/octet-stream";
      }

      boolean compressed = false;
      try {
        // Compression is on only when /CompressContent parses as true; a missing option leaves it
        // off.
        compressed =
            Boolean.parseBoolean(
                xpMessage.getCommunication().getPackagingOptionValue("/CompressContent"));
      } catch (OptionNotFoundException e) {
      }

      // A ProcessedOriginalFilename directive is used as the filename unchanged. Without it the
      // name is the content id plus the extension MimeTypeMapper gives for the content type.
      String as4Filename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
      if (as4Filename == null) {
        as4Filename = contentId + MimeTypeMapper.getExtension(contentType);
      }

      if (compressed) {
        as4Filename = as4Filename + COMPRESSION_FILE_EXTENSION;
      }

      AS4Payload as4Payload =
          new AS4Payload(
              contentId,
              contentType,
              xpMessage.getCurrentContentReference(),
              as4Filename,
              compressed);

      // With /IncludeContentProperties true, properties are added in a fixed order: payload
      // directives, customer directives, schema parameters, then sub-options. Unlike message
      // properties, the sub-options are added on top of the other sources rather than replacing
      // them.
      try {
        String value =
            xpMessage.getCommunication().getPackagingOptionValue("/IncludeContentProperties");
        if (Boolean.parseBoolean(value)) {

          Map<String, String> payloadRelatedProcessingDirectives =
              xpMessage.getPayloadRelatedProcessingDirectives();
          addContentProperties(xpMessage, as4Payload, payloadRelatedProcessingDirectives);

          Map<String, String> customerRelatedProcessingDirectives =
              xpMessage.getCustomerProcessingDirectives();
          addContentProperties(xpMessage, as4Payload, customerRelatedProcessingDirectives);

          Map<String, String> packagingParametersContentProperties =
              schema.getPackagingParameterContentProperties();
          addContentProperties(xpMessage, as4Payload, packagingParametersContentProperties);

          Option[] subOptions =
              xpMessage.getCommunication().getPackagingOption("/IncludeContentProperties").getSubOptions();
          if(subOptions != null && subOptions.length > 0 ) {
            Map<String, String> customContentProperties = new HashMap<>();
            Arrays.stream(subOptions)
                .forEach(option -> customContentProperties.put(option.getName(), option.getValue()));
            addContentProperties(xpMessage, as4Payload, customContentProperties);
          }
        }
      } catch (OptionNotFoundException e) {
        // ignored
      }

      as4Message.addPayload(as4Payload);
    }
  }

  /**
   * Every value goes through replaceWildcardValues before being added to the payload; an empty map
   * adds nothing.
   */
  private void addContentProperties(
      final XpMessage xpMessage,
      final AS4Payload as4Payload,
      final Map<String, String> contentProperties) {

    if (contentProperties.size() > 0) {
      Iterator<Map.Entry<String, String>> entries = contentProperties.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry<String, String> entry = entries.next();
        as4Payload.addProperty(entry.getKey(), replaceWildcardValues(xpMessage, entry.getValue()));
      }
    }
  }

  private void checkTransportValidity(final XpMessage xpMessage) throws PackagingException {
    String url = xpMessage.getCommunication().getTransportURL().toLowerCase();

    if (!(url.startsWith("http:")
        || url.startsWith("https:")
        || url.startsWith("mailto:")
        || url.startsWith("smime:"))) {
      throw new PackagingException(-1, "AS4-Packager only supports http(s) and mailto/smime transport.");
    }
  }

  /**
   * Asynchronous acknowledgements are never built by this packager; the result is always null.
   */
  @Override
  public XpMessage createAsyncAck(
      final List<ProcessingResult> result, final XpMessage xpResponse, final boolean signed) {
    return null;
  }

  /**
   * Error responses are likewise never built here; null is always returned and nothing is thrown.
   */
  @Override
  public XpMessage createErrorResponse(
      final List<ProcessingResult> result, final XpMessage xpResponse, final boolean signed)
      throws PackagingException {
    return null;
  }

  /**
   * The option list comes entirely from the AS4UIOptions bean handed to the superclass.
   */
  @Override
  public UIOption[] getUIOptions() {
    return getAS4UIOptions().getUIOptions();
  }

  /**
   * Packaging option path that holds the encryption setting for this packager.
   */
  @Override
  public String getPackagingEncryptionPath() {
    return "/EncryptMessage";
  }

  /**
   * Packaging option path that holds the receipt-signing setting.
   */
  @Override
  public String getPackagingAckSignPath() {
    return "/SendReceipt";
  }

  @Override
  public String getPackagingSignPath() {
    // Packaging option path that holds the message-signing setting.
    return "/SignMessage";
  }
}
