/*
 * Receives plain, non-multipart messages from HTTP requests, authenticates the sender and passes
 * each message to a PlainProcessor. processRequest parses the stored request body as a MIME
 * message. checkAuthorization then resolves the Communication from Basic credentials or from the
 * cpa/pass query parameters, and on failure it writes error headers into the result map instead.
 * On success the protocol and Content-Type are determined, and createPlainMessage builds the
 * XpMessage with agreement, partner profiles and filename directives. processResult copies the
 * returned header map into the response, and handleException turns duplicates into 200 and other
 * failures into 500 with an error body.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.activation.ActivationException;
import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.LogManager;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;

/**
 * Receiver of incoming xml messages.
 * Message is encapsulated in a XpMessage instance.
 * and delegated to a PlainProcessor.
 */
public class PlainListener extends AbstractMessageReceiver<Map<String, String>> implements IMessageReceiver {

    /**
     * Fixed text returned by getMessengerExceptionText.
     */
    private static final String PLAIN_MESSAGING_IS_DISABLED = "Plain messaging is disabled.";
    private static final String PLAIN_LISTENER = "PlainListener";
    /**
     * Packaging option key read from the Communication to get the password the sender must supply.
     */
    private static final String PASSWORD = "/password";
    /**
     * Written as a regular expression because String.split takes one; the escape makes "$"
     * literal, so "A$B" splits into "A" and "B".
     */
    private static final String CPA_DELIMITER = "\\$";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final String AUTHORIZATION = "Authorization";
    private static final String PASS = "pass";
    private static final String CPA = "cpa";
    /**
     * Challenge value added to failed authorizations, asking the client for Basic credentials
     * encoded in UTF-8.
     */
    private static final String BASIC_REALM_XP_PLAIN_LISTENER = "Basic realm=\"XP-PlainListener\", charset=\"UTF-8\"";
    public static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    /**
     * Shared by all instances and incremented once per construction in initLog, so listeners are
     * numbered 1, 2, 3 and so on for their logger names.
     */
    private static int _processCount = 0;

    private int _myProcessNumber;

    /**
     * Agreements and profiles are used both to authenticate the sender and to fill the partner
     * data of each XpMessage.
     */
    private final Agreements _agreements;
    private final Profiles _profiles;
    private final PlainProcessorFactory _plainProcessorFactory;
    /**
     * Assigned once in initLog and handed out by getLogger.
     */
    private Logger _log;


    public PlainListener(
            final ActivationControl activationControl,
            final MessengerActivation activationProvider,
            final MaintenanceManager maintenanceManager,
            final ReferenceDateTask referenceDateTask,
            final IMessengerProperties messengerProperties,
            final Agreements agreements,
            final Profiles profiles,
            final PlainProcessorFactory plainProcessorFactory,
            final MetricsService metricsService) {
        // The fields are assigned before initLog, which then gives this instance its number and
        // logger.
        super(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties, metricsService);
        _agreements = agreements;
        _profiles = profiles;
        _plainProcessorFactory = plainProcessorFactory;
        initLog();
    }

    /**
     * Builds the per-instance logger name; for example, the third listener created logs as
     * "Messenger.PlainListener[3]".
     */
    private synchronized void initLog() {
        _myProcessNumber = ++_processCount;
        String instanceName = PLAIN_LISTENER + '[' + _myProcessNumber + ']';
        if (_log == null) {
            _log = LogManager.getLogger("Messenger." + instanceName);
            _log.debug("new instance");
        }
    }

    @Override
    protected Logger getLogger() {
        return _log;
    }


