/*
 * Turns an outbound message into an AS2 package on disk, and passes synchronous replies on for
 * later processing. storePrequeueingFormat first rejects one specific ping type and any transport
 * URL that is not http or https. It then builds the AS2 message through the factory, prepares it
 * with the async-reply option and sets the MDN mode. Finally it writes the MIME body to the
 * message file and a serialized header map to the header file. The current message is held in the
 * inherited _xpMessage and _asMessage fields, which the checks and createAS2Message read, so
 * _xpMessage is set before any other step. handleTransmissionResponse queues a response that has
 * both headers and a non-empty body as a SyncReply task, which later hands it to the AS2 listener.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2Message;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.listener.AS2Listener;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.IOUtil;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.mail.internet.InternetHeaders;

import org.apache.commons.lang.StringUtils;

/**
 * This class packages the xml file of a message as an AS2 message.
 */
public class AS2 extends ASPackager {
    /**
     * Value written as the Content-Transfer-Encoding header of the stored package; the body bytes
     * are copied to the message file unchanged.
     */
    private static final String BINARY = "binary";
    /**
     * Lower-case scheme prefixes that checkTransportValidity compares with the lower-cased
     * transport URL.
     */
    private static final String HTTPS = "https:";
    private static final String HTTP = "http:";
    public static final String PACKAGERNAME = "AS2";

    /**
     * Packaging option key; a non-blank value becomes the async MDN recipient, while a blank or
     * missing value requests a synchronous MDN reply.
     */
    public static final String ASYNC_REPLY = "/RequestMDN/ASyncReply";

    /**
     * Static logger shared by all AS2 instances and handed to the base class in the constructor.
     */
    private static Log _log = new Log("Messenger.AS2Packager");

    /**
     * Filled once in the static block and returned as is by getUIOptions, so every instance shares
     * the same array.
     */
    private static final UIOption[] OPTIONS;

    static {
        // Free-text option with an empty default, so an agreement that leaves it unset ends up
        // requesting a sync MDN in createAS2Message; its visibility is limited to OUTBOUND.
        UIOption async = new UIOption ("packagingOption.as2.asyncreply", ASYNC_REPLY, "string", "", "hilfe_header_asyncreply", "packagingOption.as2.asyncreply", "packagingOption.agreement.help.as2.asyncreply", "packagingOption.profile.help.as2.asyncreply", UIOption.NONE);
        async.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // Built locally as a list option whose allowed values are the comma-separated entries,
        // with "Same as business signature" passed as a further argument after UIOption.NONE.
        UIOption UIOPTION_SMIME_SIGNATURE_MDN = new UIOption("packagingOption.as2.sign.message.mdn",
                "/SmimeMdnSignature", "list",
                "SHA-1 signed,SHA-224 signed,SHA-256 signed,SHA-384 signed,SHA-512 signed,SHA-1/PSS signed,SHA-224/PSS signed,SHA-256/PSS signed,SHA-384/PSS signed,SHA-512/PSS signed,SHA-256/ECDSA signed,SHA-384/ECDSA signed,SHA-512/ECDSA signed,MD5 signed,Same as business signature",
                "hilfe_smime_mdn_signature", "packagingOption.as2.sign.message.mdn",
                "packagingOption.agreement.help.as2.sign.message.mdn",
                "packagingOption.profile.help.as2.sign.message.mdn", UIOption.NONE, "Same as business signature",
                "none");
        // The array order is the order of the options; UIOPTION_REQUEST_MDN, UIOPTION_SIGN,
        // UIOPTION_COMPRESS, UIOPTION_ENCRYPT, the extended encryption algorithm and duplicate
        // elimination are inherited rather than declared here.
        OPTIONS = new UIOption[] {
            UIOPTION_REQUEST_MDN,
            async,
            UIOPTION_SIGN,
            UIOPTION_SMIME_SIGNATURE_MDN,
            UIOPTION_COMPRESS,
            UIOPTION_ENCRYPT,
            UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
            UIOPTION_DUPLICATE_ELIMINATION};
    }

    /**
     * Runnable that carries one synchronous response into the AS2 listener once
     * handleTransmissionResponse has queued it; as an inner class, run can call getListenerManager
     * of the enclosing packager.
     */
    class SyncReply implements Runnable {
        final Map<String,String> _headers;
        final byte[] _message;
        final String _protocol;
        /**
         * Database id of the message data; it is used only to tag the log entries.
         */
        final long _referenceDatabaseId;

        SyncReply(long referenceDatabaseId, Map<String,String> headers, byte[] message, String protocol) {
            _referenceDatabaseId = referenceDatabaseId;
            _headers = headers;
            _message = message;
            _protocol = protocol;

            if(_log.isDebugEnabled()) {
                _log.debug(_referenceDatabaseId, "Created AS2.SyncReply object.");
            }
        }

