/*
 * Sends one queued outbound message per call to send. It loads the stored message, packages it and
 * fixes its time-to-live on the first attempt, resolves a transport URL and provider, and
 * transmits with the agreement's credentials. The provider response then becomes a SendingResult:
 * retry at a given time, reschedule, or finished. Paths that end processing build an internal
 * error acknowledgment addressed back to the sender's own local id and hand it to
 * receiveFromListener. The time-to-live is persisted once through outboundQueueMessageDAO and
 * reused on later tries, and transmission reads the files that packaging wrote into the work
 * folder named after the message id.
 */
package de.callalor.xmlpipe.queue;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_INTERNAL_ACK;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_OUTBOUND_COMPLETED;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_PACKAGE_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_OK;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_TRY;


import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.OutboundQueueException;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

/**
 * Keeps no per-message state of its own; each call to send changes the given queue message
 * instead, setting its lastError, its time-to-live and its transport URL.
 */
public class OutboundMessageSender implements IOueueMessageSender<OutboundQueueMessage> {

  private static final String NO_ACK_EXPECTED = "No Acknowledgement expected";
  private static final String WAITING_FOR_ACK = "Waiting for Acknowledgement";
  /**
   * The same prefix builds the lastError text in handleResponse and is matched in
   * decideFinishOrReschedule, so changing it also changes how payload-too-large errors are
   * detected.
   */
  private static final String RECEIVER_REPORTED_ERROR = "Receiver reported an error: ";
  private static final String INTERNAL_TIMEOUT_MSG = "Local Timeout while sending";

  /**
   * Matched only as the text between the prefix and a slash, so it is detected only when the
   * X-reply-text header was exactly "413".
   */
  private static final int HTTP_CODE_413 = 413;
  private final Logger log = LogManager.getLogger("Messenger.OutboundMessageSender");
  private final MetricsService metricsService;
  private final MessengerLog messengerLog;
  private final TransportProviderFactory transportProviderFactory;
  private final IFolders folders;
  private final ReferenceDateTask referenceDateTask;
  private final MessengerConfig messengerConfig;
  private final IPackagingManager packagingManager;
  private final MessageDAO messageDAO;
  private final ArchiveProcessor archiveProcessor;
  private final IdGenerator idGenerator;
  private final ReceiveFromListener receiveFromListener;
  private final XpMessageLoader xpMessageLoader;
  private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
  private final OutboundQueueMessageDAO outboundQueueMessageDAO;


  public OutboundMessageSender(final MetricsService metricsService, final MessengerLog messengerLog,
      final TransportProviderFactory transportProviderFactory,
      final IFolders folders, final ReferenceDateTask referenceDateTask,
      final MessengerConfig messengerConfig, final IPackagingManager packagingManager,
      final MessageDAO messageDAO, final ArchiveProcessor archiveProcessor,
      final IdGenerator idGenerator, final ReceiveFromListener receiveFromListener,
      final XpMessageLoader xpMessageLoader,
      final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
      OutboundQueueMessageDAO outboundQueueMessageDAO) {
    this.metricsService = metricsService;
    this.messengerLog = messengerLog;
    this.transportProviderFactory = transportProviderFactory;
    this.folders = folders;
    this.referenceDateTask = referenceDateTask;
    this.messengerConfig = messengerConfig;
    this.packagingManager = packagingManager;
    this.messageDAO = messageDAO;
    this.archiveProcessor = archiveProcessor;
    this.idGenerator = idGenerator;
    this.receiveFromListener = receiveFromListener;
    this.xpMessageLoader = xpMessageLoader;
    this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
    this.outboundQueueMessageDAO = outboundQueueMessageDAO;
  }