    /**
     * check the Authorization header of the incoming message.
     * Check if password is supplied and correct.
     * Determine the communication for this message.
     * <p>
     * If password is incorrect resultHeaders are filled with the corresponding error codes and null is returned
     *
     * @param url
     * @param authHeaders
     * @return null if password supplied is incorrect, or communication which is used for processing incoming request
     * @throws IOException
     */
    @SuppressWarnings("MethodLength")
    private Communication checkAuthorization(final String url, final String[] authHeaders, final Map<String, String> resultHeaders) throws IOException {
        // cpa holds the combined "localId$partnerId" text; password may stay null, and a null
        // password never matches later.
        String cpa = null;
        String password = null;


        // check authorization header
        if (Objects.nonNull(authHeaders)) {
            // Only the first Authorization value is used.
            String authHeader = authHeaders[0];
            if (authHeader != null) {
                _log.debug("Received authorization header '" + authHeader + "'");
                // Expects the scheme word, then the credentials. The scheme word is not checked. A
                // header without a space yields no cpa, so the query parameters are tried.
                String[] token = authHeader.split(SPACE); // should be "Basic"
                if (token.length > 1) {
                    String base64 = new String(Base64Decoder.decode(token[1]), StandardCharsets.UTF_8);
                    // A limit of 2 keeps later colons in the password: decoded text "A$B:p:w"
                    // gives cpa "A$B" and password "p:w". Without a colon the password stays null.
                    String[] part = base64.split(COLON, 2); // first part is cpa
                    cpa = part[0];

                    password = part.length > 1 ? part[1] : null;
                }
            }
        }
        // Query parameters are read only when the header gave no cpa, so a header cpa without a
        // password is not completed from the URL.
        if (cpa == null) {

            // check query parameters for cpa ident and password
            Map<String, List<String>> params = getQueryParams(url);
            List<String> cpas = params.get(CPA);
            if (cpas != null) {
                // For repeated parameters only the first value is taken.
                cpa = cpas.get(0);
            }
            List<String> passwords = params.get(PASS);
            if (passwords != null) {
                password = passwords.get(0);
            }

        }
        // No credentials from either source: the result is 401 with the Basic challenge.
        if (cpa == null) {
            _log.warn("no authentication or cpa parameter was supplied. request cannot be processed.");
            resultHeaders.put(WWW_AUTHENTICATE, BASIC_REALM_XP_PLAIN_LISTENER);
            resultHeaders.put("X-Result-Code", String.valueOf(401));
            resultHeaders.put("X-Result-Description", "Authentication required");

            return null;
        }

        // split cpa
        String[] cpapartner = cpa.split(CPA_DELIMITER);
        // Exactly two ids are required. "A$B$C" gives three parts, and "A$" gives one because
        // split drops trailing empty strings; both are rejected with 401.
        if (cpapartner.length != 2) {
            _log.warn("received incorrect authorization:" + cpa);
            resultHeaders.put(WWW_AUTHENTICATE, BASIC_REALM_XP_PLAIN_LISTENER);
            resultHeaders.put("X-Result-Code", String.valueOf(401));
            resultHeaders.put("X-Result-Description", "Authentication required");

            return null;
        }

        // find agreement and  determine communication to pick up the password to process the request
        Communication com = null;
        try {

            // The first id must name a profile that reports itself as local; otherwise the request
            // is refused with 403.
            final CppPartner local = _profiles.getProfileForLocalId(cpapartner[0], true);
            if (local.isLocal()) {
                // The agreement is looked up with the local id first and the partner id second,
                // while the communication is requested in the reverse order.
                final Agreement agreement = _agreements.getAgreement(cpapartner[0], cpapartner[1], true);
                com = agreement.getCommunication(cpapartner[1], cpapartner[0]);

                String expected = com.getPackagingOptionValue(PASSWORD);

                // Only an exact match returns the communication. A null expected value, a null
                // password or any difference falls through to 401.
                if ((expected != null) && (expected.equals(password))) {
                    _log.debug("received correct authorization for cpa: " + cpa);

                    return com;
                }
                // Does not return here, so the challenge header added at the end of the method is
                // also sent.
                _log.warn("wrong password supplied for cpa: " + cpa);
                resultHeaders.put("X-Result-Code", String.valueOf(401));
                resultHeaders.put("X-Result-Description", "Authentication required");
            } else {
                // A non-local receiver gets 403 plus the challenge and returns at once.
                _log.error("Partner with id " + cpapartner[0] + " is not a local partner. aborting reception.");
                resultHeaders.put(WWW_AUTHENTICATE, BASIC_REALM_XP_PLAIN_LISTENER);
                resultHeaders.put("X-Result-Code", String.valueOf(403));
                resultHeaders.put("X-Result-Description", "Receiver is not known");

                return null;
            }
        } catch (OptionNotFoundException e) {
            // No catch branch returns. A missing password option gives 401; a missing agreement,
            // bad communication settings, or a missing or unloadable profile gives 500. All of
            // them reach the final challenge line.
            _log.warn("No Password defined in cpa: " + cpa);
            resultHeaders.put("X-Result-Code", String.valueOf(401));
            resultHeaders.put("X-Result-Description", "Authentication required");
        } catch (AgreementNotFoundException e) {
            _log.warn("no agreement does not exist: " + cpa);
            resultHeaders.put("X-Result-Code", String.valueOf(500));
            resultHeaders.put("X-Result-Description",
                    'N' + "o" + SPACE + "Agreement" + SPACE + "for" + SPACE + cpapartner[0] + SPACE + "and" + SPACE + cpapartner[1]);
        } catch (AgreementException e) {
            _log.warn("communication not found ! ");
            resultHeaders.put("X-Result-Code", String.valueOf(500));
            resultHeaders.put("X-Result-Description",
                    "Error in communication settings" + SPACE + "of" + SPACE + "agreement" + SPACE + "for" + SPACE + cpapartner[0] + SPACE + "and" + SPACE
                            + cpapartner[1]);
        } catch (ProfileNotFoundException e) {
            _log.error("There is no local profile with id: " + cpapartner[0]);
            resultHeaders.put("X-Result-Code", String.valueOf(500));
            resultHeaders.put("X-Result-Description",
                    "Local" + SPACE + "profile" + SPACE + "with" + SPACE + "id" + SPACE + cpapartner[0] + SPACE + "does" + SPACE + "not" + SPACE + "exist");
        } catch (ProfileException e) {
            _log.error("Error while loading profile " + e.getMessage());
            resultHeaders.put("X-Result-Code", String.valueOf(500));
            resultHeaders.put("X-Result-Description", "Profile could not be loaded.");
        }
        // Reached after a wrong password or any caught exception, so those responses carry the
        // Basic challenge even when the code is 500.
        resultHeaders.put(WWW_AUTHENTICATE, BASIC_REALM_XP_PLAIN_LISTENER);
        return null;
    }

