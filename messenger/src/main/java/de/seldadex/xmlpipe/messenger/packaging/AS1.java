/*
 * Turns an XpMessage into an AS1/S-MIME mail and writes it to disk in two parts, both given by the
 * caller: the MIME content goes to the message file and the mail headers go to the header file as
 * a serialized map. storePrequeueingFormat sets the shared _xpMessage field first.
 * createAS1Message then builds _asMessage through the AS1 object factory, may wrap it with a text
 * body, and resolves the MDN address. The digest, response and acknowledgement methods all read
 * these two fields later. The static block adds an "SMTP response" choice to the MDN option, and
 * needSmtpResponse reads that choice to decide whether an acknowledgement is expected.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.encoding.Base64Encoder;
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
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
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

import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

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
 * Packager for AS1 (Email ack/nack) and SMIME/Mime
 */
public class AS1 extends ASPackager {
    public final static String PACKAGERNAME = "AS1";

    /**
     * Built once in the static block and returned as is by getUIOptions, so every instance shares
     * the same option array.
     */
    private static final UIOption[] OPTIONS;
    public static final Logger _log = LogManager.getLogger("Messenger.AS1Packager");

    static {
        // The option is first set to UIOPTION_REQUEST_MDN itself, so if cloning throws, the MDN
        // option is used with its values unchanged and without the extra choice.
        UIOption smtpResponse = AS1.UIOPTION_REQUEST_MDN;
        try {
            smtpResponse = UIOption.clone(new UIOption[]{AS1.UIOPTION_REQUEST_MDN})[0];
            // Appending "SMTP response" lets "/RequestMDN" take that value, which needSmtpResponse
            // compares against exactly.
            smtpResponse.setValues(smtpResponse.getValues() + ",SMTP response");
        } catch (CloneNotSupportedException e) {
        }

        // The "/Subject" and "/WithBody" paths are read back in storePrequeueingFormat and
        // createAS1Message; both are visible for outbound only, while mail client support is
        // inbound only.
        UIOption subject = new UIOption("packagingOption.as.subject", "/Subject", "string", "", "hilfe_header_subject", "packagingOption.as.subject", "packagingOption.agreement.help.as.subject", "packagingOption.profile.help.as.subject", UIOption.NONE);
        subject.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        UIOption withBody = new UIOption("packagingOption.as.withbody", "/WithBody", "string", "", "hilfe_header_withbody", "packagingOption.as.withbody", "packagingOption.agreement.help.as.withbody", "packagingOption.profile.help.as.withbody", UIOption.NONE);
        withBody.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        UIOption mailClientSupport = new UIOption("packagingOption.as.mail_client_support", "/MailClientSupport", "boolean", "", "hilfe_header_mailclientsupport", "packagingOption.as.mail_client_support", "packagingOption.agreement.help.as.mail_client_support", "packagingOption.profile.help.as.mail_client_support", UIOption.NONE);
        mailClientSupport.setVisibility(UIOption.VISIBILITY.INBOUND);
        OPTIONS = new UIOption[]{
                smtpResponse,
                AS1.UIOPTION_SIGN,
                AS1.UIOPTION_COMPRESS,
                AS1.UIOPTION_ENCRYPT,
                AS1.UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
                AS1.UIOPTION_DUPLICATE_ELIMINATION,
                subject,
                withBody,
                mailClientSupport
        };
    }

    public AS1(final MessengerConfig messengerConfig,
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
               final MessageWorkDataDAO messageWorkDataDAO
    ) {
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
        setLogger(_log);
    }

