/*
 * Turns an outgoing message into an AS2 message, writes its MIME body to one file and its headers
 * to another before it is queued, and interprets the transport's answer once it is sent.
 * storePrequeueingFormat stores the message in the shared _xpMessage field and checks it. It then
 * builds the AS2 object into the shared _asMessage field, with MDN settings taken from the
 * async-reply option. Last, it copies the body to disk and serializes a header map.
 * createMessageDigestCalculator reads _asMessage, so it only works after createAS2Message has
 * filled that field. handleTransmissionResponse treats any response with headers and a non-empty
 * body as a synchronous reply and hands it to the registered AS2 listener; otherwise success
 * follows the transport status alone.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2Message;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.AS2Listener;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.mail.internet.InternetHeaders;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AS2 packager implementation
 */
public class AS2 extends ASPackager
{
    /**
     * Written as the Content-Transfer-Encoding of every stored message.
     */
    private static final String BINARY = "binary";

    /**
     * Compared with the lower-cased transport URL, so the scheme check ignores case.
     */
    private static final String HTTPS = "https:";

    private static final String HTTP = "http:";

    public static final String PACKAGERNAME = "AS2";

    /**
     * Packaging option key; a non-blank value switches the message from a synchronous to an
     * asynchronous MDN sent to that value.
     */
    public static final String ASYNC_REPLY = "/RequestMDN/ASyncReply";

    /**
     * Built once in the static block and handed out as the same array on every getUIOptions call.
     */
    private static final UIOption[] OPTIONS;

    static
    {
        // Free-text option with an empty default, shown only for outbound configuration.
        final UIOption async = new UIOption(
                "packagingOption.as2.asyncreply",
                ASYNC_REPLY,
                "string",
                "",
                "hilfe_header_asyncreply",
                "packagingOption.as2.asyncreply",
                "packagingOption.agreement.help.as2.asyncreply",
                "packagingOption.profile.help.as2.asyncreply",
                UIOption.NONE);
        async.setVisibility(UIOption.VISIBILITY.OUTBOUND);

        // Choice list for the MDN signature; the shared base options below are combined with the
        // two AS2-specific ones built here.
        final UIOption UIOPTION_SMIME_SIGNATURE_MDN = new UIOption(
                "packagingOption.as2.sign.message.mdn",
                "/SmimeMdnSignature",
                "list",
                "SHA-1 signed,SHA-224 signed,SHA-256 signed,"
                        + "SHA-384 signed,SHA-512 signed,"
                        + "SHA-1/PSS signed,SHA-224/PSS signed,"
                        + "SHA-256/PSS signed,SHA-384/PSS signed,"
                        + "SHA-512/PSS signed,SHA-256/ECDSA signed,"
                        + "SHA-384/ECDSA signed,SHA-512/ECDSA signed,"
                        + "MD5 signed,"
                        + "Same as business signature",
                "hilfe_smime_mdn_signature",
                "packagingOption.as2.sign.message.mdn",
                "packagingOption.agreement.help.as2.sign.message.mdn",
                "packagingOption.profile.help.as2.sign.message.mdn",
                UIOption.NONE,
                "Same as business signature",
                "none");
        OPTIONS = new UIOption[] {UIOPTION_REQUEST_MDN,
                async,
                UIOPTION_SIGN,
                UIOPTION_SMIME_SIGNATURE_MDN,
                UIOPTION_COMPRESS,
                UIOPTION_ENCRYPT,
                UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
                UIOPTION_DUPLICATE_ELIMINATION};
    }

    /**
     * Inner (non-static) class, so it can reach the enclosing packager's listener manager and
     * logger.
     */
    class SyncReply
    {

        final long _referenceDatabaseId;
        final Map<String, String> _headers;

        final byte[] _message;
        final String _protocol;

        SyncReply(final long referenceDatabaseId,
                final Map<String, String> headers,
                final byte[] message,
                final String protocol)
        {
            super();
            this._referenceDatabaseId = referenceDatabaseId;
            this._headers = headers;
            this._message = message;
            this._protocol = protocol;

            if (_log.isDebugEnabled())
            {
                _log.debug("Created AS2.SyncReply object.");
            }
        }

