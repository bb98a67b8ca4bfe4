/*
 * Sends one queued outbound message through a transport provider and records the outcome. call()
 * first records the transmission time. On a message's first run it sets the time-to-live from the
 * retry plan and packages the message into its work folder. It then either handles an expired TTL,
 * by requeueing or by creating an internal error acknowledgment, or resolves a URL and transport
 * provider and sends with a timeout bounded by the TTL and the next retry. handleResponse records
 * success, authorisation failure or transmission failure, may store a remote maintenance interval,
 * and completes successful sends that request no ack. The callback runs in a finally block after
 * every call, whatever happened.
 */
package de.callalor.xmlpipe.queue;

import static de.callalor.xmlpipe.metrics.XPMetrics.MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL;
import static de.callalor.xmlpipe.metrics.XPMetrics.MESSAGES_OUTBOUND_RETRIES;
import static de.callalor.xmlpipe.metrics.XPMetrics.MESSAGES_OUTBOUND_SENDER_SUCCESSFUL;
import static de.callalor.xmlpipe.metrics.XPMetrics.MESSAGES_OUTBOUND_SUCCESSFUL;
import static de.callalor.xmlpipe.metrics.XPMetrics.MESSAGES_OUTBOUND_TIME;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_INTERNAL_ACK;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_OUTBOUND_COMPLETED;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_PACKAGE_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_OK;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_SEND_TRY;


import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.OutboundQueueException;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jsoup.Jsoup;

/**
 * Each instance is bound to a single OutboundQueueMessage and a single callback, so one task
 * covers exactly one send attempt for that message.
 */
public class QueueMessageSendingOutboundTask implements IQueueMessageSendingTask {
  private static final String NO_ACK_EXPECTED = "No Acknowledgement expected";
  private static final String WAITING_FOR_ACK = "Waiting for Acknowledgement";
  /**
   * This prefix is used both when handleResponse builds the last error and when handleTtlExpired
   * tests it, so the two must stay in step.
   */
  private static final String RECEIVER_REPORTED_ERROR = "Receiver reported an error: ";
  /**
   * Combined with the prefix to form "Receiver reported an error: 413/", which handleTtlExpired
   * matches to skip requeueing.
   */
  private static final int HTTP_CODE_413 = 413;
  private final Log log = new Log("Messenger." + getClass().getName());
  private final MetricsService metricsService;
  private final MessengerLog messengerLog;
  private final TransportProviderFactory transportProviderFactory;
  private final IFolders folders;
  private final ReferenceDateTask referenceDateTask;
  private final MessengerConfig messengerConfig;
  private final IPackagingManager packagingManager;
  private final MessageDAO messageDAO;
  private final IArchiver archiver;
  private final IdGenerator idGenerator;
  private final ReceiveFromListener receiveFromListener;
  private final OutboundQueue outboundMessageQueue;
  private final OutboundQueueMessage outboundQueueMessage;
  /**
   * Run once in the finally block of call(), on every path including early returns and failures.
   */
  private final Runnable callback;

  public QueueMessageSendingOutboundTask(MetricsService metricsService,
                                         MessengerLog messengerLog,
                                         TransportProviderFactory transportProviderFactory,
                                         IFolders folders,
                                         ReferenceDateTask referenceDateTask,
                                         MessengerConfig messengerConfig,
                                         IPackagingManager packagingManager,
                                         MessageDAO messageDAO,
                                         IArchiver archiver,
                                         IdGenerator idGenerator,
                                         ReceiveFromListener receiveFromListener,
                                         OutboundQueue outboundQueue,
                                         OutboundQueueMessage outboundQueueMessage,
                                         Runnable callback) {
    this.metricsService = metricsService;
    this.messengerLog = messengerLog;
    this.transportProviderFactory = transportProviderFactory;
    this.folders = folders;
    this.referenceDateTask = referenceDateTask;
    this.messengerConfig = messengerConfig;
    this.packagingManager = packagingManager;
    this.messageDAO = messageDAO;
    this.archiver = archiver;
    this.idGenerator = idGenerator;
    this.receiveFromListener = receiveFromListener;
    this.outboundMessageQueue = outboundQueue;
    this.outboundQueueMessage = outboundQueueMessage;
    this.callback = callback;
  }

