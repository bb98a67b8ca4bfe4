/*
 * Runs a daemon loop that cleans up deleted registry profiles and synchronizes profiles with the
 * registry, driven by application events. A StartupService event for this service level loads the
 * settings through initFields and starts the thread, ReloadConfiguration re-reads them, and
 * ShutdownService stops the thread. The loop and initFields share _waitInterval, _updateEnabled
 * and _cleanEnabled and use _helper as a monitor, so a settings change wakes the loop early. A
 * Thread can be started only once, so each instance can handle only one startup event.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.config.IMessengerConfig;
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

/**
 * This Thread waits for a certain amount of time before downloading the profiles (remote and local
 * profiles, if the registry was mounted). This waiting time can be configured in the messenger
 * config with the distribution registry configuration
 * 
 */
public class ProfileUpdateThread extends Thread implements IServiceProvider, IProfileUpdateThread {

    private static Logger _log = LoggerFactory.getLogger("Messenger.ProfileUpdateThread");
    /**
     * Set by the constructor and cleared by shutdown. The loop tests it only after each wake-up.
     */
    private boolean _keepRunning;
    /**
     * Interval in milliseconds until the profiles are downloaded
     */
    private long _waitInterval;
    /**
     * Together with _cleanEnabled, this decides which work each pass does. Both are written by
     * initFields and read by run.
     */
    private boolean _updateEnabled;
    private boolean _cleanEnabled;

    private final IRegistryProfileUpdater _updater;

    private final IRegistryProfileCleanUp _registryProfileCleanUp;

    private final ApplicationEventPublisher applicationEventPublisher;

    private final IMessengerConfig _messengerConfig;

    /**
     * Monitor for wait and notifyAll between run and the methods initFields and shutdown.
     */
    private final Object _helper = new Object();

    /**
     * Creates a new ProfileUpdateThread for automatic downloads of the registry profiles which can
     * be stopped.
     * 
     * @param messengerConfig
     *            The configuration of the messenger.
     */
    public ProfileUpdateThread(IRegistryProfileUpdater updater,
            IRegistryProfileCleanUp registryProfileCleanUp,
            ApplicationEventPublisher applicationEventPublisher, IMessengerConfig messengerConfig) {
        super("ProfileUpdateThread");
        _updater = updater;
        _registryProfileCleanUp = registryProfileCleanUp;
        this.applicationEventPublisher = applicationEventPublisher;
        _messengerConfig = messengerConfig;
        // As a daemon, the thread does not keep the JVM alive on its own.
        setDaemon(true);

        _log.debug("Starting up the ProfileUpdateThread.");
        _keepRunning = true;
    }

    private void initFields() {
        try {
            if (_messengerConfig.isRegistryConfigured()) {
                // The configured value is in hours. For example, 24 becomes 24 * 60 * 60 * 1000 =
                // 86,400,000 ms.
                int newSyncInterval = _messengerConfig.getRegistryDownloadInterval() * 60 * 60
                        * 1000;
                boolean newUpdateEnabled = _messengerConfig.isRegistryDownloadEnabled();
                boolean newCleanEnabled = _messengerConfig.isRegistryCleanUpEnabled();
                // The waiting loop is notified only when something changed, so a reload with
                // identical settings does not trigger an extra pass.
                if (_waitInterval != newSyncInterval || _updateEnabled != newUpdateEnabled
                        || _cleanEnabled != newCleanEnabled) {
                    // fields were changed - notify waiting Run
                    _waitInterval = newSyncInterval;
                    _updateEnabled = newUpdateEnabled;
                    _cleanEnabled = newCleanEnabled;
                    synchronized (_helper) {
                        _helper.notifyAll();
                    }
                }
            } else {
                // no registry configured : don't do anything
                _waitInterval = 0;
                _updateEnabled = false;
                _cleanEnabled = false;
                synchronized (_helper) {
                    _helper.notifyAll();
                }
            }
        }
        catch (Exception je) {
            // This path sends no notify, so a loop that is already waiting keeps its old timeout.
            // With both flags off, later passes do no work.
            _log.warn("Could not get the download interval from MessengerConfig. Using 24 hours.");
            _waitInterval = 86400000;
            _updateEnabled = false;
            _cleanEnabled = false;
        }
    }

