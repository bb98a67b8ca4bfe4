package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The RemoteMaintenanceManager takes care of all the Partners that
 * have scheduled Maintenance (not "filtered" without Maintenance) and
 * blocks the usage of the Partner in time periods where the partner
 * is not available.
 *
 */
public class RemoteMaintenanceManager {

  // path to the configuration page of the affected partner
  private static final String LOCATION = "/private/partners/ShowNonLocalPartners.do";

  // TODO use Semaphor instead?
  private final Set<String> _blockedPartners;

  /**
   * Daemon timer, so pending maintenance tasks never keep the JVM alive; one thread runs all start
   * and end tasks in time order.
   */
  private final Timer _timer;

  /**
   * Tasks per partner local id that have not run yet; a key is dropped once its list is empty.
   * Guarded by _sync.
   */
  private final Map<String, List<TimerTask>> _partnerTasks;

  /**
   * Lock for _partnerTasks and for changes to _blockedPartners.
   */
  private final Object _sync = new Object();


  private final ReferenceDateTask referenceDateTask;

  private final EventLog _EventLog;

  public RemoteMaintenanceManager(ReferenceDateTask referenceDateTask,
                                  EventLog EventLog) {
    this.referenceDateTask = referenceDateTask;
    _EventLog = EventLog;
    _partnerTasks = new HashMap<String, List<TimerTask>>();
    _blockedPartners = new HashSet<String>();
    _timer = new Timer("RemoteMaintenaceManager", true);
  }

  @PreDestroy
  public void shutdown() {
    // A cancelled Timer cannot be reused, so addPartner after shutdown throws
    // IllegalStateException.
    _timer.cancel();
  }

    /**
     * Task that starts a maintenance interval.
     */
  class StartTask extends TimerTask {

    CppPartner _remotePartner;

      StartTask(final CppPartner remotePartner) {
      super();
      _remotePartner = remotePartner;
    }

    public void run() {
      synchronized (_sync) {
        _blockedPartners.add(_remotePartner.getLocalId());
        List<TimerTask> partnerTasks = _partnerTasks.get(_remotePartner.getLocalId());
        if (partnerTasks != null) {

          // A task that has run takes itself out of the list, so removePartner only cancels tasks
          // still pending.
          partnerTasks.remove(this);
          if (partnerTasks.size() == 0) {
            _partnerTasks.remove(_remotePartner.getLocalId());
          }

        }

      // The event key must match the one deleteEvent uses in unblockPartner, or the warning
      // outlives the maintenance. The event is written under the lock.
      _EventLog.writeWarning("maintenance4partner."+_remotePartner.getLocalId()
                                        , "maintenance4partner.component"
                                        , "maintenance4partner.descriptionKey", ""
                                        , new String[]{_remotePartner.getDisplayName()}
                                        , LOCATION + "?localID=" + _remotePartner.getLocalId() + "&tabName=service");
      }
    }
  }

    /**
     * Removes the blocking for a partner.
     * Needs to be called inside a synchronized block
     * 
     * @param remotePartner CppPartner
     */
  private void unblockPartner(final CppPartner remotePartner) {

    _blockedPartners.remove(remotePartner.getLocalId());
    _EventLog.deleteEvent("maintenance4partner." + remotePartner.getLocalId());

  }

    /**
     * Task that takes care of a maintenance interval.
     * TODO is the task needed any longer after its execution?
     */
  class EndTask extends TimerTask {

      CppPartner _remotePartner;

      EndTask(final CppPartner remotePartner) {
      super();
      _remotePartner = remotePartner;
    }

    @Override
    public void run() {
      synchronized (_sync) {
        unblockPartner(_remotePartner);
        _remotePartner.removeOldMaintenanceIntervals();
        List<TimerTask> partnerTasks =
            _partnerTasks.get(_remotePartner.getLocalId());
        if (partnerTasks != null) {
          partnerTasks.remove(this);
          if (partnerTasks.size() == 0) {
            _partnerTasks.remove(_remotePartner.getLocalId());
          }

        }
      }
    }
  }

    /**
     * Adds a partner to be taken care of.
     * removes all expired Maintenance Intervals,
     * blocks partner for each interval
     *
     * @param remotePartner CppPartner
     */
  public void addPartner(final CppPartner remotePartner) {
    // Expired intervals are dropped first, so no tasks are scheduled for intervals that are fully
    // past.
    remotePartner.removeOldMaintenanceIntervals();
    List<RemoteMaintenanceInterval> maintenanceIntervals =
        remotePartner.getMaintenanceIntervals();
    Iterator<RemoteMaintenanceInterval> iterator =
        maintenanceIntervals.iterator();
    while (iterator.hasNext()) {
      RemoteMaintenanceInterval maintenanceInterval = iterator.next();

      // Interval times are shifted by the reference offset, read afresh for each interval: start
      // 1,000,000 with offset 5,000 fires at 995,000.
      long offset = referenceDateTask.getOffset();

      synchronized (_sync) {
      StartTask startTask = new StartTask(remotePartner);
      // Timer runs a task with a past date at once, so an interval already in progress blocks the
      // partner immediately until its EndTask runs.
      _timer.schedule(startTask, new Date(maintenanceInterval.getStartTime()
                                          - offset));

      EndTask endTask = new EndTask(remotePartner);
      _timer.schedule(endTask, new Date(maintenanceInterval.getEndTime()
                                        - offset));

      // Tasks are registered under the lock so a concurrent run or removePartner sees a consistent
      // list.
        List<TimerTask> tasks =
            _partnerTasks.get(remotePartner.getLocalId());
        if (tasks == null) {
          tasks = new ArrayList<TimerTask>();
          _partnerTasks.put(remotePartner.getLocalId(), tasks);
        }
        tasks.add(startTask);
        tasks.add(endTask);
      }
    }

  }

  /**
   * Checks whether the partner is currently blocked by a maintenance interval.
   *
   * @param partnerLocalId String
   * @return boolean
   */
  public boolean isBlocked(final String partnerLocalId) {

    synchronized (_sync) {
      return _blockedPartners.contains(partnerLocalId);
    }

  }

    /**
     * Removes a partner from the Maintenance Manager.
     * Corresponding TimerTasks are cancelled.
     *
     * @param remotePartner CppPartner
     */
  public void removePartner(final CppPartner remotePartner) {
    synchronized (_sync) {
      List<TimerTask> partnerTasks =
          _partnerTasks.get(remotePartner.getLocalId());
      if (partnerTasks != null) {
        Iterator<TimerTask> iterator = partnerTasks.iterator();
        while (iterator.hasNext()) {
          TimerTask timerTask = iterator.next();
          // Cancel only stops future runs; a task already running finishes.
          timerTask.cancel();
        }

        // Drops the cancelled tasks from the timer queue.
        _timer.purge();

      }

      // Unblocks and deletes the event even when no tasks were pending, because a StartTask may
      // already have run.
      unblockPartner(remotePartner);
      _partnerTasks.remove(remotePartner.getLocalId());

    }

  }

}