  @Override
  public SendingResult send(final OutboundQueueMessage outboundMessage) {
    long messageDbId = outboundMessage.getMessageId();
    // Stays -1 if an exception is thrown before the time-to-live is known, and the catch-all retry
    // then passes -1 on.
    long timeToLive = -1;
    // Stays 0 when an exception comes before the retry delay is computed, so the catch-all retry
    // then carries 0 as its time.
    long nextRetryTime = 0;
    String xpMessageId = null;
    // A URL resolved on an earlier attempt is stored on the queue message and reused here; only a
    // missing URL is resolved again below.
    String transportUrl = outboundMessage.getTransportUrl().orElse(null);

    XpOutboundMessage xpMsg = xpMessageLoader.loadOutboundMessage(messageDbId);

    // A missing message or one without an agreement is not retried; the else branch logs it and
    // throws IllegalStateException to the caller.
    if (!Objects.isNull(xpMsg) && xpMsg.hasAgreement()) {
      try {

        // Every time comparison below uses this reference time rather than reading the clock
        // again, so all checks in one attempt agree.
        long currentTime = referenceDateTask.getReferenceCurrentTimeMillis();

        log.debug("Starting OutboundMessageSender with {}", outboundMessage);

        xpMessageId = xpMsg.getMessageId();

        // Adding delay in msec to current time
        long nextTryDuration = xpMsg.getRetryDelay(outboundMessage.getNoOfTries());
        nextRetryTime = currentTime + nextTryDuration;

        log.debug("Setting next retry time for message '{}' to {} ({})",
            xpMsg.getMessageId(), new Date(nextRetryTime), nextRetryTime);

        try {
          // A null time-to-live marks the first attempt, which packages the message and persists
          // the lifetime; later attempts skip packaging and reuse the stored value.
          if (Objects.isNull(outboundMessage.getTimeToLive())) {
            timeToLive = prepareMessage(outboundMessage, currentTime, xpMsg);
            outboundMessage.setTimeToLiveLong(timeToLive);
            outboundQueueMessageDAO.setTimeToLive(outboundMessage.getMessageId(), timeToLive);
          } else {
            timeToLive = outboundMessage.getTimeToLiveMillis();
          }
        } catch (OutboundQueueException e) {
          // A packaging failure is not retried at the next interval; it goes straight to the
          // reschedule-or-finish decision.
          return decideFinishOrReschedule(outboundMessage, xpMsg, e.getMessage());
        }

        // Example: currentTime 0, nextTryDuration 600000 and time-to-live 300000 lies inside the
        // window, so no send is made and both the retry time and the time-to-live are set to
        // 300000.
        if (messengerConfig.isTransmissionInsideFullInterval() && timeToLive >= currentTime &&
            timeToLive < currentTime + nextTryDuration) {
          log.warn(
              "Next retry interval will exceed TimeToLive. Don't try " +
                  "sending, but wait for TTL expiration for message mid:{}", xpMessageId);
          return SendingResult.retry(timeToLive, timeToLive);
        }

        if (Objects.isNull(transportUrl)) {
          try {
            // A null result ends or reschedules the message, while a TransportException only
            // schedules a retry without writing to the database log.
            transportUrl = xpMsg.getRealUrl(messengerConfig.isPingAllEnabled());
            if (Objects.isNull(transportUrl)) {
              String errorMessage = "The URL is not set.";
              messengerLog.log2db(LOG_MSG_SEND_ERROR, messageDbId, errorMessage);
              log.error(errorMessage);
              return decideFinishOrReschedule(outboundMessage, xpMsg, errorMessage);
            }
            outboundMessage.setTransportUrl(transportUrl);
          } catch (TransportException e) {
            log.debug(
                "No valid or reachable URL found for mid:{}: {}. Try to send the message next time.",
                xpMessageId, e.toString());
            return SendingResult.retry(nextRetryTime, timeToLive);
          }
        }

        // An expired message first has its URL marked invalid, then goes through the
        // reschedule-or-finish decision with the local timeout text.
        if (timeToLive < currentTime) {
          handleTtlExpired(outboundMessage, xpMsg, currentTime, transportUrl);
          return decideFinishOrReschedule(outboundMessage, xpMsg, INTERNAL_TIMEOUT_MSG);
        }

        messengerLog.log2db(LOG_MSG_SEND_TRY, messageDbId, transportUrl);

        BaseTransportProvider transportProvider = transportProviderFactory
            .getTransportProvider(transportUrl);

        if (Objects.isNull(transportProvider)) {  // Not found
          String errorMessage = "The URL '" + transportUrl +
              "' doesn't refer to a valid transport provider";
          messengerLog.log2db(LOG_MSG_SEND_ERROR, messageDbId, errorMessage);
          log.error(errorMessage);
          return decideFinishOrReschedule(outboundMessage, xpMsg, errorMessage);
        } else {
          // The three timers close when the block returns or throws, so the measured time covers
          // both transmission and response handling.
          try (XPTimer.Context ignored = metricsService.getTimer(XPMetrics.MESSAGES_OUTBOUND_TIME).time();
              XPTimer.Context ignored1 = metricsService
                  .getTimer(XPMetrics.MESSAGES_OUTBOUND_TIME, xpMsg.getSenderLocalId()).time();
              XPTimer.Context partnerQueueTimer = metricsService
                  .getTimer(XPMetrics.MESSAGES_OUTBOUND_QUEUE_PARTNER_TIME).time()) {
            log.info("sending to {}", transportUrl);
            // Must point at the same folder that prepareMessage filled, because messageDbId is the
            // queue message's id used there.
            File work = new File(folders.getWorkOutboundFolder(), String.valueOf(messageDbId));
            File messageFile = new File(work, "xp_message.dat");
            File messageHeaderFile = new File(work, "xp_message_header.dat");

            // Without transport authentication both user and password stay null.
            Authentication auth = xpMsg.getCommunication().getTransportAuthentication();
            String user = auth == null ? null : auth.getUser();
            String password = auth == null ? null : auth.getPassword();

            // Empty when the key cannot be prepared, which leaves the certificate chain and
            // private key null and sends without client authentication.
            Optional<SignCertInfo> clintAuthenticationKey = getClientAuthenticationKey(xpMsg);

            X509Certificate[] certificateChain = clintAuthenticationKey.map(
                SignCertInfo::getCertificateChain).orElse(null);
            PrivateKey privateKey = clintAuthenticationKey.map(SignCertInfo::getPrivateKey)
                .orElse(null);

            // Example: 120000 ms left to live and a 300000 ms retry delay give min 120000, divided
            // by 1000 to 120 seconds; anything under 1000 ms truncates to 0.
            long remainingLiveTime = (timeToLive - currentTime);
            int maximumTransmissionDuration = (int) (
                Math.min(remainingLiveTime, nextTryDuration) / 1000);
            ProviderResponse response = transportProvider
                .sendMessage(messageFile, messageHeaderFile, transportUrl, certificateChain,
                    privateKey, user, password, maximumTransmissionDuration);
            return handleResponse(response, outboundMessage, xpMsg, nextRetryTime,
                timeToLive);

          } catch (InterruptedException e) {
            // An interrupted send is not retried: it logs, creates an error acknowledgment,
            // restores the thread's interrupt flag and finishes.
            String interruptedMessage = "The message delivery was interrupted";
            log.error(interruptedMessage);
            messengerLog.log2db(LOG_MSG_SEND_ERROR, messageDbId, interruptedMessage);
            createErrorAck(outboundMessage, xpMsg, interruptedMessage);
            Thread.currentThread().interrupt();
            return SendingResult.finished();
          }
        }

      } catch (Exception e) {
        // Any other failure is recorded as lastError and in the database log, and the message is
        // retried at nextRetryTime instead of the exception propagating.
        outboundMessage.setLastError(e.getMessage());
        messengerLog.log2db(LOG_MSG_SEND_ERROR, messageDbId, e.getMessage());
        log.error("{} while transmitting {} to {}: {}", e.getClass().getName(),
            xpMessageId, transportUrl, e.getMessage(), log.isDebugEnabled() ? e : null);
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
        return SendingResult.retry(nextRetryTime, timeToLive);
      }
    } else {
      log.error("Cancel transmission of OutboundMessage because corresponding XpMessage can't be found");
      messengerLog.log2db(LOG_MSG_SEND_ERROR, messageDbId, "XpMessage can't be restored");
      throw new IllegalStateException("XpMessage can't be restored");
    }
  }

