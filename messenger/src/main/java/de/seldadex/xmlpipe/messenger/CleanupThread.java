/*
 * Runs a subclass's cleanup job once a day on a shared scheduled executor, at a time taken from a
 * reference date that can differ from system time by an offset. Subclasses supply the work, the
 * logger and the enable check; call() sets a runtime deadline that doCleanup can poll through
 * isRuntimeLeft, runs the work, then queues the next day's run. Spring events drive start,
 * shutdown and reload, and shutdown and reload both cancel the pending run and bump a generation
 * counter under the object's lock, so a run already in progress does not reschedule itself.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.database.ICleanupThread;

import jakarta.xml.bind.JAXBException;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public abstract class CleanupThread implements IServiceProvider, ICleanupThread, IReferenceDateListener, Callable<Boolean> {

    private final ApplicationEventPublisher applicationEventPublisher;
    private final MessengerConfig _messengerConfig;
    private final ReferenceDateTask referenceDateTask;
    private final ScheduledExecutorService executorService;
    private ScheduledFuture<Boolean> scheduledFuture;
    /**
     * Stays -1 until the first run, so isRuntimeLeft reports false before call() has set a
     * deadline.
     */
    private long maximumEndTime = -1;
    /**
     * Bumped on every cancel, so a run that was cancelled while in progress does not reschedule.
     */
    private long cleanupGeneration;

    protected CleanupThread(ApplicationEventPublisher applicationEventPublisher,
                            MessengerConfig messengerConfig,
                            ReferenceDateTask referenceDateTask,
                            ScheduledExecutorService executorService,
                            String timerName) {
        this.applicationEventPublisher = applicationEventPublisher;
        _messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.executorService = executorService;
    }

    /**
     * Final so every run goes through the enable check, the runtime limit and the rescheduling. The
     * next run is scheduled whether doCleanup returns or throws.
     */
    @Override
    public final Boolean call() throws Exception {
        long generation;
        synchronized (this) {
            // Captured before the work starts; a cancel during doCleanup raises cleanupGeneration,
            // so the comparison in the finally block fails and no new run is queued.
            generation = cleanupGeneration;
        }
        try {
            // Returns before the inner try, so a disabled run queues nothing; only a later reload
            // schedules again.
            if (!isCleanupEnabled()) {
                getLogger().debug("Cleanup is disabled");
                return false;
            }
            setMaximumEndTime();
         // RUN CLEANUP
            getLogger().info("Cleanup Task started");

            try {
                doCleanup();
            } finally {
                synchronized (this) {
                    // cancel(true) interrupts the running thread, so the interrupt flag is checked
                    // as well as the generation.
                    if (generation == cleanupGeneration && !Thread.currentThread().isInterrupted()) {
                        scheduleNextCleanup(1);
                    }
                }
            }

            getLogger().info("Cleanup Task completed");
        } catch (Exception e) {
            // Exceptions from doCleanup end up here after the finally block has already queued the
            // next run, so a failure skips only the current day.
            getLogger().error("Cleanup problem: " + e);
            return false;
        }
        return true;
    }

    private void setMaximumEndTime() {
        int maxRuntimeInMinutes = 0;
        try {
            maxRuntimeInMinutes = _messengerConfig.getDatabaseCleanupMaxRuntime();
        } catch (Exception e) {
            getLogger().error("Can't get CleanupMaxRuntime from config: " + e.getMessage());
        }

        // For example, 30 minutes gives now plus 1,800,000 ms. A zero or negative value, or a
        // config read that failed and left 0, means no limit.
        this.maximumEndTime = maxRuntimeInMinutes <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + maxRuntimeInMinutes * 60 * 1000;
        if (maximumEndTime != Long.MAX_VALUE) {
            getLogger().debug("Cleanup-MaximumRuntime configured to {} minutes. Thread will run until {}, at most.",
                maxRuntimeInMinutes, new Date(maximumEndTime));
        }
    }

    protected boolean isRuntimeLeft() {
        return System.currentTimeMillis() < maximumEndTime;
    }

    protected abstract Logger getLogger();

    protected abstract void doCleanup();

    @Override
    public void start() {
        // Registered before scheduling so that later reference date changes reach onChange.
        referenceDateTask.addReferenceDateListener(this);

        if (isCleanupEnabled()) {
            scheduleNextCleanup(0);
        }

        applicationEventPublisher.publishEvent(new StartupCompleted(this));
    }

    protected abstract boolean isCleanupEnabled();

    @Override
    public void onChange() {
        synchronized (this) {
            cleanupGeneration++;
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            if (isCleanupEnabled()) {
                scheduleNextCleanup(0);
            } else {
                getLogger().info("cleanup is disabled.");
            }
        }
    }

    /**
     * The dayOffset is 0 from start and reload (today) and 1 from call (tomorrow). The time of day
     * defaults to 03:00:00 and is replaced by the configured time when one is set.
     */
    void scheduleNextCleanup(int dayOffset) {
        Date now = referenceDateTask.getReferenceDate();
        long offSet = referenceDateTask.getOffset();

        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);

        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        try {
            XMLGregorianCalendar time = _messengerConfig.getDatabaseCleanupTime();
            if (time != null) {
                c.set(Calendar.HOUR_OF_DAY, time.getHour());
                c.set(Calendar.MINUTE, time.getMinute());
                c.set(Calendar.SECOND, time.getSecond());
            }
        } catch (JAXBException e) {
            getLogger().warn("Cleanup Time value cannot be fetched: " + e);
        }

        // Subtracting the offset turns the reference-clock time into system time. For example,
        // with an offset of 3,600,000 ms and a cleanup time of 03:00, the run falls at 02:00
        // system time.
        Date nextCleanupDate = new Date(c.getTimeInMillis() - offSet);
        Date systemTime = new Date();
        // If that moment has already passed, for example a start at 05:00 against a 02:00 target,
        // one more day is added.
        if (systemTime.after(nextCleanupDate)) {
            getLogger().info("cleanup time for today is in the past. delaying until tomorrow.");

            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        nextCleanupDate = new Date(c.getTimeInMillis() - offSet);
        getLogger().info("next cleanup scheduled for " + nextCleanupDate + " (system time).");

        // Clamped at zero so a target that is still in the past runs at once instead of passing a
        // negative delay.
        scheduledFuture = executorService.schedule(this, Math.max(0, nextCleanupDate.getTime() - systemTime.getTime()),
            TimeUnit.MILLISECONDS);
    }

    @Override
    public void shutdown() {
        // Removed first so that a reference date change arriving after this point cannot schedule
        // a new run.
        referenceDateTask.removeReferenceDateListener(this);
        synchronized (this) {
            cleanupGeneration++;
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
        }
        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
    }

    /**
     * Start and shutdown events apply only when their service level matches this class's level,
     * while any reload event reschedules.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof StartupService startupService) {
            if (getServiceLevel() == startupService.getServiceLevel()) {
                start();
            }
        } else if (event instanceof ShutdownService shutdownEvent) {
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                shutdown();
            }
        } else if (event instanceof ReloadConfiguration) {
            onChange();
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        // Looked up from the runtime class, so each subclass resolves its own level.
        return ServiceLevel.getServiceLevel(this.getClass());
    }

    protected MessengerConfig getMessengerConfig() {
        return _messengerConfig;
    }

    protected ReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }
}
