/*
 * Base class for services that run a cleanup once a day at a configured time of day, measured on
 * the reference clock and scheduled on a daemon Timer. Subclasses supply doCleanup,
 * isCleanupEnabled and the logger. start registers the instance as a reference date listener and
 * schedules the first run. Each run schedules the next day's run after doCleanup, and onChange
 * cancels the pending task and schedules a new one. Start and shutdown are triggered by
 * StartupService and ShutdownService events for this class's service level, and each publishes a
 * completion event. _task is shared between the timer thread and callers; onChange and a run's
 * rescheduling step both lock the instance.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.database.ICleanupThread;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public abstract class CleanupThread implements IServiceProvider, ICleanupThread, IReferenceDateListener {
    //---- BEGIN: internal fields: ----------------------

    private final ApplicationEventPublisher applicationEventPublisher;

    //---- END: internal fields: ------------------------


    //---- BEGIN: constructor injected fields: ----------

    private final IMessengerConfig _messengerConfig;
    private final IReferenceDateTask referenceDateTask;
    private final Timer _timer;

    /**
     * Holds the most recently scheduled task. A running task compares itself with this field to
     * find out whether it has been superseded.
     */
    private TimerTask _task;

    //---- END: constructor injected fields: ------------


    //---- BEGIN: constructor and initialisation: -------

    protected CleanupThread(ApplicationEventPublisher applicationEventPublisher, final IMessengerConfig messengerConfig, final IReferenceDateTask referenceDateTask, final String timerName) {
        this.applicationEventPublisher = applicationEventPublisher;
        _messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;

        // A daemon timer, so its thread does not keep the JVM alive. The thread name comes from
        // the subclass.
        _timer = new Timer(timerName, true);
        _task = new CleanupTask();
    }

    protected abstract Log getLogger();

    protected abstract void doCleanup();

    /**
     * Exceptions are caught so they do not end the timer thread. The next run is scheduled once
     * doCleanup finishes, whether it returns or throws.
     */
    protected class CleanupTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (isCleanupEnabled()) {
                    getLogger().info("Cleanup Task started");
                    try {
                        doCleanup();
                    } finally {
                        //create new one for the next day, unless onChange has replaced this task
                        synchronized (CleanupThread.this) {
                            // onChange holds the same lock, so this check and the rescheduling
                            // cannot interleave with its cancel-and-replace, and no second
                            // schedule is added.
                            if (_task == this) {
                                // Offset 1 aims at the next day. scheduleNextCleanup adds yet
                                // another day if that time has already passed.
                                scheduleNextCleanup(1);
                            }
                        }
                    }
                    getLogger().info("Cleanup Task completed");
                } else {
                    getLogger().debug("Cleanup is disabled");
                }
            } catch (final Exception e) {
                getLogger().error("Cleanup problem: " + e);
            }
        }
    }

    @Override
    public void start() {
        referenceDateTask.addReferenceDateListener(this);
        // When cleanup is disabled, nothing is scheduled here. A later onChange checks the flag
        // again, and StartupCompleted is still published.
        if (isCleanupEnabled()) {
            scheduleNextCleanup(0);
        }
        applicationEventPublisher.publishEvent(new StartupCompleted(this));
    }

    /**
     * @return flag to indicate whether this cleanup service should execute the task. can be dependent on configuration.
     */
    protected abstract boolean isCleanupEnabled();


    //---- END: constructor and initialisation: ---------

    //---- BEGIN: interface IReferenceDateListener: -----

    @Override
    public synchronized void onChange() {
        // Cancelling first keeps the old and the new schedule from both firing. Cancelling a task
        // that has already run has no effect.
        if (_task != null) {
            _task.cancel();
        }
        // schedule new task if cleanup is enabled
        if (isCleanupEnabled()) {
            scheduleNextCleanup(0);
        } else {
            getLogger().info("cleanup is disabled.");
        }
    }

    //---- END: interface IReferenceDateListener: -------


    //---- BEGIN: Helpers: ------------------------------
    void scheduleNextCleanup(final int dayOffset) {
        // Example: with an offset of 7,200,000 ms, a reference time of 10:00 on day D, dayOffset 0
        // and no configured time, the target is 03:00 on D by reference time, which is 01:00 on D
        // by system time. If the system clock reads 08:00, the run moves to 01:00 on D+1.
        final Date now = referenceDateTask.getReferenceDate();
        final long offSet = referenceDateTask.getOffset();
        final Calendar calendar = Calendar.getInstance();
        // now is time according to offset
        calendar.setTime(now);
        calendar.add(Calendar.DATE, dayOffset);
        // These values are the default 03:00:00.000, used when the config has no time or cannot be
        // read.
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        try {
            // A JAXBException from the config keeps the 03:00 default and only logs a warning.
            final XMLGregorianCalendar time = _messengerConfig.getDatabaseCleanupTime();
            if (time != null) {
                // start time stored in config is also according to offset
                calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
                calendar.set(Calendar.MINUTE, time.getMinute());
                calendar.set(Calendar.SECOND, time.getSecond());
            }
        } catch (final JAXBException e) {
            getLogger().warn("Cleanup Time value cannot be fetched: " + e);
        }
        Date nextCleanupDate = new Date(calendar.getTimeInMillis() - offSet);
        final Date systemTime = new Date();
        // The check uses the real system clock, because the Timer fires on system time and not on
        // the reference date.
        if (systemTime.after(nextCleanupDate)) {
            // too late for today
            getLogger().info("cleanup time for today is in the past. delaying until tomorrow.");
            calendar.add(Calendar.DATE, 1);
        }
        nextCleanupDate = new Date(calendar.getTimeInMillis() - offSet);
        getLogger().info("next cleanup scheduled for " + nextCleanupDate + " (system time).");
        // A fresh task is created each time, because a TimerTask can be scheduled only once.
        _task = new CleanupTask();
        _timer.schedule(_task, nextCleanupDate);
    }

    //---- END: Helpers: --------------------------------

    @Override
    public void shutdown() {
        // The listener is removed first, so that onChange cannot schedule onto the timer after it
        // has been cancelled.
        referenceDateTask.removeReferenceDateListener(this);
        if (_task != null) {
            _task.cancel();
        }
        // Stops the timer thread. A run that is already executing is allowed to finish.
        _timer.cancel();
        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
    }

    //---- BEGIN: IServiceProvider: ---------------------

    public void onApplicationEvent(final ApplicationEvent event) {
        // Events for other service levels are ignored, so every subclass reacts only at its own
        // level.
        if (event instanceof StartupService) {
            final StartupService startupService = (StartupService) event;
            if (getServiceLevel() == startupService.getServiceLevel()) {
                start();
            }
        } else if (event instanceof ShutdownService) {
            final ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                shutdown();
            }
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        // The level is looked up by the concrete subclass, not by CleanupThread.
        return ServiceLevel.getServiceLevel(this.getClass());
    }

    //---- END: IServiceProvider: -----------------------

    protected IMessengerConfig getMessengerConfig() {
        return _messengerConfig;
    }

    protected IReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }

}
