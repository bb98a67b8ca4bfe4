package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageExistsException;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.BackendPartnerId;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.ConversationReference;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageReference;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpBaseMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpDatabaseMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;

public class MessageDAO extends BaseDAO {

  /**
   * separates the adapterId and the transferId stored together in the adapterId column of a message
   */
  public static final String SEPARATOR = "\t";
  
  /**
   * This has the same value as the -1 that updateMessageAndStatus(xpMessage, status) treats as
   * "leave the status unchanged".
   */
  public static final int MSTATUS_NONE = -1; 
  //Database Status
  public static final int MSTATUS_UNKNOWN_MESSAGE = 0;
  public static final int MSTATUS_IN_PROCESS = 1;
  public static final int MSTATUS_IN_TRANSIT = 2;
  public static final int MSTATUS_OK         = 3;
  public static final int MSTATUS_FAILED     = 4;
  public static final int MSTATUS_ARCHIVED   = 5;  // message has been archived
  public static final int MSTATUS_RESOLVED   = 6;  // message has been resolved

  // DIRECTION
  public static final int DIRECTION_OUTBOUND = 0;
  public static final int DIRECTION_INBOUND = 1;

  int MAX_LOGINFO_SIZE_128 = 128;

  public static final int ARCHIVE_STATUS_INITIAL = 0;
  public static final int ARCHIVE_STATUS_ENQUEUED = 1;
  public static final int ARCHIVE_STATUS_RUNNING = 2;
  public static final int ARCHIVE_STATUS_ARCHIVED = 3;
  public static final int ARCHIVE_STATUS_FAILED_RESCHEDULE = 4;
  public static final int ARCHIVE_STATUS_FAILED = 99;

  private static final String UNKNOWN = "unknown";
  private static final int DEFAULT_FETCH_SIZE = 200;

  // values used by the database consistency check
  protected static final String TEST_VALUE_MESSAGE_ID      = "MID-1234567890123456789@messenger.example";
  private static final String TEST_VALUE_FOLDER           ="$ARCHIVE/inbound/2006/03/15/MID-1140017209504@messenger.example.zip";
  private static final long TEST_VALUE_CREATION_TIME     = 12345678901234567L;
  private static final int TEST_VALUE_INBOUND            = DIRECTION_INBOUND;
  private static final String TEST_VALUE_MESSAGE_TYPE    = "PurchaseOrder";
  private static final String TEST_VALUE_SCHEMA_VERSION  = "V2R10.1023"; 
  private static final String TEST_VALUE_SCHEMA_SET      = "papinet";
  private static final String TEST_VALUE_PROTOCOL        = "SMTP";
  private static final String TEST_VALUE_RECEIVER_ID     = "local_testpartner1";
  private static final String TEST_VALUE_SENDER_ID       = "local_testpartner2";
  private static final long TEST_VALUE_MESSAGE_TIME      = 12345678901234567L;
  private static final int TEST_VALUE_TESTFLAG           = 0;
  private static final int TEST_VALUE_STATUS             = MSTATUS_ARCHIVED;
  private static final int TEST_VALUE_ACK_RECEIVED       = 0;
  private static final int TEST_VALUE_MESSENGER_ID       = 99;

  private static final String SQL_GET_MESSAGE_DATA_ID                     = "SELECT ID, INBOUND FROM MESSAGE WHERE MESSAGE_ID=?";
  private static final String SQL_GET_MESSAGE_DATA_ID_INBOUND             = "SELECT ID, INBOUND FROM MESSAGE WHERE MESSAGE_ID=? AND INBOUND=?";

  private static final String SQL_GET_MESSAGE_TIMESTAMP= "SELECT MESSAGE_TIME FROM MESSAGE WHERE ID=?";

  private static final String SQL_SELECT_SENDER_OF_MESSAGE                 = "SELECT SENDER_ID FROM MESSAGE WHERE ID=?";

  private static final String SQL_SELECT_FIRST_MSG                         = "SELECT ID FROM MESSAGE WHERE CONVERSATION=? AND SEQUENCE_NUMBER=? AND ID<>? AND INBOUND=?";
  private static final String SQL_SELECT_MAX_SEQUENCE                      = "SELECT SEQUENCE_NUMBER FROM MESSAGE WHERE CONVERSATION=? AND ID<>? AND INBOUND=? ORDER BY SEQUENCE_NUMBER DESC";
  private static final String SQL_SELECT_NUMBER_OF_PREDECESSORS            = "SELECT COUNT(*) FROM MESSAGE WHERE CONVERSATION=? AND SEQUENCE_NUMBER<>-1 AND SEQUENCE_NUMBER<? AND INBOUND=? AND (STATUS=? OR STATUS=?)";
  private static final String SQL_SELECT_SEQ_OF_LAST_OK_MSG                = "SELECT SEQUENCE_NUMBER FROM MESSAGE WHERE CONVERSATION=? AND INBOUND=? AND STATUS=? ORDER BY SEQUENCE_NUMBER DESC";
  private static final String SQL_SELECT_NUMBER_OF_SEQUENCE_DUPLICATES     = "SELECT COUNT(*) FROM MESSAGE WHERE ID<>? AND CONVERSATION=? AND SEQUENCE_NUMBER=? AND INBOUND=? AND STATUS<>?";
  /**
   * These update and delete strings are JPQL, naming the entity by its fully qualified class name,
   * and go through createQuery. The SQL_SELECT and SQL_GET strings are native SQL used through
   * JDBC.
   */
  private static final String SQL_UPDATE_SEQUENCE_NUMBER                   = "UPDATE " + Message.class.getCanonicalName() + " SET sequenceNumber=:sequence WHERE ID=:id";

  // <editor-fold defaultstate="collapsed" desc="-- SQL_UPDATE ---">
  private static final String SQL_UPDATE_MESSAGE = "UPDATE " + Message.class.getCanonicalName() + " SET " +
      "messageId=:messageId, " +
      "messageType=:messageType, " +
      "schemaVersion=:schemaVersion, " +
      "schemaSet=:schemaSet, " +
      "protocol=:protocol, " +
      "parent=:parent, " +
      "receiverId=:receiverId, " +
      "senderId=:senderId, " +
      "loginfo=:loginfo, " +
      "creationTime=:creationTime, " +
      "messengerId=:messengerId " +
      "WHERE ID=:id";

  private static final String SQL_UPDATE_MESSAGE_AND_STATUS = "UPDATE " + Message.class.getCanonicalName() + " SET " +
      "messageId=:messageId, " +
      "messageType=:messageType, " +
      "schemaVersion=:schemaVersion, " +
      "schemaSet=:schemaSet, " +
      "protocol=:protocol, " +
      "parent=:parent, " +
      "receiverId=:receiverId, " +
      "senderId=:senderId, " +
      "loginfo=:loginfo, " +
      "creationTime=:creationTime, " +
      "messengerId=:messengerId, " +
      "status=:status " +
      "WHERE ID=:id";

  private static final String SQL_UPDATE_MESSAGE_STATUS = "UPDATE " + Message.class.getCanonicalName() + " SET status=:status WHERE ID=:id";
  /**
   * A message already in ARCHIVE_STATUS_ARCHIVED is never overwritten by this update.
   */
  private static final String SQL_UPDATE_ARCHIVE_STATUS = "UPDATE " + Message.class.getCanonicalName() + " SET archiveStatus=:archiveStatus WHERE ID=:id AND archiveStatus != "+ARCHIVE_STATUS_ARCHIVED;
  private static final String SQL_UPDATE_FAILURE_CODE = "UPDATE " + Message.class.getCanonicalName() + " SET failureCode=:failureCode WHERE ID=:id";
  private static final String SQL_UPDATE_PACKAGING_ID = "UPDATE " + Message.class.getCanonicalName() + " SET packagingId=:packagingId WHERE ID=:id";
  private static final String SQL_UPDATE_MESSAGE_TIMESTAMP = "UPDATE " + Message.class.getCanonicalName() + " SET messageTime=:messageTime WHERE ID=:id";
  private static final String SQL_UPDATE_MESSAGE_ACK  = "UPDATE " + Message.class.getCanonicalName() + " SET ackReceived=:ackReceived WHERE ID=:id";
  private static final String QUERY_DELETE_MESSAGE_BY_ID = "DELETE " + Message.class.getCanonicalName() + " m WHERE m.id=:id";
  private static final String QUERY_DELETE_MESSAGE_BY_IDS = "DELETE " + Message.class.getCanonicalName() + " m WHERE m.id IN (:ids)";
  // </editor-fold>

  private final ReferenceDateTask referenceDateTask;
  private final ConversationDAO _conversationDAO;
  private final FileRefDAO _fileRefDAO;
  private final IFolders _folders;

