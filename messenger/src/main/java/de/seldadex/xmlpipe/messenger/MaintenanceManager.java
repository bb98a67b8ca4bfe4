/*
 * Tracks whether the messenger is in maintenance mode through four flags (reject inbound, reject
 * outbound, turn off adapters, turn off partners) and an end time. Maintenance services from
 * MessengerConfig are scheduled on a daemon Timer as StartTask/EndTask pairs; when one fires, the
 * active list changes and the flags follow the most recently started service. Main maintenance
 * mode, shutdownService and an EnterMaintenanceModeEvent set the flags directly, and the event
 * also sets a config-error state that blocks later restarts. State changes happen under _sync, and
 * registered listeners are notified after most of them. putLock/removeLock count messages in
 * process, which startMainMaintenanceMode and shutdownService wait for.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.EnterMaintenanceModeEvent;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;

public class MaintenanceManager implements ApplicationListener<EnterMaintenanceModeEvent> {

    private static final Logger _log = LogManager.getLogger("Messenger.MaintenanceManager");

    private static final String EVENT_ID = "messenger.maintenance";

    private static final String LOCATION = "/private/ShowMaintenance.do";

    /**
     * All four flags start true, so isMaintenanceMode reports true until startup() runs restart(),
     * whose clear() resets them.
     */
    private volatile boolean _turnOffToAdapters = true;
    private volatile boolean _turnOffToPartners = true;
    private volatile boolean _rejectInboundMSGs = true;
    private volatile boolean _rejectOutboundMSGs = true;
    /**
     * Set only by onApplicationEvent and never reset in this class.
     */
    private volatile boolean _configError = false;
    private volatile Date _endTime;

    private final Timer _timer;
    /**
     * Tasks that are scheduled but have not run yet. Each task removes itself when it runs, and
     * clear() cancels the rest.
     */
    private final List<TimerTask> _allTasks;

    /**
     * Ordered by start; the last element decides the flags.
     */
    private final List<MaintenanceService> _activeMaintenanceServices;

    private final Object _sync = new Object();

    private final AtomicInteger _msgInProcess = new AtomicInteger(0);
    private boolean _shutdown = false;
    /**
     * start, clear and restart act only while _startup is true and _shutdown is false. _shutdown
     * is set at the end of shutdownService and never reset.
     */
    private boolean _startup = false;

    private final EventLog eventLog;
    private final ReferenceDateTask referenceDateTask;

    private final MessengerConfig _messengerConfig;

    private final List<IMaintenanceChangeListener> _maintenanceChangeListeners;

    private volatile boolean _mainMaintenanceMode = false;

    public MaintenanceManager(EventLog eventLog, ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
        this.eventLog = eventLog;
        this.referenceDateTask = referenceDateTask;
        _messengerConfig = messengerConfig;
        // A daemon timer with a single thread, so StartTasks and EndTasks run one after another,
        // never in parallel.
        _timer = new Timer("MaintenanceManager", true);
        _allTasks = new ArrayList<>();
        _activeMaintenanceServices = new ArrayList<>();
        _maintenanceChangeListeners = new ArrayList<>();
    }

    @PreDestroy
    public void shutdown() {
        // After cancel, further Timer.schedule calls throw IllegalStateException.
        _timer.cancel();
    }

    class StartTask extends TimerTask {

        private final MaintenanceService maintenanceService;

        StartTask(final MaintenanceService maintenanceService) {
            this.maintenanceService = maintenanceService;
        }

        @Override
        public void run() {
            synchronized (_sync) {
                // Appended last, so this service decides the flags even while an earlier one is
                // still active. Example: A (10–12) rejects inbound, B (11–13) turns off adapters;
                // at 11 flags follow B, at 12 A ends and B still rules, at 13 all flags go false.
                _activeMaintenanceServices.add(maintenanceService);
                applyActiveMaintenanceService();
                _allTasks.remove(this);
                notifyAllMaintenanceChangeListeners();
                _log.info("Maintenance mode is started. (turnOffToAdapter={} / turnOffToPartners={} / rejectInboundMSGs={} / rejectOutboundMSGs={})", maintenanceService.isTurnOffToAdapters(),
                        maintenanceService.isTurnOffToPartners(), maintenanceService.isRejectInboundMSGs(), maintenanceService.isRejectOutboundMSGs());
            }
            // Written outside _sync, so the timer thread does not hold the lock during event-log
            // I/O.
            eventLog.writeWarning(EVENT_ID, "messenger.maintenance.component", "messenger.maintenance.descriptionKey", "", new String[]{""
            }, LOCATION);
        }

    }

    class EndTask extends TimerTask {

        private final MaintenanceService maintenanceService;

        EndTask(final MaintenanceService maintenanceService) {
            this.maintenanceService = maintenanceService;
        }

        @Override
        public void run() {
            boolean maintenanceModeEnded;
            synchronized (_sync) {
                // Removal uses equals; if clear() already emptied the list, nothing is removed.
                _activeMaintenanceServices.remove(maintenanceService);
                applyActiveMaintenanceService();
                _allTasks.remove(this);
                _messengerConfig.removeOldMaintenanceServices(referenceDateTask.getReferenceCurrentTimeMillis());
                // Decided under the lock but acted on after it, so logging and event deletion run
                // unlocked.
                maintenanceModeEnded = _activeMaintenanceServices.isEmpty();
                notifyAllMaintenanceChangeListeners();
            }
            if (maintenanceModeEnded) {
                _log.info("Maintenance mode is ended.");
                eventLog.deleteEvent(EVENT_ID);
            } else {
                _log.info("Maintenance period is ended. Maintenance mode remains active.");
            }
        }

    }

    private void applyActiveMaintenanceService() {
        if (_activeMaintenanceServices.isEmpty()) {
            _turnOffToAdapters = false;
            _turnOffToPartners = false;
            _rejectInboundMSGs = false;
            _rejectOutboundMSGs = false;
            _endTime = null;
        } else {
            // The last element is the most recently started service.
            final MaintenanceService maintenanceService = _activeMaintenanceServices.get(_activeMaintenanceServices.size() - 1);
            _turnOffToAdapters = maintenanceService.isTurnOffToAdapters();
            _turnOffToPartners = maintenanceService.isTurnOffToPartners();
            _rejectInboundMSGs = maintenanceService.isRejectInboundMSGs();
            _rejectOutboundMSGs = maintenanceService.isRejectOutboundMSGs();
            _endTime = new Date(maintenanceService.getEndTime());
        }
    }

    public void addMaintenanceChangeListener(final IMaintenanceChangeListener maintenanceChangeListener) {
        synchronized (_maintenanceChangeListeners) {
            // A listener added twice is notified once.
            if (!_maintenanceChangeListeners.contains(maintenanceChangeListener)) {
                _maintenanceChangeListeners.add(maintenanceChangeListener);
            }
        }
    }

    /**
     * Should only be called from method within this class.
     * Otherwise {@link java.util.ConcurrentModificationException} could occur.
     */
    void notifyAllMaintenanceChangeListeners() {
        // Callers already hold _sync, so the lock order is _sync first, then this list.
        synchronized (_maintenanceChangeListeners) {
            for (final IMaintenanceChangeListener maintenanceChangeListener : _maintenanceChangeListeners) {
                try {
                    maintenanceChangeListener.onMaintenanceChange(this);
                } catch (Exception e) {
                    // Don't disturb this notification loop in case of exceptions.
                    _log.error("error in maintenance listener", e);
                }
            }
        }
    }

    public boolean isStarted() {
        return _startup;
    }

    /**
     * Start scheduling MaintenanceService with
     * {@link MessengerConfig#getMaintenanceServices()}.
     */
    private void start() {
        if (_startup && !_shutdown) {
            _messengerConfig.removeOldMaintenanceServices(referenceDateTask.getReferenceCurrentTimeMillis());
            final List<MaintenanceService> maintenanceServices = _messengerConfig.getMaintenanceServices();
            for (final MaintenanceService maintenanceService : maintenanceServices) {
                // Configured times are shifted by the reference offset before scheduling, e.g.
                // start 1,000,000 ms with offset 5,000 gives a timer date of 995,000. A date
                // already past makes Timer run the task at once.
                final long offset = referenceDateTask.getOffset();
                // StartTask
                final StartTask startTask = new StartTask(maintenanceService);
                final Date startTime = new Date(maintenanceService.getStartTime() - offset);
                _timer.schedule(startTask, startTime);
                _log.info("Scheduled StartTask for maintenance service for {}", startTime);

                // EndTask
                final EndTask endTask = new EndTask(maintenanceService);
                final Date endTime = new Date(maintenanceService.getEndTime() - offset);
                _log.info("Scheduled EndTask for maintenance service for {}", endTime);
                _timer.schedule(endTask, new Date(maintenanceService.getEndTime() - offset));
                // start is reached only from restart, which already holds _sync, so this nested
                // lock is reentrant.
                synchronized (_sync) {
                    _allTasks.add(startTask);
                    _allTasks.add(endTask);
                }
            }
        }
    }

    /**
     * Clear any maintenance actions and start scheduling with
     * {@link MessengerConfig#getMaintenanceServices()}.
     */
    public void restart() {
        synchronized (_sync) {
            // Ignored while main maintenance mode is on or after a config error. stopMainMaintenanceMode()
            // resets the flag before calling restart().
            if (_startup && !_shutdown && !_mainMaintenanceMode && !_configError) {
                clear();
                start();
            }
        }
    }

    /**
     * Clear any maintenance actions and scheduling.
     */
    private void clear() {
        if (_startup && !_shutdown) {
            // _configError is never reset in this class. After an EnterMaintenanceModeEvent,
            // clear() therefore does nothing, and restart() does nothing either.
            if (!_configError) {
                // hinweis bei configError == true wurde schon gelöscht!
                synchronized (_sync) {
                    for (final TimerTask timerTask : _allTasks) {
                        timerTask.cancel();
                    }
                    if (!_allTasks.isEmpty()) {
                        _log.debug("All TimerTasks are canceled.");
                    }
                    _turnOffToAdapters = false;
                    _turnOffToPartners = false;
                    _rejectInboundMSGs = false;
                    _rejectOutboundMSGs = false;
                    _endTime = null;
                    _activeMaintenanceServices.clear();
                    _allTasks.clear();
                    // Removes the cancelled tasks from the timer's queue.
                    _timer.purge();
                }
                eventLog.deleteEvent(EVENT_ID);
            }
        }
    }

    /**
     * Start main maintenance mode which rejects inbound and outbound messages,
     * turns off adapters and partners and waits for messages in process.
     */
    public void startMainMaintenanceMode() {
        synchronized (_sync) {
            // Set before clear(), which does not check it, so clearing still happens. restart() is
            // then ignored until stopMainMaintenanceMode.
            _mainMaintenanceMode = true;
            clear();
            _rejectInboundMSGs = true;
            _rejectOutboundMSGs = true;
            _turnOffToAdapters = true;
            _turnOffToPartners = true;
            // 600000 ms is ten minutes, but this end time is only reported through getEndTime. The
            // mode ends only through stopMainMaintenanceMode.
            _endTime = new Date(referenceDateTask.getReferenceCurrentTimeMillis() + 600000);
            // Waits while holding _sync, so timer tasks and other calls on this manager block
            // until no messages are in process.
            waitForMessages();
        }
    }

    /**
     * Stop main maintenance mode and restart scheduling of the configured
     * maintenance services.
     */
    public void stopMainMaintenanceMode() {
        synchronized (_sync) {
            if (_mainMaintenanceMode) {
                _mainMaintenanceMode = false;
                // If a config error occurred meanwhile, restart does nothing and the flags stay
                // on.
                restart();
            }
        }
    }

    public boolean isMaintenanceMode() {
        // True if any single flag is set.
        return _mainMaintenanceMode || _configError || _rejectInboundMSGs || _rejectOutboundMSGs || _turnOffToAdapters || _turnOffToPartners;
    }

    public boolean isRejectInboundMSGs() {
        return _rejectInboundMSGs;
    }

    public boolean isRejectOutboundMSGs() {
        return _rejectOutboundMSGs;
    }

    public boolean isTurnOffToAdapters() {
        return _turnOffToAdapters;
    }

    public boolean isTurnOffToPartners() {
        return _turnOffToPartners;
    }

    public boolean isConfigError() {
        return _configError;
    }

    public Date getEndTime() {
        return _endTime;
    }

    @Override
    public void onApplicationEvent(final EnterMaintenanceModeEvent event) {
        synchronized (_sync) {
            _log.warn("Received EnterMaintenanceModeEvent. Disable communication completely (inbound+outbound+adapters+partners)");
            // clear() runs before _configError is set, since clear() skips all work once the flag
            // is true.
            clear();
            _configError = true;
            _rejectInboundMSGs = true;
            _rejectOutboundMSGs = true;
            _turnOffToAdapters = true;
            _turnOffToPartners = true;
            // one year after now
            _endTime = Date.from(referenceDateTask.getReferenceOffsetDateTime().plusYears(1)
                    .toInstant());
            notifyAllMaintenanceChangeListeners();
        }
    }

    /**
     * Sets _startup first, because restart only acts after startup.
     */
    public void startup() {
        synchronized (_sync) {
            _startup = true;
            restart();
            notifyAllMaintenanceChangeListeners();
        }
    }

    public void shutdownService() {
        synchronized (_sync) {
            // Flags are forced on after clear() so no new message work starts while waiting.
            // _shutdown is set only after waiting.
            clear();
            _startup = false;
            _rejectInboundMSGs = true;
            _rejectOutboundMSGs = true;
            _turnOffToAdapters = true;
            _turnOffToPartners = true;
            _endTime = null;
            notifyAllMaintenanceChangeListeners();
            waitForMessages();
            _shutdown = true;
        }
    }

    private void waitForMessages() {
        boolean interrupted = false;
        // Polls once per second. An interrupt ends the wait early and restores the thread's
        // interrupt status.
        while (_msgInProcess.get() > 0 && !interrupted) {
            _log.info("There are " + _msgInProcess.get() + " messages in process. Waiting.....");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                interrupted = true;
                Thread.currentThread().interrupt();
            }
        }
        _log.info("No messages in progress. shutdown continues.");
    }

    /**
     * The lock object is ignored; only the count changes, so each putLock needs a matching
     * removeLock.
     */
    public void putLock(final Object lockObject) {
        _msgInProcess.incrementAndGet();
    }

    public void removeLock(final Object lockObject) {
        _msgInProcess.decrementAndGet();
    }

}