        /**
         * Returns false instead of throwing, so the caller reports the transmission as failed.
         * This includes a missing listener or one that is not an AS2Listener, because the cast and
         * call are inside the try.
         */
        boolean process()
        {
            if (_log.isDebugEnabled())
            {
                _log.debug("Trying to process the received sync reply.");
            }
            try
            {
                // The listener is looked up by the fixed name "AS2Listener" and must be of that
                // type, or the cast fails.
                final AS2Listener listener = (AS2Listener) getListenerManager().getListener("AS2Listener");
                listener.processSyncResponse(_headers, _message, _protocol);
                if (_log.isDebugEnabled())
                {
                    _log.debug("Processed the received sync reply.");
                }
                return true;
            }
            catch (Exception e)
            {
                // Only the exception message is logged, not the stack trace.
                _log.error("Could not processed the received sync reply: {}", e.getMessage());
                return false;
            }
        }
    }

    // Logging
    public static final Logger _log = LogManager.getLogger("Messenger.AS2Packager");

    /**
     * Forwards every dependency unchanged to ASPackager.
     */
    public AS2(final MessengerConfig messengerConfig,
            final ListenerManager listenerManager,
            final MessengerLog messengerLog,
            final MDNDataDAO mdnDataDAO,
            final IPasswordCrypt passwordCrypt,
            final KeystoreBean keystore,
            final Profiles profiles,
            final Agreements agreements,
            final IdGenerator idGenerator,
            final MessageDAO messageDAO,
            final ReferenceDateTask referenceDate,
            final IFolders folders,
            final ReceiveFromListener receiveFromListener,
            final SchemataConfig schemataConfig,
            final IMessengerProperties messengerProperties,
            final CertificateUtility certificateUtility,
            final AS1ObjectFactory as1ObjectFactory,
            final AS2ObjectFactory as2ObjectFactory,
            final AS3ObjectFactory as3ObjectFactory,
            final EbXml20UIOptions ebXml20UIOptions,
            final AS4UIOptions as4UIOptions,
            final SMIMECompressor smimeCompressor,
            final SMIMEEncrypter smimeEncrypter,
            final SMIMESigner smimeSigner,
            final MessageWorkDataDAO messageWorkDataDAO)
    {
        super(messengerConfig,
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
                smimeCompressor,
                smimeEncrypter,
                smimeSigner,
                messageWorkDataDAO);
        // Makes the base class log under this packager's logger instead of its own.
        super.setLogger(_log);
    }

    /**
     * For example, a response with headers and a 0-byte body is not a sync reply, so the result is
     * just !isFailed().
     */
    @Override
    public boolean handleTransmissionResponse(final long messageDataId, final ProviderResponse response)
    {

        final byte[] message = response.getResponseMessage();
        final String protocol = response.getProtocol();
        final Map<String, String> headers = response.getHeaders();

        // Sync Reply?
        if ((message != null) && (headers != null) && (message.length > 0))
        {
            // messageDataId is stored in the reply but not used by process.
            final SyncReply reply = new SyncReply(messageDataId, headers, message, protocol);
            return reply.process();
        }

        // No sync reply received, so the result depends on the transport status
        return !response.isFailed();
    }