  public MessageDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders, ReferenceDateTask referenceDateTask, ConversationDAO conversationDAO, FileRefDAO fileRefDAO) {
    super(hibernateSessionFactory);
    this.referenceDateTask = referenceDateTask;
    _conversationDAO = conversationDAO;
    _fileRefDAO = fileRefDAO;
    _folders = folders;
  }





  /**
   * returns the message data for a given message.id
   * @param messageDataId  ID(primary) in message table.
   * @return MessageInfo or null if no message found
   * @throws DbException
   */
  public MessageInfo getMessageInfo(final long messageDataId) throws DbException {
    MessageInfo result = null;
    try (EntityManager entityManager = createNewEntityManager()){
      Message message = getMessage(entityManager, messageDataId);
      if (message != null) {
        result =  getMessageInfo(message);

        //if files contains more than one payload, we could not determine which file is needed
        //ignoring 2. ref

        result.setPayloadFile(null);
        // Only the first PAYLOAD file ref is used. When a second one is found it is logged and the
        // loop stops, so later refs are never looked at.
        for (FileRef fileRef : message.getFileRefs()) {
          if (FileType.isPayLoad(fileRef.getFileType())){
            if (result.getPayloadFile() != null) {
              _log.error("Message {} contains more than one PAYLOAD FileRef [at least {} and {}]. Ignore second one", messageDataId, result.getPayloadFile().getName(), fileRef.getFileName());
              break;
            }
            result.setPayloadFile(fileRef.getFileName());
          }
        }

      }
    } catch (RuntimeException e) {
      throw new DbException(13039, "Could not get MessageInfo for messageDataId "+messageDataId+" from Database:"+e.getMessage());
    }
    return result;
  }

  public Message getMessage(final EntityManager entityManager, long messageDataId) throws DbException {
    return entityManager.find(Message.class, messageDataId);
  }


  /**
   * The entity manager closes on return, so the result is detached; null is returned when the id
   * is unknown.
   */
  public Message getMessage(long messageDataId) throws DbException {
    try (EntityManager entityManager = createNewEntityManager()){
      return getMessage(entityManager, messageDataId);
    }
  }

  /**
   * The caller supplies the predicates. Rows come ordered by ascending creationTime and are all
   * loaded before the consumer runs. A RuntimeException thrown by the consumer is wrapped as
   * DbException 13039 as well.
   */
  public void batchMessagesOperation(
      IMessageDAO.MessagePredicates criteriaFunction,
      Consumer<MessageInfo> messageInfoConsumer) throws DbException {
    try (EntityManager entityManager = createNewEntityManager()){
      CriteriaBuilder cb = entityManager.getCriteriaBuilder();
      CriteriaQuery<Message> criteriaQuery = cb.createQuery(Message.class);
      Root<Message> messageRoot = criteriaQuery.from(Message.class);
      List<Predicate> predicates = criteriaFunction.apply(entityManager, cb, messageRoot);
      criteriaQuery.where(predicates.toArray(new Predicate[0]));
      criteriaQuery.select(messageRoot);
      criteriaQuery.orderBy(cb.asc(messageRoot.get("creationTime")));

      entityManager.createQuery(criteriaQuery).getResultList().forEach(m -> messageInfoConsumer.accept(getMessageInfo(m)));
    } catch (RuntimeException e) {
      throw new DbException(13039, "Could not get Message reference from Database: "+e.getMessage(), e);
    }
  }

  /**
   * get Message from message table based on messageId
   * @param messageId  messageId of desired message
   * @return MessageInfo or null if no message found
   */
  public MessageInfo getMessageInfo(final String messageId, final int direction) throws DbException {
    MessageInfo result = null;
    try (EntityManager entityManager = createNewEntityManager()){
      Message message = getMessage(entityManager, messageId, direction);
      if (message != null) {
        result =  getMessageInfo(message);
        Set<FileRef> filerefs = message.getFileRefs();
        for (FileRef ref : filerefs) {
          if (FileType.isPayLoad(ref.getFileType())){
            result.setPayloadFile(ref.getFileName());
            break;
          }
        }
      }
    }catch (RuntimeException e) {
      throw new DbException(13039, "Could not get Message reference from Database: "+e.getMessage(), e);
    }
    return result;
  }

  public Message getMessage(final EntityManager entityManager, final String messageId, final int direction) throws DbException {
    try {
      CriteriaBuilder cb = entityManager.getCriteriaBuilder();
      CriteriaQuery<Message> criteriaQuery = cb.createQuery(Message.class);
      Root<Message> messageRoot = criteriaQuery.from(Message.class);
      criteriaQuery.select(messageRoot);
      criteriaQuery.where(cb.equal(messageRoot.get("messageId"), messageId),
                          cb.equal(messageRoot.get("inbound"), direction));
      // getSingleResult throws if several rows match, and that failure is wrapped as DbException
      // 13039. No match is not an error: it is logged at debug level and returns null.
      return entityManager.createQuery(criteriaQuery).getSingleResult();
    } catch (NoResultException e) {
      _log.debug("{} Message with messageId {} not found", (direction == DIRECTION_INBOUND)?"Inbound" : "Outbound", messageId);
    }  catch (RuntimeException e) {
      throw new DbException(13039, "Could not get Message reference from Database: "+e.getMessage(), e);
    }
    return null;
  }

  public Message getTestMessage() throws DbException {
    try (EntityManager entityManager = createNewEntityManager()){
      return getMessage(entityManager, TEST_VALUE_MESSAGE_ID, DIRECTION_INBOUND);
    }
  }

  /**
   * get Message from message table based on MessageDataId
   *
   * @param messageDataId  (primary key value of entry in message table)
   * @return List<MessageInfo>
   */
  public List<MessageInfo> getReferenceMessageInfos(final long messageDataId) throws DbException {

    List<MessageInfo> references = new ArrayList<>();

    try  (EntityManager entityManager = createNewEntityManager()) {
      // Remember: role is parent/child here!!
      Message message = getMessage(entityManager, messageDataId);
      if (message != null) {
        // Returns the children, meaning the messages whose parent is this one, each with the last
        // PAYLOAD ref in iteration order as payload file. An unknown id gives an empty list.
        Set<Message> children = message.getChildren();
        for (Message child : children) {
          MessageInfo childInfo = getMessageInfo(child);
          references.add(childInfo);
          Set<FileRef> filerefs = child.getFileRefs();
          for (FileRef ref : filerefs) {
            if (FileType.isPayLoad(ref.getFileType())){
              childInfo.setPayloadFile(ref.getFileName());
            }
          }
        }
      }
    } catch (RuntimeException e) {
      throw new DbException(13039, "Could not get Message reference from Database: "+e.getMessage());
    }
    return references;
  }

  public MessageInfo getMessageInfo(final Message message) {
    MessageInfo info = new MessageInfo(message.getId(), message.getMessageId());
    info.setMessageFolder(_folders.convertStringToFolder(message.getFolder()));
    info.setInbound(message.getInbound());
    Conversation conversation = message.getConversation();
    if (conversation != null) {
      info.setConversationId(conversation.getConversationId());
      info.setConversationDatabaseId(conversation.getId());
      // The stored sequence number already includes the conversation offset and is reported as
      // is. A null sequence number yields the offset alone.
      info.setSequenceNumber(message.getSequenceNumber() == null ? message.getConversation().getSequenceOffset() : message.getSequenceNumber());
    }

    info.setMessageType(message.getMessageType());
    info.setSchemaVersion(message.getSchemaVersion());
    info.setSchemaSet(message.getSchemaSet());
    info.setReceiverId(message.getReceiverId());
    info.setSenderId(message.getSenderId());

    // A missing message time is reported as 0.
    info.setTimestamp(message.getMessageTime() == null ? 0 : message.getMessageTime());
    info.setStatus(message.getStatus());
    info.setArchiveStatus(message.getArchiveStatus());
    info.setPayloadMimeType(message.getContentType());
    info.setMessengerId(message.getMessengerId());
    info.setPackagingId(message.getPackagingId());

    // Acknowledged only when the stored flag is exactly 1; null or any other value counts as
    // false.
    info.setAckReceived(message.getAckReceived()!=null && message.getAckReceived()==1);
    info.setSignedAckRequested(message.getSignedAckRequested()!=null && message.getSignedAckRequested() == 1); //same as ackreceived (int)

    info.setProtocol(message.getProtocol());
    info.setLogInfo(message.getLoginfo());
    info.setAdapterId(message.getAdapterId());
    return info;
  }

  /**
   * Method to get the sender-ID for the messages with the given message data id.
   *
   * @param messageDataId
   * @return The sender-Id for the message. Return null if the message is not in
   *         the database.
   * @throws DbException
   */
  public String getSenderOfMessage(final long messageDataId) throws DbException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String result = null;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_SENDER_OF_MESSAGE);
      stmt.setLong(1, messageDataId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
    } catch (SQLException e) {
      throw new DbException(13051, "Could not get the sender id for the message: "+ messageDataId + ": "+e.getMessage(), e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }


  /**
   * Get the adapter id of the message, without a transfer id stored after the separator
   * @param messageDataId
   * @return the adapter id
   * @throws DbException
   */
  public String getAdapterId(final long messageDataId) throws DbException {
    try (EntityManager entityManager = createNewEntityManager()){
      String adapterId = entityManager.createQuery("SELECT adapterId FROM Message WHERE id = :id", String.class).setParameter("id",messageDataId).getResultStream().findFirst().orElse(null);
      // The adapter id column may hold "adapterId<TAB>transferId"; only the part before the tab is
      // returned. For example, "adapterA\tT42" gives "adapterA". Returns null when no row is
      // found.
      if (Objects.nonNull(adapterId) && adapterId.contains(SEPARATOR)){
        return adapterId.split(SEPARATOR)[0];
      }else {
        return adapterId;
      }
    }
  }

  /**
   * Get the transfer id of the message, falling back to the part of the adapter id after the separator
   * @param messageDataId
   * @return the transfer id or null
   * @throws DbException
   */
  public String getTransferId(final long messageDataId) throws DbException {
    try (EntityManager entityManager = createNewEntityManager()){
      Object[] adapterAndTransferId = entityManager.createQuery("SELECT adapterId, transferId FROM Message WHERE id = :id", Object[].class).setParameter("id",messageDataId).getResultStream().findFirst().orElse(null);
      if (Objects.nonNull(adapterAndTransferId)){
        String adapterId = (String)adapterAndTransferId[0];
        String transferId = (String)adapterAndTransferId[1];
        // A non-empty TRANSFER_ID column takes precedence. Otherwise the part after the tab in the
        // adapter id is used, for example "adapterA\tT42" gives "T42". Returns null when neither
        // is present.
        if (StringUtils.isNotEmpty(transferId)){
          return transferId;
        }
        if (Objects.nonNull(adapterId) && adapterId.contains(SEPARATOR)){
          return adapterId.split(SEPARATOR)[1];
        }
      }
    }
    return null;
  }

  /**
   * Functions that either registers the given XpMessage as new message or
   * updates the message in the database. In the case that the given message is already
   * in the database and has status failed, the message is updated and
   * message status is set to in process.
   * @param xpMessage the message to check
   * @return 0 (MSTATUS_UNKNOWN_MESSAGE) if the message has been newly registered. The message status otherwise.
   * @throws DbException
   */
  public int registerOrUpdateMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {
    // Returns 0 when the message was newly registered; otherwise it returns the status found
    // before any change. A FAILED message whose switch to IN_PROCESS succeeds still returns
    // MSTATUS_FAILED (4). If another process changed the status first, the freshly read status is
    // returned instead.
    String messageId = xpMessage.getMessageId();
    int messageStatus;
    try {
      registerMessage(xpMessage);
      _log.info(" [{}] registered new message {}", xpMessage.getDatabaseId(), messageId);
      messageStatus = MSTATUS_UNKNOWN_MESSAGE;
    } catch (MessageExistsException e) {
      messageStatus = getStatusOfMessage(messageId, xpMessage.isInbound()?DIRECTION_INBOUND:DIRECTION_OUTBOUND);
    }
    if (messageStatus != MSTATUS_UNKNOWN_MESSAGE){
      int direction = xpMessage.isInbound()?DIRECTION_INBOUND:DIRECTION_OUTBOUND;
      long databaseId = getMessageDataID(messageId, direction);
      xpMessage.setDatabaseId(databaseId);
      if (messageStatus == MSTATUS_FAILED) {
        _log.info(" [{}] updating existing failed message {}", xpMessage.getDatabaseId(), messageId);
        // The switch is conditional on the status still being FAILED. Only the caller that wins it
        // refreshes the registration time.
        if (!updateMessageStatus(databaseId, messageStatus, MSTATUS_IN_PROCESS)){
          messageStatus = getStatusOfMessage(messageId, direction);
        }else {
          updateRegistrationTime(xpMessage);
        }
      }
    }
    return messageStatus;
  }

  /**
   * sets a new registration time for an already registered message
   * @param xpMessage
   */
  private void updateRegistrationTime(final de.seldadex.xmlpipe.message.XpMessage xpMessage){
    try (EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // The database message time and the registration timestamp on xpMessage get the same
      // reference date.
      Message message = entityManager.find(Message.class, xpMessage.getDatabaseId());
      Date registrationTime = referenceDateTask.getReferenceDate();
      xpMessage.setRegistrationTimestamp(registrationTime);
      message.setMessageTime(registrationTime.getTime());
      entityManager.merge(message);
      entityManager.getTransaction().commit();
    }
  }


  /**
   * registers a message in the database with status IN PROCESS
   * @throws DbException
   * @throws MessageExistsException if the message already exists
   */
  public void registerMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {
    registerMessage(xpMessage, MSTATUS_IN_PROCESS);
  }

  /**
   *
   * @param xpMessage
   * @param initStatus initial status of the message
   * @throws MessageExistsException if the message already exists
   * @throws DbException
   */
  public void registerMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage, final int initStatus) throws DbException {
    try(EntityManager entityManager = createNewEntityManager()){
      Message message = new Message();
      if (xpMessage.getConversationId() != null && xpMessage.getConversationDatabaseId() == -1) {
        // This runs before the message transaction begins because sequenceConversion may begin and
        // commit its own transaction on the same entity manager. JPA rejects begin() while a
        // transaction is already active.
        sequenceConversion(xpMessage, entityManager, message);
      }
      entityManager.getTransaction().begin();
      message.setMessageId(xpMessage.getMessageId());
      message.setTransferId(xpMessage.getTransferId());
      message.setDestinationUrl(xpMessage.getDestinationUrl());
      message.setFolder(_folders.convertFolderToString(xpMessage.getCurrentContentReferenceFolder()));   // Set folder where enclosing messages are stored
      message.setContentReferenceFile(Objects.isNull(xpMessage.getCurrentContentReference())?null:xpMessage.getCurrentContentReference().getName());
      message.setContentType(xpMessage.getCurrentContentType());


      // The registration time comes from referenceDateTask, not the wall clock. The same value
      // goes to the message row and to xpMessage.
      Date registrationTime = referenceDateTask.getReferenceDate();
      xpMessage.setRegistrationTimestamp(registrationTime);
      message.setMessageTime(registrationTime.getTime());
      if (xpMessage.getMessageTimestamp()!= null) {
        message.setCreationTime(xpMessage.getMessageTimestamp().getTime());
      }

      message.setInbound(xpMessage.isInbound()? DIRECTION_INBOUND : DIRECTION_OUTBOUND);
      if (xpMessage.getMessageType() == null ) {
        message.setMessageType(UNKNOWN);
      } else {
        message.setMessageType(xpMessage.getMessageType());
      }

      if (xpMessage.getMessageVersion() == null) {
        message.setSchemaVersion(UNKNOWN);
      } else {
        message.setSchemaVersion(xpMessage.getMessageVersion());
      }

      if (xpMessage.getSchemaSet() == null) {
        message.setSchemaSet(UNKNOWN);
      } else {
        message.setSchemaSet(xpMessage.getSchemaSet()); // Schema name or set
      }

      message.setSchemaLocation(xpMessage.getSchemaLocation());
      message.setSchemaNamespace(xpMessage.getSchemaNamespace());
      message.setProtocol(xpMessage.getProtocol()); // Transport protocol
      message.setReceiverId(getReceiverId(xpMessage));
      message.setSenderId(getSenderId(xpMessage));

      message.setArchiveStatus(ARCHIVE_STATUS_INITIAL); // Explicitly set ARCHIVE_STATUS_INITIAL (Java default should redundantly set the 0) for new message entry
      String referenceId = xpMessage.getReferenceId();
      if (referenceId != null) {
        // A StatusRequest looks up its referenced message in its own direction. Every other
        // message looks it up in the opposite direction, so an inbound message references an
        // outbound one and vice versa. If the referenced message is not found, the parent is left
        // unset.
        int direction;
        if ("StatusRequest".equals(xpMessage.getMessageType())) {
          direction = message.getInbound();
        } else {
          direction = xpMessage.isInbound() ? DIRECTION_OUTBOUND : DIRECTION_INBOUND;
        }
        Message parent = getMessage(entityManager, referenceId, direction);
        if (parent != null) {
          message.setParent(parent);
          xpMessage.setReferenceDatabaseId(message.getParent().getId());
        }
      }
      message.setTestflag(xpMessage.isTestMessage()? 1 : 0);
      message.setStatus(initStatus);
      String logInfo = xpMessage.getProcessingDirective("LogInfo");
      if (StringUtils.isNotBlank(logInfo)) {
        message.setLoginfo(abbreviateLogInfo(logInfo));
      }
      message.setAckRequested(xpMessage.isAckRequested());
      message.setAckReceived(0);
      message.setAdapterId(xpMessage.getAdapterId());
      message.setTransferId(xpMessage.getTransferId());
      message.setMessengerId(xpMessage.getMessengerId());
      // A missing time-to-live is stored as -1.
      message.setTtl(xpMessage.getTimeToLive() == null ? -1 : xpMessage.getTimeToLive().getTime());
      message.setPackagingId(xpMessage.getMessagePackaging());
      message.setSignedAckRequested(xpMessage.isSignedAckRequested() ? 1 : 0);

      entityManager.persist(message);
      entityManager.getTransaction().commit();

      // The generated id is only available after commit. It is copied back so that later updates
      // can address the row.
      xpMessage.setDatabaseId(message.getId());
      if (Objects.nonNull(message.getConversation())){
        xpMessage.setConversationDatabaseId(message.getConversation().getId());
      }
      putDbIdToThreadContext(message.getId());
    } catch (Throwable e) {
      if (isConstraintViolationException(e)) {
        throw new MessageExistsException("Message with id "+ xpMessage.getMessageId()+" already exists", e);
      } else {
        throw new DbException(13036, "could not save message data to database:"+e.getMessage(), e);
      }
    }
  }

  private String abbreviateLogInfo(String logInfo) {
    // Results are at most 128 characters long, including the trailing "..." that abbreviate adds.
    // For example, a 200-character value becomes its first 125 characters plus "...". A null value
    // stays null.
    return StringUtils.abbreviate(logInfo, MAX_LOGINFO_SIZE_128);
  }

  private void sequenceConversion(final de.seldadex.xmlpipe.message.XpMessage xpMessage, final EntityManager entityManager, final Message message) {
    // Produce DB entry in conversation table if necessary
    String conversationId = xpMessage.getConversationId();
    if (conversationId!=null && !conversationId.trim().isEmpty()) {
      Conversation conversation = _conversationDAO.getConversationData(conversationId, entityManager);
      if (conversation==null) {
        conversation = new Conversation(conversationId);
        try {
          // The conversation is committed separately, before the message. If persisting fails, for
          // example because another writer stored the same conversation id first, the transaction
          // is rolled back and the existing row is read instead.
          entityManager.getTransaction().begin();
          entityManager.persist(conversation);
          entityManager.getTransaction().commit();
        } catch (PersistenceException e) {
          entityManager.getTransaction().rollback();
          conversation = _conversationDAO.getConversationData(conversationId, entityManager);
        }
      }
      message.setConversation(conversation);
      long internalSequenceNumber = -1L;
      // Inbound sequence numbers are stored shifted by the conversation offset, for example
      // external 7 with offset 100 is stored as 107. A sequence number of -1 means "no sequence"
      // and is stored as -1.
      if (xpMessage.isInbound() && xpMessage.getSequenceNumber() != -1) {
        internalSequenceNumber = xpMessage.getSequenceNumber() + conversation.getSequenceOffset();
        xpMessage.setInternalSequenceNumber(internalSequenceNumber);
      } else if (!xpMessage.isInbound() && xpMessage.getInternalSequenceNumber() != -1L) {
        internalSequenceNumber = xpMessage.getInternalSequenceNumber();
        xpMessage.setSequenceNumber((int)(internalSequenceNumber - conversation.getSequenceOutboundOffset()));
      }
      message.setSequenceNumber(internalSequenceNumber);
      // After an outbound sequence reset, the outbound offset becomes internal + 1. For example,
      // internal 250 gives offset 251, so the next internal number 251 maps to external 0.
      if (xpMessage.isSequenceReset() && xpMessage.getInternalSequenceNumber() > 0 && !xpMessage.isInbound()) {
        conversation.setSequenceOutboundOffset(xpMessage.getInternalSequenceNumber() + 1);
      }
    }
  }

  private String getSenderId(final de.seldadex.xmlpipe.message.XpMessage xpMessage) {
    String sender = xpMessage.getSenderLocalId();
    if (Objects.isNull(sender)) {
      sender = xpMessage.getSenderInternalId();
    }
    // Ids longer than 30 characters keep only their first 30 characters. The local id is
    // preferred, and the internal id is used only when the local id is null.
    if (Objects.nonNull(sender) && sender.length() > 30){
      sender = sender.substring(0,30);
    }
    return sender;
  }

  private String getReceiverId(final de.seldadex.xmlpipe.message.XpMessage xpMessage) {
    String receiver = xpMessage.getReceiverLocalId();
    if (Objects.isNull(receiver)) {
      receiver = xpMessage.getReceiverInternalId();
    }
    // Same rule as the sender: the local id is preferred and the result is cut to 30 characters.
    if (Objects.nonNull(receiver) && receiver.length() > 30){
      receiver = receiver.substring(0,30);
    }
    return receiver;
  }

  /**
   * update all modifiable columns with information from given xpMessage
   * does not update status
   *
   * @param xpMessage the message
   * @throws DbException if message does not exists or other error
   */
  public void updateMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {
    updateMessageAndStatus(xpMessage, -1);
  }



  /**
   * get Message from message table based on the internal message Id
   *
   * @param xpMessage the message with reference
   * @param em
   * @return Message or null if no message found
   */
  private Message getParentMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage, final EntityManager em) throws DbException {
    long parentMessageDatabaseId = -1;

    if (xpMessage.getReferenceId() != null) {
      if (xpMessage.getReferenceDatabaseId() != -1) {
        return getMessage(em, xpMessage.getReferenceDatabaseId());
      } else {
        int direction = xpMessage.isInbound() ? DIRECTION_OUTBOUND : DIRECTION_INBOUND;
        if ("StatusRequest".equals(xpMessage.getMessageType())) {
          direction = xpMessage.isInbound() ? DIRECTION_INBOUND : DIRECTION_OUTBOUND;
        }
        return getMessage(em, xpMessage.getReferenceId(), direction);
      }
    }
    return null;
  }



  /**
   * method gets the table key of a message (numeric identification). Not at all a table related
   * method. But it is advisable to work with the internal message key to speed up queries
   *
   * @param messageId the messageId of the desired message
   * @return the message table key of desired message, -1 if not found
   */
  public long getMessageDataID(final String messageId) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long messageDbId = -1;
    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_GET_MESSAGE_DATA_ID);
      stmt.setString(1, messageId);

      rs = stmt.executeQuery();
      // When both directions share the messageId, the outbound row wins. Returns -1 if no row is
      // found or on any error; errors are only logged. The id is put into the ThreadContext even
      // when it is -1.
      while (rs.next()) { // rs will have zero, one or more rows.
        messageDbId = rs.getLong(1);
        if (rs.getInt(2) == DIRECTION_OUTBOUND) {  // If more rows -> choose outbound message
          break;
        }
      }
      putDbIdToThreadContext(messageDbId);
      return messageDbId;
    } catch (Exception e) {
      _log.error("Could not get message data id for the message :{} : {}", messageId, e.toString());
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return messageDbId;
  }

  public long getReferenceMessageDataID(final String referenceMessageId, final int direction) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long result = -1;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_GET_MESSAGE_DATA_ID_INBOUND);
      stmt.setString(1, referenceMessageId);
      stmt.setInt(2, direction );
      rs = stmt.executeQuery();
      if (rs.next()) { // rs will have zero or one row.
        result = rs.getLong(1);
      }
    } catch (Exception e) {
      _log.error("Could not get message data id for the message {} and direction {}: {}", referenceMessageId, direction, e.toString());
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }

  public long getMessageDataID(final String messageId, final int direction) {
    long messageDbId = getReferenceMessageDataID(messageId, direction);
    putDbIdToThreadContext(messageDbId);
    return messageDbId;
  }


  /**
   * update all modifiable columns with information from given xpMessage
   *
   * @param xpMessage the message
   * @throws DbException if message does not exists or other error
   */
  public void updateMessageAndStatus(final de.seldadex.xmlpipe.message.XpMessage xpMessage, final int status) throws DbException {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // A status of -1 selects the query without a status column. The status parameter is bound
      // only in that other case, because binding a parameter the query does not declare is
      // rejected by JPA.
      Query q = entityManager.createQuery(status == -1? SQL_UPDATE_MESSAGE : SQL_UPDATE_MESSAGE_AND_STATUS);

      q.setParameter("messageId", xpMessage.getMessageId());
      q.setParameter("messageType", xpMessage.getMessageType() == null ? UNKNOWN : xpMessage.getMessageType());
      q.setParameter("schemaVersion", xpMessage.getMessageVersion() == null ? UNKNOWN : xpMessage.getMessageVersion());
      q.setParameter("schemaSet", xpMessage.getSchemaSet() == null ? UNKNOWN : xpMessage.getSchemaSet());
      q.setParameter("protocol", xpMessage.getProtocol());
      q.setParameter("parent", getParentMessage(xpMessage, entityManager));

      q.setParameter("receiverId", getReceiverId(xpMessage));
      q.setParameter("senderId", getSenderId(xpMessage));

      // Whatever the LogInfo directive yields replaces the stored loginfo, even when it is null,
      // and is cut to 128 characters.
      q.setParameter("loginfo", abbreviateLogInfo(xpMessage.getProcessingDirective("LogInfo")));

      q.setParameter("creationTime", xpMessage.getMessageTimestamp()==null?null:xpMessage.getMessageTimestamp().getTime());
      q.setParameter("messengerId", xpMessage.getMessengerId());
      if (status != -1){
        q.setParameter("status", status);
      }
      q.setParameter("id", xpMessage.getDatabaseId());
      q.executeUpdate();
      entityManager.getTransaction().commit();
    } catch (RuntimeException | DbException e) {
      throw new DbException(13037, "could not update message data (messageDataId="+xpMessage.getDatabaseId()+") to database:"+e.getMessage(), e);
    }
  }

  /**
   * update all modifiable columns with information from given xpMessage
   *
   * @param xpMessage the message
   * @throws DbException if message does not exists or other error
   */
  public boolean updateMessageAndStatus(final de.seldadex.xmlpipe.message.XpMessage xpMessage, int oldStatus,  int newStatus) throws DbException {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();

      Query q = entityManager.createQuery(" UPDATE " + Message.class.getCanonicalName() + "\n" +
          " SET messageId=:messageId, messageType=:messageType, schemaVersion=:schemaVersion, schemaSet=:schemaSet, protocol=:protocol, parent=:parent,\n" +
          "     receiverId=:receiverId, senderId=:senderId, loginfo=:loginfo, creationTime=:creationTime, messengerId=:messengerId, status=:newStatus\n" +
          " WHERE ID=:id AND status=:oldStatus\n");

      q.setParameter("messageId", xpMessage.getMessageId());
      q.setParameter("messageType", xpMessage.getMessageType() == null ? UNKNOWN : xpMessage.getMessageType());
      q.setParameter("schemaVersion", xpMessage.getMessageVersion() == null ? UNKNOWN : xpMessage.getMessageVersion());
      q.setParameter("schemaSet", xpMessage.getSchemaSet() == null ? UNKNOWN : xpMessage.getSchemaSet());
      q.setParameter("protocol", xpMessage.getProtocol());
      q.setParameter("parent", getParentMessage(xpMessage, entityManager));

      q.setParameter("receiverId", getReceiverId(xpMessage));
      q.setParameter("senderId", getSenderId(xpMessage));

      q.setParameter("loginfo", abbreviateLogInfo(xpMessage.getProcessingDirective("LogInfo")));

      q.setParameter("creationTime", xpMessage.getMessageTimestamp()==null?null:xpMessage.getMessageTimestamp().getTime());
      q.setParameter("messengerId", xpMessage.getMessengerId());

      q.setParameter("newStatus", newStatus);
      q.setParameter("id", xpMessage.getDatabaseId());
      q.setParameter("oldStatus", oldStatus);

      // Returns false when the row no longer has oldStatus or the id does not exist. A constraint
      // violation also gives false rather than an exception.
      int result = q.executeUpdate();

      entityManager.getTransaction().commit();
      return result > 0;
    } catch (Exception e) {
      if (isConstraintViolationException(e)){ //message already exists
        return false;
      }
      throw new DbException(13037, "could not update message data (messageDataId="+xpMessage.getDatabaseId()+") to database:"+e.getMessage(), e);
    }
  }

  /**
   * get the status of the Message with the given messageId
   *
   * @param messageId the messageId of the desired message
   * @return the status of the desired message 0 if no message found
   */
  public int getStatusOfMessage(final String messageId, final int direction) throws DbException {
    int result = MSTATUS_UNKNOWN_MESSAGE;
    try (EntityManager entityManager = createNewEntityManager()){
      Message message = getMessage(entityManager, messageId, direction);
      if (message != null) {
        result = message.getStatus();
      }
    } catch (RuntimeException e) {
      throw new DbException(13052, "Could not get the status for the message: "+messageId+": " + e);
    }
    return result;
  }

  /**
   * set adapter ID to a given message
   *
   * @param messageDataId    the database id of the desired message
   * @param adapterId adapterId
   */
  public void updateMessageAdapterId(long messageDataId, String adapterId) {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // A missing message is logged but the transaction still commits. Errors are logged only, so
      // processing continues.
      Message message = getMessage(entityManager, messageDataId);
      if (message != null) {
        message.setAdapterId(adapterId);
        entityManager.merge(message);
      } else {
        _log.error("Could not find message " + messageDataId + " to set adapterId " + adapterId);
      }
      entityManager.getTransaction().commit();
    } catch (Exception e) { //do not stop further execution
      _log.error("Could not set the adapterId " + adapterId + " to message " + messageDataId + ": " + e);
    }
  }

  /**
   * Function to get the sequence number of the last inbound message with status ok in the given conversation.
   *
   * @param conversationDataId the db id of the conversation
   * @return the sequence number of the last inbound message with status ok in the given conversation
   * @throws DbException
   */
  public long getSeqOfLastOKMSG(final long conversationDataId) throws DbException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    long result = -1;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_SEQ_OF_LAST_OK_MSG);
      stmt.setLong(1, conversationDataId);
      stmt.setInt(2, DIRECTION_INBOUND);
      stmt.setInt(3, MSTATUS_OK);
      // DESC order with maxRows 1 yields the highest sequence number among inbound OK messages.
      // Returns -1 when there are none; a stored -1 ("no sequence") gives the same value.
      stmt.setMaxRows(1);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getLong(1);
      }
    } catch (SQLException e) {
      throw new DbException(13057, "Could not get next sequence number for conversation id: "+ conversationDataId + ": "+e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }


  public long getNumberOfPredecessors(final long convDataId, final long sequenceNumber) throws DbException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    long result = -1;

    // Counts inbound messages of the conversation that have a sequence number below the given one
    // and are IN_TRANSIT or OK. Rows with -1 ("no sequence") are excluded.
    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_NUMBER_OF_PREDECESSORS);
      stmt.setLong(1, convDataId);
      stmt.setLong(2, sequenceNumber);
      stmt.setInt(3, DIRECTION_INBOUND);
      stmt.setInt(4, MSTATUS_IN_TRANSIT);
      stmt.setInt(5, MSTATUS_OK);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getLong(1);
      }
    } catch (SQLException e) {
      throw new DbException(13058, "Could not get number of predecessors for conversation id '"+convDataId+"' and sequence number '"+sequenceNumber+"': "+e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }

  public boolean hasFirstMSG(final long conversationDatabaseId, final long databaseId) throws DbException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean result = true;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_FIRST_MSG);
      stmt.setLong(1, conversationDatabaseId);
      // Looks for another inbound message of the conversation with sequence number 0. The result
      // is true when none exists besides databaseId, and false when one is found.
      stmt.setLong(2, 0L);
      stmt.setLong(3, databaseId);
      stmt.setInt(4, DIRECTION_INBOUND);
      stmt.setMaxRows(1);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = false;
      }
    } catch (SQLException e) {
      throw new DbException(13062, new String[]{String.valueOf(conversationDatabaseId)}, "Could not check, whether messages with conversation id '"+conversationDatabaseId+"' are already saved in the database. Reason: "+e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }

  public long getMaxSequence(final long conversationDatabaseId, final long databaseId) throws DbException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    long result = -1;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_MAX_SEQUENCE);
      stmt.setLong(1, conversationDatabaseId);
      stmt.setLong(2, databaseId);
      stmt.setInt(3, DIRECTION_INBOUND);
      // Highest inbound sequence number in the conversation, excluding the message databaseId.
      // Returns -1 when no other message exists. Rows stored with -1 count like any other value.
      stmt.setMaxRows(1);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getLong(1);
      }
    } catch (SQLException e) {
      throw new DbException(13059, "Could not get max. sequence number for conversation id '"+conversationDatabaseId+"': "+e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }


  /**
   * update sequencenumber for message
   *
   * @param databaseId    the database id of the desired message
   *
   * @param sequence    the new sequence number
   */
  public void updateSequenceNumber(final long databaseId, final long sequence) throws DbException {

    try(EntityManager entityManager = createNewEntityManager()) {
      entityManager.getTransaction().begin();
      Query q = entityManager.createQuery(SQL_UPDATE_SEQUENCE_NUMBER);
      q.setParameter("sequence", sequence);
      q.setParameter("id", databaseId);
      // Unlike the status and timestamp updates, a failure here is thrown as DbException 13060.
      int result = q.executeUpdate();
      entityManager.getTransaction().commit();
      _log.debug("sequenceNumber od db id {} updated. {} rows changed", databaseId, result);
    }catch (RuntimeException e) {
      _log.error("Could not update message sequence in DB:{}", e.toString());
      throw new DbException(13060, "Could not update message sequence number for messageId "+ databaseId + ": " + e.getMessage(), e);
    }
  }


  /**
   * Method to check whether the given sequence-number is already existing within the given conversation.
   *
   * @param databaseId  the database id of the desired message
   * @param sequenceNumber  number to check for duplicates per given conversation
   * @param conversationDatabaseId  the database id of the conversation
   * @return true, if another message with the same sequence-number in the same conversation exits. In all other cases false is returned.
   * @throws DbException
   */
  public boolean isSequenceDuplicated(final long databaseId, final long sequenceNumber, final long conversationDatabaseId, final int direction) throws DbException {
    // -1 means "no sequence number", which can never be a duplicate. The message itself and FAILED
    // messages are not counted as duplicates.
    if (sequenceNumber == -1L) {
      return false;
    }
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean result = false;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_SELECT_NUMBER_OF_SEQUENCE_DUPLICATES);
      stmt.setLong(1, databaseId);
      stmt.setLong(2, conversationDatabaseId);
      stmt.setLong(3, sequenceNumber);
      stmt.setInt(4, direction);
      stmt.setInt(5, MSTATUS_FAILED);
      rs = stmt.executeQuery();
      if (rs.next()) {
        int numberOfDuplicates = rs.getInt(1);
        if (numberOfDuplicates > 0) {
          result = true;
        }
      }
    } catch (SQLException e) {
      throw new DbException(13061, "Could not check for duplicates of sequence number '"+sequenceNumber+"' for conversation id '"+conversationDatabaseId+"': "+e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }

  /**
   * update the Status of the Message which matches the given id
   *
   * @param messageDataId
   * @param oldStatus
   * @param newStatus
   * @param entityManager
   * @throws DbException
   */
  private boolean updateMessageStatus(final long messageDataId, final int oldStatus, final int newStatus, final EntityManager entityManager) throws DbException {
    try {
      entityManager.getTransaction().begin();

      final String selectAndLockSql;

      // A row that is locked by another transaction, or that no longer has oldStatus, yields no
      // ID. With SKIP LOCKED or READPAST the caller gets false at once instead of waiting for the
      // lock. The default branch uses plain FOR UPDATE, which blocks until the lock is released.
      switch (getDatabaseType()){
        case ORACLE:
        case POSTGRESQL:
        case MYSQL:
          selectAndLockSql =
            "SELECT ID\n" +
            "FROM MESSAGE\n" + //lock message if it was not locked by other process AND message has already right status = update may not fail later
            "WHERE ID = ? AND STATUS = ?\n" +
            "FOR UPDATE SKIP LOCKED\n";
          break;
        case MSSQL:
          selectAndLockSql =
            "SELECT ID\n" +
            "FROM MESSAGE WITH (UPDLOCK, READPAST)\n" + //lock message if it was not locked by other process AND message has already right status = update may not fail later
            "WHERE ID = ? AND STATUS = ?\n";
          break;
          default:
          selectAndLockSql =
            "SELECT ID\n" +
            "FROM MESSAGE\n" + //lock message if it was not locked by other process
            "WHERE ID = ? AND STATUS = ?\n" +
            "FOR UPDATE\n";
      }

      //try select for update
      List<Long> messageIds = entityManager.createNativeQuery(selectAndLockSql, Long.class).setParameter(1,messageDataId).setParameter(2, oldStatus).getResultList();

      if (messageIds.isEmpty() || messageIds.get(0) == null){
        entityManager.getTransaction().rollback();
        _log.debug("The message status {} of the message {} was already changed.", oldStatus, messageDataId);
        return false;
      }

      // The status is checked again in the UPDATE. The method returns true only if both the
      // locking select and this update found the row in oldStatus.
      int updateCount = entityManager.
          createQuery("UPDATE " + Message.class.getCanonicalName() + "\n" +
                      "SET status=:newStatus\n" +
                      "WHERE ID=:id AND status=:oldStatus\n").
          setParameter("newStatus", newStatus).
          setParameter("id", messageDataId).
          setParameter("oldStatus", oldStatus).executeUpdate();

      if (updateCount == 0){
        entityManager.getTransaction().rollback();
        _log.debug("The message status {} of the message {} was already changed.", oldStatus, messageDataId);
        return false;
      }else {
        entityManager.getTransaction().commit();
        return true;
      }
    }catch (Exception e) {
      entityManager.getTransaction().rollback();
      throw new DbException(-1, "could not update message status (messageDataId="+messageDataId+") to database:"+e.getMessage(), e);
    }
  }

  /**
   * update the Status of the Message which matches the given id
   *
   * @param messageDataId
   * @param status    the desired status
   * @throws SQLException
   */
  public boolean updateMessageStatus(final long messageDataId, final int status, final EntityManager entityManager) throws SQLException {
    try {
      entityManager.getTransaction().begin();
      // The caller's entity manager must not already have an active transaction, because this
      // method begins and commits its own.
      int result = updateMessageStatusInSameTransaction(messageDataId, status, entityManager);
      entityManager.getTransaction().commit();

      return result > 0;
    }catch (Exception e) {
      entityManager.getTransaction().rollback();
      throw new SQLException("could not update message status (messageDataId="+messageDataId+") to database:"+e.getMessage(), e);
    }
  }

  /**
   * update the Status of the Message which matches the given id
   *
   * @param messageDataId
   * @param status    the desired status
   */
  public int updateMessageStatusInSameTransaction(long messageDataId, int status, EntityManager entityManager) {
    // The caller owns the transaction. executeUpdate requires one to be active, and nothing is
    // committed here.
    Query q = entityManager.createQuery(SQL_UPDATE_MESSAGE_STATUS);
    q.setParameter("status", status);
    q.setParameter("id", messageDataId);
    return q.executeUpdate();
  }


  /**
   * update the archiveStatus of the Message which matches the given id
   * If archived status is already set to 'archived' it is not updated
   *
   * @param messageDataId
   * @param archiveStatus    the desired archive status
   * @return true if update was successful
   */
  public boolean updateArchiveStatus(final long messageDataId, final int archiveStatus) {
    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // The query excludes rows already in ARCHIVE_STATUS_ARCHIVED (3), so an archived message
      // keeps that state. Returns true only when exactly one row changed. Errors are logged and
      // give false.
      int updateCount = entityManager.createQuery(SQL_UPDATE_ARCHIVE_STATUS)
          .setParameter("archiveStatus", archiveStatus)
          .setParameter("id", messageDataId)
          .executeUpdate();
      entityManager.getTransaction().commit();
      return updateCount == 1;
    } catch (Exception e) {
      _log.error("could not update archive status of message ({}) to {} in database due to a {}", messageDataId, archiveStatus, e);
      return false;
    }
  }

  /**
   * update the archiveStatus of the Message which matches the given id within the caller's transaction
   *
   * @return the number of updated rows
   */
  public int updateArchiveStatus(final EntityManager entityManager, final long messageDataId, final int archiveStatus) {
    return entityManager.createQuery(SQL_UPDATE_ARCHIVE_STATUS)
        .setParameter("archiveStatus", archiveStatus)
        .setParameter("id", messageDataId)
        .executeUpdate();
  }

  /**
   * update the status and the failure code of the Message which matches the given id
   * In error case - we don't let the whole process fail, we just log the error
   */
  public void updateMessageStatus(final long messageDataId, final String messageId, final int status, final MessageFailureCode failureCode) {
    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      updateMessageStatusInSameTransaction(messageDataId, status, entityManager);
      updateFailureCode(entityManager, messageDataId, failureCode);
      entityManager.getTransaction().commit();
    } catch (Exception e) {
      _log.error("Could not update status of message [{}] / mid:{} in DB due to {}: {}", messageDataId, messageId, e.getClass().getName(), e.getMessage());
    }
  }

  /**
   * update all modifiable columns, the status and the failure code with information from given xpMessage
   */
  public void updateMessageAndStatus(final de.seldadex.xmlpipe.message.XpMessage xpMessage, final int status, final MessageFailureCode failureCode) throws DbException {
    updateMessageAndStatus(xpMessage, status);
    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      updateFailureCode(entityManager, xpMessage.getDatabaseId(), failureCode);
      entityManager.getTransaction().commit();
    } catch (RuntimeException e) {
      throw new DbException(13037, "could not update message data (messageDataId="+xpMessage.getDatabaseId()+") to database:"+e.getMessage(), e);
    }
  }

  private void updateFailureCode(final EntityManager entityManager, final long messageDataId, final MessageFailureCode failureCode) {
    entityManager.createQuery(SQL_UPDATE_FAILURE_CODE)
        .setParameter("failureCode", failureCode)
        .setParameter("id", messageDataId)
        .executeUpdate();
  }

  /**
   * update the status of the Message which matches the given messageId
   * In error case - we don't let the whole process fail, we just log the error
   *
   * @param messageDataId
   * @param messageId
   * @param status    the desired status
   */
  public void updateMessageStatus(final long messageDataId, final String messageId, final int status) {

    try(EntityManager entityManager = createNewEntityManager()){
      // Failures are logged and swallowed so that the calling process continues.
      updateMessageStatus(messageDataId, status, entityManager);
    } catch (Exception e) {
      _log.error("Could not update status of message [{}] / mid:{} in DB due to {}: {}", messageDataId, messageId, e.getClass().getName(), e.getMessage());
    }
  }


  /**
   * Atomic update of the Status of the Message which matches the given id,
   * only done if the message still has the old status
   * @param messageDataId
   * @param oldStatus    the desired old status
   * @param newStatus    the desired new status
   *
   * @return returns true if success
   */
  public boolean updateMessageStatus(final long messageDataId, final int oldStatus, final int newStatus) throws DbException {

    try (EntityManager entityManager = createNewEntityManager()){
      return updateMessageStatus(messageDataId, oldStatus, newStatus, entityManager);
    }
  }



  public void updatePackagingId(final long messageDataId, final String packagingId) {

    try (EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // Failures are logged only; the packaging id stays unchanged.
      Query q = entityManager.createQuery(SQL_UPDATE_PACKAGING_ID);
      q.setParameter("packagingId", packagingId);
      q.setParameter("id", messageDataId);
      q.executeUpdate();
      entityManager.getTransaction().commit();
    } catch (Exception e) {
      _log.error("Could not update packaging id of messageId {} in DB: {}", messageDataId, e.getMessage(), e);
    }
  }





  /**
   * update messageTime for message with current time
   *
   * @param messageDataId the desired message
   */
  public void updateMessageTimeStamp(final long messageDataId) {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      Query q = entityManager.createQuery(SQL_UPDATE_MESSAGE_TIMESTAMP);
      // The time comes from referenceDateTask. Failures are logged and not thrown.
      q.setParameter("messageTime", referenceDateTask.getReferenceCurrentTimeMillis());
      q.setParameter("id", messageDataId);
      q.executeUpdate();
      entityManager.getTransaction().commit();
    } catch (Exception e) {
      _log.error("Could not update message time of messageId " + messageDataId + " in DB: " + e.getMessage(), e);
    }
  }


  /**
   * Function to get the message timestamp
   *
   * @param messageDataId the database id of the desired message
   * @return timestamp of message if message has been found, otherwise null
   */
  public Date getMessageTime(final long messageDataId) {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Date result = null;

    try {
      conn = ConnectionPool.getDataSource().getConnection();
      stmt = conn.prepareStatement(SQL_GET_MESSAGE_TIMESTAMP);
      stmt.setLong(1, messageDataId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        // JDBC reads an SQL NULL MESSAGE_TIME as 0, which gives new Date(0). A missing row gives
        // null, and errors are logged and also give null.
        result = new Date(rs.getLong(1));
      }
    } catch (SQLException e) {
      _log.error("Could not get message time from DB: " + e);
    } finally {
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }
    return result;
  }



  public void setAckReceived(final long messageDataId) {
    setAckReceived(messageDataId, 1);
  }
  public void removeAckReceived(final long messageDataId) {
    setAckReceived(messageDataId, 0);
  }

  /**
   * update ACK_RECEIVED for message
   *
   * @param messageDataId the desired message
   */
  private void setAckReceived(final long messageDataId, int ackReceived) {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // 1 marks an acknowledgement as received and 0 clears it. Failures are logged only.
      Query q = entityManager.createQuery(SQL_UPDATE_MESSAGE_ACK);
      q.setParameter("ackReceived", ackReceived);
      q.setParameter("id", messageDataId);
      q.executeUpdate();
      entityManager.getTransaction().commit();
    } catch (Exception e) {
      _log.error("Could not update ack received flag of messageId {} in DB: {}", messageDataId, e.getMessage(), e);
    }
  }


  /**
   * Function that sets all INPROCESS messages to status FAILED.
   *
   * @return List of Database table ids of set interrupted messages
   * @throws DbException
   */
  public List<Long> setInProcessMessagesToFailed(final OffsetDateTime now, final Collection<Integer> messengerIds) throws DbException {
    List<Long> interruptedMessages = new ArrayList<>();


    try (EntityManager entityManager = createNewEntityManager()){
      CriteriaBuilder cb = entityManager.getCriteriaBuilder();
      CriteriaQuery<Message> criteriaQuery = cb.createQuery(Message.class);
      Root<Message> messageRoot = criteriaQuery.from(Message.class);
      criteriaQuery.select(messageRoot);

      // Multiplied as long because the product, 1000*60*60*24*30 = 2,592,000,000 ms (30 days), is
      // larger than Integer.MAX_VALUE (2,147,483,647). Only messages whose messageTime falls
      // inside this window are reset; older in-process rows are left untouched.
      long oneMonth = 1000L * 60 * 60 * 24 * 30 ;
      criteriaQuery.where(cb.and(
          cb.or(cb.equal(messageRoot.get("status"), MSTATUS_IN_PROCESS),
                cb.equal(messageRoot.get("status"), MSTATUS_UNKNOWN_MESSAGE)),
          cb.greaterThan(messageRoot.get("messageTime"), now.toInstant().toEpochMilli() - oneMonth),
          messageRoot.get("messengerId").in(messengerIds)
        ));
      // Each pass fetches at most DEFAULT_FETCH_SIZE (200) matching rows. Rows set to FAILED no
      // longer match the status filter, so the next pass sees the remaining ones. The loop ends
      // when a pass returns no rows or sets none of them to FAILED.
      while (true) {
        List<Message> messages = entityManager.createQuery(criteriaQuery).setMaxResults(DEFAULT_FETCH_SIZE).getResultList();
        int updatedBefore = interruptedMessages.size();
        //try to avoid that messages list is loaded in entity manager
        messages.forEach(message -> {
          try {
            updateMessageStatus(message.getId(), MSTATUS_FAILED, entityManager);
            _log.debug("[{}] Message '{}' has status 'in process' which is set to 'failed'.", message.getId(), message.getMessageId());
            interruptedMessages.add(message.getId());
          } catch (SQLException e) {
            _log.error("Could not set message status of message '{}' to 'failed': {}", message.getId(), e.toString());
          }
          entityManager.detach(message);
        });
        // Detaching each message and clearing afterwards keeps the persistence context from
        // growing across batches. The same entity manager is reused for every pass.
        entityManager.clear(); //try to avoid that messages list is loaded in entity manager
        if (messages.isEmpty() || interruptedMessages.size() == updatedBefore){
          break;
        }
      }
      return interruptedMessages;
    } catch (RuntimeException e) {
      _log.error("Could not set message status to failed: {}", e.getMessage(), e);
      throw new DbException(13053, "Could not set message status to failed: " + e.getMessage(), e);
    }
  }


  // database consistency check support

  /**
   * Method used in connection check to find out whether the
   * table is available and accessible
   * Table has to be filled for test reasons. Be sure to save data that can be assigned
   * to the test and can be deleted afterwards.
   *
   * @return A table entry that can be deleted by method dbCleanup
   * @throws DbException
   */
  public Message dbConsistencyCheck() throws DbException {

    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // If the test conversation does not exist, the lookup gives null and the test message is
      // stored without a conversation. The returned message is what dbCleanup deletes by id.
      Conversation conversation = _conversationDAO.getConversationData("CID-1234567890123456789@messenger.example", entityManager);
      Message message = new Message();
      message.setMessageId(TEST_VALUE_MESSAGE_ID);
      message.setFolder(TEST_VALUE_FOLDER);
      message.setCreationTime(TEST_VALUE_CREATION_TIME);
      message.setInbound(TEST_VALUE_INBOUND);
      message.setConversation(conversation);
      message.setMessageType(TEST_VALUE_MESSAGE_TYPE);
      message.setSchemaVersion(TEST_VALUE_SCHEMA_VERSION);
      message.setSchemaSet(TEST_VALUE_SCHEMA_SET);
      message.setProtocol(TEST_VALUE_PROTOCOL);
      message.setReceiverId(TEST_VALUE_RECEIVER_ID);
      message.setSenderId(TEST_VALUE_SENDER_ID);
      message.setMessageTime(TEST_VALUE_MESSAGE_TIME);
      message.setTestflag(TEST_VALUE_TESTFLAG);
      message.setStatus(TEST_VALUE_STATUS);
      message.setAckReceived(TEST_VALUE_ACK_RECEIVED);
      message.setAdapterId("DBTestAdapter");
      message.setMessengerId(TEST_VALUE_MESSENGER_ID);
      message.setTtl(-1L);
      entityManager.persist(message);
      entityManager.getTransaction().commit();
      return message;
    } catch (RuntimeException e) {
      throw new DbException(13030, "DB Consistency check for table 'MESSAGE' failed. Reason: "+e);
    }
  }

  /**
   * Method used in connection check to clean up
   * the table and to delete the data created for the test
   *
   * @param testMessageDatabaseId database id of the entry returned by method dbConsistencyCheck
   * @throws DbException
   */
  public void dbCleanup(long testMessageDatabaseId) throws DbException {
    deleteFromMessage(testMessageDatabaseId);
  }

  // Additional methods specifically used during maintenance

  /**
   * The given message is deleted from the database.
   */
  public int deleteFromMessage(final long messageDataId) throws DbException {
    int result = 0;
    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();

      result = deleteFromMessage(messageDataId, entityManager);

      entityManager.getTransaction().commit();
    } catch (RuntimeException e) {
      throw new DbException(13033, "Could not delete message: "+messageDataId+": "+e.getMessage(), e);
    }
    return result;
  }


  /**
   * The given message is deleted from the database.
   * Caller is responsible for commit/rollback transaction
   *
   * @return updateCount, 0 or 1 returned
   * @throws DbException if runtime exceptions occur
   */
  public int deleteFromMessage(final long messageDataId, final EntityManager entityManager) throws DbException {
    // The caller must begin and commit or roll back the transaction. Returns 0 when no row has the
    // id and 1 when it was deleted.
    int result = 0;
    try {
      result = entityManager.createQuery(QUERY_DELETE_MESSAGE_BY_ID).setParameter("id", messageDataId).executeUpdate();
    } catch (RuntimeException e) {
      throw new DbException(13033, "Could not delete message: "+messageDataId+": "+e.getMessage(), e);
    }
    return result;
  }

  /**
   * All ids are deleted in a single statement within the caller's transaction.
   */
  public int deleteByIds(final Collection<Long> messageDataIds, EntityManager entityManager) throws DbException {
    int result = 0;
    try {
      result = entityManager.createQuery(QUERY_DELETE_MESSAGE_BY_IDS).setParameter("ids", messageDataIds).executeUpdate();
    } catch (RuntimeException e) {
      throw new DbException(13033, "Could not delete message by IDs: "+e.getMessage(), e);
    }
    return result;
  }

  /// Methods with calls during Messenger initialization
  /**
   * Function gets called during start up. Sets all messages with status 'in process' to 'failed'.
   *
   * @return List of table ids of messages with changed status
   * @throws DbException        if there is any database problem
   */
  public List<Long> init(final OffsetDateTime now, final List<Integer> stoppedMessengerIds, final int messengerId) throws DbException {
    _log.info("searching for messages with invalid state");
    // Resets IN_PROCESS and UNKNOWN_MESSAGE rows from the last 30 days of this and of the stopped
    // messengers to FAILED, and returns their ids.
    final Set<Integer> messengerIds = new java.util.HashSet<>(stoppedMessengerIds);
    messengerIds.add(messengerId);
    List<Long> result = setInProcessMessagesToFailed(now, messengerIds);

    if (!result.isEmpty()) {
      _log.info("Found {} messages which are marked as in process. Status was set to failed.", result.size());
    } else {
      _log.info("No 'in process' messages found.");
    }
    return result;
  }

  /// Methods for Wrapper subclass
  /**
   * Function to set the sequence number of the given message, if we got already a sequence number for its conversation.
   *
   * @param xpMessage  XpMessage for which the sequence number is to be updated
   * @throws DbException
   */
  public void updateSequenceInfo(final de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {
      // Messages with no sequence number (-1) leave the conversation unchanged.
      if (xpMessage.getSequenceNumber() == -1) {
      return;
    }
      updateOrCreateConversation(xpMessage);
  }

  /**
   * Enriches XPmessage with missing information afterwards
   */
  public void updateOrCreateConversation(de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {

    try (EntityManager entityManager = createNewEntityManager()) {
      Message message = getMessage(entityManager, xpMessage.getDatabaseId());
      if (message != null) {
        sequenceConversion(xpMessage, entityManager, message);
        // sequenceConversion may commit a transaction of its own, so its changes are written in one begun after it.
        entityManager.getTransaction().begin();
        entityManager.merge(message);
        entityManager.getTransaction().commit();
        if (Objects.nonNull(message.getConversation())) {
          xpMessage.setConversationDatabaseId(message.getConversation().getId());
        }
      }
    } catch (RuntimeException e) {
      throw new DbException(13039, "Could not get Message reference from Database: "+e.getMessage(), e);
    }

  }


  public static void putDbIdToThreadContext(final long messageDbId) {
    // Example: 42 is stored as " #42#", with a leading space. -1 is stored as " #-1#".
    ThreadContext.put("dbId", " #%d#".formatted(messageDbId));
  }

  public static void removeDbIdFromThreadContext() {
    ThreadContext.remove("dbId");
  }






  public XpDatabaseMessage loadXpDatabaseMessage(final long messageDbId) throws DbException {
    try(EntityManager entityManager = createNewEntityManager()) {
      return entityManager.find(XpDatabaseMessage.class, messageDbId);
    }  catch (Exception e){
      throw new DbException(13039, "Could not get XpDatabaseMessage ("+messageDbId+") from Database:"+e.getMessage(), e);
    }
  }

  /**
   * For performance gain find() load all Ids without referencing into the memory.
   * But initially loading can not be used, because these ids are not hibernated columns and therefore are not synced
   * @param messageDbId
   * @return
   */
  public XpInboundMessage loadXpInboundMessage(final long messageDbId) throws DbException {

    try(EntityManager entityManager = createNewEntityManager()) {
      // find gives null for an unknown id. In that case null is returned without loading the
      // transient ids.
      XpInboundMessage xpInboundMessage = entityManager.find(XpInboundMessage.class, messageDbId);
      loadAndSetTransientIds(xpInboundMessage, entityManager);
      return xpInboundMessage;
    }  catch (Exception e){
      throw new DbException(13039, "Could not get XpInboundMessage ("+messageDbId+") from Database:"+e.getMessage(), e);
    }
  }

  /**
   * For performance gain find() load all Ids without referencing into the memory.
   * @param messageDbId
   * @return
   */
  public XpOutboundMessage loadXpOutboundMessage(final long messageDbId) throws DbException {

    try(EntityManager entityManager = createNewEntityManager()) {
      XpOutboundMessage xpOutboundMessage = entityManager.find(XpOutboundMessage.class, messageDbId);
      loadAndSetTransientIds(xpOutboundMessage, entityManager);
      return xpOutboundMessage;
    }  catch (Exception e){
      throw new DbException(13039, "Could not get XpOutboundMessage ("+messageDbId+") from Database:"+e.getMessage(), e);
    }
  }

  public XpBaseMessage saveXpMessage(final de.seldadex.xmlpipe.message.XpMessage xpMessage) throws DbException {
    // Registration runs first because registerMessage sets the database id on xpMessage. The
    // inbound or outbound entity is built from xpMessage after that.
    if (xpMessage.getDatabaseId() == -1){
      _log.warn("XPMessage must be registered before saving it to the database.");
      registerMessage(xpMessage);
    }

    XpBaseMessage xpBaseMessage = (xpMessage.isInbound()? new XpInboundMessage(xpMessage):new XpOutboundMessage(xpMessage));
    try(EntityManager entityManager = createNewEntityManager()) {
      entityManager.getTransaction().begin();
      // Stored ATTACHMENT and SIGNATURE file refs are deleted only when the message carries
      // attachments, so that the merged set takes their place. A message without attachments
      // leaves the stored ones in place.
      if (!xpBaseMessage.getAttachments().isEmpty()){
        entityManager.createQuery("DELETE FROM FileRef WHERE messageId = :messageId AND fileType IN (:attachmentType, :signatureType)")
            .setParameter("messageId", xpBaseMessage.getDatabaseId())
            .setParameter("attachmentType", FileType.ATTACHMENT.getDbValue())
            .setParameter("signatureType", FileType.SIGNATURE.getDbValue())
            .executeUpdate();
      }
      entityManager.merge(xpBaseMessage);
      entityManager.getTransaction().commit();
      return xpBaseMessage;
    }  catch (Exception e){
      throw new DbException(13040, "Could not save XpMessage ("+xpMessage.getDatabaseId()+") to Database:"+e.getMessage(), e);
    }
  }

  private void loadAndSetTransientIds(XpBaseMessage xpBaseMessage, EntityManager entityManager) {
    if (Objects.isNull(xpBaseMessage)){
      return;
    }
    // The transient ids are resolved with the same entity manager before it closes. A null entity
    // is returned unchanged.
    xpBaseMessage.setReceiverInternalId(loadInternalPartnerId(xpBaseMessage.getReceiverLocalId(), entityManager));
    xpBaseMessage.setSenderInternalId(loadInternalPartnerId(xpBaseMessage.getSenderLocalId(), entityManager));
    xpBaseMessage.setConversationId(loadConversationId(xpBaseMessage.getConversationDatabaseId(), entityManager));
    if (xpBaseMessage instanceof XpInboundMessage){
      XpInboundMessage xpInboundMessage = (XpInboundMessage)xpBaseMessage;
      xpInboundMessage.setReferenceId(loadReferenceMessageId(xpInboundMessage.getReferenceDatabaseId(), entityManager));
    }
  }

  private String loadInternalPartnerId(final String localId, final EntityManager entityManager) {
    return StringUtils.isBlank(localId)?null:
        entityManager.createQuery("FROM BackendPartnerId where partnerId = :partnerId", BackendPartnerId.class).setParameter("partnerId", localId).getResultStream().findFirst().map(BackendPartnerId::getBackendPartnerId).orElse(null);
  }

  private String loadReferenceMessageId(final Long referenceId, final EntityManager entityManager) {
    // A null or negative reference id means "none" and gives null without a query.
    return (Objects.isNull(referenceId) || referenceId < 0)?null:
        entityManager.createQuery("FROM MessageReference where id = :id", MessageReference.class).setParameter("id", referenceId).getResultStream().findFirst().map(MessageReference::getMessageId).orElse(null);
  }

  private String loadConversationId(final Long conversationDbId, final EntityManager entityManager) {
    // A null or negative conversation id, or an unknown one, gives "" rather than null.
    return (Objects.isNull(conversationDbId) || conversationDbId < 0)?"":
        entityManager.createQuery("FROM ConversationReference where id = :id", ConversationReference.class).setParameter("id", conversationDbId).getResultStream().findFirst().map(ConversationReference::getConversationId).orElse("");
  }

  public void updateMessageFolder(final long messageDataId, final File folder){
    try(EntityManager entityManager = createNewEntityManager()){
      entityManager.getTransaction().begin();
      // The folder is stored in the string form produced by convertFolderToString. Failures are
      // logged only.
      entityManager.createQuery("UPDATE Message SET folder = :folder WHERE id = :id")
          .setParameter("folder", _folders.convertFolderToString(folder))
          .setParameter("id", messageDataId)
          .executeUpdate();
      entityManager.getTransaction().commit();
    }catch (Exception e){
      _log.error("could not update message folder of message {} in database:{}", messageDataId, e.getMessage(), e);
    }

  }

}
