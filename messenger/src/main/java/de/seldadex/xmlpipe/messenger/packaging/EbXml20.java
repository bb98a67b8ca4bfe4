/*
 * Turns outbound messages into ebXML 2.0 SOAP messages with MIME attachments, writes them as
 * transmission files in the message's work folder, and also builds ebXML error responses and
 * acknowledgments. Sending runs in two steps. storePrequeueingFormat checks party IDs, the
 * transport URL and the signing key, then serializes a trimmed copy of the message to
 * ebxmlData.dat. storePostqueueingFormat reads that copy back, reattaches agreement, profiles and
 * communication, builds the envelope in prepareFormat, writes body, header map and envelope, and
 * uploads them. The helpers share the fields _xpMessage, _eb, _message, _headers and _ttl instead
 * of taking parameters, so calls on one instance must not overlap. Synchronous HTTP replies go
 * through SyncReply to the SoapListener.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.listener.EbXmlResponseException;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.SoapListener;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

/**
 * This class supports all processing to handle messages in EbXml20 Messaging
 * Standard format.
 */

public class EbXml20 extends BasePackager {
   /**
    * System property that decides whether the message's processing directives go into the ebXML
    * header. includeProcessingDirectives reads it for every message. It defaults to "true", and
    * Boolean.parseBoolean turns any value other than a case-insensitive "true" into false.
    */
   private static final String PROPERTY_INCLUDE_PROCESSING_DIRECTIVES = "callalor.ebxml2.include.processing.directives";
   private static final String DEFAULT_INCLUDE_PROCESSING_DIRECTIVES = "true";

   /**
    * Used as the key when asking a partner profile for its party IDs, and as the text logged to
    * the database after a response has been packaged.
    */
   public static final String PACKAGERNAME = "EbXml20";

   private static final String EN = "en";
   private static final String BASE64 = "base64";
   private static final String BINARY = "binary";
   /**
    * Creates a new SOAPMessage for each outbound message, error response and acknowledgment, so no
    * SOAP content is carried from one message to the next.
    */
   private final MessageFactory messageFactory;

   public static final String UNSIGNED = "unsigned";
   /**
    * Compared case-insensitively with the /RequestAck option value: only "signed" asks the partner
    * for a signed acknowledgment, and any other value asks for an unsigned one.
    */
   public static final String SIGNED = "signed";
   /**
    * Default for the ebxml.attachment.filename system property, and the value taken when the
    * /XmlSignature option is missing, which turns signing off.
    */
   private static final String FALSE = "false";

   private static final String ENGLISH = "en";

   /**
    * Set once when the class loads. When true, the payload attachment is named after the message
    * ID plus the extension of the content file, and the ProcessedOriginalFilename directive is
    * ignored.
    */
   private static final boolean EBXML_ATTACHMENT_FILENAME;

   /**
    * Holds the body, headers and protocol of a reply that arrived synchronously in the transport
    * response. It is tied to the database ID of the message that was sent, so the listener can
    * match the reply to it.
    */
   class SyncReply {
      final Map<String, String> _headers;
      final byte[] _syncReplyMessage;
      final String _protocol;
      /**
       * The messageDataId passed to handleTransmissionResponse, handed on to the listener as the
       * reference database ID.
       */
      final long _referenceDatabaseId;

      SyncReply(final long referenceDatabaseId, final Map<String, String> headers, final byte[] message,
         final String protocol) {
         _referenceDatabaseId = referenceDatabaseId;
         _headers = headers;
         _syncReplyMessage = message;
         _protocol = protocol;
         if (_log.isDebugEnabled()) {
            _log.debug("Created EbXml20.SyncReply object.");
         }
      }

      /**
       * Looks the listener up by the simple class name of SoapListener and passes the reply as
       * SOAP 1.1. Any exception, including a failed cast or a null listener, is logged and becomes
       * false, so the caller sees a failed response rather than an exception.
       */
      boolean process() {
         if (_log.isDebugEnabled()) {
            _log.debug("Trying to process the received sync reply.");
         }
         try {
            SoapListener listener = (SoapListener)getListenerManager().getListener(SoapListener.class.getSimpleName());
            listener.processSyncResponse(_headers, _syncReplyMessage, _protocol, _referenceDatabaseId, jakarta.xml.soap.SOAPConstants.SOAP_1_1_CONTENT_TYPE);
            if (_log.isDebugEnabled()) {
               _log.debug("Processed the received sync reply.");
            }
            return true;
         }
         catch (Exception e) {
            _log.error("Could not processed the received sync reply: " + e.toString());
            return false;
         }
      }
   }

   final private static Logger _log = LogManager.getLogger("Messenger.EbXml20");

   /**
    * Name of the file in the message's outbound work folder that holds the serialized XpMessage
    * between the prequeue and postqueue steps.
    */
   public static final String EBXML_PREQUEUE_FILE_NAME = "ebxmlData.dat";

   /**
    * The SOAP message built by prepareFormat or by a response builder. writeEbXmlEnvelope strips
    * its attachments, so it must be written to the message file before that.
    */
   private SOAPMessage _message;
   private EbXmlMessage _eb;
   /**
    * MIME headers of _message, captured after saveChanges. writeToStream turns them into the
    * serialized header map.
    */
   private MimeHeaders _headers;
   /**
    * The message currently being packaged. Every option lookup goes through its communication, so
    * storePostqueueingFormat has to attach one before prepareFormat runs.
    */
   private XpMessage _xpMessage;
   /**
    * -1 means no time-to-live is known yet. storePostqueueingFormat overwrites it with its ttl
    * argument, and setTimeToLive computes a value only while it is still -1.
    */
   private long _ttl = -1L;

   static {
      // Read at class initialization only, so changing the system property later has no effect on
      // a running JVM.
      String ebxmlAttachmentFilename = System.getProperty("ebxml.attachment.filename", FALSE);
      EBXML_ATTACHMENT_FILENAME = Boolean.parseBoolean(ebxmlAttachmentFilename);
   }

   /**
    * All collaborators go to BasePackager, which this class reaches through its getters. Only the
    * SOAP message factory is kept in this class.
    */
   public EbXml20(final MessengerConfig messengerConfig, final ListenerManager listenerManager,
      final MessengerLog messengerLog, final MDNDataDAO mdnDataDAO, final IPasswordCrypt passwordCrypt,
      final KeystoreBean keystore, final Profiles profiles, final Agreements agreements, final IdGenerator idGenerator,
      final MessageDAO messageDAO, final ReferenceDateTask referenceDate, final IFolders folders,
      final ReceiveFromListener receiveFromListener, final SchemataConfig schemataConfig,
      final IMessengerProperties messengerProperties, final CertificateUtility certificateUtility,
      final AS1ObjectFactory as1ObjectFactory, final AS2ObjectFactory as2ObjectFactory,
      final AS3ObjectFactory as3ObjectFactory, final EbXml20UIOptions ebXml20UIOptions,
      final AS4UIOptions as4UIOptions, MessageWorkDataDAO messageWorkDataDAO, MessageFactory messageFactory) {

      super(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements,
         idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties,
         certificateUtility, as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions,
         messageWorkDataDAO);
      this.messageFactory = messageFactory;
   }

