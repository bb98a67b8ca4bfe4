/*
 * Keeps a time offset between the local clock and an NTP server and exposes the reference time as
 * local time plus that offset. It is also exposed as a JMX MBean. start schedules run on the
 * shared executor right away and then at a fixed period; updateNow and getUsedNtpServer trigger
 * extra synchronizations. Each run re-reads the NTP configuration in reinit, tries the servers in
 * order until one succeeds, notifies the registered listeners on success and then publishes an
 * activation-validation event. shutdown cancels the schedule and unregisters the MBean.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.common.net.ntp.NtpClient;
import de.seldadex.common.net.ntp.NtpClientException;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.NtpServer;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;

import jakarta.xml.bind.JAXBException;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

public class ReferenceDateTask implements ReferenceDateTaskMBean, Runnable {
	/**
	 * 3,600,000 milliseconds.
	 */
	private static final long ONE_HOUR = 1000 * 60 * 60;
	private static final String MBEAN_NAME = "de.callalor:type=CallalorXP,name=ReferenceDate";
	private static final Logger _log = LogManager.getLogger("Messenger.ReferenceDateTask");
	private static final boolean _runInTestMode;
	static {
		String pontonxpTest = System.getProperty("pontonxpTest");
		// Set once per JVM from a system property equal to "true" in any letter case; in test mode
		// the 70-minute jump check is skipped.
		_runInTestMode = pontonxpTest != null && pontonxpTest.equalsIgnoreCase("true");
	}
	/**
	 * The schedule period is taken from this value only once, in start; when reinit later re-reads
	 * the hours, it only decides whether synchronization happens (hours <= 0 disables it), not how
	 * often run fires.
	 */
	private long _synchronizeInterval;
	private int _synchronizeIntervalHours;
	/**
	 * Volatile because it is written on the executor thread and read by the getters and MBean
	 * calls on other threads.
	 */
	private volatile long _offset;
	private volatile InetAddress _usedNtpServer;
	private final MessengerConfig _messengerConfig;
	private final ApplicationEventPublisher applicationEventPublisher;
	private final ScheduledExecutorService executor;
	private Future<?> referenceDateTaskFuture;
	/**
	 * Guarded by synchronizing on the list itself, in add, remove and the notification loop.
	 */
	private final List<IReferenceDateListener> _referenceDateListeners = new ArrayList<>();

	public ReferenceDateTask(final MessengerConfig messengerConfig, ApplicationEventPublisher applicationEventPublisher, final ScheduledExecutorService executor) {
		_messengerConfig = messengerConfig;
		this.applicationEventPublisher = applicationEventPublisher;
		this.executor = executor;
		_offset = 0;
	}

	public void start() {
		updateSynchronizeInterval();

		// Initial delay 0 runs the first synchronization immediately; with 24 hours configured the
		// period is 86,400,000 ms.
		referenceDateTaskFuture = executor.scheduleAtFixedRate(this, 0, _synchronizeInterval, TimeUnit.MILLISECONDS);

		try {
			// register this task as MBean at the platform MBean server
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			ObjectName referenceDateName = new ObjectName(MBEAN_NAME);
			// A registration failure, such as a second start under the same name, is only logged;
			// the schedule set up above still runs.
			mBeanServer.registerMBean(this, referenceDateName);

		} catch (Exception e) {
			_log.error("Could not register MBean '" + MBEAN_NAME + "'.", e);
		}
	}

	/**
	 * Synchronized so that scheduled runs, updateNow and getUsedNtpServer never query servers
	 * concurrently. If NTP is disabled, no servers are configured or the hours are <= 0, the
	 * offset is reset to 0. If every server fails, the offset and server from the last success are
	 * kept.
	 */
	private synchronized void reinit() throws JAXBException {
		updateSynchronizeInterval();

		if (!_messengerConfig.isNtpEnabled()) {
			_offset = 0;
			_usedNtpServer = null;
		} else {
			if (_log.isTraceEnabled()) {
				_log.trace("Updating clock with ntp servers...");
			}
			ArrayList<NtpServer> ntpServers = _messengerConfig.getNtpServers();
			boolean success = false;
			if (ntpServers == null || ntpServers.isEmpty() || _synchronizeIntervalHours <= 0) {
				_offset = 0;
				_usedNtpServer = null;
			} else {
				Iterator<NtpServer> iter = ntpServers.iterator();
				while (iter.hasNext() && !success) {
					NtpServer ntpServer = iter.next();
					String ntpHostString = ntpServer.getHostname();
					int port = ntpServer.getPort();
					if (!ntpHostString.isEmpty()) {
						NtpClient ntp = null;
						try {
							InetAddress ntpHost = InetAddress.getByName(ntpHostString);
							if (_log.isDebugEnabled()) {
								_log.debug("Synchronizing clock with remote: {} and port: {}", ntpHost, port);
							}
							ntp = new NtpClient(ntpHost, port);

							// Differences greater than 70 minutes indicate a wrong configured or broken NTP server.
							final long tempOffset = ntp.getOffset();
							// The jump check applies only when an earlier offset exists. Example:
							// a previous offset of 2,000 ms and a new one of 4,300,000 ms give a
							// delta of 4,298,000 ms, which exceeds 4,200,000 (70 minutes), so this
							// server is rejected and the next one is tried. An offset of 0, after
							// startup or a reset, accepts any value.
							if (_offset != 0) {
								long delta = tempOffset - _offset;
								if (!_runInTestMode && Math.abs(delta) > (70 * 60 * 1000)) {
									throw new NtpClientException("new time offset has a difference of more than " + Math.abs(delta) / 60000
											+ " minutes to previous offset... probably a broken NTP server so it is ignored.");
								}
							}
							_offset = tempOffset;
							success = true;
							_usedNtpServer = ntpHost;
							if (_log.isDebugEnabled()) {
								_log.debug("Successfully synchronized with remote: {} . Offset is: {}", ntpHost, _offset);
							}

							// Listeners are told after every successful synchronization, even when
							// the offset did not change.
							synchronized (_referenceDateListeners) {
								for (IReferenceDateListener referenceDateListener : _referenceDateListeners) {
									referenceDateListener.onChange();
								}
							}
						} catch (UnknownHostException uhe) {
							_log.warn("Unable to get the ntpserver address from: {} . Reason: {}", ntpHostString, uhe.toString());
						} catch (NtpClientException nce) {
							_log.warn("Unable to get the reference time from: {} . Reason: {}", ntpHostString, nce.getMessage());
						} catch (Exception e) {
							_log.warn("Unable to get the reference time.  Reason: {}", e.toString());
						} finally {
							// Each client is closed after its attempt, successful or not; close
							// errors are ignored so that they cannot mask the result.
							if (ntp != null) {
								try {
									ntp.close();
								} catch (Exception ex) {
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void updateNow() {
		// Queues one extra synchronization outside the schedule and returns without waiting for
		// it.
		this.executor.submit(this);
	}

	public void addReferenceDateListener(final IReferenceDateListener referenceDateListener) {
		synchronized (_referenceDateListeners) {
			// A listener that is already in the list (by equals) is not added again, so it is
			// notified only once per change.
			if (!_referenceDateListeners.contains(referenceDateListener)) {
				_referenceDateListeners.add(referenceDateListener);
			}
		}
	}

	public void removeReferenceDateListener(final IReferenceDateListener referenceDateListener) {
		synchronized (_referenceDateListeners) {
			_referenceDateListeners.remove(referenceDateListener);
		}
	}

	@Override
	public void run() {
		// Catching everything keeps the periodic schedule alive, because an exception escaping a
		// scheduleAtFixedRate task suppresses all later executions.
		try {

			reinit();

			applicationEventPublisher.publishEvent(new ValidateActivationEvent(this));

		} catch (Exception e) {
			_log.error("Error during updating clock: {}", e.toString());
		}
	}

	private void updateSynchronizeInterval() {
		try {
			_synchronizeIntervalHours = _messengerConfig.getNtpServerSynchronizeIntervalHours();
			if (_synchronizeIntervalHours > 0) {
				// Example: 6 hours gives 21,600,000 ms. Zero, negative hours or a config failure
				// fall back to one hour, so the executor never gets a period of zero.
				_synchronizeInterval = ONE_HOUR * _synchronizeIntervalHours;
				if (_log.isTraceEnabled()) {
					_log.trace("Synchronizing clock every: {} hours.", _synchronizeIntervalHours);
				}
			} else {
				if (_log.isTraceEnabled()) {
					_log.trace("Never synchronizing the clock with remote ntp server.");
				}
				_synchronizeInterval = ONE_HOUR;
			}
		} catch (Exception e) {
			_synchronizeInterval = ONE_HOUR;
		}
	}

	@Override
	public String getUsedNtpServer() {
		try {
			// Performs a full synchronization on the calling thread before reporting, so this
			// MBean call waits on network access to the servers.
			reinit();
		} catch (JAXBException e) {
			_log.error("Error while reinitializing NTP server: {}", e.getMessage(), e);
		}
		if (_usedNtpServer == null) {
			return "No ntp server available.";
		} else {
			try {
				// Falls back to the numeric address if the host-name lookup throws.
				return _usedNtpServer.getHostName();
			} catch (Exception e) {
				try {
					return _usedNtpServer.getHostAddress();
				} catch (Exception e1) {
					return "No ntp server available.";
				}
			}
		}
	}

	@Override
	public long getOffset() {
		return _offset;
	}

	public long getReferenceCurrentTimeMillis() {
		// The offset is added to local time, so as used here it is reference minus local; for
		// example local 1,000,000 and offset -250 give 999,750.
		return System.currentTimeMillis() + getOffset();
	}

	@Override
	public Date getReferenceDate() {
		return new Date(getReferenceCurrentTimeMillis());
	}

	public OffsetDateTime getReferenceOffsetDateTime() {
		// Always expressed in UTC, independent of the JVM default time zone.
		return getReferenceDate().toInstant().atOffset(ZoneOffset.UTC);
	}

	public void shutdown() {
		_log.debug("Stopping ReferenceDateTask.");
		// A null future means start was never called or shutdown already ran; cancel(true) also
		// interrupts a synchronization that is in progress.
		if (referenceDateTaskFuture != null) {
			referenceDateTaskFuture.cancel(true);
			_log.info("ReferenceDateTask is down");
			referenceDateTaskFuture = null;

			try {
				MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
				ObjectName referenceDateName = new ObjectName(MBEAN_NAME);
				mBeanServer.unregisterMBean(referenceDateName);
			} catch (MBeanException | MalformedObjectNameException | InstanceNotFoundException e) {
				_log.error("could not unregister MBean {}", e.toString());
			}
		} else {
			_log.info("ReferenceDateTask is already down");
		}
	}
}
