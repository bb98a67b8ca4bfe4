package de.seldadex.xmlpipe.messagemonitor;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_INTERNAL_ACK;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Deletes a message's archive files and database row. It first stops any delivery in progress and,
 * for outbound messages still in transit, raises a local error acknowledgement.
 */
@Service
public class MessageDeleteService {
  private static final Logger AUDIT = LogManager.getLogger("Audit.MessageDeleteService");
  private static final Logger LOG = LogManager.getLogger("Messenger.MessageDeleteService");
  private final MessageDAO messageDAO;
  private final InboundQueue inboundMessageQueue;
  private final OutboundQueue outboundMessageQueue;
  private final MDNDataDAO mdnDataDao;
  private final FileRefDAO fileRefDAO;
  private final MessageLogDAO messageLogDAO;
  private final IdGenerator idGenerator;
  private final ReferenceDateTask referenceDateTask;
  private final ReceiveFromListener receiveFromListener;
  private final ArchiveProcessor archiveProcessor;
  private final IFolders folders;
  private final QueueMessageConsumer inboundMessageConsumer;
  private final MessengerConfig messengerConfig;

  /**
   * Unlike the other dependencies, archiveProcessor, inboundMessageConsumer and messengerConfig
   * are taken without a null check, and deletion uses all three.
   */
  public MessageDeleteService(MessageDAO messageDAO, InboundQueue inboundMessageQueue,
                              OutboundQueue outboundMessageQueue, MDNDataDAO mdnDataDAO, FileRefDAO fileRefDAO,
                              MessageLogDAO messageLogDAO, IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
                              ReceiveFromListener receiveFromListener, IFolders folders,
                              @Qualifier("inboundQueueMessageConsumer") QueueMessageConsumer inboundMessageConsumer,
                              ArchiveProcessor archiveProcessor, MessengerConfig messengerConfig) {
    this.messageDAO = Objects.requireNonNull(messageDAO, "MessageDao must not be null");
    this.inboundMessageQueue = Objects.requireNonNull(inboundMessageQueue, "InboundQueueingDao must not be null");
    this.outboundMessageQueue = Objects.requireNonNull(outboundMessageQueue, "OutboundQueueingDao must not be null");
    this.mdnDataDao = Objects.requireNonNull(mdnDataDAO, "MdnDataDao must not be null");
    this.fileRefDAO = Objects.requireNonNull(fileRefDAO, "FileRefDao must not be null");
    this.messageLogDAO = Objects.requireNonNull(messageLogDAO, "MessageLogDao must not be null");
    this.idGenerator = Objects.requireNonNull(idGenerator, "IdGenerator must not be null");
    this.referenceDateTask = Objects.requireNonNull(referenceDateTask, "ReferenceDateTask must not be null");
    this.receiveFromListener = Objects.requireNonNull(receiveFromListener, "ReceiveFromListener must not be null");
    this.archiveProcessor = archiveProcessor;
    this.folders = Objects.requireNonNull(folders, "Folders must not be null");
    this.inboundMessageConsumer = inboundMessageConsumer;
    this.messengerConfig = messengerConfig;
  }

  /**
   * Deletes a message from archive and queue in database.
   * <p>
   * In case if an outbound message is deleted first an internally created acknowledgement message is handled
   * and deleted after.
   * </p>
   *
   * @param databaseId The database id of message to be deleted.
   * @param user       The {@code user} who initiated the deletion.
   * @throws DbException       Exception accessing database.
   * @throws IOException       Unable to delete files from archive.
   * @throws ResourceNotFoundException Unable to find message in db.
   */
  public void deleteMessage(final long databaseId, final String user) throws DbException,
      IOException, ResourceNotFoundException {
    // The audit entry is written before the existence check, so unknown or already deleted ids are
    // logged too.
    AUDIT.warn("User delete message. [User={}, DatabaseId={}]", user, databaseId);
    // check if message is deleted already
    if (messageDAO.getMessage(databaseId) == null) {
      // A missing message counts as already deleted and raises no exception.
      return;
    }
    LOG.info("Start deleting process for message. [DatabaseId={}]", databaseId);
    // The message is looked up again here, and ResourceNotFoundException is thrown if the row is
    // gone by now.
    deleteMessage(getMessageInfo(databaseId));
    LOG.info("Deleting message was successful. [DatabaseId={}]", databaseId);
  }

