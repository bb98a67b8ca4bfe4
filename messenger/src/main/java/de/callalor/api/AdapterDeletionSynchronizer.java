package de.callalor.api;

import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Synchronizes the in-memory registry of WebSocket adapters with the database across cluster nodes.
 * <p>
 * Periodically compares all non-connected in-memory WebSocket adapters against the persisted
 * WebSocket adapters in the database and removes those that have been deleted on another cluster
 * node.
 */
public class AdapterDeletionSynchronizer {

  private static final Logger LOG = LogManager.getLogger("Messenger.AdapterDeletionSynchronizer");

  /**
   * The interval at which the database is checked for deleted adapters/adapter instances.
   */
  static final long POLL_INTERVAL_SECONDS = 2L;

  private final AdapterRegistry adapterRegistry;
  private final AdapterInfoDAO adapterInfoDao;
  private final AdapterGateway adapterGateway;
  private final DatabaseBean databaseBean;
  private final ScheduledExecutorService scheduledExecutorService;

  /**
   * Guarded by this object's monitor, because both start and stop are synchronized.
   */
  private ScheduledFuture<?> task;

  /**
   * Whether the checks are currently failing. Used to log failures at warn level only the first time
   * and at debug level for the subsequent failures until the check succeeds again, to avoid flooding
   * the log files.
   */
  private volatile boolean failing;

  /**
   * @param adapterRegistry          The registry of adapters
   * @param adapterInfoDao           Database access to adapter infos
   * @param adapterGateway           Methods changing the adapter registry
   * @param databaseBean             To check availability of the database before querying it
   * @param scheduledExecutorService executor running the periodic synchronization
   */
  public AdapterDeletionSynchronizer(final AdapterRegistry adapterRegistry,
      final AdapterInfoDAO adapterInfoDao, final AdapterGateway adapterGateway,
      final DatabaseBean databaseBean,
      final ScheduledExecutorService scheduledExecutorService) {
    this.adapterRegistry = adapterRegistry;
    this.adapterInfoDao = adapterInfoDao;
    this.adapterGateway = adapterGateway;
    this.databaseBean = databaseBean;
    this.scheduledExecutorService = scheduledExecutorService;
  }

  /**
   * Start scheduling this synchronization task. Immediately does an initial synchronization and
   * starts the periodic scheduling thereafter.
   */
  public synchronized void start() {
    if (task != null) {
      // Start was already called. Ignore.
      return;
    }
    // The first round runs on the caller's thread while it holds this lock, before any periodic
    // run exists.
    runOnce();
    // With a fixed delay, each run starts two seconds after the previous one ends, so runs never
    // overlap. If runOnce throws, the executor suppresses all later runs, which is why runOnce
    // catches everything except VirtualMachineError.
    task = scheduledExecutorService.scheduleWithFixedDelay(
        this::runOnce, POLL_INTERVAL_SECONDS, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS);
    LOG.debug("Started, polling every {}s", POLL_INTERVAL_SECONDS);
  }

  /**
   * Stop the scheduling of this task.
   */
  public synchronized void stop() {
    if (task != null) {
      // Passing false lets a round that is already running finish, and stop does not wait for it.
      // After stop, start may be called again.
      task.cancel(false);
      task = null;
      LOG.debug("Stopped");
    }
  }

  /**
   * Perform one synchronisation round, swallowing any issue so that the scheduled executor does not
   * cancel and silence the synchronization if something unexpected occurred.
   * Only {@link VirtualMachineError}s are rethrown; everything else is logged and retried on the
   * next run.
   */
  void runOnce() {
    // An unavailable database is skipped without logging and leaves failing unchanged. A later
    // failure is then still reported at the level the current state calls for.
    if (!databaseBean.isDatabaseAvailable()) {
      return;
    }

    try {
      synchronizeWithDatabase();
      // Resetting the flag after a success means the next failure is logged at warn level again.
      failing = false;
    } catch (VirtualMachineError e) {
      // Let these (like OutOfMemoryError) escalate, running synchronisations cannot fix them
      throw e;
    } catch (Throwable t) {
      if (failing) {
        LOG.debug("Synchronisation of deleted adapters still fails: {}", t.toString());
      } else {
        LOG.warn("Synchronisation of deleted adapters failed, will retry every {}s: {}",
            POLL_INTERVAL_SECONDS, t.toString());
      }
      failing = true;
    }
  }

  /**
   * Compares non-connected websocket adapters with database entries and removes in-memory websocket
   * adapters that were deleted on another cluster node.
   *
   * @return The number of adapters that were removed.
   * @throws DbException If the database cannot be queried.
   */
  public int synchronizeWithDatabase() throws DbException {
    // No need to query the database if we have no WebSocket adapters that are currently not connected.
    List<WebSocketAdapterInfo> notConnected = Arrays
        .stream(adapterRegistry.getAllAdapters())
        .filter(WebSocketAdapterInfo.class::isInstance)
        .map(WebSocketAdapterInfo.class::cast)
        .filter(adapterInfo -> !adapterInfo.hasActiveSessions())
        .toList();

    if (notConnected.isEmpty()) {
      return 0;
    }

    Set<AdapterInfoDAO.PersistedAdapter> persistedAdapters = adapterInfoDao
        .getPersistedWebSocketAdapters();
    // The query result is only trusted if the database is still available afterwards. Without this
    // check, a set read during an outage could lack adapters that still exist, and they would be
    // removed from this node.
    if (!databaseBean.isDatabaseAvailable()) {
      return 0;
    }

    int removed = 0;
    for (WebSocketAdapterInfo adapterInfo : notConnected) {
      String adapterId = adapterInfo.getId();
      // Membership depends on equality between a PersistedAdapter built from the in-memory info
      // and the entries the database returned.
      if (persistedAdapters
          .contains(AdapterInfoDAO.PersistedAdapter.of(adapterInfo))) {
        // Still persisted, so it was not deleted.
        continue;
      }
      try {
        // The AdapterGateway manages the WebSocket connection attribution to adapters
        // and thus should also be used to remove entries.
        if (adapterGateway.removeIfDeletedByOtherNode(adapterId)) {
          LOG.info("Adapter {} is not stored in the database any more, i.e. it was deleted on another cluster node, and it is not connected to this node. Removed it from this node.", adapterId);
          removed++;
        }
      } catch (DbException | RuntimeException e) {
        // Prevent failing the entire task due to one failed removal (all other adapters would not be removed.)
        // The removal is retried on the next run.
        LOG.warn(
            "Could not remove adapter {} that was deleted on another cluster node, will retry: {}",
            adapterId, e.getMessage());
      }
    }
    return removed;
  }

}
