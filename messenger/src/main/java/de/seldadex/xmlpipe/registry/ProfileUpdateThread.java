/*
 * Background daemon thread that cleans up deleted registry profiles and synchronizes partner
 * profiles with the registry at intervals, as enabled in MessengerConfig. A StartupService event
 * of its level runs initFields and starts the thread. A configuration reload reruns initFields and
 * interrupts the thread. Shutdown stops the loop, wakes and joins the thread, then publishes
 * ShutdownCompleted. initFields writes the interval and the two flags that run reads, and notifies
 * the wait on _helper when they change.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class ProfileUpdateThread extends Thread implements IServiceProvider {

    private static Logger _log = LoggerFactory.getLogger("Messenger." + "ProfileUpdateThread");
    private volatile boolean _keepRunning;
    /**
     * Pause between passes in milliseconds; 0 makes the timed wait in run block until it is
     * notified or interrupted.
     */
    private long _waitInterval;
    private boolean _updateEnabled;
    private boolean _cleanEnabled;
    private final RegistryProfileUpdater _updater;
    private final RegistryProfileCleanUp _registryProfileCleanUp;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final MessengerConfig _messengerConfig;
    /**
     * Monitor for the waits in run; initFields and shutdown notify it to end a wait early.
     */
    private final Object _helper = new Object();

    public ProfileUpdateThread(RegistryProfileUpdater updater, RegistryProfileCleanUp registryProfileCleanUp,
                               ApplicationEventPublisher applicationEventPublisher, MessengerConfig messengerConfig) {
        super("ProfileUpdateThread");
        _updater = updater;
        _registryProfileCleanUp = registryProfileCleanUp;
        this.applicationEventPublisher = applicationEventPublisher;
        this._messengerConfig = messengerConfig;
        setDaemon(true);
        _log.debug("Starting up the ProfileUpdateThread.");
        _keepRunning = true;
    }


    private void initFields() {
        try {
            // Read service enable
            if (_messengerConfig.isRegistryConfigured()) {
                // The configured interval is in hours: 24 gives 24 * 60 * 60 * 1000 = 86,400,000
                // ms. The long literal keeps the product in long arithmetic.
                long newSyncInterval = _messengerConfig.getRegistryDownloadInterval() * 60L * 60 * 1000;

                boolean newUpdateEnabled = _messengerConfig.isRegistryDownloadEnabled();

                boolean newCleanEnabled = _messengerConfig.isRegistryCleanUpEnabled();

                // Waiters are notified only when one of the three values changed.
                if (_waitInterval != newSyncInterval ||
                        _updateEnabled != newUpdateEnabled ||
                        _cleanEnabled != newCleanEnabled) {
                    _waitInterval = newSyncInterval;
                    _updateEnabled = newUpdateEnabled;
                    _cleanEnabled = newCleanEnabled;

                    synchronized (_helper) {
                        _helper.notifyAll();
                    }
                }
            } else {
                // Without a registry both jobs are off, and run waits untimed on _helper until it
                // is woken.
                _waitInterval = 0;
                _updateEnabled = false;
                _cleanEnabled = false;
                synchronized (_helper) {
                    _helper.notifyAll();
                }
            }
        } catch (Exception ex) {
            // If reading the config fails, both jobs are switched off and the interval falls back
            // to 24 hours (86,400,000 ms); no waiter is notified on this path.
            _log.warn("Could not get the download interval from MessengerConfig. Using 24 hours.");
            _waitInterval = 24 * 60 * 60 * 1000;
            _updateEnabled = false;
            _cleanEnabled = false;
        }
    }

    public void run() {
        while (_keepRunning) {
            try {
                // Clears a pending interrupt flag, such as the one set again in the
                // InterruptedException handler below, so it does not make the next wait throw at
                // once.
                Thread.interrupted();

                if (_messengerConfig.isRegistryConfigured()) {
                    try {
                        if (_cleanEnabled) {
                            _registryProfileCleanUp.cleanUpDeletedProfiles();
                        }

                        if (_updateEnabled) {
                            RegistryProfileUpdater.SynchronizeResult synchronizeResult = _updater.updateProfiles(true);
                            _log.info("Updated {} from {} remote partners and uploaded {} from {} local partnes.",
                                    synchronizeResult.getUpdatedRemoteRegistryPartnerCount(),
                                    synchronizeResult.getRegistryRemotePartnerCount(),
                                    synchronizeResult.getUpdatedLocalRegistryPartnerCount(),
                                    synchronizeResult.getRegistryLocalPartnerCount());

                        }
                    } catch (RegistryException re) {
                        _log.error(re.getMessage());
                    } catch (Exception aex) {
                        _log.error(aex.getMessage(), aex);
                    }

                    // _keepRunning is checked under the lock that shutdown notifies on, so a
                    // shutdown that comes before the wait starts is not missed.
                    synchronized (_helper) {
                        if (_keepRunning) {
                            _helper.wait(_waitInterval);
                        }
                    }
                } else {
                    synchronized (_helper) {
                        if (_keepRunning) {
                            _helper.wait();
                        }
                    }
                }
            } catch (InterruptedException ie) {
                // Reached on an interrupt from a reload or a shutdown; if _keepRunning is still
                // true, the loop starts another pass at once.
                _log.debug("Interruption is called.");
                interrupt();
            } catch (Exception ex) {
                _log.error(ex.getMessage(), ex);
            }
        }

    }

    /**
     * The flag is cleared before notifying so that the woken thread leaves the loop, and interrupt
     * also breaks a wait or a blocking call. join blocks until run returns; if the caller is
     * interrupted while joining, no ShutdownCompleted is published.
     */
    public void shutdown() {
        _log.debug("ProfileUpdateThread shutting down");
        _keepRunning = false;
        synchronized (_helper) {
            _helper.notifyAll();
        }

        interrupt();

        try {
            join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            _log.warn("Interrupted while waiting for the ProfileUpdateThread to finish.");
            return;
        }

        _log.info("ProfileUpdateThread is down");

        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));


    }

    public void onApplicationEvent(final ApplicationEvent event) {
        if (event instanceof StartupService) {
            final StartupService startupEvent = (StartupService) event;
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                initFields();
                start();
            }
        } else if (event instanceof ShutdownService) {
            final ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                shutdown();
            }
        } else if (event instanceof ReloadConfiguration) {
            final ReloadConfiguration reloadConfig = (ReloadConfiguration) event;
            if (reloadConfig.isMessengerConfigChanged()) {
                initFields();
                // The interrupt ends any current wait, so a pass with the new settings runs right
                // away instead of after the old interval.
                interrupt();
            }
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        return ServiceLevel.getServiceLevel(getClass());
    }

    @Override
    public String getServiceName() {
        return "ProfileUpdateThread";
    }
}
