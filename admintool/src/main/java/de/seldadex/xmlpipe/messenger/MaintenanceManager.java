/*
 * Keeps four volatile maintenance flags and an end time that other components read; for example,
 * InboundMessageQueue skips its scans while adapters are turned off. A StartupService event for
 * this service level schedules a StartTask and EndTask pair on a daemon Timer for each configured
 * maintenance service. StartTask copies its flags in and EndTask clears them. Main maintenance
 * mode sets all flags at once and waits for messages counted through putLock and removeLock, and a
 * ShutdownService event does the same before marking shutdown. Listeners are notified after each
 * change, and _sync guards the flags and the task list.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Pauses (or tries to pause) all messaging activities for a set time In
 * particular switched all Adapters from sending or retrying-going-out messages
 * Additionally also incoming messages can be rejected
 * 
 */
public class MaintenanceManager implements IMaintenanceManager, IServiceProvider {
	
	private static final String EVENT_ID = "messenger.maintenance";
	private static final String LOCATION = "/private/ShowMaintenance.do";
	private static Log _log = LogFactory.getFactory().getInstance("Messenger.MaintenanceManager");

	/**
	 * These start as true, so everything is blocked until the startup event's restart clears them.
	 */
	private volatile boolean _turnOffToAdapters = true;
	private volatile boolean _turnOffToPartners = true;
	private volatile boolean _rejectInboundMSGs = true;
	private volatile boolean _rejectOutboundMSGs = true;

	private volatile Date _endTime = new Date();
	private final Timer _timer;
	private final List<TimerTask> _allTasks;
	private final Object _sync = new Object();
	/**
	 * Counts messages in process; waitForMessages polls it.
	 */
	private final AtomicInteger _msgInProcess = new AtomicInteger(0);

	/**
	 * start, clear and restart act only when _startup is set and _shutdown is not.
	 */
	private boolean _shutdown = false;
	private boolean _startup = false;
	
	private final ApplicationEventPublisher applicationEventPublisher;
	private final IEventLogDAO _eventLogDAO;
	private final IReferenceDateTask referenceDateTask;
	private final IMessengerConfig _messengerConfig;
	private final List<IMaintenanceChangeListener> _maintenanceChangeListeners;
	
	/**
	 * While set, restart returns early, so the scheduled windows cannot undo main maintenance.
	 */
	private boolean _mainMaintenanceMode = false;
	
	public MaintenanceManager(ApplicationEventPublisher applicationEventPublisher,
							  IEventLogDAO eventLogDAO,
							  IReferenceDateTask referenceDateTask,
							  IMessengerConfig messengerConfig) {

		this.applicationEventPublisher = applicationEventPublisher;
		this._eventLogDAO = eventLogDAO;
		this.referenceDateTask = referenceDateTask;
		this._messengerConfig = messengerConfig;
		this._timer = new Timer("MaintenaceManager", true);
		this._allTasks = new ArrayList<TimerTask>();
		this._maintenanceChangeListeners = new ArrayList<>();
	}

	@PreDestroy
	public void shutdown(){
		_timer.cancel();
	}
	
	@PostConstruct
	public void init(){
		// The config must also implement IMaintenanceChangeListener; otherwise the cast throws
		// ClassCastException.
		addMaintenanceChangeListener((IMaintenanceChangeListener) _messengerConfig);
		
	}

	/**
	 * Captures the flags and end time of one maintenance service when it is scheduled.
	 */
	class StartTask extends TimerTask {
		private final boolean _turnOffToAdapters;
		private final boolean _turnOffToPartners;
		private final boolean _rejectInboundMSGs;
		private final boolean _rejectOutboundMSGs;
		private final Date _endTime;

		StartTask(boolean turnOffToAdapters, boolean turnOffToPartners, boolean rejectInboundMSGs,
				boolean rejectOutboundMSGs, Date endTime) {
			_turnOffToAdapters = turnOffToAdapters;
			_turnOffToPartners = turnOffToPartners;
			_rejectInboundMSGs = rejectInboundMSGs;
			_rejectOutboundMSGs = rejectOutboundMSGs;
			_endTime = endTime;
		}

