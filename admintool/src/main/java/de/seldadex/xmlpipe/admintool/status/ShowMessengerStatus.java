/*
 * Builds a snapshot of the messenger's runtime state into a MessengerStatusForm and forwards to
 * the "all" view. The collaborators are injected through the setters before execute runs. execute
 * reads each one and turns thread liveness into message keys through the two getThreadStatus
 * overloads. Where a queue, the reference date task or the database pool is unavailable, it puts
 * -1 or fixed defaults in the form. Finally it gives each listed event entry the event message
 * resources and locale it needs for display.
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.ClusterInfo;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.AddOn;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.messenger.InboundMessageQueue;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.OutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.registry.ProfileUpdateThread;
import de.seldadex.xmlpipe.updater.IPatchDownloadThread;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ShowMessengerStatus extends XmlPipeAction
{
	/**
	 * Caps how many event log entries are loaded for the page; the form also gets the full log
	 * size, so the view can tell when entries were left out.
	 */
	public static final int DEFAULT_EVENT_SIZE_50 = 50;
	private MailListener _mailListener;
	private InboundMessageQueue _inboundQueue;
	private OutboundMessageQueue _outboundQueue;
	private ProfileUpdateThread _profileUpdate;
	private ReferenceDateTask _referenceDate;
	private IActivationControl _activationControl;
	private IClusterControl _clusterControl;
	private IEventLogDAO _eventLogDAO;
	private IPatchDownloadThread _patchDownloadThread;
	private IDistributionConfigFinder _distributionConfigFinder;
	private IActivationProvider activationProvider;

	@Override
	public ActionForward execute(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest request,
			final HttpServletResponse response) throws Exception
	{
		// The base action runs first; _messages_for_jsp_pmr and _events used below are inherited
		// from it.
		super.execute(mapping, actionForm, request, response);
		final MessengerStatusForm form = (MessengerStatusForm) actionForm;
		form.setMailListenerStatus(this.getMessage(_messages_for_jsp_pmr, getThreadStatus(_mailListener)));
		// The cleanup thread is always reported with the "alive" key; no thread is inspected for
		// it.
		form.setCleanupThreadStatus(this.getMessage(_messages_for_jsp_pmr, "messengerStatus.alive"));
		form.setInboundMessageQueueStatus(this.getMessage(_messages_for_jsp_pmr, getThreadStatus(_inboundQueue)));
		// Unlike the other three, the outbound queue is checked inline and passed to the boolean
		// overload, which yields the same three keys as the Thread overload.
		form.setOutboundMessageQueueStatus(this.getMessage(_messages_for_jsp_pmr, _outboundQueue == null
				? "messengerStatus.notInitialized" : ShowMessengerStatus.getThreadStatus(_outboundQueue.isAlive())));
		form.setProfileUpdateThreadStatus(this.getMessage(_messages_for_jsp_pmr, getThreadStatus(_profileUpdate)));
		// The cluster, activation, patch, event log and add-on collaborators are dereferenced
		// without null checks, so their setters must have been called before execute.
		form.setConfigNames(this.convertConfigNames());
		form.setInClusterMode(_clusterControl.isClusterEnabled());
		// Cluster details are fetched only in cluster mode; otherwise the form's cluster info is
		// not set here.
		if (_clusterControl.isClusterEnabled())
		{
			final List<ClusterInfo> cluster = _clusterControl.getClusterInfo();
			form.setClusterInfo(cluster);
		}
		form.setActivation(_activationControl.isActive());
		form.setDaysLeft(activationProvider.getDaysLeft());
		form.setGracePeriod(activationProvider.calculateGracePeriod());

		form.setPatchAvailable(_patchDownloadThread.isPatchAvailable());

		// The release notes URL is set only when a patch is available, so the view should read it
		// only in that case.
		if (_patchDownloadThread.isPatchAvailable())
		{
			final String releaseNotesURL = _patchDownloadThread.getPatchNotesURI();
			form.setReleaseNotesURL(releaseNotesURL);
		}

		if (_inboundQueue != null)
		{
			form.setInboundMessageQueueThreadCount(_inboundQueue.getThreadCount());
			form.setInboundMessageQueueMessageCount(_inboundQueue.getTotalMessageCount());
		}
		else
		{
			// -1 marks a queue that was never injected, so the view can tell it apart from a real
			// count of zero.
			form.setInboundMessageQueueThreadCount(-1);
			form.setInboundMessageQueueMessageCount(-1);
		}
		if (_outboundQueue != null)
		{
			form.setOutboundMessageQueueThreadCount(_outboundQueue.getThreadCount());
			form.setOutboundMessageQueueMessageCount(_outboundQueue.getTotalMessageCount());
		}
		else
		{
			form.setOutboundMessageQueueThreadCount(-1);
			form.setOutboundMessageQueueMessageCount(-1);
		}
		form.setUsedMemory(Messenger.getUsedMemory());
		// Uptime is treated as milliseconds and split into whole days, hours and minutes, and
		// leftover seconds are dropped. For example, 90,061,000 gives 1 day, leaving 3,661,000;
		// that gives 1 hour, leaving 61,000; that gives 1 minute.
		long uptime = Messenger.getUptime();
		final long days = uptime / (1000L * 60L * 60L * 24L);
		uptime = uptime - days * (1000L * 60L * 60L * 24L);
		final long hours = uptime / (1000L * 60L * 60L);
		uptime = uptime - hours * (1000L * 60L * 60L);
		final long mins = uptime / (1000L * 60L);
		form.setUptimeDays(days);
		form.setUptimeHours(hours);
		form.setUptimeMinutes(mins);
		if (_referenceDate != null)
		{
			// The reference time is the local clock shifted by the task's offset. Without a task,
			// the plain local clock is used with offset 0 and a fixed text instead of a server
			// name.
			form.setReferenceDate(new Date(System.currentTimeMillis() + _referenceDate.getOffset()));
			form.setReferenceDateOffset(_referenceDate.getOffset());
			form.setReferenceNtpServer(_referenceDate.getUsedNtpServer());
		}
		else
		{
			form.setReferenceDate(new Date(System.currentTimeMillis()));
			form.setReferenceDateOffset(0L);
			form.setReferenceNtpServer("No ntp server available.");
		}
		form.setEvents(_eventLogDAO.getAllEntriesLimited(DEFAULT_EVENT_SIZE_50));
		form.setEventsSize(_eventLogDAO.getSize());
		try
		{
			// The "alive" status is written before the pool is queried. If any pool call throws
			// SQLException, the catch block overwrites the status with the error key and every
			// count with -1, so no partial counts remain.
			form.setDbConnectionStatus(this.getMessage(_messages_for_jsp_pmr, "messengerStatus.alive"));
			form.setDbNumConnections(ConnectionPool.getNumConnections());
			form.setDbNumIdleConnections(ConnectionPool.getNumIdleConnections());
			form.setDbNumBusyConnections(ConnectionPool.getNumBusyConnections());
			form.setDbNumOrphanedConnections(ConnectionPool.getNumUnclosedOrphanedConnections());
		}
		catch (final SQLException sqle)
		{
			form.setDbConnectionStatus(this.getMessage(_messages_for_jsp_pmr, "messengerStatus.error"));
			form.setDbNumConnections(-1);
			form.setDbNumIdleConnections(-1);
			form.setDbNumBusyConnections(-1);
			form.setDbNumOrphanedConnections(-1);
		}
		final Locale locale = this.getLocale();
		final MessageResources mr = _events;
		// These are the entries set on the form above; each needs the message resources and locale
		// to render its text.
		for (final EventLogEntry event : form.getEvents())
		{
			event.setPmrAndLocale(mr, locale);
		}
		return mapping.findForward("all");
	}

	// Anzeigenamen der installierten AddOns, bei SNAPSHOT-Versionen mit Builddatum
	private List<ConfigName> convertConfigNames()
	{
		final List<AddOn> installedAddOns = _distributionConfigFinder.getAddOns();
		final List<ConfigName> configs = new ArrayList<ConfigName>();
		for (final AddOn addOn : installedAddOns)
		{
			// Versions containing "SNAPSHOT" also show the build date. For example, name "Foo" and
			// version "1.2-SNAPSHOT" give " Foo (1.2-SNAPSHOT / Build: <builddate>) ". Both
			// formats keep a leading and a trailing space.
			if (addOn.getVersion().contains("SNAPSHOT"))
			{
				configs.add(new ConfigName(String.format(" %s (%s / Build: %s) ", addOn.getName(), addOn.getVersion(),
						addOn.getBuilddate())));
			}
			else
			{
				configs.add(new ConfigName(String.format(" %s (%s) ", addOn.getName(), addOn.getVersion())));
			}
		}
		return configs;
	}

	/**
	 * A null thread means the component was never injected; otherwise the result depends only on
	 * whether the thread is still alive.
	 */
	private static String getThreadStatus(final Thread thread)
	{
		if (thread == null)
		{
			return "messengerStatus.notInitialized";
		}
		else
		{
			return getThreadStatus(thread.isAlive());
		}
	}

	/**
	 * Returns message keys, not display text; callers resolve them through getMessage.
	 */
	private static String getThreadStatus(final boolean isAlive)
	{
		if (isAlive)
		{
			return "messengerStatus.alive";
		}
		else
		{
			return "messengerStatus.error";
		}
	}

	/**
	 * The setters are the only way the collaborators are supplied; the action creates none of them
	 * itself.
	 */
	public void setInboundQueue(final InboundMessageQueue inboundQueue)
	{
		_inboundQueue = inboundQueue;
	}

	public void setMailListener(final MailListener mailListener)
	{
		_mailListener = mailListener;
	}

	public void setOutboundQueue(final OutboundMessageQueue outboundQueue)
	{
		_outboundQueue = outboundQueue;
	}

	public void setProfileUpdate(final ProfileUpdateThread profileUpdate)
	{
		_profileUpdate = profileUpdate;
	}

	public void setReferenceDate(final ReferenceDateTask referenceDate)
	{
		_referenceDate = referenceDate;
	}

	public void setActivationControl(final IActivationControl activationControl)
	{
		_activationControl = activationControl;
	}

	public void setClusterControl(final IClusterControl clusterControl)
	{
		_clusterControl = clusterControl;
	}

	public void setEventLogDAO(final IEventLogDAO eventLogDAO)
	{
		_eventLogDAO = eventLogDAO;
	}

	public void setPatchDownloadThread(final IPatchDownloadThread patchDownloadThread)
	{
		_patchDownloadThread = patchDownloadThread;
	}

	public void setDistributionConfigFinder(final IDistributionConfigFinder distributionConfigFinder)
	{
		_distributionConfigFinder = distributionConfigFinder;
	}

	/**
	 * The provider supplies the days left and the grace period shown next to the activation flag.
	 */
	public void setActivationProvider(final IActivationProvider activationProvider)
	{
		this.activationProvider = activationProvider;
	}
}
