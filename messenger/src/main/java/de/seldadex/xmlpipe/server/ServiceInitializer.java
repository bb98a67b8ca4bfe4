package de.seldadex.xmlpipe.server;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.config.ConfigCertificateInstaller;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages startup and shutdown of core messenger services in a deterministic order.
 * <p>
 * The initializer centralizes lifecycle handling for core runtime components.
 * </p>
 */
public class ServiceInitializer
{
    /** Logger for ServiceInitializer. */
    private static final Logger LOG = LogManager.getLogger("Messenger.ServiceInitializer");

    /** Persistence layer of messenger runtime. */
    private final DatabaseBean databaseBean;
    /** Message processing core component. */
    private final Messenger messenger;
    /** Event notifier component. */
    private final EventNotifier eventNotifier;
    /** Reference date task. */
    private final ReferenceDateTask referenceDateTask;
    /** Mail notification component. */
    private final EMailNotification eMailNotification;
    /** Profile management component. */
    private final Profiles profiles;
    /** CPA agreement management component. */
    private final Agreements agreements;
    /** Maintenance component. */
    private final MaintenanceManager maintenanceManager;
    /** Mail listener component. */
    private final MailListener mailListener;
    /** Websocket client component. */
    private final WebsocketClient websocketClient;
    /** Certificate installation component. */
    private final ConfigCertificateInstaller configCertificateInstaller;
    /** Activation lifecycle component. */
    private final MessengerActivation messengerActivation;

    /** Startup task abstraction.
     *
     * <p>StartupStep describes a lifecycle operation that may throw checked exceptions
     * and is executed by the service initializer.</p>
     */
    @FunctionalInterface
    private interface StartupStep {
        /**
         * Declared to throw Exception so that method references whose targets throw checked
         * exceptions can be passed to startService directly.
         */
        void run() throws Exception;
    }

    /**
     * Creates a new ServiceInitializer instance.
     *
     * @param databaseBean database access bean
     * @param messenger messenger runtime component
     * @param eventNotifier event notification component
     * @param referenceDateTask reference date task
     * @param eMailNotification notification dispatcher
     * @param profiles profile registry
     * @param agreements CPA agreement registry
     * @param maintenanceManager maintenance manager
     * @param mailListener mail listener component
     * @param websocketClient websocket client component
     * @param configCertificateInstaller certificate installer
     * @param messengerActivation activation lifecycle component
     */
    public ServiceInitializer(DatabaseBean databaseBean, Messenger messenger, EventNotifier eventNotifier,
                              ReferenceDateTask referenceDateTask, EMailNotification eMailNotification,
                              Profiles profiles, Agreements agreements, MaintenanceManager maintenanceManager,
                              MailListener mailListener, WebsocketClient websocketClient,
                              ConfigCertificateInstaller configCertificateInstaller,
                              MessengerActivation messengerActivation)
    {
        this.databaseBean = databaseBean;
        this.messenger = messenger;
        this.eventNotifier = eventNotifier;
        this.referenceDateTask = referenceDateTask;
        this.eMailNotification = eMailNotification;
        this.profiles = profiles;
        this.agreements = agreements;
        this.maintenanceManager = maintenanceManager;
        this.mailListener = mailListener;
        this.websocketClient = websocketClient;
        this.configCertificateInstaller = configCertificateInstaller;
        this.messengerActivation = messengerActivation;
    }

    /**
     * Starts all core services in defined order.
     *
     * @throws Exception if any startup step fails
     */
    public void startup() throws Exception
    {
        // initialize certificates
        startService("ConfigCertificateInstaller", configCertificateInstaller::installCertificates);
        // start service components
        startService("Messenger", messenger::startup);
        // Steps run strictly one after another, and a step runs only if every earlier step
        // returned normally. Components started before a failure are not stopped here.
        startService("ReferenceDateTask", referenceDateTask::start);
        startService("Profiles", profiles::init);
        startService("Agreements", agreements::startup);
        startService("MaintenanceManager", maintenanceManager::startup);
        startService("MailListener", mailListener::startup);
        startService("WebsocketClient", websocketClient::startup);
    }

    /**
     * Shuts down core services, continuing past failed steps.
     */
    public void shutdown()
    {
        // shutdown roughly in reverse order; the instance is only released if all previous steps succeeded
        boolean successful = stopService("WebsocketClient", websocketClient::stop);
        // The non-short-circuit &= makes every stopService call run even after an earlier one
        // failed. The flag only records whether any of them failed.
        successful &= stopService("MaintenanceManager", maintenanceManager::shutdownService);
        successful &= stopService("EMailNotification", eMailNotification::shutdown);
        successful &= stopService("ReferenceDateTask", referenceDateTask::shutdown);
        successful &= stopService("EventNotifier", eventNotifier::shutdown);
        successful &= stopService("Messenger", messenger::shutdown);
        // The instance is released only if all six preceding steps reported success. On any
        // failure it is kept.
        if (successful)
        {
            successful &= stopService("MessengerActivation", messengerActivation::releaseInstance);
        }
        // This runs whether or not the instance was released. It is not wrapped in stopService, so
        // an exception here leaves shutdown() before the database step.
        messengerActivation.stopHeartBeats();
        // The database is stopped after every component listed above it.
        successful &= stopService("DatabaseBean", databaseBean::shutdownDatabase);
        // Failures are only logged here. shutdown() itself never reports them to the caller.
        if (!successful)
        {
            LOG.error("Core service shutdown completed with errors.");
        }
    }

    /**
     * Executes one startup step.
     *
     * @param name service identifier for logging
     * @param step startup operation
     * @throws Exception if the operation fails
     */
    private void startService(final String name, final StartupStep step) throws Exception
    {
        try
        {
            // Each step sees the component state left by all earlier steps.
            step.run();
        }
        catch (Exception e)
        {
            LOG.error("Startup failed for service '{}'; aborting startup.", name, e);
            // The same exception object is rethrown, so the caller gets its original type and
            // stack trace.
            throw e;
        }
    }

    /**
     * Executes one shutdown step and continues on failure.
     *
     * @param name service identifier for logging
     * @param step shutdown operation
     * @return {@code true} when operation succeeded
     */
    private boolean stopService(final String name, final Runnable step)
    {
        try
        {
            // Runnable cannot throw checked exceptions, so only unchecked ones arrive here. Errors
            // are not caught and still end shutdown.
            step.run();
            return true;
        }
        catch (Exception e)
        {
            LOG.error("Shutdown failed for service '{}'; continuing shutdown.", name, e);
            return false;
        }
    }
}
