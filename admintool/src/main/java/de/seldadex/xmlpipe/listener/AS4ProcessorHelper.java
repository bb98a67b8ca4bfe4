/*
 * Reads and writes ebMS3/AS4 SOAP messages for the messenger. XPath and JAXB pull party IDs,
 * message properties, signals and collaboration data out of the envelope into an XpMessage.
 * Packaging options on the message's ICommunication decide whether to sign, encrypt, send or
 * expect receipts, and accept compressed payloads. On the inbound side, processSecurityHeaders
 * checks that the signature and encryption actually found match what the agreement demands, while
 * storeEnvelope and storeAttachments write the envelope and payloads into the message's current
 * content folder and update the database row. On the outbound side, signMessage and encryptMessage
 * apply WS-Security; for certificate-update ping tests they use the update certificate instead of
 * the configured one.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.MultipleSchemaSetFoundException;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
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
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.packaging.AS4Error;
import de.seldadex.xmlpipe.messenger.packaging.AS4PingMessageConverter;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICryptoManager;
import de.seldadex.xmlpipe.security.ISecurityResult;
import de.seldadex.xmlpipe.security.IWSSecurity;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.soap.ebxml.DateTime;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.NamespaceContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AS4ProcessorHelper implements IAS4ProcessorHelper {
    /**
     * One factory serves all instances. It is touched only inside createXPath under a lock, and
     * each evaluation gets its own XPath object.
     */
    private static final XPathFactory XPATH_FACTORY;

    static {
        XPATH_FACTORY = XPathFactory.newInstance();
    }

    /**
     * Compared with equalsIgnoreCase, so a TestFlag of "TRUE" or "True" also marks a test message.
     */
    private static final String TRUE = "true";

    private static final Log _log = new Log("Messenger.AS4ProcessorHelper");

    /**
     * Set on every XPath created here. It must resolve the S12 and eb3 prefixes that each
     * expression in this class uses; otherwise evaluation fails and callers get null, false or an
     * exception.
     */
    private final NamespaceContext _namespaceContext;

    /**
     * Supplies a fresh Unmarshaller for every JAXB read of the To, From, MessageProperties,
     * SignalMessage and PayloadInfo fragments.
     */
    private final JAXBContext _as4JAXBContext;

    private final IClusterControl _clusterControl;

    private final IMessageDAO _messageDAO;

    private final IMessengerLog _messengerLog;

    private final ICryptoManager _cryptoManager;

    private final IWSSecurity _wsSecurity;

    private final ISchemataConfig _schemataConfig;

    private final CertificateUtility _certificateUtility;

    /**
     * Used in two ways: to recognise certificate-update test pings when choosing sign and
     * encryption certificates, and to convert ping messages inbound and outbound.
     */
    private final AS4PingMessageConverter as4PingMessageConverter;

    private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;

    public AS4ProcessorHelper(NamespaceContext namespaceContext,
                              JAXBContext as4JAXBContext,
                              IClusterControl clusterControl,
                              IMessageDAO messageDAO,
                              IMessengerLog messengerLog,
                              ICryptoManager cryptoManager,
                              IWSSecurity wsSecurity,
                              ISchemataConfig schemataConfig,
                              CertificateUtility certificateUtility,
                              AS4PingMessageConverter as4PingMessageConverter,
                              AS4CertificateUpdateUtility as4CertificateUpdateUtility) {
        // The helper keeps no per-message state; every method receives its source or message as a
        // parameter.
        _namespaceContext = namespaceContext;
        _as4JAXBContext = as4JAXBContext;
        _clusterControl = clusterControl;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _cryptoManager = cryptoManager;
        _wsSecurity = wsSecurity;
        _schemataConfig = schemataConfig;
        _certificateUtility = certificateUtility;
        this.as4PingMessageConverter = as4PingMessageConverter;
        this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
    }


    @Override
    public String evalXPath(Source source, String xpath) {
        // Only a DOMSource can be searched. A null or any other Source kind yields null rather
        // than an error, and XPath failures inside evaluateXPath also give null.
        if (source == null) return null;
        Node node = null;
        if (source instanceof DOMSource) {
            node = ((DOMSource) source).getNode();
            return evaluateXPath(node, xpath);
        }
        return null;
    }

    @Override
    public Node evalXPathToNode(Source source, String xpath) {
        if (source == null) return null;
        Node node = null;
        if (source instanceof DOMSource) {
            node = ((DOMSource) source).getNode();
            XPath xPath = createXPath();
            try {
                // Returns the first matching node in document order, or null when nothing matches.
                // A bad expression is logged and also returns null.
                return (Node) xPath.evaluate(xpath, node, XPathConstants.NODE);
            } catch (XPathExpressionException ex) {
                _log.error(null, "xpath problem " + ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Overload for a parsed Document. Unlike the Source variant, it also returns null for a blank
     * expression.
     */
    public Node evalXPathToNode(Document document, String xpath) {
        if (document == null) return null;
        if (StringUtils.isBlank(xpath)) return null;
        XPath xPath = createXPath();
        try {
            return (Node) xPath.evaluate(xpath, document, XPathConstants.NODE);
        } catch (XPathExpressionException ex) {
            _log.error(null, "xpath problem " + ex);
            return null;
        }
    }


    @Override
    public Map<String, String> getToPartyIds(Source source) throws AS4Exception {
        try {
            // A missing To element, a non-DOM source and a JAXB failure all end at the EBMS_0009
            // exception below, so callers never get null back.
            Node partyIdNode = evalXPathToNode(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PartyInfo/eb3:To");
            if (partyIdNode != null) {
                JAXBElement<To> to =
                        (JAXBElement<To>) getUnmarshaller().unmarshal(partyIdNode, To.class);
                // Keyed by the PartyId type attribute. Two IDs of the same type keep only the
                // later one, e.g. types uri, uri with values A, B give {uri=B}.
                return toHashMap(to.getValue().getPartyId());
            }
        } catch (JAXBException ex) {
            _log.error(null, "JAXB problem with PartyInfo/To unmarshalling " + ex);
        }
        throw new AS4Exception(AS4Error.EBMS_0009, "PartyInfo/To  format invalid");
    }

    @Override
    public Map<String, String> getFromPartyIds(Source source) throws AS4Exception {
        try {
            // Same lookup as getToPartyIds for the sender side; any failure likewise falls through
            // to EBMS_0009.
            Node partyIdNode = evalXPathToNode(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PartyInfo/eb3:From");
            if (partyIdNode != null) {
                JAXBElement<From> from =
                        (JAXBElement<From>) getUnmarshaller().unmarshal(partyIdNode, From.class);
                return toHashMap(from.getValue().getPartyId());
            }
        } catch (JAXBException ex) {
            _log.error(null, "JAXB problem with PartyInfo/To unmarshalling " + ex);
        }
        throw new AS4Exception(AS4Error.EBMS_0009, "PartyInfo/From  format invalid");
    }


    @Override
    public Map<String, String> getMessageProperties(Source source) throws AS4Exception {
        try {
            // An absent MessageProperties element is accepted and gives an empty map, while a
            // present but unparseable one raises EBMS_0009.
            Node messageProperties = evalXPathToNode(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:MessageProperties");
            if (messageProperties != null) {
                JAXBElement<MessageProperties> from =
                        (JAXBElement<MessageProperties>) getUnmarshaller().unmarshal(messageProperties, MessageProperties.class);
                // Duplicate property names keep the last value, since each property is put in
                // order into one HashMap.
                return messagePropertiesToHashMap(from.getValue().getProperty());
            }
        } catch (JAXBException ex) {
            _log.error(null, "MessageProperties format invalid " + ex);
            throw new AS4Exception(AS4Error.EBMS_0009, "MessageProperties format invalid");
        }
        // Every path returns a HashMap, which createUserMessage relies on when it casts the
        // result.
        return new HashMap<>();
    }

    @Override
    public Date evalXPathDate(Source source, String userMessageTimestamp) {
        String timestamp = null;
        try {
            // The XPath string value goes to DateTime.parseDate. A ParseException becomes an
            // unchecked IllegalArgumentException carrying the raw text.
            timestamp = evalXPath(source, userMessageTimestamp);
            return DateTime.parseDate(timestamp);
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid timestamp format " + timestamp);
        }
    }

    @Override
    public boolean isSyncResponse(ICommunication communication) {
        // The option value is parsed with Boolean.valueOf, so only a case-insensitive "true"
        // enables synchronous replies; a missing option counts as false.
        return isOptionActivated(communication, "/SendReceipt/SyncReply");
    }

    @Override
    public boolean isDuplicateElimination(ICommunication communication) {
        return isOptionActivated(communication, "/DuplicateElimination");
    }

    private boolean isExpectCompressedContent(ICommunication communication) {
        return isOptionActivated(communication, "/ExpectCompressedContent");
    }

    @Override
    public boolean isSendReceipt(ICommunication communication) {
        // Unlike the boolean flags, any non-null value of /SendReceipt, even "false", means a
        // receipt is sent.
        return getPackagingOption(communication, "/SendReceipt") != null;
    }

    private boolean isOptionActivated(ICommunication communication, String optionString) {
        // Boolean.valueOf(null) is false, so a missing option and a failed lookup both read as
        // disabled.
        return Boolean.valueOf(getPackagingOption(communication, optionString));
    }

    private String getPackagingOption(ICommunication communication, String optionString) {
        try {
            // A missing option returns null without logging. Any other failure is logged and also
            // returns null, so callers see both cases the same way.
            Option option = communication.getPackagingOption(optionString);
            return option.getValue();
        } catch (OptionNotFoundException e) {
        } catch (Exception ex) {
            _log.error(null, ex.getMessage());
        }
        return null;
    }

    @Override
    public boolean containsUserMessages(Source source) {
        NodeList result;
        try {
            // Null from evalXPathToNodeList means the source is not a DOMSource. That case and an
            // XPath error both count as "no user message".
            result = evalXPathToNodeList(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage");
            if (result == null) return false;
            return result.getLength() > 0;
        } catch (XPathExpressionException e) {
            return false;
        }
    }

    @Override
    public boolean containsSignals(Source source) {
        try {
            NodeList result = evalXPathToNodeList(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:SignalMessage");
            if (result == null) return false;
            return result.getLength() > 0;
        } catch (XPathExpressionException e) {
            return false;
        }
    }

    @Override
    public List<SignalMessage> getSignals(Source source) {
        List<SignalMessage> signals = new ArrayList<SignalMessage>();
        try {
            NodeList result = evalXPathToNodeList(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:SignalMessage");
            // Each SignalMessage element is unmarshalled in document order. If any one fails, the
            // partial list is dropped and an empty list is returned.
            if (result == null || result.getLength() == 0) return Collections.emptyList();
            for (int i = 0; i < result.getLength(); i++) {
                Node node = result.item(i);
                JAXBElement<SignalMessage> message =
                        (JAXBElement<SignalMessage>) getUnmarshaller().unmarshal(node, SignalMessage.class);
                signals.add(message.getValue());
            }
            return signals;
        } catch (XPathExpressionException e) {
            _log.error(null, "xpath problem " + e);
        } catch (JAXBException e) {
            _log.error(null, "xpath problem " + e);
        }
        return Collections.emptyList();
    }


    @Override
    public XpMessage createUserMessage(Source source)
            throws AS4Exception {
        // Each field is read on its own, and a missing element just yields whatever evalXPath
        // returns. Only malformed MessageProperties or the timestamp parse can abort creation
        // here.
        String action = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:Action");
        String service = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:Service");
        String serviceType = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:Service/@type");
        String agreementRef = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:AgreementRef");
        String agreementRefType = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:AgreementRef/@type");
        String messageId = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:MessageInfo/eb3:MessageId");
        String conversationId = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:CollaborationInfo/eb3:ConversationId");
        // The AS4 properties are installed as processing directives before TestFlag is read from
        // them and before service, action and agreement values are added.
        HashMap<String, String> messageProperties = (HashMap<String, String>) getMessageProperties(source);
        Date messageTimestamp = evalXPathDate(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:MessageInfo/eb3:Timestamp");

        XpMessage xpMessage = new XpMessage();
        xpMessage.setMessageId(messageId);
        xpMessage.setConversationId(conversationId);
        xpMessage.setProcessingDirectives(messageProperties);
        xpMessage.setMessagePackaging("AS4");
        xpMessage.setInboundMessage(true);
        xpMessage.setMessageTimestamp(messageTimestamp);
        // Records the ID of the cluster node that received the message.
        xpMessage.setMessengerId(_clusterControl.getClusterId());

        String flag = xpMessage.getProcessingDirective("TestFlag");
        if (TRUE.equalsIgnoreCase(flag)) {
            xpMessage.setTestMessage(true);
        }

        // set service related processing directives
        xpMessage.setProcessingDirective("service", service);
        // Service and action are always set, while the type and agreement values are added only
        // when evalXPath returned non-null.
        if (serviceType != null)
            xpMessage.setProcessingDirective("servicetype", serviceType);
        xpMessage.setProcessingDirective("action", action);
        if (agreementRef != null)
            xpMessage.setProcessingDirective("agreementRef", agreementRef);
        if (agreementRefType != null) xpMessage.setProcessingDirective(
                "agreementRefType", agreementRefType);
        // Sets the sender and receiver local IDs. processSecurityHeaders and signMessage use them
        // for acknowledgments to look up the communication with the two parties swapped.
        populateLocalIds(source, xpMessage);

        return xpMessage;
    }


    @Override
    public SOAPMessage signMessage(SOAPMessage originalMessage, XpMessage xpMessage)
            throws GeneralSecurityException {
        try {
            SOAPMessage resultSoapMessage = null;

            // parameters
            String algorithmOptionPath = "/SignMessage";
            String keyInfoOption = "/SignMessage/KeyInfo";
            SignCertInfo signCertInfo;

            ICommunication communication = xpMessage.getCommunication();
            if (xpMessage.isAck()) {
                algorithmOptionPath = "/SendReceipt";
                keyInfoOption = "/SendReceipt/KeyInfo";
                communication = xpMessage.getAgreement()
                        .getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId());
            }

            // find signing options
            String algorithm = null;
            try {
                algorithm = communication.getPackagingOptionValue(algorithmOptionPath);
                // The value "unsigned" is treated like an absent option: the message passes
                // through unchanged.
                if ("unsigned".equals(algorithm)) algorithm = null;
            } catch (OptionNotFoundException e) {
                // no need to sign, expected behaviour
            }

            if (algorithm != null) {
                if (_log.isDebugEnabled())
                    _log.debug(xpMessage, "Signature needs to be generated");

                if (xpMessage.isAck()) {
                    signCertInfo = communication.getPackagingAckSignKey();
                } else {
                    signCertInfo = communication.getPackagingSignKey();
                }
                // check if it is a AS4 Ping with Test-Flag -> sign with new certificate (if exists)
                boolean isAS4Ping = checkMessageTypeIsAS4Ping(xpMessage);
                boolean isAS4UpdateTestMessage = as4PingMessageConverter.isAS4UpdateTestMessage(xpMessage);
                String as4CertUpdateInitiator = xpMessage.getAgreement().getAS4CertUpdateInitiator();
                boolean isSenderInitiator = xpMessage.getSender().getLocalId().equals(as4CertUpdateInitiator);
                X509Certificate certificate;
                // Three conditions must all hold: the message is a ping, it is flagged as a
                // certificate-update test, and it is sent by the party named as update initiator
                // in the agreement. Then the sender's certificate stored under the agreement's
                // AS4CertUpdateID replaces the first entry of the configured sign key chain.
                if (isAS4Ping && isAS4UpdateTestMessage && isSenderInitiator) {
                    certificate = communication.getSender().getX509Certificate(
                            communication.getAgreement().getAS4CertUpdateID());
                } else {
                    certificate = signCertInfo.getCertificateChain()[0];
                }
                // sign the message
                String keyInfoType = getPackagingOption(communication, keyInfoOption);
                resultSoapMessage = this._wsSecurity.sign(originalMessage, certificate, algorithm, keyInfoType);
                String usingInfoText = this._certificateUtility.toUsingInfoText(certificate,
                        "(AS4) using " + algorithm + ", " + keyInfoType + " and certificate");
                if (_log.isDebugEnabled())
                    _log.debug(xpMessage, "Created Signature " + usingInfoText);
                // The algorithm, key info type and certificate details are written to the
                // message's database log under code 73.
                this._messengerLog.log2db(73, xpMessage.getDatabaseId(), usingInfoText);
            } else {
                resultSoapMessage = originalMessage;
            }
            return resultSoapMessage;
        } catch (Exception ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    @Override
    public SOAPMessage encryptMessage(SOAPMessage originalMessage, XpMessage xpMessage)
            throws GeneralSecurityException {
        String algorithm = null;
        try {
            // parameter
            String algorithmOption = "/EncryptMessage";
            String keyInfoOption = "/EncryptMessage/KeyInfo";
            SOAPMessage resultSoapMessage = null;

            ICommunication communication = xpMessage.getCommunication();

            // find encryption algorithm
            try {
                algorithm = communication.getPackagingOptionValue(algorithmOption);
            } catch (OptionNotFoundException e) {
                // no need to encrypt
            }

            if (algorithm != null) {
                if (_log.isDebugEnabled())
                    _log.debug(xpMessage, "Encryption needs to be generated");
                String keyInfoType = getPackagingOption(communication, keyInfoOption);

                // check if it is a AS4 Ping with Test-Flag -> encrypt with new certificate (if exists)
                boolean isAS4Ping = checkMessageTypeIsAS4Ping(xpMessage);
                boolean isAS4UpdateTestMessage = as4PingMessageConverter.isAS4UpdateTestMessage(xpMessage);
                String as4CertUpdateInitiator = xpMessage.getAgreement().getAS4CertUpdateInitiator();
                boolean isReceiverInitiator = xpMessage.getReceiver().getLocalId().equals(as4CertUpdateInitiator);
                X509Certificate certificate;
                // Mirrors signMessage but is keyed on the receiver. When the receiver initiated
                // the certificate update, its certificate stored under AS4CertUpdateID is used for
                // a ping test message.
                if (isAS4Ping && isAS4UpdateTestMessage && isReceiverInitiator) {
                    certificate = communication.getReceiver().getX509Certificate(
                            communication.getAgreement().getAS4CertUpdateID());
                } else {
                    certificate = communication.getPackagingEncryptionCertificate();
                }

                // With encryption configured but no certificate, sending fails instead of going
                // out unencrypted. The catch below rewraps the exception and keeps its message.
                if (certificate != null) {
                    // encrypt the message
                    resultSoapMessage = this._wsSecurity.encrypt(originalMessage, certificate, algorithm, keyInfoType);
                    String usingInfoText = this._certificateUtility.toUsingInfoText(certificate,
                            "(AS4) using " + algorithm + ", " + keyInfoType + " and certificate");
                    if (_log.isDebugEnabled())
                        _log.debug(xpMessage, "Encrypted Message " + usingInfoText);
                    // The certificate details are logged to the database under code 90.
                    this._messengerLog.log2db(90, xpMessage.getDatabaseId(), usingInfoText);
                } else {
                    throw new GeneralSecurityException("(AS4) No encryption certificate available.");
                }
            } else {
                resultSoapMessage = originalMessage;
            }
            return resultSoapMessage;
        } catch (Exception ex) {
            throw new GeneralSecurityException(ex.getMessage(), ex);
        }
    }


    @Override
    public void saveAckToDiskAndUpdateMessage(XpAcknowledgment ack, XpMessage xpMessage) {
        try {
            // The ack file is written into the message's current content folder and becomes its
            // content reference before the database row is updated. JAXB and database failures are
            // only logged as fatal, never thrown to the caller.
            File ackRef = ack.saveToDisk(xpMessage.getCurrentContentReferenceFolder());
            xpMessage.setCurrentContentReference(ackRef);
            this._messageDAO.updateMessage(xpMessage);
        } catch (JAXBException ex) {
            _log.fatal(xpMessage, "Acknowledgment could not be processed: " + ex.toString());
        } catch (DbException ex) {
            _log.fatal(xpMessage, "Acknowledgment could not be processed: " + ex.toString());
        }
    }


    private void populateLocalIds(Source source, XpMessage xpMessage) {
        String toUrl = "unknown";
        String fromUrl = "unknown";
        // Only PartyIds typed uri or URI, or untyped, are considered. If several match, XPath
        // string conversion takes the first.
        String to = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PartyInfo/eb3:To/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]");
        String from = evalXPath(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PartyInfo/eb3:From/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]");
        // Values are cut to their first 19 characters, so a 25-character URI keeps characters 1 to
        // 19. Blank or absent IDs become "unknown".
        if (StringUtils.isNotBlank(to)) toUrl = StringUtils.left(to, 19);
        if (StringUtils.isNotBlank(from)) fromUrl = StringUtils.left(from, 19);
        xpMessage.setSenderLocalId(fromUrl);
        xpMessage.setReceiverLocalId(toUrl);
    }

    /**
     * Saves the payload soap envelope to disk.
     *
     * @param soapMessage The incoming soapMessage.
     * @param message     The xpMessage.
     */
    @Override
    public void storeEnvelope(SOAPMessage soapMessage, XpMessage message) {
        // save Soap Envelope as file
        File ebxmlEnvelopeFile = new File(message.getCurrentContentReferenceFolder(), "packaging_envelope.xml");
        // packaging_envelope.xml is overwritten on each call, and write failures are logged, not
        // thrown.
        try (FileOutputStream fos = new FileOutputStream(ebxmlEnvelopeFile)) {
            soapMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");

            ArrayList<AttachmentPart> attachments = new ArrayList<>();

            Iterator<?> iter = soapMessage.getAttachments();
            while (iter.hasNext()) {
                attachments.add((AttachmentPart) iter.next());
            }

            // Detaching the attachments makes writeTo emit only the SOAP envelope rather than the
            // whole MIME package.
            soapMessage.removeAllAttachments();
            try {
                soapMessage.saveChanges();

                soapMessage.writeTo(fos);
            } finally {
                // Runs even when writing fails. It re-adds the parts in their original order and
                // saves again, so the caller's message still carries its attachments afterwards.
                for (int i = 0; i < attachments.size(); i++) {
                    AttachmentPart temp = attachments.get(i);

                    soapMessage.addAttachmentPart(temp);
                }
                soapMessage.saveChanges();
            }
        } catch (IOException | SOAPException e) {
            _log.error(message, "Could not store envelope. " + e.toString());
        }
    }


    private String getPayloadFilename(AttachmentPart attachmentPart, XpMessage xpMessage) {
        // The result is always "payload" plus an extension, e.g. "payload.pdf". The sender's
        // filename only supplies the extension and the ProcessedOriginalFilename directive.
        String filename = "payload";
        String filenameExtension = null;
        String[] contentDispositionValues = attachmentPart.getMimeHeader("Content-Disposition");
        if ((contentDispositionValues != null) && (contentDispositionValues.length > 0)) {
            try {
                ContentDisposition contentDisposition = new ContentDisposition(contentDispositionValues[0]);
                String contentDispositionFilename = contentDisposition.getParameter("filename");
                if (StringUtils.isNotBlank(contentDispositionFilename)) {
                    contentDispositionFilename = contentDispositionFilename.trim();
                    xpMessage.setProcessingDirective("ProcessedOriginalFilename",
                            contentDispositionFilename);
                    if (_log.isTraceEnabled())
                        _log.trace(xpMessage, "Set processing directive ProcessedOriginalFilename to "
                                + contentDispositionFilename);
                    // The extension starts at the first dot, so "report.v2.pdf" yields ".v2.pdf"
                    // and "data.zip.gz" yields ".zip.gz". storeAttachments relies on the latter
                    // for its .gz handling.
                    int index = contentDispositionFilename.indexOf('.');
                    if (index > -1) {
                        filenameExtension = contentDispositionFilename.substring(index);
                        // An extension containing / or \ is dropped, so no separator from the
                        // sender's filename reaches the stored name; the Content-Type fallback
                        // below then applies.
                        if (!StringUtils.containsNone(filenameExtension, "/\\")) {
                            filenameExtension = null;
                        }
                    }
                }
            } catch (javax.mail.internet.ParseException e) {
                _log.error(xpMessage, "Could not get filename from Content-Disposition: " + e.toString());
            }
        }

        // If contentDispositionFilename has no extension, get extension from Content-Type.
        if (StringUtils.isBlank(filenameExtension)) {
            String contentTypeValue = attachmentPart.getContentType();
            if (StringUtils.isNotBlank(contentTypeValue)) {
                try {
                    ContentType contentType = new ContentType(contentTypeValue);
                    // Parameters such as charset are ignored; only the base type, e.g.
                    // application/pdf, is mapped to an extension.
                    filenameExtension = MimeTypeMapper.getExtension(contentType.getBaseType());
                } catch (javax.mail.internet.ParseException e) {
                    _log.error(xpMessage, "Could not readContent-Type: " + e.toString());
                }
            }
        }

        // Reached when neither header gave an extension, including when the Content-Type is
        // missing or cannot be parsed.
        if (StringUtils.isBlank(filenameExtension)) {
            // If no extension is found, use .dat
            filenameExtension = ".dat";
        }
        filename = filename + filenameExtension;
        return filename;
    }


    @Override
    public void storeAttachments(SOAPMessage soapMessage, XpMessage xpMessage)
            throws SOAPException, JAXBException, IOException, AS4Exception, DbException {
        // Payload files land in the same folder that storeEnvelope and
        // saveAckToDiskAndUpdateMessage write to.
        File workfolder = xpMessage.getCurrentContentReferenceFolder();
        Source source = soapMessage.getSOAPPart().getContent();

        // content of Eb3:PayloadInfo:
        // <Eb3:PayloadInfo>
        //   <Eb3:PartInfo href="cid:payload">
        //     <Eb3:PartProperties>
        //       <Eb3:Property name="MimeType">application/pdf</Eb3:Property>
        //       <Eb3:Property name="CompressionType">application/gzip</Eb3:Property>
        //     </Eb3:PartProperties>
        //   </Eb3:PartInfo>
        // <Eb3:PayloadInfo>
        //
        Node payloadNode = evalXPathToNode(source, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PayloadInfo");
        // Every PartInfo listed in PayloadInfo must have a matching MIME attachment. Otherwise
        // EBMS_0011 is thrown, after earlier parts have already been stored and saved.
        JAXBElement<PayloadInfo> payloadInfo = (JAXBElement<PayloadInfo>) getUnmarshaller()
                .unmarshal(payloadNode, PayloadInfo.class);

        for (PartInfo partInfo : payloadInfo.getValue().getPartInfo()) {
            // Attachments are matched by Content-ID, first without and then with angle brackets.
            // For example, href "cid:payload" is tried as "payload" and then "<payload>"; only the
            // first matching part is used.
            String strippedCid = StringUtils.removeStart(partInfo.getHref(), "cid:");
            String cidEckig = "<" + strippedCid + ">";

            MimeHeaders header = new MimeHeaders();
            header.addHeader("Content-ID", strippedCid);
            Iterator<AttachmentPart> parts = soapMessage.getAttachments(header);
            if (!parts.hasNext()) {
                MimeHeaders header2 = new MimeHeaders();
                header2.addHeader("Content-ID", cidEckig);
                parts = soapMessage.getAttachments(header2);
            }
            if (parts.hasNext()) {
                AttachmentPart attachmentPart = parts.next();

                // content of Eb3:PartProperties, if any
                String compressionTypeProperty = getPartPropertyValue(partInfo, "CompressionType");

                // copy payload to file
                String filename = getPayloadFilename(attachmentPart, xpMessage);
                File file = new File(workfolder, filename);

                // Read per part from the message's communication. It must agree with whether a
                // CompressionType property is present, or EBMS_0303 is raised.
                boolean expectCompressedContent = isExpectCompressedContent(xpMessage.getCommunication());

                // Any CompressionType value, whatever it names, leads to GZIP decompression.
                if (compressionTypeProperty != null) {
                    // unpack
                    File compressedFile = new File(workfolder, filename + ".gz");
                    // For "payload.zip.gz", the received file keeps that name and the output
                    // becomes "payload.zip". Otherwise "payload.pdf" is received as
                    // "payload.pdf.gz" and unpacked to "payload.pdf".
                    if (filename.toLowerCase().endsWith(".gz")) {
                        // already packed, needs to be unpacked
                        compressedFile = file;
                        // reset filename and file. They will be overwritten in the next steps
                        // e.g. payload.zip.gz will become payload.zip
                        filename = filename.substring(0, filename.length() - ".gz".length());
                        file = new File(workfolder, filename);
                        String processedOriginalFilename = xpMessage.getProcessingDirective(
                                "ProcessedOriginalFilename");
                        // The stored original name is trimmed the same way, e.g. "data.zip.gz"
                        // becomes "data.zip".
                        if (processedOriginalFilename != null
                                && processedOriginalFilename.toLowerCase().endsWith(".gz")) {
                            processedOriginalFilename = processedOriginalFilename.substring(0,
                                    processedOriginalFilename.length() - ".gz".length());
                            xpMessage.setProcessingDirective("ProcessedOriginalFilename",
                                    processedOriginalFilename);
                            if (_log.isTraceEnabled())
                                _log.trace(xpMessage, "Set processing directive ProcessedOriginalFilename to "
                                        + processedOriginalFilename);
                        }
                    }
                    // now save the temporary compressed file to file

                    if (!expectCompressedContent) {
                        // The expectation check runs after the name handling but before anything
                        // is written, so a rejected part leaves no payload file.
                        throw new AS4Exception(
                                AS4Error.EBMS_0303,
                                "(AS4) Compression is not expected, but the content is compressed.");
                    }

                    // The raw attachment is written first and then streamed through
                    // GZIPInputStream into the target file. A corrupt GZIP stream fails here with
                    // an IOException.
                    try (OutputStream os = new FileOutputStream(compressedFile)) {
                        attachmentPart.getDataHandler().writeTo(os);
                    }

                    try (InputStream fis = new GZIPInputStream(new FileInputStream(compressedFile));
                         FileOutputStream fos = new FileOutputStream(file)) {
                        fis.transferTo(fos);
                    }
                    // Sizes are read from the two files on disk and logged under code 69, e.g.
                    // "(AS4) 1200 bytes -> 5400 bytes".
                    long before = compressedFile.length();
                    long after = file.length();
                    _messengerLog.log2db(69, xpMessage.getDatabaseId(),
                            "(AS4) " + before + " bytes -> " + after + " bytes");
                } else {
                    // save file
                    if (expectCompressedContent) {
                        throw new AS4Exception(
                                AS4Error.EBMS_0303,
                                "(AS4) Compression is expected, but the content is not compressed.");
                    }

                    try (FileOutputStream os = new FileOutputStream(file)) {
                        attachmentPart.getDataHandler().writeTo(os);
                    }
                }
                // Each part replaces the content reference, so with several PartInfo entries the
                // last stored payload becomes the message's content.
                xpMessage.setCurrentContentReference(file);

                String mimeTypeProperty = getPartPropertyValue(partInfo, "MimeType");
                // A MimeType part property overrides the content type; without one, the existing
                // type is left as it is.
                if (mimeTypeProperty != null) xpMessage.setCurrentContentType(mimeTypeProperty);

                // check for ping and certificate update messages
                String service = (String) xpMessage.getProcessingDirectives().get("service");
                String action = (String) xpMessage.getProcessingDirectives().get("action");

                // Only this exact ebMS test service and action pair counts as a ping. Pings skip
                // message-type recognition and part property copying.
                if ("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/test".equals(action) &&
                        "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/service".equals(service)) {
                    // Ping Message
                    as4PingMessageConverter.convertInboundMessage(xpMessage);
                } else if ("http://docs.oasis-open.org/ebcore/ns/CertificateUpdate/v1.0".equals(service)) {
                    // Certificate update messages
                    if ("UpdateCertificate".equals(action)) {
                        // Any action other than these three leaves the message type of a
                        // certificate-update message unchanged.
                        as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateRequest(xpMessage);
                    } else if ("ConfirmCertificateUpdate".equals(action)) {
                        as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateResponse(xpMessage);
                    } else if ("RejectCertificateUpdate".equals(action)) {
                        as4CertificateUpdateUtility.setMessageTypeToCertificateUpdateException(xpMessage);
                    }
                } else {
                    // recognize MessageType
                    recognizeMessageType(partInfo, xpMessage);

                    // copy the payload properties from the AS4 message to the xpMessage
                    copyPayloadPropertiesToXpMessage(partInfo, xpMessage);
                }
                // The database row is updated once for each stored part.
                this._messageDAO.updateMessage(xpMessage);
            } else {
                throw new AS4Exception(AS4Error.EBMS_0011, "Attachment with " + partInfo.getHref()
                        + " was not found in the mime structure.");
            }
        }
    }

    private void copyPayloadPropertiesToXpMessage(PartInfo partInfo, XpMessage xpMessage) {
        // Part properties only fill gaps: an existing non-blank directive, such as one from
        // MessageProperties or the service and action values, is never overwritten.
        PartProperties partProperties = partInfo.getPartProperties();
        if (partProperties != null) {
            partProperties.getProperty().forEach(property -> {
                // only add the processing directive if the property is not already set
                String currentProcessingDirective = xpMessage.getProcessingDirective(property.getName());
                if (StringUtils.isBlank(currentProcessingDirective)) {
                    xpMessage.setProcessingDirective(property.getName(), property.getValue());
                }
            });
        }
    }

    private void recognizeMessageType(PartInfo partInfo, XpMessage xpMessage) {
        // The first EDIGASDocumentType part property, if present, is looked up in the schema
        // configuration.
        String edigasDocTypeProperty = getPartPropertyValue(partInfo, "EDIGASDocumentType");

        SchemaData schemaData = null;
        if (edigasDocTypeProperty != null) {
            if (_log.isDebugEnabled()) {
                _log.debug(xpMessage, "Found EDIGASDocumentType with value '" + edigasDocTypeProperty + "'.");
            }
            try {
                schemaData = _schemataConfig.fetchSchemaDataFromContentProperty("EDIGASDocumentType", edigasDocTypeProperty);
            } catch (MultipleSchemaSetFoundException e) {
                _log.warn(xpMessage, "Could not identify MessageType for received EDIGASDocumentType with value '"
                        + edigasDocTypeProperty + "': " + e.getMessage());
            }
        }
        if (schemaData == null) {
            // no schema data recognized, fall back to the schema location from the AS4 envelope
            Schema schemaElement = partInfo.getSchema();
            if (schemaElement != null) {
                String schemaLocation = schemaElement.getLocation();
                if (StringUtils.isNotBlank(schemaLocation)) {
                    _log.info(xpMessage, "Found schema location in the AS4 envelope: " + schemaLocation + ".");
                    // "BINARY" is compared case-sensitively and is never stored as the schema
                    // location.
                    if ("BINARY".equals(schemaLocation)) {
                        _log.info(xpMessage, "Ignored schemaLocation 'BINARY'.");
                    } else {
                        xpMessage.setSchemaLocation(schemaLocation);
                    }
                }
            }
        } else {
            setSchemaData(xpMessage, schemaData);
        }
    }


    /**
     * Sets the recognized schema data, including the schema location, on the message.
     *
     * @param xpMessage  the message to set the schema data to.
     * @param schemaData the schema data.
     */
    private void setSchemaData(XpMessage xpMessage, SchemaData schemaData) {
        if (_log.isDebugEnabled()) {
            _log.debug(xpMessage, "Recognized MessageType: " + schemaData.toString());
        }
        // The recognised schema's name is stored as the schema location, replacing any location
        // from the envelope.
        xpMessage.setSchemaLocation(schemaData.getName());
        xpMessage.setSchemaSet(schemaData.getSchemaSetName());
        xpMessage.setMessageType(schemaData.getMessageType());
        xpMessage.setMessageVersion(schemaData.getMessageVersion());
    }

    /**
     * Returns the property value of the partInfoProperty specified by the propertyName or null if
     * not available.
     */
    private String getPartPropertyValue(PartInfo partInfo, String propertyName) {
        PartProperties partProperties = partInfo.getPartProperties();
        if (partProperties == null) return null;

        // Matching is case-sensitive, the first property with that name wins, and non-Property
        // entries are skipped.
        Property property = (Property) CollectionUtils.find(partProperties.getProperty(), object -> {
            if (object instanceof Property) {
                Property prop = (Property) object;
                return propertyName.equals(prop.getName());
            }
            return false;
        });
        return property == null ? null : property.getValue();
    }

    private Unmarshaller getUnmarshaller()
            throws JAXBException {
        // Unmarshaller is not thread-safe, so a new one is created per call
        return _as4JAXBContext.createUnmarshaller();
    }

    /**
     * Returns the XPath string value of the expression. Any exception, not only XPath errors, is
     * logged and turned into null.
     */
    private String evaluateXPath(Object item, String expression) {
        if (item == null) return null;
        if (StringUtils.isBlank(expression)) return null;
        try {
            XPath xPath = createXPath();
            return (String) xPath.evaluate(expression, item, XPathConstants.STRING);
        } catch (Exception ex) {
            _log.error(null, "xpath problem " + ex);
            return null;
        }
    }

    @Override
    public NodeList evalXPathToNodeList(Source source, String xpath) throws XPathExpressionException {
        XPath xPath = createXPath();
        Node node = null;
        if (source instanceof DOMSource) {
            node = ((DOMSource) source).getNode();
            return (NodeList) xPath.evaluate(xpath, node, XPathConstants.NODESET);
        }
        return null;
    }

    @Override
    public SOAPMessage processSecurityHeaders(SOAPMessage soapMessage, XpMessage xpMessage)
            throws AS4Exception {
        String signAlgorithm = null;
        String encAlgorithm = null;
        ISecurityResult securityResult = null;
        // Used only in the error texts; it switches to "Acknowledgment" for receipts.
        String type = "Message";

        try {
            // For a receipt, the expected signature algorithm is the /ExpectReceipt option of the
            // swapped communication. Encryption is never expected, so an encrypted receipt is
            // rejected below.
            if (xpMessage.isAck()) {
                type = "Acknowledgment";
                signAlgorithm = getPackagingOption(xpMessage.getAgreement()
                                .getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId()),
                        "/ExpectReceipt");
                // As in signMessage, "unsigned" means no signature is required.
                if ("unsigned".equals(signAlgorithm)) {
                    signAlgorithm = null;
                }
            } else {
                signAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/ExpectSignedMessage");
                encAlgorithm = getPackagingOption(xpMessage.getCommunication(), "/ExpectEncryptedMessage");
            }
            // The WS-Security layer decrypts and verifies in one step. The checks below compare
            // the algorithms it reports against the agreement.
            securityResult = _wsSecurity.processSecurityHeaders(soapMessage);
        } catch (WSSecurityException e) {
            // Error codes map to ebMS errors: encryption failure to EBMS_0102, signature or check
            // failure to EBMS_0101, anything else to EBMS_0003. Any non-WSS exception becomes
            // EBMS_0004 below.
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
        } catch (Exception e) {
            _log.error("security headers could not be processed: {}", e.toString());
            throw new AS4Exception(AS4Error.EBMS_0004, e.getMessage(), e);
        }
        // now check if the correct algorithms were used
        String usedEncAlgorithm = securityResult.getEncAlgorithm();
        // Expected encryption requires both that it is present and that the algorithm string
        // matches exactly. A blank option removes the requirement.
        if (encAlgorithm != null && !encAlgorithm.isEmpty()) {
            if (usedEncAlgorithm == null) {
                String errorMsg = "(AS4) " + type + " should be encrypted, but is not encrypted.";
                _messengerLog.log2db(506, xpMessage.getDatabaseId(),
                        errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
            }
            if (!encAlgorithm.equals(usedEncAlgorithm)) {
                String errorMsg = "(AS4) " + type + " is encrypted with the algorithm " + usedEncAlgorithm
                        + " instead of " + encAlgorithm + ".";
                _messengerLog.log2db(506, xpMessage.getDatabaseId(),
                        errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
            }
            _log.debug(xpMessage, "Decryption OK");
            // Without a reported encryption certificate, the algorithm checks still pass, but no
            // certificate check or usage log entry happens.
            X509Certificate encCertificate = securityResult.getEncCertificate();
            if (encCertificate != null) {
                try {
                    _cryptoManager.checkCertificateForDecryption(encCertificate, xpMessage);
                } catch (GeneralSecurityException e) {
                    _messengerLog.log2db(506, xpMessage.getDatabaseId(),
                            e.getMessage());
                    // A rejected decryption certificate is logged under code 506 like the
                    // algorithm mismatches, but is reported as EBMS_0102 rather than EBMS_0103.
                    throw new AS4Exception(AS4Error.EBMS_0102, e.getMessage(), e);
                }
                String keyInfoType = securityResult.getEncKeyInfoType();
                String usingInfoText = this._certificateUtility.toUsingInfoText(encCertificate,
                        "(AS4) using " + usedEncAlgorithm + ", " + keyInfoType + " and certificate");
                if (_log.isDebugEnabled())
                    _log.debug(xpMessage, "Decrypted Message " + usingInfoText);
                this._messengerLog.log2db(91, xpMessage.getDatabaseId(),
                        usingInfoText);
            }
        } else if (usedEncAlgorithm != null) {
            // Unrequested encryption is an error as well, so the agreement must state exactly
            // whether encryption is used.
            String errorMsg = "(AS4) " + type + " is encrypted, but decryption is disabled in agreement.";
            _messengerLog.log2db(506, xpMessage.getDatabaseId(), errorMsg);
            throw new AS4Exception(AS4Error.EBMS_0103, errorMsg);
        }
        String usedSignAlgorithm = securityResult.getSignAlgorithm();
        // The signature checks mirror the encryption checks, using log code 504 and EBMS_0101.
        if (signAlgorithm != null && !signAlgorithm.isEmpty()) {
            if (usedSignAlgorithm == null) {
                String errorMsg = "(AS4) " + type + " should be signed, but is not signed.";
                _messengerLog.log2db(504, xpMessage.getDatabaseId(), errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
            }
            if (!signAlgorithm.equals(usedSignAlgorithm)) {
                String errorMsg = "(AS4) " + type + " is signed with the algorithm " + usedSignAlgorithm
                        + " instead of " + signAlgorithm + ".";
                _messengerLog.log2db(504, xpMessage.getDatabaseId(), errorMsg);
                throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
            }
            _log.debug(xpMessage, "Signature ok");
            X509Certificate signCertificate = securityResult.getSignCertificate();
            if (signCertificate != null) {
                try {
                    _cryptoManager.checkCertificateForVerification(signCertificate, xpMessage);
                } catch (GeneralSecurityException e) {
                    _messengerLog.log2db(504, xpMessage.getDatabaseId(),
                            e.getMessage());
                    throw new AS4Exception(AS4Error.EBMS_0101, e.getMessage(), e);
                }
                String keyInfoType = securityResult.getSignKeyInfoType();
                String usingInfoText = this._certificateUtility.toUsingInfoText(signCertificate,
                        "(AS4) using " + usedSignAlgorithm + ", " + keyInfoType + " and certificate");
                if (_log.isDebugEnabled())
                    _log.debug(xpMessage, "Verified Signature " + usingInfoText);
                this._messengerLog.log2db(72, xpMessage.getDatabaseId(),
                        usingInfoText);
            } else {
                // A missing signing certificate is only logged; the message is still accepted.
                _log.error(xpMessage, "sign certificate is NULL");
            }
        } else if (usedSignAlgorithm != null) {
            String errorMsg = "(AS4) " + type + " is signed, but signing is disabled in agreement.";
            _messengerLog.log2db(504, xpMessage.getDatabaseId(), errorMsg);
            throw new AS4Exception(AS4Error.EBMS_0101, errorMsg);
        }
        // Returns the message produced by the WS-Security layer, not the input message.
        return securityResult.getSoapMessage();
    }


    private XPath createXPath() {
        XPath xPath;
        // Access to the shared factory is serialised because XPathFactory is not guaranteed to be
        // thread-safe. The new XPath belongs to this call alone.
        synchronized (XPATH_FACTORY) {
            xPath = XPATH_FACTORY.newXPath();
        }
        xPath.setNamespaceContext(_namespaceContext);
        return xPath;
    }

    private Map<String, String> messagePropertiesToHashMap(List<Property> properties) {
        Map<String, String> result = new HashMap<>();
        for (Property property : properties) {
            result.put(property.getName(), property.getValue());
        }
        return result;
    }

    private Map<String, String> toHashMap(List<PartyId> partyIds) {
        Map<String, String> result = new HashMap<>();
        for (PartyId partyId : partyIds) {
            // An untyped PartyId puts a null key, which HashMap accepts once.
            result.put(partyId.getType(), partyId.getValue());
        }
        return result;
    }

    /**
     * Checks if the message is an AS4 ping (type PING, schema set callalor, version 2.1) and, if so,
     * converts it for sending.
     *
     * @param xpMessage the xpMessage to check.
     * @return true if the message is an AS4 ping, false otherwise.
     */
    @Override
    public boolean checkMessageTypeIsAS4Ping(XpMessage xpMessage) {
        // Type, set and version must all match exactly; for example, PING in callalor with version
        // 2.0 returns false and is not converted.
        if ("PING".equals(xpMessage.getMessageType())
                && ("callalor".equals(xpMessage.getSchemaSet()))
                && "2.1".equals(xpMessage.getMessageVersion())) {
            as4PingMessageConverter.convertOutboundMessage(xpMessage);
            return true;
        }
        return false;
    }

}
