/*
 * Runs a daemon thread that repeatedly refreshes certificates through an LDAPCertificateUpdate
 * built from the CPP profiles. Each pass reads the registry-download flag from the messenger
 * config. When the flag is set, it updates and then sleeps the configured number of hours;
 * otherwise it checks again after one minute. The thread starts after construction through
 * PostConstruct. A ShutdownService event at this class's service level stops the loop, waits for
 * the thread and publishes ShutdownCompleted.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Threadable class that takes care of updating local certificate storages
 * at intervals.
 *
 */
public class CertificateUpdateThread extends Thread implements IServiceProvider,
    ICertificateUpdateThread {

    private static Log _log = LogFactory.getFactory().getInstance(
        "Messenger.CertificateUpdateThread");

    /**
     * Starts false if the updater could not be built, in which case run returns at once.
     */
    private boolean _keepRunning;

    private LDAPCertificateUpdate _ldapUpdater;

    private final MessengerConfig _messengerConfig;
    private final ApplicationEventPublisher applicationEventPublisher;
    
    /**
     * Constructor.
     * @param messsConfig The Config to get configuration attributes from.
     * @param profiles Profiles file for CPP.
     * @param applicationEventPublisher Publisher used to announce the completed shutdown.
     */
    public CertificateUpdateThread(final MessengerConfig messsConfig,
    		final IProfiles profiles, ApplicationEventPublisher applicationEventPublisher) {
        super("CertificateUpdateThread");
        this.applicationEventPublisher = applicationEventPublisher;

        _log.debug("Starting up the CertificateUpdateThread.");
        // As a daemon this thread does not by itself keep the JVM running.
        setDaemon(true);
        _messengerConfig = messsConfig;
        try {
            _ldapUpdater = new LDAPCertificateUpdate(profiles);
            _keepRunning = true;
        } catch (Exception e) {
            _log.fatal("Unable to create CertificateUpdate instance. "
                    + "Disabling CertificateUpdateThread. "
                    + "Reason: " + e.getMessage()
            );
            _keepRunning = false;
        }
    }
    
    @Override
    @PostConstruct
    public synchronized void start() {
        super.start();
    }
    
    @Override
    public void run() {
        boolean enabled = false;

        try {
            // An InterruptedException from either sleep ends the loop and the thread, which is how
            // shutdown wakes a sleeping pass.
            while (_keepRunning) {

                try {
                    enabled = _messengerConfig.isRegistryDownloadEnabled();
                } catch (JAXBException je) {
                    _log.warn("Could not get the enabled flag from MessengerConfig. "
                        + "Disable automatic updates.");
                    enabled = false;
                }

                if (enabled) {
                    // Read on every pass, so a changed interval takes effect with the next sleep.
                    final long interval = fetchUpdateInterval();
                    _ldapUpdater.updateCertificates();
                    sleep(interval);
                } else {
                    // The flag is off or could not be read, so check again in 60,000 ms.
                    sleep(60 * 1000);
                }
            }
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    private long fetchUpdateInterval() {
        long interval;

        try {

            // The configured value is in hours; for example 6 becomes 6 * 60 * 60 * 1000 =
            // 21,600,000 ms.
            interval = _messengerConfig.getRegistryDownloadInterval();
            if (interval <= 0) {
                _log.warn("Update interval is less or equal zero. Setting to 24 hours.");
                interval = 1000 * 60 * 60 * 24;
                // Stores 24 hours back into the config so that later reads see a positive value.
                _messengerConfig.setRegistryDownloadInterval(24);
            } else {
                interval = interval * 60 * 60 * 1000;
            }

        } catch (JAXBException je) {
            _log.warn("Could not get the download interval from MessengerConfig. Using 24 hours.");
            interval = 1000 * 60 * 60 * 24;      
        }

        return interval;
    }

    @Override
    public void shutdown() {
        // Cleared before the interrupt so that the loop does not begin another pass after it
        // wakes.
        _keepRunning = false;

        _log.debug("CertificateUpdateThread shutting down");
        interrupt();
        try {
            // Waits for run to finish before completion is announced.
            join();
        } catch (InterruptedException e) {
            // do nothing
        }
        
        applicationEventPublisher.publishEvent( new ShutdownCompleted(this));
    }

    public void onApplicationEvent(ApplicationEvent event) {
    	if (event instanceof ShutdownService) {
	    	ShutdownService shutdownEvent = (ShutdownService) event;
	    	// Reacts only when the event's level equals the level looked up for this class.
	    	if(getServiceLevel() == shutdownEvent.getServiceLevel())
	    	{
	        	shutdown();
	    	} 
    	}
    }

	@Override
	public ServiceLevel getServiceLevel() {
		return ServiceLevel.getServiceLevel(this.getClass());
	}

	@Override
	public String getServiceName() {
		return "CertificateUpdateThread";
	}
}
