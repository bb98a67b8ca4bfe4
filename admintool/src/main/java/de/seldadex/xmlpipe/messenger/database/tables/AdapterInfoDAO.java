/*
 * Keeps adapter records in a Hibernate table, keyed by adapter id plus this messenger's cluster
 * id, in step with the in-memory adapter registry and the channel manager's service registrations.
 * Each database operation opens its own session and transaction, rolls back on a
 * HibernateException and rethrows it as a numbered DbException. Adapter capabilities and service
 * ids are flattened into one features string by buildFeatures and parsed back by
 * reloadPersistentAdapterList when init runs. addAdapter and removeAdapter lock the instance and
 * change the database first, then the registry, then start or stop the adapter's services.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfoId;
import de.seldadex.xmlpipe.messenger.datachannel.IChannelManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

public final class AdapterInfoDAO extends BaseDAO implements IAdapterInfoDAO
{
	/**
	 * Each message is a prefix; callers append the exception text or REFERENCE_NOT_FOUND to it.
	 */
	private static final String ERROR_GET_ADAPTER_INFO = "Error while getting Adapter Info from Database for ";
	private static final String ERROR_ADD_ADAPTER_INFO = "Error while adding Adapter Info to Database: ";
	private static final String ERROR_REMOVE_ADAPTER_INFO = "Error while removing Adapter Info from Database: ";
	private static final String ERROR_UPDATE_ADAPTER_INFO = "Error while updating Adapter Info in Database: ";
	private static final String REFERENCE_NOT_FOUND = "Reference not found";

	/**
	 * Values for the probe row that dbConsistencyCheck writes and dbCleanup deletes;
	 * TEST_VALUE_MAXIMUM_THREADS also serves as that row's processing timeout.
	 */
	protected static final String TEST_VALUE_ADAPTER_ID = "DBTestAdapter";
	protected static final String TEST_VALUE_ADDRESS = "";
	protected static final int TEST_VALUE_MAXIMUM_THREADS = 5;

	/**
	 * Tokens of the stored features string, for example "SUPP_ACKS;SUPP_RESS;SERVICES=A,B". A
	 * service id round-trips through this format only if it contains neither separator, because
	 * the reload splits on both.
	 */
	private static final String FEATURES_SEPARATOR = ";";
	private static final String FEATURES_SUPPORTS_ACKS = "SUPP_ACKS";
	private static final String FEATURES_SUPPORTS_RESPONSES = "SUPP_RESS";
	private static final String FEATURES_SUPPORTS_ATTACHMENTS = "SUPP_ATTS";
	private static final String FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS = "ACC_PCES";
	private static final String FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS = "ACC_ACES";
	private static final String FEATURES_SERVICEIDS_PREFIX = "SERVICES=";
	private static final String FEATURES_SERVICE_SEPARATOR = ",";

	/**
	 * In-memory source that getAdapter reads; the database is read only by
	 * reloadPersistentAdapterList.
	 */
	private final IAdapterRegistry _registry;
	private final IMessengerConfig _messengerConfig;
	private final IChannelManager _channelManager;

	public AdapterInfoDAO(final IHibernateSessionFactory hibernateSessionFactory, final IFolders folders,
			final IAdapterRegistry registry, final IMessengerConfig messengerConfig,
			final IChannelManager channelManager) throws DbException
	{
		super(hibernateSessionFactory, folders);
		_registry = registry;
		_messengerConfig = messengerConfig;
		_channelManager = channelManager;
	}

	@Override
	public void addAdapter(final AdapterInfo adapter) throws DbException
	{
		// Both checks run before the lock is taken and share error code 13025.
		if (adapter.getId() == null || adapter.getId().length() == 0)
		{
			throw new DbException(13025, "No adaptername supplied.");
		}
		if (adapter.getAddress() == null || adapter.getAddress().length() == 0)
		{
			throw new DbException(13025, "No adapter url supplied.");
		}

		// Holds the lock across the registry lookup, the database write and the registry update,
		// so an add and a remove for the same id cannot interleave.
		synchronized (this)
		{
			// Looks in the registry, not the database, to choose between updating an existing row
			// and inserting a new one.
			final AdapterInfo oldInfo = getAdapter(adapter.getId());
			if (oldInfo != null && !oldInfo.isUsingDirectCommunication())
			{
				// TODO Update of adapters with direct communication is currently handled differently
				// if one adapter registers when there is already an entry in the database (because
				// of running distributed) we want to update the database entry with our urls.
				// This is not necessary for adapters using direct communication as they are
				// not running distributed.
				oldInfo.setIsDown(false);
				Session session = null;
				Transaction trans = null;
				try
				{
					session = _hibernateSessionFactory.createNewSession();
					trans = session.beginTransaction();
					// The key pairs the adapter id with the cluster id, so each cluster keeps its
					// own row for the same adapter.
					final AdapterInfoId adapterInfoId = new AdapterInfoId();
					adapterInfoId.setAdapterId(adapter.getId());
					adapterInfoId.setMessengerId(_messengerConfig.getClusterId());

					final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibernateAdapterInfo =
							(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo) session.get(
									de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class,
									adapterInfoId);
					// This DbException is not a HibernateException, so the catch below does not
					// roll back; the finally block still closes the session.
					if (hibernateAdapterInfo == null)
					{
						throw new DbException(13023, ERROR_UPDATE_ADAPTER_INFO + REFERENCE_NOT_FOUND);
					}

					// Only the stored column is cut to 128 characters (a 150-character URL keeps
					// its first 128); the registry still gets the full address.
					hibernateAdapterInfo.setAddress(StringUtils.left(adapter.getAddress(), 128));
					hibernateAdapterInfo.setMaximumThreads(adapter.getMaximumThreads());
					hibernateAdapterInfo.setProcessingTimeout(adapter.getProcessingTimeout());
					hibernateAdapterInfo.setFeatures(buildFeatures(adapter));
					session.update(hibernateAdapterInfo);
					trans.commit();
				}
				catch (final HibernateException e)
				{
					// Rolls back before wrapping the error, so a failed update leaves the previous
					// row unchanged.
					rollbackTransaction(trans);
					throw new DbException(13024, ERROR_UPDATE_ADAPTER_INFO + e.toString());
				}
				finally
				{
					closeSession(session);
				}
			}
			else
			{
				Session session = null;
				Transaction trans = null;
				try
				{
					session = _hibernateSessionFactory.createNewSession();
					trans = session.beginTransaction();

					final AdapterInfoId adapterInfoId = new AdapterInfoId();
					adapterInfoId.setAdapterId(adapter.getId());
					adapterInfoId.setMessengerId(_messengerConfig.getClusterId());

					// Reached when the registry has no entry for the id, or when the existing
					// entry uses direct communication.
					final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI =
							new de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo();
					hibAI.setId(adapterInfoId);
					hibAI.setAddress(StringUtils.left(adapter.getAddress(), 128));
					hibAI.setMaximumThreads(adapter.getMaximumThreads());
					hibAI.setFeatures(buildFeatures(adapter));
					hibAI.setProcessingTimeout(adapter.getProcessingTimeout());
					session.save(hibAI);

					trans.commit();
				}
				catch (final HibernateException e)
				{
					rollbackTransaction(trans);
					throw new DbException(13026, ERROR_ADD_ADAPTER_INFO + e.toString());
				}
				finally
				{
					closeSession(session);
				}
			}

			// this has to be called in any case to synchronize the new url to the
			// memory registry
			_registry.addAdapter(adapter);
			// Runs only if the database step succeeded; any DbException above leaves both the
			// registry and the channel manager untouched.
			restartServices(adapter);
		}
	}

	/**
	 * Registers every service id the adapter lists with the channel manager; addAdapter and the
	 * reload call it after the registry holds the adapter.
	 */
	private void restartServices(final AdapterInfo adapter)
	{
		// re-start all services related to this adapter
		final Set<String> services = adapter.getServices();
		for (final String serviceId : services)
		{
			_channelManager.registerService(serviceId, adapter);
		}
	}

	/**
	 * Returns null when no flag is set and there are no services. Flags are appended in a fixed
	 * order: acks, attachments, responses, partner events, agreement events, then services.
	 * Example: acks and responses with services {A,B} gives "SUPP_ACKS;SUPP_RESS;SERVICES=A,B",
	 * with service order taken from the set's iteration.
	 */
	private String buildFeatures(final AdapterInfo adapter)
	{
		String features = null;
		if (adapter.supportsAcknowledgements())
		{
			features = FEATURES_SUPPORTS_ACKS;
		}
		if (adapter.supportsAttachments())
		{
			if (features != null)
			{
				features += FEATURES_SEPARATOR + FEATURES_SUPPORTS_ATTACHMENTS;
			}
			else
			{
				features = FEATURES_SUPPORTS_ATTACHMENTS;
			}
		}
		if (adapter.supportsStatusResponses())
		{
			if (features != null)
			{
				features += FEATURES_SEPARATOR + FEATURES_SUPPORTS_RESPONSES;
			}
			else
			{
				features = FEATURES_SUPPORTS_RESPONSES;
			}
		}
		if (adapter.acceptsPartnerChangeEvents())
		{
			if (features != null)
			{
				features += FEATURES_SEPARATOR + FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS;
			}
			else
			{
				features = FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS;
			}
		}
		if (adapter.acceptsAgreementChangeEvents())
		{
			if (features != null)
			{
				features += FEATURES_SEPARATOR + FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS;
			}
			else
			{
				features = FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS;
			}
		}
		final Set<String> services = adapter.getServices();
		// Ensures the SERVICES= prefix is written once, before the first id only.
		boolean servicesPrefixAdded = false;
		for (final String serviceId : services)
		{
			if (!servicesPrefixAdded)
			{
				servicesPrefixAdded = true;
				if (features != null)
				{
					// we need to add the separator before that
					features += FEATURES_SEPARATOR + FEATURES_SERVICEIDS_PREFIX + serviceId;
				}
				else
				{
					features = FEATURES_SERVICEIDS_PREFIX + serviceId;
				}
			}
			else
			{
				// we have to add the separator for the entry because we already added
				// another serviceId
				features += FEATURES_SERVICE_SEPARATOR + serviceId;
			}
		}

		return features;
	}

	/**
	 * For every registered adapter: removes it (deleting its row, stopping its services and
	 * dropping it from the registry), clears its down flag, then puts it back. Adapters whose
	 * address is "INTERNAL" go only into the registry, with no row and no service restart; all
	 * others go through addAdapter.
	 */
	@Override
	public void restoreAdapters() throws DbException
	{
		final AdapterInfo[] adapters = _registry.getAllAdapters();
		for (final AdapterInfo adapterInfo : adapters)
		{
			removeAdapter(adapterInfo.getId());
			adapterInfo.setIsDown(false);
			if ("INTERNAL".equals(adapterInfo.getAddress()))
			{
				_registry.addAdapter(adapterInfo);
			}
			else
			{
				addAdapter(adapterInfo);
			}
		}
	}

	@Override
	public void removeAdapter(final String adapterId) throws DbException
	{
		synchronized (this)
		{
			// Deletes the row first; an absent row is not an error.
			deleteFormDB(adapterId);
			// Reads the registry before the removal below, so the services of the instance still
			// registered can be unregistered.
			final AdapterInfo adapterInfo = getAdapter(adapterId);
			// even if we have an old entry in the database that is not relevant
			// for us anymore we have to
			// remove the adapterInfo for that connection instance
			if (adapterInfo != null)
			{
				stopServices(adapterInfo);
				// now indicate that the adapter is now down
				adapterInfo.setIsDown(true);
			}
			_registry.removeAdapter(adapterId);
		}
	}

	/**
	 * Null-tolerant, because removeAdapter may find no registry entry.
	 */
	private void stopServices(final AdapterInfo adapter)
	{
		if (adapter == null)
		{
			return;
		}
		final Set<String> services = adapter.getServices();
		for (final String serviceId : services)
		{
			_channelManager.unregisterService(serviceId, adapter);
		}
	}

	private void deleteFormDB(final String adapterId) throws DbException
	{
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();
			final AdapterInfoId aiID = new AdapterInfoId();
			aiID.setAdapterId(adapterId);
			aiID.setMessengerId(_messengerConfig.getClusterId());
			final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI =
					(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo) session.get(
							de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class, aiID);
			if (hibAI != null)
			{
				session.delete(hibAI);
			}
			// Commits even when no row matched, so deleting an unknown id succeeds silently.
			trans.commit();
		}
		catch (final HibernateException e)
		{
			rollbackTransaction(trans);
			throw new DbException(13027, ERROR_REMOVE_ADAPTER_INFO + e.toString());
		}
		finally
		{
			closeSession(session);
		}
	}

	/**
	 * Expects adapterId to be in the registry, since the result of getAdapter is used without a
	 * check.
	 */
	@Override
	public void addService(final String serviceId, final String adapterId)
	{
		final AdapterInfo adapterInfo = getAdapter(adapterId);
		// Persists only when the id is new to the adapter, but registers the service with the
		// channel manager in either case.
		if (!adapterInfo.getServices().contains(serviceId))
		{
			adapterInfo.addService(serviceId);
			// now we have to update the information in the database hibernate mapping as well
			updateAdapterFeatures(adapterInfo);
		}

		_channelManager.registerService(serviceId, adapterInfo);
	}

	@Override
	public void removeService(final String serviceId, final String adapterId)
	{
		final AdapterInfo adapterInfo = getAdapter(adapterId);
		// Mirror of addService: the row is rewritten only when the id was present, and
		// unregisterService is called either way.
		if (adapterInfo.getServices().contains(serviceId))
		{
			adapterInfo.removeService(serviceId);
			// now we have to update the information in the database hibernate mapping as well
			updateAdapterFeatures(adapterInfo);
		}
		_channelManager.unregisterService(serviceId, adapterInfo);

	}

	/**
	 * Rewrites only the features column of this cluster's row. A missing row is skipped, and every
	 * failure is logged and swallowed, so the in-memory service change stands even when the
	 * database update fails.
	 */
	private void updateAdapterFeatures(final AdapterInfo adapterInfo)
	{
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();

			final AdapterInfoId aiID = new AdapterInfoId();
			aiID.setAdapterId(adapterInfo.getId());
			aiID.setMessengerId(_messengerConfig.getClusterId());

			final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI =
					(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo) session.get(
							de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class, aiID);
			if (hibAI != null)
			{
				hibAI.setFeatures(buildFeatures(adapterInfo));
				session.update(hibAI);
			}
			trans.commit();
		}
		catch (final HibernateException e)
		{
			rollbackTransaction(trans);
			// Dont bother, ignore the exception, we have nothing to do here
			_log.error("Could not update adapter features for adapter '" + adapterInfo.getId() + "'");
			return;
		}
		catch (final Exception e)
		{
			_log.error("Could not update adapter features for adapter '" + adapterInfo.getId() + "'");
			return;
		}
		finally
		{
			closeSession(session);
		}

	}

	/**
	 * Reads only the registry; returns whatever it returns for an unknown id.
	 */
	@Override
	public AdapterInfo getAdapter(final String adapterId)
	{
		return _registry.getAdapter(adapterId);
	}

	@Override
	public void init() throws DbException
	{
		reloadPersistentAdapterList();
	}

	/**
	 * Loads every row of this cluster, rebuilds an AdapterInfo from each, registers it and
	 * re-registers its services. All five capability flags are first reset to false, so only
	 * tokens present in the stored string switch them on; unknown tokens are ignored.
	 */
	private void reloadPersistentAdapterList() throws DbException
	{
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();
			final Criteria crit = session.createCriteria(
					de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class);
			// Filters on the cluster part of the composite key, so rows written by other clusters
			// are not loaded.
			crit.add(Restrictions.eq("id.messengerId", _messengerConfig.getClusterId()));
			final List<?> hibAIs = crit.list();
			for (final Iterator<?> it = hibAIs.iterator(); it.hasNext();)
			{
				final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI =
						(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo) it.next();
				final AdapterInfo info = getAdapterInfo(hibAI);
				info.setMaximumThreads(hibAI.getMaximumThreads());
				info.setProcessingTimeout(hibAI.getProcessingTimeout());
				info.setSupportsAcknowledgements(false);
				info.setSupportsStatusResponses(false);
				info.setSupportsAttachments(false);
				info.setAcceptsAgreementChangeEvents(false);
				info.setAcceptsPartnerChangeEvents(false);

				final String features = hibAI.getFeatures();
				if (features != null)
				{
					// Example: "SUPP_ACKS;SERVICES=A,B" splits into "SUPP_ACKS" and
					// "SERVICES=A,B", which set acknowledgements and add services A and B.
					final String[] temp = features.split(FEATURES_SEPARATOR);
					if (temp != null && temp.length > 0)
					{
						final String[] adapterFeatures = temp;
						for (final String adapterFeature : adapterFeatures)
						{
							if (FEATURES_SUPPORTS_ACKS.equals(adapterFeature))
							{
								info.setSupportsAcknowledgements(true);
							}
							else if (FEATURES_SUPPORTS_RESPONSES.equals(adapterFeature))
							{
								info.setSupportsStatusResponses(true);
							}
							else if (FEATURES_SUPPORTS_ATTACHMENTS.equals(adapterFeature))
							{
								info.setSupportsAttachments(true);
							}
							else if (FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS.equals(adapterFeature))
							{
								info.setAcceptsPartnerChangeEvents(true);
							}
							else if (FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS.equals(adapterFeature))
							{
								info.setAcceptsAgreementChangeEvents(true);
							}
							else if (adapterFeature.startsWith(FEATURES_SERVICEIDS_PREFIX))
							{
								final String serviceIds =
										adapterFeature.substring(FEATURES_SERVICEIDS_PREFIX.length());
								// A bare "SERVICES=" adds no service.
								if (serviceIds != null && serviceIds.length() > 0)
								{
									final String[] services = serviceIds.split(FEATURES_SERVICE_SEPARATOR);
									for (final String serviceId : services)
									{
										info.addService(serviceId);
									}
								}
							}
						}
					}
				}

				// Stops before restarting so that any registration the channel manager already
				// holds for these services is removed before they are registered again.
				_registry.addAdapter(info);
				stopServices(info);
				restartServices(info);
			}
			// The transaction only reads here; the commit ends it before the session is closed.
			trans.commit();
		}
		catch (final HibernateException e)
		{
			rollbackTransaction(trans);
			throw new DbException(13028, ERROR_GET_ADAPTER_INFO + "id.messengerId :" + e.toString());
		}
		finally
		{
			closeSession(session);
		}
	}

	/**
	 * Addresses starting with "wss" become a WebSocketAdapterInfo whose instance id is the stored
	 * address; all others become a plain AdapterInfo carrying the stored processing timeout. The
	 * caller then sets threads, timeout and features on either kind.
	 */
	private AdapterInfo getAdapterInfo(
			final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI)
	{
		// TODO evaluate if we should use a factory class in the adapter package
		if (hibAI.getAddress().startsWith("wss"))
		{
			return WebSocketAdapterInfo.createBuilder().setAdapterId(hibAI.getId().getAdapterId())
					.setAdapterInstanceId(hibAI.getAddress()).build();
		}
		return new AdapterInfo(hibAI.getId().getAdapterId(), hibAI.getAddress(),
				hibAI.getProcessingTimeout().intValue());
	}

	/**
	 * Writes one probe row for TEST_VALUE_ADAPTER_ID under this cluster id to check that inserts
	 * work. It catches every Exception, not only Hibernate ones, and reuses the add error code
	 * 13026.
	 */
	@Override
	public void dbConsistencyCheck() throws DbException
	{
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();
			final de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hbAI =
					new de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo();
			final AdapterInfoId aiId = new AdapterInfoId();
			aiId.setAdapterId(TEST_VALUE_ADAPTER_ID);
			aiId.setMessengerId(_messengerConfig.getClusterId());
			hbAI.setId(aiId);
			hbAI.setAddress(TEST_VALUE_ADDRESS);
			hbAI.setMaximumThreads(TEST_VALUE_MAXIMUM_THREADS);
			hbAI.setProcessingTimeout(TEST_VALUE_MAXIMUM_THREADS);
			hbAI.setFeatures(FEATURES_SUPPORTS_ACKS + FEATURES_SEPARATOR + FEATURES_SUPPORTS_ATTACHMENTS);
			session.save(hbAI);
			trans.commit();
		}
		catch (final Exception e)
		{
			rollbackTransaction(trans);
			throw new DbException(13026, ERROR_ADD_ADAPTER_INFO + e.toString());
		}
		finally
		{
			closeSession(session);
		}
	}

	/**
	 * Removes the probe row written by dbConsistencyCheck.
	 */
	@Override
	public void dbCleanup() throws DbException
	{
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();
			// The filter is on adapter id alone, so probe rows of every cluster id are deleted,
			// not only this cluster's; the id is bound through the positional parameter ?0.
			final Query query = session.createQuery("delete from AdapterInfo adapterInfo where adapterInfo.id.adapterId=?0");
			query.setString(0, TEST_VALUE_ADAPTER_ID);
			query.executeUpdate();
			trans.commit();
		}
		catch (final HibernateException e)
		{
			rollbackTransaction(trans);
			throw new DbException(13027, ERROR_REMOVE_ADAPTER_INFO + e.toString());
		}
		finally
		{
			closeSession(session);
		}
	}

}
