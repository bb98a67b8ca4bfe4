/*
 * Turns received AS4 signal messages (receipts or errors) into acknowledgment messages tied to the
 * message they refer to. processSignals drives the loop. For each signal, createXpMessage looks up
 * the referenced message through MessageDAO and builds the acknowledgment record. That record is
 * registered, given a work folder named after its database id, and passed through the callback to
 * build the acknowledgment, sign the message and handle the signal. A failure on one signal marks
 * that acknowledgment failed and moves on to the next, and the callback's isInbound sets the
 * direction used for lookup, folders and agreement.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AS4Error;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

/**
 * All fields are final and set once in the constructor; no state is kept between processSignals
 * calls.
 */
public class AS4SignalProcessor {

  private static final Logger _log = LogManager.getLogger("Messenger.AS4SignalProcessor");

  private final MessengerLog _messengerLog;
  private final IFolders _folders;
  private final Agreements _agreements;
  private final Profiles _profiles;
  private final MessageDAO _messageDAO;
  private final MessengerConfig messengerConfig;

  public AS4SignalProcessor(
      Agreements agreements,
      Profiles profiles,
      IFolders folders,
      MessageDAO messageDAO,
      MessengerLog messengerLog,
      MessengerConfig messengerConfig) {
    _agreements = agreements;
    _folders = folders;
    _messageDAO = messageDAO;
    _messengerLog = messengerLog;
    _profiles = profiles;
    this.messengerConfig = messengerConfig;
  }

  /**
   * Returns the response built for the last signal that got through the callback chain, since each
   * later signal overwrites response. Returns null for a null or empty list, or when no signal
   * reaches the callbacks. refDbId is used only as a fallback reference lookup when a signal's
   * MessageInfo is missing or has no RefToMessageId.
   */
  public SOAPMessage processSignals(
      final SOAPMessage originalMessage,
      final List<SignalMessage> signalMessages,
      final IAS4SignalProcessorCallback callback,
      final Optional<Long> refDbId) {
    SOAPMessage response = null;

    if (signalMessages == null) {
      return null;
    }
    if (signalMessages.isEmpty()) {
      return null;
    }
    XpMessage xpMessage = null;

    for (final SignalMessage signal : signalMessages) {
      try {
        // Reset before each attempt so that, if createXpMessage throws, the catch block does not
        // mark the previous signal's acknowledgment as failed.
        xpMessage = null;
        xpMessage = createXpMessage(signal, callback, refDbId);

        // A null result means no reference was found; the signal is skipped and the original
        // message is not logged.
        if (xpMessage != null) {
          try {
            // Runs before every step that reads getDatabaseId. The AS4Exception thrown on failure
            // is caught by the outer catch below, which then marks this message failed.
            _messageDAO.registerOrUpdateMessage(xpMessage);
          } catch (final DbException ex) {
            _log.error(xpMessage.getMessageId(), ex.getMessage(), ex);

            throw new AS4Exception(AS4Error.EBMS_0003,
                "Could not register acknowledgment.", ex);
          }
          // An id below zero means no referenced row. Otherwise, when the referenced message was a
          // PING, the acknowledgment is relabelled as PONG version 2.1 and saved again, which
          // createXpAcknowledgment in this class turns into a Pong result.
          if (xpMessage.getReferenceDatabaseId() > -1) {
            final MessageInfo referenceMessage = _messageDAO.getMessageInfo(
                xpMessage.getReferenceDatabaseId());
            if (referenceMessage != null && "PING".equals(referenceMessage.getMessageType())) {
              xpMessage.setSchemaSet("callalor");
              xpMessage.setMessageType("PONG");
              xpMessage.setMessageVersion("2.1");
              _messageDAO.updateMessage(xpMessage);
            }
          }

          // Folder is the inbound or outbound work folder plus the database id, e.g. id 42 on an
          // inbound ack gives <work inbound>/42. forceMkdir creates missing parents and throws
          // IOException if it cannot, which lands in the catch below.
          final File contentFolder = new File(
              xpMessage.isInbound() ? _folders.getWorkInboundFolder()
                  : _folders.getWorkOutboundFolder(),
              String.valueOf(xpMessage.getDatabaseId()));
          FileUtils.forceMkdir(contentFolder);
          xpMessage.setCurrentContentReferenceFolder(contentFolder);

          _messageDAO.updateMessageFolder(
              xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());

          // The acknowledgment is built first, then the original message is signed for this
          // signal, and the signed result is what handleSignal receives and may replace.
          callback.createXpAcknowledgment(signal, xpMessage);
          response = callback.signMessage(originalMessage, signal, xpMessage);
          response = callback.handleSignal(response, signal, xpMessage);
        }
      } catch (final Exception ex) {
        _log.error(ex.toString());

        // With an acknowledgment in hand the failure is recorded against it: status FAILED, a log
        // entry with code 527 and the exception text, and, when a reference exists, an entry with
        // code 215 linking the reference to this acknowledgment.
        if (xpMessage != null) {
          _messageDAO.updateMessageStatus(
              xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);

          _messengerLog.log2db(
              527,
              xpMessage.getDatabaseId(),
              ex.getMessage());

          if (xpMessage.getReferenceDatabaseId() > -1) {
            _messengerLog.log2dbWithHref(
                215,
                xpMessage.getReferenceDatabaseId(),
                xpMessage.getMessageId(),
                xpMessage.getMessageId(),
                xpMessage.getDatabaseId(),
                xpMessage.isInbound());
          }

          xpMessage = null;
          continue;
        }

        // Reached only when the failure came before an acknowledgment existed, typically inside
        // createXpMessage; the whole original SOAP message then goes to the error log.
        try (final ByteArrayOutputStream originalMessageStream = new ByteArrayOutputStream()) {
          originalMessage.writeTo(originalMessageStream);
          _log.error(originalMessageStream.toString());
        } catch (final IOException | SOAPException e) {
          _log.error("could not log original message: {}", e.getMessage());
        }
      }
    }

    return response;
  }

