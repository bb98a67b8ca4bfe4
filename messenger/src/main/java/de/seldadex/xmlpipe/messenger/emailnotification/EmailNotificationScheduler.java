/*
 * Schedules Quartz cron jobs that periodically drive the messaging and system email notifications.
 * It creates one pair of jobs per configured send setting, or a single default pair when none is
 * configured. startQuartz reads the settings and calls createCronJobFor for each job, which builds
 * the job detail with the email limit, attaches a cron trigger and records the trigger and job
 * keys in quartzJobs. stopQuartz removes the recorded keys, and a configuration reload runs stop,
 * then start. All three entry points lock on the quartzJobs map, so starts, stops and reloads do
 * not overlap.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.config.EMailSendSetting;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.ReloadConfiguration;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.context.ApplicationListener;

/**
 * Manages the periodic sendings of email notification.
 */
public class EmailNotificationScheduler
        implements
        ApplicationListener<ReloadConfiguration>
{
    /**
     * Quartz cron with a leading seconds field: fires at second 0 and every 5 seconds after it. It
     * is used only when the configuration lists no send settings.
     */
    private static final String      DEFAULT_CRON_EXPRESSION   = "0/5 * * * * ?";
    /**
     * With a limit of 1, system notifications go out as one email per notification, since
     * SystemEmailNotification groups them only from 2 upward.
     */
    private static final int         DEFAULT_EMAIL_MAX_COUNT   = 1;
    private static final EMailSendSetting DEFAULT_EMAIL_SEND_SETTING = new EMailSendSetting( DEFAULT_CRON_EXPRESSION,
                                                                                                    DEFAULT_EMAIL_MAX_COUNT );

    /**
     * Job data key under which each job detail carries its send setting's email limit.
     * SystemEmailNotificationJob reads the value back through the same constant.
     */
    protected static final String    QUARTZ_PARAM_EMAIL_MAX_COUNT = "EmailMaxCount";

    private static Log               LOG                                 = LogFactory.getFactory()
                                                                                           .getInstance(
                                                                                                         "Messenger.EmailNotificationScheduler" );

    private final Scheduler          scheduler;

    private final MessengerConfig    messengerConfig;

    /**
     * The quartz jobs/triggers the instance have created on <code>startQuartz()</code>.<br>
     * Used for deleting them on <code>stopQuartz()</code>.
     */
    private final Map<TriggerKey, JobKey> quartzJobs;

    private final EMailNotification  messagingEmailNotification;

    private final SystemEmailNotification systemEmailNotification;

    /**
     * Constructor.
     */
    public EmailNotificationScheduler( final Scheduler scheduler,
                                       final MessengerConfig messengerConfig,
                                       final EMailNotification messagingEmailNotification,
                                       final SystemEmailNotification systemEmailNotification )
            throws SchedulerException
    {
        this.scheduler = scheduler;
        this.messengerConfig = messengerConfig;
        this.quartzJobs = new HashMap<>();
        this.messagingEmailNotification = messagingEmailNotification;
        this.systemEmailNotification = systemEmailNotification;
    }

    /**
     * Spring calls this for initialization of the singleton instance.
     */
    @PostConstruct
    public void startQuartz()
    {
        // Holds the map's lock for the whole start, so stopQuartz or a reload cannot run while
        // jobs are being added.
        synchronized( quartzJobs ) {
            EMailSendSetting emailSendSetting;

            try {
                // Works on a copy of the configured settings. Reading them may throw
                // JAXBException, which is handled below.
                List<EMailSendSetting> emailSendSettings = new ArrayList<>( messengerConfig.getEMailSendSettings() );
                if( emailSendSettings.isEmpty() ) {
                    // Add a cron job for the message email notification
                    createCronJobFor( "MessagingEmailNotification", "_default", messagingEmailNotification, EMailNotificationJob.class,
                            DEFAULT_EMAIL_SEND_SETTING );

                    // Add a cron job for the system email notification
                    createCronJobFor( "SystemEmailNotification", "_default", systemEmailNotification, SystemEmailNotificationJob.class,
                            DEFAULT_EMAIL_SEND_SETTING );
                } else {
                    // The index becomes the name suffix. For example, the second setting gives the
                    // jobs "MessagingEmailNotificationJob_1" and "SystemEmailNotificationJob_1".
                    for( int i = 0; i < emailSendSettings.size(); i++ ) {
                        emailSendSetting = emailSendSettings.get( i );

                        // Add cron jobs for the message email notifications
                        createCronJobFor( "MessagingEmailNotification", "_" + i, messagingEmailNotification,
                                EMailNotificationJob.class, emailSendSetting );

                        // Add cron jobs for the system email notifications
                        createCronJobFor( "SystemEmailNotification", "_" + i, systemEmailNotification,
                                SystemEmailNotificationJob.class, emailSendSetting );
                    }
                }
            }
            catch( JAXBException e ) {
                // A configuration read failure is only logged, not rethrown, and this start then
                // adds no jobs.
                LOG.fatal( "Could not read messenger.xml: ", e );
            }
        }
    }

    /**
     * Builds and registers one job with its trigger. Any failure, including an invalid cron
     * expression, is logged here and does not stop the caller from adding the remaining jobs.
     */
    private void createCronJobFor( final String namePrefix,
                                   final String nameSuffix,
                                   final INotificationService notificationService,
                                   final Class<? extends Job> jobClass,
                                   final EMailSendSetting emailSendSetting )
    {
        // Names are prefix + "Job"/"WorkCronTrigger" + suffix. A job or trigger with the same
        // key that is already in the scheduler is replaced.
        JobKey jobKey = new JobKey( namePrefix + "Job" + nameSuffix );
        TriggerKey triggerKey = new TriggerKey( namePrefix + "WorkCronTrigger" + nameSuffix );
        JobDetail jobDetail = null;

        try {
            // The job detail is built before the trigger, so a bad cron expression reaches the
            // catch with jobDetail set and its job name is logged.
            jobDetail = JobBuilder
                    .newJob( jobClass )
                    .withIdentity( jobKey )
                    // add job data
                    .usingJobData( QUARTZ_PARAM_EMAIL_MAX_COUNT, emailSendSetting.getEmailMaxCount() )
                    // build job detail
                    .build();

            // The expression is not validated up front. A parse error is thrown by this builder
            // and handled in the catch below.
            CronTrigger cronTrigger = TriggerBuilder
                    .newTrigger()
                    .withIdentity( triggerKey )
                    .withSchedule( CronScheduleBuilder.cronScheduleNonvalidatedExpression( emailSendSetting.getCronExpression() ) )
                    .startNow()
                    .build();

            // With the replace flag set to true, Quartz overwrites an existing job of the same key
            // instead of failing. A repeated start with unchanged names therefore does not error.
            scheduler.scheduleJob( jobDetail, Collections.singleton( cronTrigger ), true );

            // Save it to remove the quartz jobs on stop of component.
            quartzJobs.put( triggerKey, jobKey );

            LOG.debug( "Added cron job '" + jobKey.getName() + "' with expression '" + emailSendSetting.getCronExpression() + "'." );
            LOG.debug( "Next execution time: " + cronTrigger.getNextFireTime() );
        }
        catch( Exception e ) {
            // Tries to remove a job that may have been stored before the failure. Errors during
            // this cleanup are ignored.
            if( jobDetail != null ) {
                try {
                    scheduler.deleteJob( jobKey );
                }
                catch( Exception e2 ) {
                    // nothing
                }

                LOG.error( "Could not add cron job '" + jobDetail.getKey().getName() + "' " + "with expression '"
                        + emailSendSetting.getCronExpression() + "': " + e.toString() );
            } else {
                LOG.error( "Could not add cron job with expression '" + emailSendSetting.getCronExpression() + "': " + e.toString() );
            }
        }
    }

    /**
     * Spring calls this on destruction of the singleton instance.
     */
    @PreDestroy
    public void stopQuartz()
    {
        // Only the keys recorded by this instance are removed; other jobs in the scheduler are
        // left alone.
        synchronized( quartzJobs ) {
            for( Map.Entry<TriggerKey, JobKey> triggerWithJob: quartzJobs.entrySet() ) {
                TriggerKey quartzTrigger = triggerWithJob.getKey();
                try {
                    // Unschedule and delete are tried separately. A failure on the trigger still
                    // lets the job deletion run, and one entry's failure does not stop the loop.
                    scheduler.unscheduleJob( quartzTrigger );
                    LOG.debug( "Deleted quartz Trigger '" + quartzTrigger.getName() + "'." );
                }
                catch( SchedulerException e ) {
                    LOG.fatal( "Could not delete quartz trigger '" + quartzTrigger + "': " + e.toString() );
                }
                JobKey quartzJob = triggerWithJob.getValue();
                try {
                    scheduler.deleteJob( quartzJob );
                    LOG.debug( "Deleted quartz job '" + quartzJob.getName() + "'." );
                }
                catch( SchedulerException e ) {
                    LOG.fatal( "Could not delete quartz job '" + quartzJob.getName() + "': " + e.toString() );
                }
            }

            // The map is cleared even when some deletions failed, so the next start records a
            // fresh set.
            quartzJobs.clear();
        }
    }

    /**
     * Java monitors are reentrant, so the synchronized blocks in stopQuartz and startQuartz
     * re-enter the lock already held here.
     */
    @Override
    public void onApplicationEvent( final ReloadConfiguration reloadConfig )
    {
        // Stop runs before start, so jobs of settings that no longer exist do not stay scheduled.
        // Both run under one lock, so a concurrent reload cannot interleave its stop and start.
        synchronized( quartzJobs ) {
            stopQuartz();
            startQuartz();
        }
    }
}
