/*
 * Tracks the WebSocket connections that one adapter instance has open on this node and lends them
 * out for requests, including archive store, fetch and delete calls. On registration each
 * connection is sorted into the inbound, archive or outbound group, keyed by its session. The
 * inbound and archive groups also form pools, each made of a fair blocking queue of idle
 * connections and a set of borrowed ones. Callers borrow a connection, waiting up to the
 * processing timeout in seconds, use it for one request and release it in a finally block, while
 * removeSession drops a closed session from whichever group holds it. A builder gathers the
 * adapter id, instance id, timeout and feature flags before the private constructor runs.
 */
package de.callalor.api;

import de.callalor.api.websocket.WebSocketAdapterAccessException;
import de.callalor.api.websocket.WebSocketConnection;
import de.callalor.xp.adapter.api.ArtifactTypeEnum;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.ArchivePropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.messenger.archive.ArchiverException;
import de.seldadex.xmlpipe.messenger.archive.IArchiver;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import jakarta.websocket.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class WebSocketAdapterInfo extends AdapterInfo implements IArchiver {

  /**
   * Mutable holder for constructor arguments; unset fields keep Java defaults (null ids, timeout
   * 0, all flags false), and each build call creates a new instance from the current values.
   */
  public static class WebSocketAdapterInfoBuilder {
    private String id;
    private String instanceId;
    private int processingTimeout;
    private boolean supportStatusUpdate;
    private boolean supportErrorNotification;
    private boolean supportInboundMessage;
    private boolean supportArchive;

    private WebSocketAdapterInfoBuilder() {
    }

    public WebSocketAdapterInfoBuilder setAdapterId(final String id) {
      this.id = id;
      return this;
    }

    public WebSocketAdapterInfoBuilder setAdapterInstanceId(final String instanceId) {
      this.instanceId = instanceId;
      return this;
    }

    public WebSocketAdapterInfoBuilder setProcessingTimeout(int processingTimeout) {
      this.processingTimeout = processingTimeout;
      return this;
    }

    public WebSocketAdapterInfoBuilder setSupportStatusUpdate(boolean supportStatusUpdate) {
      this.supportStatusUpdate = supportStatusUpdate;
      return this;
    }

    public WebSocketAdapterInfoBuilder setSupportErrorNotification(boolean supportErrorNotification) {
      this.supportErrorNotification = supportErrorNotification;
      return this;
    }

    public WebSocketAdapterInfoBuilder setSupportInboundMessage(boolean supportInboundMessage) {
      this.supportInboundMessage = supportInboundMessage;
      return this;
    }

    public WebSocketAdapterInfoBuilder setSupportArchive(boolean supportArchive) {
      this.supportArchive = supportArchive;
      return this;
    }

    public WebSocketAdapterInfo build() {
      return new WebSocketAdapterInfo(id, instanceId, processingTimeout, supportStatusUpdate, supportErrorNotification, supportInboundMessage, supportArchive);
    }
  }

  /**
   * The only way to get an instance, since both this class's constructor and the builder's
   * constructor are private.
   */
  public static WebSocketAdapterInfoBuilder createBuilder() {
    return new WebSocketAdapterInfoBuilder();
  }

  /**
   * Fair lock guarding the HashMaps and HashSets below; registration, removal, borrow bookkeeping
   * and release all take it, so a group's map, queue and borrowed set change together.
   */
  private final ReentrantLock lock;
  /**
   * Readiness flag written by setReadyForMessages and read by isDown; it starts false, so a new
   * instance reports down until it is marked ready.
   */
  private final AtomicBoolean ready = new AtomicBoolean();
  private final HashMap<Session, WebSocketConnection> inboundWebSocketConnections;
  /**
   * Idle inbound connections waiting to be lent; borrowing takes one from here and releasing puts
   * it back.
   */
  private final BlockingQueue<WebSocketConnection> availableInboundWebSocketConnections;
  private final HashSet<WebSocketConnection> borrowedInboundWebSocketConnections;
  private final HashMap<Session, WebSocketConnection> outboundWebSocketConnections;
  /**
   * A ConcurrentHashMap, unlike the other maps, so the archive operations can test it for
   * emptiness without taking the lock.
   */
  private final Map<Session, WebSocketConnection> archiveWebSocketConnections;
  private final BlockingQueue<WebSocketConnection> availableArchiveWebSocketConnections;
  private final HashSet<WebSocketConnection> borrowedArchiveWebSocketConnections;

  private final boolean supportInboundMessage;

  private WebSocketAdapterInfo(final String id, String instanceId, final int processingTimeout, final boolean supportStatusUpdate, final boolean supportErrorNotification, final boolean supportInboundMessage, final boolean supportArchive) {
    super(id, instanceId, processingTimeout);
    this.lock = new ReentrantLock(true);
    this.inboundWebSocketConnections = new HashMap<>();
    // Capacity 100 per pool; ArrayBlockingQueue.add throws IllegalStateException when the queue is
    // full, and the fairness flag serves waiting borrowers in arrival order.
    this.availableInboundWebSocketConnections = new ArrayBlockingQueue<>(100, true);
    this.borrowedInboundWebSocketConnections = new HashSet<>();
    this.outboundWebSocketConnections = new HashMap<>();
    this.archiveWebSocketConnections = new ConcurrentHashMap<>();
    this.availableArchiveWebSocketConnections = new ArrayBlockingQueue<>(100, true);
    this.borrowedArchiveWebSocketConnections = new HashSet<>();

    // The status-update flag is stored as the base class's acknowledgement capability; only the
    // inbound flag is kept in a field of this class.
    setSupportsAcknowledgements(supportStatusUpdate);
    setSupportsErrorNotification(supportErrorNotification);
    setSupportsArchive(supportArchive);
    this.supportInboundMessage = supportInboundMessage;
  }

  public void addWebSocketConnection(WebSocketConnection webSocketConnection) {
    this.lock.lock();
    try {
      // A connection goes into exactly one group, tested in this order, so one reporting both
      // inbound and archive is treated as inbound. Outbound connections are only recorded and
      // never pooled for borrowing.
      if (webSocketConnection.isInboundConnection()) {
        this.inboundWebSocketConnections.put(webSocketConnection.getSession(), webSocketConnection);
        this.availableInboundWebSocketConnections.add(webSocketConnection);

      } else if (webSocketConnection.isArchiveConnection()) {
        this.archiveWebSocketConnections.put(webSocketConnection.getSession(), webSocketConnection);
        this.availableArchiveWebSocketConnections.add(webSocketConnection);

      } else {
        outboundWebSocketConnections.put(webSocketConnection.getSession(), webSocketConnection);
      }
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Groups are checked in the order archive, inbound, outbound, stopping at the first that held
   * the session. A connection removed while borrowed also leaves the borrowed set, so its later
   * release finds nothing and does not requeue it. Unknown sessions are ignored.
   */
  public void removeSession(Session session) {
    this.lock.lock();
    try {
      WebSocketConnection connection = this.archiveWebSocketConnections.remove(session);
      if (connection != null) {
        this.availableArchiveWebSocketConnections.remove(connection);
        this.borrowedArchiveWebSocketConnections.remove(connection);
        return;
      }
      connection = this.inboundWebSocketConnections.remove(session);
      if (connection != null) {
        this.availableInboundWebSocketConnections.remove(connection);
        this.borrowedInboundWebSocketConnections.remove(connection);
        return;
      }
      outboundWebSocketConnections.remove(session);

    } finally {
      this.lock.unlock();
    }
  }

  /**
   * True while any inbound, outbound or archive connection of this adapter is open on this node.
   */
  public boolean hasActiveSessions() {
    this.lock.lock();
    try {
      return !this.inboundWebSocketConnections.isEmpty() || !this.outboundWebSocketConnections.isEmpty()
          || !this.archiveWebSocketConnections.isEmpty();
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  public boolean isWebSocketAdapter() {
    return true;
  }

  @Override
  public int getMaximumThreads() {
    this.lock.lock();
    try {
      // The number of registered inbound connections is reported as the thread limit; with none
      // registered, isDown reports true.
      return this.inboundWebSocketConnections.size();
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  public boolean isDown() {
    // Down when not marked ready or when no inbound connection is registered; for example, a ready
    // adapter with 0 inbound connections still counts as down.
    return !this.ready.get() || getMaximumThreads() == 0;
  }

  /**
   * The counts are read without the lock, and the message part needs a round trip over a borrowed
   * inbound connection, so this call can block for up to the processing timeout in seconds. An
   * interrupt restores the thread's flag and returns an error text instead of throwing.
   */
  public String getStatus() {
    try {
      return MessageFormat.format("inbound connections:{0} outbound connections:{1} message:{2}", this.inboundWebSocketConnections.size(), this.outboundWebSocketConnections.size(), this.getAdapterStatusMessage());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return "ERROR: the call was interrupted";
    }
  }

  /**
   * Asks an idle inbound connection for its status text; if none frees up in time, the exception
   * message becomes the status text. The finally block also runs when borrowing failed and the
   * variable is still null; null is never in the borrowed set, so nothing is queued.
   */
  private String getAdapterStatusMessage() throws InterruptedException {
    WebSocketConnection webSocketConnection = null;
    try {
      webSocketConnection = borrowInboundConnection();
      return webSocketConnection.requestAdapterStatusUpdate();

    } catch (WebSocketAdapterAccessException e) {
      return e.getMessage();

    } finally {
      releaseInboundConnection(webSocketConnection);
    }
  }

  public WebSocketConnection borrowInboundConnection() throws WebSocketAdapterAccessException, InterruptedException {
    // Blocks for up to the processing timeout, read as seconds; with a timeout of 0 it takes only
    // a connection that is already idle. poll returns null on timeout, which leads to the
    // exception below.
    WebSocketConnection connection = this.availableInboundWebSocketConnections.poll(this.getProcessingTimeout(), TimeUnit.SECONDS);
    if (Objects.nonNull(connection)) {
      this.lock.lock();
      try {
        // The session may have been removed between the poll and taking the lock; such a
        // connection is still returned but not recorded as borrowed, so releasing it later does
        // not put it back into the pool.
        if (this.inboundWebSocketConnections.containsKey(connection.getSession())) {
          this.borrowedInboundWebSocketConnections.add(connection);
        }
      } finally {
        this.lock.unlock();
      }
      return connection;

    } else {
      throw new WebSocketAdapterAccessException("no inbound adapter connection available for " + this.getProcessingTimeout() + "ms");
    }
  }

  public void releaseInboundConnection(WebSocketConnection connection) {
    this.lock.lock();
    try {
      // Only connections recorded as borrowed go back to the idle queue, so releasing one twice,
      // releasing null or releasing a removed connection changes nothing.
      if (this.borrowedInboundWebSocketConnections.remove(connection)) {
        this.availableInboundWebSocketConnections.add(connection);
      }
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Same pooling as the inbound pair above, applied to archive connections; it is private because
   * only the archive operations below use it.
   */
  private WebSocketConnection borrowArchiveConnection() throws WebSocketAdapterAccessException, InterruptedException {
    WebSocketConnection connection = this.availableArchiveWebSocketConnections.poll(this.getProcessingTimeout(), TimeUnit.SECONDS);
    if (Objects.nonNull(connection)) {
      this.lock.lock();
      try {
        if (this.archiveWebSocketConnections.containsKey(connection.getSession())) {
          this.borrowedArchiveWebSocketConnections.add(connection);
        }
      } finally {
        this.lock.unlock();
      }
      return connection;

    } else {
      throw new WebSocketAdapterAccessException("no archive adapter connection available for " + this.getProcessingTimeout() + "ms");
    }
  }

  private void releaseArchiveConnection(WebSocketConnection connection) {
    this.lock.lock();
    try {
      if (this.borrowedArchiveWebSocketConnections.remove(connection)) {
        this.availableArchiveWebSocketConnections.add(connection);
      }
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Until this is called with true, the adapter counts as down even with connections open.
   */
  public void setReadyForMessages(boolean ready) {
    this.ready.set(ready);
  }

  @Override
  public boolean supportsAcknowledgements() {
    return super.supportsAcknowledgements();
  }

  public boolean supportsInboundMessage() {
    return supportInboundMessage;
  }

  /**
   * Sends one file over the given archive connection as an ArchiveStoreData request. The header
   * carries the message's ids, timestamp, direction, failure flag, file name and artifact type,
   * and the file stream is the payload. The reference id returned by the peer goes into the
   * ArchiveResponse.
   */
  private ArchiveResponse sendFileToArchive(final MessageInfo messageInfo,
                                            final WebSocketConnection webSocketConnection,
                                            final boolean isFailedMessage,
                                            final File2Archive file2archive) throws ArchiverException {
    SimpleProperties simpleProperties;
    SimpleProperties responseHeader;
    try {
      simpleProperties = new SimpleProperties();
      simpleProperties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveStoreData.toString());
      simpleProperties.setProperty(ArchivePropertiesEnum.MESSAGE_ID, messageInfo.getMessageId());
      simpleProperties.setProperty(ArchivePropertiesEnum.TIMESTAMP, String.valueOf(messageInfo.getTimestamp()));
      simpleProperties.setProperty(ArchivePropertiesEnum.MESSAGE_UNIQUE_ID, String.valueOf(messageInfo.getDatabaseId()));
      simpleProperties.setProperty(ArchivePropertiesEnum.IS_INBOUND, String.valueOf(messageInfo.isInbound()));
      // The file type is converted by constant name; Enum.valueOf throws IllegalArgumentException
      // if ArtifactTypeEnum has no constant with that name.
      simpleProperties.setProperty(ArchivePropertiesEnum.ARTIFACT_TYPE, ArtifactTypeEnum.valueOf(file2archive.fileType().name()).toString());
      simpleProperties.setProperty(ArchivePropertiesEnum.FAILED, Boolean.toString(isFailedMessage));
      simpleProperties.setProperty(ArchivePropertiesEnum.FILE_NAME, file2archive.fileName());
      // The input stream is closed after the send, whether or not the send succeeded.
      try (InputStream inputStream = file2archive.inputStream()) {
        responseHeader = webSocketConnection.send(simpleProperties, Optional.of(inputStream));
        // An error message in the response header becomes an ArchiverException carrying that text;
        // the catch below does not list ArchiverException, so this one reaches the caller
        // unwrapped.
        if (responseHeader.containsProperty(ArchivePropertiesEnum.ERROR_MESSAGE)) {
          throw new ArchiverException(responseHeader.getProperty(ArchivePropertiesEnum.ERROR_MESSAGE));
        }
        return new ArchiveResponse(responseHeader.getProperty(ArchivePropertiesEnum.REFERENCE_ID), file2archive.fileName(), file2archive.fileType());
      }
    } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
      // Restores the interrupt flag before wrapping, because catching InterruptedException clears
      // it.
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new ArchiverException("Error while sending files to archive", e);
    }
  }

  @Override
  public List<ArchiveResponse> sendFilesToArchive(final MessageInfo messageInfo,
                                                  final boolean isFailedMessage,
                                                  final List<File2Archive> files2archive) throws ArchiverException {
    // Checked without the lock on the concurrent archive map; an empty group fails at once instead
    // of waiting out a borrow timeout.
    if (archiveWebSocketConnections.isEmpty()) {
      throw new ArchiverException("Archiver is not available");
    }
    try {
      List<ArchiveResponse> response = new ArrayList<>();
      // Each file borrows its own connection and returns it in finally, so files are sent one
      // after another. A failure on any file throws, and the responses gathered for earlier files
      // are not returned even though those files were sent. An empty list returns an empty list.
      for (File2Archive file2Archive : files2archive) {
        WebSocketConnection webSocketConnection = borrowArchiveConnection();
        try {
          response.add(sendFileToArchive(messageInfo, webSocketConnection, isFailedMessage, file2Archive));
        } finally {
          releaseArchiveConnection(webSocketConnection);
        }
      }
      return response;
    } catch (WebSocketAdapterAccessException | InterruptedException e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new ArchiverException("Error while sending files to archive", e);
    }
  }

  @Override
  public void readFileFromArchive(final String archiveReference, final OutputStream outputStream) throws ArchiverException {
    if (archiveWebSocketConnections.isEmpty()) {
      throw new ArchiverException("Archiver is not available");
    }
    try {
      SimpleProperties simpleProperties = new SimpleProperties();
      simpleProperties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveGetData.toString());
      simpleProperties.setProperty(ArchivePropertiesEnum.REFERENCE_ID, archiveReference);

      WebSocketConnection webSocketConnection = borrowArchiveConnection();
      try {
        // The supplier hands the caller's stream to receive for the fetched data; this method does
        // not close that stream.
        SimpleProperties responseHeader = webSocketConnection.receive(simpleProperties, () -> outputStream);
        if (responseHeader.containsProperty(ArchivePropertiesEnum.ERROR_MESSAGE)) {
          throw new ArchiverException(responseHeader.getProperty(ArchivePropertiesEnum.ERROR_MESSAGE));
        }
      } finally {
        releaseArchiveConnection(webSocketConnection);
      }
    } catch (IOException | WebSocketAdapterAccessException | InterruptedException | ExecutionException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new ArchiverException("Error while reading file from archive", e);
    }
  }

  @Override
  public void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException {
    if (archiveWebSocketConnections.isEmpty()) {
      throw new ArchiverException("Archiver is not available");
    }
    try {
      // Sends one ArchiveDeleteData request without payload per reference, each on a freshly
      // borrowed connection. The loop stops at the first error, so references before it have
      // already been sent for deletion and those after it are not.
      for (String archiveReference : archiveReferences2delete) {
        SimpleProperties simpleProperties = new SimpleProperties();
        simpleProperties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveDeleteData.toString());
        simpleProperties.setProperty(ArchivePropertiesEnum.REFERENCE_ID, archiveReference);

        WebSocketConnection webSocketConnection = borrowArchiveConnection();
        try {
          SimpleProperties responseHeader = webSocketConnection.send(simpleProperties, Optional.empty());
          if (responseHeader.containsProperty(ArchivePropertiesEnum.ERROR_MESSAGE)) {
            throw new ArchiverException(responseHeader.getProperty(ArchivePropertiesEnum.ERROR_MESSAGE));
          }
        } finally {
          releaseArchiveConnection(webSocketConnection);
        }
      }
    } catch (IOException | InterruptedException | WebSocketAdapterAccessException | ExecutionException | TimeoutException e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      throw new ArchiverException("Error while deleting file from archive", e);
    }
  }
}
