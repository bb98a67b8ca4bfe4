package de.seldadex.xmlpipe.adapter.as4certificateupdate;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateCertificates;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Drives the AS4 certificate update on one agreement. A request stages the update, and a response
 * enables the test service. Each test message sets the inbound or outbound flag. Once both flags
 * are set, the certificate and agreement ref are switched and the staged fields are cleared.
 */
public class AS4CertificateUpdateBackendMessageHandler {
    private static final Logger LOG = LogManager.getLogger("Messenger." + AS4CertificateUpdateBackendMessageHandler.class.getName());

    private static final String UPDATED_AGREEMENT_IDENTIFIER = "UpdatedAgreementIdentifier";
    private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;
    private final CertificateUtility certificateUtility;
    private final AS4CertificateUpdateValidator as4CertificateUpdateValidator;
    private final IdGenerator idGenerator;

    private final Profiles profiles;

    public AS4CertificateUpdateBackendMessageHandler(AS4CertificateUpdateUtility as4CertificateUpdateUtility, CertificateUtility certificateUtility, AS4CertificateUpdateValidator as4CertificateUpdateValidator, IdGenerator idGenerator, Profiles profiles) {
        this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
        this.certificateUtility = certificateUtility;
        this.as4CertificateUpdateValidator = as4CertificateUpdateValidator;
        this.idGenerator = idGenerator;
        this.profiles = profiles;
    }