  /**
   * Create an xp-ack for the outbound message, that a proper timeout has occured.
   *
   * @param outboundQueueMessage the queue message
   */
  private void createTimeOutAck(final OutboundQueueMessage outboundQueueMessage) {
    // Delegates with a fixed timeout text; the same path is used for packaging failures and for
    // expired TTLs that are not requeued.
    createErrorAck(outboundQueueMessage, "Local Timeout while sending");
  }

  /**
   * Create an error xp-ack for the outbound message.
   *
   * @param outboundQueueMessage the queue message
   * @param errorMessage the error to report in the ack
   */
  private void createErrorAck(final OutboundQueueMessage outboundQueueMessage, final String errorMessage) {
    if (log.isDebugEnabled()) {
      log.debug(outboundQueueMessage.getUniqueId(), "creating internal XpAcknowledgment for Timeout Error on mid:" + outboundQueueMessage.getMessageId());
    }

    String senderId = outboundQueueMessage.getSenderId();

    // With a sender, an ack is built that is addressed back to that sender, marked inbound with
    // the internal protocol, and handed to receiveFromListener so it enters inbound handling.
    if (senderId != null) {
      XpMessage xpMessage = new XpMessage();
      xpMessage.setIsAck(true);
      xpMessage.setMessageId(idGenerator.generateMessageId());
      xpMessage.setConversationId(outboundQueueMessage.getConversationId());
      xpMessage.setSenderLocalId(senderId);
      xpMessage.setReceiverLocalId(senderId);
      xpMessage.setMessageType("ACK");
      xpMessage.setMessageVersion("2.1");
      xpMessage.setSchemaSet("callalor");
      xpMessage.setInboundMessage(true);
      xpMessage.setProtocol(OutboundQueue.PROTOCOL_INTERNAL);
      xpMessage.setMessageTimestamp(referenceDateTask.getReferenceDate());
      // The reference id and reference database id tie the ack to the failed original.
      xpMessage.setReferenceId(outboundQueueMessage.getMessageId());
      xpMessage.setReferenceDatabaseId(outboundQueueMessage.getUniqueId());
      xpMessage.setMessengerId(messengerConfig.getClusterId());

      try {
        // Adapter and transfer id are read from the stored record of the original message so the
        // ack carries the same values.
        String destinationAdapter = messageDAO.getAdapterId(outboundQueueMessage.getUniqueId());
        xpMessage.setAdapterId(destinationAdapter);

        String transferId = messageDAO.getTransferId(outboundQueueMessage.getUniqueId());
        xpMessage.setTransferId(transferId);

        // Registration comes before the ack file is written, and that file is named from
        // xpMessage.getDatabaseId().
        messageDAO.registerMessage(xpMessage);

        messengerLog.log2db(LOG_INTERNAL_ACK, outboundQueueMessage.getUniqueId(), null);

        Date date = referenceDateTask.getReferenceDate();
        XpAcknowledgment ack = new XpAcknowledgment(xpMessage, outboundQueueMessage.getMessageId(), date, date);

        ack.setOverallResult("Error");
        ack.addError("Error", errorMessage);
        // The last recorded send error, if present, is added as a second error entry after the
        // given text.
        outboundQueueMessage.getLastError().ifPresent(s -> ack.addError("Error", s));

        File ackRef = ack.saveToDisk(new File(folders.getWorkInboundFolder(), String.valueOf(xpMessage.getDatabaseId())));
        xpMessage.setCurrentContentReference(ackRef);

        receiveFromListener.handleMessage(xpMessage);
      } catch (Exception e) {
        log.error(outboundQueueMessage.getUniqueId(), e.getClass().getSimpleName() + " occurred while creating internal timeout-ack:" + e.getMessage(), e);
      }
    } else {
      // no sender: no ack is created, the message is only removed from the outbound queue
      try {
        // A failed delete is logged as a warning and swallowed.
        outboundMessageQueue.deleteFromOutboundQueue(outboundQueueMessage);
      } catch (DbException e) {
        log.warn(outboundQueueMessage.getUniqueId(), "could not delete message " + outboundQueueMessage.getMessageId() + " from queue: " + e.getMessage());
      }
    }
  }

