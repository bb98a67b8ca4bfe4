/*
 * A Quartz job that periodically flushes queued email notifications. It reads the
 * EMailNotification instance from the scheduler context under its bean name and the grouping limit
 * from the job data under 'EmailMaxCount'. It calls sendEMails only when both are present and logs
 * scheduler errors without rethrowing.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * Quartz never runs two instances of this job detail at once, so flushes do not overlap.
 */
@DisallowConcurrentExecution
public class EMailNotificationJob implements Job {

	private static final Log LOG = LogFactory.getFactory().getInstance("Messenger.EMailNotificationJob");

	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		try {
			EMailNotification emailNotification = (EMailNotification) context.getScheduler().getContext().get(EMailNotification.BEAN_NAME);
			Integer emailMaxCount = (Integer) context.getJobDetail().getJobDataMap().get("EmailMaxCount");
			if (emailNotification != null && emailMaxCount != null) {
				emailNotification.sendEMails(emailMaxCount.intValue());
			}
		} catch (SchedulerException e) {
			LOG.error(e);
		}
		LOG.trace("Next execution time: " + context.getNextFireTime());
	}
}