  /**
   * Reschedules only a non-signal message when requeueing is enabled and the stored lastError is
   * not a 413 report; otherwise it creates an error acknowledgment and finishes. The 413 check
   * reads lastError on the queue message, not the errorMessage argument.
   */
  private SendingResult decideFinishOrReschedule(final OutboundQueueMessage outboundMessage,
      final XpOutboundMessage xpMessage, String errorMessage) {
    Optional<String> lastError = outboundMessage.getLastError();
    boolean isPayloadTooLargeError = lastError.isPresent() && lastError.get()
        .startsWith(RECEIVER_REPORTED_ERROR + HTTP_CODE_413 + "/");

    if (!xpMessage.isSignal() && messengerConfig.isRequeueFailedMessagesEnabled()
        && !isPayloadTooLargeError) {
      log.debug("Finished OutboundMessageSender with reschedule of mid:{}", xpMessage.getMessageId());
      return SendingResult.reschedule();
    } else {
      log.debug("Finished OutboundMessageSender of mid:{} [isSignal={} / messengerConfig.RequeueFailedMessagesEnabled={} / isPayloadTooLargeError={}]",
          xpMessage.getMessageId(), xpMessage.isSignal(), messengerConfig.isRequeueFailedMessagesEnabled(),
          isPayloadTooLargeError);
      createErrorAck(outboundMessage, xpMessage, errorMessage);
      return SendingResult.finished();
    }
  }

