/*
 * Builds outgoing backend messages for the AS4 certificate update: CertUpdateRequest and the PING
 * test message. Building a request also writes the update state into the agreement and saves it,
 * so the state is in place before anything is sent. Both methods return null when nothing should
 * be sent or when building fails. The adapter's send path treats null as "skip".
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS4CertificateUpdateBackendMessageGenerator {

  private static final Logger LOG =
      LogManager.getLogger("Messenger." + AS4CertificateUpdateBackendMessageGenerator.class.getName());

  private final AS4CertificateUpdateUtility as4CertificateUpdateUtility;
  private final IdGenerator idGenerator;
  private final Profiles profiles;

  public AS4CertificateUpdateBackendMessageGenerator(
      AS4CertificateUpdateUtility as4CertificateUpdateUtility,
      IdGenerator idGenerator,
      Profiles profiles) {
    this.as4CertificateUpdateUtility = as4CertificateUpdateUtility;
    this.idGenerator = idGenerator;
    this.profiles = profiles;
  }

  BackEndMessage generateUpdateRequestMessage(
      CppPartner sender, String certId, Agreement agreement, File workFolder) {
    try {
      // get selected sender Partner and get receiver Partner
      CppPartner receiver =
          profiles
                  .getProfileForLocalId(agreement.getOwnPartner().getId(), true)
                  .getInternalId()
                  .equals(sender.getInternalId())
              ? profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true)
              : profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true);

      Communication communication =
          agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());

      // check if cert update is enabled
      boolean certificateUpdate =
          as4CertificateUpdateUtility.isCertificateUpdateEnabledForCommunication(communication);
      // The current certificate is only looked up when updating is enabled for this
      // sender-to-receiver communication.
      Optional<String> currentCertificateId =
          certificateUpdate
              ? AS4CertificateUpdateCertificates.findCurrentCertificateId(
                  sender, communication, certId)
              : Optional.empty();

      // Enabled with no current certificate to replace logs and returns null. Disabled returns
      // null silently. After both checks, currentCertificateId always holds a value, so the get()
      // below cannot fail.
      if (certificateUpdate && currentCertificateId.isEmpty()) {
        LOG.info(
            "No certificate of {} for certificate {} to replace, no AS4 Certificate Update Message to {}",
            sender.getLocalId(),
            certId,
            receiver.getLocalId());
        return null;
      }
      if (!certificateUpdate) {
        return null;
      }
      LOG.info(
          "Send AS4 Certificate Update Message from {} to {}",
          sender.getLocalId(),
          receiver.getLocalId());

      AS4CertificateUpdateCertificates.recordCurrentOwnEncryptionCertificate(
          agreement, sender, certId, currentCertificateId.get());

      // set agreementRef of agreement
      agreement.setAS4CertUpdateID(certId);
      agreement.setAS4UpdatedAgreementRef(
          AS4CertificateUpdateUtility.createUpdatedAgreementRef(
              as4CertificateUpdateUtility.getCurrentAgreementRef(communication),
              sender.getInternalId(),
              receiver.getInternalId(),
              certId));
      agreement.setAS4UpdatedAgreementInboundTestSuccessful(false);
      agreement.setAS4UpdatedAgreementOutboundTestSuccessful(false);
      agreement.setAS4CertUpdateInitiator(sender.getInternalId());

      // set agreementRefType
      String currentAgreementRefType =
          as4CertificateUpdateUtility.getCurrentAgreementRefType(communication);
      agreement.setAS4UpdatedAgreementRefType(currentAgreementRefType);
      // The agreement is saved before the payload is built. If building the payload throws, the
      // saved update state stays in place and null is returned.
      agreement.save();

      // create CertUpdateRequest
      File certUpdateRequestPayload =
          as4CertificateUpdateUtility.createCertificateUpdateRequest(
              communication, certId, idGenerator.generateMessageId(), workFolder);

      // create backend message
      BackEndMessage backendMessage = new BackEndMessage(certUpdateRequestPayload, true);
      backendMessage.setSenderOrganisation(sender.getInternalId());
      backendMessage.setReceiverOrganisation(receiver.getInternalId());
      backendMessage.setMessageName("CertUpdateRequest");
      backendMessage.setDTDSet("AgreementUpdate");
      backendMessage.setDTDVersionNumber("2.1");
      return backendMessage;
    } catch (ProfileException
        | BackEndMessageException
        | GeneralSecurityException
        | TransformerException
        | AgreementException
        | ParserConfigurationException e) {
      // Every listed failure, from profile lookup through saving and payload creation, ends here
      // with null.
      LOG.error("Error while sending certificate update message", e);
      return null;
    }
  }

  BackEndMessage generateAS4TestMessage(
      CppPartner sender, CppPartner receiver, Agreement agreement, File workFolder) {
    try {
      // Every call writes the same file name in the work folder, so each PING overwrites the
      // previous body.
      File file = new File(workFolder, "as4ping.xml");
      Files.write(
          file.toPath(),
          ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AS4PingMessage/>")
              .getBytes(StandardCharsets.UTF_8));
      BackEndMessage testMessage = new BackEndMessage(file);
      testMessage.setSenderOrganisation(sender.getInternalId());
      testMessage.setReceiverOrganisation(receiver.getInternalId());
      testMessage.setMessageName("PING");
      testMessage.setDTDSet("callalor");
      testMessage.setDTDVersionNumber("2.1");
      // set agreementRef
      testMessage.addProcessingDirective(
          "agreementRef", agreement.getAS4UpdatedAgreementRef());
      testMessage.addProcessingDirective(
          "/AgreementRef", agreement.getAS4UpdatedAgreementRef());
      return testMessage;
    } catch (IOException | BackEndMessageException e) {
      // A write failure or an error building the message gives null, which sendBackendMessage then
      // skips.
      LOG.error("Cannot send as4 test message", e);
      return null;
    }
  }
}