    /**
     * Transfer HTTP headers from processing result to HTTP response
     * headers
     * @param messageResponse
     */
    @Override
    protected void processResult(final Map<String, String> resultHeaders, final MessageResponse messageResponse) throws Exception {
        // Each map entry becomes one response header; the map holds one value per name, so no name
        // is added twice.
        for (Map.Entry<String, String> resultHeader: resultHeaders.entrySet()) {
            messageResponse.addHeader(resultHeader.getKey(), resultHeader.getValue());
        }
    }


    /**
     * Handle exception while processing the incomming message
     * @param exception
     * @param messageResponse
     * @throws IOException
     */
    @Override
    protected void handleException(Throwable exception, MessageResponse messageResponse) throws IOException {
        String result;
        // A duplicate is answered with 200 OK and no body; it is only logged, not processed again.
        if (exception instanceof DuplicateMessageException) {
            DuplicateMessageException e = (DuplicateMessageException) exception;
            messageResponse.setResult(200, "OK");
            _log.warn("Duplicate Message received. Not processed and " + "OK" + " status returned (mid:" + e.getMessageId() + ")");
        } else {
            // Any other failure gets status 500 with the exception message as reason and the same
            // text as body. getBytes() uses the platform default charset.
            messageResponse.setResult(500, exception.getMessage());
            result = "Error while receiving message: " + exception.getMessage();
            _log.error(result);
            OutputStream os = messageResponse.getOutputStream();
            os.write(result.getBytes());
            os.flush();
        }
    }