  /**
   * Builds an ACK marked inbound and internal, with sender and receiver both set to the failed
   * message's sender, referencing that message and its conversation. Nothing is created when the
   * sender id is null, and every exception is logged and swallowed so the caller still returns its
   * result.
   */
  private void createErrorAck(OutboundQueueMessage outboundMessage, final XpOutboundMessage xpMsg, final String errorMessage) {

    log.debug("creating internal XpAcknowledgment for Timeout Error on mid:{}", xpMsg.getMessageId());

    String senderId = xpMsg.getSenderLocalId();
    if (senderId != null) {
      XpMessage newXpMessage = new XpMessage();
      newXpMessage.setIsAck(true);

      newXpMessage.setMessageId(idGenerator.generateMessageId());
      newXpMessage.setConversationId(xpMsg.getConversationId());

      newXpMessage.setSenderLocalId(senderId);
      newXpMessage.setReceiverLocalId(senderId);
      newXpMessage.setMessageType("ACK");
      newXpMessage.setMessageVersion("2.1");
      newXpMessage.setSchemaSet("callalor");
      newXpMessage.setInboundMessage(true);
      newXpMessage.setProtocol(OutboundQueue.PROTOCOL_INTERNAL);
      newXpMessage.setMessageTimestamp(referenceDateTask.getReferenceDate());
      newXpMessage.setReferenceId(xpMsg.getMessageId());
      newXpMessage.setReferenceDatabaseId(xpMsg.getDatabaseId());
      newXpMessage.setMessengerId(messengerConfig.getMessengerId());

      try {
        // Adapter and transfer ids are copied from the original message so the acknowledgment
        // reaches the same adapter and transfer.
        String destinationAdapter = messageDAO.getAdapterId(xpMsg.getDatabaseId());
        newXpMessage.setAdapterId(destinationAdapter);
        String transferId = messageDAO.getTransferId(xpMsg.getDatabaseId());
        newXpMessage.setTransferId(transferId);
        // Registration comes before saving because the saved file is named after newXpMessage's
        // database id.
        messageDAO.registerMessage(newXpMessage);
        messengerLog.log2db(LOG_INTERNAL_ACK, xpMsg.getDatabaseId(), null);

        Date date = referenceDateTask.getReferenceDate();
        XpAcknowledgment ack = new XpAcknowledgment(newXpMessage, xpMsg.getMessageId(), date, date);
        ack.setOverallResult("Error");
        // The acknowledgment carries the given error and, when present, the queue message's last
        // recorded error as a second entry.
        ack.addError("Error", errorMessage);

        outboundMessage.getLastError().ifPresent(
            e -> ack.addError("Error", e)
        );

        // The saved file becomes the message's content reference before the message is handed to
        // the listener.
        File ackRef = ack.saveToDisk(
            new File(folders.getWorkInboundFolder(), String.valueOf(newXpMessage.getDatabaseId())));
        newXpMessage.setCurrentContentReference(ackRef);

        receiveFromListener.handleMessage(newXpMessage);
      } catch (Exception e) {
        log.error("{} occurred while creating internal timeout-ack:{}",
            e.getClass().getName(), e.getMessage(), e);
      }
    }
  }

