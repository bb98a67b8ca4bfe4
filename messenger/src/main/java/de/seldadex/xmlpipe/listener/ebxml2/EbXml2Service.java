/*
 * Builds ebXML 2.0 replies and checks inbound XML signatures for the concrete handlers that
 * implement handleMessage. A subclass first calls checkSignature on the EbXml2Data. It verifies
 * the signature against the certificate carried in the message, once that certificate has been
 * accepted, refreshed from the registry or installed on the partner. Without such a certificate it
 * tries each certificate installed for the sender, and it marks the stored message failed on any
 * error. Replies come from buildAcknowledgement or buildErrorMessage: each creates a SOAP message
 * with the shared factory, adds entries from the ProcessingResult array, swaps sender and receiver
 * of the inbound message and may sign the result with the answering side's key.
 */
package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.listener.EbXmlData;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.soap.ProtocolAwareMessageFactory;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * EbXml2Service is the abstract class to handle and process ebXML 2.0 messages.
 * 
 */
public abstract class EbXml2Service implements IEbXml2Service {
    /**
     * Language tag passed with every error description that mapErrorCodes attaches.
     */
    private final static String EN = "en";
    private final static String TRUE = "true";

    private final static Logger LOG = LogManager.getLogger("Messenger.EbXml2Service");

    /**
     * Collaborators are injected once and shared by all calls; the reference date supplies the
     * timestamps written into the replies.
     */
    protected final ReferenceDateTask _referenceDate;
    protected final ReceiveFromListener _receiveFromListener;
    protected final MessageDAO _messageDAO;
    protected final MessengerLog _messengerLog;
    protected final RegistryProfileUpdater _registryProfileUpdater;
    protected final IdGenerator _idGenerator;
    protected final CertificateUtility _certificateUtility;
    /**
     * Creates the SOAPMessage behind each reply; the seven-argument constructor supplies a
     * ProtocolAwareMessageFactory here.
     */
    protected final MessageFactory _messageFactory;

    public EbXml2Service(ReferenceDateTask referenceDate, ReceiveFromListener receiveFromListener,
            MessageDAO messageDAO, MessengerLog messengerLog, RegistryProfileUpdater registryProfileUpdater,
            IdGenerator idGenerator, CertificateUtility certificateUtility) {
        this(referenceDate, receiveFromListener, messageDAO, messengerLog,
                registryProfileUpdater, idGenerator, certificateUtility,
                defaultMessageFactory());
    }

    /**
     * Wraps the checked SOAPException in an IllegalStateException, so the delegating constructor
     * need not declare SOAPException; a factory failure stops construction.
     */
    private static MessageFactory defaultMessageFactory() {
        try {
            // SOAP 1.1
            return new ProtocolAwareMessageFactory();
        } catch (SOAPException e) {
            throw new IllegalStateException("could not create the SOAP 1.1 message factory", e);
        }
    }

    public EbXml2Service(ReferenceDateTask referenceDate, ReceiveFromListener receiveFromListener,
            MessageDAO messageDAO, MessengerLog messengerLog, RegistryProfileUpdater registryProfileUpdater,
            IdGenerator idGenerator, CertificateUtility certificateUtility, MessageFactory messageFactory) {
        this._referenceDate = referenceDate;
        this._receiveFromListener = receiveFromListener;
        this._messageDAO = messageDAO;
        this._messengerLog = messengerLog;
        this._registryProfileUpdater = registryProfileUpdater;
        this._idGenerator = idGenerator;
        this._certificateUtility = certificateUtility;
        this._messageFactory = messageFactory;
    }

    /**
     * The main method, dispatches depending on messageStatus and data content.
     * 
     * @param messageStatus
     *            indicates, if this is a duplicate (!0) or a newly received
     *            (0) message
     * @param data
     *            the ebXML2Data including the inbound message and sender/
     *            receiver data
     * @return an outbound messages to the sender or null, if no outbound
     *         message is to be sent
     * @throws EbXmlException
     *             on errors requiring an error response to the sender
     */
    @Override
    public abstract EbXmlMessage handleMessage(int messageStatus, EbXml2Data data) throws EbXmlException;