        /**
         * Looks up the listener registered as "AS2Listener" and passes the headers, body and
         * protocol on unchanged; any exception, including a failed cast, is logged and swallowed,
         * so the result handleTransmissionResponse already returned stays as it is.
         */
        public void run() {
            if(_log.isDebugEnabled()) {
                _log.debug(_referenceDatabaseId, "Trying to process the received sync reply.");
            }
            try {
                AS2Listener listener = (AS2Listener)getListenerManager().getListener("AS2Listener");
                listener.processSyncResponse(_headers, _message, _protocol);
                if(_log.isDebugEnabled()) {
                    _log.debug(_referenceDatabaseId, "Processed the received sync reply.");
                }
            }
            catch(Exception e) {
                _log.error(_referenceDatabaseId, "Could not processed the received sync reply: " + e.toString());
            }
        }
    }

    /**
     * Constructor with the arguments needed AS2 packaging/unpackaging
     */
    public AS2(IMessengerConfig messengerConfig,
               IListenerManager listenerManager,
               IMessengerLog log,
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
               SMIMECompressor smimeCompressor,
               SMIMEEncrypter smimeEncrypter,
               SMIMESigner smimeSigner)
    {
        // All collaborators go to ASPackager unchanged; AS2 only adds its own logger afterwards.
        super(messengerConfig,
                listenerManager,
                log,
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
                syncReplyThreadGenerator,
                schemataConfig,
                messengerProperties,
                certificateUtility,
                as1ObjectFactory,
                as2ObjectFactory,
                as3ObjectFactory,
                ebXml20UIOptions,
                as4UIOptions,
                smimeCompressor,
                smimeEncrypter,
                smimeSigner);

        // Makes the base class log under the AS2 packager category.
        super.setLogger(_log);
    }

    /**
     * Called after performing an message http transfer
     *
     * @param messageDataId The database ID of the message data to which the
     *  transmission response applies.
     * @param response      The actual response from the transport provider
     * @return Represents whether the response object has been handled successful or not. If
     *         <code>false</code> is returned the message will be considered as unsuccessful transmitted.
     */
    public boolean handleTransmissionResponse(long messageDataId, ProviderResponse response)
    {
        // A reply is queued only when both the body and the headers are non-null and the body has
        // at least one byte; for example, a response with headers but a zero-length body is not
        // queued.
        final String protocol = response.getProtocol();
        final byte[] message  = response.getResponseMessage();
        final Map<String, String> headers = response.getHeaders();

        if(message != null && headers != null && message.length > 0) {
            final SyncReply reply = new SyncReply(messageDataId, headers, message, protocol);
            // Processing is deferred to the thread generator, so errors while handling the reply
            // never reach this caller.
            getSyncReplyThreadGenerator().addSyncReplyTask(reply);
        }

        // The result depends only on response.isFailed, not on whether a reply was queued or how
        // it is later processed.
        return !response.isFailed();
    }