		public void run() {
			// Holds _sync so the update does not interleave with clear or restart; the task also
			// removes itself from _allTasks.
			synchronized(_sync) {
				MaintenanceManager.this._turnOffToAdapters = _turnOffToAdapters;
				MaintenanceManager.this._turnOffToPartners = _turnOffToPartners;
				MaintenanceManager.this._rejectInboundMSGs = _rejectInboundMSGs;
				MaintenanceManager.this._rejectOutboundMSGs = _rejectOutboundMSGs;
				MaintenanceManager.this._endTime = _endTime;
				_allTasks.remove(this);
				notifyAllMaintenanceChangeListeners();
				_log.info("Maintenance mode is started.");
			}
			
			// Writes the event log warning after releasing _sync.
			MaintenanceManager.this._eventLogDAO.writeWarning(EVENT_ID,
					"messenger.maintenance.component",
					"messenger.maintenance.descriptionKey",
					"",
					new String[]{""}, 
					LOCATION);
		}
	}

	/**
	 * Clears every flag, whatever service scheduled it, and removes expired services from the
	 * config at the reference time.
	 */
	class EndTask extends TimerTask {

		public void run() {
			synchronized(_sync) {
				_turnOffToAdapters = false;
				_turnOffToPartners = false;
				_rejectInboundMSGs = false;
				_rejectOutboundMSGs = false;
				_endTime = null;
				_allTasks.remove(this);
		
				_messengerConfig.removeOldMaintenanceServices(referenceDateTask.getReferenceCurrentTimeMillis());
	
				notifyAllMaintenanceChangeListeners();
			}
			_log.info("Maintenance mode is ended.");
			MaintenanceManager.this._eventLogDAO.deleteEvent(EVENT_ID);
		}
	}

	public void addMaintenanceChangeListener(IMaintenanceChangeListener maintenanceChangeListener) {
		synchronized (_maintenanceChangeListeners) {
			// Keeps the list free of duplicates.
			if(!_maintenanceChangeListeners.contains(maintenanceChangeListener)){
				_maintenanceChangeListeners.add(maintenanceChangeListener);
			}
		}
	}

	public void removeMaintenanceChangeListener(IMaintenanceChangeListener maintenanceChangeListener) {
		synchronized (_maintenanceChangeListeners) {
			_maintenanceChangeListeners.remove(maintenanceChangeListener);
		}
	}

	/**
	 * Runs the callbacks on the calling thread, which may be the timer thread or the event thread.
	 */
	void notifyAllMaintenanceChangeListeners() {
		synchronized (_maintenanceChangeListeners) {
			for (IMaintenanceChangeListener maintenanceChangeListener : _maintenanceChangeListeners) {
				maintenanceChangeListener.onMaintenanceChange(this);
			}
		}
	}
	
	public boolean isStarted() {
		return _startup;
	}
	
	private void start() {
		if (!_startup || _shutdown) {
			return;
		}

		_messengerConfig.removeOldMaintenanceServices(referenceDateTask.getReferenceCurrentTimeMillis());

		List<MaintenanceService> maintenanceServices = _messengerConfig.getMaintenanceServices();
		for (MaintenanceService maintenanceService : maintenanceServices) {

			// Timer runs on system time, so the offset is subtracted from both times. With an
			// offset of 300000, a start at 1000000 is scheduled at 700000.
			long offset = referenceDateTask.getOffset();

			// create start timer task
			StartTask startTask = new StartTask(	maintenanceService.isTurnOffToAdapters(),
													maintenanceService.isTurnOffToPartners(),
													maintenanceService.isRejectInboundMSGs(),
													maintenanceService.isRejectOutboundMSGs(),
													new Date(maintenanceService.getEndTime()));
			// Timer runs a task whose date has already passed at once, so a window that has
			// already begun takes effect immediately.
			_timer.schedule(startTask, new Date(maintenanceService.getStartTime()-offset));

			// create end timer task
			EndTask endTask = new EndTask();
			_timer.schedule(endTask, new Date(maintenanceService.getEndTime()- offset));

			synchronized(_sync) {
				_allTasks.add(startTask);
				_allTasks.add(endTask);
			}
		}
	}

	public void restart() {
		synchronized(_sync) {
			if (!_startup || _shutdown || _mainMaintenanceMode) {
				return;
			}
			// Cancels every scheduled task and resets the flags before scheduling from the current
			// config.
			clear();
			start();
		}
	}

