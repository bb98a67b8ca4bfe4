package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.MessengerConfig;

import java.util.Date;

import org.apache.logging.log4j.Logger;

/**
 * This class serves as base class for various cleanup tasks. It handles the time restriction for running a cleanup task.
 */
public abstract class CleanupTask {

    /**
     * 86,400,000 ms. This fits in an int, so the int multiplication does not overflow.
     */
    public static final long DAY = 24 * 60 * 60 * 1000;

    private final MessengerConfig _messengerConfig;
    private final ReferenceDateTask referenceDateTask;
    private long maximumEndTime = -1;

    protected CleanupTask(final MessengerConfig messengerConfig, final ReferenceDateTask referenceDateTask) {
        _messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Runs the cleanup task, if it is enabled in configuration.
     * @return True when cleanup completed successfully, false in case of an error.
     */
    public final Boolean call() throws Exception {
        // A disabled cleanup also returns false, so false does not always mean an error happened.
        Boolean success = true;
        try {
            if (isCleanupEnabled()) {
                setMaximumEndTime();
                getLogger().info("Cleanup Task started");
                doCleanup();
                getLogger().info("Cleanup Task completed");
            } else {
                getLogger().debug("Cleanup is disabled");
                success = false;
            }
        } catch (Exception e) {
            getLogger().error("Cleanup problem due to {}: {}", e.getClass().getName(), e.getMessage());
            success = false;
        }
        return success;
    }

    /**
     * Evaluates cleanup-configuration for maximum runtime.
     */
    private void setMaximumEndTime() {
        // Stays 0 if the config cannot be read, which means no runtime limit.
        int maxRuntimeInMinutes = 0;
        try {
            maxRuntimeInMinutes = _messengerConfig.getDatabaseCleanupMaxRuntime();
        } catch (Exception e) {
            getLogger().error("Can't get CleanupMaxRuntime from config: {}", e.getMessage());
        }

        // A value of 0 or less means no limit. Example: 30 minutes gives now plus 1,800,000 ms.
        // The 1000L keeps the arithmetic in long.
        maximumEndTime = (maxRuntimeInMinutes <= 0) ? Long.MAX_VALUE
            : (referenceDateTask.getReferenceCurrentTimeMillis() + (maxRuntimeInMinutes * 60 * 1000L));
        if (maximumEndTime != Long.MAX_VALUE) {
            getLogger().debug("Cleanup-MaximumRuntime configured to {} minutes. Thread will run until {}, at most.",
                              maxRuntimeInMinutes, new Date(maximumEndTime));
        }
    }

    /**
     * Checks maximum runtime of the cleanup thread.
     * @return True if runtime left for this cleanup thread.
     */
    protected boolean isRuntimeLeft() {
        // Until call() has set it, maximumEndTime is -1, so this returns false.
        boolean isRuntimeLeft = referenceDateTask.getReferenceCurrentTimeMillis() < maximumEndTime;
        if (!isRuntimeLeft) {
            getLogger().info("MaxRuntime of CleanupThread expired ({})", new Date(maximumEndTime));
        }
        return isRuntimeLeft;
    }

    /**
     * Subclasses must implement this method and provide their own logger.
     * @return A valid logger.
     */
    protected abstract Logger getLogger();

    /**
     * This method implements the cleanup process to run. It will only be called when the cleanup is enabled.
     */
    protected abstract void doCleanup();

    /**
     * This method shall implement a check whether the cleanup is enabled. <code>ArchiveCleanupTask</code> is only
     * enabled by configuration.
     * @return True if cleanup is enabled.
     */
    protected abstract boolean isCleanupEnabled();

    protected MessengerConfig getMessengerConfig() {
        return _messengerConfig;
    }

    protected ReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }
}
