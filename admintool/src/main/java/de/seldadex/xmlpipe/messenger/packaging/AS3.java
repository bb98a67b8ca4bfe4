/*
 * Turns an outbound message into an AS3 package on disk, following the same flow as the AS2
 * packager but for ftp or ftps transport. storePrequeueingFormat rejects one specific ping type
 * and any transport URL that is not ftp or ftps. It then builds the AS3 message through the
 * factory and prepares it with the reply URL option. Finally it writes the MIME body to the
 * message file and a serialized header map to the header file. The current message is held in the
 * inherited _xpMessage and _asMessage fields, which the checks and the preparation read, so
 * _xpMessage is set before any other step.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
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

/**
 * This class packages the xml file of a message as an AS3 message.
 */
public class AS3 extends ASPackager {

    /**
     * Value written as the Content-Transfer-Encoding header; the body bytes are copied to the
     * message file unchanged.
     */
    private static final String BINARY = "binary";
    public static final String PACKAGERNAME = "AS3";

    /**
     * Packaging option key whose value is handed to prepareMessage as the reply URL.
     */
    public static final String REPLY_URL = "/ReplyURL";
    /**
     * Bare scheme used both as the option's default and as the fallback when the option cannot be
     * read.
     */
    public static final String DEFAULT_URL = "ftp://";
    
    /**
     * Static logger shared by all AS3 instances and handed to the base class in the constructor.
     */
    private static Log _log = new Log ("Messenger.AS3Packager");

    /**
     * Filled once in the static block and returned as is by getUIOptions, so every instance shares
     * the same array.
     */
    private static final UIOption[] OPTIONS;

    static {
        // Free-text option that defaults to the bare ftp scheme, can be set by both partners
        // (UIOption.BOTH_PARTNERS), and has its visibility limited to OUTBOUND.
        UIOption replyUrl = new UIOption("packagingOption.as3.replyurl", REPLY_URL, "string", DEFAULT_URL, "hilfe_header_replyurl",
                     "packagingOption.as3.replyurl", "packagingOption.agreement.help.as3.replyurl", "packagingOption.profile.help.as3.replyurl", UIOption.BOTH_PARTNERS);
        replyUrl.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // Like the AS2 list, but with the reply URL in place of the async-reply option and no
        // MDN-signature entry; the other entries are inherited constants.
        OPTIONS = new UIOption[] {
            UIOPTION_REQUEST_MDN,
            replyUrl,
            UIOPTION_SIGN,
            UIOPTION_COMPRESS,
            UIOPTION_ENCRYPT,
            UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
            UIOPTION_DUPLICATE_ELIMINATION};
    }

    public AS3(IMessengerConfig messengerConfig,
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
        // All collaborators go to ASPackager unchanged; AS3 only sets its own logger afterwards.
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
        super.setLogger(_log);
    }

    /**
     * Cleans and packs the content/header reference of an xpmessage to a physical storing format before the queueing process.
     *
     * @param inboundMessage   the xpmessage which should be packed
     * @param messageFile      the file the message should be stored to
     * @param messageHeaderFile the file the message headers should be stored to
     * @throws PackagingException if anything's going wrong on packaging the xpmessage
     */
    public void storePrequeueingFormat(XpMessage inboundMessage, File messageFile, File messageHeaderFile) throws PackagingException
    {
        // Set first, because both checks and createAS3Message read the message from this field.
        _xpMessage = inboundMessage;
        // The checks run outside the try, so their 24001 and 24002 exceptions reach the caller
        // without being wrapped again.
        checkMessageType();
        checkTransportValidity();
        try {
            createAS3Message();
            if (_log.isTraceEnabled()) {
              _log.trace(_xpMessage, "AS3 Message created.");
            }
            InternetHeaders headers = _asMessage.getInternetHeaders();

            // Only the first Content-Disposition value of the MIME part is copied, and only if one
            // exists.
            if (_asMessage.getMimePart().getHeader("Content-Disposition") != null
                    && _asMessage.getMimePart().getHeader("Content-Disposition").length > 0) {
                headers.setHeader("Content-Disposition", _asMessage.getMimePart().getHeader("Content-Disposition")[0]);
            }
            headers.setHeader("Content-Transfer-Encoding", BINARY);

            OutputStream messageOut = null;
            InputStream in = null;
            try {
                messageOut = new FileOutputStream(messageFile);

                in = _asMessage.getMimePart().getInputStream();
                if (_log.isTraceEnabled()) {
                    _log.trace(_xpMessage, "Storing message.");
                }

                // Content of 1048576 bytes or more is copied with a 1 MiB buffer, anything shorter
                // with 64 KiB; for example, 3000000 bytes uses the large buffer and 10000 the
                // small one.
                byte[] buffer = null;
                if (inboundMessage.getCurrentContentReference().length() >= 1048576L) {
                    buffer = new byte[1048576];
                } else {
                    buffer = new byte[65536];
                }
                int length = -1;
                // Only the length bytes actually read are written in each round; the loop ends
                // when read returns -1.
                while ((length = in.read(buffer)) != -1) {
                    messageOut.write(buffer, 0, length);
                }
            }
            finally {
                // Closing here, before messageFile.length is read below, ensures the length counts
                // every written byte.
                IOUtil.closeStreamQuietly(in);
                IOUtil.closeStreamQuietly(messageOut);
            }

            // The header carries the stored body's file size; for example, a 2048-byte file gives
            // "2048".
            headers.addHeader("Content-Length", ""+messageFile.length());

            Map<String, String> headerMap = this.convertInternetHeadersToHashMap(headers);

            ObjectOutputStream oos = null;
            try {
                // The header map is written as one Java-serialized object.
                oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(messageHeaderFile)));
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
            // Every failure inside the try becomes PackagingException 24002; AS and database
            // exceptions keep their own message.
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
            // Releases the attachment data sources after success and after failure alike.
            if(_asMessage != null) {
                _asMessage.closeAllAttachmentDataSources();
            }
        }
    }

    private void createAS3Message() throws ASException, DbException {
        _asMessage = getAs3ObjectFactory().createAS3Message(_xpMessage);

        try {
            prepareMessage(_xpMessage.getCommunication().getPackagingOptionValue(REPLY_URL));
        }
        catch (OptionNotFoundException e) {
          _log.warn(_xpMessage, "could not get option '"+REPLY_URL+"': " + e.getMessage());
          prepareMessage(DEFAULT_URL);
        }
    }

    /**
     * Digest over the prepared MIME part; header inclusion follows the inherited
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
     * Accepts only URLs that start with ftp: or ftps: after lower-casing; for example, "FTPS:"
     * passes, while an http URL fails with 24002.
     */
    private void checkTransportValidity() throws PackagingException {
        String url = _xpMessage.getCommunication().getTransportURL().toLowerCase();
        if (!url.startsWith("ftp:") && !url.startsWith("ftps:")) {
            throw new PackagingException(24002, "AS3 packager only supports ftp(s) transport.");
        }
    }

    private void checkMessageType() throws PackagingException {
        // A message is rejected with code 24001 only for an exact match of type "PING", schema set
        // "callalor" and version "2.1".
        if ("PING".equals(_xpMessage.getMessageType())
            && "callalor".equals(_xpMessage.getSchemaSet()) && "2.1".equals(_xpMessage.getMessageVersion())) {
            // Code 24001 marks the unsupported ping apart from the other failures, which use
            // 24002; PING messages of any other schema set or version are packaged normally.
            throw new PackagingException(24001, "AS3 packager doesn't support pings");
        }
    }
}