  /**
   * Does work only while the TTL is -1, so only the first run for a message prepares it. The TTL
   * is stored as an absolute time in milliseconds: if calculateTTL returned 600 and currentTime
   * were 1,000,000, ttl would be 1,600,000. Packaging failures are logged, written to the message
   * log and rethrown as OutboundQueueException, which call() turns into an error ack.
   */
  private void prepareMessage(final long currentTime) throws DbException, OutboundQueueException {
    // if timeToLive is -1, the message has not been prepared yet. We calculate the current time to live
    if (outboundQueueMessage.getTimeToLive() == -1) {
      List<Integer> retryIntervals = outboundQueueMessage.getRetryIntervals();
      int numberOfRetries = outboundQueueMessage.getNumberOfRetries();

      // calculate time to live based on number of retries and retry intervals
      long ttl = currentTime + (Util.calculateTTL(numberOfRetries, retryIntervals) * 1000L);

      // The TTL is stored before packaging runs, and the same value is passed to the packager
      // below.
      outboundMessageQueue.updateTTL(outboundQueueMessage, ttl);

      if (log.isDebugEnabled()) {
        log.debug(outboundQueueMessage.getUniqueId(), "Setting time to live for message '" + outboundQueueMessage.getMessageId() + "' to: " + new Date(outboundQueueMessage.getTimeToLive()));
      }

      // before sending the message it will be packaged depending on the message packaging
      File work = new File(folders.getWorkOutboundFolder(), String.valueOf(outboundQueueMessage.getUniqueId()));
      // The work folder is named by the unique id; call() later reads the message and header files
      // from this same folder.
      try {
        BasePackager somePackager = packagingManager.getPackager(outboundQueueMessage.getMessagePackaging());
        somePackager.storePostqueueingFormat(outboundQueueMessage.getCommunication(), ttl, work);
        if (log.isDebugEnabled()) {
          log.debug(outboundQueueMessage.getUniqueId(), "packaging completed");
        }
      } catch (Exception e) {
        log.error(outboundQueueMessage.getUniqueId(), "Could not package message: " + e.getMessage(), e);
        messengerLog.log2db(LOG_MSG_PACKAGE_ERROR, outboundQueueMessage.getUniqueId(), "Could not package message: " + e.getMessage());
        throw new OutboundQueueException(e);
      }
    }
  }

  /**
   * Each early exit returns null after logging. Failures in sending are caught locally, and
   * anything else is caught by the outer handler, so nothing is thrown to the caller.
   */
  @Override
  public Void call() throws DbException, TransportException {
    try {
      // get the current time
      long currentTime = referenceDateTask.getReferenceCurrentTimeMillis();
      log.debug(outboundQueueMessage.getUniqueId(), "Starting job");
      // Recorded before any check, so runs that stop early still update the last transmission
      // time.
      outboundMessageQueue.updateLastTransmission(outboundQueueMessage, currentTime);

      try {
        prepareMessage(currentTime);
      } catch (OutboundQueueException e) {
        // A packaging failure ends this run with an error ack instead of a send.
        createTimeOutAck(outboundQueueMessage);

        return null;
      }

      //check TIME TO LIVE
      if (outboundQueueMessage.getTimeToLive() < currentTime) {
        // The expiry test is strict: with TTL 1,600,000 and current time 1,600,000 the message is
        // still sent; at 1,600,001 it has expired.
        handleTtlExpired(currentTime);

        return null;
      }

      String transportUrl;
      try {
        // If no usable URL can be found, the run ends without a database log entry, and nothing
        // here removes the message from the queue.
        transportUrl = outboundQueueMessage.getRealUrl();
      } catch (TransportException e) {
        log.debug(outboundQueueMessage.getUniqueId(), "No valid or reachable URL find: " + e.getMessage() + ". Try to send the message next time.");
        return null;
      }

      if (Objects.isNull(transportUrl)) {
        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), "The URL is not set.");
        log.error(outboundQueueMessage.getUniqueId(), "The URL is not set.");
        return null;
      }

      // do the message transmission
      messengerLog.log2db(LOG_MSG_SEND_TRY, outboundQueueMessage.getUniqueId(), transportUrl);