    /**
     * Returns an ebXML error message that refers to the inbound message id. A SOAPException raised
     * before the EbXmlMessage exists makes the result null; one raised later returns the partly
     * filled response. Either way the exception is only logged.
     */
    protected EbXmlMessage buildErrorMessage(final ProcessingResult[] result, final EbXml2Data data) {
        EbXmlMessage message = data.getInboundMessage();

        EbXmlMessage response = null;
        try {
            SOAPMessage msg = this._messageFactory.createMessage();
            // Both standard SAAJ properties make the serialized reply begin with an XML
            // declaration that names UTF-8.
            msg.setProperty("jakarta.xml.soap.write-xml-declaration", TRUE);
            msg.setProperty("jakarta.xml.soap.character-set-encoding", "UTF-8");
            LOG.debug("creating ebXML ErrorMessage from processing results");
            response = new EbXmlMessage(msg, this._referenceDate);
            response.prepareErrorMessage(message.getMessageId());
            mapErrorCodes(result, response);
            mirrorMessage(message, response);

            // Unlike the ACK, the error message is always offered for signing, and a signing
            // failure still returns the unsigned error reply instead of losing it.
            try {
                signResponse(data, response);
            } catch (Exception e) {
                LOG.debug("ErrorMessage could not be signed. " + e.getMessage());
            }

        } catch (SOAPException e) {
            LOG.error("unexpected error", e);
        }
        return response;
    }

