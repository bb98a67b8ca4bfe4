/*
 * Registers a daily Quartz job that runs ActivationControlJob and removes it on shutdown.
 * startQuartz runs after construction and schedules the job under a fixed job key and trigger key.
 * stopQuartz runs before destruction and removes both by those same keys.
 */
package de.seldadex.xmlpipe.activation;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Builds and handles scheduler jobs
 */
public class ActivationControlScheduler {

	private static final Log LOG =
			LogFactory.getFactory().getInstance("Messenger.ActivationControlScheduler");
	private static final JobKey QUARTZ_JOB_NAME = new JobKey("ActivationControlJob");
	private static final TriggerKey QUARTZ_TRIGGER_NAME = new TriggerKey("ActivationControlkCronTrigger");

	private final Scheduler scheduler;

	public ActivationControlScheduler(
			final Scheduler scheduler
	) {
		Objects.requireNonNull(scheduler, "ActivationControlScheduler: Scheduler is required.");

		this.scheduler = scheduler;
	}

	/**
	 * Builds the scheduler job and sets up a cron trigger for it.
	 */
	@PostConstruct
	public void startQuartz() {

		// The current time of day becomes the daily fire time, so the job fires once a day at the
		// hour, minute and second this bean was set up. A start at 14:05:30 gives the expression
		// "30 5 14 * * ? *".
		GregorianCalendar gregorianCalendar = new GregorianCalendar();

		final int seconds = gregorianCalendar.get(Calendar.SECOND);
		final int minutes = gregorianCalendar.get(Calendar.MINUTE);
		final int hours = gregorianCalendar.get(Calendar.HOUR_OF_DAY);

		// sec min hour day month weekday year
		final String cronExpression = seconds + " " + minutes + " " + hours + " * * ? *"; // every day

		// Declared outside the try so the failure handler can tell whether a job was built before
		// scheduling failed.
		JobDetail activationJob = null;

		try {
			activationJob = JobBuilder.newJob(ActivationControlJob.class)
					.withIdentity(QUARTZ_JOB_NAME)
					.build();

			final CronTrigger cronTrigger = (CronTrigger) TriggerBuilder.newTrigger()
					.withIdentity(QUARTZ_TRIGGER_NAME)
					.forJob(activationJob)
					.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression))
					.build();

			scheduler.scheduleJob(activationJob, cronTrigger);

			LOG.debug("Added default cron job '" + QUARTZ_JOB_NAME + "' with expression '" + cronExpression + "'.");
			final Date nextFireTime = cronTrigger.getNextFireTime();
			LOG.debug("Next execution time: " + nextFireTime);
		} catch (Exception e) {
			// remove the job if scheduling failed
			if(activationJob != null) {
				try {
					// Removes a job Quartz may already have stored before the failure; errors from
					// this cleanup are ignored.
					scheduler.deleteJob(QUARTZ_JOB_NAME);
				} catch (Exception ignored) {
				}
			}
			LOG.error("Could not add default cron job '" + QUARTZ_JOB_NAME + "' with expression '" + cronExpression + "': " + e.toString());
		}
	}

	@PreDestroy
	public void stopQuartz() {
		// The trigger and the job are removed in separate try blocks, so a failure on one still
		// lets the other be attempted.
		try {
			scheduler.unscheduleJob(QUARTZ_TRIGGER_NAME);
			LOG.debug("Deleted quartz trigger '" + QUARTZ_TRIGGER_NAME.getName() + "'.");
		} catch (SchedulerException e) {
			LOG.error("Could not delete quartz trigger '" + QUARTZ_TRIGGER_NAME.getName() + "': " + e.toString());
		}
		try {
			scheduler.deleteJob(QUARTZ_JOB_NAME);
			LOG.debug("Deleted quartz job '" + QUARTZ_JOB_NAME.getName() + "'.");
		} catch (SchedulerException e) {
			LOG.error("Could not delete quartz job '" + QUARTZ_JOB_NAME.getName() + "': " + e.toString());
		}
	}
}
