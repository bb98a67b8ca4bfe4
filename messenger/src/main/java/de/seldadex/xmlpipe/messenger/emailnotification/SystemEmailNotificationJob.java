/*
 * Quartz job that runs on each trigger firing. It looks up the SystemEmailNotification bean in the
 * scheduler context and the email limit in its job data, then calls sendEmails with them. If
 * either is absent, it does nothing, and scheduler errors are logged rather than thrown.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

public class SystemEmailNotificationJob
        implements
        Job
{
    // Log for the email notification
    private static Log LOG = LogFactory.getFactory().getInstance( "Messenger.SystemEmailNotificationJob" );

    @Override
    public void execute( JobExecutionContext context )
            throws JobExecutionException
    {
        try {
            SystemEmailNotification systemEmailNotification = (SystemEmailNotification) context
                            .getScheduler().getContext().get( SystemEmailNotification.BEAN_NAME );

            Integer emailMaxCount = (Integer) context.getJobDetail().getJobDataMap().get( EmailNotificationScheduler.QUARTZ_PARAM_EMAIL_MAX_COUNT );

            if( (systemEmailNotification != null) && (emailMaxCount != null) ) {
                systemEmailNotification.sendEmails( emailMaxCount );
            }
        }
        catch( SchedulerException e ) {
            LOG.error( e );
        }

        // This line runs even after a scheduler error, since that error is caught above.
        LOG.trace( "Next execution time: " + context.getNextFireTime() );
    }

}