    /**
     * The order matters: the checks run before any AS2 object is built, and the header file is
     * written after the body file because it carries the body's on-disk length.
     */
    @Override
    public void storePrequeueingFormat(final XpMessage message,
            final File messageFile,
            final File messageHeaderFile) throws PackagingException
    {
        // Must come first, because both checks and createAS2Message read this field.
        _xpMessage = message;
        // Runs outside the try, so its PackagingException reaches the caller unwrapped; the same
        // holds for the transport check.
        checkMessageType();
        checkTransportValidity();
        try
        {
            createAS2Message();

            if (_log.isTraceEnabled())
            {
                _log.trace("AS2 Message created.");
            }

            final InternetHeaders headers = _asMessage.getInternetHeaders();
            // Each directive is copied into the outer headers only when the message carries it; an
            // absent one leaves the header untouched.
            Optional.ofNullable(message.getProcessingDirective("X-CopyOf"))
                    .ifPresent(value -> headers.setHeader("X-CopyOf", value));

            Optional.ofNullable(message.getProcessingDirective("X-OriginalReceiver"))
                    .ifPresent(value -> headers.setHeader("X-OriginalReceiver", value));

            // Lifts the first Content-Disposition value of the MIME part into the outer headers;
            // later values are ignored.
            if ((_asMessage.getMimePart().getHeader("Content-Disposition") != null) && (_asMessage.getMimePart().getHeader("Content-Disposition").length > 0))
            {
                headers.setHeader("Content-Disposition", _asMessage.getMimePart().getHeader("Content-Disposition")[0]);
            }
            headers.setHeader("Content-Transfer-Encoding", BINARY);

            try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
                    InputStream in = new BufferedInputStream(_asMessage.getMimePart().getInputStream()))
            {
                if (_log.isTraceEnabled())
                {
                    _log.trace("Storing message.");
                }

                // Use bigger buffer, if message is very big
                byte[] buffer = null;
                // The size is taken from the content reference, not the MIME part. For example, a
                // 2 MB reference copies in ONE_MB chunks, and a 10 KB one uses SIXTYFOUR_KB
                // chunks.
                if (message.getCurrentContentReference().length() >= ONE_MB)
                {
                    buffer = new byte[ONE_MB];
                }
                else
                {
                    buffer = new byte[SIXTYFOUR_KB];
                }

                int length = -1;
                while ((length = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, length);
                }
            }

            // Set only after the try-with-resources has closed the output stream, so the length is
            // that of the fully flushed file.
            headers.addHeader("Content-Length", "" + messageFile.length());

            // The header map is written as a serialized Java object, so reading it back needs Java
            // deserialization of a Map.
            final Map<String, String> headerMap = convertInternetHeadersToHashMap(headers);

            try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()))))
            {
                oos.writeObject(headerMap);
            }

            if (_log.isTraceEnabled())
            {
                _log.trace("Message successfully stored.");
            }
        }
        catch (ASException ase)
        {
            throw new PackagingException(24002, ase.getMessage(), ase);
        }
        catch (DbException dbe)
        {
            throw new PackagingException(24002, dbe.getMessage(), dbe);
        }
        catch (Exception e)
        {
            throw new PackagingException(24002, e);
        }
        finally
        {
            // Runs on success and on failure alike, so attachment data sources are released even
            // when storing aborts.
            if (_asMessage != null)
            {
                _asMessage.closeAllAttachmentDataSources();
            }
        }
    }

    /**
     * Builds the AS2 object from _xpMessage, runs the shared preparation and then sets how the MDN
     * is returned.
     */
    private void createAS2Message() throws ASException, DbException
    {
        _asMessage = getAs2ObjectFactory().createAS2Message(_xpMessage);
        String option = "";
        try
        {
            // When the option is not configured, the exception is swallowed and option stays
            // empty, which leads to a synchronous MDN below.
            option = _xpMessage.getCommunication().getPackagingOptionValue(ASYNC_REPLY);
        }
        catch (OptionNotFoundException e)
        {
            // do nothing
        }
        // Receives the raw option value, including the empty string.
        prepareMessage(option);
        // Blank covers empty and whitespace-only. For example, "   " requests a sync reply, while
        // a non-blank value becomes the async MDN recipient with sync replies turned off.
        if (StringUtils.isNotBlank(option))
        {
            ((AS2Message) _asMessage).getMDNParameters().setAsyncMDNRecipient(option);
            ((AS2Message) _asMessage).getMDNParameters().setSyncReplyRequested(Boolean.FALSE);
        }
        else
        {
            ((AS2Message) _asMessage).getMDNParameters().setSyncReplyRequested(Boolean.TRUE);
        }
    }

    /**
     * Digests the prepared MIME part of _asMessage, so it fails if no AS2 object has been created
     * yet.
     */
    @Override
    protected MessageDigestCalculator createMessageDigestCalculator(final String digestAlgorithm)
            throws de.seldadex.xmlpipe.security.SecurityException
    {
        return new MessageDigestCalculator(_asMessage.getMimePart(), _includeHeaderInDigestCalculation, digestAlgorithm, false);
    }

    @Override
    public UIOption[] getUIOptions()
    {
        return OPTIONS;
    }

    /**
     * Always returns true, so nothing is filtered before the main response handling.
     */
    @Override
    protected boolean preHandleTransmissionResponse(final long messageId, final ProviderResponse response)
    {
        return true;
    }

    private void checkTransportValidity() throws PackagingException
    {
        final String url = _xpMessage.getCommunication().getTransportURL().toLowerCase();
        if (!((url.startsWith(HTTP)) || (url.startsWith(HTTPS))))
        {
            throw new PackagingException(24002, "AS2 packager only supports http(s) transport.");
        }

    }

    /**
     * Rejects only when type, schema set and version all match. A PING of any other schema set or
     * version passes through.
     */
    private void checkMessageType() throws PackagingException
    {
        if (("PING".equals(_xpMessage.getMessageType())) && ("callalor".equals(_xpMessage.getSchemaSet())) && ("2.1".equals(_xpMessage.getMessageVersion())))
        {
            throw new PackagingException(24001, "AS2 packager doesn't support pings");
        }
    }
}
