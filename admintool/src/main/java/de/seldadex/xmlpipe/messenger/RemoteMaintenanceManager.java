/*
 * Tracks which partners are inside a maintenance interval by scheduling a start task and an end
 * task for each interval on one shared daemon Timer. The start task marks the partner's local id
 * as blocked and writes a warning event. The end task unblocks the partner, deletes that event and
 * asks the partner to prune its old intervals. Callers and the timer thread share the set of
 * blocked ids and the map of pending tasks, both guarded by one lock object. Each task removes
 * itself from the map when it runs, and removePartner cancels whatever is still pending.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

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

import javax.annotation.PreDestroy;

/**
 * This class monitors configured maintenance intervals and creates events. <br>
 * This is done by timer tasks.
 */
public class RemoteMaintenanceManager implements IRemoteMaintenanceManager
{

    /**
     * Read under the lock because the timer thread changes the set; a partner counts as blocked
     * from the moment a start task runs until an end task runs or removePartner is called.
     */
    @Override
    public boolean isBlocked(final String partnerLocalId)
    {
        synchronized (_sync)
        {
            return _blockedPartners.contains(partnerLocalId);
        }
    }

    /**
     * Page linked from the warning event; the partner's local id and a tab name are appended as
     * query parameters.
     */
    private static final String LOCATION = "/private/partners/ShowNonLocalPartners.do";

    /**
     * Local ids of partners currently in maintenance; being a set, two overlapping intervals still
     * leave a single entry.
     */
    private final Set<String> _blockedPartners;

    private final Timer _timer;

    /**
     * Single lock for both _blockedPartners and _partnerTasks, which are a plain HashSet and
     * HashMap used from several threads.
     */
    private final Object _sync = new Object();
    /**
     * Tasks scheduled but not yet run, per local id; an entry is dropped once its list becomes
     * empty.
     */
    private final Map<String, List<TimerTask>> _partnerTasks;

    private final IReferenceDateTask referenceDateTask;

    private final IEventLogDAO _eventLogDAO;

    /**
     * Standard Constructor
     * 
     * @param referenceDateTask
     *            may be callend to get a reference date
     */
    public RemoteMaintenanceManager(final IReferenceDateTask referenceDateTask,
                                    final IEventLogDAO eventLogDAO)
    {
        this.referenceDateTask = referenceDateTask;
        _eventLogDAO = eventLogDAO;
        _partnerTasks = new HashMap<String, List<TimerTask>>();
        _blockedPartners = new HashSet<String>();
        // Daemon thread, so pending tasks do not keep the JVM alive; every task of every partner
        // runs on this one thread in time order.
        _timer = new Timer("RemoteMaintenaceManager", true);
    }

    @PreDestroy
    public void shutdown()
    {
        // Discards all pending tasks; a later schedule call from addPartner then throws
        // IllegalStateException.
        _timer.cancel();
    }

    class StartTask extends TimerTask
    {

        ICppPartner _remotePartner;

        StartTask(final ICppPartner remotePartner)
        {
            _remotePartner = remotePartner;
        }

        @Override
        public void run()
        {
            synchronized (_sync)
            {
                _blockedPartners.add(_remotePartner.getLocalId());
                List<TimerTask> partnerTasks = _partnerTasks.get(_remotePartner.getLocalId());
                if (partnerTasks != null)
                {
                    // Removal matches by identity because TimerTask does not override equals, so
                    // only this exact task leaves the list.
                    partnerTasks.remove(this);
                    if (partnerTasks.size() == 0)
                    {
                        _partnerTasks.remove(_remotePartner.getLocalId());
                    }
                }

            // Written under the lock. The event id is keyed by local id so that unblockPartner
            // can delete it by the same key.
            _eventLogDAO.writeWarning("maintenance4partner." + _remotePartner.getLocalId(),
                                "maintenance4partner.component",
                                "maintenance4partner.descriptionKey",
                                "",
                                new String[]
                                    {_remotePartner.getDisplayName()},
                                LOCATION + "?localID=" + _remotePartner.getLocalId()
                                    + "&tabName=service");
            }
        }

    }

    /**
     * Not synchronized itself; both callers already hold _sync.
     */
    private void unblockPartner(final ICppPartner remotePartner)
    {
        _blockedPartners.remove(remotePartner.getLocalId());
        _eventLogDAO.deleteEvent("maintenance4partner." + remotePartner.getLocalId());
    }

    class EndTask extends TimerTask
    {

        ICppPartner _remotePartner;

        EndTask(final ICppPartner remotePartner)
        {
            _remotePartner = remotePartner;
        }

        @Override
        public void run()
        {
            synchronized (_sync)
            {
                unblockPartner(_remotePartner);
                // Lets the partner prune its interval list once an interval has ended, as
                // addPartner also does before scheduling.
                _remotePartner.removeOldMaintenanceIntervals();
                List<TimerTask> partnerTasks = _partnerTasks.get(_remotePartner.getLocalId());
                if (partnerTasks != null)
                {
                    partnerTasks.remove(this);
                    if (partnerTasks.size() == 0)
                    {
                        _partnerTasks.remove(_remotePartner.getLocalId());
                    }
                }
            }
        }
    }

    @Override
    public void addPartner(final ICppPartner remotePartner)
    {
        // Pruning first means intervals the partner drops here are not scheduled; each remaining
        // interval then gets exactly two tasks.
        remotePartner.removeOldMaintenanceIntervals();
        final List<RemoteMaintenanceInterval> maintenanceIntervals = remotePartner.getMaintenanceIntervals();
        for (final Iterator<RemoteMaintenanceInterval> iterator = maintenanceIntervals.iterator(); iterator.hasNext();)
        {
            RemoteMaintenanceInterval maintenanceInterval = iterator.next();
            // The offset is fetched again for each interval and subtracted from both times; for a
            // start of 10,000 ms and an offset of 2,000 the task fires at 8,000 on the local
            // clock, and a Date already in the past makes Timer run the task at once.
            long offset = referenceDateTask.getOffset();
            synchronized (_sync)
            {
            StartTask startTask = new StartTask(remotePartner);
            _timer.schedule(startTask, new Date(maintenanceInterval.getStartTime() - offset));
            EndTask endTask = new EndTask(remotePartner);
            _timer.schedule(endTask, new Date(maintenanceInterval.getEndTime() - offset));
            // Tasks are recorded under the same lock as the scheduling, so a task that runs at
            // once finds itself in the list.
                List<TimerTask> tasks = _partnerTasks.get(remotePartner.getLocalId());
                if (tasks == null)
                {
                    tasks = new ArrayList<TimerTask>();
                    _partnerTasks.put(remotePartner.getLocalId(), tasks);
                }
                tasks.add(startTask);
                tasks.add(endTask);
            }
        }
    }

    @Override
    public void removePartner(final ICppPartner remotePartner)
    {
        // Holding the lock keeps tasks from changing the list while it is iterated and cancelled.
        synchronized (_sync)
        {
            List<TimerTask> partnerTasks = _partnerTasks.get(remotePartner.getLocalId());
            if (partnerTasks != null)
            {
                for (TimerTask timerTask : partnerTasks)
                {
                    timerTask.cancel();
                }
                // Drops the cancelled tasks from the timer queue now rather than leaving them
                // there until their scheduled time.
                _timer.purge();
            }
            // Runs whether or not any tasks were pending, so a partner already in maintenance is
            // unblocked and its warning event is deleted.
            unblockPartner(remotePartner);
            _partnerTasks.remove(remotePartner.getLocalId());
        }
    }
}