    @Override
    protected boolean isFeatureEnabled() throws ActivationException {
        // Returns what the activation provider reports for plain messaging.
        return activationProvider.isPlainMessagingEnabled();
    }

    @Override
    protected String getMessengerExceptionText() {
        return PLAIN_MESSAGING_IS_DISABLED;
    }

    @Override
    protected Map<String, String> processRequest(final MessageRequest messageRequest) throws Exception
    {
        // Carries the X-Result headers: checkAuthorization fills it on failure, and the end of
        // this method fills it with 200/OK.
        Map<String, String> result = new HashMap<>();

        // Opens the file the request body was stored in. try-with-resources closes it, and finally
        // disposes it on every exit, including the early return and thrown exceptions.
        final SharedFileInputStream sharedInputStream = new SharedFileInputStream(messageRequest.getRequestDataFile());
        try (sharedInputStream) {
            // Parsed with a null session. The Authorization and Content-Type values are taken from
            // the stored message's headers, not from messageRequest headers.
            MimeMessage mimeMessage = new MimeMessage((jakarta.mail.Session) null, sharedInputStream);

            // Get the Authorization header information
            Communication communication = checkAuthorization(messageRequest.getRequestURL(), mimeMessage.getHeader(AUTHORIZATION), result);
            // Authentication failed: the error headers are returned and nothing is processed.
            if (Objects.isNull(communication)) {
                return result;
            }
            // determine the protocol used for the request
            String protocol, realProtocol = messageRequest.getHeader("X-inbound-protocol");
            if (realProtocol != null) {
                protocol = realProtocol;
            } else {
                try {
                    protocol = new URI(messageRequest.getRequestURL()).getScheme().toUpperCase();
                } catch (Exception e) {
                    protocol = "unknown";
                }
            }
            logUserInformation(mimeMessage);

            // read Content-Type message header
            String[] contentTypeValues = mimeMessage.getHeader("Content-Type");
            // A missing Content-Type gives error 43001. An unparsable or multipart type gives
            // 43009.
            if ((contentTypeValues == null) || (contentTypeValues.length < 1)) {
                throw new PlainListenerException(43001, "Missing Content-Type in HTTP header");
            }
            ContentType contentType;
            try {
                contentType = new ContentType(contentTypeValues[0]);
            } catch (ParseException e) {
                throw new PlainListenerException(43009, "Content-Type cannot be parsed." + e.getMessage());
            }

            // log Content-Type of message
            _log.debug("Receiving incoming " + protocol + " message Content-Type:" + contentType.toString().replace('\n', SPACE.charAt(0)).replace('\r', SPACE.charAt(0)));
            // The wildcard subtype matches every multipart type, so the message handed to the
            // processor is never multipart.
            if (contentType.match("multipart/*")) {
                // multipart is not supported, so throw an exception
                throw new PlainListenerException(43009, "Multipart not supported.");
            }

            // process plain message
            PlainMessage message = createPlainMessage(mimeMessage, contentType, communication, protocol);
            // A processor is taken from the factory for each message.
            PlainProcessor processor = _plainProcessorFactory.getPlainProcessor();
            processor.processMessage(message);
        } finally {
            sharedInputStream.dispose();
        }
        // Reached only when processing finished without throwing.
        result.put("X-Result-Code", String.valueOf(200));
        result.put("X-Result-Description", "OK");

        return result;
    }