  /**
   * Signals are recognised only by the schema set "callalor". The generated acknowledgements use the
   * same set, so they never get an acknowledgement of their own.
   */
  private boolean isSignal(MessageInfo messageInfo) {
    return "callalor".equals(messageInfo.getSchemaSet());
  }

  private boolean inTransit(MessageInfo messageInfo) {
    // True for any status other than 3, 4 or 5.
    return messageInfo.getStatus() != 3
        && messageInfo.getStatus() != 5
        && messageInfo.getStatus() != 4;
  }

  private void deleteMessage(MessageInfo messageInfo)
      throws DbException, IOException {
    LOG.debug("Delete message. [DatabaseId={}]", messageInfo.getDatabaseId());
    try {
      if (messageInfo.isInbound()) {
        // A true result refuses the deletion with IllegalArgumentException, which is not caught by
        // the DbException/IOException handler below and so skips its log.
        if (inboundMessageConsumer.interruptDelivery(messageInfo.getDatabaseId())) {
          throw new IllegalArgumentException("Could not delete message in delivery with id: "
              + messageInfo.getDatabaseId() + ".");
        }
      } else {
        // A true result refuses the deletion in the same way as for inbound messages.
        if (outboundMessageQueue.cancelIfInTransfer(messageInfo.getDatabaseId())) {
          throw new IllegalArgumentException("Could not delete message in delivery with id: "
              + messageInfo.getDatabaseId() + ".");
        }
        // Only non-signal outbound messages still in transit get an error acknowledgement, which
        // is deleted again right after it has been handled.
        if (!isSignal(messageInfo) && inTransit(messageInfo)) {
          MessageInfo ackInfo = createAndProcessAck(messageInfo);
          if (ackInfo != null) {
            try {
              // A fixed five-second wait before the acknowledgement is deleted. An interrupt ends
              // the wait early, but deletion continues with the interrupt flag restored.
              Thread.sleep(5000L);
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt(); // Restore the interrupted status

            }
            // This is a recursive call. The acknowledgement is marked inbound, so it takes the
            // inbound branch and never creates a further acknowledgement.
            deleteMessage(ackInfo);
          }
          // The message is reloaded after the acknowledgement step, so archive and row deletion
          // use current data. ResourceNotFoundException is thrown if the row is gone.
          messageInfo = getMessageInfo(messageInfo.getDatabaseId());
        }
      }
      deleteFilesFromArchive(messageInfo);
      messageDAO.deleteFromMessage(messageInfo.getDatabaseId());
      LOG.debug("Delete message from archive. [DatabaseId={}]", messageInfo.getDatabaseId());
    } catch (DbException | IOException e) {
      LOG.error("Unexpected exception during deleting message. [DatabaseId={}]",
          messageInfo.getDatabaseId(), e);
      throw e;
    }
  }