    /**
     * Executes the thread. After the configured wait interval it downloads the profiles. This is
     * done, until the messenger is shutdown
     */
    @Override
    public void run() {
        try {
            while( _keepRunning ) {
                // Re-read on every pass, so a registry that is removed while the thread runs sends
                // the loop into the untimed wait.
                if (_messengerConfig.isRegistryConfigured()) {
                    try {
                        // download profiles (no check for modified date)
                        if (_cleanEnabled) {
                            _registryProfileCleanUp.cleanUpDeletedProfiles();
                        }
                        if (_updateEnabled) {
                            // false means no forced download. The updater still applies its own
                            // download setting and may return zero counts.
                            RegistryProfileUpdater.SynchronizeResult synchronizeResult = _updater.updateProfiles(false);

                            _log.info(
                                    "Updated {} from {} remote partners and uploaded {} from {} local partnes.",
                                    new Object[] {
                                    synchronizeResult.getUpdatedRemoteRegistryPartnerCount(),
                                    synchronizeResult.getRegistryRemotePartnerCount(),
                                    synchronizeResult.getUpdatedLocalRegistryPartnerCount(),
                                    synchronizeResult.getRegistryLocalPartnerCount() });
                        }
                    }
                    catch (RegistryException re) {
                        // Errors from one pass are only logged, and the loop continues with the
                        // next wait.
                        _log.error(re.getMessage());
                    }
                    catch (Exception e) {
                        _log.error(e.getMessage(), e);
                    }
                    synchronized (_helper) {
                        // The first pass runs right after start, and the interval applies only
                        // between passes. A notifyAll from initFields or shutdown ends the wait
                        // early.
                        _helper.wait(_waitInterval);
                    }
                } else {
                    synchronized (_helper) {
                        // Waits without a timeout until initFields or shutdown calls notifyAll.
                        _helper.wait();
                    }
                }
            }
        }
        catch (InterruptedException e) {
            _log.debug("Interruption is called.");
            // The interrupt from shutdown ends the loop here, and the interrupt flag is restored.
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            // Any other exception, for example from reading the config, ends the thread for good.
            _log.error(e.getMessage(), e);
        }
    }

    @Override
    public void shutdown() {
        _log.debug("ProfileUpdateThread shutting down");
        // The order matters. The flag is cleared first, notifyAll then wakes a waiting loop, and
        // interrupt breaks any other blocking call.
        _keepRunning = false;
        synchronized (_helper) {
            _helper.notifyAll();
        }
        interrupt();

        try {
            // Blocks until run returns, so ShutdownCompleted is published only after the loop has
            // ended.
            join();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            _log.warn("Interrupted while waiting for the ProfileUpdateThread to finish.");
            // ShutdownCompleted is not published when the wait is interrupted.
            return;
        }

        _log.info("ProfileUpdateThread is down");
        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
    }

    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof StartupService) {
            StartupService startupEvent = (StartupService) event;
            // Events for other service levels are ignored.
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                // The settings are loaded before start, so the first pass uses them.
                initFields();
                start();
            }
        }
        else if (event instanceof ShutdownService) {
            ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                shutdown();
            }
        }
        else if (event instanceof ReloadConfiguration) {
            ReloadConfiguration reloadConfig = (ReloadConfiguration) event;
            // Reload events that leave the messenger config unchanged are ignored.
            if (reloadConfig.isMessengerConfigChanged()) {
                initFields();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.seldadex.xmlpipe.messenger.IServiceProvider#getServiceLevel()
     */
    @Override
    public ServiceLevel getServiceLevel() {
        // The level is looked up from the runtime class, so a subclass may resolve to a different
        // level.
        return ServiceLevel.getServiceLevel(getClass());
    }
    
    /*
     * (non-Javadoc)
     * @see
     * de.seldadex.xmlpipe.messenger.IServiceProvider#getServiceName()
     */
    @Override
    public String getServiceName() {
        return "ProfileUpdateThread";
    }

}
