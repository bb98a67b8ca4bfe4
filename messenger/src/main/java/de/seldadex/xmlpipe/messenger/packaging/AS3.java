package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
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
import de.seldadex.xmlpipe.util.IOUtil;

import jakarta.mail.internet.InternetHeaders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AS3 packager implementation
 * 
 */
public class AS3 extends ASPackager
{
    /**
     * Written as the Content-Transfer-Encoding of every stored message.
     */
    private static final String BINARY = "binary";
    public static final String PACKAGERNAME = "AS3";
    /**
     * Packaging option key for the reply URL passed to prepareMessage.
     */
    public static final String REPLY_URL = "/ReplyURL";
    /**
     * Serves both as the option's default and as the value used when the option cannot be found.
     */
    public static final String DEFAULT_URL = "ftp://";

    /**
     * Built once in the static block and returned as the same array on every getUIOptions call.
     */
    private static final UIOption[] OPTIONS;

    static
    {
        final UIOption replyUrl = new UIOption(
                "packagingOption.as3.replyurl",
                REPLY_URL,
                "string",
                DEFAULT_URL,
                "hilfe_header_replyurl",
                "packagingOption.as3.replyurl",
                "packagingOption.agreement.help.as3.replyurl",
                "packagingOption.profile.help.as3.replyurl",
                UIOption.BOTH_PARTNERS);
        // Shown only for outbound configuration.
        replyUrl.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // Holds the shared base options plus the reply URL option; there is no MDN signature
        // option here.
        OPTIONS = new UIOption[] {UIOPTION_REQUEST_MDN,
                replyUrl,
                UIOPTION_SIGN,
                UIOPTION_COMPRESS,
                UIOPTION_ENCRYPT,
                UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
                UIOPTION_DUPLICATE_ELIMINATION};
    }

    // Logging
    public static final Logger _log = LogManager.getLogger("Messenger.AS3Packager");

    /**
     * Forwards every dependency unchanged to ASPackager.
     */
    public AS3(final MessengerConfig messengerConfig,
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
        // Makes the base class log under this packager's logger.
        setLogger(_log);
    }

    @Override
    public void storePrequeueingFormat(final XpMessage message,
            final File messageFile,
            final File messageHeaderFile) throws PackagingException
    {
        // Must be set before the checks and createAS3Message, which all read it.
        _xpMessage = message;
        // Runs outside the try, so its PackagingException reaches the caller unwrapped; the same
        // holds for the transport check.
        checkMessageType();
        checkTransportValidity();
        try
        {
            createAS3Message();

            if (_log.isTraceEnabled())
            {
                _log.trace("AS3 Message created.");
            }

            final InternetHeaders headers = _asMessage.getInternetHeaders();
            // Each directive is copied only when the message carries it.
            Optional.ofNullable(message.getProcessingDirective("X-CopyOf")).ifPresent(value -> headers.setHeader("X-CopyOf", value));
            Optional.ofNullable(message.getProcessingDirective("X-OriginalReceiver")).ifPresent(value -> headers.setHeader("X-OriginalReceiver", value));

            // Only the first Content-Disposition value of the MIME part is copied into the outer
            // headers.
            if ((_asMessage.getMimePart().getHeader("Content-Disposition") != null) && (_asMessage.getMimePart().getHeader("Content-Disposition").length > 0))
            {
                headers.setHeader("Content-Disposition", _asMessage.getMimePart().getHeader("Content-Disposition")[0]);
            }
            headers.setHeader("Content-Transfer-Encoding", BINARY);

            try (OutputStream messageOut = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
                    InputStream in = _asMessage.getMimePart().getInputStream())
            {
                if (_log.isTraceEnabled())
                {
                    _log.trace("Storing message.");
                }

                // Use bigger buffer, if message is very big
                byte[] buffer = null;
                // The chunk size depends on the content reference's length. For example, 3 MB
                // gives ONE_MB chunks, and 500 bytes gives SIXTYFOUR_KB chunks.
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
                    messageOut.write(buffer, 0, length);
                }
            }

            // Measured after the output stream is closed, so it is the length of the fully written
            // file.
            headers.addHeader("Content-Length", "" + messageFile.length());

            final Map<String, String> headerMap = convertInternetHeadersToHashMap(headers);

            // Closed in the finally block through IOUtil, so a failing writeObject still releases
            // the file handle.
            ObjectOutputStream oos = null;
            try
            {
                oos = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath())));
                oos.writeObject(headerMap);
            }
            finally
            {
                IOUtil.closeStreamQuietly(oos);
            }

            if (_log.isTraceEnabled())
            {
                _log.trace("Message successfully stored.");
            }
        }
        catch (ASException ase)
        {
            // ASException and DbException keep their own message in the PackagingException. Any
            // other exception is wrapped with the same code.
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
            // Runs on success and on failure alike, so attachment data sources are always
            // released.
            if (_asMessage != null)
            {
                _asMessage.closeAllAttachmentDataSources();
            }
        }
    }

    /**
     * Builds the AS3 object and prepares it with the reply URL, falling back to DEFAULT_URL.
     */
    private void createAS3Message() throws ASException, DbException
    {
        _asMessage = getAs3ObjectFactory().createAS3Message(_xpMessage);
        try
        {
            prepareMessage(_xpMessage.getCommunication().getPackagingOptionValue(REPLY_URL));
        }
        catch (OptionNotFoundException e)
        {
            _log.warn("could not get option '{}': {}", REPLY_URL, e.getMessage());
            prepareMessage(DEFAULT_URL);
        }

    }

    /**
     * Digests the prepared MIME part of _asMessage, so it needs createAS3Message to have run.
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
        if (!((url.startsWith("ftp:"))
                || (url.startsWith("ftps:"))))
        {
            throw new PackagingException(24002, "AS3 packager only supports ftp(s) transport.");
        }

    }

    /**
     * Rejects only when type, schema set and version all match. A PING with any other version is
     * packaged normally.
     */
    private void checkMessageType() throws PackagingException
    {
        if (("PING".equals(_xpMessage.getMessageType())) && ("callalor".equals(_xpMessage.getSchemaSet())) && ("2.1".equals(_xpMessage.getMessageVersion())))
        {
            throw new PackagingException(24001, "AS3 packager doesn't support pings");
        }
    }
}