    /**
     * Handle Certificate Update Request Messages. Either returns an CertUpdateResponse or an CertUpdateException message.
     *
     * @param message      Certificate Update Request Received by the backend system.
     * @param sender       Partner who send the secured message.
     * @param receiver     Receiving partner of the message.
     * @param agreement    Agreement of the packed message.
     * @param communication Further information regarding service name, service type and action name.
     * @param workFolder   Folder to place the CertUpdateResponse/Fault Message in.
     * @return A backendMessage representing a CertUpdateResponse or a CertUpdateException.
     * @throws BackEndMessageException
     * @throws TransformerException
     * @throws SAXException
     */
    BackEndMessage handleCertUpdateRequestMessage(BackEndMessage message, CppPartner sender, CppPartner receiver, Agreement agreement, Communication communication, File workFolder)
            throws BackEndMessageException, TransformerException, SAXException, IOException, AgreementException, ParserConfigurationException {

        Document certUpdateRequestDocument;
        // These start as null so the catch block can still build a CertUpdateException when the
        // failure comes before they are read. The null values are passed on as they stand.
        String updatedAgreementIdentifier = null;
        String referenceId = null;
        String currentAgreementRef = as4CertificateUpdateUtility.getCurrentAgreementRef(communication);
        // The current ref type can be absent, so it travels as an Optional into the response or
        // exception payload.
        Optional<String> currentAgreementRefType = Optional.ofNullable(as4CertificateUpdateUtility.getCurrentAgreementRefType(communication));
        // The stream is closed as soon as parsing ends. Everything after this point reads only the
        // parsed document.
        try (InputStream messageDocumentInputStream = message.getMessageDocumentInputStream()) {
            certUpdateRequestDocument = as4CertificateUpdateUtility.parseDocumentFromBackendMessage(messageDocumentInputStream);
        }
        try {
            // The validation result is held back until ID and UpdatedAgreementIdentifier are read,
            // because the CertUpdateException sent back must carry both.
            Optional<AS4CertUpdateExceptionTuple> as4ExceptionTuple = as4CertificateUpdateValidator.validateCertUpdateRequestMessage(communication, currentAgreementRef, certUpdateRequestDocument);
            Optional<String> updatedAgreementIdentifierOptional = as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0", UPDATED_AGREEMENT_IDENTIFIER);

            Optional<String> updatedAgreementIdentifierTypeOptional = as4CertificateUpdateUtility.receiveAttributeFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0", UPDATED_AGREEMENT_IDENTIFIER, "type");
            // A missing UpdatedAgreementIdentifier, ActivateBy or ID throws
            // NoSuchElementException. The catch below does not handle it, so it reaches the caller
            // and no reply message is built.
            updatedAgreementIdentifier = updatedAgreementIdentifierOptional.orElseThrow();

            Optional<String> activateByOptional = as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0", "ActivateBy");
            String activateBy = activateByOptional.orElseThrow();

            Optional<String> referenceIdOptional = as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0", "ID");
            referenceId = referenceIdOptional.orElseThrow();

            // When validation fails, the reply goes out before the certificate is decoded and
            // before the agreement or sender is changed.
            if (as4ExceptionTuple.isPresent()) {
                return createUpdateException(referenceId, currentAgreementRef, currentAgreementRefType, updatedAgreementIdentifier, as4ExceptionTuple.get(), sender, receiver, workFolder);
            }

            Optional<String> x509CertificateBase64Optional = as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateRequestDocument,
                    "http://www.w3.org/2000/09/xmldsig#", "X509Certificate");
            String x509CertificateBase64 = x509CertificateBase64Optional.orElseThrow();
            X509Certificate x509CertificateUpdate = certificateUtility.getX509Certificate(x509CertificateBase64);

            // The update is staged on the agreement. Both test flags are reset to false, so the
            // switch always needs a fresh inbound and a fresh outbound test after this request.
            agreement.setAS4UpdatedAgreementRef(updatedAgreementIdentifier);
            // The type attribute is optional in the request. When it is absent, a null type is
            // stored and later written into the packaging options.
            agreement.setAS4UpdatedAgreementRefType(updatedAgreementIdentifierTypeOptional.orElse(null));
            agreement.setAS4UpdatedAgreementOutboundTestSuccessful(false);
            agreement.setAS4UpdatedAgreementInboundTestSuccessful(false);
            // The initiator is stored as the sender's internal id.
            // switchAgreementAndUpdateCertificate compares against it to decide whose certificate
            // is switched.
            agreement.setAS4CertUpdateInitiator(sender.getInternalId());
            agreement.setAS4CertUpdateActivateBy(activateBy);

            //Install the sender's new certificate only if it is not installed yet
            if (!certificateUtility.isCertAlreadyInstalled(x509CertificateUpdate, sender)) {
                sender.addPartnerCertificate(x509CertificateUpdate);
                sender.save();
            }

            // The id is looked up after the conditional install, so it resolves whether the
            // certificate was just added or was already present.
            String certificateId = sender.getCertificateId(x509CertificateUpdate);
            agreement.setAS4CertUpdateID(certificateId);
            agreement.setAS4CertificateUpdateTestServiceEnabled(true);
            // The agreement is saved only after the sender's certificate store is saved.
            agreement.save();

            return createUpdateResponse(referenceId, currentAgreementRef, currentAgreementRefType, updatedAgreementIdentifier, sender, receiver, workFolder);
        } catch (CertificateException | InstallCertException | NoSuchProviderException | ProfileException e) {
            // Processing failures are answered with a CertUpdateException message instead of being
            // thrown.
            AS4CertUpdateExceptionTuple as4ExceptionTuple = new AS4CertUpdateExceptionTuple(AS4CertUpdateException.ProcessingError, "Problem while processing message: " + e.getMessage());
            LOG.error("[{}] Error while processing cert update request", message.getDatabaseId());
            return createUpdateException(referenceId, currentAgreementRef, currentAgreementRefType, updatedAgreementIdentifier, as4ExceptionTuple, sender, receiver, workFolder);
        }
    }

    /**
     * Handle Certificate Update Response Messages. Returns a boolean which indicates if this as4 core module should switch his certificates.
     *
     * @param message        Certificate Update Response Received by the backend system.
     * @param agreement      Agreement of the packed message.
     * @return boolean indicating if this web service should switch its certificates
     * @throws BackEndMessageException
     */
    boolean handleCertUpdateResponseMessage(BackEndMessage message, Agreement agreement) throws BackEndMessageException, IOException, SAXException, AgreementException, ParserConfigurationException {
        Document certUpdateResponseDocument;
        try (InputStream messageDocumentInputStream = message.getMessageDocumentInputStream()) {
            certUpdateResponseDocument = as4CertificateUpdateUtility.parseDocumentFromBackendMessage(messageDocumentInputStream);

            Optional<String> updatedAgreementIdentifier = as4CertificateUpdateUtility.receiveTextContentFromBackendMessage(certUpdateResponseDocument,
                    "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0", UPDATED_AGREEMENT_IDENTIFIER);

            // An absent identifier, or one that differs from the ref staged by the request, leaves
            // the test service disabled and returns false.
            boolean agreementIdentifiersMatch = updatedAgreementIdentifier.isPresent() && updatedAgreementIdentifier.get().equals(agreement.getAS4UpdatedAgreementRef());
            if (agreementIdentifiersMatch) {
                agreement.setAS4CertificateUpdateTestServiceEnabled(true);
                agreement.save();
            } else {
                LOG.error("[{}] Error while processing cert update response, agreement identifier does not match. received {} expected {}", message.getDatabaseId(), updatedAgreementIdentifier.orElse("null"), agreement.getAS4UpdatedAgreementRef());
            }
            return agreementIdentifiersMatch;
        }
    }

    /**
     * Handles the received information of a received certificate update test service request
     *
     * @param sender           the sender of the request
     * @param receiver         the receiver of the request
     * @param agreement        the agreement
     * @param partnerCreated   the creation date of the test message (partner timestamp)
     * @return true if the agreement was not switched and the sender is not local
     */
    boolean handleCertTestMessageRequest(CppPartner sender, CppPartner receiver, Agreement agreement, final Instant partnerCreated) throws AgreementException, ProfileException {
        // The ref is captured before the switch, because a switch runs cleanUpAgreement, which
        // clears the field on the agreement.
        String as4UpdatedAgreementRef = agreement.getAS4UpdatedAgreementRef();
        // The inbound flag is saved before the check. If the outbound test already succeeded, this
        // call performs the switch.
        agreement.setAS4UpdatedAgreementInboundTestSuccessful(true);
        notePartnerTimestamp(agreement, partnerCreated);
        agreement.save();

        boolean isAgreementSwitched = verifyTestResultsAndSwitchAgreement(agreement, sender, receiver, as4UpdatedAgreementRef);
        // This is true only when no switch happened here and the sender is not local.
        return !isAgreementSwitched && !sender.isLocal();
    }

    /**
     * Handles the received information of a received certificate update test service response
     *
     * @param sender           the sender of the request
     * @param receiver         the receiver of the request
     * @param agreement        the agreement
     * @param partnerCreated   the creation date of the test message (partner timestamp)
     */
    void handleCertTestMessageResponse(CppPartner sender, CppPartner receiver, Agreement agreement, final Instant partnerCreated) {
        // Agreement and profile failures are only logged. The caller gets no signal that the flag
        // or the switch was not applied.
        try {
            agreement.setAS4UpdatedAgreementOutboundTestSuccessful(true);
            notePartnerTimestamp(agreement, partnerCreated);
            agreement.save();
            String as4UpdatedAgreementRef = agreement.getAS4UpdatedAgreementRef();

            verifyTestResultsAndSwitchAgreement(agreement, sender, receiver, as4UpdatedAgreementRef);
        } catch (AgreementException | ProfileException e) {
            LOG.error("Cannot find profile or agreement.", e);
        }
    }

    /**
     * Notes the given partner timestamp, if newer than the currently recorded timestamp.
     *
     * @param agreement        the agreement
     * @param partnerCreated   the creation date of the test message (partner timestamp)
     */
    private static void notePartnerTimestamp(final Agreement agreement, final Instant partnerCreated) {
        Instant noted = agreement.getAS4CertUpdatePartnerTimestamp();
        // A null timestamp is ignored, and the recorded value only moves forward. For example,
        // with 10:00 recorded, 09:59 and 10:00 are both ignored and 10:01 replaces it.
        if (partnerCreated != null && (noted == null || partnerCreated.isAfter(noted))) {
            agreement.setAS4CertUpdatePartnerTimestamp(partnerCreated);
        }
    }

    private BackEndMessage createUpdateException(String referenceId, String currentAgreementRef, Optional<String> currentAgreementRefType,
                                                 String updatedAgreementRef, AS4CertUpdateExceptionTuple as4ExceptionTuple,
                                                 CppPartner sender, CppPartner receiver, File workFolder)
            throws BackEndMessageException, TransformerException, ParserConfigurationException {
        File certUpdateExceptionPayload = as4CertificateUpdateUtility.createCertificateUpdateException(
                idGenerator.generateMessageId(), referenceId, currentAgreementRef, currentAgreementRefType, updatedAgreementRef, workFolder, as4ExceptionTuple);
        BackEndMessage backendMessage = new BackEndMessage(certUpdateExceptionPayload, true);
        //Receiver and Sender has to be switched, because the receiver has to receive the CertUpdateException.
        backendMessage.setReceiverOrganisation(sender.getInternalId());
        backendMessage.setSenderOrganisation(receiver.getInternalId());
        backendMessage.setMessageName("CertUpdateException");
        backendMessage.setDTDSet("AgreementUpdate");
        backendMessage.setDTDVersionNumber("2.1");
        return backendMessage;
    }

    private BackEndMessage createUpdateResponse(String referenceId, String currentAgreementRef, Optional<String> currentAgreementRefType,
                                                String updatedAgreementRef, CppPartner sender, CppPartner receiver, File workFolder)
            throws BackEndMessageException, TransformerException, ParserConfigurationException {
        File certUpdateResponsePayload = as4CertificateUpdateUtility.createCertificateUpdateResponse(
                idGenerator.generateMessageId(), referenceId, currentAgreementRef, currentAgreementRefType, updatedAgreementRef, workFolder);
        BackEndMessage backendMessage = new BackEndMessage(certUpdateResponsePayload, true);
        //Receiver and Sender has to be switched, because the receiver has to receive the CertUpdateResponse.
        backendMessage.setReceiverOrganisation(sender.getInternalId());
        backendMessage.setSenderOrganisation(receiver.getInternalId());
        backendMessage.setMessageName("CertUpdateResponse");
        backendMessage.setDTDSet("AgreementUpdate");
        backendMessage.setDTDVersionNumber("2.1");
        return backendMessage;
    }

    /**
     * Checks if both incoming and outgoing test messages where successful and switches certificate if that is the case.
     *
     * @param agreement                the agreement between sender and receiver
     * @param sender                   the sender of the request
     * @param receiver                 the receiver of the request
     * @param as4UpdatedAgreementRef   the agreement reference after switching the agreement
     * @return true if agreement was switched, false otherwise
     * @throws AgreementException
     * @throws ProfileException
     */
    boolean verifyTestResultsAndSwitchAgreement(Agreement agreement, CppPartner sender, CppPartner receiver, String as4UpdatedAgreementRef) throws AgreementException, ProfileException {
        boolean as4UpdatedAgreementOutboundTestSuccessful = agreement.isAS4UpdatedAgreementOutboundTestSuccessful();
        boolean as4UpdatedAgreementInboundTestSuccessful = agreement.isAS4UpdatedAgreementInboundTestSuccessful();
        // The switch happens in whichever handler sets the second flag, regardless of the order in
        // which inbound and outbound tests arrive.
        if (as4UpdatedAgreementOutboundTestSuccessful && as4UpdatedAgreementInboundTestSuccessful) {
            switchAgreementAndUpdateCertificate(agreement, sender, receiver, as4UpdatedAgreementRef);
            return true;
        }
        return false;
    }

    /**
     * Switches the certificate of the update initiator. Also updates the agreement type and agreement ref for both directions
     * of the communication and cleans up the agreement afterwards.
     *
     * @param agreement                the agreement
     * @param sender                   the sender of the test service request
     * @param receiver                 the receiver of the test service request
     * @param as4UpdatedAgreementRef   the agreement ref to be set after switching the agreement
     * @throws AgreementException
     * @throws ProfileException
     */
    private void switchAgreementAndUpdateCertificate(Agreement agreement, CppPartner sender, CppPartner receiver, String as4UpdatedAgreementRef) throws AgreementException, ProfileException {
        String as4CertUpdateInitiator = agreement.getAS4CertUpdateInitiator();
        String as4CertUpdateID = agreement.getAS4CertUpdateID();
        // switch the certificate of whichever partner initiated the update.
        try {
            // If the sender is the initiator, the sender's certificate is switched; otherwise the
            // receiver's is. A null initiator never equals a non-null id, so it falls to the
            // receiver branch.
            if (Objects.equals(sender.getInternalId(), as4CertUpdateInitiator)) {
                AS4CertificateUpdateCertificates.switchCertificate(agreement, sender, receiver, as4CertUpdateID);
            } else {
                AS4CertificateUpdateCertificates.switchCertificate(agreement, receiver, sender, as4CertUpdateID);
            }

            // Update new agreement reference (incl. type) in communication packaging for both sides of the connection.
            Communication communicationInbound = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
            // The inbound communication is keyed sender to receiver and the outbound one receiver
            // to sender. Both get the same ref and type.
            Communication communicationOutbound = agreement.getCommunication(receiver.getLocalId(), sender.getLocalId());
            String as4UpdatedAgreementRefType = agreement.getAS4UpdatedAgreementRefType();
            communicationInbound.setPackagingOptionValue("/AgreementRef", as4UpdatedAgreementRef, "string");
            communicationOutbound.setPackagingOptionValue("/AgreementRef", as4UpdatedAgreementRef, "string");
            communicationInbound.setPackagingOptionValue("/AgreementRef/Type", as4UpdatedAgreementRefType, "string");
            communicationOutbound.setPackagingOptionValue("/AgreementRef/Type", as4UpdatedAgreementRefType, "string");
            LOG.debug("Switched agreement for {} and {} with new agreement ref {}", sender.getLocalId(), receiver.getLocalId(), as4UpdatedAgreementRef);

        } catch (ProfileException e) {
            LOG.error("Cannot set packaging value for communication", e);
            throw e;
        }
        cleanUpAgreement(agreement);
    }

    /**
     * Sets the fields in agreement, which are used to set up the test service back to default values.
     *
     * @param agreement agreement in which the values for the test are reverted.
     */
    void cleanUpAgreement(Agreement agreement) throws AgreementException, ProfileException {
        // This resets every field staged by handleCertUpdateRequestMessage, plus the partner
        // timestamp and the test service flag, and saves once at the end.
        agreement.setAS4UpdatedAgreementRef(null);
        agreement.setAS4UpdatedAgreementRefType(null);
        agreement.setAS4CertUpdateID(null);
        agreement.setAS4UpdatedAgreementOutboundTestSuccessful(false);
        agreement.setAS4UpdatedAgreementInboundTestSuccessful(false);
        agreement.setAS4CertUpdateInitiator(null);
        agreement.setAS4CertUpdateActivateBy(null);
        agreement.setAS4CertUpdatePartnerTimestamp(null);
        agreement.setAS4CertificateUpdateTestServiceEnabled(false);
        agreement.save();
        LOG.debug("Cleaning up agreement for {} and {}", agreement.getOwnPartner().getId(), agreement.getCommunicationPartner().getId());
    }
}