  /**
   * Generates and handles a local acknowledgement for the deleted message. Without a sender id the message is
   * only removed from the outbound queue.
   *
   * @param messageInfo MessageInfo of the message to be acknowledged
   * @return messageinfo for acknowledgeresult, or {@code null} if none was created
   */
  private MessageInfo createAndProcessAck(MessageInfo messageInfo) {
    MessageInfo ackMessageInfo = null;
    String messageId = messageInfo.getMessageId();
    LOG.debug("Creating internal XpAcknowledgment for deleted message. [MessageId={}]",
        messageInfo.getMessageId());
    String senderId = messageInfo.getSenderId();
    // Without a sender id no acknowledgement is built. The message is only removed from the
    // outbound queue, and null is returned.
    if (senderId != null) {
      XpMessage xpMessage = new XpMessage();
      xpMessage.setIsAck(true);
      xpMessage.setMessageId(idGenerator.generateMessageId());
      xpMessage.setConversationId(idGenerator.generateConversationId());
      xpMessage.setSenderLocalId(senderId);
      // Sender and receiver are both the original sender, so the acknowledgement stays local.
      xpMessage.setReceiverLocalId(senderId);
      xpMessage.setMessageType("ACK");
      xpMessage.setMessageVersion("2.1");
      xpMessage.setSchemaSet("callalor");
      // It is marked inbound so it is handled like a received message and can later be deleted
      // through the inbound branch.
      xpMessage.setInboundMessage(true);
      xpMessage.setProtocol("Internal");
      xpMessage.setMessageTimestamp(referenceDateTask.getReferenceDate());
      // This links the acknowledgement to the deleted message through its message id.
      xpMessage.setReferenceId(messageInfo.getMessageId());
      xpMessage.setMessengerId(messengerConfig.getMessengerId());
      boolean registered = false;
      try {
        // set destination adapter for the acknowledgement
        String destinationAdapter = messageDAO.getAdapterId(messageInfo.getDatabaseId());
        xpMessage.setAdapterId(destinationAdapter);
        String transferId = messageDAO.getTransferId(messageInfo.getDatabaseId());
        xpMessage.setTransferId(transferId);
        // The message is registered before its file is written and before it is handed to the
        // listener.
        messageDAO.registerMessage(xpMessage);
        registered = true;
        messageLogDAO.log2db(LOG_INTERNAL_ACK, messageInfo.getDatabaseId(), null);
        Date date = referenceDateTask.getReferenceDate();
        XpAcknowledgment ack = new XpAcknowledgment(xpMessage, messageId, date, date);
        // The result is reported as Error with the text below, because the message is deleted
        // rather than delivered.
        ack.setOverallResult("Error");
        ack.addError("Error", "Message was deleted locally");
        // The file is written into the work inbound folder under the fixed file name for its
        // message id.
        File ackRef = ack.saveToDisk(new File(folders.getWorkInboundFolder(),
            Messenger.getFixedFilename(ack.getMessageId())));
        xpMessage.setCurrentContentReference(ackRef);
        receiveFromListener.handleMessage(xpMessage);
        ackMessageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
        ackMessageInfo.setInbound(1);
      } catch (Exception e) {
        LOG.error("Unexpected error occurred during deleting acknowledgement "
            + "message.", e);
        if (registered) {
          // Return the registered acknowledgement so that its row is deleted as well.
          ackMessageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
          ackMessageInfo.setInbound(1);
        }
      }
    } else {
      try {
        outboundMessageQueue.deleteFromOutboundQueue(messageInfo.getDatabaseId());
      } catch (DbException e) {
        LOG.warn("Unable to delete message from queue. [MessageId={}]", messageId, e);
      }
    }
    return ackMessageInfo;
  }

  /**
   * Get list of MessageInfos for referenced messages.
   *
   * @param databaseId The database id of the message for which the references have to be found.
   * @return List of referenced messages.
   * @throws DbException Exception accessing database.
   */
  private List<MessageInfo> getReferenceMessageInfos(long databaseId) throws DbException {
    try {
      return messageDAO.getReferenceMessageInfos(databaseId);
    } catch (DbException e) {
      LOG.error("Unable to find referenced message infos. [DatabaseId={}]", databaseId, e);
      throw e;
    }
  }

  /**
   * Gets MessageInfo by id.
   *
   * @param databaseId The database id of the message
   * @return MessageInfo of given id
   * @throws DbException         in case of unable to get data from database.
   */
  private MessageInfo getMessageInfo(long databaseId) throws DbException {
    try {
      // A missing row raises ResourceNotFoundException; only DbException is logged here.
      return Optional.ofNullable(messageDAO.getMessageInfo(databaseId))
          .orElseThrow(() ->
              new ResourceNotFoundException(MessageFormat
                  .format("No message found. [DatabaseId={0}]", databaseId)));
    } catch (DbException e) {
      LOG.error("Unable to get MessageInfo. [DatabaseId={}]", databaseId);
      throw e;
    }
  }

  /**
   * Removes all files from archive which are related to the given message.
   *
   * @param messageInfo MessageInfo of message to be deleted
   * @throws IOException Unable to delete file from archive.
   */
  private void deleteFilesFromArchive(MessageInfo messageInfo) throws IOException {
    archiveProcessor.deleteFromArchive(messageInfo);
  }
}