	private void clear() {
		if (!_startup || _shutdown) {
			return;
		}
		// purge drops the cancelled tasks from the timer queue.
		synchronized(_sync) {
			for (TimerTask timerTask : _allTasks) {
				timerTask.cancel();
			}
			if (_log.isDebugEnabled()) {
				if (_allTasks.size() > 0) {
					_log.debug("All TimerTasks are canceled.");
				}
			}
			_turnOffToAdapters = false;
			_turnOffToPartners = false;
			_rejectInboundMSGs = false;
			_rejectOutboundMSGs = false;
			_endTime = null;
			_allTasks.clear();
			_timer.purge();
		}
		
		// Deletes the warning event after releasing _sync.
		this._eventLogDAO.deleteEvent(EVENT_ID);
	}
	
	
	public void startMainMaintenanceMode() {
		synchronized(_sync) {
			if (_mainMaintenanceMode) {
			}
			
			_mainMaintenanceMode = true;
			
			// clear resets every flag to false, so the flags are set to true only after it.
			clear(); // clear all regular milestones (because anyway we have main maintenance milestone here)
	
			_rejectInboundMSGs = true;
			_rejectOutboundMSGs = true;
			_turnOffToAdapters = true;
			_turnOffToPartners = true;
			// Ends 600000 ms (10 minutes) after the reference time.
			_endTime = new Date(referenceDateTask.getReferenceCurrentTimeMillis() + 600000L);
			// Runs while holding _sync, so timer tasks and restart wait until the messages drain.
			waitForMessages();	
		}
	}

	public void stopMainMaintenanceMode() {
		synchronized(_sync) {
			if (_mainMaintenanceMode) {
				// Cleared first, because restart returns early while the flag is still set.
				_mainMaintenanceMode = false;
				restart();		
			}
		}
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

	public Date getEndTime() {
		return _endTime;
	}

	public ServiceLevel getServiceLevel() {
		return ServiceLevel.getServiceLevel(getClass());
	}

	public String getServiceName() {
		return MaintenanceManager.class.getSimpleName();
	}

	public void onApplicationEvent(ApplicationEvent event) {

		if (event instanceof StartupService) {
			StartupService startupEvent = (StartupService) event;
			if (getServiceLevel() == startupEvent.getServiceLevel()) {
				synchronized(_sync) {
					_startup = true;
					// Clears the initial all-true flags and schedules the configured windows.
					restart();
					notifyAllMaintenanceChangeListeners();
				}
				applicationEventPublisher.publishEvent(new StartupCompleted(this));
			}

		} else if (event instanceof ShutdownService) {
			ShutdownService shutdownEvent = (ShutdownService) event;
			if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
				synchronized(_sync) {
					// Runs before _startup is cleared, because clear does nothing when not
					// started.
					clear();
					_startup = false;
					_rejectInboundMSGs = true;
					_rejectOutboundMSGs = true;
					_turnOffToAdapters = true;
					_turnOffToPartners = true;
					_endTime = null;
					notifyAllMaintenanceChangeListeners();
					waitForMessages();
					// Set only after the wait; from then on start, clear and restart return at
					// once.
					_shutdown = true;
				}
				applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
			}
		}
	}

	private void waitForMessages() {
		// Polls every second until the counter reaches zero and ignores interrupts.
		while (_msgInProcess.get() > 0) {
			_log.info("There are " + _msgInProcess.get() + " messages in process. Waiting.....");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// nothing to do
			}
		}

		// A single fixed 30 s wait, not rechecked, when any delivery thread is still counted.
		if (OutboundDeliveryThread.getCount() > 0 || InboundDeliveryThread.getCount() > 0) {
			_log.info("delivery Threads still in progress. waiting for 30seconds.");
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				// nothing to do
			}
		}
		_log.info("No messages in progress. shutdown continues.");
	}

	public void putLock(Object lockObject) {
		// The argument is ignored; every putLock must be paired with one removeLock, or
		// waitForMessages never returns.
		_msgInProcess.incrementAndGet();
	}

	public void removeLock(Object lockObject) {
		_msgInProcess.decrementAndGet();
	}
}
