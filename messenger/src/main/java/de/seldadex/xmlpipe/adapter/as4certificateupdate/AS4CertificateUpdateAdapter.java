/*
 * Runs the AS4 certificate update exchange between a local partner and the partners in its
 * agreements. The constructor creates a private temp work folder and an extended generic adapter
 * connected to a fixed local messenger endpoint, with this instance set as its end adapter.
 * Outgoing messages are built by the generator and sent through sendBackendMessage, which logs
 * failures instead of throwing. Incoming messages are routed by name to the handler, which applies
 * the agreement changes and decides whether a reply is due. The update ID, initiator and updated
 * agreement ref that the generator stores in the agreement are read again by cleanUpAgreement, the
 * PING messages and the handler.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.ExtendedGenericAdapter;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.GenericAdapterFactory;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class AS4CertificateUpdateAdapter implements ISpecificAdapter {

  public static final String ID = "AS4CertificateUpdateAdapter";
  private static final Logger LOG =
      LogManager.getLogger("Messenger." + AS4CertificateUpdateAdapter.class.getSimpleName());

  /**
   * The address, port and path together form the messenger connection registered once in
   * createGenericAdapter.
   */
  private static final String MESSENGER_ADDRESS = "localhost";
  private static final String MESSENGER_PATH = "/pontonxp/AdapterService";

  private static final int DEFAULT_PORT = 8080;

  private final Agreements agreements;
  private final Profiles profiles;
  private final GenericAdapter genericAdapter;

  /**
   * Builds every outgoing CertUpdateRequest and PING message; it returns null when nothing should
   * be sent.
   */
  private final AS4CertificateUpdateBackendMessageGenerator
      as4CertificateUpdateBackendMessageGenerator;

  /**
   * Applies incoming request, response and test results to agreements and profiles, and decides
   * whether a reply is due.
   */
  private final AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateBackendMessageHandler;
  /**
   * Holds the payload files the generator writes before sending, such as the PING body.
   */
  private final File workFolder;

  public AS4CertificateUpdateAdapter(
      Agreements agreements,
      Profiles profiles,
      AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateBackendMessageGenerator,
      AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateBackendMessageHandler,
      GenericAdapterFactory genericAdapterFactory)
      throws AdapterException, IOException {
    this.agreements = agreements;
    this.profiles = profiles;
    this.as4CertificateUpdateBackendMessageGenerator =
        as4CertificateUpdateBackendMessageGenerator;
    this.as4CertificateUpdateBackendMessageHandler = as4CertificateUpdateBackendMessageHandler;
    // The work folder is assigned before the generic adapter is created, so it exists before this
    // instance is handed over as end adapter.
    this.workFolder = createWorkFolder().toFile();
    this.genericAdapter = createGenericAdapter(genericAdapterFactory);
  }

  private Path createWorkFolder() throws IOException {
    // Each instance gets a new directory under java.io.tmpdir whose name starts with the adapter
    // ID.
    Path workFolder =
        Files.createTempDirectory(Path.of(System.getProperty("java.io.tmpdir")), getID())
            .toAbsolutePath();
    LOG.info("Using WorkFolder: {}", workFolder);
    return workFolder;
  }

  private ExtendedGenericAdapter createGenericAdapter(
      final GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
    ExtendedGenericAdapter genericAdapter =
        genericAdapterFactory.createExtendedGenericAdapter(getID());
    // Registering this instance is what links the generic adapter to this class's ISpecificAdapter
    // callbacks, such as receiveMessage and receiveAcknowledgement.
    genericAdapter.setEndAdapter(this);
    genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, DEFAULT_PORT, MESSENGER_PATH);
    return genericAdapter;
  }

  public void sendAS4CertificateUpdateRequestMessage(
      final CppPartner localSender, final String certId) {
    // Remote partners are ignored without a log entry. For a local partner, one request is
    // attempted per agreement. If one agreement fails to load, it is logged and the loop
    // continues; with three agreements where the second fails, requests go out for the first and
    // third.
    if (localSender.isLocal()) {
      agreements
          .getAgreementIdsForPartner(localSender.getLocalId())
          .forEach(
              agreementId -> {
                try {
                  Agreement agreement = agreements.getAgreement(agreementId, false);
                  sendCertUpdateRequest(localSender, certId, agreement);
                } catch (AgreementException e) {
                  LOG.error(
                      "Could not load agreement with  id '{}': {}", agreementId, e.toString());
                }
              });
    }
  }

  private void sendCertUpdateRequest(
      CppPartner localSender, String certId, Agreement agreement) {
    // A null result means updating is disabled for the communication, no current certificate was
    // found, or building failed. The log line below is still written in that case, and
    // sendBackendMessage then skips sending.
    BackEndMessage backEndMessage =
        as4CertificateUpdateBackendMessageGenerator.generateUpdateRequestMessage(
            localSender, certId, agreement, workFolder);
    // send cert update request
    LOG.info(
        "sending CertUpdateRequest {}->{}",
        agreement.getLocalPartnerId(),
        agreement.getRemotePartnerId());
    sendBackendMessage(backEndMessage);
  }

  /**
   * Sends a PING that carries the agreement's updated agreement ref, so it tests the connection
   * under the new certificate setup.
   */
  public void sendAS4TestMessage(CppPartner sender, CppPartner receiver, Agreement agreement) {
    BackEndMessage testMessage =
        as4CertificateUpdateBackendMessageGenerator.generateAS4TestMessage(
            sender, receiver, agreement, workFolder);
    LOG.info(
        "sending AS4 test message {}->{}",
        agreement.getLocalPartnerId(),
        agreement.getRemotePartnerId());
    sendBackendMessage(testMessage);
  }

  private void sendBackendMessage(BackEndMessage backEndMessage) {
    // A null message is skipped without a log entry. Errors never reach the caller: any result not
    // equal to MSG_SUCCESSFULLY_SEND, and any AdapterException, is only logged.
    if (backEndMessage != null) {
      try {
        MessageResult messageResult = genericAdapter.sendMessage(backEndMessage);
        if (!new MessageResult(MessageResult.MSG_SUCCESSFULLY_SEND).equals(messageResult)) {
          LOG.error(
              "Unable to send {} from sender {} to receiver {} with message result {}",
              backEndMessage.getMessageName(),
              backEndMessage.getSenderOrganisationText(),
              backEndMessage.getReceiverOrganisationText(),
              messageResult);
        }
      } catch (AdapterException e) {
        LOG.error(
            "Unable to send {} from sender {} to receiver {}",
            backEndMessage.getMessageName(),
            backEndMessage.getSenderOrganisationText(),
            backEndMessage.getReceiverOrganisationText(),
            e);
      }
    }
  }

  public boolean verifyTestResultsAndSwitchAgreement(
      Agreement agreement, CppPartner sender, CppPartner receiver, String as4UpdatedAgreementRef) {
    try {
      // Callers get false both when verification fails and when saving the agreement or profile
      // throws, so the two cases cannot be told apart.
      return as4CertificateUpdateBackendMessageHandler.verifyTestResultsAndSwitchAgreement(
          agreement, sender, receiver, as4UpdatedAgreementRef);
    } catch (AgreementException | ProfileException e) {
      LOG.error(
          "Cannot save agreement with sender {} and receiver {}.",
          sender.getLocalId(),
          receiver.getLocalId());
      return false;
    }
  }

  public void cleanUpAgreement(Agreement agreement) throws AgreementException, ProfileException {
    LOG.debug(
        "cleanup certificateUpdateRequest in agreement {}->{}",
        agreement.getLocalPartnerId(),
        agreement.getRemotePartnerId());
    // These values were stored in the agreement when the request was generated; the initiator is
    // kept as an internal ID.
    String as4CertUpdateID = agreement.getAS4CertUpdateID();
    String as4CertUpdateInitiatorInternalId = agreement.getAS4CertUpdateInitiator();
    CppPartner as4CertUpdateInitiator =
        profiles.getProfileForInternalId(as4CertUpdateInitiatorInternalId, false);
    // Only a remote initiator's new certificate is deleted and its profile republished. A local
    // initiator's profile is left unchanged, and the handler then resets the agreement. Exceptions
    // from these steps propagate to the caller.
    if (as4CertUpdateInitiator.isRemote()) {
      as4CertUpdateInitiator.deleteCertificate(as4CertUpdateID);
      profiles.partnerCertificateUpdated(as4CertUpdateInitiator);
    }
    as4CertificateUpdateBackendMessageHandler.cleanUpAgreement(agreement);
  }

  @Override
  public MessageResult receiveMessage(BackEndMessage message) {
    LOG.info("[{}] received message {}", message.getDatabaseId(), message.getMessageName());
    try {
      CppPartner sender =
          profiles.getProfileForInternalId(message.getSenderOrganisationText(), false);
      CppPartner receiver =
          profiles.getProfileForInternalId(message.getReceiverOrganisationText(), false);
      // The receiver is the local side here, so its local ID is passed first, followed by the
      // sender's, when looking up the agreement.
      Agreement agreement =
          agreements.getAgreement(receiver.getLocalId(), sender.getLocalId(), true);
      Communication communication =
          agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
      // Each known name returns MSG_SUCCESSFULLY_RECEIVED after handling. An unknown name falls
      // through to the rejection at the end.
      switch (message.getMessageName()) {
        case "CertUpdateRequest" -> {
          respondToCertUpdateRequest(message, sender, receiver, agreement, communication);
          return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
        }
        case "CertUpdateResponse" -> {
          respondToCertUpdateResponse(message, sender, receiver, agreement);
          return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
        }
        case "CertUpdateException" -> {
          cleanUpAgreement(agreement);
          return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
        }
        case "PING" -> {
          respondToAS4TestMessageRequest(sender, receiver, agreement, creationTime(message));
          return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
        }
        default -> {
          // no operation
        }
      }
    } catch (ProfileException | AgreementNotFoundException | CommunicationNotFoundException e) {
      LOG.error(
          "[{}] Error while receiving message for getting profiles and agreement",
          message.getDatabaseId());
    } catch (AdapterException e) {
      LOG.error("[{}] Error while sending cert update response", message.getDatabaseId());
    } catch (BackEndMessageException | TransformerException e) {
      LOG.error("[{}] Error while creating backend message", message.getDatabaseId());
    } catch (SAXException | IOException | ParserConfigurationException e) {
      LOG.error("[{}] Error while processing message", message.getDatabaseId());
    } catch (AgreementException e) {
      LOG.error("Cannot save agreement.");
    }
    // Reached both for unknown message names and for every caught exception. The exceptions are
    // logged without stack traces before the message is rejected.
    return new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
  }

  private static Instant creationTime(final BackEndMessage message) {
    // A timestamp of 0 or less is treated as missing and gives null; 1500 gives 1.5 seconds after
    // the epoch.
    return message.getCreationTimestamp() > 0
        ? Instant.ofEpochMilli(message.getCreationTimestamp())
        : null;
  }

  private void respondToAS4TestMessageRequest(
      CppPartner sender, CppPartner receiver, Agreement agreement, Instant partnerCreated)
      throws AgreementException, ProfileException {
    // The handler records the partner's test and decides whether to answer. The reply swaps the
    // roles, so the PING goes back from receiver to sender.
    boolean sendTestMessageResponse =
        as4CertificateUpdateBackendMessageHandler.handleCertTestMessageRequest(
            sender, receiver, agreement, partnerCreated);
    if (sendTestMessageResponse) {
      BackEndMessage backEndMessageTestMessageResponse =
          as4CertificateUpdateBackendMessageGenerator.generateAS4TestMessage(
              receiver, sender, agreement, workFolder);
      sendBackendMessage(backEndMessageTestMessageResponse);
    }
  }

  private void respondToCertUpdateResponse(
      BackEndMessage message, CppPartner sender, CppPartner receiver, Agreement agreement)
      throws BackEndMessageException,
          IOException,
          SAXException,
          AgreementException,
          ParserConfigurationException {
    // When the handler accepts the response, a PING is sent back to the partner to start the test
    // round under the updated agreement ref.
    boolean sendTestMessage =
        as4CertificateUpdateBackendMessageHandler.handleCertUpdateResponseMessage(
            message, agreement);
    if (sendTestMessage) {
      // respond with AS4CertificateUpdateTestMessage
      BackEndMessage backEndMessageTestMessage =
          as4CertificateUpdateBackendMessageGenerator.generateAS4TestMessage(
              receiver, sender, agreement, workFolder);
      sendBackendMessage(backEndMessageTestMessage);
    }
  }

  /**
   * The sender's profile is republished before the reply is sent. The reply goes directly through
   * genericAdapter, so a send failure or an unsuccessful result throws AdapterException and the
   * incoming message is rejected, but the profile change remains.
   */
  private void respondToCertUpdateRequest(
      BackEndMessage message,
      CppPartner sender,
      CppPartner receiver,
      Agreement agreement,
      Communication communication)
      throws BackEndMessageException,
          TransformerException,
          SAXException,
          IOException,
          AgreementException,
          AdapterException,
          ParserConfigurationException {
    // The handler builds the response payload inside the work folder from the request and the
    // current communication.
    BackEndMessage backEndMessage =
        as4CertificateUpdateBackendMessageHandler.handleCertUpdateRequestMessage(
            message, sender, receiver, agreement, communication, workFolder);
    profiles.partnerCertificateUpdated(sender);
    MessageResult messageResult = genericAdapter.sendMessage(backEndMessage);
    if (!new MessageResult(MessageResult.MSG_SUCCESSFULLY_SEND).equals(messageResult)) {
      LOG.error(
          "[{}] Unable to send cert update response with message result {}",
          message.getDatabaseId(),
          messageResult);
      throw new AdapterException("Cert update response not sent: " + messageResult);
    }
  }

  @Override
  public MessageResult receiveAcknowledgement(BackEndMessage message) {
    LOG.info("[{}] received acknowledgement {}", message.getDatabaseId(), message.getMessageName());
    // Only acknowledgements whose AckResult directive is "Pong" are processed, with the same
    // profile and agreement lookup order as receiveMessage. Every acknowledgement is reported as
    // received, even when that lookup fails.
    if ("Pong".equals(message.getProcessingDirectiveAsString("AckResult"))) {
      try {
        CppPartner sender =
            profiles.getProfileForInternalId(message.getSenderOrganisationText(), false);
        CppPartner receiver =
            profiles.getProfileForInternalId(message.getReceiverOrganisationText(), false);
        Agreement agreement =
            agreements.getAgreement(receiver.getLocalId(), sender.getLocalId(), true);
        as4CertificateUpdateBackendMessageHandler.handleCertTestMessageResponse(
            sender, receiver, agreement, creationTime(message));
      } catch (ProfileException | AgreementException e) {
        LOG.error("Cannot find profile or agreement.", e);
      }
    }
    return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
  }

  @Override
  public MessageResult receiveTestMessage(BackEndMessage message) {
    LOG.debug("[{}] Received test message, handling as normal message", message.getDatabaseId());
    // Test messages go through the same name routing, so a test CertUpdateRequest changes
    // agreements just as a normal one does.
    return receiveMessage(message);
  }

  @Override
  public String getID() {
    return ID;
  }

  @Override
  public String getStatus() {
    return "AS4CertificateUpdateAdapter is ready.";
  }

  @Override
  public boolean supportsAcknowledgements() {
    return true;
  }

  @Override
  public boolean supportsAttachments() {
    return false;
  }

  @Override
  public int getNumberOfParallelThreads() {
    return 1;
  }

  public File getWorkFolder() {
    return workFolder;
  }

  @Override
  public boolean doSelfCheck() {
    return true;
  }

  public String shutdown() {
    // Returns the description of the generic adapter's shutdown result.
    return genericAdapter.shutdown().getDescription();
  }
}