  /**
   * A Receipt yields Success, or Pong when the message type is PONG. Otherwise each listed error
   * sets the overall result to Error and adds "code: text", e.g. code EBMS:0004 with detail "bad"
   * gives "EBMS:0004: bad". Any exception, including a null error list, makes it return null.
   */
  public XpAcknowledgment createXpAcknowledgment(
      final SignalMessage signal, final XpMessage xpMessage) {
    try {
      final XpAcknowledgment ack = new XpAcknowledgment(
          xpMessage,
          xpMessage.getReferenceId(),
          xpMessage.getRegistrationTimestamp(),
          xpMessage.getMessageTimestamp());

      if (signal.getReceipt() != null) {
        if ("PONG".equals(xpMessage.getMessageType())) {
          ack.setOverallResult("Pong");
          ack.addError("Success", "Pong Message");
        } else {
          ack.setOverallResult("Success");
          ack.addError("Success", "Message was successfully received");
        }
      } else {
        final List<de.seldadex.xmlpipe.jaxb.as4.Error> errorList = signal.getError();
        for (final de.seldadex.xmlpipe.jaxb.as4.Error error : errorList) {
          ack.setOverallResult("Error");
          final String description = getDescriptionFromError(error);
          ack.addError("Error", error.getErrorCode() + ": " + description);
        }
      }

      return ack;
    } catch (final JAXBException e) {
      _log.debug("could not store Xp-ACK... stop further processing now:{}", e.getMessage());
    } catch (final Exception e) {
      _log.fatal("Acknowledgment could not be processed: {}", e.getMessage());
    }

    return null;
  }

  /**
   * Takes the first text present, in order: ErrorDetail, then the Description value, then
   * ShortDescription, else a fixed placeholder.
   */
  private String getDescriptionFromError(de.seldadex.xmlpipe.jaxb.as4.Error error) {
    if (error.getErrorDetail() != null) {
      return error.getErrorDetail();
    } else if (error.getDescription() != null) {
      return error.getDescription().getValue();
    } else if (error.getShortDescription() != null) {
      return error.getShortDescription();
    }

    return "no details provided";
  }

  /**
   * True only when the error list exists and has at least one entry.
   */
  public boolean isErrorSignal(final SignalMessage signal) {
    if (signal.getError() == null) {
      return false;
    }

    return !signal.getError().isEmpty();
  }

