/*
 * Acts as a specific adapter that pings agreement partners and tracks their replies.
 * pingAllPartners sends pings through the GenericAdapter, parks each successfully sent ping in
 * workMap under its message id and counts it as pending. receiveAcknowledgement later matches an
 * acknowledgement by its reference id, fills in reply time, duration, text and error flag, and
 * moves the result into pingResults. Sends that fail go straight into pingResults. startAdapter or
 * setGenericAdapter must run before pingAllPartners, and changes to workMap, pingCounter and
 * pingResults that belong together happen under syncObject.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PingAllThread implements ISpecificAdapter {

  public static final String PINGALL_ADAPTER_ID = "PingAll";
  private static final List<String> SUPPORTED_PACKAGES = List.of("EbXml20", "AS4");
  private static final String MESSENGER_ADDRESS = "localhost";
  private static final int MESSENGER_PORT = 8080;
  private static final String MESSENGER_PATH = "/pontonxp/AdapterService";
  /**
   * Joins sender id, receiver id and URL type into a pingResults key, so sender A, receiver B and
   * primary give A + SEPARATOR + B + SEPARATOR + primary.
   */
  private static final String SEPARATOR = "_#$%&_";
  private static final Logger LOG = LogManager.getLogger("Messenger.PingAllThread");

  private final MessengerConfig messengerConfig;
  private final ReferenceDateTask referenceDateTask;
  private final Agreements agreements;
  private GenericAdapter genericAdapter;
  private final Object syncObject = new Object();
  /**
   * Finished results keyed by sender, receiver and URL type. An entry from an earlier run stays
   * until an acknowledgement replaces it, or until a later run no longer produces its key and
   * removes it.
   */
  private final Map<String, PingResult> pingResults = new ConcurrentHashMap<>();
  /**
   * Pings that were sent and still wait for an acknowledgement, keyed by ping message id; cleared
   * at the start of each run.
   */
  private final Map<String, PingResult> workMap = new ConcurrentHashMap<>();
  /**
   * Number of pings counted by sendPing and not yet resolved by a failed send or a matched
   * acknowledgement; it is reset to zero together with workMap.
   */
  private final AtomicInteger pingCounter = new AtomicInteger();

  public PingAllThread(final MessengerConfig messengerConfig,
                       final ReferenceDateTask referenceDateTask,
                       final Agreements agreements) {
    this.messengerConfig = messengerConfig;
    this.referenceDateTask = referenceDateTask;
    this.agreements = agreements;
  }

  /**
   * Writes the message document into memory and parses those bytes as an acknowledgement. Write
   * and parse errors propagate to receiveAcknowledgement, which turns them into an error result.
   */
  private XpAcknowledgment readAckXml(final BackEndMessage beMessage)
      throws BackEndMessageException, JAXBException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    beMessage.writeMessageDocumentTo(out);
    return new XpAcknowledgment(out.toByteArray());
  }

  public int getInterval() {
    try {
      return messengerConfig.getPingAllInterval();
    } catch (JAXBException e) {
      LOG.error("Cannot parse PingAll interval", e);
      // Falls back to 30 when the configured value cannot be parsed; getStatus reports the
      // interval in minutes.
      return 30;
    }
  }

  public boolean isEnabled() {
    return messengerConfig.isPingAllEnabled();
  }

  public int getPendingPings() { return pingCounter.get(); }

  public Map<String, PingResult> getPingResults() {
    // Returns an immutable snapshot, so JMX readers iterate without seeing entries being added or
    // removed.
    return Map.copyOf(pingResults);
  }

  @Override
  public MessageResult receiveAcknowledgement(final BackEndMessage message) {
    String senderId = message.getSenderOrganisationText();
    LOG.info("Receiving acknowledgment from: '" + senderId + "' for message: '" + message.getReferenceId() + "'");
    // An acknowledgement whose reference id is not a pending ping, because it is unknown or was
    // cleared by a newer run, changes nothing and is still reported as successfully received.
    PingResult pingResult = workMap.get(message.getReferenceId());
    if (pingResult != null) {
      boolean reconstructed = true;
      try {
        XpAcknowledgment ack = readAckXml(message);
        Date replyTime = referenceDateTask.getReferenceDate();
        pingResult.setReplyTime(replyTime);
        Date pingTime = pingResult.getPingTime();
        if (pingTime != null) {
          // Duration is reply time minus ping time in milliseconds; for example, a ping at 10000
          // and a reply at 10350 give 350. It stays unset if no ping time was recorded.
          pingResult.setDuration((int) (replyTime.getTime() - pingTime.getTime()));
        }
        pingResult.setReplyMessageId(ack.getMessageId());
        List<de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results> resultList = ack.getResults();
        // Result descriptions are joined with a newline between them and none after the last. So
        // OK and Late become OK, newline, Late, and an empty list gives an empty string.
        final StringBuilder results = new StringBuilder();
        for (int i = 0; i < resultList.size(); i++) {
          de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results result = resultList.get(i);
          String resultDescription = result.getDescription();
          results.append(resultDescription);
          if (i < resultList.size() - 1) {
            results.append("\n");
          }
        }
        pingResult.setDescription(results.toString());
        String overallResult = ack.getOverallResult();
        // Only an overall result of exactly Error marks the ping as failed; any other value,
        // including null, counts as success.
        pingResult.setError("Error".equals(overallResult));
      } catch(Exception e) {
        // A failure while reading the acknowledgement still completes the ping, as an error, so it
        // leaves the pending count. Fields set before the failure, such as the reply time, are
        // kept.
        LOG.fatal("Could not reconstruct Acknowledgement:", e);
        pingResult.setDescription("Could not reconstruct result.");
        pingResult.setError(true);
        reconstructed = false;
      }

      synchronized (syncObject) {
        // The two-argument remove succeeds only if this same result is still pending. So an
        // acknowledgement that races with a new run's reset, or a concurrent second
        // acknowledgement for the same ping, neither decrements the counter nor stores a stale
        // result.
        if (workMap.remove(message.getReferenceId(), pingResult)) {
          pingCounter.decrementAndGet();
          pingResults.put(pingResult.getSenderId() + SEPARATOR + pingResult.getReceiverId() + SEPARATOR + pingResult.getUrlType(), pingResult);
        }
      }
      if (!reconstructed) {
        return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
      }
    }
    return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
  }

  public void pingAllPartners() throws AdapterException {
    // Only agreements with ping-all enabled and packaged as EbXml20 or AS4 are pinged; each is
    // reduced to its own and its partner's backend id.
    List<AgreementPartners> agreementPartnersList = agreements.getAgreementList().stream()
            .filter(AgreementListItem::isPingAllEnabled)
            .filter(a -> SUPPORTED_PACKAGES.contains(a.getPackagingId()))
            .map(a -> new AgreementPartners(a.getOwnPartnerBackendId(), a.getCommunicationPartnerBackendId())).toList();
    // The reset happens before any ping is sent, so acknowledgements of the new run are never
    // cleared, while late acknowledgements from the previous run no longer find their entry.
    synchronized (syncObject) {
      workMap.clear();
      pingCounter.set(0);
    }
    final List<String> newKeys = new ArrayList<>();
    for (AgreementPartners agreementPartners : agreementPartnersList) {
      final String senderId = agreementPartners.getLocalPartnerId();
      final String receiverId = agreementPartners.getRemotePartnerId();
      // Numbers the send results of this pair: the first is labelled primary and every later one
      // fallback.
      AtomicInteger index = new AtomicInteger();
      sendPing(senderId, receiverId).forEach(msgResult -> {
        // The message time must be a decimal count of milliseconds. Otherwise Long.parseLong
        // throws, and the exception leaves pingAllPartners before stale keys are removed.
        final Date pingTime = new Date(Long.parseLong(msgResult.getMessageTime()));
        final String urlType = index.getAndIncrement() == 0 ? "primary" : "fallback";
        final String key = senderId + SEPARATOR + receiverId + SEPARATOR + urlType;
        newKeys.add(key);
        PingResult pingResult = new PingResult();
        pingResult.setPingMessageId(msgResult.getMessageId());
        pingResult.setSenderId(senderId);
        pingResult.setReceiverId(receiverId);
        pingResult.setPingTime(pingTime);
        pingResult.setUrlType(urlType);
        // A ping that was not sent is resolved at once. Its reply time is now, it is stored as an
        // error with the send description, and the count that sendPing added is taken back, so the
        // net change is zero.
        if (!msgResult.equals(MessageResult.MSG_SUCCESSFULLY_SEND)) {
          pingResult.setError(true);
          pingResult.setDescription(msgResult.getDescription());
          final Date replyTime = referenceDateTask.getReferenceDate();
          pingResult.setReplyTime(replyTime);
          pingResult.setDuration((int) (replyTime.getTime() - pingTime.getTime()));
          synchronized (syncObject) {
            pingCounter.decrementAndGet();
            pingResults.put(key, pingResult);
          }
        } else {
          synchronized (syncObject) {
            // A sent ping waits under its message id, which receiveAcknowledgement matches against
            // the acknowledgement's reference id.
            workMap.put(pingResult.getPingMessageId(), pingResult);
          }
        }
      });
    }
    synchronized (syncObject) {
      // Drops results whose sender, receiver and URL type were not produced in this run, such as
      // partners no longer in an enabled agreement. Results for pairs still pending keep their
      // previous values until the reply arrives.
      pingResults.keySet().removeIf(key -> !newKeys.contains(key));
    }
  }

  private List<MessageResult> sendPing(final String senderId,
                                       final String receiverId) throws AdapterException {
    LOG.debug("Sending PING from '{}' to '{}'", senderId, receiverId);
    // Needs the adapter from startAdapter or setGenericAdapter, otherwise this call throws
    // NullPointerException. Each returned result, sent or not, raises the pending count by one
    // before pingAllPartners sorts the results.
    List<MessageResult> results = genericAdapter.sendPings(senderId, receiverId);
    results.forEach(result -> {
      synchronized (syncObject) {
        pingCounter.getAndIncrement();
      }
      LOG.debug("Sent PING from '{}' to '{}' : '{}'", senderId, receiverId, result.getMessageId());
    });
    return results;
  }

  /**
   * Creates the generic adapter and connects it to the local messenger, if not done yet.
   */
  public void startAdapter() {
    // The adapter is assigned before it is connected. If setEndAdapter or addMessengerConnection
    // throws, the field stays set and later calls skip creation.
    if (Objects.isNull(genericAdapter)) {
      try {
        genericAdapter = new GenericAdapter(this.getID());
        genericAdapter.setEndAdapter(this);
        genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, MESSENGER_PORT, MESSENGER_PATH);
      } catch (final Exception e) {
        LOG.error("Could not register ping all adapter.", e);
      }
    }
  }

  /**
   * Lets code in the same package supply the adapter that startAdapter would otherwise create;
   * once it is set, startAdapter does nothing.
   */
  void setGenericAdapter(GenericAdapter genericAdapter) {
    this.genericAdapter = genericAdapter;
  }

  /**
   * Returns the ID of the implemented specific adapter
   *
   * @return ID of the implemented specific adapter
   */
  @Override
  public String getID() {
    return PINGALL_ADAPTER_ID;
  }

  /**
   * Returns the status of the implemented specific adapter
   *
   * @return status of the implemented specific adapter
   */
  @Override
  public String getStatus() {
    return "PingAll Enabled: " + isEnabled() + "<BR/>PingAll Interval: " + getInterval() + " minute(s)";
  }

  /**
   * Returns the system temporary directory as work folder.
   *
   * @return the system temporary directory
   */
  public File getWorkFolder() { return new File(System.getProperty("java.io.tmpdir")); }

  /**
   * Does a self check if the adapter and the configuration is correct.
   * Every error must be logged.
   *
   * @return false if any error occurred, otherwise true
   */
  @Override
  public boolean doSelfCheck() {
    // todo: self check results
    return true;
  }

  /**
   * Is called to shutdown the adapter properly.
   *
   * @return Statement as String that is logged into the log file.
   */
  public String shutdown() {
    LOG.debug("PingAllThread shutting down");
    // Only an adapter that was created or supplied is shut down; before that, this call only logs.
    if (genericAdapter != null) {
      genericAdapter.shutdown();
    }
    return "PingAllThread is shutdown";
  }

  @Override
  public boolean supportsAcknowledgements() {
    return true;
  }

  @Override
  public boolean supportsAttachments() {
    return false;
  }

  /**
   * Returns the number of parallel threads to be available for a single event,
   * that the number doesn't exceed the available connections in the database connection pool,
   * 0 means no limit.
   *
   * @return number of parallel threads
   */
  @Override
  public int getNumberOfParallelThreads() { return 5; }

  @Override
  public MessageResult receiveMessage(final BackEndMessage message) {
    throw new RuntimeException("Not Implemented.");
  }

  @Override
  public MessageResult receiveTestMessage(final BackEndMessage message) {
    throw new RuntimeException("Not Implemented.");
  }

}