  /**
   * Computes the absolute expiry time and writes the packaged form into the message's work folder.
   * Any packaging exception is logged to the database and rethrown wrapped in
   * OutboundQueueException.
   */
  private long prepareMessage(final OutboundQueueMessage queueMessage, final long currentTime,
      final XpOutboundMessage xpMessage) throws OutboundQueueException {
    List<Integer> retryIntervals = xpMessage.getRetryIntervals();
    int maxNumberOfRetries = xpMessage.getMaxNumberOfRetries();
    // Calculate message lifetime
    long timeToLive = currentTime + Util.calculateTTL(maxNumberOfRetries, retryIntervals) * 1000L;
    if (log.isDebugEnabled()) {
      log.debug("Setting time to live for message mid:'{}' to {} ({}) [maxNumberOfRetries={}]",
          xpMessage.getMessageId(), new Date(timeToLive), timeToLive, maxNumberOfRetries);
    }

    File work = new File(folders.getWorkOutboundFolder(), String.valueOf(queueMessage.getMessageId()));

    try {
      BasePackager somePackager = packagingManager.getPackager(xpMessage.getMessagePackaging());
      // The time-to-live is handed to the packager, so the stored format carries the same expiry
      // that the queue persists.
      somePackager.storePostqueueingFormat(xpMessage.getCommunication(), timeToLive, work);
    } catch (Exception e) {
      log.error("Could not package message mid:{} {}", xpMessage.getMessageId(), e, e);
      messengerLog.log2db(LOG_MSG_PACKAGE_ERROR, queueMessage.getMessageId(), "Could not package message: " + e.getMessage());
      throw new OutboundQueueException(e);
    }
    log.debug("packaging completed");
    return timeToLive;
  }

  /**
   * Failures while loading the key return an empty Optional, so transmission continues without
   * client authentication.
   */
  private Optional<SignCertInfo> getClientAuthenticationKey(final XpOutboundMessage xpMsg) {
    try {
      return Optional.ofNullable(xpMsg.getCommunication().getClientAuthenticationKey());
    } catch (PackagingException | CertificateException | ProfileException | ActivationException | SecurityException | CommunicationNotFoundException e) {
      log.warn("could not prepare client certificate in agreement, client authentication disabled. {}", e.toString());
      return Optional.empty();
    }
  }

  /**
   * Only logs and invalidates the URL for this communication; the caller decides whether the
   * message finishes or is rescheduled.
   */
  private void handleTtlExpired(final OutboundQueueMessage outboundMessage, final XpOutboundMessage xpMsg,
      final long currentTime, final String transportUrl) {
    long messageId = outboundMessage.getMessageId();

    log.error("TimeToLive exceeded. (TTL:{} / current time:{}) Message mid:{} is failed",
        outboundMessage.getTimeToLive(), new Date(currentTime), xpMsg.getMessageId());

    try {
      xpMsg.getCommunication().setURLValid(transportUrl, false);
      log.warn("Invalidated URL '{}' of message mid:{}", transportUrl, xpMsg.getMessageId());
    } catch (CommunicationNotFoundException e) {
      log.error("Communication not found. {}", e.toString());
    }
  }


