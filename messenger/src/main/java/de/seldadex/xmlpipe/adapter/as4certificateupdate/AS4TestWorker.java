/*
 * Each run walks every agreement id and resolves the own and partner profiles behind it. It then
 * looks up the communication between them and, if certificate update is enabled for it, advances
 * the update. Before the activate-by stamp it tries to switch to the updated agreement and
 * otherwise may send a test message; from that stamp on it removes the update data. Checked
 * failures and stamp parse errors are caught per agreement, so one bad agreement does not stop the
 * rest of the pass.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The runnable task for the TestService, which is executed by a ScheduledExecutorService in order to regularly send
 * <strong>AS4TestMessages</strong> to specific Communication Partners.
 */
public class AS4TestWorker implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger("Messenger." + AS4TestWorker.class.getName());

    private final Agreements agreements;
    private final AS4CertificateUpdateAdapter as4CertificateUpdateAdapter;
    private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;
    private final Profiles profiles;

    public AS4TestWorker(Agreements agreements,
                         AS4CertificateUpdateAdapter as4CertificateUpdateAdapter,
                         AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                         Profiles profiles) {
        this.agreements = agreements;
        this.as4CertificateUpdateAdapter = as4CertificateUpdateAdapter;
        this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
        this.profiles = profiles;
    }

    @Override
    public void run() {

        LOGGER.debug("Running AS4TestWorker ...");
        // Ids are handled one after another; the exceptions caught inside the per-agreement method
        // do not end the loop, but any other unchecked exception ends this pass.
        agreements.getAllAgreementIds().forEach(this::verifyCertificateUpdateStateForAgreement);

    }

    private void verifyCertificateUpdateStateForAgreement(final String agreementId) {
        try {
            Agreement agreement = agreements.getAgreement(agreementId, false);

            CppPartner sender =
                    profiles.getProfileForLocalId(
                            agreement.getOwnPartner().getId(),
                            false);

            CppPartner receiver =
                    profiles.getProfileForLocalId(
                            agreement.getCommunicationPartner().getId(),
                            false);

            // Looked up by the local ids of the two resolved profiles; if no such communication
            // exists, CommunicationNotFoundException is caught below.
            Communication communication = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
            boolean certificateUpdateEnabledForCommunication = as4CertificateUpdateUtility.isCertificateUpdateEnabledForCommunication(communication);

            if (certificateUpdateEnabledForCommunication) {
                processCertificateUpdate(agreement, sender, receiver);
            }
        } catch (ProfileException | CommunicationNotFoundException e) {
            LOGGER.error("Cannot identify communication.", e);
        } catch (AgreementException e) {
            // Declared by processCertificateUpdate, so it can arise from its adapter calls; only
            // the message is logged, without the cause.
            LOGGER.error("Cannot save agreement.");
        } catch (DateTimeParseException e) {
            LOGGER.error("Cannot parse activate by stamp.", e);
        }
    }

    private void processCertificateUpdate(Agreement agreement,
                                          CppPartner sender,
                                          CppPartner receiver) throws AgreementException, ProfileException {
        String as4UpdatedAgreementRef = agreement.getAS4UpdatedAgreementRef();
        String activateByString = agreement.getAS4CertUpdateActivateBy();
        // An update counts as in progress only when both the updated agreement reference and the
        // activate-by stamp are set; otherwise the agreement is left untouched.
        if (as4UpdatedAgreementRef != null && activateByString != null) {
            OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
            // A malformed stored stamp throws DateTimeParseException. This exception is among
            // those caught per agreement.
            OffsetDateTime activateBy = OffsetDateTime.parse(activateByString);
            // isBefore compares instants, so the offset of the stored stamp does not matter; a
            // time equal to the stamp counts as expired and goes to cleanup.
            if (now.isBefore(activateBy)) {
                LOGGER.trace("activate by {} not yet reached", activateBy);

                // Try to switch agreement, if success, we don't need to send a new test message
                boolean isAgreementSwitched =
                        as4CertificateUpdateAdapter.verifyTestResultsAndSwitchAgreement(agreement, sender, receiver, as4UpdatedAgreementRef);

                // Send a new test message, if agreement is not switched yet, the test service is enabled
                // and the outbound test is not yet successful
                if (!isAgreementSwitched && agreement.isAS4CertificateUpdateTestServiceEnabled()
                        && !agreement.isAS4UpdatedAgreementOutboundTestSuccessful()) {
                    // Reached only when the switch failed, the test service is enabled and no
                    // outbound test has succeeded yet, so a passed test is not repeated on later
                    // runs.
                    as4CertificateUpdateAdapter.sendAS4TestMessage(sender, receiver, agreement);
                }
            } else {
                // AS4 Certificate Update process duration is over, remove the update data
                as4CertificateUpdateAdapter.cleanUpAgreement(agreement);
            }
        }
    }

}
