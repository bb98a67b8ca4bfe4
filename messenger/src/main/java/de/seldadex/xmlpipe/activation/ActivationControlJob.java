package de.seldadex.xmlpipe.activation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * Quartz job that runs the daily activation check.
 */
public class ActivationControlJob implements Job {

	private static final Log LOG =
			LogFactory.getFactory().getInstance("Messenger.ActivationControlJob");

	/**
	 * Implements the job interface, that is called by the Quartz scheduler
	 *
	 * @param context quartz job context
	 * @throws JobExecutionException indicates error during job execution
	 */
	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {

		try {
			// get the activation control from the scheduler context
			ActivationControl activationControl = (ActivationControl) context.getScheduler().getContext()
					.get(ActivationControl.BEAN_NAME);
			// A null result means no control is registered under BEAN_NAME, and the run does
			// nothing.
			if (activationControl != null) {
				// Re-arms the check first, so each daily run may start a download again.
				activationControl.enableCheckForLicenseUpdates();
				activationControl.updateActivationState();
			}
		} catch (SchedulerException e) {
			// scheduler exceptions are only logged
			LOG.error(e);
		}
		LOG.trace("Next execution time: " + context.getNextFireTime());
	}

}