    /**
     * Adds one ebXML entry per non-OK result, in array order; OK results and an empty array add
     * nothing. XML validation maps to Error/OtherXml, decryption or signature to
     * Error/SecurityFailure, compression or internal to Error/Unknown, and any other non-OK code
     * to Warning/Unknown. For example, [OK, SIGNATURE_ERROR] yields one SecurityFailure entry at
     * the second result's location.
     */
    private void mapErrorCodes(final ProcessingResult[] result, final EbXmlMessage response) {
        if (result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                int code = result[i].getResultCode();

                if (result[i].getResultCode() != ProcessingResult.OK) {
                    switch (code) {
                    case ProcessingResult.XML_VALIDATION_ERROR:
                        response.addError("Error", "OtherXml", result[i].getLocation());
                        break;
                    case ProcessingResult.DECRYPTION_ERROR:
                    case ProcessingResult.SIGNATURE_ERROR:
                        response.addError("Error", "SecurityFailure", result[i].getLocation());
                        break;
                    case ProcessingResult.COMPRESSION_ERROR:
                    case ProcessingResult.INTERNAL_ERROR:
                        response.addError("Error", "Unknown", result[i].getLocation());
                        break;
                    default:
                        response.addError("Warning", "Unknown", result[i].getLocation());
                    }
                    // Set directly after addError in the same iteration, which pairs the
                    // description with the entry for this result.
                    response.setDescriptionToCurrentError(result[i].getDescription(), EN);
                }
            }
        }
    }

    /**
     * Returns an ACK for the inbound message id, stamped with the reference date. When the sender
     * asked for a signed ACK, the inbound signature references are passed along and the reply is
     * signed. SOAPException handling is the same as in buildErrorMessage.
     */
    protected EbXmlMessage buildAcknowledgement(final ProcessingResult[] result, final EbXml2Data data) {
        EbXmlMessage message = data.getInboundMessage();

        EbXmlMessage response = null;
        try {
            SOAPMessage msg = this._messageFactory.createMessage();
            msg.setProperty("jakarta.xml.soap.write-xml-declaration", TRUE);
            msg.setProperty("jakarta.xml.soap.character-set-encoding", "UTF-8");
            LOG.debug("creating ebXML-ACK from processing results");
            response = new EbXmlMessage(msg, this._referenceDate);
            // Stays null unless a signed ACK was requested or when the references cannot be
            // fetched; prepareAcknowledgment then receives null.
            List<SOAPElement> references = null;
            if (message.isSignedAckRequested()) {
                try {
                    references = data.getInboundMessage().getSignatureReferences();
                } catch (Exception e) {
                    LOG.error("could not fetch Signature References from received message.", e.getCause());
                }
            }
            response.prepareAcknowledgment(message.getMessageId(), _referenceDate.getReferenceDate(), references);
            // Non-OK results still add entries here, so an ACK can carry entries for results that
            // precede a final OK.
            mapErrorCodes(result, response);
            mirrorMessage(message, response);

            // Signing failures are handled inside signResponse, so the ACK is returned unsigned
            // rather than dropped.
            if (message.isSignedAckRequested()) {
                LOG.debug("sender requested a signed ACK");
                signResponse(data, response);
            }

        } catch (SOAPException e) {
            LOG.error("unexpected error", e);
        }
        return response;
    }

    /**
     * Copies the CPA and conversation ids and swaps From and To, so a message from A to B yields a
     * reply from B to A. The reply gets a freshly generated message id and the current reference
     * date.
     */
    private void mirrorMessage(final EbXmlMessage message, final EbXmlMessage response) {
        response.setCPAId(message.getCPAId());
        response.setConversationId(message.getConversationId());
        response.setFromIds(message.getToIds());
        response.setToIds(message.getFromIds());
        response.setMessageId(this._idGenerator.generateMessageId());
        response.setMessageTimestamp(_referenceDate.getReferenceDate());
    }

    /**
     * Looks up the Communication from the inbound receiver to the inbound sender and signs with
     * its packaging key and certificate chain. Any exception is logged to the database against the
     * stored message and to the log, nothing is rethrown, and the reply stays unsigned.
     */
    private void signResponse(final EbXmlData data, final EbXmlMessage response) {
        // (!) we need to use the certificate and key of the receiver of the
        // answer!

        try {
            Communication communication = data.getCommunication(data.getReceiver().getLocalId(), data.getSender()
                    .getLocalId());
            SignCertInfo signCertInfo = communication.getPackagingSignKey();
            response.sign(signCertInfo.getPrivateKey(), signCertInfo.getCertificateChain());
            LOG.debug("ACK was signed");
        } catch (Exception e) {
            this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, data.getXpMessage().getDatabaseId(), e.getMessage());
            LOG.warn("Ack could not be signed: " + e);
        }
    }

    /**
     * xpMessage has to be up to date in data.
     * 
     * @param data
     * @throws EbXmlException
     */
    protected void checkSignature(final EbXml2Data data) throws EbXmlException {
        EbXmlMessage _incomingMessage = data.getInboundMessage();
        CppPartner _sender = data.getSender();

        // Unsigned messages pass without any certificate check.
        if (_incomingMessage.isSigned()) {
            try {
                boolean verify = false;
                // Null means no usable certificate came with the message; a rejected certificate
                // throws instead and lands in the EbXmlException handler below.
                X509Certificate foundCertificate = checkSenderCertificate(data);

                if (foundCertificate == null) {
                    // We could not use information from the certificate
                    // EmbeddedInBinaryObject or Registry.
                    // All installed certificates are checked for the
                    // sender partner.
                    Collection<X509Certificate> senderCerts = _sender.getAllCertificates();
                    // A sender without installed certificates fails with code 30020 before any
                    // verification.
                    if (senderCerts.isEmpty()) {
                        throw new EbXmlException(30020, "Error", "SecurityFailure",
                                "No certificates installed for: " + _sender.getLocalId());
                    }
                    // The first installed certificate whose public key verifies the signature
                    // wins, and its details are logged to the database.
                    for (X509Certificate cert : senderCerts) {
                        LOG.debug(_certificateUtility.toUsingInfoText(cert, "Signature check with certificate"));
                        if (_incomingMessage.verifySignature(cert.getPublicKey())) {
                            verify = true;
                            LOG.debug("Signature ok");
                            this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_VERIFIED_OK,
                                    data.getXpMessage().getDatabaseId(),
                                    _certificateUtility.toUsingInfoText(cert, "used certificate"));
                            break;
                        }
                    }
                } else if (_incomingMessage.verifySignature(foundCertificate.getPublicKey())) {
                    verify = true;
                    LOG.debug("Signature ok");
                    this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_VERIFIED_OK, data.getXpMessage().getDatabaseId(),
                            _certificateUtility.toUsingInfoText(foundCertificate, "used certificate"));
                }

                // Reached with verify false when no candidate key verified the signature, giving
                // code 30021.
                if (!verify) {
                    throw new EbXmlException(30021, "Error", "SecurityFailure",
                            "XML Signature is not valid");
                }
            } catch (EbXmlException ebxml) {
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, data.getXpMessage().getDatabaseId(),
                        ebxml.getMessage());
                this._messageDAO.updateMessageStatus(data.getXpMessage().getDatabaseId(), data.getXpMessage()
                        .getMessageId(), MessageDAO.MSTATUS_FAILED);
                throw ebxml;
            } catch (Exception e) {
                // Any other exception gets the same logging and failed status but is replaced by
                // code 30022.
                LOG.error("unexpected error", e);
                this._messengerLog.log2db(LogMessageDAO.LOG_MSG_XML_SIGNATURE_ERROR, data.getXpMessage().getDatabaseId(), e.toString());
                this._messageDAO.updateMessageStatus(data.getXpMessage().getDatabaseId(), data.getXpMessage()
                        .getMessageId(), MessageDAO.MSTATUS_FAILED);
                throw new EbXmlException(30022, "Error", "SecurityFailure",
                        "XML Signature could not be validated");
            }
        } else {
            LOG.debug("No XML signature found.");
        }
    }

    /**
     * Returns null when the message carries no certificate, or when extraction throws anything
     * other than an EbXmlException, so checkSignature falls back to the installed certificates. An
     * EbXmlException from updateCertificate propagates.
     */
    private X509Certificate checkSenderCertificate(final EbXml2Data data) throws EbXmlException {
        try {
            EbXmlMessage _incomingMessage = data.getInboundMessage();
            CppPartner _sender = data.getSender();

            X509Certificate receivedCert = (X509Certificate) _incomingMessage.extractSenderCertificate();
            if (receivedCert == null) {
                return null;
            }
            return updateCertificate(_sender, receivedCert);
        } catch (EbXmlException e) {
            throw e;
        } catch (Exception e) {
            LOG.info("Could not extract Certificate from EbXmlMessage:" + e);
            return null;
        }
    }

    /**
     * Accepts the received certificate if it is already installed. Otherwise a registry partner
     * with autoupdate needs a refreshed profile that contains it. Otherwise a partner allowing
     * updates needs an installed certificate with the same subject and issuer, and the received one
     * must be valid and signed by a CA of the keystore. Every other case throws.
     */
    private X509Certificate updateCertificate(final CppPartner _sender, final X509Certificate receivedCert)
            throws Exception {
        X500Principal receivedIssuerX500Principal = receivedCert.getIssuerX500Principal();
        X500Principal receivedSubjectX500Principal = receivedCert.getSubjectX500Principal();

        // A single exception with code -1 is built up front and thrown from every rejecting path
        // below.
        final EbXmlException error = new EbXmlException(-1, "Error", "SecurityFailure",
                "Error while verifying ebXML signature: " + _certificateUtility.getSignatureUnknownErrorText(receivedCert));

        Set<X509Certificate> allCerts = _sender.getAllCertificates();

        // Set.contains relies on Certificate.equals and hashCode, which compare the encoded form,
        // so only the exact same certificate counts as installed.
        boolean receivedCertificateIsAlreadyInstalled = allCerts.contains(receivedCert);

        if (receivedCertificateIsAlreadyInstalled) {
            // we already have the right certificate installed. Return the
            // received certificate
            LOG.debug("We already have the right certificate installed for localId:" + _sender.getLocalId());
            return receivedCert;
        } else if (_sender.isFromRegistry() && _sender.isAutoupdate()) {
            // the Partner comes from the Registry.
            // We will try to update the Certificate.

            LOG.debug("Checking for updated profile.");

            // A null result, or a refreshed profile still lacking the received certificate,
            // rejects it.
            CppPartner updated = this._registryProfileUpdater.updateProfile(_sender);
            if (updated != null && updated.getAllCertificates().contains(receivedCert)) {
                LOG.debug("updated profile contained new certificate");
                return receivedCert;
            } else {
                throw error;
            }
        } else if (_sender.isCertUpdateAllowed()) {
            StringBuilder oldCertNames = new StringBuilder();
            // Somebody is trying to install a certificate. Not from the registry, but we allow this.
            // We only allow the installation if the X500 Principals are identical and a CA of the
            // keystore issued it.

            for (X509Certificate certificate : allCerts) {
                X500Principal oldSubjectX500Principal = certificate.getSubjectX500Principal();

                // The first installed certificate with the same subject and the same issuer
                // decides. Non-matching ones only add their RFC 2253 subject name to the warning
                // text; this includes certificates whose subject matches but whose issuer differs.
                if (receivedSubjectX500Principal.equals(oldSubjectX500Principal) && receivedIssuerX500Principal.equals(certificate.getIssuerX500Principal())) {
                    LOG.debug("Trying to install a new Certificate for localId:" + _sender.getLocalId());
                    try {
                        // Only the received certificate is checked, against the sender's crypto; a
                        // WSSecurityException rejects it with the prepared error.
                        _sender.getCrypto().verifyTrust(new X509Certificate[]{receivedCert}, false, null, null);
                    } catch (WSSecurityException e) {
                        throw error;
                    }
                    // Adding and saving before returning means later messages find the certificate
                    // already installed and take the first branch.
                    _sender.addPartnerCertificate(receivedCert);
                    _sender.save();
                    return receivedCert;
                } else {
                    oldCertNames.append("[");
                    oldCertNames.append(oldSubjectX500Principal.getName(X500Principal.RFC2253));
                    oldCertNames.append("] ");
                }
            }
            // Logged when no installed certificate matched, before falling through to the final
            // throw.
            LOG.warn("new Certificate received but the subject is different from our current. " + "New:"
                    + receivedSubjectX500Principal.getName(X500Principal.RFC2253) + " Current certificates:"
                    + oldCertNames);
        }

        // no profile update, certificate update not allowed
        throw error;
    }
}