  /**
   * Looks up the reference by RefToMessageId, passing 0 when the callback is inbound and 1
   * otherwise, and falls back to refDbId if MessageInfo fails validation. Returns null when no
   * reference is found. Agreement or profile failures are only logged, so the returned message may
   * lack agreement, communication and partner profiles.
   */
  public XpMessage createXpMessage(
      final SignalMessage signal,
      final IAS4SignalProcessorCallback callback,
      final Optional<Long> refDbId)
      throws DbException {
    final de.seldadex.xmlpipe.jaxb.as4.MessageInfo messageInfo = signal.getMessageInfo();
    MessageInfo reference = null;
    try {
      // Spring's Assert throws IllegalArgumentException, which routes a null MessageInfo or a
      // blank RefToMessageId into the refDbId fallback below.
      checkMessageInfo(messageInfo);
      reference = _messageDAO.getMessageInfo(
          messageInfo.getRefToMessageId(),
          callback.isInbound() ? 0 : 1);
    } catch (final IllegalArgumentException e) {
      if (refDbId.isPresent()) {
        final long referenceId = refDbId.get();
        _log.warn("Message Info check failed: {}. Try to use reference DB ID: {}", e.getMessage(),
            referenceId);
        reference = _messageDAO.getMessageInfo(referenceId);
      } else {
        _log.error(
            "Message Info check failed: {}. No reference DB ID provided, cannot create XpMessage.",
            e.getMessage());
      }
    }
    if (reference == null) {
      _log.warn("Reference not found for signal: {}", signal);
      return null;
    }

    final XpMessage result = new XpMessage();
    result.setIsAck(true);
    result.setMessageType("ACK");
    result.setMessagePackaging(AS4ProcessorHelper.AS4_PACKAGE);
    result.setMessageVersion("2.1");
    result.setSchemaSet("callalor");
    result.setInboundMessage(callback.isInbound());
    result.setReferenceId(reference.getMessageId());
    result.setReferenceDatabaseId(reference.getDatabaseId());
    // MessageInfo can be null here when the fallback found the reference; message id and timestamp
    // then stay null.
    result.setMessageId(messageInfo != null ? messageInfo.getMessageId() : null);
    result.setConversationId(reference.getConversationId());
    // Sender and receiver are swapped against the reference, because the acknowledgment goes back
    // the other way.
    result.setSenderLocalId(reference.getReceiverId());
    result.setReceiverLocalId(reference.getSenderId());
    result.setProtocol(reference.getProtocol());
    result.setMessengerId(messengerConfig.getMessengerId());
    result.setPackaged(true);

    final Date receivedTime = messageInfo != null ? messageInfo.getTimestamp() : null;
    result.setMessageTimestamp(receivedTime);

    try {
      // A failure below keeps whatever was already set; e.g. if the own-partner profile lookup
      // fails, communication and agreement are set but neither partner is.
      final Agreement agreement = getAgreement(result, callback.isInbound());
      final Communication communication = agreement.getCommunication(
          result.getSenderLocalId(),
          result.getReceiverLocalId());

      result.setCommunication(communication);
      result.setAgreement(agreement);

      result.setOwnPartner(
          _profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));

      result.setCommunicationPartner(
          _profiles.getProfileForLocalId(
              agreement.getCommunicationPartner().getId(), true));
    } catch (final AgreementException | ProfileException ex) {
      _log.error(ex.getMessage());
    }

    return result;
  }

  /**
   * The argument order flips with direction: receiver id first for inbound, sender id first for
   * outbound.
   */
  private Agreement getAgreement(final XpMessage xpMessage, final boolean isInbound)
      throws AgreementException {
    if (isInbound) {
      return _agreements.getAgreement(
          xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId(), true);
    }

    return _agreements.getAgreement(
        xpMessage.getSenderLocalId(), xpMessage.getReceiverLocalId(), true);
  }

  /**
   * Rejects a null MessageInfo and a RefToMessageId that is null, empty or only whitespace.
   */
  private void checkMessageInfo(final de.seldadex.xmlpipe.jaxb.as4.MessageInfo messageInfo) {
    Assert.notNull(messageInfo, "Signal Message was not set correctly");

    Assert.isTrue(
        StringUtils.isNotBlank(messageInfo.getRefToMessageId()),
        "Message Ref not set");
  }
}