  /**
   * Handles an authorization failure, a success and any other failure differently, then lets the
   * packager inspect the response, and finally returns finished or a retry. An authorization
   * failure returns at once and skips the packager hook.
   */
  private SendingResult handleResponse(final ProviderResponse response,
      final OutboundQueueMessage outboundMessage, final XpOutboundMessage xpMsg,
      long nextRetryTime, final long timeToLive) throws ActivationException, PackagingException, ProfileException {

    if (response.isAuthorizationFailed()) {
      String status = new String(response.getResponseMessage());
      log.error("Transmission failed due to authorisation problems:{}", status);
      outboundMessage.setLastError("Authorisation failed: " + status);
      messengerLog
          .log2db(LOG_MSG_SEND_ERROR, outboundMessage.getMessageId(), "Authorisation failed: " + status);
      return SendingResult.retry(nextRetryTime, timeToLive);
    } else if (!response.isFailed()) {
      log.info("Transmission was successful");
      // The retry meter is marked only when exactly two tries have been counted; a null count is
      // treated as 0.
      if (Objects.requireNonNullElse(outboundMessage.getNoOfTries(), 0) == 2) {
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES, xpMsg.getSenderLocalId()).mark();
      }

      String detail;
      // When an acknowledgment is requested, the success meters are not marked here.
      if (xpMsg.isAckRequested()) {
        detail = WAITING_FOR_ACK;
      } else {
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SUCCESSFUL).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SENDER_SUCCESSFUL, xpMsg.getSenderLocalId()).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL, xpMsg.getReceiverLocalId()).mark();
        detail = NO_ACK_EXPECTED;
      }
      messengerLog.log2db(LOG_MSG_SEND_OK, outboundMessage.getMessageId(), detail);
    } else {
      log.error("Transmission failed");
      if (!messengerConfig.isIgnoreMaintenanceHttpHeader()) {
        // The downtime end is parsed as a long; a non-numeric value throws NumberFormatException,
        // which reaches send's catch-all and causes a retry.
        String endOfDowntime = response.getHeaders().get("x-pontonxp-downtime-end");
        if (endOfDowntime != null) {
          // The interval starts at 0 and belongs to the receiver's local id.
          remoteMaintenanceIntervalDAO.create(new RemoteMaintenanceInterval()
              .setEndTime(Long.parseLong(endOfDowntime))
              .setStartTime(0L)
              .setPartnerId(xpMsg.getReceiverLocalId()));
        }
      }
    }

    // Check if some additional handling is required
    BasePackager somePackager = packagingManager.getPackager(xpMsg.getMessagePackaging());
    // When the packager does not handle the response, it becomes lastError. Example: X-reply-text
    // "413" and body "<p>Too large</p>" give "Receiver reported an error: 413/ Too large". This
    // check also runs after successful responses.
    if (!somePackager.handleTransmissionResponse(outboundMessage.getMessageId(), response)) {
      String responseStr =
          response.getResponseMessage() == null
              ? ""
              : Jsoup.parse(new String(response.getResponseMessage())).text();
      String transportResult = response.getHeaders().get("X-reply-text");
      if (transportResult == null) {
        transportResult = "";
      }
      String logText = RECEIVER_REPORTED_ERROR + transportResult + "/ " + responseStr;
      outboundMessage.setLastError(logText);
      messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundMessage.getMessageId(), logText);
    }

    // A success without a requested acknowledgment archives the files, marks the message OK and
    // finishes; a success awaiting one retries at the time-to-live.
    if (!response.isFailed()) {
      if (!xpMsg.isAckRequested()) {
        archiveProcessor.sendFilesToArchive(xpMsg.getDatabaseId(),
            false);
        messageDAO.updateMessageStatus(outboundMessage.getMessageId(), xpMsg.getMessageId(),
            MessageDAO.MSTATUS_OK);
        messengerLog.log2db(LOG_MSG_OUTBOUND_COMPLETED, outboundMessage.getMessageId(), null);
        log.info("outbound message processing completed (no ACK requested).");
        return
            SendingResult.finished();
      }
      log.debug("Outbound message was sent successfully, but Ack is required. Postpone until {} (retryTime)", new Date(nextRetryTime));
      nextRetryTime = timeToLive;
    }
    // Failed responses retry at the computed nextRetryTime, while successes that await an
    // acknowledgment use the time-to-live set above.
    return SendingResult.retry(nextRetryTime, timeToLive);
  }
}
