package de.callalor.api;

import de.callalor.api.websocket.WebSocketConnection;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to handle registration and deletion of adapters.
 */
public class AdapterGateway {

  private static final Logger LOG = LogManager.getLogger("Messenger.AdapterGateway");

  private final AdapterInfoDAO adapterInfoDao;

  /**
   * Creates adapter gateway with database connection for adapter registration and deletion.
   *
   * @param adapterInfoDAO Database connection for adapter registration.
   */
  public AdapterGateway(AdapterInfoDAO adapterInfoDAO) {
    this.adapterInfoDao = adapterInfoDAO;
  }

  /**
   * Registers an adapter or registers a new websocket connection for an existing adapter.
   *
   * @param adapterId                        the ID of the adapter
   * @param instanceId                       the ID of the adapter instance
   * @param webSocketConnection              the new web socket connection
   * @param adapterSupportsStatusUpdate      whether the adapter supports status updates
   * @param adapterSupportsErrorNotification whether the adapter supports error notifications
   * @param adapterSupportsInboundMessage    whether the adapter supports inbound messages
   * @param adapterSupportsArchive           whether the adapter supports message archiving
   * @return the adapter info corresponding to the connection
   * @throws AdapterException thrown when registration fails
   */
  public synchronized WebSocketAdapterInfo registerAdapterSession(String adapterId,
      String instanceId, WebSocketConnection webSocketConnection,
      boolean adapterSupportsStatusUpdate, boolean adapterSupportsErrorNotification,
      boolean adapterSupportsInboundMessage, boolean adapterSupportsArchive)
      throws AdapterException {

    AdapterInfo adapterInfo = adapterInfoDao.getAdapter(adapterId);

    // An unknown id registers a new WebSocket adapter; a known id of any other adapter type is
    // rejected below.
    if (adapterInfo == null) {
      return registerNewAdapter(adapterId, instanceId, webSocketConnection,
          adapterSupportsStatusUpdate, adapterSupportsErrorNotification,
          adapterSupportsInboundMessage, adapterSupportsArchive);
    }

    if (adapterInfo instanceof WebSocketAdapterInfo) {
      // The new connection becomes an additional session of the existing in-memory adapter.
      return addSession((WebSocketAdapterInfo) adapterInfo, instanceId, webSocketConnection);
    }
    LOG.error("adapter id {} is already in use by non-websocket-adapter", adapterId);
    throw new AdapterException("adapter ID is already in use");
  }

  /**
   * Deletes a persisted WebSocket adapter on all cluster nodes.
   * <p>
   * Other cluster nodes remove the adapter from their in-memory registry on their
   * {@link AdapterDeletionSynchronizer} run, once the adapter is no longer connected to them.
   * </p>
   *
   * @param adapterId the ID of the adapter to delete
   * @return {@code true} if the given adapter was known and deleted, {@code false}
   * if the given adapter was unknown.
   * @throws DbException thrown when the database cannot be accessed
   */
  public synchronized boolean deleteAdapterOnAllNodes(final String adapterId) throws DbException {
    AdapterInfo localAdapter = adapterInfoDao.getAdapter(adapterId);
    // This only warns; the deletion below proceeds whether or not sessions are active.
    if (localAdapter instanceof WebSocketAdapterInfo webSocketAdapterInfo
        && webSocketAdapterInfo.hasActiveSessions()) {
      LOG.warn(
          "Deleting adapter {} although it still has active sessions on this node. The sessions stay attached to the deleted adapter until they are closed. Stop the adapter before deleting it, otherwise it registers again.",
          adapterId);
    }
    boolean deleted = adapterInfoDao.removeWebSocketAdapterOnAllNodes(adapterId);
    LOG.info("Deleted adapter {} on all cluster nodes: {}", adapterId,
        deleted ? "adapter was known" : "adapter is unknown");
    return deleted;
  }

  /**
   * Removes the given in-memory WebSocket adapter if it has no active sessions and is no longer
   * persisted, i.e. it was deleted on another cluster node.
   *
   * @param adapterId The id of the adapter to check for deletion/persistence.
   * @return true if the adapter was removed from the in-memory adapter registry, false if it is
   * unknown, not a WebSocket adapter, still has active sessions or was not removed.
   * @throws DbException if the database cannot be accessed
   */
  public synchronized boolean removeIfDeletedByOtherNode(final String adapterId) throws DbException {
    AdapterInfo adapterInfo = adapterInfoDao.getAdapter(adapterId);
    // Sessions are checked again here because the caller's view may be stale. Adapters of another
    // type, or with sessions, are never removed.
    if (adapterInfo instanceof WebSocketAdapterInfo webSocketAdapterInfo
        && !webSocketAdapterInfo.hasActiveSessions()) {
      return adapterInfoDao.removeAdapterIfNotPersisted(webSocketAdapterInfo);
    }
    return false;
  }

  /**
   * Restores adapters from database and puts them in adapter registry.
   *
   * @throws DbException if the query fails
   */
  public synchronized void restoreAdapters() throws DbException {
    adapterInfoDao.restoreAdapters();
  }

  private WebSocketAdapterInfo addSession(WebSocketAdapterInfo adapterInfo,
      String instanceId, WebSocketConnection webSocketConnection)
      throws AdapterException {
    // The instance id must equal the address stored when the adapter was first registered. A
    // second instance under the same adapter id is rejected, and a null instanceId throws a
    // NullPointerException.
    if (!instanceId.equals(adapterInfo.getAddress())) {
      LOG.error(
          "expected instance id: {} but received: {}", adapterInfo.getAddress(), instanceId);
      throw new AdapterException("adapter instance was rejected by Messenger");
    }

    adapterInfo.addWebSocketConnection(webSocketConnection);

    return adapterInfo;
  }

  private WebSocketAdapterInfo registerNewAdapter(String adapterId, String instanceId,
      WebSocketConnection webSocketConnection,
      boolean adapterSupportsStatusUpdate, boolean adapterSupportsErrorNotification,
      boolean adapterSupportsInboundMessage, boolean adapterSupportsArchive)
      throws AdapterException {
    LOG.info("Registering adapter: {} instanceID: {} " +
            "[supportsStatusUpdate:{} / supportsErrorNotification={} / supportsInboundMessage={} / supportsArchive={}]",
        adapterId, instanceId, adapterSupportsStatusUpdate, adapterSupportsErrorNotification,
        adapterSupportsInboundMessage, adapterSupportsArchive);

    WebSocketAdapterInfo webSocketAdapterInfo = WebSocketAdapterInfo.createBuilder()
        .setAdapterId(adapterId)
        .setAdapterInstanceId(instanceId)
        .setProcessingTimeout(webSocketConnection.getTimeout())
        .setSupportStatusUpdate(adapterSupportsStatusUpdate)
        .setSupportErrorNotification(adapterSupportsErrorNotification)
        .setSupportInboundMessage(adapterSupportsInboundMessage)
        .setSupportArchive(adapterSupportsArchive)
        .build();

    // The address holds the instance id that addSession later compares against.
    webSocketAdapterInfo.setAddress(instanceId);
    webSocketAdapterInfo.addWebSocketConnection(webSocketConnection);

    // If persisting fails, the built info, which already holds the connection, is not returned,
    // and the caller gets an AdapterException.
    try {
      adapterInfoDao.addAdapter(webSocketAdapterInfo);
    } catch (DbException e) {
      // Only the message of the DbException is carried over, not the exception as cause.
      throw new AdapterException("could not register adapter in database. " + e.getMessage());
    }
    return webSocketAdapterInfo;
  }
}
