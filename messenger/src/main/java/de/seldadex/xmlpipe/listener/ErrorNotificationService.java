/*
 * Builds an error notification signal for a given message and hands it to that message's adapter
 * through the inbound queue. notifyAdapter copies the message's routing, partner and agreement
 * data onto a new signal and records its attributes as Reference* processing directives. It then
 * registers the signal, writes the notification file to a work folder named after the signal's
 * database id, and delivers it. Nothing is sent when the message has no adapter id, or the adapter
 * is unknown or does not support error notifications.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.XpErrorNotification;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.signals.XpSignal;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ErrorNotificationService {
  private static final Logger LOG = LogManager.getLogger("Messenger.ErrorNotificationService");
  private final InboundQueue _inboundMessageQueue;
  private final AdapterRegistry adapterRegistry;
  private final IFolders _folders;
  private final ReferenceDateTask referenceDateTask;
  private final MessageDAO _messageDAO;

  public ErrorNotificationService(InboundQueue inboundMessageQueue, IFolders folders,
      ReferenceDateTask referenceDateTask, MessageDAO messageDAO,
      AdapterRegistry adapterRegistry) {
    _inboundMessageQueue = inboundMessageQueue;
    _folders = folders;
    this.referenceDateTask = referenceDateTask;
    _messageDAO = messageDAO;
    this.adapterRegistry = adapterRegistry;
  }


  /**
   * An empty result list still produces a notification, just without result directives or error
   * entries. Problems inside the build-and-deliver block are logged and swallowed, so the caller
   * cannot tell whether delivery happened.
   */
  public void notifyAdapter(final XpMessage xpMessage,
      final List<ErrorNotificationResult> results) {
    /*
     * create error notification and send to
     * inbound message queue
     */
    final String adapterId = xpMessage.getAdapterId();

    if (adapterId == null || adapterId.isEmpty()) {
      return;
    }
    final AdapterInfo adapterInfo = adapterRegistry.getAdapter(adapterId);
    if (adapterInfo == null || !adapterInfo.supportsErrorNotifications()) {
      LOG.debug("adapter {} does not support error notifications. delivery skipped.", adapterId);
      return;
    }

    try {
      final XpSignal xpSignal = new XpSignal();
      xpSignal.setErrorNotification(true);
      xpSignal.setInboundMessage(true);
      // Id is Error_, current millis, then the original id, e.g. millis 1000 and id M1 give
      // Error_1000_M1. Two notifications for one message get the same id only within the same
      // millisecond.
      xpSignal.setMessageId("Error_%d_%s".formatted(System.currentTimeMillis(), xpMessage.getMessageId()));
      xpSignal.setConversationId(xpMessage.getConversationId());
      xpSignal.setConversationDatabaseId(xpMessage.getConversationDatabaseId());
      xpSignal.setReferenceId(xpMessage.getMessageId());
      xpSignal.setReferenceDatabaseId(xpMessage.getDatabaseId());
      xpSignal.setSenderInternalId(xpMessage.getSenderInternalId());
      xpSignal.setSenderLocalId(xpMessage.getSenderLocalId());
      xpSignal.setReceiverInternalId(xpMessage.getReceiverInternalId());
      xpSignal.setReceiverLocalId(xpMessage.getReceiverLocalId());
      xpSignal.setAdapterId(xpMessage.getAdapterId());
      xpSignal.setAgreement(xpMessage.getAgreement());
      xpSignal.setOwnPartner(xpMessage.getOwnPartner());
      xpSignal.setCommunicationPartner(xpMessage.getCommunicationPartner());
      xpSignal.setCommunication(xpMessage.getCommunication());
      xpSignal.setMessagePackaging(xpMessage.getMessagePackaging());
      xpSignal.setMessageType("ErrorNotification");
      xpSignal.setMessageVersion("2.1");
      xpSignal.setSchemaSet("callalor");
      xpSignal.setMessageTimestamp(xpMessage.getMessageTimestamp());

      xpSignal.setProcessingDirectives(xpMessage.getProcessingDirectives());

      xpSignal.setProtocol(xpMessage.getProtocol());
      xpSignal.setSchemaLocation(xpMessage.getSchemaLocation());
      xpSignal.setSchemaNamespace(xpMessage.getSchemaNamespace());

      // The Reference* directives describe the original message to the adapter; ReferenceUniqueId
      // holds its database id as text.
      xpSignal.setProcessingDirective("ReferenceUniqueId", String.valueOf(xpMessage.getDatabaseId()));

      xpSignal.setProcessingDirective("ReferenceMessageType", xpMessage.getMessageType());
      xpSignal.setProcessingDirective("ReferenceSchemaSet", xpMessage.getSchemaSet());
      xpSignal.setProcessingDirective("ReferenceSchemaVersion", xpMessage.getMessageVersion());
      xpSignal.setProcessingDirective("ReferenceMessageId", xpMessage.getMessageId());
      xpSignal.setProcessingDirective("ReferenceConversationId", xpMessage.getConversationId());
      xpSignal.setProcessingDirective("ReferenceSenderId", xpMessage.getSenderInternalId());
      xpSignal.setProcessingDirective("ReferenceReceiverId", xpMessage.getReceiverInternalId());
      // A null message or registration timestamp throws here; the catch logs it and no
      // notification is sent.
      xpSignal.setProcessingDirective("ReferenceCreationTime",
          String.valueOf(xpMessage.getMessageTimestamp().getTime()));
      xpSignal.setProcessingDirective("ReferenceRegistrationTime",
          String.valueOf(xpMessage.getRegistrationTimestamp().getTime()));
      xpSignal.setProcessingDirective("ReferenceSequenceNumber",
          String.valueOf(xpMessage.getSequenceNumber()));

      final String filename = xpMessage.getProcessingDirective("OriginalFilename");
      if (filename != null) {
        xpSignal.setProcessingDirective("OriginalFilename", filename);
      }

      xpSignal.setProcessingDirective("ReferenceContentType",
          xpMessage.getCurrentContentType());

      // Each directive of the original is copied again under a prefix, e.g. key Priority becomes
      // ReferenceProcessingDirective_Priority, next to the unprefixed copy set above.
      xpMessage.getProcessingDirectives().forEach((key, value) ->
          xpSignal.setProcessingDirective("ReferenceProcessingDirective_" + key, value));

      // Only the first result appears as directives; all results are added as errors to the
      // notification body below.
      if (!results.isEmpty()) {
        xpSignal.setProcessingDirective("ErrorNotificationResult",
            results.get(0).getCode().toString());
        xpSignal.setProcessingDirective("ErrorNotificationResultText",
            results.get(0).getDescription());
      }

      // Registration comes before saving, since the folder name reads the signal's database id
      // afterwards.
      _messageDAO.registerMessage(xpSignal);

      final XpErrorNotification xpErrorNotification = new XpErrorNotification(xpMessage, xpSignal);

      for (final ErrorNotificationResult result : results) {
        xpErrorNotification.addError(result.getCode(), result.getDescription());
      }

      final File file = xpErrorNotification.saveToDisk(
          new File(_folders.getWorkInboundFolder(), String.valueOf(xpSignal.getDatabaseId())));

      xpSignal.setCurrentContentReference(file);

      // Goes to the original message's adapter, because the signal copied its adapter id.
      _inboundMessageQueue.deliverMessageToAdapter(xpSignal.getAdapterId(), xpSignal);
    } catch (final Exception e) {
      LOG.error("Could not create or process error notification: {}", e.getMessage());
    }
  }
}
