/*
 * Pings partners on a timer and publishes the latest result for each sender, receiver and route
 * over JMX. run registers the MBean, builds a GenericAdapter linked to a local messenger, then
 * loops: it reads the enabled flag and interval from the messenger config, calls pingAllPartners
 * and sleeps, and an interrupt from wakeUpPingAll or shutdown ends the sleep early. Successfully
 * sent pings wait in _workMap under their ping message id until receiveAcknowledgement finds a
 * matching reference id, fills in the reply details and moves the result into _pingResults and the
 * JMX table. _syncObject guards both maps, while the table is also locked on its own monitor while
 * a row is replaced.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PingAllThread extends Thread
	implements ISpecificAdapter, PingAllThreadMBean
{
	public final static String PINGALL_ADAPTER_ID = "PingAll";

	/**
	 * pingAllPartners pings an agreement only when its communication packaging id is one of these
	 * two; any other packaging is skipped without a log entry.
	 */
	private static final List<String> SUPPORTED_PACKAGES = List.of("EbXml20", "AS4");

	private static final String MESSENGER_ADDRESS = "localhost";

	private static final int MESSENGER_PORT = 8080;

	private static final String MESSENGER_PATH = "/pontonxp/AdapterService";

	/**
	 * run registers this object under this name in the platform MBean server, and a failed
	 * registration ends run before any ping is sent.
	 */
	private static final String MBEAN_NAME = "de.callalor:type=CallalorXP,name=PingAll";

	/**
	 * Joins sender id, receiver id and URL type into one _pingResults key, so each sender,
	 * receiver and route keeps a single latest result.
	 */
	private static final String SEPARATOR = "_#$%&_";

	private static Log _log = LogFactory.getFactory().getInstance("Messenger.PingAllThread");

	private static TabularData _pingResultsTabularData;

	/**
	 * Each row has ten items and the table is indexed by SenderId, ReceiverId and URLType, so
	 * there is at most one row per sender, receiver and route.
	 */
	static
	{
		CompositeType pingResultCompositeType = null;
		TabularType pingResultsTabularType = null;
		try
		{
			String typeName = "PingResultCompositeType";
			String description = "Ping Result";
			String[] itemNames =
				new String[] {"SenderId", "ReceiverId", "URLType", "PingMessageId", "ReplyMessageId",
					"PingTime", "ReplyTime", "Duration", "Description", "Error"};
			String[] itemDescriptions =
				new String[] {"Sender Internal Id", "Receiver Internal Id",
					"Transport URL Type (primary or fallback)", "EbXML Ping Message Id",
					"EbXML Reply Message Id", "Creation Time of EbXML Ping",
					"Creation Time of EbXML Reply",
					"Milliseconds between Creation Time of EbXML Ping and Creation Time of EbXML Reply",
					"Reply Text", "Is the EbXML Reply an Error Message"};
			OpenType[] itemTypes =
				new OpenType[] {SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
					SimpleType.STRING, SimpleType.STRING, SimpleType.DATE, SimpleType.DATE,
					SimpleType.INTEGER, SimpleType.STRING, SimpleType.BOOLEAN};
			pingResultCompositeType = new CompositeType(typeName, description, itemNames,
				itemDescriptions, itemTypes);

			String tabularTypeName = "PingResultsTabularType";
			String tabularTymeDescription = "Ping Results";
			String[] indexNames = new String[] {"SenderId", "ReceiverId", "URLType"};
			pingResultsTabularType = new TabularType(tabularTypeName, tabularTymeDescription,
				pingResultCompositeType, indexNames);
		}
		catch (OpenDataException e)
		{
			_log.fatal("Could not initialize JMX types.", e);
		}

		// When building the open types threw, the table field is set to null.
		if (pingResultsTabularType != null)
		{
			_pingResultsTabularData = new TabularDataSupport(pingResultsTabularType);
		}
		else
		{
			_pingResultsTabularData = null;
		}
	}

	private final IServerConfigBean _serverConfig;

	private final IMessengerConfig _messengerConfig;

	private final IReferenceDateTask referenceDateTask;

	private final IAgreements _agreements;


	private GenericAdapter _genericAdapter;

	/**
	 * run sets this to true and shutdown sets it to false; shutdown also interrupts the thread, so
	 * the loop checks the flag again without waiting out the full interval.
	 */
	private boolean _keepRunning;

	private final Object _syncObject = new Object();

	/**
	 * Holds finished results by composite key; at the end of each round pingAllPartners removes
	 * any key that round did not produce, and removes its table row too.
	 */
	private final Map<String, PingResult> _pingResults = new HashMap<>();

	/**
	 * Holds pings that were sent successfully and still wait for an acknowledgement, keyed by ping
	 * message id; each round clears it, so a late reply to a dropped ping finds nothing.
	 */
	private final Map<String, PingResult> _workMap = new HashMap<>();

	/**
	 * Counts sent pings without a recorded result. It is incremented in sendPing for every result
	 * and decremented when a reply arrives, a send fails or an unanswered ping is dropped.
	 */
	private final AtomicInteger _pingCounter = new AtomicInteger();

	private final AtomicBoolean _enabled = new AtomicBoolean();

	/**
	 * Stored in milliseconds by run; getInterval turns it back into minutes.
	 */
	private final AtomicInteger _interval = new AtomicInteger();

	public PingAllThread(IServerConfigBean serverConfig, IMessengerConfig messengerConfig,
		IReferenceDateTask referenceDateTask, IAgreements agreements)
	{
		_serverConfig = serverConfig;
		_messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
		_agreements = agreements;
	}

	/**
	 * Writes the message document to memory and parses it as an acknowledgement; a write or parse
	 * failure goes to the catch block in receiveAcknowledgement, which records an error result.
	 */
	private XpAcknowledgment readAckXml(BackEndMessage beMessage)
		throws BackEndMessageException, JAXBException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		beMessage.writeMessageDocumentTo(out);
		return new XpAcknowledgment(out.toByteArray());
	}

	@Override
	public int getInterval()
	{
		// Integer division into minutes, e.g. 1,800,000 ms gives 30.
		return _interval.get() / 60000;
	}

	@Override
	public boolean isEnabled()
	{
		return _enabled.get();
	}

	@Override
	public TabularData getPingResultsData()
	{
		return _pingResultsTabularData;
	}

	@Override
	public int getPendingPings()
	{
		return _pingCounter.get();
	}

	@Override
	public void wakeUpPingAll()
	{
		// The interrupt ends the current sleep in run, so the next round starts at once if
		// ping-all is enabled.
		interrupt();
	}

	/**
	 * The existing row with the same index is removed before the put, because
	 * TabularDataSupport.put rejects a row whose index is already present.
	 */
	private void updatePingResultData(PingResult pingResult)
		throws OpenDataException
	{
		synchronized (_pingResultsTabularData)
		{
			Map<String, Object> items = new HashMap<>();
			items.put("SenderId", pingResult.getSenderId());
			items.put("ReceiverId", pingResult.getReceiverId());
			items.put("URLType", pingResult.getUrlType());
			items.put("PingMessageId", pingResult.getPingMessageId());
			items.put("ReplyMessageId", pingResult.getReplyMessageId());
			items.put("PingTime", pingResult.getPingTime());
			items.put("ReplyTime", pingResult.getReplyTime());
			items.put("Duration", pingResult.getDuration());
			items.put("Description", pingResult.getDescription());
			items.put("Error", pingResult.isError());

			CompositeData pingResultData =
				new CompositeDataSupport(_pingResultsTabularData.getTabularType().getRowType(),
					items);

			removePingResultData(pingResult.getSenderId(), pingResult.getReceiverId(),
				pingResult.getUrlType());

			_pingResultsTabularData.put(pingResultData);
		}
	}

	private void removePingResultData(String senderId, String receiverId, String urlType)
	{
		_pingResultsTabularData.remove(new String[] {senderId, receiverId, urlType});
	}

	@Override
	public MessageResult receiveAcknowledgement(BackEndMessage message)
	{
		String senderId = message.getSenderOrganisationText();
		_log.info("Receiving acknowledgment from: '" + senderId + "' for message: '"
			+ message.getReferenceId() + "'");



		PingResult pingResult;
		synchronized (_syncObject)
		{
			// Only the lookup holds the lock; the acknowledgement below is parsed without holding
			// _syncObject.
			pingResult = _workMap.get(message.getReferenceId());
		}

		// A reply whose reference id matches no pending ping, for example one from a round already
		// cleared, is still reported as received, but nothing is recorded.
		if (pingResult != null)
		{
			boolean reconstructed = true;
			try
			{
				XpAcknowledgment ack = readAckXml(message);

				Date replyTime = referenceDateTask.getReferenceDate();

				pingResult.setReplyTime(replyTime);
				Date pingTime = pingResult.getPingTime();
				if (pingTime != null)
				{
					// Duration in milliseconds, e.g. a ping at 10:00:00.000 and a reply at
					// 10:00:01.250 gives 1250.
					pingResult.setDuration((int) (replyTime.getTime() - pingTime.getTime()));
				}
				pingResult.setReplyMessageId(ack.getMessageId());

				List<de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results> resultList =
					ack.getResults();
				StringBuffer results = new StringBuffer();

				// Result descriptions are joined with newlines between them, with no trailing
				// newline.
				for (int i = 0; i < resultList.size(); i++)
				{
					de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results result =
						resultList.get(i);

					String resultDescription = result.getDescription();

					results.append(resultDescription);

					if (i < resultList.size() - 1)
					{
						results.append("\n");
					}
				}
				pingResult.setDescription(results.toString());
				String overallResult = ack.getOverallResult();
				// The ping counts as failed only when the overall result is exactly "Error".
				pingResult.setError("Error".equals(overallResult));
			} catch (Exception e)
			{
				_log.fatal("Could not reconstruct Acknowledgement: " + e.toString());

				pingResult.setDescription("Could not reconstruct result.");
				pingResult.setError(true);

				reconstructed = false;
			}

			synchronized (_syncObject)
			{
				// The two-argument remove succeeds only if the key still maps to this same object;
				// if a new round cleared _workMap in the meantime, the late result is dropped and
				// the counter, which that round already lowered, is not lowered again.
				if (_workMap.remove(message.getReferenceId(), pingResult))
				{
					_pingCounter.decrementAndGet();

					_pingResults.put(pingResult.getSenderId() + SEPARATOR
						+ pingResult.getReceiverId() + SEPARATOR + pingResult.getUrlType(), pingResult);

					try
					{
						updatePingResultData(pingResult);
					}
					catch (OpenDataException e)
					{
						_log.error("Could not update ping result data.", e);
					}
				}
			}

			// The failure result is stored above, but the caller is still told that the
			// acknowledgement could not be reconstructed.
			if (!reconstructed)
			{
				return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
			}
		}

		return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
	}

	/**
	 * Each round gathers eligible partner pairs, drops the pings still pending from the last
	 * round, sends new pings, records failed sends at once and finally removes results for keys
	 * this round did not produce.
	 */
	private void pingAllPartners()
		throws AdapterException
	{
		List<AgreementPartners> agreementPartnersList = new ArrayList<>();

		IAgreement[] agreements = _agreements.getAllAgreements();

		for (IAgreement agreement : agreements)
		{
			try
			{
				if (agreement.isPingAllEnabled())
				{
					ICppPartner sender = agreement.getFirstLocalPartner();
					// The sender is the first local partner; the communication, and with it the
					// packaging id, is looked up by the two partners' local ids.
					ICppPartner receiver = agreement.getRemoteOrSecondLocalPartner();

					ICommunication communication =
						agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());

					if (SUPPORTED_PACKAGES.contains(communication.getPackagingId()))
					{
						agreementPartnersList.add(new AgreementPartners(sender.getInternalId(),
							receiver.getInternalId()));
					}
				}
				else
				{
					_log.debug("Ping disabled for Partner Agreement");
				}
			} catch (Exception e)
			{
				// A failure on one agreement is logged and skipped, and the remaining agreements
				// are still checked.
				_log.error("Could not get agreement data.", e);
			}

		}

		synchronized (_syncObject)
		{
			// The count of still-pending pings is subtracted before the clear, so afterwards the
			// counter covers only this round's pings.
			_pingCounter.addAndGet(-_workMap.size());
			_workMap.clear();
		}

		List<String> newKeys = new ArrayList<String>();

		for (AgreementPartners agreementPartners : agreementPartnersList)
		{
			String senderId = agreementPartners.getLocalPartnerId();
			String receiverId = agreementPartners.getRemotePartnerId();

			// Per pair, the first result returned by sendPings is labelled "primary" and every
			// later one "fallback".
			AtomicInteger index = new AtomicInteger();

			List<MessageResult> msgResults = sendPing(senderId, receiverId);

			msgResults.forEach(msgResult ->
			{
				// The message time is read as epoch milliseconds written as a decimal string.
				Date pingTime = new Date(Long.parseLong(msgResult.getMessageTime()));

				String urlType = index.getAndIncrement() == 0 ? "primary" : "fallback";

				String key = senderId + SEPARATOR + receiverId + SEPARATOR + urlType;

				newKeys.add(key);

				PingResult pingResult = new PingResult();
				pingResult.setPingMessageId(msgResult.getMessageId());
				pingResult.setSenderId(senderId);
				pingResult.setReceiverId(receiverId);
				pingResult.setPingTime(pingTime);
				pingResult.setUrlType(urlType);

				// A failed send can never be answered, so it is recorded as an error at once, with
				// the time up to now as its duration, and the pending counter is lowered.
				if (!msgResult.equals(MessageResult.MSG_SUCCESSFULLY_SEND))
				{
					pingResult.setError(true);
					pingResult.setDescription(msgResult.getDescription());

					Date replyTime = referenceDateTask.getReferenceDate();

					pingResult.setReplyTime(replyTime);
					pingResult.setDuration((int) (replyTime.getTime() - pingTime.getTime()));

					synchronized (_syncObject)
					{
						_pingCounter.decrementAndGet();

						_pingResults.put(key, pingResult);

						try
						{
							updatePingResultData(pingResult);
						}
						catch (OpenDataException e)
						{
							_log.error("Could not update ping result data.", e);
						}
					}
					
				}
				else
				{
					synchronized (_syncObject)
					{
						_workMap.put(pingResult.getPingMessageId(), pingResult);
					}
				}
			});
		}

		// Results for pairs or routes not pinged this round are removed from both the map and the
		// table; a key pinged again keeps its old row until the new reply replaces it.
		synchronized (_syncObject)
		{
			Iterator<String> iterator = _pingResults.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();

				if (!newKeys.contains(key))
				{
					PingResult pingResult = _pingResults.get(key);

					removePingResultData(pingResult.getSenderId(), pingResult.getReceiverId(),
						pingResult.getUrlType());

					iterator.remove();
				}
			}
		}
	}

	/**
	 * Every returned result adds to the pending count, whether or not it was sent; pingAllPartners
	 * later lowers the count for failed sends.
	 */
	private List<MessageResult> sendPing(String senderId, String receiverId)
		throws AdapterException
	{
		_log.debug("Sending PING from '" + senderId + "' to '" + receiverId + "'");

		List<MessageResult> results = _genericAdapter.sendPings(senderId, receiverId);

		results.forEach(result ->
		{
			synchronized (_syncObject)
			{
				_pingCounter.getAndIncrement();
			}

			_log.debug("Sent PING from '" + senderId + "' to '" + receiverId + "' : '"
				+ result.getMessageId() + "'");
		});
		
		return results;
	}

	@Override
	public void run()
	{
		try
		{
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			ObjectName pingAllName = new ObjectName(MBEAN_NAME);
			mBeanServer.registerMBean(this, pingAllName);
		} catch (Exception e)
		{
			_log.error("Could not register MBean '" + MBEAN_NAME + "'.", e);
			return;
		}

		try
		{
			_genericAdapter = new GenericAdapter(getID());

			_genericAdapter.setEndAdapter(this);

			// The adapter always connects to the messenger at the fixed local address, port and
			// path above.
			_genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, MESSENGER_PORT,
				MESSENGER_PATH);

		} catch (Exception e)
		{
			_log.error("Could not register ping all adapter.", e);
			return;
		}

		_keepRunning = true;

		while (_keepRunning)
		{
			// Read again on every pass, so disabling or enabling takes effect within about a
			// second while disabled, or after the current interval while enabled.
			_enabled.set(_messengerConfig.isPingAllEnabled());

			if (_enabled.get())
			{
				try
				{
					int interval = _messengerConfig.getPingAllInterval();

					// A zero or negative interval is replaced by 30 minutes, and that value is
					// written back to the config.
					if (interval <= 0)
					{
						_log.warn("Update interval is less or equal zero. Setting to 30 minutes.");

						interval = 30 * 60 * 1000;
						_messengerConfig.setPingAllInterval(30);
					}
					else
					{
						// Converts minutes to milliseconds, e.g. 15 becomes 900,000.
						interval *= 60 * 1000;
					}

					_interval.set(interval);
				} catch (JAXBException je)
				{
					_log.warn("Could not get the ping all interval from MessengerConfig. Using 30 minutes.");
					_interval.set(30 * 60 * 1000);
				}

				try
				{
					pingAllPartners();
				} catch (AdapterException e)
				{
					_log.error("could not send ping", e);
				}

				try
				{
					// An interrupt ends the sleep early; the exception is ignored and the loop
					// checks _keepRunning and the config again.
					Thread.sleep(_interval.get());
				} catch (Exception e)
				{
					// Nothing to do, interrupted sleep.
				}
			}
			else
			{
				try
				{
					Thread.sleep(1000);
				} catch (Exception e)
				{
					// Nothing to do, interrupted sleep.
				}
			}
		}
	}

	@Override
	public String getID()
	{
		return PINGALL_ADAPTER_ID;
	}

	@Override
	public String getStatus()
	{
		StringBuffer result = new StringBuffer();
		result.append("PingAll Enabled: " + isEnabled());
		result.append("<BR/>");
		result.append("PingAll Interval: " + getInterval() + " minute(s)");
		return result.toString();
	}

	public File getWorkFolder()
	{
		return new File(System.getProperty("java.io.tmpdir"));
	}

	@Override
	public boolean doSelfCheck()
	{
		return true;
	}

	/**
	 * Steps in order: clear the loop flag, shut down the adapter, interrupt any sleep, then wait
	 * in join until run has returned.
	 */
	public String shutdown()
	{
		_keepRunning = false;

		_log.debug("PingAllThread shutting down");

		if (_genericAdapter != null)
		{
			_genericAdapter.shutdown();
		}

		interrupt();

		try
		{
			join();
		} catch (InterruptedException e)
		{
			// ignored
		}

		return "PingAllThread is shutdown";
	}

	@Override
	public boolean supportsAcknowledgements()
	{
		return true;
	}

	@Override
	public boolean supportsAttachments()
	{
		return false;
	}

	@Override
	public int getNumberOfParallelThreads()
	{
		return 5;
	}

	@Override
	public MessageResult receiveMessage(BackEndMessage message)
	{
		throw new RuntimeException("Not Implemented.");
	}

	@Override
	public MessageResult receiveTestMessage(BackEndMessage message)
	{
		throw new RuntimeException("Not Implemented.");
	}
}
