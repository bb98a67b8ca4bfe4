/*
 * Polls a timestamp from a LongSupplier (by default the DAO's timestamp for this config type) on a
 * scheduled executor and calls fileChangedEvent on every registered listener when that value
 * differs from the last one seen or when a refresh was requested. The constructor records the
 * first timestamp, so only later changes fire. startWatcher runs one check at once, then at a
 * fixed delay; stopWatcher cancels the task, and a later startWatcher schedules it again.
 * Checking, notifying and listener changes share the object's monitor, so they never overlap.
 */
package de.seldadex.common.file;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An alternative to {@link FileChangeWatcher} to support config types on database rows.
 */
public class DBConfigChangeWatcher {
	private static final Logger LOG = LogManager.getLogger("Messenger.DBConfigChangeWatcher");

	private final String					configType;
	private final ArrayList<IFileChangeListener> _listeners;

	private       long           _timestamp;
	private       boolean        refreshRequested;

	private final long           _checkInterval;

	private final ScheduledExecutorService scheduledExecutorService;
	private       ScheduledFuture<?>       configSyncTask;
	private final LongSupplier             timestampSupplier;

	public DBConfigChangeWatcher(MessengerConfigDAO messengerConfigDAO, String configType, long checkInterval,
			ScheduledExecutorService scheduledExecutorService) {
		// The lambda captures the DAO and config type, so every check queries the database again.
		this(configType, checkInterval, () -> messengerConfigDAO.getTimestampAsLongByConfigType(configType),
			scheduledExecutorService);
	}

	public DBConfigChangeWatcher(MessengerConfigDAO messengerConfigDAO, String configType, long checkInterval, IFileChangeListener fileChangeListener,
			ScheduledExecutorService scheduledExecutorService) {
		this(messengerConfigDAO, configType, checkInterval, scheduledExecutorService);
		addFileChangeListener(fileChangeListener);
	}

	public DBConfigChangeWatcher(String configType, long checkInterval, LongSupplier timestampSupplier,
			ScheduledExecutorService scheduledExecutorService) {
		this.scheduledExecutorService = scheduledExecutorService;
		_listeners = new ArrayList<>();
		this.timestampSupplier = timestampSupplier;
		// Reading the timestamp here sets the baseline; an exception from the supplier makes
		// construction fail.
		_timestamp = timestampSupplier.getAsLong();

		_checkInterval = checkInterval;
		this.configType = configType;
	}

	/**
	 * Calls the fileChangedEvent Method of all listeners
	 */
	private synchronized void notifyListeners() {
		for (IFileChangeListener listener : _listeners) {
			// Runs while the monitor is held, so adding or removing a listener from another thread
			// waits until notification ends.
			listener.fileChangedEvent();
		}
	}

	/**
	 * Starts the watcher if it is not already running.
	 */
	public synchronized void startWatcher() {
		// A cancelled task counts as stopped, so startWatcher works again after stopWatcher.
		if (configSyncTask == null || configSyncTask.isCancelled()) {
			// The first check runs on the caller's thread; the scheduled one follows only after
			// one full interval.
			checkConfigTimestampChangedSafely();
			configSyncTask = scheduledExecutorService.scheduleWithFixedDelay(
				this::checkConfigTimestampChangedSafely, _checkInterval, _checkInterval, TimeUnit.MILLISECONDS
			);
		}
	}

	/**
	 * Stops the watcher.
	 */
	public void stopWatcher() {
		if (configSyncTask != null) {
			// Passing true may interrupt a check that is running at that moment.
			configSyncTask.cancel(true);
		}
	}

	private void checkConfigTimestampChangedSafely() {
		// A ScheduledExecutorService stops repeating a task whose run throws, so exceptions are
		// logged here to keep the schedule alive.
		try {
			checkConfigTimestampChanged();
		} catch (RuntimeException e) {
			LOG.error("Could not refresh configType '{}'; will retry on the next check", configType, e);
		}
	}

	public synchronized void checkConfigTimestampChanged() {
		long currentTimestamp = timestampSupplier.getAsLong();
		if (refreshRequested || _timestamp != currentTimestamp) {
			LOG.debug("Timestamp changed for configType '{}' from {} to {} (checkInterval={})",
				configType, _timestamp, currentTimestamp, _checkInterval
			);
			// Listeners are notified before the new timestamp is stored: if one throws, the old
			// timestamp and the flag stay, and the next check fires again. Example: stored 1000,
			// supplier returns 1500, listeners run, then 1500 is stored.
			notifyListeners();
			_timestamp = currentTimestamp;
			refreshRequested = false;
		}
	}

	public synchronized void requestRefresh() {
		// Makes the next check notify even when the timestamp is unchanged; the flag is cleared
		// after that notification.
		refreshRequested = true;
	}

	public synchronized void addFileChangeListener(IFileChangeListener fileChangeListener) {
		_listeners.add(fileChangeListener);
	}

	public synchronized boolean removeFileChangeListener(IFileChangeListener fileChangeListener) {
		return _listeners.remove(fileChangeListener);
	}
}