    /**
     * Packages a message for this protocol
     *
     * @param message           message to pack
     * @param messageFile       file where the packaged message will be written to
     * @param messageHeaderFile file where the packaged headers will be written to
     * @throws PackagingException if an error occurs
     */
    @Override
    public void storePrequeueingFormat(final XpMessage message, final File messageFile, final File messageHeaderFile) throws PackagingException {
        // Must be assigned before the two checks, since both read _xpMessage rather than the
        // parameter.
        _xpMessage = message;
        checkMessageType();
        checkTransportValidity();
        try {
            createAS1Message();
            if (_log.isTraceEnabled()) {
                _log.trace("AS1 Message created.");
            }
            InternetHeaders headers = _asMessage.getInternetHeaders();

            // Each directive is copied into the mail headers only when the message carries it; a
            // null directive leaves the header absent.
            Optional.ofNullable(message.getProcessingDirective("X-CopyOf")).ifPresent(s -> headers.setHeader("X-CopyOf", s));
            Optional.ofNullable(message.getProcessingDirective("X-OriginalReceiver")).ifPresent(s -> headers.setHeader("X-OriginalReceiver", s));

            // Only the first Content-Disposition value of the MIME part is lifted into the outer
            // headers.
            if (_asMessage.getMimePart().getHeader("Content-Disposition") != null && _asMessage.getMimePart().getHeader("Content-Disposition").length > 0) {
                headers.setHeader("Content-Disposition", _asMessage.getMimePart().getHeader("Content-Disposition")[0]);
            }

            // A subject that is empty or only whitespace leaves the Subject header as the factory
            // built it, and a missing option is ignored.
            try {
                String subject = _xpMessage.getCommunication().getPackagingOptionValue("/Subject");
                if (subject.trim().length() > 0) {
                    headers.setHeader("Subject", subject);
                }
            } catch (OptionNotFoundException e) {
            }
            OutputStream messageOut = null;
            InputStream in = null;
            try {
                String[] encoding = headers.getHeader("Content-Transfer-Encoding");
                String[] contentType = headers.getHeader("Content-Type");
                // Content is written unchanged when it is multipart or already declared base64.
                // Any other single part is re-encoded: for example, text/xml with no transfer
                // encoding gets Content-Transfer-Encoding set to base64, and its bytes pass
                // through Base64Encoder. Content-Type is assumed present, since its first value is
                // read without a check.
                if (contentType[0].startsWith("multipart/") || (!(encoding == null || !encoding[0].equals("base64")))) {
                    messageOut = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
                } else {
                    headers.setHeader("Content-Transfer-Encoding", "base64");
                    messageOut = new Base64Encoder(new BufferedOutputStream(Files.newOutputStream(messageFile.toPath())));
                }
                // A multipart body is placed into a session-less MimeMessage, and saveChanges
                // updates its headers before the content is streamed out.
                if (_asMessage.getMimePart().getContent() instanceof Multipart) {
                    MimeMessage mimeMessage = new MimeMessage((Session) null);
                    mimeMessage.setContent((Multipart) _asMessage.getMimePart().getContent());
                    mimeMessage.saveChanges();
                    in = mimeMessage.getInputStream();
                } else {
                    in = _asMessage.getMimePart().getInputStream();
                }
                if (_log.isTraceEnabled()) {
                    _log.trace("Storing message.");
                }
                byte[] buffer;
                // Content references of at least 1048576 bytes (1 MiB) get a 1 MiB copy buffer;
                // anything smaller, e.g. 200000, gets 64 KiB.
                if (message.getCurrentContentReference().length() >= 1048576) {
                    buffer = new byte[1048576];
                } else {
                    buffer = new byte[65536];
                }
                int length;
                while ((length = in.read(buffer)) != -1) {
                    messageOut.write(buffer, 0, length);
                }
            } finally {
                // The input is closed first, then the output; both close even if copying fails.
                if (in != null) {
                    in.close();
                }
                if (messageOut != null) {
                    messageOut.close();
                }
            }
            // Measured only after the finally block has closed the output, so the length is taken
            // from the file on disk, including any base64 growth.
            headers.setHeader("Content-Length", "" + messageFile.length());
            String from;
            try {
                CppPartner cppPartner = getProfiles().getProfileForLocalId(message.getAgreement().getOwnPartner().getId(), true);
                from = cppPartner.getPartyIdValue("E-Mail");
            } catch (ProfileException e) {
                throw new ASException(43010, "Sender is not set.");
            }
            //check for set messenger global from
            if (StringUtils.isBlank(from)) {
                from = getMessengerConfig().getSmtpFromAddress();
            }
            //if still no from address there is an error
            if (StringUtils.isBlank(from)) {
                throw new IllegalArgumentException("SMTP from address was empty.");
            }
            // The resolved sender is set both on the AS message and in the stored headers, so the
            // two agree.
            _asMessage.setFrom(from);
            headers.setHeader("From", from);

            // The header file holds one Java-serialized Map<String, String>, so a reader must
            // deserialize exactly that object.
            Map<String, String> headerHashMap = convertInternetHeadersToHashMap(headers);
            try (ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath())))) {
                oos.writeObject(headerHashMap);
            }
            if (_log.isTraceEnabled()) {
                _log.trace("Message successfully stored.");
            }
        } catch (ASException | DbException ase) {
            // AS and database errors keep their own message text; every other exception is wrapped
            // under the same code 24002.
            throw new PackagingException(24002, ase.getMessage(), ase);
        } catch (Exception e) {
            throw new PackagingException(24002, e);
        } finally {
            // Runs on success and on failure, so attachment data sources are released whenever an
            // AS message exists.
            if (_asMessage != null) {
                _asMessage.closeAllAttachmentDataSources();
            }
        }
    }

    /**
     * Builds _asMessage and prepares it with the MDN address; any failure here reaches the caller
     * as ASException or DbException.
     */
    private void createAS1Message() throws ASException, DbException {
        _asMessage = getAs1ObjectFactory().createAS1Message(_xpMessage);
        try {
            // A non-blank "/WithBody" value becomes a text part placed before the original AS part
            // inside a new multipart/mixed. That multipart is then wrapped in a body part that
            // replaces the message's MIME part; a missing option leaves the part as built.
            String body = _xpMessage.getCommunication().getPackagingOptionValue("/WithBody");
            if (body.trim().length() > 0) {
                try {
                    MimeBodyPart mimeBodyPart = new MimeBodyPart();
                    mimeBodyPart.setText(body);

                    MimeMultipart m = new MimeMultipart("mixed");
                    m.addBodyPart(mimeBodyPart);
                    m.addBodyPart(_asMessage.getMimePart());

                    MimeBodyPart part = new MimeBodyPart();
                    part.setContent(m);
                    // The Content-Type is copied from the multipart so the wrapper part carries
                    // the multipart type and boundary.
                    part.setHeader("Content-Type", m.getContentType());

                    _asMessage.setMimePart(part);

                } catch (MessagingException e) {
                    throw new ASException(-1, e);
                }
            }
        } catch (OptionNotFoundException e) {
        }

        //generate mdn to address from from-Address of local partner (Sender)
        String mdnAdd;

        // The MDN address is the sender's E-Mail party id, falling back to the global SMTP from
        // address. If both are blank, an error is raised. Every exception in this block, including
        // that one, is logged and rethrown as ASException -1.
        try {
            String localPartner = _xpMessage.getCommunication().getSenderLocalId();
            String e = getProfiles().getProfileForLocalId(localPartner, true).getPartyIdValue("E-Mail");
            if (StringUtils.isNotBlank(e)) {
                mdnAdd = e;
            } else {
                mdnAdd = getMessengerConfig().getSmtpFromAddress();
            }

            if (StringUtils.isBlank(mdnAdd)) {
                throw new ASException(-1, "MDN to address was not set.");
            }
        } catch (Exception ex) {
            _log.error(ex.getMessage());
            throw new ASException(-1, ex);
        }
        // Runs only once an address has been resolved.
        prepareMessage(mdnAdd);
    }

    @Override
    protected MessageDigestCalculator createMessageDigestCalculator(final String digestAlgorithm) throws de.seldadex.xmlpipe.security.SecurityException {
        // The digest covers the current MIME part, which includes the text-body wrapper when
        // "/WithBody" was set.
        return new MessageDigestCalculator(_asMessage.getMimePart(), _includeHeaderInDigestCalculation, digestAlgorithm, true);
    }

    @Override
    public UIOption[] getUIOptions() {
        return OPTIONS;
    }

    @Override
    protected boolean preHandleTransmissionResponse(final long providerJobId, final ProviderResponse response) {
        // Returns false only when an AS message exists, requests response handling and the
        // provider response failed; in every other case it returns true.
        if (_asMessage != null) {
            if (_asMessage.isHandleResponse()) {
                return !response.isFailed();
            }
        }
        return true;
    }

    @Override
    protected boolean isNoAckNeeded(final Communication communication) throws OptionNotFoundException {
        // No acknowledgement is awaited unless "/RequestMDN" is exactly "SMTP response".
        return !needSmtpResponse(communication);
    }

    private boolean needSmtpResponse(final Communication communication) {
        boolean result;
        try {
            // Comparing from the constant yields false for a null value, and a missing option also
            // gives false.
            result = "SMTP response".equals(communication.getPackagingOptionValue("/RequestMDN"));
        } catch (OptionNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    protected boolean isAckRequired() {
        // Either the inherited rule or an "SMTP response" request is enough to require an
        // acknowledgement.
        return super.isAckRequired() || needSmtpResponse(_xpMessage.getCommunication());
    }

    private void checkTransportValidity() throws PackagingException {
        String ref = _xpMessage.getCommunication().getTransportURL().toLowerCase();

        if (!(ref.startsWith("mailto:") || ref.startsWith("smime:"))) {
            throw new PackagingException(24002, "AS1 packager only supports email transport.");
        }
    }

    private void checkMessageType() throws PackagingException {
        // Rejects only when all three fields match: a PING of schema set "callalor" at version
        // "2.1". The same ping at version "2.0" is packaged normally.
        if ("PING".equals(_xpMessage.getMessageType()) && "callalor".equals(_xpMessage.getSchemaSet()) && "2.1".equals(_xpMessage.getMessageVersion())) {
            throw new PackagingException(24001, "AS1 packager doesn't support pings");
        }
    }
}