      // A URL no provider accepts is logged as a send error and the run ends.
      BaseTransportProvider transportProvider = transportProviderFactory.getTransportProvider(transportUrl);
      if (transportProvider == null) {
        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), "The URL '" + transportUrl + "' doesn't refer to a valid transport provider");
        log.error(outboundQueueMessage.getUniqueId(), "The URL '" + transportUrl + "' doesn't refer to a valid transport provider");
        return null;
      }

      // There is an overall timer and a per-sender timer; both are closed in the finally block
      // below, whatever the send does.
      XPTimer.Context context = metricsService.getTimer(MESSAGES_OUTBOUND_TIME).time();
      XPTimer.Context contextSender = metricsService.getTimer(MESSAGES_OUTBOUND_TIME, outboundQueueMessage.getSenderId()).time();
      try {
        log.info(outboundQueueMessage.getUniqueId(), "sending to " + transportUrl);

        File work = new File(folders.getWorkOutboundFolder(), String.valueOf(outboundQueueMessage.getUniqueId()));
        File messageFile = new File(work, "xp_message.dat");
        File messageHeaderFile = new File(work, "xp_message_header.dat");

        // determine transport authentication and client certificate
        Authentication auth = outboundQueueMessage.getTransportAuthentication();
        // Without transport authentication, user and password are passed as null.
        String user = auth == null ? null : auth.getUser();
        String password = auth == null ? null : auth.getPassword();

        Optional<SignCertInfo> clintAuthenticationKey = outboundQueueMessage.getClientAuthenticationKey();
        // Without a client key, both the certificate chain and the private key are null.
        X509Certificate[] certificateChain = clintAuthenticationKey.isPresent() ? clintAuthenticationKey.get().getCertificateChain() : null;
        PrivateKey privateKey = clintAuthenticationKey.isPresent() ? clintAuthenticationKey.get().getPrivateKey() : null;

        //The timeouts for the next try and for the message are used to calculate the current timeout for the HTTP request.
        long restTime = outboundQueueMessage.getTimeToLive() - currentTime;
        // Both values are milliseconds from now. The smaller one, cut down to whole seconds,
        // becomes the request timeout: with 90,000 ms of TTL left and the next try due in 30,000
        // ms, the timeout is 30 seconds, and 1,999 ms becomes 1 second.
        long nextTryDuration = outboundQueueMessage.getNextTransmission(currentTime) - currentTime;

        // Use the min value of the two timouts as current timeout for the HTTP request
        int maximumTransmissionDuration = (int) (Math.min(restTime, nextTryDuration) / 1000);

        // send the message via transport provider
        ProviderResponse response = transportProvider.sendMessage(messageFile, messageHeaderFile, transportUrl, certificateChain, privateKey, user, password, maximumTransmissionDuration);
        handleResponse(response);
      } catch (InterruptedException e) {
        // Restores the interrupt flag for the running thread, then reports the interruption
        // through an error ack.
        Thread.currentThread().interrupt();
        log.error(outboundQueueMessage.getUniqueId(), "The message delivery was interrupted");
        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), "The message delivery was interrupted");
        createErrorAck(outboundQueueMessage, "The message delivery was interrupted");
      } catch (LocalizedException e) {
        // The raw message goes to the database log; only the copy kept as the last error and the
        // one written to the log file have &lt; and &gt; unescaped.
        String errorMessage = e.getMessage();
        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), errorMessage);

        // unescape html entities
        if (errorMessage.contains("&lt;")) {
          errorMessage = errorMessage.replace("&lt;", "<");
        }
        if (errorMessage.contains("&gt;")) {
          errorMessage = errorMessage.replace("&gt;", ">");
        }

        outboundQueueMessage.setLastError(errorMessage);
        log.fatal(outboundQueueMessage.getUniqueId(), "Problem while transmitting " + outboundQueueMessage.getMessageId() + " to " + transportUrl + " :" + errorMessage, e);
      } catch (Throwable e) {
        // The message is stored as the last error so a later TTL expiry can inspect it.
        outboundQueueMessage.setLastError(e.getMessage());

        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), e.getMessage());
        log.fatal(outboundQueueMessage.getUniqueId(), "Problem while transmitting " + outboundQueueMessage.getMessageId() + " to " + transportUrl + " :" + e.getMessage(), e);
      } finally {
        // Closed in reverse order of starting.
        contextSender.close();
        context.close();
      }
    } catch (Throwable t) {
      // Catches anything not handled above, including DbException from the queue and prepare
      // steps, and logs it; call() still returns null.
      log.error(outboundQueueMessage.getUniqueId(), "Error occurred while sending.", t);
      return null;
    } finally {
      // Runs whether the task sent, skipped, failed or returned early.
      callback.run();
    }

    return null;
  }

  /**
   * The current URL is marked invalid first, and a failed URL lookup is ignored. For example, a
   * last error of "Receiver reported an error: 413/ Too large" starts with the 413 prefix, so an
   * ack is created even if requeueing is enabled.
   */
  private void handleTtlExpired(final long currentTime) throws DbException {
    // TTL has expired
    log.debug(outboundQueueMessage.getUniqueId(), "TTL: " + new Date(outboundQueueMessage.getTimeToLive()));
    log.debug(outboundQueueMessage.getUniqueId(), "Current Time: " + new Date(currentTime));
    log.fatal(outboundQueueMessage.getUniqueId(), "TimeToLive exceeded. Message " + outboundQueueMessage.getMessageId() + " is failed");

    try {
      outboundQueueMessage.getCommunication().setURLValid(outboundQueueMessage.getRealUrl(), false);
    } catch (TransportException ex) {
      // ignore
    }

    // Check whether the receiver of this message returned 413 as HTTP status code. If so
    // don't retry sending it, but directly trigger the creation of the negative xp ack.
    Optional<String> lastError = outboundQueueMessage.getLastError();
    boolean isPayloadTooLargeError = lastError.isPresent() &&
            lastError.get().startsWith(RECEIVER_REPORTED_ERROR + HTTP_CODE_413 + "/");

    // Instead of dropping the message, requeue it and try again later.
    if (!outboundQueueMessage.isSignal() &&
            messengerConfig.isRequeueFailedMessagesEnabled() &&
            !isPayloadTooLargeError) {
      // Requeues only a non-signal message, only when requeueing is enabled, and only when the
      // last error was not a 413.
      outboundMessageQueue.requeueMessage(outboundQueueMessage);
    } else {
      // create an error ack for the initializer of the transmission
      createTimeOutAck(outboundQueueMessage);
    }
  }

  /**
   * Authorisation failure, transmission failure and success are the three outcomes. Only the last
   * two reach the packager check and the completion step.
   */
  private void handleResponse(final ProviderResponse response) throws ActivationException, PackagingException, ProfileException, DbException {
    // On an authorisation failure only the error is recorded. The packager is not consulted and
    // the queue entry is not removed.
    if (response.isAuthorizationFailed()) {
      String status = new String(response.getResponseMessage());
      log.error(outboundQueueMessage.getUniqueId(), "Transmission failed due to authorisation problems:" + status);

      outboundQueueMessage.setLastError("Authorisation failed: " + status);
      messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), "Authorisation failed: " + status);
    } else {
      if (!response.isFailed()) {
        log.info(outboundQueueMessage.getUniqueId(), "Transmission was successful");

        // If it was the second try, then the first fail will be logged in the meter
        if (outboundQueueMessage.getTryCount() == 2) {
          // Marked only when the try count is exactly 2, so a success on a later try does not mark
          // the retry meters.
          metricsService.getMeter(MESSAGES_OUTBOUND_RETRIES).mark();
          metricsService.getMeter(MESSAGES_OUTBOUND_RETRIES,
                                  outboundQueueMessage.getSenderId())
                        .mark();
        }
        String detail;
        // When an ack is requested, the success meters are not marked here and the log detail is
        // the waiting text.
        if (outboundQueueMessage.isAckRequested()) {
          detail = WAITING_FOR_ACK;
        } else {
          metricsService.getMeter(MESSAGES_OUTBOUND_SUCCESSFUL).mark();
          metricsService.getMeter(MESSAGES_OUTBOUND_SENDER_SUCCESSFUL,
                                  outboundQueueMessage.getSenderId())
                        .mark();
          metricsService.getMeter(MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL,
                                  outboundQueueMessage.getReceiverId())
                        .mark();
          detail = NO_ACK_EXPECTED;
        }
        messengerLog.log2db(LOG_MSG_SEND_OK, outboundQueueMessage.getUniqueId(), detail);
      } else {
        log.error(outboundQueueMessage.getUniqueId(), "Transmission failed");

        String endOfDowntime;
        // if it could be recognised by the HTTP header, that the failing call could be the fault of a
        // planned maintenance interval, then the maintenance interval is entered into the receiver of the message
        if (!messengerConfig.isIgnoreMaintenanceHttpHeader() &&
            (endOfDowntime = (String) response.getHeaders().get("x-pontonxp-downtime-end")) != null) {
          // The header value must parse as a long. A NumberFormatException propagates to the catch
          // in call() and becomes the last error.
          CppPartner receiverPartner = outboundQueueMessage.getReceiverPartner();
          // Locking the partner object makes the emptiness check and the add one step for tasks
          // that hold the same partner object, so at most one interval is added this way.
          synchronized (receiverPartner) {
            if (receiverPartner.getMaintenanceIntervals()
                               .isEmpty()) {
              // The interval runs from 0 to the time given in the header.
              RemoteMaintenanceInterval maintenance = new RemoteMaintenanceInterval(0L, Long.parseLong(endOfDowntime));
              List<RemoteMaintenanceInterval> intervals = receiverPartner.getMaintenanceIntervals();
              intervals.add(maintenance);
              receiverPartner.setMaintenanceIntervals(intervals);
              try {
                // If saving fails, the maintenance services are not restarted and the error is
                // only logged.
                receiverPartner.save(false, false, false, false, false);
                receiverPartner.restartMaintenanceServices();
              } catch (ProfileStoreAccessException e) {
                log.error(outboundQueueMessage.getUniqueId(), "could not store maintenance interval for: " + receiverPartner.getLocalId() + " " + e.getMessage(),
                          e);
              }
            }
          }
        }
      }

      // Runs for both failed and successful responses. When the packager returns false, the reply
      // is recorded as the last error. For example, X-reply-text "413" and the body
      // "<html><body>Too large</body></html>" give "Receiver reported an error: 413/ Too large". A
      // missing body or header contributes an empty string.
      BasePackager somePackager = packagingManager.getPackager(outboundQueueMessage.getMessagePackaging());
      if (!somePackager.handleTransmissionResponse(outboundQueueMessage.getUniqueId(), response)) {
        // save the reply code if it was a failed transmission
        String responseStr = response.getResponseMessage() == null ? "" : Jsoup.parse(new String(response.getResponseMessage()))
                                                                               .text();
        String transportResult = (String) response.getHeaders()
                                                  .get("X-reply-text");
        if (transportResult == null) {
          transportResult = "";
        }
        String logText = RECEIVER_REPORTED_ERROR + transportResult + "/ " + responseStr;
        outboundQueueMessage.setLastError(logText);
        messengerLog.log2db(LOG_MSG_SEND_ERROR, outboundQueueMessage.getUniqueId(), logText);
      }

      // Only a successful send with no ack requested completes here. The queue entry is deleted,
      // the status is updated, the files are archived and completion is logged, in that order.
      if (!outboundQueueMessage.isAckRequested() && !response.isFailed()) {
        // if no ack is expected and the transmission was successful, the entry in the sending list
        // has to be removed...
        outboundMessageQueue.deleteFromOutboundQueue(outboundQueueMessage);

        // ...and in the message status table the status has to be updated
        messageDAO.updateMessageStatus(outboundQueueMessage.getUniqueId(), outboundQueueMessage.getMessageId(), 0, 3);

        // ...and the message files are archived
        archiver.moveMessageFiles(outboundQueueMessage.getUniqueId(), false);

        messengerLog.log2db(LOG_MSG_OUTBOUND_COMPLETED, outboundQueueMessage.getUniqueId(), null);
        log.info(outboundQueueMessage.getUniqueId(), "outbound message processing completed (no ACK requested).");
      }
    }
  }
}
