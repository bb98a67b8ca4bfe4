/*
 * Reads the ebMS 3 header of received SOAP 1.2 envelopes with XPath and JAXB, builds the inbound
 * XpMessage from it, and stores the envelope and the payload attachments in the message's content
 * folder. It also applies WS-Security in both directions. signMessage and encryptMessage choose
 * the algorithm, key info and certificate from the packaging options of the message's
 * Communication. processSecurityHeaders runs the WS-Security processing and checks the algorithms
 * actually used against the ones the agreement expects. createUserMessage sets the service and
 * action directives and the sender and receiver local IDs; processSecurityHeaders finds both
 * partner profiles by those IDs, and storeAttachments picks the message type from those directives
 * before persisting the message through the DAO. Each XPath evaluation uses a new XPath bound to
 * the shared namespace context, and each JAXB read uses a new Unmarshaller from the shared
 * context.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.MultipleSchemaSetFoundException;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.jaxb.as4.From;
import de.seldadex.xmlpipe.jaxb.as4.MessageProperties;
import de.seldadex.xmlpipe.jaxb.as4.PartInfo;
import de.seldadex.xmlpipe.jaxb.as4.PartProperties;
import de.seldadex.xmlpipe.jaxb.as4.PartyId;
import de.seldadex.xmlpipe.jaxb.as4.PayloadInfo;
import de.seldadex.xmlpipe.jaxb.as4.Property;
import de.seldadex.xmlpipe.jaxb.as4.Schema;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.jaxb.as4.To;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateCertificates;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.packaging.AS4Error;
import de.seldadex.xmlpipe.messenger.packaging.AS4PingMessageConverter;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoManager;
import de.seldadex.xmlpipe.security.IWSSecurity;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParseException;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AS4ProcessorHelper {
    /**
     * Key-encryption option values that usesEllipticCurve treats as elliptic-curve algorithms.
     * Values are matched exactly and case-sensitively, so any other spelling counts as
     * non-elliptic.
     */
    private static final Set<String> ELLIPTIC_CURVE_KEY_ENCRYPTION_ALGORITHMS = Set.of(
        "ECDH-ES-ConcatKDF-empty-sha256",
        "ECDH-ES-ConcatKDF-empty-sha512",
        "ECDH-ES-ConcatKDF-generated-sha256",
        "ECDH-ES-ConcatKDF-generated-sha512",
        "ECDH-ES_HKDF-hmac-sha256",
        "X25519_HKDF-hmac-sha256");

    /**
     * Schema set name, version and the two message types that detectMessageType passes to the
     * schemata configuration for the path-switch actions below.
     */
    public static String AS4_BDEW_SCHEMASET = "BDEW-Pathswitch";
    public static String AS4_BDEW_SCHEMASET_VERSION = "1.0";
    public static String AS4_BDEW_CONFIRM_SWITCH = "ConfirmSwitch";
    public static String AS4_BDEW_REQUEST_SWITCH = "RequestSwitch";

    /**
     * detectMessageType compares the service and action URIs exactly. Only a message with this
     * service and one of the two actions is mapped to the path-switch schemas.
     */
    public static String AS4_BDEW_SERVICE = "https://www.bdew.de/as4/communication/services/pathSwitch";
    public static String AS4_BDEW_ACTION_REQUEST_SWITCH =
        "https://www.bdew.de/as4/communication/actions/requestSwitch";
    public static String AS4_BDEW_ACTION_CONFIRM_SWITCH =
        "https://www.bdew.de/as4/communication/actions/confirmSwitch";

    /**
     * Packaging name set on every inbound XpMessage by createUserMessage and used as the "(AS4)"
     * prefix of log texts. isCoveredByLicence compares the packaging with the same literal.
     */
    public static String AS4_PACKAGE = "AS4";

    /**
     * Names of PartProperties entries that getPartPropertyValue looks up in storeAttachments and
     * recognizeMessageType. The lookup is exact and case-sensitive.
     */
    public static String PARTINFO_PROPERTY_COMPRESSION_TYPE = "CompressionType";
    public static String PARTINFO_PROPERTY_MIME_TYPE = "MimeType";
    public static String PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE = "EDIGASDocumentType";

    /**
     * Absolute paths from the envelope root. The S12, eb3, wsse and ds prefixes resolve only
     * through the NamespaceContext given to the constructor, which createXPath sets on every
     * XPath.
     */
    public static String MESSAGE = "/S12:Envelope/S12:Header/eb3:Messaging";
    public static String USER_MESSAGE = MESSAGE + "/eb3:UserMessage";
    public static String USER_MESSAGE_MSGID = USER_MESSAGE + "/eb3:MessageInfo/eb3:MessageId";
    public static String USER_MESSAGE_REFERENCE_ID = USER_MESSAGE + "/eb3:MessageInfo/eb3:RefToMessageId";
    public static String USER_MESSAGE_CONVERSATION_ID = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:ConversationId";
    public static String USER_MESSAGE_SERVICETYPE = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Service/@type";
    public static String USER_MESSAGE_SERVICE = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Service";
    public static String USER_MESSAGE_ACTION = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Action";
    public static String USER_MESSAGE_AGREEMENT_REF = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:AgreementRef";
    public static String USER_MESSAGE_AGREEMENT_REF_TYPE = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:AgreementRef/@type";
    public static String USER_MESSAGE_FROM_TYPES = USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId/@type";
    /**
     * Matches a From PartyId typed uri or URI, or one whose type attribute is absent or empty,
     * since string-length of a missing attribute is 0. When several match, the string evaluation
     * yields the text of the first one in document order.
     */
    public static String USER_MESSAGE_FROM_URI =
        USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]";
    public static String USER_MESSAGE_FROM_VALUE = USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId[@type='%s']";
    public static String USER_MESSAGE_TO = USER_MESSAGE + "/eb3:PartyInfo/eb3:To/eb3:PartyId/text()";
    public static String USER_MESSAGE_TO_URI =
        USER_MESSAGE + "/eb3:PartyInfo/eb3:To/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]";

    /**
     * These paths point at the From and To elements themselves, not their PartyIds, so the whole
     * element can be unmarshalled with JAXB.
     */
    public static String PARTY_FROM_NODE = USER_MESSAGE + "/eb3:PartyInfo/eb3:From";
    public static String PARTY_TO_NODE = USER_MESSAGE + "/eb3:PartyInfo/eb3:To";
    public static String MESSAGE_PROPERTIES = USER_MESSAGE + "/eb3:MessageProperties";
    public static String USER_MESSAGE_TIMESTAMP = USER_MESSAGE + "/eb3:MessageInfo/eb3:Timestamp";
    public static String USER_MESSAGE_PAYLOAD = USER_MESSAGE + "/eb3:PayloadInfo";
    /**
     * Selects every SignalMessage under Messaging. containsSignals and getSignals evaluate it as a
     * node set.
     */
    public static String SIGNAL_MESSAGE = "/S12:Envelope/S12:Header/eb3:Messaging/eb3:SignalMessage";
    public static String SIGNATURE_DSIG = "/S12:Envelope/S12:Header/wsse:Security/ds:Signature";
    public static String SIGNATURE_DSIG_REFERENCE = SIGNATURE_DSIG + "/ds:SignedInfo/ds:Reference";

    private static final String TRUE = "true";

    private static final Logger _log = LogManager.getLogger("Messenger.AS4ProcessorHelper");

    /**
     * Set on each new XPath. An expression whose prefix this context does not map fails to
     * evaluate, and the evaluation helpers log that failure.
     */
    private final NamespaceContext _namespaceContext;

    /**
     * Shared JAXB context; getUnmarshaller derives a new Unmarshaller from it for each read.
     */
    private final JAXBContext _as4JAXBContext;

    private final MessageDAO _messageDAO;

    private final MessengerLog _messengerLog;

    private final CryptoManager _cryptoManager;

    private final IWSSecurity _wsSecurity;

    private final SchemataConfig _schemataConfig;

    private final CertificateUtility _certificateUtility;

    /**
     * Converts inbound test messages in storeAttachments and outbound pings in
     * checkMessageTypeIsAS4Ping.
     */
    private final AS4PingMessageConverter as4PingMessageConverter;

    private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;

    /**
     * Queried only by isCoveredByLicence for the elliptic-curve option.
     */
    private final MessengerActivation _activationProvider;

    private final MessengerConfig messengerConfig;

    /**
     * Resolves local IDs and agreement partner IDs to CppPartner profiles, whose Crypto is used
     * for signing, encryption and security processing.
     */
    private final Profiles _profiles;

    /**
     * Written only by recordObservedCertificates, through updateAgreement.
     */
    private final Agreements _agreements;

    /**
     * One factory for all instances. XPathFactory is not thread-safe, so createXPath synchronizes
     * on it while creating an XPath, and each resulting XPath is used by a single call.
     */
    private static final XPathFactory xPathFactory = XPathFactory.newInstance();

    /**
     * Stores the collaborators as given, without checks.
     */
    public AS4ProcessorHelper(final NamespaceContext namespaceContext, final JAXBContext as4JAXBContext, final MessageDAO messageDAO,
        final MessengerLog messengerLog, final CryptoManager cryptoManager, final IWSSecurity wsSecurity,
        final SchemataConfig schemataConfig, final CertificateUtility certificateUtility,
        final AS4PingMessageConverter as4PingMessageConverter,
        final AS4CertificateUpdateUtility as4CertificateUpdateUtility,
        final MessengerActivation activationProvider, final MessengerConfig messengerConfig, final Profiles profiles,
        final Agreements agreements) {
        _namespaceContext = namespaceContext;
        _as4JAXBContext = as4JAXBContext;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _cryptoManager = cryptoManager;
        _wsSecurity = wsSecurity;
        _schemataConfig = schemataConfig;
        _certificateUtility = certificateUtility;
        this.as4PingMessageConverter = as4PingMessageConverter;
        this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
        _activationProvider = activationProvider;
        this.messengerConfig = messengerConfig;
        _profiles = profiles;
        _agreements = agreements;
    }

    /**
     * Returns the string value of the expression, or null when source is null, the expression is
     * blank or evaluation fails. A path that matches nothing yields an empty string, not null.
     */
    public String evalXPath(final Node source, final String xpath) {
        if (source == null) {
            return null;
        }

        return evaluateXPath(source, xpath);
    }

    /**
     * Returns the first matching node in document order. Returns null when source is null, when
     * nothing matches or when the expression is invalid; the expression error is only logged.
     */
    public Node evalXPathToNode(final Node source, final String xpath) {
        if (source == null) {
            return null;
        }

        final XPath xPath = createXPath();

        try {
            return (Node)xPath.evaluate(xpath, source, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            _log.error("xpath problem: {}", ex.getMessage());
        }
        return null;
    }

    /**
     * A call whose argument has the static type Document binds to this overload, because it is
     * more specific than the Node one. Unlike the Node overload, a blank expression returns null
     * here without being evaluated.
     */
    public Node evalXPathToNode(Document document, String xpath) {
        if (document == null) {
            return null;
        }
        if (StringUtils.isBlank(xpath)) {
            return null;
        }
        final XPath xPath = createXPath();
        try {
            return (Node)xPath.evaluate(xpath, document, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            _log.error("xpath problem {}", ex.getMessage());
        }
        return null;
    }

    /**
     * Maps each PartyId type of the To element to its value. Both a missing To element and a JAXB
     * failure end in EBMS_0009, so a caller gets either a map or an exception, never null.
     */
    public Map<String, String> getToPartyIds(final Node source) throws AS4Exception {
        try {
            final Node partyIdNode = evalXPathToNode(source, PARTY_TO_NODE);
            if (partyIdNode != null) {
                final JAXBElement<To> to = getUnmarshaller().unmarshal(partyIdNode, To.class);
                return toHashMap(to.getValue().getPartyId());
            }
        } catch (JAXBException ex) {
            _log.error("JAXB problem with PartyInfo/To unmarshalling {}", ex.getMessage());
        }
        throw new AS4Exception(AS4Error.EBMS_0009, "PartyInfo/To  format invalid");
    }

    /**
     * Same contract as getToPartyIds for the From element: the map is built by toHashMap, and an
     * absent element or an unmarshalling error raises EBMS_0009.
     */
    public Map<String, String> getFromPartyIds(final Node source) throws AS4Exception {
        try {
            final Node partyIdNode = evalXPathToNode(source, PARTY_FROM_NODE);
            if (partyIdNode != null) {
                final JAXBElement<From> from = getUnmarshaller().unmarshal(partyIdNode, From.class);
                return toHashMap(from.getValue().getPartyId());
            }
        } catch (JAXBException ex) {
            _log.error("JAXB problem with PartyInfo/From unmarshalling {}", ex.getMessage());
        }
        throw new AS4Exception(AS4Error.EBMS_0009, "PartyInfo/From  format invalid");
    }

    /**
     * Unlike the party lookups, a missing MessageProperties element is allowed and gives an empty
     * map. Only an unmarshalling failure becomes EBMS_0009.
     */
    public Map<String, String> getMessageProperties(final Node source) throws AS4Exception {
        try {
            final Node messageProperties = evalXPathToNode(source, MESSAGE_PROPERTIES);
            if (messageProperties != null) {
                final JAXBElement<MessageProperties> from = getUnmarshaller().unmarshal(messageProperties, MessageProperties.class);
                return messagePropertiesToHashMap(from.getValue().getProperty());
            }
        } catch (JAXBException ex) {
            _log.error("MessageProperties format invalid {}", ex.getMessage());
            throw new AS4Exception(AS4Error.EBMS_0009, "MessageProperties format invalid");
        }
        return new HashMap<String, String>();
    }

    /**
     * Reads the node's text and parses it. An absent timestamp element evaluates to an empty
     * string, which parseDateTime rejects with IllegalArgumentException.
     */
    public Date evalXPathDate(final Node source, final String userMessageTimestamp) {
        final String timestamp = evalXPath(source, userMessageTimestamp);
        return parseDateTime(timestamp);
    }

    /**
     * Tries an ISO timestamp with an offset first, where Z counts as an offset, then one without.
     * A value without an offset is taken as UTC. So a time of 10:00 with +01:00 becomes 09:00 UTC,
     * while the same text without an offset stays 10:00 UTC.
     */
    private Date parseDateTime(final String timestamp) {
        try {
            OffsetDateTime offsetDateTime = OffsetDateTime.parse(timestamp, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
            return Date.from(offsetDateTime.toInstant());
        } catch (DateTimeParseException offsetDateTimeParseException) {
            try {
                LocalDateTime localDateTime = LocalDateTime.parse(timestamp, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                return Date.from(localDateTime.toInstant(ZoneOffset.UTC));
            } catch (DateTimeParseException localDateTimeParseException) {
                // Both parse exceptions are dropped; only the raw text goes into the message.
                throw new IllegalArgumentException("invalid timestamp format " + timestamp);
            }

        }
    }

    /**
     * True only when the SyncReply value under SendReceipt is "true", in any letter case; see
     * isOptionActivated.
     */
    public boolean isSyncResponse(final Communication communication) {
        return isOptionActivated(communication, "/SendReceipt/SyncReply");
    }

    public boolean isDuplicateElimination(final Communication communication) {
        return isOptionActivated(communication, "/DuplicateElimination");
    }

    /**
     * Read by storeAttachments, which requires compression to match this option exactly.
     */
    private boolean isExpectCompressedContent(final Communication communication) {
        return isOptionActivated(communication, "/ExpectCompressedContent");
    }

    /**
     * Presence alone counts: any value, even "false", makes this true. Only a missing option, a
     * null value or a failed lookup gives false.
     */
    public boolean isSendReceipt(final Communication communication) {
        return getPackagingOption(communication, "/SendReceipt") != null;
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case. Null from a missing option or a
     * failed lookup gives false, and so does any other text such as "yes" or "1".
     */
    private boolean isOptionActivated(final Communication communication, final String optionString) {
        final String value = getPackagingOption(communication, optionString);
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Returns the option's value, or null. A missing option is ignored silently. Any other
     * exception is logged and also gives null, including a NullPointerException from a null
     * communication.
     */
    private String getPackagingOption(final Communication communication, final String optionString) {
        try {
            final Option option = communication.getPackagingOption(optionString);
            return option.getValue();
        } catch (final OptionNotFoundException e) {
            // ignore
        } catch (final Exception ex) {
            _log.error(ex.getMessage());
        }
        return null;
    }

    /**
     * True when at least one UserMessage element is present. An invalid expression counts as none.
     */
    public boolean containsUserMessages(final Node source) {
        try {
            NodeList result = evalXPathToNodeList(source, USER_MESSAGE);
            return result.getLength() > 0;
        } catch (XPathExpressionException e) {
            return false;
        }
    }

    /**
     * A null source makes evalXPathToNodeList return null, which is checked here and counted as no
     * signals.
     */
    public boolean containsSignals(final Node source) {
        try {
            NodeList result = evalXPathToNodeList(source, SIGNAL_MESSAGE);
            if (result == null) {
                return false;
            }
            return result.getLength() > 0;
        } catch (XPathExpressionException e) {
            return false;
        }
    }

    /**
     * Unmarshals every SignalMessage in document order. Any XPath or JAXB failure discards the
     * signals already read and returns an empty list, so an error looks the same as no signals.
     * The empty result is immutable; a non-empty one is a mutable ArrayList.
     */
    public List<SignalMessage> getSignals(final Node source) {
        List<SignalMessage> signals = new ArrayList<>();
        try {
            final NodeList result = evalXPathToNodeList(source, SIGNAL_MESSAGE);
            if ((result == null) || (result.getLength() == 0)) {
                return Collections.emptyList();
            }
            for (int index = 0; index < result.getLength(); index++) {
                Node node = result.item(index);
                JAXBElement<SignalMessage> message = getUnmarshaller().unmarshal(node, SignalMessage.class);
                signals.add(message.getValue());
            }
            return signals;
        } catch (final XPathExpressionException e) {
            _log.error("xpath problem " + e);
        } catch (final JAXBException e) {
            _log.error("xpath problem " + e);
        }
        return Collections.emptyList();
    }

    /**
     * All header values are read before the message is built. The timestamp can throw
     * IllegalArgumentException and the message properties can throw AS4Exception, so either
     * failure leaves no XpMessage at all.
     */
    public XpMessage createUserMessage(final Node source) throws AS4Exception {
        final String action = evalXPath(source, USER_MESSAGE_ACTION);
        final String service = evalXPath(source, USER_MESSAGE_SERVICE);
        final String serviceType = evalXPath(source, USER_MESSAGE_SERVICETYPE);
        final String agreementRef = evalXPath(source, USER_MESSAGE_AGREEMENT_REF);
        final String agreementRefType = evalXPath(source, USER_MESSAGE_AGREEMENT_REF_TYPE);
        final String messageId = evalXPath(source, USER_MESSAGE_MSGID);
        final String conversationId = evalXPath(source, USER_MESSAGE_CONVERSATION_ID);
        final Map<String, String> messageProperties = getMessageProperties(source);
        final Date messageTimestamp = evalXPathDate(source, USER_MESSAGE_TIMESTAMP);

        XpMessage xpMessage = new XpMessage();
        xpMessage.setMessageId(messageId);
        xpMessage.setConversationId(conversationId);
        // The cast holds because getMessageProperties returns a HashMap on both of its paths:
        // messagePropertiesToHashMap and the empty-map fallback.
        xpMessage.setProcessingDirectives((HashMap<String, String>)messageProperties);
        xpMessage.setMessagePackaging(AS4_PACKAGE);
        xpMessage.setInboundMessage(true);
        xpMessage.setMessageTimestamp(messageTimestamp);
        xpMessage.setMessengerId(this.messengerConfig.getMessengerId());
        // TestFlag comes from the header's MessageProperties. Only the value "true", in any case,
        // marks a test message.
        String flag = xpMessage.getProcessingDirective("TestFlag");
        if ("true".equalsIgnoreCase(flag)) {
            xpMessage.setTestMessage(true);
        }
        // Service and action are stored as directives because detectMessageType and
        // isAS4TestMessage read them back from there, not from the envelope.
        xpMessage.setProcessingDirective("service", service);
        // An absent type attribute evaluates to an empty string, which passes this check and is
        // stored as empty. Null arises only from a null source or a failed evaluation.
        if (serviceType != null) {
            xpMessage.setProcessingDirective("servicetype", serviceType);
        }
        xpMessage.setProcessingDirective("action", action);
        if (agreementRef != null) {
            xpMessage.setProcessingDirective("agreementRef", agreementRef);
        }
        if (agreementRefType != null) {
            xpMessage.setProcessingDirective("agreementRefType", agreementRefType);
        }
        // Sets the sender and receiver local IDs that processSecurityHeaders later uses to look up
        // the two partner profiles.
        populateLocalIds(source, xpMessage);
        return xpMessage;
    }

    /**
     * Returns the message unchanged when no signing algorithm is configured or the configured
     * value is "unsigned". Otherwise it signs with the own partner's Crypto. Every failure,
     * checked or not, is wrapped in GeneralSecurityException.
     */
    public SOAPMessage signMessage(final SOAPMessage originalMessage, final XpMessage xpMessage)
        throws GeneralSecurityException {

        try {
            SOAPMessage resultSoapMessage = null;

            String algorithmOptionPath = "/SignMessage";
            String keyInfoOption = "/SignMessage/KeyInfo";

            Communication communication = xpMessage.getCommunication();
            // An acknowledgment uses the SendReceipt options instead of SignMessage. Its
            // Communication is taken from the agreement, looked up with the receiver local ID
            // first and the sender second, rather than from the message.
            if (xpMessage.isAck()) {
                algorithmOptionPath = "/SendReceipt";
                keyInfoOption = "/SendReceipt/KeyInfo";
                communication = xpMessage.getAgreement().getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId());
            }

            String algorithm = null;
            try {
                algorithm = communication.getPackagingOptionValue(algorithmOptionPath);
                // "unsigned" is handled like a missing option, so the message passes through
                // unsigned.
                if ("unsigned".equals(algorithm)) {
                    algorithm = null;
                }
            } catch (OptionNotFoundException e) {
                // no signing algorithm set in agreement
            }

            if (algorithm != null) {
                if (_log.isDebugEnabled()) {
                    _log.debug("Signature needs to be generated");
                }
                SignCertInfo selectedSignCertInfo;

                SignCertInfo signCertInfo;
                // Acks and user messages take different keys from the same Communication: the ack
                // sign key or the packaging sign key.
                if (xpMessage.isAck()) {
                    signCertInfo = communication.getPackagingAckSignKey();
                } else {
                    signCertInfo = communication.getPackagingSignKey();
                }

                // The own partner of the agreement supplies the Crypto for signing, whichever key
                // is selected below.
                CppPartner ownPartner = _profiles.getProfileForLocalId(xpMessage.getAgreement().getOwnPartner().getId(), true);
                String as4CertUpdateID = communication.getAgreement().getAS4CertUpdateID();
                // For an update test ping initiated by this partner, the key registered under the
                // agreement's update ID replaces the Communication's key. This happens only if
                // supportsPurpose confirms that ID for this use (flag true here, false in
                // encryptMessage).
                if (isCertificateUpdateRelated(xpMessage, ownPartner)
                    && AS4CertificateUpdateCertificates.supportsPurpose(ownPartner, as4CertUpdateID, true)) {
                    selectedSignCertInfo = ownPartner.getPrivateKey(as4CertUpdateID);
                } else {
                    selectedSignCertInfo = signCertInfo;
                }
                // KeyInfo may be absent. A null keyInfoType is then passed to sign and appears as
                // "null" in the log text.
                String keyInfoType = getPackagingOption(communication, keyInfoOption);

                Crypto crypto = ownPartner.getCrypto();
                resultSoapMessage = this._wsSecurity.sign(originalMessage, crypto, selectedSignCertInfo, algorithm, keyInfoType);

                // Only the first certificate of the chain, the signing certificate, is described
                // in the database log text.
                String usingInfoText = _certificateUtility
                    .toUsingInfoText(selectedSignCertInfo.getCertificateChain()[0], "(" + AS4_PACKAGE + ") using " + algorithm + ", " + keyInfoType + " and certificate");

                if (_log.isDebugEnabled()) {
                    _log.debug("Created Signature {}", usingInfoText);
                }
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_CREATED_OK, xpMessage.getDatabaseId(), usingInfoText);

            } else {
                resultSoapMessage = originalMessage;
            }
            return resultSoapMessage;
        } catch (Exception ex) {
            // The original exception is kept as the cause, but the wrapper gets no message of its
            // own here.
            throw new GeneralSecurityException(ex);
        }
    }

    /**
     * True only for a PING/callalor/2.1 message that the converter marks as an update test message,
     * and whose agreement names this partner's internal ID as update initiator.
     */
    private boolean isCertificateUpdateRelated(final XpMessage xpMessage, final CppPartner partner) {
        // checkMessageTypeIsAS4Ping also runs the outbound ping conversion when it matches, so
        // calling this method on a matching message converts that message.
        if (!checkMessageTypeIsAS4Ping(xpMessage)) {
            return false;
        }
        if (!this.as4PingMessageConverter.isAS4UpdateTestMessage(xpMessage))  {
            return false;
        }
        String as4CertUpdateInitiator = xpMessage.getAgreement().getAS4CertUpdateInitiator();
        // A null initiator in the agreement never matches, so without it the normal keys and
        // certificates are used.
        return (as4CertUpdateInitiator != null && as4CertUpdateInitiator.equals(partner.getInternalId()));
    }

    /**
     * Returns value unless it is null; an empty string is kept.
     */
    private <T> T getValueOrDefault(T value, T defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * Encrypts only when /EncryptMessage has a value; there is no special "unsigned"-style value
     * here. Acks are not treated separately, so the message's own Communication is used for them
     * as well.
     */
    public SOAPMessage encryptMessage(final SOAPMessage originalMessage, final XpMessage xpMessage)
        throws GeneralSecurityException {
        String algorithm = null;
        try {
            String algorithmOption = "/EncryptMessage";
            String keyInfoOption = "/EncryptMessage/KeyInfo";
            String keyEncAlgorithmOption = "/EncryptMessage/KeyEncryption";
            SOAPMessage resultSoapMessage = null;

            Communication communication = xpMessage.getCommunication();
            try {
                algorithm = communication.getPackagingOptionValue("/EncryptMessage");
            } catch (OptionNotFoundException e1) {
                // no message encryption set in agreement
            }

            if (algorithm != null) {
                if (_log.isDebugEnabled()) {
                    _log.debug("Encryption needs to be generated");
                }

                // Defaults apply when the options are absent: key info IssuerAndSerialNumber and
                // key encryption rsa-oaep.
                String keyInfoType = getValueOrDefault(getPackagingOption(communication, keyInfoOption), "IssuerAndSerialNumber");
                String keyEncAlgorithm = getValueOrDefault(getPackagingOption(communication, keyEncAlgorithmOption), "rsa-oaep");

                // The communication partner's profile supplies the Crypto and, for an update test
                // ping that partner initiated, the certificate registered under the update ID.
                CppPartner communicationPartner = _profiles.getProfileForLocalId(xpMessage.getAgreement().getCommunicationPartner().getId(), true);
                X509Certificate certificate;
                String as4CertUpdateID = communication.getAgreement().getAS4CertUpdateID();
                if (isCertificateUpdateRelated(xpMessage, communicationPartner)
                    && AS4CertificateUpdateCertificates.supportsPurpose(communicationPartner, as4CertUpdateID, false)) {
                    certificate = communicationPartner.getX509Certificate(as4CertUpdateID);
                } else {
                    certificate = communication.getPackagingEncryptionCertificate();
                }
                // Neither source gave a certificate. The WS-Security failure raised here is
                // wrapped in GeneralSecurityException by the catch below.
                if (certificate == null) {
                    throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "No receiver certificate found.");
                }
                // The certificate is checked against the key-encryption algorithm before
                // encrypting. A failure ends as GeneralSecurityException like every other error in
                // this method.
                XpWSSecurity.checkCertificateSupportsKeyEncryption(keyEncAlgorithm, certificate);
                resultSoapMessage =
                    this._wsSecurity.encrypt(originalMessage, communicationPartner.getCrypto(), certificate, algorithm, keyInfoType, keyEncAlgorithm);

                String usingInfoText = _certificateUtility
                    .toUsingInfoText(certificate, "(" + AS4_PACKAGE + ") using " + algorithm + ", " + keyEncAlgorithm + ", " + keyInfoType + " and certificate");
                _log.debug("Encrypted Message {}", usingInfoText);
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_ENCRYPTION_ENCRYPTED_OK, xpMessage.getDatabaseId(), usingInfoText);

            } else {
                resultSoapMessage = originalMessage;
            }

            return resultSoapMessage;
        } catch (Exception ex) {
            // Unlike signMessage, the wrapper takes over the cause's message text.
            throw new GeneralSecurityException(ex.getMessage(), ex);
        }
    }

    /**
     * Writes the ack into the message's content folder, points the message at that file and
     * persists the message. Database and JAXB failures are only logged at fatal level and not
     * rethrown.
     */
    public void saveAckToDiskAndUpdateMessage(final XpAcknowledgment ack, final XpMessage xpMessage) {
        try {
            File ackRef = ack.saveToDisk(xpMessage.getCurrentContentReferenceFolder());
            xpMessage.setCurrentContentReference(ackRef);

            this._messageDAO.updateMessage(xpMessage);
        } catch (DbException | JAXBException ex) {
            _log.fatal("Acknowledgment could not be processed due to a {}: {}", ex.getClass().getSimpleName(), ex.getMessage());
        }

    }

    /**
     * Only PartyIds typed uri/URI or untyped are used. A value longer than 19 characters is cut to
     * its first 19, so a 25-character URI keeps 19. A value of 19 characters or fewer is kept as
     * it is; a blank or absent one leaves "unknown".
     */
    private void populateLocalIds(final Node source, final XpMessage xpMessage) {
        String toUrl = "unknown";
        String fromUrl = "unknown";
        final String to = evalXPath(source, USER_MESSAGE_TO_URI);
        final String from = evalXPath(source, USER_MESSAGE_FROM_URI);
        if (StringUtils.isNotBlank(to)) {
            toUrl = StringUtils.left(to, 19);
        }
        if (StringUtils.isNotBlank(from)) {
            fromUrl = StringUtils.left(from, 19);
        }
        // From becomes the sender and To the receiver.
        xpMessage.setSenderLocalId(fromUrl);
        xpMessage.setReceiverLocalId(toUrl);
    }

    /**
     * Writes only the SOAP part to packaging_envelope.xml in the content folder, with an XML
     * declaration and UTF-8 encoding. The attachments are taken out for the write and put back in
     * the finally block, so the message keeps them even when writing fails.
     */
    public void storeEnvelope(final SOAPMessage soapMessage, final XpMessage message) {
        File ebxmlEnvelopeFile = new File(message.getCurrentContentReferenceFolder(), "packaging_envelope.xml");

        try (OutputStream fos = new BufferedOutputStream(Files.newOutputStream(ebxmlEnvelopeFile.toPath()))) {
            // These are standard SAAJ write properties. They stay set on the message after this
            // call.
            soapMessage.setProperty("jakarta.xml.soap.write-xml-declaration", "true");
            soapMessage.setProperty("jakarta.xml.soap.character-set-encoding", "UTF-8");

            // The attachments are copied into a list first because removeAllAttachments drops them
            // from the message. Re-adding them from this list keeps their original order.
            ArrayList<AttachmentPart> attachments = new ArrayList<>();
            Iterator<?> iter = soapMessage.getAttachments();
            while (iter.hasNext()) {
                attachments.add((AttachmentPart)iter.next());
            }

            soapMessage.removeAllAttachments();
            try {
                // saveChanges recomputes the MIME headers for the message without attachments.
                // restoreStartParameter then writes the start parameter back into the Content-Type
                // header before the message is written.
                soapMessage.saveChanges();
                SOAPMessageUtils.restoreStartParameter(soapMessage); // restore start parameter in content-type header

                soapMessage.writeTo(fos);
            } finally {
                for (int i = 0; i < attachments.size(); i++) {
                    soapMessage.addAttachmentPart(attachments.get(i));
                }
                // The same two steps are repeated after re-adding the attachments, so the headers
                // describe the multipart message again.
                soapMessage.saveChanges();
                SOAPMessageUtils.restoreStartParameter(soapMessage);
            }

        } catch (IOException | SOAPException e) {
            _log.error("Could not store envelope. ", e);
        }
    }

    /**
     * Takes the filename parameter of Content-Disposition, MIME-decoded, or otherwise the
     * Content-ID without angle brackets. It then drops a trailing .gz in any case. When a content
     * type is set, it swaps the extension for the one mapped from that type. Example: Content-ID
     * <part1.xml.gz> with type application/xml gives part1.xml.gz, then part1.xml, then part1 plus
     * the mapped extension. A filename parameter that is present but blank is kept, so the
     * Content-ID is used only when the parameter is absent.
     */
    private String determineProcessedOriginalFilename(final AttachmentPart attachmentPart, final XpMessage xpMessage,
        final boolean isCompressed) {
        String processedOriginalFilename = null;
        String[] contentDispositionValues = attachmentPart.getMimeHeader("Content-Disposition");
        if ((contentDispositionValues != null) && (contentDispositionValues.length > 0)) {
            try {
                final ContentDisposition contentDisposition = new ContentDisposition(contentDispositionValues[0]);
                processedOriginalFilename = contentDisposition.getParameter("filename");
                if (StringUtils.isNotBlank(processedOriginalFilename)) {
                    _log.trace("Filename '{}' from content disposition header", processedOriginalFilename);
                    processedOriginalFilename = decodeValue(processedOriginalFilename);
                    _log.trace("Decoded filename '{}", processedOriginalFilename);
                }
            } catch (final ParseException e) {
                // A malformed header is logged and the Content-ID fallback below applies.
                _log.error("Could not get filename from Content-Disposition: {}", String.valueOf(e));
            }
        }

        if (processedOriginalFilename == null) {
            processedOriginalFilename = attachmentPart.getContentId().replace("<", "").replace(">", "");
            _log.trace("Filename '{}' from content id", processedOriginalFilename);
        }

        if (processedOriginalFilename.toLowerCase().endsWith(".gz")) {
            processedOriginalFilename = processedOriginalFilename.substring(0, processedOriginalFilename.length() - ".gz".length());
            _log.trace("Filename '{}' after removing '.gz'", processedOriginalFilename);
        }

        if (xpMessage.getCurrentContentType() != null) {
            processedOriginalFilename = getNameWithoutExtension(processedOriginalFilename) + MimeTypeMapper.getExtension(xpMessage.getCurrentContentType());
            _log.trace("Filename '{}' after adding default file extension", processedOriginalFilename);
        }

        return processedOriginalFilename;
    }

    /**
     * Drops any directory part through File.getName, then everything from the last dot on. So
     * a/b/c.tar.xml gives c.tar, a name without a dot is returned whole, and .hidden gives an
     * empty string.
     */
    private String getNameWithoutExtension(final String file) {
        String fileName = new File(file).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? fileName : fileName.substring(0, dotIndex);
    }

    /**
     * Decodes MIME encoded-words and returns plain text as it is. An unknown charset leaves the
     * raw value and logs the error.
     */
    private String decodeValue(final String value) {
        if (value == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(value);
        } catch (final UnsupportedEncodingException ex) {
            _log.error(ex.getMessage());
            return value;
        }
    }

    /**
     * Writes each PartInfo's attachment to the work folder as "payload" plus an extension taken
     * from the current content type, inflating gzip parts. After each part it detects the message
     * type and persists the message. Parts with the same content type write the same file name,
     * and the current content reference ends up on the last part's file.
     */
    public void storeAttachments(final SOAPMessage soapMessage, final XpMessage xpMessage)
        throws SOAPException, JAXBException, IOException, AS4Exception, DbException {
        // Test messages are converted first. If the converter says the message is not to be
        // queued, it is only persisted and no payload is stored.
        boolean as4TestMessage = isAS4TestMessage(xpMessage);
        if (as4TestMessage) {
            this.as4PingMessageConverter.convertInboundMessage(xpMessage);
            if (!xpMessage.isStoreMessageInQueue()) {
                this._messageDAO.updateMessage(xpMessage);
                return;
            }
        }

        File workfolder = xpMessage.getCurrentContentReferenceFolder();

        Node source = soapMessage.getSOAPPart();

        // Without PayloadInfo, a placeholder file containing <dummy/> is written and registered as
        // the XML content.
        Node payloadNode = evalXPathToNode(source, USER_MESSAGE_PAYLOAD);
        if (payloadNode == null) {
            _log.warn("No content sent. Creating dummy content.");
            File attachmentFile = new File(workfolder, "payload.xml");
            Files.write(attachmentFile.toPath(), "<dummy/>".getBytes());
            xpMessage.setCurrentContentType("application/xml");
            xpMessage.setCurrentContentReference(attachmentFile);

            // Test messages keep the type set by the ping converter, so type detection runs only
            // for other messages.
            if (!as4TestMessage) {
                detectMessageType(xpMessage, null);
            }
            this._messageDAO.updateMessage(xpMessage);
            return;
        }
        JAXBElement<PayloadInfo> payloadInfo = getUnmarshaller().unmarshal(payloadNode, PayloadInfo.class);

        for (PartInfo partInfo : payloadInfo.getValue().getPartInfo()) {
            // Attachments are matched by Content-ID: first the href without its cid: prefix, then
            // that value in angle brackets, since the header may be written either way. Example:
            // cid:abc@host tries abc@host, then <abc@host>.
            String strippedCid = StringUtils.removeStart(partInfo.getHref(), "cid:");
            Iterator<AttachmentPart> parts;
            MimeHeaders header = new MimeHeaders();
            header.addHeader("Content-ID", strippedCid);
            parts = soapMessage.getAttachments(header);
            if (!parts.hasNext()) {
                MimeHeaders header2 = new MimeHeaders();
                header2.addHeader("Content-ID", "<" + strippedCid + ">");
                parts = soapMessage.getAttachments(header2);
            }

            if (parts.hasNext()) {
                // Only the first attachment with a matching Content-ID is used.
                AttachmentPart firstAttachment = parts.next();

                // A MimeType property replaces the current content type. Without one, the type
                // already on the message is kept and decides the file extension.
                String mimeTypeProperty = this.getPartPropertyValue(partInfo, PARTINFO_PROPERTY_MIME_TYPE);
                if (mimeTypeProperty != null) {
                    xpMessage.setCurrentContentType(mimeTypeProperty);
                }

                // Any CompressionType value, whatever its text, marks the part as gzip-compressed.
                boolean isCompressed = this.getPartPropertyValue(partInfo, PARTINFO_PROPERTY_COMPRESSION_TYPE) != null;

                // A filename is derived only when the part does not carry
                // ProcessedOriginalFilename itself. A part that does carry it may have it copied
                // later by copyPayloadPropertiesToXpMessage.
                if (getPartPropertyValue(partInfo, "ProcessedOriginalFilename") == null) {
                    String processedOriginalFilename = determineProcessedOriginalFilename(firstAttachment, xpMessage, isCompressed);
                    xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
                    _log.trace("Set processing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
                }

                File attachmentFile = new File(workfolder, "payload" + MimeTypeMapper.getExtension(xpMessage.getCurrentContentType()));

                // Compression must match the agreement exactly. Compressed content without
                // ExpectCompressedContent, or uncompressed content with it, is rejected with
                // EBMS_0303.
                boolean expectCompressedContent = isExpectCompressedContent(xpMessage.getCommunication());
                if (isCompressed) {
                    // The raw gzip data is first written to a sibling file named like the payload
                    // plus .gz, and then inflated into the payload file.
                    File compressedFile = new File(workfolder, attachmentFile.getName() + ".gz");
                    if (!expectCompressedContent) {
                        throw new AS4Exception(AS4Error.EBMS_0303,
                            "(" + AS4_PACKAGE + ") Compression is not expected, but the content is compressed.");
                    }
                    try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(compressedFile.toPath()))) {
                        firstAttachment.getDataHandler().writeTo(os);
                    }
                    try (InputStream fis = new GZIPInputStream(new BufferedInputStream(Files.newInputStream(compressedFile.toPath())));
                        OutputStream fos = new BufferedOutputStream(Files.newOutputStream(attachmentFile.toPath()))) {
                        fis.transferTo(fos);
                    }
                    // Both sizes are measured after the streams are closed, so the log shows the
                    // final sizes, for example "1200 bytes -> 5400 bytes".
                    long before = compressedFile.length();
                    long after = attachmentFile.length();
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_DECOMPRESSED, xpMessage.getDatabaseId(), "(" + AS4_PACKAGE + ") " + before + " bytes -> " + after + " bytes");
                } else {
                    if (expectCompressedContent) {
                        throw new AS4Exception(AS4Error.EBMS_0303,
                            "(" + AS4_PACKAGE + ") Compression is expected, but the content is not compressed.");
                    }
                    try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(attachmentFile.toPath()))) {
                        firstAttachment.getDataHandler().writeTo(os);
                    }
                }

                // The message points at the file just written before type detection runs and the
                // message is persisted.
                xpMessage.setCurrentContentReference(attachmentFile);

                if (!as4TestMessage) {
                    detectMessageType(xpMessage, partInfo);
                }
                this._messageDAO.updateMessage(xpMessage);

            } else {
                // An href with no matching attachment aborts with EBMS_0011. Parts handled before
                // it have already been written and persisted.
                throw new AS4Exception(AS4Error.EBMS_0011, "Attachment with " + partInfo.getHref() + " was not found in the mime structure.");
            }
        }
    }

    /**
     * Chooses the message type from the service and action directives. The two path-switch actions
     * map to fixed schemas; the certificate update service maps to a request, response or
     * exception type; anything else is recognized from the part's properties and Schema element.
     * Part properties are copied into directives in every branch except certificate update.
     */
    private void detectMessageType(XpMessage xpMessage, PartInfo partInfo) {
        String service = xpMessage.getProcessingDirectives().get("service");
        String action = xpMessage.getProcessingDirectives().get("action");

        SchemaData schema;

        if (AS4_BDEW_SERVICE.equals(service) && AS4_BDEW_ACTION_REQUEST_SWITCH.equals(action)) {
            // Set, type and version are fixed constants here, so the result depends only on the
            // schemata configuration.
            schema = _schemataConfig.getSchemaBySetTypeVersion(AS4_BDEW_SCHEMASET, AS4_BDEW_REQUEST_SWITCH, AS4_BDEW_SCHEMASET_VERSION);
            this.setSchemaData(xpMessage, schema);
            copyPayloadPropertiesToXpMessage(partInfo, xpMessage);

        } else if (AS4_BDEW_SERVICE.equals(service) && AS4_BDEW_ACTION_CONFIRM_SWITCH.equals(action)) {
            schema = _schemataConfig.getSchemaBySetTypeVersion(AS4_BDEW_SCHEMASET, AS4_BDEW_CONFIRM_SWITCH, AS4_BDEW_SCHEMASET_VERSION);
            this.setSchemaData(xpMessage, schema);
            copyPayloadPropertiesToXpMessage(partInfo, xpMessage);

        } else if ("http://docs.oasis-open.org/ebcore/ns/CertificateUpdate/v1.0".equals(service)) {
            // Any other action under this service leaves the message type unset and copies no part
            // properties.
            if ("UpdateCertificate".equals(action)) {
                this.as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateRequest(xpMessage);

            } else if ("ConfirmCertificateUpdate".equals(action)) {
                this.as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateResponse(xpMessage);

            } else if ("RejectCertificateUpdate".equals(action)) {
                this.as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateException(xpMessage);
            }

        } else {
            recognizeMessageType(partInfo, xpMessage);
            copyPayloadPropertiesToXpMessage(partInfo, xpMessage);
        }
    }

    /**
     * @return true if AS4 test message, false otherwise
     */
    boolean isAS4TestMessage(final XpMessage xpMessage) {
        String service = xpMessage.getProcessingDirective("service");
        String action = xpMessage.getProcessingDirective("action");

        // The test action must come with either the ebMS core service URI or the second service
        // URI given here. All three strings are compared exactly.
        return "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/test".equals(action) && ("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/service"
            .equals(service) || "https://www.bdew.de/as4/communication/services/FP".equals(service));
    }

    /**
     * Copies the part properties into processing directives that are not yet set.
     */
    private void copyPayloadPropertiesToXpMessage(final PartInfo partInfo, final XpMessage xpMessage) {
        if (partInfo == null) {
            return;
        }
        final PartProperties partProperties = partInfo.getPartProperties();
        if (partProperties == null) {
            return;
        }
        // A blank directive counts as not set. For example, a part property MimeType=text/xml is
        // copied only if the MimeType directive is missing or blank, so values already on the
        // message win.
        partProperties.getProperty().forEach(property -> {
            String currentProcessingDirective = xpMessage.getProcessingDirective(property.getName());
            if (StringUtils.isBlank(currentProcessingDirective)) {
                xpMessage.setProcessingDirective(property.getName(), property.getValue());
            }
        });
    }

    /**
     * Tries the EDIGASDocumentType part property against the schemata configuration first. If that
     * yields nothing or is ambiguous, it falls back to the Schema element's location, which sets
     * only the schema location and leaves set, type and version untouched. The location "BINARY"
     * is ignored.
     */
    private void recognizeMessageType(final PartInfo partInfo, final XpMessage xpMessage) {
        final String edigasDocTypeProperty = getPartPropertyValue(partInfo, PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE);
        SchemaData schemaData = null;
        if (edigasDocTypeProperty != null) {
            if (_log.isDebugEnabled()) {
                _log.debug("Found {} with value '{}'.", PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE, edigasDocTypeProperty);
            }
            try {
                schemaData = _schemataConfig.fetchSchemaDataFromContentProperty(PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE, edigasDocTypeProperty);
            } catch (MultipleSchemaSetFoundException e) {
                _log.warn("Could not identify MessageType for received {} with value '{}': {}", PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE,
                    edigasDocTypeProperty, e.getMessage());
            }
        }
        if (schemaData == null) {
            final Schema schemaElement = partInfo.getSchema();
            if ((schemaElement != null)) {
                String schemaLocation = schemaElement.getLocation();
                if (StringUtils.isNotBlank(schemaLocation)) {
                    _log.info("Found schema location in the AS4 envelope: {}.", schemaLocation);
                    if ("BINARY".equals(schemaLocation)) {
                        _log.info("Ignored schemaLocation '{}'.", "BINARY");
                    } else {
                        xpMessage.setSchemaLocation(schemaLocation);
                    }
                }
            }
        } else {
            this.setSchemaData(xpMessage, schemaData);
        }
    }

    /**
     * The schema's name becomes the message's schema location; set, type and version are copied
     * one to one.
     */
    private void setSchemaData(final XpMessage xpMessage, SchemaData schemaData) {
        if (_log.isDebugEnabled()) {
            _log.debug("Recognized MessageType: {}", schemaData.toString());
        }

        xpMessage.setSchemaLocation(schemaData.getName());
        xpMessage.setSchemaSet(schemaData.getSchemaSetName());
        xpMessage.setMessageType(schemaData.getMessageType());
        xpMessage.setMessageVersion(schemaData.getMessageVersion());
    }

    /**
     * Returns the value of the first property whose name matches exactly and case-sensitively.
     * Returns null when there are no part properties, when nothing matches, or when the match has
     * a null value.
     */
    private String getPartPropertyValue(final PartInfo partInfo, final String propertyName) {
        final PartProperties partProperties = partInfo.getPartProperties();
        if (partProperties == null) {
            return null;
        }
        Property property = (Property)CollectionUtils.find(partProperties.getProperty(), object -> {
            if (object instanceof Property prop) {
                return propertyName.equals(prop.getName());
            }
            return false;
        });
        return property == null ? null : property.getValue();
    }

    /**
     * A new Unmarshaller for each read, because JAXB unmarshallers are not thread-safe while the
     * context is shared.
     */
    private Unmarshaller getUnmarshaller() throws JAXBException {
        return _as4JAXBContext.createUnmarshaller();
    }

    /**
     * Catches every exception, not only XPath errors, and turns each of them into null after
     * logging.
     */
    private String evaluateXPath(final Object item, final String expression) {
        if (item == null) {
            return null;
        }

        if (StringUtils.isBlank(expression)) {
            return null;
        }

        try {
            final XPath xPath = createXPath();
            return (String)xPath.evaluate(expression, item, XPathConstants.STRING);
        } catch (final Exception ex) {
            _log.error("xpath problem " + ex);
        }
        return null;
    }

    /**
     * Unlike the other helpers, this passes XPathExpressionException on to the caller. A null
     * source gives null, not an empty node list.
     */
    public NodeList evalXPathToNodeList(final Node source, final String expression) throws XPathExpressionException {
        if (source == null) {
            return null;
        }

        return (NodeList)createXPath().evaluate(expression, source, XPathConstants.NODESET);
    }

    /**
     * Records the certificates observed in a verified message in its agreement, but only when this changes the agreement's
     * records; messages of an agreement with a certificate update ID are skipped. After a stored update the records are copied
     * into the cached agreement of the message. Failures are only logged as a warning.
     */
    private void recordObservedCertificates(final XpMessage xpMessage, final CppPartner ownPartner,
        final X509Certificate encCertificate, final CppPartner communicationPartner, final X509Certificate signCertificate) {
        Agreement cached = xpMessage.getAgreement();
        if ((cached == null) || (cached.getAS4CertUpdateID() != null)) {
            return;
        }
        try {
            // Null when the message has no timestamp; passed on to every record helper.
            Instant messageCreated = xpMessage.getMessageTimestamp() == null ? null : xpMessage.getMessageTimestamp().toInstant();
            if (!AS4CertificateUpdateCertificates.changesRecords(cached, ownPartner, encCertificate, communicationPartner, signCertificate, messageCreated)) {
                return;
            }
            // Keeps the agreement handed to the lambda so that, when updateAgreement returns true,
            // its records can be copied into the cached agreement.
            AtomicReference<Agreement> stored = new AtomicReference<>();
            if (this._agreements.updateAgreement(cached.getId(), agreement -> {
                stored.set(agreement);
                boolean encryption = AS4CertificateUpdateCertificates.recordObservedOwnEncryptionCertificate(agreement, ownPartner, encCertificate, messageCreated);
                boolean signing = AS4CertificateUpdateCertificates.recordObservedPartnerSigningCertificate(agreement, communicationPartner, signCertificate, messageCreated);
                // The non-short-circuit | makes both record calls run even when the first one
                // already changed something.
                return encryption | signing;
            })) {
                Agreement records = stored.get();
                AS4CertificateUpdateCertificates.copyRecords(records, cached);
                _log.info(
                    "Agreement {} now records certificate {} as the X25519 certificate the communication partner encrypts to and {} as the Ed25519 certificate it signs with",
                    cached.getId(), records.getAS4OwnEncryptionCertID(), records.getAS4PartnerSigningCertID());
            }
        } catch (Exception e) {
            _log.warn("Could not record the certificates of message {} in agreement {}", xpMessage.getDatabaseId(), cached.getId(), e);
        }
    }

    /**
     * Runs WS-Security processing with the own and the partner Crypto, then compares encryption
     * and signature with what the agreement expects. A check fails when something expected is
     * missing, when a different algorithm was used, or when security is present but not expected.
     * Acks expect no encryption, so an encrypted ack is rejected.
     */
    public SOAPMessage processSecurityHeaders(final SOAPMessage soapMessage, final XpMessage xpMessage,
        final List<InputStream> openedInputStreams) throws AS4Exception {
        String signAlgorithm = null;
        String encAlgorithm = null;
        X509Certificate decryptionCertificate = null;
        X509Certificate verifiedSignCertificate = null;
        CppPartner ownPartner = null;
        CppPartner communicationPartner = null;
        XpWSSecurity.SecurityResult securityResult = null;
        String type = "Message";

        try {
            if (xpMessage.isAck()) {
                type = "Acknowledgment";
                // Acks are checked against ExpectReceipt of the Communication looked up with the
                // receiver local ID first and the sender second. "unsigned" means no signature is
                // expected.
                signAlgorithm = getPackagingOption(xpMessage.getAgreement().getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId()),
                    "/ExpectReceipt");
                if ("unsigned".equals(signAlgorithm)) {
                    signAlgorithm = null;
                }
            } else {
                signAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/ExpectSignedMessage");
                encAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/ExpectEncryptedMessage");
            }

            // Profiles are found by local ID: the receiver is this side and the sender is the
            // partner.
            ownPartner = _profiles.getProfileForLocalId(xpMessage.getReceiverLocalId(), true);
            communicationPartner = _profiles.getProfileForLocalId(xpMessage.getSenderLocalId(), true);

            securityResult = _wsSecurity.processSecurityHeaders(ownPartner.getCrypto(), communicationPartner.getCrypto(), soapMessage, openedInputStreams);
        } catch (final WSSecurityException e) {
            // WS-Security error codes map to ebMS errors: decryption failure to EBMS_0102,
            // signature or check failure to EBMS_0101, and any other code to EBMS_0003.
            // Non-WS-Security exceptions become EBMS_0004 below.
            switch (e.getErrorCode()) {
                case FAILED_ENCRYPTION:
                    throw new AS4Exception(AS4Error.EBMS_0102, e.getMessage(), e);
                case FAILED_SIGNATURE:
                    throw new AS4Exception(AS4Error.EBMS_0101, e.getMessage(), e);
                case FAILED_CHECK:
                    throw new AS4Exception(AS4Error.EBMS_0101, e.getMessage(), e);
                default:
                    throw new AS4Exception(AS4Error.EBMS_0003, e.getMessage(), e);
            }
        } catch (final Exception e) {
            _log.error("security headers could not be processed: {}", e.toString());
            throw new AS4Exception(AS4Error.EBMS_0004, e.getMessage(), e);
        }

        String usedEncAlgorithm = securityResult.getEncAlgorithm();
        // An expected algorithm that is null or empty means encryption is not expected.
        if (!(encAlgorithm == null || encAlgorithm.isEmpty())) {
            // With no attachments there is nothing to decrypt, so expected encryption is not
            // enforced.
            if (soapMessage.countAttachments() == 0) {
                _log.warn("No content was sent. Ignoring encryption check.");
            } else {
                if (usedEncAlgorithm == null) {
                    String errorMsg = "(" + AS4_PACKAGE + ") " + type + " should be encrypted, but is not encrypted.";
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_DECRYPT_ERROR, xpMessage.getDatabaseId(), errorMsg);
                    throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
                } else if (!encAlgorithm.equals(usedEncAlgorithm)) {
                    String errorMsg = "(" + AS4_PACKAGE + ") " + type + " is encrypted with the algorithm " + usedEncAlgorithm + " instead of " + encAlgorithm + ".";
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_DECRYPT_ERROR, xpMessage.getDatabaseId(), errorMsg);
                    throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
                }
                _log.debug("Decryption OK");

                // The certificate check and the success log run only when the result names a
                // decryption certificate. Otherwise decryption passes without them, and no
                // encryption certificate reaches recordObservedCertificates.
                X509Certificate encCertificate = securityResult.getEncCertificate();
                if (encCertificate != null) {
                    try {
                        this._cryptoManager.checkCertificateForDecryption(encCertificate, xpMessage);
                    } catch (GeneralSecurityException e) {
                        this._messengerLog.log2db(LogMessageDAO.LOG_MSG_DECRYPT_ERROR, xpMessage.getDatabaseId(), e.getMessage());
                        throw new AS4Exception(AS4Error.EBMS_0102, e.getMessage(), e);
                    }

                    String keyInfoType = (securityResult.getEncKeyInfoType() != null) ? securityResult.getEncKeyInfoType() : "[no KeyInfoType found]";
                    String keyEncAlgorithmPart = (securityResult.getKeyEncAlgorithm() != null) ? securityResult.getKeyEncAlgorithm() + ", " : "";
                    String usingInfoText = _certificateUtility
                        .toUsingInfoText(encCertificate, "(" + AS4_PACKAGE + ") using " + usedEncAlgorithm + ", " + keyEncAlgorithmPart + keyInfoType + " and certificate");

                    // A missing key info type is logged as a warning instead of at debug level.
                    if (securityResult.getEncKeyInfoType() == null) {
                        _log.warn("Decrypted Message {}", usingInfoText);
                    } else {
                        if (_log.isDebugEnabled()) {
                            _log.debug("Decrypted Message {}", usingInfoText);
                        }
                    }
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_ENCRYPTION_DECRYPTED_OK, xpMessage.getDatabaseId(), usingInfoText);
                    decryptionCertificate = encCertificate;
                }
            }
        } else if (usedEncAlgorithm != null) {
            String errorMsg = "(" + AS4_PACKAGE + ") " + type + " is encrypted, but decryption is disabled in agreement.";
            this._messengerLog.log2db(LogMessageDAO.LOG_MSG_DECRYPT_ERROR, xpMessage.getDatabaseId(), errorMsg);
            throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
        }

        String usedSignAlgorithm = securityResult.getSignAlgorithm();
        // The same three-way check as for encryption. Unlike encryption, a missing signature is
        // rejected even when there are no attachments.
        if (!(signAlgorithm == null || signAlgorithm.isEmpty())) {
            if (usedSignAlgorithm == null) {
                String errorMsg = "(" + AS4_PACKAGE + ") " + type + " should be signed, but is not signed.";
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_SIGNATURE_ERROR, xpMessage.getDatabaseId(), errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
            } else if (!signAlgorithm.equals(usedSignAlgorithm)) {
                String errorMsg = "(" + AS4_PACKAGE + ") " + type + " is signed with the algorithm " + usedSignAlgorithm + " instead of " + signAlgorithm + ".";
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_SIGNATURE_ERROR, xpMessage.getDatabaseId(), errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
            }
            _log.debug("Signature ok");
            X509Certificate signCertificate = securityResult.getSignCertificate();
            // A null certificate is only logged. verifiedSignCertificate then stays null, so no
            // certificates are recorded for this message.
            if (signCertificate != null) {

                try {
                    this._cryptoManager.checkCertificateForVerification(signCertificate, xpMessage);
                } catch (GeneralSecurityException e) {
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_SIGNATURE_ERROR, xpMessage.getDatabaseId(), e.getMessage());
                    throw new AS4Exception(AS4Error.EBMS_0101, e.getMessage(), e);
                }
                verifiedSignCertificate = signCertificate;

                String keyInfoType = securityResult.getSignKeyInfoType();
                String usingInfoText =
                    _certificateUtility.toUsingInfoText(signCertificate, "(" + AS4_PACKAGE + ") using " + usedSignAlgorithm + ", " + keyInfoType + " and certificate");
                if (_log.isDebugEnabled()) {
                    _log.debug("Verified Signature {}", usingInfoText);
                }
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_VERIFIED_OK, xpMessage.getDatabaseId(), usingInfoText);

            } else {
                _log.error("sign certificate is NULL");
            }

        } else if (usedSignAlgorithm != null) {
            String errorMsg = "(" + AS4_PACKAGE + ") " + type + " is signed, but signing is disabled in agreement.";
            this._messengerLog.log2db(LogMessageDAO.LOG_MSG_SIGNATURE_ERROR, xpMessage.getDatabaseId(), errorMsg);
            throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
        }

        // Only user messages with a verified signing certificate update the agreement's records.
        // The decryption certificate may still be null here.
        if ((verifiedSignCertificate != null) && !xpMessage.isAck()) {
            recordObservedCertificates(xpMessage, ownPartner, decryptionCertificate, communicationPartner, verifiedSignCertificate);
        }

        // Returns the message produced by security processing, not the input message.
        return securityResult.getSoapMessage();
    }

    /**
     * Only the factory call is synchronized; each new XPath is used only by the caller that
     * created it.
     */
    private XPath createXPath() {
        final XPath xPath;
        synchronized (xPathFactory) {
            xPath = xPathFactory.newXPath();
        }
        xPath.setNamespaceContext(_namespaceContext);
        return xPath;
    }

    /**
     * When a property name repeats, the last value is kept.
     */
    private Map<String, String> messagePropertiesToHashMap(final List<Property> properties) {
        Map<String, String> result = new HashMap<>();
        for (Property property : properties) {
            result.put(property.getName(), property.getValue());
        }
        return result;
    }

    /**
     * PartyIds are keyed by their type, so two ids of the same type keep only the last value.
     */
    private Map<String, String> toHashMap(final List<PartyId> partyIds) {
        final Map<String, String> result = new HashMap<>();
        for (PartyId partyId : partyIds) {
            result.put(partyId.getType(), partyId.getValue());
        }
        return result;
    }

    /**
     * Matches only a PING of set callalor, version 2.1, with exact case-sensitive strings. A match
     * also converts the message with convertOutboundMessage before returning true, on every call.
     */
    public boolean checkMessageTypeIsAS4Ping(final XpMessage xpMessage) {
        if ("PING".equals(xpMessage.getMessageType()) && "callalor".equals(xpMessage.getSchemaSet()) && "2.1".equals(xpMessage.getMessageVersion())) {
            this.as4PingMessageConverter.convertOutboundMessage(xpMessage);
            return true;
        }

        return false;
    }

    /**
     * Checks that an AS4 message using elliptic curve signature or key encryption algorithms is covered by the
     * AS4-EllipticCurve licence option.
     *
     * @throws AS4Exception EBMS_0008 if the message uses one of these algorithms, but the AS4-EllipticCurve option is not enabled
     */
    public void isCoveredByLicence(XpMessage xpMessage) throws AS4Exception {
        // Only messages with packaging "AS4" are checked. When the activation lookup fails, the
        // error is logged and no exception is thrown, so the message is not rejected.
        if ("AS4".equals(xpMessage.getMessagePackaging())) {
            try {
                if (!_activationProvider.isAS4EllipticCurveEnabled() && usesEllipticCurve(xpMessage)) {
                    throw new AS4Exception(AS4Error.EBMS_0008, "AS4 EllipticCurve option isn't covered by current license");
                }
            } catch (ActivationException e) {
                _log.error("Can't check AS4-EllipticCurve license option", e);
            }
        }
    }

    /**
     * Checks the outbound signing, expected signing and outbound key-encryption options of the
     * message's own Communication. A lookup that fails yields null, which never counts as
     * elliptic.
     */
    private boolean usesEllipticCurve(XpMessage xpMessage) {
        // signature creation
        String signAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/SignMessage");
        if (usesEllipticCurveSignature(signAlgorithm)) {
            return true;
        }
        // expected signature
        signAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/ExpectSignedMessage");
        if (usesEllipticCurveSignature(signAlgorithm)) {
            return true;
        }
        // key encryption for outbound encryption
        String keyEncryptionAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/EncryptMessage/KeyEncryption");
        return (keyEncryptionAlgorithm != null) && ELLIPTIC_CURVE_KEY_ENCRYPTION_ALGORITHMS.contains(keyEncryptionAlgorithm);
    }

    /**
     * Matches four exact names; any other value, including null, gives false.
     */
    private boolean usesEllipticCurveSignature(String signAlgorithm) {
        return "ecdsa-sha1".equals(signAlgorithm)
            || "ecdsa-sha256".equals(signAlgorithm)
            || "ecdsa-sha512".equals(signAlgorithm)
            || "eddsa-ed25519".equals(signAlgorithm);
    }
}
