/*
 * Runs the certificate-update worker repeatedly on the given executor, with the first run at once
 * and later runs at a fixed period in seconds. The period comes from the messenger properties,
 * with a one-day default. start schedules the worker only while no task is held, and stop cancels
 * that task.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

import de.seldadex.xmlpipe.config.IMessengerProperties;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS4TestService {

    private static final Logger LOGGER = LogManager.getLogger("Messenger." + AS4TestService.class.getName());
    /**
     * 60 * 60 * 24 = 86400 seconds; used when the property is absent and when it cannot be parsed.
     */
    private static final int ONE_DAY_IN_SECONDS = 60 * 60 * 24;

    private final AS4TestWorker as4TestWorker;
    private final ScheduledExecutorService scheduledExecutorService;
    private final IMessengerProperties messengerProperties;
    /**
     * Null until the first start; start only schedules while this is null, and stop only cancels
     * when it is set.
     */
    private ScheduledFuture<?> scheduledTask;

    public AS4TestService(AS4TestWorker as4TestWorker,
                          ScheduledExecutorService scheduledExecutorService,
                          IMessengerProperties properties) {
        this.as4TestWorker = as4TestWorker;
        this.scheduledExecutorService = scheduledExecutorService;
        this.messengerProperties = properties;
    }

    public synchronized void start() {
        // Because start is synchronized, the check and the assignment below happen together, so
        // concurrent calls cannot schedule the worker twice.
        if (scheduledTask == null) {
            String intervalString = messengerProperties.getProperty(
                    "callalor.messenger.cert_update_scheduler_interval_in_seconds", String.valueOf(ONE_DAY_IN_SECONDS));

            // Preset to the default so the catch branch can log it and keep it; for example "abc"
            // leaves 86400.
            long period = ONE_DAY_IN_SECONDS;
            try {
                period = Long.parseLong(intervalString);
            } catch (NumberFormatException e) {
                LOGGER.warn("invalid value {} for {}, using default {}", intervalString, "callalor.messenger.cert_update_scheduler_interval_in_seconds", period);
            }
            LOGGER.info("execute AS4TestService every {} seconds", period);
            // An initial delay of 0 runs the worker at once; scheduleAtFixedRate rejects a period
            // of zero or below with IllegalArgumentException.
            scheduledTask = scheduledExecutorService.scheduleAtFixedRate(as4TestWorker, 0, period, TimeUnit.SECONDS);
        }
    }

    public void stop() {
        if (scheduledTask != null) {
            // Passing true interrupts a worker run already in progress.
            scheduledTask.cancel(true);
        }
    }

}