    private PlainMessage createPlainMessage(final MimeMessage mimeMessage, final ContentType contentType, final Communication communication, final String protocol)
            throws MessagingException
    {
        // prepare message for later processing, read protocol information etc.
        XpMessage xp = new XpMessage();
        // Every field comes from the authenticated communication and its agreement, so it matches
        // the credentials checked earlier.
        xp.setAgreement(communication.getAgreement());
        try {
            // Both partner profiles use the same lookup by id. A ProfileException is rethrown as
            // MessagingException with the same message.
            xp.setOwnPartner(_profiles.getProfileForLocalId(communication.getAgreement().getOwnPartner().getId(), true));
            xp.setCommunicationPartner(_profiles.getProfileForLocalId(communication.getAgreement().getCommunicationPartner().getId(), true));
        } catch (ProfileException e) {
            _log.error("ProfileException: " + e.getMessage());
            throw new MessagingException(e.getMessage(), e);
        }
        xp.setInboundMessage(true);
        // The timestamp comes from the reference date task, not from the system clock.
        xp.setMessageTimestamp(getReferenceDateTask().getReferenceDate());
        xp.setReceiverLocalId(communication.getReceiverLocalId());
        xp.setSenderLocalId(communication.getSenderLocalId());
        xp.setProtocol(protocol);
        xp.setCommunication(communication);
        // Uses the agreement set above, so the adapter is that agreement's default.
        xp.setAdapterId(xp.getAgreement().getDefaultAdapterId());

        // set optional X-Original-Filename header
        String[] originalFilenameValues = mimeMessage.getHeader("X-Original-Filename");
        // Only the first non-blank value is used. decodeText turns MIME encoded words into text,
        // and the raw value is kept if the charset is unsupported.
        if ((originalFilenameValues != null) && (originalFilenameValues.length > 0)) {
            String originalFilename = originalFilenameValues[0];
            if (StringUtils.isNotBlank(originalFilename)) {
                String decoded = "";
                try {
                    decoded = MimeUtility.decodeText(originalFilename);
                } catch (UnsupportedEncodingException ex) {
                    _log.error(ex.getMessage());
                    decoded = originalFilename;
                }
                xp.setProcessingDirective("OriginalFilename", decoded);
                if (_log.isTraceEnabled()) {
                    _log.trace("Set processing directive OriginalFilename to " + decoded);
                }
            }
        }

        // set optional ProcessedOriginalFilename header
        String processedOrigialFilename = contentType.getParameter("name");
        // The Content-Type "name" parameter gets the same decoding and fallback and is stored as
        // ProcessedOriginalFilename.
        if (StringUtils.isNotBlank(processedOrigialFilename)) {
            String decoded = "";
            try {
                decoded = MimeUtility.decodeText(processedOrigialFilename);
            } catch (UnsupportedEncodingException ex) {
                _log.error(ex.getMessage());
                decoded = processedOrigialFilename;
            }
            xp.setProcessingDirective("ProcessedOriginalFilename", decoded);
            if (_log.isTraceEnabled()) {
                _log.trace("Set processing directive ProcessedOriginalFilename to " + decoded);
            }
        }

        // Bundles the parsed MIME message, its content type and the prepared XpMessage for the
        // processor.
        PlainMessage message = new PlainMessage();
        message.setMimeMessage(mimeMessage);
        message.setContentType(contentType);
        message.setXpMessage(xp);
        return message;
    }

    /**
     * When a name repeats, later headers overwrite earlier ones, so the last value wins. Each
     * element must be a jakarta.mail.Header, or the cast throws ClassCastException.
     */
    protected HashMap<String, String> convertInternetHeadersToHashMap(final Enumeration<?> headersEnum) {
        HashMap<String, String> result = new HashMap<>();

        while (headersEnum.hasMoreElements()) {
            Header header = (Header) headersEnum.nextElement();
            String value = header.getValue();
            result.put(header.getName(), value);
        }
        return result;
    }

    @Override
    public String getServiceName() {
        // The same text serves as prefix of the logger name.
        return PLAIN_LISTENER;
    }
}