    /**
     * Cleans and packs the content/header reference of an xpmessage to a physical storing format before the queueing process.
     *
     * @param inboundMessage    the xpmessage which should be packed
     * @param messageFile       the file the message should be stored to
     * @param messageHeaderFile the file the message headers should be stored to
     * @throws PackagingException if anything's going wrong on packaging the xpmessage
     */
    public void storePrequeueingFormat(XpMessage inboundMessage, File messageFile, File messageHeaderFile) throws PackagingException {
        // Stored in the shared field first, because checkMessageType, checkTransportValidity and
        // createAS2Message all read the message from there.
        _xpMessage = inboundMessage;
        // Both checks run before the try block, so their PackagingException codes 24001 and 24002
        // reach the caller directly instead of being wrapped again.
        checkMessageType();
        checkTransportValidity();
        try {
            createAS2Message();
            if (_log.isTraceEnabled()) {
                _log.trace(_xpMessage, "AS2 Message created.");
            }
            // These transport headers are supplemented below and then serialized to the header
            // file.
            InternetHeaders headers = _asMessage.getInternetHeaders();

            // Only the first Content-Disposition value of the MIME part is copied, and only when
            // the part has at least one.
            if (_asMessage.getMimePart().getHeader("Content-Disposition") != null
                    && _asMessage.getMimePart().getHeader("Content-Disposition").length > 0) {
                headers.setHeader("Content-Disposition", _asMessage.getMimePart().getHeader("Content-Disposition")[0]);
            }

            headers.setHeader("Content-Transfer-Encoding", BINARY);

            InputStream in = null;
            OutputStream out = null;
            try {
                out = new FileOutputStream(messageFile);
                in = _asMessage.getMimePart().getInputStream();
                if (_log.isTraceEnabled()) {
                    _log.trace(_xpMessage, "Storing message.");
                }

                // A 1 MiB buffer is used when the content reference is 1048576 bytes or longer,
                // otherwise 64 KiB; for example, 2000000 bytes uses the large buffer and 500000
                // bytes the small one. The size changes only the copy speed, not the output.
                byte[] buffer = null;
                if (inboundMessage.getCurrentContentReference().length() >= 1048576L) {
                    buffer = new byte[1048576];
                } else {
                    buffer = new byte[65536];
                }
                int length = -1;
                // read may return fewer bytes than the buffer holds, so each round writes only
                // length bytes, until read returns -1 at end of stream.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            finally {
                // Closed quietly in finally so that a failed copy still releases both streams; the
                // output must be closed before messageFile.length below is read, so that it counts
                // every written byte.
                IOUtil.closeStreamQuietly(in);
                IOUtil.closeStreamQuietly(out);
            }

            // Content-Length is the size of the file just written, that is, the packaged MIME
            // body; for example, a 4096-byte file gives "4096".
            headers.addHeader("Content-Length", ""+messageFile.length());

            // Converted to a map so that the headers can be written with Java object
            // serialization.
            Map<String, String> headerMap = this.convertInternetHeadersToHashMap(headers);

            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new BufferedOutputStream(
                        new FileOutputStream(messageHeaderFile)));
                // The whole map is written as a single serialized object.
                oos.writeObject(headerMap);
            }
            finally {
                IOUtil.closeStreamQuietly(oos);
            }
            if (_log.isTraceEnabled()) {
                _log.trace(_xpMessage,"Message successfully stored.");
            }
        }
        catch (ASException ase) {
            // Every failure inside the try, including I/O and runtime exceptions, becomes
            // PackagingException 24002; AS and database exceptions also pass their own message on.
            throw new PackagingException(24002,
                                         ase.getMessage(),
                                         ase);
        }
        catch (DbException dbe) {
            throw new PackagingException(24002,
                                         dbe.getMessage(),
                                         dbe);
        }
        catch (Exception e) {
            throw new PackagingException(24002,
                                         e);
        }
        finally {
            // Runs after success and after failure alike, releasing the attachment data sources
            // held by the AS message.
            if(_asMessage != null) {
                _asMessage.closeAllAttachmentDataSources();
            }
        }
    }

    /**
     * Builds the AS2 message through the factory and then applies the async-reply option; a
     * missing option is treated like an empty one, and prepareMessage receives the value even when
     * it is blank.
     */
    private void createAS2Message() throws ASException, DbException {
        _asMessage = getAs2ObjectFactory().createAS2Message(_xpMessage);

        String option = "";
        try {
            option = _xpMessage.getCommunication().getPackagingOptionValue(ASYNC_REPLY);
        } catch (OptionNotFoundException e) {
            // option is not set, a sync reply is requested then
        }

        prepareMessage(option);

        //setting MDN parameters
        if(StringUtils.isNotBlank(option)) {
            ((AS2Message)_asMessage).getMDNParameters().setAsyncMDNRecipient(option);
            ((AS2Message)_asMessage).getMDNParameters().setSyncReplyRequested(false);
        }
        else {
            ((AS2Message)_asMessage).getMDNParameters().setSyncReplyRequested(true);
        }

    }

    /**
     * Digest over the prepared MIME part; whether headers are included comes from the inherited
     * _includeHeaderInDigestCalculation field.
     */
    protected MessageDigestCalculator createMessageDigestCalculator(String digestAlgorithm) throws de.seldadex.xmlpipe.security.SecurityException {
        return new MessageDigestCalculator(_asMessage.getMimePart(), _includeHeaderInDigestCalculation, digestAlgorithm, false);
    }

    public UIOption[] getUIOptions() {
        return OPTIONS;
    }

    /**
     * Both transmission hooks do nothing else and always return true.
     */
    protected boolean preHandleTransmissionResponse(long messageDataId, ProviderResponse response) {
        return true;
    }
    protected boolean postHandleTransmissionResponse(long messageDataId, ProviderResponse response) {
        return true;
    }


    /**
     * Lower-cases the URL first, so "HTTPS:" passes as well; any other scheme, such as ftp, fails
     * with 24002.
     */
    private void checkTransportValidity() throws PackagingException {
        String url = _xpMessage.getCommunication().getTransportURL().toLowerCase();
        if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
            throw new PackagingException(24002, "AS2 packager only supports http(s) transport.");
        }
    }

    private void checkMessageType() throws PackagingException {
        // A message is rejected with code 24001 only when all three values match exactly: type
        // "PING", schema set "callalor" and version "2.1".
        if ("PING".equals(_xpMessage.getMessageType())
                && "callalor".equals(_xpMessage.getSchemaSet()) && "2.1".equals(_xpMessage.getMessageVersion())) {

            // Code 24001 marks the unsupported ping apart from the transport and packaging
            // failures, which all use 24002; any other combination, such as PING with version
            // "2.0", is packaged normally.
            throw new PackagingException(24001, "AS2 packager doesn't support pings");
        }
    }

}