   /**
    * Reads the property again on each call instead of caching it. An unset property yields the
    * default "true".
    */
   private boolean includeProcessingDirectives() {
      String value = getMessengerProperties().getProperty(PROPERTY_INCLUDE_PROCESSING_DIRECTIVES,
         DEFAULT_INCLUDE_PROCESSING_DIRECTIVES);
      return Boolean.parseBoolean(value);
   }

   /**
    * Writes the complete MIME message, attachments included, to outFile and a serialized
    * Map<String,String> of transport headers to outHeaders. It expects _message, _eb, _headers and
    * _xpMessage to be set. The header file records the size the message file actually has on disk.
    */
   private void writeToStream(final File outFile, final OutputStream outHeaders)
      throws SOAPException, IOException {

      // Declared outside the try so the finally block can close a Base64 encoder that was not
      // closed on the normal path. out is either messageDat itself or an encoder wrapping it.
      OutputStream out = null;
      try (OutputStream messageDat = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()));
         ObjectOutputStream oos = new ObjectOutputStream(outHeaders)) {
         // This map is what ends up in the header file. Everything put into it below either adds a
         // header or replaces the converted one.
         Map<String, String> headerMap = MimeMultipartUtils.convertMimeHeadersToHashMap(_headers);
         // The X-CopyOf and X-OriginalReceiver directives become headers only when they are
         // present. A missing directive adds nothing and leaves any header of that name from the
         // MIME headers unchanged.
         Optional.ofNullable(_xpMessage.getProcessingDirective("X-CopyOf"))
            .ifPresent(value -> headerMap.put("X-CopyOf", value));
         Optional.ofNullable(_xpMessage.getProcessingDirective("X-OriginalReceiver"))
            .ifPresent(value -> headerMap.put("X-OriginalReceiver", value));
         // Base64 applies only to a single-part message whose transfer encoding is base64;
         // multipart messages are written raw whatever the encoding says. For example, a mailto
         // transport without a /TransferEncoding option gets base64 and is encoded when it has no
         // attachments, while an http transport gets binary and is written as is.
         if (_message.countAttachments() == 0 && BASE64.equalsIgnoreCase(_eb.getTransferEncoding())) {
            out = new Base64Encoder(messageDat, true);
            headerMap.put("Content-Transfer-Encoding", BASE64);
         }
         else {
            out = messageDat;
         }
         // The directive is trimmed and MIME-encoded, which leaves pure ASCII text unchanged and
         // wraps other characters in an encoded-word. If the charset is not supported, the trimmed
         // raw name is used and only a warning is logged.
         String originalFilename = _xpMessage.getProcessingDirective("OriginalFilename");
         if (StringUtils.isNotEmpty(originalFilename)) {
            String encoded = "";
            try {
               encoded = MimeUtility.encodeText(originalFilename.trim());
            }
            catch (UnsupportedEncodingException ex) {
               _log.warn(ex.getMessage());
               encoded = originalFilename.trim();
            }
            headerMap.put("X-Original-Filename", encoded);
         }
         // Only the first Content-Type value is kept, and it replaces whatever the converted map
         // held under that key.
         String contentType = _message.getMimeHeaders().getHeader("Content-Type")[0];
         headerMap.put("Content-Type", contentType);
         // writeTo emits the whole MIME structure, so multipart boundaries and attachment bodies
         // go straight into the message file, through the encoder when base64 applies.
         _message.writeTo(out);
         out.flush();
         if (out != messageDat) {
            // the encoder writes its last bytes only when it is closed
            out.close();
            out = null;
         }
         // Measured after the flush, and after the encoder is closed when base64 applies, so the
         // header carries the size on disk, which is the encoded size when base64 applies.
         long size = outFile.length();
         headerMap.put("Content-Length", Long.toString(size));
         // A Message-Id already present in the headers is kept. Only when none is there is the
         // XpMessage ID used.
         if (!headerMap.containsKey("Message-Id")) {
            headerMap.put("Message-Id", _xpMessage.getMessageId());
         }
         // The header file is a Java-serialized map, so readers have to deserialize it with
         // ObjectInputStream rather than parse text.
         oos.writeObject(headerMap);
      }
      finally {
         if (out != null) {
            out.close();
         }
      }
   }

   /**
    * First step of sending: it validates the configuration before the message is queued, so a bad
    * agreement fails here rather than at transmission time. The messageFile and messageHeaderFile
    * arguments are not touched; the only output is ebxmlData.dat in the work folder.
    */
   @Override
   public void storePrequeueingFormat(final XpMessage message, final File messageFile, final File messageHeaderFile)
      throws PackagingException {

      // Set first, because the check helpers below read the message from this field rather than
      // from a parameter.
      _xpMessage = message;
      // check mandatory partners
      checkPartnerValidity();
      // check transport
      checkTransportValidity();
      // check secure data
      try {
         // A missing or unreadable signing key is reported now, as code 24005, instead of when the
         // message is signed later.
         checkSecureDependencies();
      }
      catch (SOAPException e) {

         throw new PackagingException(24005, e);
      }
      // configuration well formed
      // set ackRequested. Will be overwritten when activated in
      // communication.
      if (!message.isAckRequested()) {

         // Runs only when the caller has not already asked for an ack. The mere presence of
         // /RequestAck, whatever its value, marks the ack as requested. An ack already requested
         // by the caller is never cleared here.
         try {
            _xpMessage.getCommunication().getPackagingOptionValue("/RequestAck");
            // set ack requested, as this is a signal to other components,
            // that ACK is missing.
            _xpMessage.setAckRequested(true);
         }
         catch (OptionNotFoundException e) {
            // no ack needed
            _xpMessage.setAckRequested(false);
         }
      }

      // set all needed parts for the transmission step
      XpMessage preMessage = new XpMessage();
      // The copy carries only plain fields. Agreement, profiles and communication are left out and
      // attached again in storePostqueueingFormat. The processing directives go into a new
      // HashMap, so later changes to the original map do not reach the stored copy.
      preMessage.setMessageId(message.getMessageId());
      preMessage.setDatabaseId(message.getDatabaseId());
      preMessage.setConversationId(message.getConversationId());
      preMessage.setConversationDatabaseId(message.getConversationDatabaseId());
      preMessage.setReferenceId(message.getReferenceId());
      preMessage.setReferenceDatabaseId(message.getReferenceDatabaseId());
      preMessage.setProcessingDirectives(new HashMap<>(message.getProcessingDirectives()));
      // A null content reference is not copied, so the copy keeps its own default, and
      // setBusinessData later finds no payload.
      if (message.getCurrentContentReference() != null) {
         preMessage.setCurrentContentReference(message.getCurrentContentReference());
      }
      preMessage.setCurrentContentType(message.getCurrentContentType());
      preMessage.setSchemaSet(message.getSchemaSet());
      preMessage.setSchemaLocation(message.getSchemaLocation());
      preMessage.setMessageType(message.getMessageType());
      preMessage.setMessageVersion(message.getMessageVersion());
      preMessage.setAttachments(message.getAttachments());
      // -1 means the message is not ordered, so the sequence number is copied only for ordered
      // messages.
      if (message.getSequenceNumber() > -1) {

         preMessage.setSequenceNumber(message.getSequenceNumber());
      }
      preMessage.setSequenceReset(message.isSequenceReset());
      preMessage.setSenderLocalId(message.getSenderLocalId());
      preMessage.setSenderInternalId(message.getSenderInternalId());
      preMessage.setReceiverLocalId(message.getReceiverLocalId());
      preMessage.setReceiverInternalId(message.getReceiverInternalId());
      preMessage.setTestMessage(message.isTestMessage());
      preMessage.setAckRequested(message.isAckRequested());
      preMessage.setMessageTimestamp(message.getMessageTimestamp());

      // store data
      File work = new File(getFolders().getWorkOutboundFolder(), String.valueOf(message.getDatabaseId()));

      // The work folder is the outbound work folder plus the database ID, and it must already
      // exist, because Files.newOutputStream does not create parent directories. Any write failure
      // becomes code 24013.
      try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(
         Files.newOutputStream(new File(work, EBXML_PREQUEUE_FILE_NAME).toPath())))) {
         oos.writeObject(preMessage);
      }
      catch (Exception e) {
         _log.error("Could not store " + EBXML_PREQUEUE_FILE_NAME + ": {}", e.getMessage());
         throw new PackagingException(24013, e);
      }
   }

   @Override
   public void storePostqueueingFormat(final Communication communication, final long ttl, final File work)
      throws PackagingException {

      try {
         // Stored before anything else, because setTimeToLive reads it while prepareFormat runs.
         _ttl = ttl;
         File messageFile = new File(work, "xp_message.dat");
         File messageHeaderFile = new File(work, "xp_message_header.dat");
         File serialized = new File(work, EBXML_PREQUEUE_FILE_NAME);
         // If the intermediate file is gone but both transmission files exist, nothing is rebuilt
         // and the method returns. If the intermediate file is missing and either output is
         // missing, opening it below fails and the error surfaces as code 24014.
         if (!serialized.exists() && messageFile.exists() && messageHeaderFile.exists()) {
            return;
         }

         try (InputStream fis = new BufferedInputStream(Files.newInputStream(serialized.toPath()));
            ObjectInputStream ois = new ObjectInputStream(fis);) {
            // The deserialized message has no agreement, partner profiles or communication. They
            // are attached here, before prepareFormat, which needs the communication for every
            // option lookup.
            _xpMessage = (XpMessage)ois.readObject();
            Agreement agreement = communication.getAgreement();
            _xpMessage.setAgreement(agreement);
            _xpMessage.setOwnPartner(getProfiles().getProfileForLocalId(agreement.getOwnPartner().getId(), true));
            _xpMessage.setCommunicationPartner(
               getProfiles().getProfileForLocalId(agreement.getCommunicationPartner().getId(), true));
            _xpMessage.setCommunication(communication);
         }

         // Building the envelope, writing the files and uploading have to run in this order,
         // because the writers read the fields that prepareFormat fills.
         prepareFormat();

         storeTransmissionFormat(messageFile, messageHeaderFile);

         // The three artifacts are uploaded one by one. The envelope file name here must match the
         // one storeTransmissionFormat passes to writeEbXmlEnvelope.
         getMessageWorkDataDAO().uploadMessageArtifactToDB(_xpMessage.getDatabaseId(), messageFile);
         getMessageWorkDataDAO().uploadMessageArtifactToDB(_xpMessage.getDatabaseId(), messageHeaderFile);
         // the ebXML envelope is uploaded as well
         getMessageWorkDataDAO().uploadMessageArtifactToDB(_xpMessage.getDatabaseId(), new File(messageFile.getParentFile(), "packaging_envelope.xml"));
      }
      catch (PackagingException e) {
         // A PackagingException keeps its own code, a SOAPException becomes 24005, and any other
         // failure, such as I/O or a class-not-found during deserialization, becomes 24014.
         throw e;
      }
      catch (SOAPException e) {
         throw new PackagingException(24005, e);
      }
      catch (Exception e) {
         throw new PackagingException(24014, e);
      }
      finally {
         // Attachment streams are released even when packaging fails. Errors while closing are
         // swallowed so they cannot replace the exception that is already propagating.
         if (_eb != null) {
            try {
               _eb.closeAttachmentStreams();
            }
            catch (Exception e) {
               // catch and ignore possible problems.
            }
         }
      }

   }

   /**
    * Asks the sender profile for its ebXML party IDs. A null or empty result and a
    * ProfileException both end in a PackagingException with code -1, so a sender without IDs
    * cannot be packaged.
    */
   private PartyId[] getSenderPartyIds(final XpMessage xpMessage)
      throws PackagingException {

      PartyId[] senderIds;
      try {
         senderIds = xpMessage.getSender().getPartyIds(PACKAGERNAME);
         if (senderIds == null || senderIds.length == 0) {
            _log.error("No Party Ids are defined for the sender '{}'.", xpMessage.getSenderInternalId());
            throw new PackagingException(-1,
               "No Party Ids are defined for the sender '" + xpMessage.getSenderInternalId() + "'.");
         }
      }
      catch (ProfileException e) {
         throw new PackagingException(-1, "Could not determine Party Ids for the sender '"
            + xpMessage.getSenderInternalId() + "'. " + e.toString());
      }
      return senderIds;
   }

   /**
    * Same lookup as for the sender, applied to the receiver profile. The error text in the
    * ProfileException case names the receiver's local ID.
    */
   private PartyId[] getReceiverPartyIds(final XpMessage xpMessage)
      throws PackagingException {

      PartyId[] receiverIds;
      try {
         receiverIds = xpMessage.getReceiver().getPartyIds(PACKAGERNAME);
         if (receiverIds == null || receiverIds.length == 0) {
            _log.error("No Party Ids are defined for the receiver '{}'.", xpMessage.getReceiverInternalId());
            throw new PackagingException(-1,
               "No Party Ids are defined for the receiver '" + xpMessage.getReceiverInternalId() + "'.");
         }
      }
      catch (ProfileException e) {
         throw new PackagingException(-1, "Could not determine Party Ids for the receiver '"
            + xpMessage.getReceiverLocalId() + "'. " + e.toString());
      }
      return receiverIds;
   }

   /**
    * Used for validation only: the arrays are thrown away, and setPartyIds looks them up again
    * when the envelope is built.
    */
   private void checkPartnerValidity()
      throws PackagingException {

      getSenderPartyIds(_xpMessage);
      getReceiverPartyIds(_xpMessage);
   }

   private void checkTransportValidity()
      throws PackagingException {
      // check for supported transport
      String url = _xpMessage.getCommunication().getTransportURL().toLowerCase();
      // The URL was lowercased above, so scheme matching ignores case. The accepted prefixes are
      // http, https, mailto, smime, ftp and ftps; any other URL ends in code 24012.
      if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("mailto:")
         && !url.startsWith("smime:") && !url.startsWith("ftp:") && !url.startsWith("ftps:")) {

         throw new PackagingException(24012,
            "EbXml20-Packager only supports http(s) and smtp/smime transport.");
      }
   }

   /**
    * Fetches the signing key early so a missing key fails at prequeue. The check runs only when
    * /XmlSignature is exactly the string "true", and PING messages skip it. Failures are logged to
    * the database before the SOAPException is thrown.
    */
   private void checkSecureDependencies()
      throws SOAPException {

      String ebXmlSignature = null;
      try {
         ebXmlSignature = _xpMessage.getCommunication().getPackagingOptionValue("/XmlSignature");
      }
      catch (OptionNotFoundException e) {
         ebXmlSignature = FALSE;
      }
      if (!"true".equals(ebXmlSignature) || "PING".equals(_xpMessage.getMessageType())) {
         return;
      }
      try {
         _xpMessage.getCommunication().getPackagingSignKey();
      }
      catch (GeneralSecurityException | CertificateIdNotFoundException e) {

         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, _xpMessage.getDatabaseId(), e.toString());
         throw new SOAPException(
            "Cannot get private key for localId '" + _xpMessage.getSenderLocalId() + "': " + e.getMessage());
      }
      catch (Exception e) {
         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, _xpMessage.getDatabaseId(), e.getMessage());
         _log.error("unexpected error", e);
         throw new SOAPException("Undefined Problem while signing: " + e.getMessage());
      }

   }

   /**
    * persists the message file, its header file and the ebXML envelope.
    */

   private void storeTransmissionFormat(final File messageFile, final File messageHeaderFile)
      throws PackagingException {

      // The header stream is opened first and handed to writeToStream. The envelope has to be
      // written after the message file, because writeEbXmlEnvelope removes the attachments from
      // _message. I/O failures map to 24006 for a missing file and 24007 otherwise.
      try (OutputStream messageDatHeader = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()));) {
         writeToStream(messageFile, messageDatHeader);
         writeEbXmlEnvelope(new File(messageFile.getParentFile(), "packaging_envelope.xml"));
      }
      catch (SOAPException e) {
         throw new PackagingException(24005, e);
      }
      catch (FileNotFoundException e) {
         throw new PackagingException(24006, e);
      }
      catch (IOException e) {
         throw new PackagingException(24007, e);
      }
      finally {
         // Attachment streams are closed whatever the outcome. _eb must already be set, which
         // prepareFormat or the response builders ensure.
         _eb.closeAttachmentStreams();
      }
   }

   /**
    * Writes only the SOAP part, using a 16 KiB buffer (0x4000 = 16384 bytes). The attachments are
    * removed from _message for good, so _message can no longer produce the full MIME message after
    * this call.
    */
   private void writeEbXmlEnvelope(final File file)
      throws SOAPException, IOException {

      try (OutputStream ebxmlOutputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()), 0x4000)) {
         _message.removeAllAttachments();
         _message.writeTo(ebxmlOutputStream);
      }
   }

   /**
    * Builds the ebXML envelope for _xpMessage. PING and StatusRequest get the standard ebXML
    * service, other messages get the configured service and action. The header elements, the
    * business data, and finally the MIME headers follow. _ttl and the communication must be set
    * before it runs.
    */
   private void prepareFormat()
      throws SOAPException, PackagingException {

      _log.debug("preparing EbXml 2.0 message");
      SOAPMessage msg = messageFactory.createMessage();
      // The SOAP part is written with an XML declaration and as UTF-8.
      msg.setProperty("jakarta.xml.soap.write-xml-declaration", "true"); //$NON-NLS-1$
      msg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, StandardCharsets.UTF_8.name()); //$NON-NLS-1$
      _eb = new EbXmlMessage(msg, getReferenceDate());
      _eb.prepareMinimalMessage();
      // A PING always requests an ack, whatever the agreement says, and gets no payload or
      // attachments later.
      if (_xpMessage.getMessageType().equals("PING")) {
         // Ping messages are built from scratch. We set service and action
         // according to ebXML2.0 Standard
         _eb.setService("urn:oasis:names:tc:ebxml-msg:service", null); //$NON-NLS-1$
         _eb.setAction("Ping");
         _xpMessage.setAckRequested(true);
      }
      else if (_xpMessage.getMessageType().equals("StatusRequest")) {

         // Two log entries link the request and the referenced message in both directions, each
         // recording the other's message ID and database ID.
         getMessengerLog().log2dbWithHref(LogMessageDAO.LOG_CREATED_STATUS_REQUEST_FOR_MSG,
            _xpMessage.getDatabaseId(), _xpMessage.getReferenceId(), _xpMessage.getReferenceId(),
            _xpMessage.getReferenceDatabaseId(), true);
         // logging to store the bi-directional MessageId relationship of
         // the two messages.
         getMessengerLog().log2dbWithHref(LogMessageDAO.LOG_CREATED_STATUS_REQUEST, _xpMessage.getReferenceDatabaseId(),
            _xpMessage.getMessageId(), _xpMessage.getMessageId(), _xpMessage.getDatabaseId(), false);

         _eb.setService("urn:oasis:names:tc:ebxml-msg:service", null); //$NON-NLS-1$
         _eb.setAction("StatusRequest");

         // The status request names the message being asked about by its reference ID.
         _eb.setStatusRequest(_xpMessage.getReferenceId());
         _xpMessage.setAckRequested(true);
      }
      else {
         setService();
         setAction();
      }
      // The transfer encoding has to be set here, because writeToStream reads it back from _eb to
      // decide on base64.
      setTransferEncoding();
      // Set PartyId fields from agreement information
      setPartyIds(_eb, _xpMessage);
      setRoles();
      // MessageId
      _eb.setMessageId(_xpMessage.getMessageId());
      // ConversationId
      _eb.setConversationId(_xpMessage.getConversationId());
      // Sequence Number
      if (_xpMessage.getSequenceNumber() > -1) {
         _eb.setSequenceNumber(String.valueOf(_xpMessage.getSequenceNumber()), _xpMessage.isSequenceReset());
      }
      // CPA ID
      setCpaId();
      // MessageTimeStamp
      _eb.setMessageTimestamp(_xpMessage.getMessageTimestamp());
      // Time-to-live, duplicate elimination and sync reply all check the sequence number, so
      // ordering can override the agreement for each of them.
      setTimeToLive();
      setDuplicateElimination();
      // SYNCREPLY_MODE
      setSyncReply();
      // Payload, attachments, the ack request, signing and the /XmlEncryption option step apply
      // only to ordinary messages, not to PING or StatusRequest.
      if (!"PING".equals(_xpMessage.getMessageType())) {
         if (!"StatusRequest".equals(_xpMessage.getMessageType())) {
            setBusinessData();
         }
      }

      // create message
      _message = _eb.getMessage();

      // saveChanges brings the MIME headers up to date, including the multipart Content-Type,
      // before they are read below.
      if (_message.saveRequired()) {
         _message.saveChanges();
      }

      _log.debug("message creation completed");

      _headers = _message.getMimeHeaders();
      // The transfer encoding is not kept in the MIME headers. writeToStream adds a base64 header
      // only when it actually encodes the body.
      _headers.removeHeader("Content-Transfer-Encoding");
      try {
         // Without a Content-Type, text/xml with charset utf-8 is set. A failure here is only
         // logged, so packaging goes on.
         String[] cTypes = _headers.getHeader("Content-Type");
         if (cTypes == null || cTypes.length == 0) {
            ContentType contentType = new ContentType("text/xml");
            contentType.setParameter("charset", "utf-8");
            _headers.setHeader("Content-Type", contentType.toString());
         }
      }
      catch (Exception e) {
         _log.warn("Could not update Content-Type:{}", e.getMessage());
      }
      _log.debug("messageheader creation completed");
   }

   /**
    * Set the ebXML Header RoleFrom and RoleTo from the ebXML packaging options
    */

   private void setRoles() {
      // Each role is set only when its option is present and not empty. A missing option throws
      // OptionNotFoundException, and that element is simply left out.
      try {
         // get RoleFrom
         String fromRole = _xpMessage.getCommunication().getPackagingOptionValue("/RoleFrom");
         if (fromRole != null && fromRole.length() > 0) {
            // set RoleFrom
            _eb.setFromRole(fromRole);
         }
      }
      catch (OptionNotFoundException e) {
         // don't set up a RoleFrom
      }
      try {
         // get RoleTo
         String toRole = _xpMessage.getCommunication().getPackagingOptionValue("/RoleTo");
         if (toRole != null && toRole.length() > 0) {
            // set RoleTo
            _eb.setToRole(toRole);
         }
      }
      catch (OptionNotFoundException e) {
         // don't set up a RoleTo
      }
   }

   /**
    * Set the ebXML Header SyncReply from agreement programing option
    * syncReplyMode
    */

   private void setSyncReply() {
      // Boolean.valueOf treats "true" in any case as true and every other value as false. An
      // ordered message always has sync reply turned off: for example, "TRUE" with sequence number
      // 5 is first set on and then reset with a warning.
      try {
         String ebXmlSyncReply = _xpMessage.getCommunication()
            .getPackagingOptionValue("/SyncReply");
         _eb.setSyncReply(Boolean.valueOf(ebXmlSyncReply));
      }
      catch (OptionNotFoundException e3) {
         _eb.setSyncReply(false);
      }
      if (_xpMessage.getSequenceNumber() != -1 && _eb.isSyncReplyRequested()) {
         _log.warn("SyncReply is ON in agreement but is switched OFF due to MessageOrdering.");
         _eb.setSyncReply(false);
      }
   }

   /**
    * Values are parsed as in setSyncReply, but here ordering works the other way: any sequence
    * number other than -1 forces duplicate elimination on, even when the agreement turns it off.
    */
   private void setDuplicateElimination() {
      try {
         String ebXmlDuplicateElimination = _xpMessage.getCommunication()
            .getPackagingOptionValue("/DuplicateElimination");
         _eb.setDuplicateElimination(Boolean.valueOf(ebXmlDuplicateElimination));
      }
      catch (OptionNotFoundException e2) {
         _eb.setDuplicateElimination(false);
      }
      if (_xpMessage.getSequenceNumber() != -1 && !_eb.isDuplicateElmination()) {
         // Message Ordering needs Duplicate Elimination
         _log.warn("Duplicate Elimination is OFF in agreement but is enforced due to MessageOrdering.");
         _eb.setDuplicateElimination(true);
      }
   }

   private void setTimeToLive() {
      // TTL is set for all messages except acks and Ping messages whose schema set is "callalor"; a
      // Ping with any other schema set still gets one.
      if (!_xpMessage.isAck() && (!"PING".equals(_xpMessage.getMessageType())
         || !"callalor".equals(_xpMessage.getSchemaSet()))) {
         // Calculate the time to live for all messages but ACKs and
         // callalor Ping messages.
         if (_ttl == -1) {
            // If no TTL is set, then calculate a new one
            long timestamp = _xpMessage.getMessageTimestamp().getTime();
            @SuppressWarnings("unchecked")
            List<Integer> retryIntervals = _xpMessage.getCommunication().getRetryIntervals();
            int numberOfRetries = _xpMessage.getCommunication().getNumberOfRetries();
            // Only the ttl received by storePostqueueingFormat is reused; otherwise the retry
            // schedule decides. The result of calculateTTL is taken as seconds and multiplied by
            // 1000: if it returns 3600, the TTL is the message timestamp plus 3,600,000 ms, one
            // hour later.
            _ttl = timestamp + (Util.calculateTTL(numberOfRetries, retryIntervals) * 1000L);
         }
         _eb.setTimeToLive(new Date(_ttl));
      }
   }

   /**
    * The CPA ID comes from the /CpaId option, or from the UI default when that option is missing.
    */
   private void setCpaId() {
      String ebXmlCpaId = getCPAId(_xpMessage);
      _eb.setCPAId(ebXmlCpaId);
   }

   /**
    * Both options are read in one try, so when /Service is missing /Service/Type is never read. An
    * empty service falls back to the UI default. A missing type falls back to the default type if
    * that is not empty, but a type that is present yet empty is kept as it is.
    */
   private void setService() {
      String ebXmlService = null;
      String ebXmlServiceType = null;
      try {
         ebXmlService = _xpMessage.getCommunication().getPackagingOptionValue("/Service");
         ebXmlServiceType = _xpMessage.getCommunication().getPackagingOptionValue("/Service/Type");
      }
      catch (OptionNotFoundException ignoredException) {
         // Optional configuration option
      }

      if (isEmpty(ebXmlService)) {
         // use fallback ebXmlService default value
         ebXmlService = getEbXml20UIOptions().getDefaultService();
      }
      String defaultServiceType = getEbXml20UIOptions().getDefaultServiceType();
      if (ebXmlServiceType == null && isNotEmpty(defaultServiceType)) {
         // use default value for ServiceType if ebXmlServiceType is not
         // set
         ebXmlServiceType = defaultServiceType;
      }
      // replace wildcards; without a configured or default type the Service stays untyped (its
      // value must then be a URI, as MessageHeader checks)
      _eb.setService(replaceWildcardValues(_xpMessage, ebXmlService),
         ebXmlServiceType == null ? null : replaceWildcardValues(_xpMessage, ebXmlServiceType));
   }

   /**
    * A missing /Action option and an empty one both fall back to the UI default action. Wildcards
    * in the value are replaced before it is set.
    */
   private void setAction() {
      String ebXmlAction = null;
      try {
         ebXmlAction = _xpMessage.getCommunication().getPackagingOptionValue("/Action");
         if (isEmpty(ebXmlAction)) {
            // use ebXmlAction default value if packaging option is
            // available but empty
            ebXmlAction = getEbXml20UIOptions().getDefaultAction();
         }
      }
      catch (OptionNotFoundException e2) {
         // use ebXmlAction default value if packaging option is not
         // available
         ebXmlAction = getEbXml20UIOptions().getDefaultAction();
      }
      _eb.setAction(replaceWildcardValues(_xpMessage, ebXmlAction));
   }

   /**
    * /TransferEncoding is a transport option, not a packaging option, so its absence shows up as
    * TransportIdNotFoundException. Without it, a URL starting with "http", which also covers
    * https, gets binary, and every other scheme gets base64.
    */
   private void setTransferEncoding() {
      try {
         String transferEncoding = _xpMessage.getCommunication()
            .getTransportOptionValue("/TransferEncoding");
         _eb.setTransferEncoding(transferEncoding);
      }
      catch (TransportIdNotFoundException e1) {
         // no encoding depending on transport url
         if (_xpMessage.getCommunication().getTransportURL().toLowerCase().startsWith("http")) {
            _eb.setTransferEncoding(BINARY);
         }
         else {
            _eb.setTransferEncoding(BASE64);
         }
      }
   }

   /**
    * Receiver IDs go into To and sender IDs into From, each with its value and type, in the order
    * the profile returns them. The getters throw if either side has no IDs, so the envelope is
    * never built with an empty party.
    */
   private void setPartyIds(final EbXmlMessage eb, final XpMessage xpMessage)
      throws PackagingException {

      PartyId[] receiverIds = getReceiverPartyIds(xpMessage);
      for (int i = 0; i < receiverIds.length; i++) {
         eb.addToId(receiverIds[i].getValue(), receiverIds[i].getType());
      }
      PartyId[] senderIds = getSenderPartyIds(xpMessage);
      for (int i = 0; i < senderIds.length; i++) {
         eb.addFromId(senderIds[i].getValue(), senderIds[i].getType());
      }
   }

   /**
    * Set referenced Payload Data
    */

   private void setBusinessData()
      throws SOAPException {
      // Directives go into the header only when the property allows it and the map is not empty.
      if (includeProcessingDirectives() && !_xpMessage.getProcessingDirectives().isEmpty()) {

         if (_log.isDebugEnabled()) {
            _log.debug("included processing directives");
         }
         _eb.setProcessingDirectives(_xpMessage.getProcessingDirectives());
      }
      // The payload content ID is "payload-" followed by the current time in milliseconds. The
      // same value is used for the attachment and for its manifest reference.
      String contentId = "payload-" + System.currentTimeMillis();
      try {
         if (_xpMessage.getCurrentContentReference() != null) {

            if (_log.isDebugEnabled()) {
               _log.debug("adding payload");
            }
            String contentType = _xpMessage.getCurrentContentType();
            if (isEmpty(contentType)) {
               // if content type is empty, we set a default value
               contentType = "application/octet-stream";
            }

            // By default the attachment keeps the content file's name, unless a non-blank
            // ProcessedOriginalFilename directive is set. With the system property on, content
            // "order.xml" for message ID M becomes "M.xml", and a name without a dot, such as
            // "data", becomes just "M".
            String filename = _xpMessage.getCurrentContentReference().getName();

            String processedOriginalFilename = _xpMessage.getProcessingDirective("ProcessedOriginalFilename");
            if (EBXML_ATTACHMENT_FILENAME) {
               String fileExtension = "";
               int index = filename.lastIndexOf('.');
               if (index > -1) {
                  fileExtension = filename.substring(index);
               }
               // the attachment is named after the message id
               filename = _xpMessage.getMessageId() + fileExtension;
            }
            else if (StringUtils.isNotBlank(processedOriginalFilename)) {
               // If a filename is set, then the processed version must
               // be used.
               filename = processedOriginalFilename;
            }

            // The attachment has to be added before its reference, and the schema and description
            // calls act on the reference added last, so these calls must stay in this order.
            _eb.addAttachment(contentId, contentType, _xpMessage.getCurrentContentReference(), filename);
            String attachmentRole = null;
            // Role resolution: the /AttachmentRolePayload option if present, even when empty;
            // otherwise the UI default if it is not empty; otherwise null.
            try {
               attachmentRole = _xpMessage.getCommunication()
                  .getPackagingOptionValue("/AttachmentRolePayload");
            }
            catch (OptionNotFoundException e) {
               String defaultAttachmentRolePayload = getEbXml20UIOptions().getDefaultAttachmentRolePayload();
               if (isNotEmpty(defaultAttachmentRolePayload)) {
                  attachmentRole = defaultAttachmentRolePayload;
               }
            }
            _eb.addReference(contentId, attachmentRole);
            _eb.addSchemaToCurrentReference(_xpMessage.getSchemaLocation(), _xpMessage.getMessageVersion());
            _eb.addDescriptionToCurrentReference("Payload", EN);
         }
         else {
            if (_log.isDebugEnabled()) {
               _log.debug("no payload defined");
            }
         }
      }
      catch (IOException fnfe) {
         // A payload that cannot be read, or a content ID that is not a valid URI, ends packaging
         // with a SOAPException after a fatal log entry.
         _log.fatal("Payload not found:{}", fnfe.getMessage());
         throw new SOAPException("Payload file not found:" + fnfe.getMessage());
      }
      catch (URISyntaxException e) {
         _log.fatal("Attachment ContentId is not valid: {} {}", contentId, e.getMessage());
         throw new SOAPException("Attachment ContentId is not valid: " + contentId);
      }
      // add all Attachments
      Iterator<XpMessageAttachment> iter = _xpMessage.getAttachmentIterator();
      // Each extra attachment uses its file name as content ID. The xp-signature role takes the
      // signature role options, and all other roles take the "other" options plus a schema when
      // the type is exactly text/xml. A description, when present, goes on the reference just
      // added.
      while (iter.hasNext()) {
         if (_log.isDebugEnabled()) {
            _log.debug("adding attachment");
         }
         XpMessageAttachment element = iter.next();
         contentId = element.getAttachment().getName();
         try {
            _eb.addAttachment(contentId, element.getType(), element.getAttachment());
            if ("xp-signature".equals(element.getRole())) {

               String attachmentRole = null;
               try {
                  attachmentRole = _xpMessage.getCommunication()
                     .getPackagingOptionValue("/AttachmentRoleSignature");
               }
               catch (OptionNotFoundException e) {
                  String defaultAttachmentRoleSignature = getEbXml20UIOptions()
                     .getDefaultAttachmentRoleSignature();
                  if (isNotEmpty(defaultAttachmentRoleSignature)) {
                     attachmentRole = defaultAttachmentRoleSignature;
                  }
               }
               _eb.addReference(contentId, attachmentRole);
            }
            else {
               String attachmentRole = null;
               try {
                  attachmentRole = _xpMessage.getCommunication()
                     .getPackagingOptionValue("/AttachmentRoleOther");
               }
               catch (OptionNotFoundException e) {
                  String defaultAttachmentRoleOther = getEbXml20UIOptions().getDefaultAttachmentRoleOther();
                  if (isNotEmpty(defaultAttachmentRoleOther)) {
                     attachmentRole = defaultAttachmentRoleOther;
                  }
               }
               _eb.addReference(contentId, attachmentRole);
               if ("text/xml".equals(element.getType())) {
                  _eb.addSchemaToCurrentReference(_xpMessage.getSchemaLocation(),
                     _xpMessage.getMessageVersion());
               }
            }
            if (element.getDescription() != null) {
               _eb.addDescriptionToCurrentReference(element.getDescription(), EN);
            }
         }
         catch (IOException fnfe) {
            _log.fatal("Attachment not found:{}", fnfe.getMessage());
            throw new SOAPException("Attachment file not found:" + fnfe.getMessage());
         }
         catch (URISyntaxException e) {
            _log.fatal("Attachment ContentId is not valid: {} {}", contentId, e.getMessage());
            throw new SOAPException("Attachment ContentId is not valid: " + contentId);
         }
      }

      // signed/unsigned ack ?
      String ebXmlAckRequested = null;
      // With /RequestAck present the ack is signed only when the value is "signed". A missing
      // option leaves the envelope without an ack request from this step, although the prequeue
      // step may already have set the message flag.
      try {
         ebXmlAckRequested = _xpMessage.getCommunication().getPackagingOptionValue("/RequestAck");
         boolean signedAck = SIGNED.equalsIgnoreCase(ebXmlAckRequested);
         if (_log.isDebugEnabled()) {
            if (signedAck) {
               _log.debug("a signed ACK is requested");
            }
            else {
               _log.debug("an ACK is requested");
            }
         }
         _eb.setAckRequested(signedAck, null);
         _xpMessage.setAckRequested(true);
      }
      catch (OptionNotFoundException e) {

         // no ack needed , ignored
      }
      // Ordered messages always request an ack. When the agreement asks for none, an unsigned one
      // is requested.
      if (_xpMessage.getSequenceNumber() != -1 && !_eb.isAckRequested()) {
         // Message Ordering need ACK set
         _log.warn("AckRequested is OFF in agreement but is switched ON due to MessageOrdering.");
         _eb.setAckRequested(false, null);
         _xpMessage.setAckRequested(true);
      }

      // Signing runs last, after every header element, attachment and reference is in place. The
      // /XmlEncryption option step follows it.
      signMessage();
      encryptMessage();
   }

   /**
    * Unlike checkSecureDependencies, the value is compared ignoring case, so "TRUE" here also
    * triggers signing.
    */
   private void signMessage()
      throws SOAPException {
      String ebXmlSignature = null;
      try {
         ebXmlSignature = _xpMessage.getCommunication().getPackagingOptionValue("/XmlSignature");
      }
      catch (OptionNotFoundException e) {
         ebXmlSignature = FALSE;
      }
      if ("true".equalsIgnoreCase(ebXmlSignature)) {
         if (_log.isDebugEnabled()) {
            _log.debug("xml signature needs to be generated");
         }
         signMessage(_xpMessage, _eb);
      }
   }

   /**
    * Put a Signature Block into the SOAP:Header
    */

   private void signMessage(final XpMessage xpMessage, final EbXmlMessage eb)
      throws SOAPException {

      // The first certificate of the chain is used only for the log text, while the signature is
      // made with the private key and the whole chain. An empty chain fails on the index and ends
      // in the generic "Undefined Problem" SOAPException. Success and failure are both logged to
      // the database.
      try {
         SignCertInfo signCertInfo = xpMessage.getCommunication().getPackagingSignKey();
         X509Certificate cert = signCertInfo.getCertificateChain()[0];
         if (_log.isDebugEnabled()) {
            _log.debug(getCertificateUtility().toUsingInfoText(cert, "used certificate"));
         }
         eb.sign(signCertInfo.getPrivateKey(), signCertInfo.getCertificateChain());
         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_CREATED_OK, xpMessage.getDatabaseId(),
            getCertificateUtility().toUsingInfoText(cert, "used certificate"));
      }
      catch (GeneralSecurityException | CertificateIdNotFoundException e) {

         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, xpMessage.getDatabaseId(), e.toString());
         throw new SOAPException(
            "Cannot get private key for localId '" + xpMessage.getSenderLocalId() + "': " + e.getMessage());
      }
      catch (Exception e) {
         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, xpMessage.getDatabaseId(), e.getMessage());
         _log.error("unexpected error", e);
         throw new SOAPException("Undefined Problem while signing: " + e.getMessage());
      }
   }

   private void encryptMessage()
      throws SOAPException {
      String ebXmlEncryption = null;
      try {
         ebXmlEncryption = _xpMessage.getCommunication().getPackagingOptionValue("/XmlEncryption");
      }
      catch (OptionNotFoundException e) {
         ebXmlEncryption = "unencrypted";
      }
      if (!"unencrypted".equalsIgnoreCase(ebXmlEncryption)) {
         // unencrypted means no encryption
         _log.debug("message will be encrypted using xml encryption '{}'", ebXmlEncryption);
         try {
            getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_ENCRYPTION_ENCRYPTED_OK, _xpMessage.getDatabaseId(), null);

         }
         catch (Exception e) {
            getMessengerLog().log2db(LogMessageDAO.LOG_MSG_XML_ENCRYPTION_ENCRYPT_ERROR, _xpMessage.getDatabaseId(), e.getMessage());
            _log.error("unexpected error", e);
            throw new SOAPException("Undefined Problem while encrypting: " + e.getMessage());
         }
      }
   }

   /**
    * Check if ebXml2.0 synchronous reply has been received
    */

   @Override
   public boolean handleTransmissionResponse(final long messageDataId, final ProviderResponse response) {
      // A reply with headers and a non-empty body is processed, and the return value is then the
      // outcome of that processing, regardless of response.isFailed. Otherwise the result is just
      // !isFailed: an empty body from a failed request gives false.
      byte[] message = response.getResponseMessage();
      String protocol = response.getProtocol();
      Map<String, String> header = response.getHeaders();

      if (header != null && message != null && message.length > 0) {
         // create reply object
         SyncReply reply = new SyncReply(messageDataId, header, message, protocol);
         // process the reply
         return reply.process();
      }
      // no synchronous reply, ok
      _log.trace("sync response contained no content !");
      // return the success/failure of the request
      return !response.isFailed();
   }

   @Override
   public UIOption[] getUIOptions() {
      // The options come from the shared EbXml20UIOptions instance, which also supplies the
      // defaults used throughout packaging.
      return getEbXml20UIOptions().getUIOptions();
   }

   /**
    * Falls back to the default CPA ID only when the option is missing. An option that is present
    * but empty is returned as it is.
    */
   private String getCPAId(final XpMessage xpMessage) {
      String ebXmlCpaId = null;
      try {
         ebXmlCpaId = xpMessage.getCommunication().getPackagingOptionValue("/CpaId");
      }
      catch (OptionNotFoundException e2) {
         ebXmlCpaId = getEbXml20UIOptions().getDefaultCpaId();
      }
      return ebXmlCpaId;
   }

   /**
    * Create an EbXml Error Message based on the results of the application
    * XML schema validation.
    */

   @Override
   public XpMessage createErrorResponse(final List<ProcessingResult> result, final XpMessage xpResponse,
      final boolean signed)
      throws PackagingException {

      // Builds an ebXML error message that refers to xpResponse's reference ID. It adds one error
      // entry per failed result, and signs the message when asked. A signing failure is only
      // logged, so the response still goes out unsigned. The response is saved to disk and then
      // written as transmission files in the content reference folder. SOAP and storage failures
      // become 24010, while party ID failures keep their own code.
      try {

         SOAPMessage msg = messageFactory.createMessage();
         // generate xml declaration:
         msg.setProperty("jakarta.xml.soap.write-xml-declaration", "true"); //$NON-NLS-1$
         // with UTF-8 as encoding
         msg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, StandardCharsets.UTF_8.name()); //$NON-NLS-1$

         EbXmlMessage ebXmlResponse = new EbXmlMessage(msg, getReferenceDate());
         ebXmlResponse.prepareErrorMessage(xpResponse.getReferenceId());

         // Set CPA ID
         ebXmlResponse.setCPAId(getCPAId(xpResponse));
         // ConversationId
         ebXmlResponse.setConversationId(xpResponse.getConversationId());

         // Set PartyId fields from msg properties
         setPartyIds(ebXmlResponse, xpResponse);

         // MessageId
         ebXmlResponse.setMessageId(xpResponse.getMessageId());
         // TimeStamp for Message
         ebXmlResponse.setMessageTimestamp(xpResponse.getMessageTimestamp());

         mapErrorCodes(result, ebXmlResponse);

         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_PACKAGE_OK, xpResponse.getDatabaseId(), PACKAGERNAME);
         if (signed) {
            _log.debug("sender requested a signed ACK");
            try {
               signMessage(xpResponse, ebXmlResponse);
            }
            catch (Exception e) {
               _log.warn("Ack could not be signed: " + e);
            }

         }

         storeResponse(xpResponse.getCurrentContentReferenceFolder(), ebXmlResponse, xpResponse);

         File messageFile = new File(xpResponse.getCurrentContentReferenceFolder(), "xp_message.dat");
         File messageHeaderFile = new File(xpResponse.getCurrentContentReferenceFolder(),
            "xp_message_header.dat");
         // The instance fields are pointed at the response so that storeTransmissionFormat and
         // writeToStream write it. This replaces whatever message the instance held before.
         _eb = ebXmlResponse;
         _xpMessage = xpResponse;
         _message = _eb.getMessage();
         _headers = _message.getMimeHeaders();

         storeTransmissionFormat(messageFile, messageHeaderFile);

         return xpResponse;

      }
      catch (SOAPException e) {
         throw new PackagingException(24010, e);
      }
      catch (EbXmlResponseException e) {
         throw new PackagingException(24010, e.getMessage(), e);
      }

   }

   /**
    * Results equal to ProcessingResult.OK are skipped. Code 1 maps to OtherXml, 2 and 4 to
    * SecurityFailure, 5 and 6 to Unknown, and 8 to TimeToLiveExpired, all with severity Error. Any
    * other failing code becomes a Warning with Unknown. Each description is attached to the error
    * just added, and an empty list adds nothing.
    */
   private void mapErrorCodes(final List<ProcessingResult> result, final EbXmlMessage response) {
      if (result.size() > 0) {

         for (Iterator<ProcessingResult> it = result.iterator(); it.hasNext();) {
            ProcessingResult procResult = it.next();
            int code = procResult.getResultCode();

            if (procResult.getResultCode() != ProcessingResult.OK) {
               // we have an error

               switch (code) {
               case 1:

                  response.addError("Error", "OtherXml",
                     procResult.getLocation());
                  break;

               case 2:
               case 4:
                  // xml signature error
                  response.addError("Error", "SecurityFailure",
                     procResult.getLocation());
                  break;

               case 5:
               case 6:
                  response.addError("Error", "Unknown",
                     procResult.getLocation());
                  break;

               case 8:
                  response.addError("Error", "TimeToLiveExpired",
                     procResult.getLocation());
                  break;

               default:

                  response.addError("Warning", "Unknown",
                     procResult.getLocation());
               }
               response.setDescriptionToCurrentError(procResult.getDescription(), ENGLISH);
            }
         }
      }
   }

   /**
    * stores an EbXml response or ack to the given folder.
    */

   private void storeResponse(final File folder, final EbXmlMessage message, final XpMessage xpMessage)
      throws EbXmlResponseException {

      // Any failure while saving is logged and rethrown as an EbXmlResponseException carrying the
      // original exception's text, which the callers map to their own packaging code.
      try {

         _log.debug("storing ebxml response");
         message.saveEbXmlToDisk(folder);

      }
      catch (Exception e) {
         _log.error("problem while storing ebxml response to disk: {}", e.getMessage());
         throw new EbXmlResponseException(e.toString());
      }
   }

   /**
    * Works like createErrorResponse but starts from an acknowledgment of the referenced message
    * and its timestamp. Failed processing results still become error entries in the ack. Failures
    * map to code 24011.
    */
   @Override
   public XpMessage createAsyncAck(final List<ProcessingResult> result, final XpMessage xpResponse,
      final boolean signed)
      throws PackagingException {

      try {

         SOAPMessage msg = messageFactory.createMessage();
         // generate xml declaration:
         msg.setProperty("jakarta.xml.soap.write-xml-declaration", "true"); //$NON-NLS-1$
         // with UTF-8 as encoding
         msg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, StandardCharsets.UTF_8.name()); //$NON-NLS-1$

         _log.debug("creating ebXML-ACK from processing results");
         EbXmlMessage ebXmlResponse = new EbXmlMessage(msg, getReferenceDate());
         ebXmlResponse.prepareAcknowledgment(xpResponse.getReferenceId(), xpResponse.getMessageTimestamp(), null);
         // Set CPA ID
         ebXmlResponse.setCPAId(getCPAId(xpResponse));
         // ConversationId
         ebXmlResponse.setConversationId(xpResponse.getConversationId());

         // Set PartyId fields from msg properties
         setPartyIds(ebXmlResponse, xpResponse);
         // MessageId
         ebXmlResponse.setMessageId(xpResponse.getMessageId());
         // TimeStamp for Message
         ebXmlResponse.setMessageTimestamp(xpResponse.getMessageTimestamp());

         mapErrorCodes(result, ebXmlResponse);

         getMessengerLog().log2db(LogMessageDAO.LOG_MSG_PACKAGE_OK, xpResponse.getDatabaseId(), PACKAGERNAME);
         if (signed) {
            _log.debug("sender requested a signed ACK");
            try {
               signMessage(xpResponse, ebXmlResponse);
            }
            catch (Exception e) {
               _log.warn("Ack could not be signed: " + e);
            }
         }
         storeResponse(xpResponse.getCurrentContentReferenceFolder(), ebXmlResponse, xpResponse);

         File messageFile = new File(xpResponse.getCurrentContentReferenceFolder(), "xp_message.dat");
         File messageHeaderFile = new File(xpResponse.getCurrentContentReferenceFolder(),
            "xp_message_header.dat");
         _eb = ebXmlResponse;
         _xpMessage = xpResponse;
         _message = _eb.getMessage();
         _headers = _message.getMimeHeaders();

         storeTransmissionFormat(messageFile, messageHeaderFile);

         return xpResponse;
      }
      catch (SOAPException e) {
         throw new PackagingException(24011, e);
      }
      catch (EbXmlResponseException e) {
         throw new PackagingException(24011, e.getMessage(), e);
      }
   }

   /**
    * Points to the same packaging option path that signMessage and checkSecureDependencies read to
    * decide on signing.
    */
   @Override
   public String getPackagingSignPath() {
      return "/XmlSignature";
   }

   @Override
   protected Logger getLogger() {
      return _log;
   }

}
