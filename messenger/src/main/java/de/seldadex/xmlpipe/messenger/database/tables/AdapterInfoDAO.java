/*
 * Keeps this messenger's rows in the ADAPTER_INFO table in step with the in-memory
 * AdapterRegistry, which is what getAdapter reads. addAdapter validates an adapter, updates or
 * merges its row (keyed by adapter ID plus this messenger's ID) and then registers it;
 * removeAdapter deletes the row, marks the registered object down and unregisters it. Adapter
 * capabilities are kept in one features string, which buildFeatures writes and
 * reloadPersistentAdapterList parses back when init loads the table. Adapters whose address starts
 * with "wss" are compared across cluster nodes so that ones deleted elsewhere can be dropped, and
 * the mutating methods lock on this DAO so that database and registry changes do not interleave.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.InternalAdapterIdRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfoId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// XVSIGNOREBLOCK 10
/**
 * Holds information about the adapters available.
 **/
public final class AdapterInfoDAO extends BaseDAO {
    private static final Logger LOG=LogManager.getLogger("Messenger.AdapterInfoDAO");


    private static final String ERROR_GET_ADAPTER_INFO = "Error while getting Adapter Info from Database for ";//XVSIGNORE

    private static final String ERROR_ADD_ADAPTER_INFO = "Error while adding Adapter Info to Database: ";//XVSIGNORE
    private static final String ERROR_REMOVE_ADAPTER_INFO = "Error while removing Adapter Info from Database: ";//XVSIGNORE
    private static final String ERROR_UPDATE_ADAPTER_INFO = "Error while updating Adapter Info in Database: ";//XVSIGNORE

    private static final String REFERENCE_NOT_FOUND = "Reference not found";//XVSIGNORE
    /**
     * JPQL delete on the full composite key, so it removes at most this messenger's row for the
     * adapter.
     */
    private static final String SQL_DELETE_ADAPTER_INFO_BY_ID = "DELETE de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo WHERE id.adapterId=:adapterId AND id.messengerId=:messengerId";//XVSIGNORE
    /**
     * Removes this messenger's row for the ID whatever its address, plus every row with the same
     * ID whose address starts with "wss", in any messenger; that is how a websocket adapter is
     * dropped for all nodes at once.
     */
    private static final String SQL_DELETE_WEBSOCKET_ADAPTER_INFO_OF_ALL_NODES = "DELETE de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo WHERE id.adapterId=:adapterId AND (address LIKE 'wss%' OR id.messengerId=:messengerId)";//XVSIGNORE
    /**
     * Has no messenger filter, so it returns ID/address pairs of websocket rows stored by every
     * node.
     */
    private static final String SQL_SELECT_WEBSOCKET_ADAPTER_INFOS = "SELECT a.id.adapterId, a.address FROM de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo a WHERE a.address LIKE 'wss%'";//XVSIGNORE
    /**
     * Matches on the exact stored address in any messenger, so callers must pass the address
     * already cut to ADDRESS_MAX_LENGTH.
     */
    private static final String SQL_COUNT_ADAPTER_INFOS_BY_ID_AND_ADDRESS = "SELECT COUNT(a) FROM de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo a WHERE a.id.adapterId=:adapterId AND a.address=:address";//XVSIGNORE
    /**
     * Every stored or compared address goes through StringUtils.left with this length, so a
     * 200-character address is stored and matched as its first 128 characters.
     */
    private static final int ADDRESS_MAX_LENGTH = 128;

    /**
     * dbConsistencyCheck stores this ID and its lower-case form, which differ only in case, to
     * probe the column's collation.
     */
    protected static final String TEST_VALUE_ADAPTER_ID="DBTestAdapter";
    protected static final String TEST_VALUE_ADDRESS="";
    /**
     * Used by the test rows both as thread count and as processing timeout.
     */
    protected static final int TEST_VALUE_MAXIMUM_THREADS=5;

    /**
     * Tokens of the stored features string; for example an adapter with acknowledgements,
     * attachments and services A and B is stored as "SUPP_ACKS;SUPP_ATTS;SERVICES=A,B".
     */
    private static final String FEATURES_SEPARATOR = ";";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_ACKS = "SUPP_ACKS";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_ERRNOT = "SUPP_ERRNOT";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_RESPONSES = "SUPP_RESS";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_ATTACHMENTS = "SUPP_ATTS";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_INBOUND_MESSAGE = "SUPP_INMSG";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_INBOUND_MESSAGE_POLLING = "SUPP_INMSG_POLL";//XVSIGNORE
      private static final String FEATURES_SUPPORTS_ARCHIVE = "SUPP_ARCH";//XVSIGNORE
      private static final String FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS = "ACC_PCES";//XVSIGNORE
      private static final String FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS = "ACC_ACES";//XVSIGNORE
      private static final String FEATURES_SERVICEIDS_PREFIX = "SERVICES=";//XVSIGNORE
      private static final String FEATURES_SERVICE_SEPARATOR = ",";//XVSIGNORE

    /**
     * In-memory adapter store; getAdapter and every identity check in this class read it rather
     * than the database.
     */
    private final AdapterRegistry _registry;
    /**
     * Supplies the messenger ID that forms the second part of each row key and limits most queries
     * to this node.
     */
    private final MessengerConfig _messengerConfig;


    public AdapterInfoDAO(final HibernateSessionFactory hibernateSessionFactory,
            final IFolders folders, final AdapterRegistry registry, final MessengerConfig messengerConfig) {
        super(hibernateSessionFactory);
        _registry=registry;
        _messengerConfig=messengerConfig;
    }

    /**
     * Adds a new Adapter to the Messenger database.
     * 
     * @param adapter The Adapter to be added to the database.
     * 
     * @throws DbException in case of Database error.
     */
    public void addAdapter(final AdapterInfo adapter) throws DbException {
        // ID and address are checked before the lock is taken, so bad input fails without touching
        // the database or the registry.
        if ((adapter.getId() == null) || adapter.getId().isEmpty())
            throw new DbException(13025, "No adaptername supplied."); //$NON-NLS-1$
        if ((adapter.getAddress() == null) || (adapter.getAddress().isEmpty()))
            throw new DbException(13025, "No adapter url supplied."); //$NON-NLS-1$

        // One lock spans the registry lookup, the database write and the registration, so
        // removeAdapter and the other synchronized methods cannot run between these steps.
        synchronized (this) {
            // The previous state comes from the registry, not the table, so an adapter with a row
            // but no registration takes the merge branch below.
            AdapterInfo oldInfo = getAdapter(adapter.getId());
            // Validation runs before any write; if it throws, the table and the registry stay as
            // they were.
            validateAdapterImplementation(adapter);

            // An adapter that is already registered and not using direct communication gets its
            // existing row updated; a new adapter, or one using direct communication, goes through
            // merge instead.
            if (oldInfo != null && !oldInfo.isUsingDirectCommunication()) {
                // if the adapter exists and uses websocket communication we always update
                oldInfo.setIsDown(false);
                try(final EntityManager entityManager = createNewEntityManager();) {
                    entityManager.getTransaction().begin();

                    AdapterInfoId adapterInfoId  = new AdapterInfoId();
                     adapterInfoId.setAdapterId(adapter.getId());
                     adapterInfoId.setMessengerId(_messengerConfig.getMessengerId());
                     // The row must already exist under this messenger's key; if it is missing,
                     // the update is refused with a DbException rather than a new row being
                     // created.
                     de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibernateAdapterInfo=entityManager.find(
                             de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class,
                             adapterInfoId);
                     if (hibernateAdapterInfo==null) {
                         throw new DbException(13023,ERROR_UPDATE_ADAPTER_INFO +REFERENCE_NOT_FOUND);
                     }

                    // Only address, threads, timeout and features are refreshed; the key is left
                    // unchanged.
                    hibernateAdapterInfo.setAddress(StringUtils.left(adapter.getAddress(), ADDRESS_MAX_LENGTH));
                    hibernateAdapterInfo.setMaximumThreads(adapter.getMaximumThreads());
                    hibernateAdapterInfo.setProcessingTimeout(adapter.getProcessingTimeout());
                    hibernateAdapterInfo.setFeatures(buildFeatures(adapter));
                    // The entity is managed after find, so its changes are written when the
                    // transaction commits.
                    entityManager.persist(hibernateAdapterInfo);
                    entityManager.getTransaction().commit();

                } catch (RuntimeException e) {
                    // Any runtime failure ends the method here, before the adapter is registered.
                    throw new DbException(13024,ERROR_UPDATE_ADAPTER_INFO +
                            e.getMessage());
                }
            } else {
                // Set only for a constraint violation, which is not fatal by itself; the address
                // check after the try decides whether it is.
                boolean hasError = false;
                try(final EntityManager entityManager = createNewEntityManager();) {
                    entityManager.getTransaction().begin();

                    AdapterInfoId adapterInfoId  = new AdapterInfoId();
                     adapterInfoId.setAdapterId(adapter.getId());
                     adapterInfoId.setMessengerId(_messengerConfig.getMessengerId());
                     de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI = new de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo();
                     hibAI.setId(adapterInfoId);
                    hibAI.setAddress(StringUtils.left(adapter.getAddress(), ADDRESS_MAX_LENGTH));
                    hibAI.setMaximumThreads(adapter.getMaximumThreads());
                    hibAI.setFeatures(buildFeatures(adapter));
                    hibAI.setProcessingTimeout(adapter.getProcessingTimeout());

                    // Merge inserts the row or overwrites the one with the same composite key, so
                    // re-adding an adapter with direct communication replaces its stored values.
                    entityManager.merge(hibAI);

                    entityManager.getTransaction().commit();

                    // The row is read back after commit; if the ID it carries differs from the
                    // requested one, only in case, the adapter is rejected instead of being
                    // registered under a clashing ID.
                    de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo storedEntry=
                            entityManager.find(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class, adapterInfoId);
                    if (storedEntry!=null && !storedEntry.getId().getAdapterId().equals(adapter.getId())) {
                        throw new DbException(13026, //$NON-NLS-1$
                              ERROR_ADD_ADAPTER_INFO+
                              "An adapter with a case-insensitively matching ID '"+
                              storedEntry.getId().getAdapterId()+"' already exists. Adapter IDs must be unique in a case-sensitive manner. The database may be configured with a case-insensitive collation for the ADAPTER_INFO table.");
                    }

                } catch (DbException e) {
                    // rethrow the exception
                    throw e;

                } catch (RuntimeException e) {
                    // Constraint violations are tolerated and left to the address check below;
                    // every other runtime failure is wrapped and ends the add.
                    if (!isConstraintViolationException(e)) {
                        throw new DbException(13026, ERROR_ADD_ADAPTER_INFO + e.getMessage()); //$NON-NLS-1$
                    }
                    hasError = true;
                }

                // after a constraint violation the stored address must match the received one
                if (hasError && !StringUtils.left(adapter.getAddress(), ADDRESS_MAX_LENGTH).equals(getAddressFromAdapterInfo(adapter.getId()))) {
                        throw new DbException(13026, ERROR_ADD_ADAPTER_INFO + " Adapter with same ID and Address already exists."); //$NON-NLS-1$
                }
            }
            // Reached on both branches only after the database step succeeded, still inside the
            // lock.
            registerInRegistry(adapter);
        }
    }

    /** Validates the adapter implementation.
     *
     * @param adapter the adapter
     * @throws DbException if the validation fails.
     */
    private void validateAdapterImplementation(final AdapterInfo adapter) throws DbException
    {
        try {
            // The AdapterException is wrapped with its message and cause, so addAdapter callers
            // only deal with DbException.
            InternalAdapterIdRegistry.validate(adapter);
        } catch (AdapterException e) {
            throw new DbException(13026, ERROR_ADD_ADAPTER_INFO + e.getMessage(), e);
        }
    }

    /**
     * Get address from persisted adapter entry.
     * 
     * @param adapterId The adapter ID.
     * @throws DbException in case of SQL error. 
     */
    private Object getAddressFromAdapterInfo(final String adapterId) throws DbException {
        try(final EntityManager entityManager =createNewEntityManager();) {
            // Native SQL with positional parameters; getSingleResult throws when there is no row
            // or more than one, and that failure is wrapped below.
            Query query = entityManager.createNativeQuery("SELECT ADDRESS FROM ADAPTER_INFO WHERE ADAPTER_ID=? AND MESSENGER_ID=?",//XVSIGNORE
                                                          String.class);
            query.setParameter(1, adapterId);
            query.setParameter(2, _messengerConfig.getMessengerId());
            return query.getSingleResult();
        } catch (RuntimeException e) {
            throw new DbException(13028, ERROR_GET_ADAPTER_INFO + adapterId + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
    }



    /**
     * Returns the tokens in a fixed order, joined by ";", with the service IDs last after
     * "SERVICES=" and joined by ","; it returns null when the adapter has no capability and no
     * services.
     */
    private String buildFeatures(final AdapterInfo adapter) {

        String features=null;
        if ( adapter.supportsAcknowledgements()) {
            features=(FEATURES_SUPPORTS_ACKS);
        }

        if ( adapter.supportsAttachments()) {
            // Each capability first checks for null so that the separator goes only between
            // tokens, never before the first one.
            if ( features!= null) {
                features+=(FEATURES_SEPARATOR)+(FEATURES_SUPPORTS_ATTACHMENTS);
            } else {
                features=(FEATURES_SUPPORTS_ATTACHMENTS);
            }
        }
        if ( adapter.supportsStatusResponses()) {
            if ( features!= null) {
                features+=FEATURES_SEPARATOR+FEATURES_SUPPORTS_RESPONSES;
            } else {
                features=FEATURES_SUPPORTS_RESPONSES;
            }
        }
        if ( adapter.acceptsPartnerChangeEvents()) {
            if ( features!= null) {
                features+=FEATURES_SEPARATOR+FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS;
            } else {
                features=FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS;
            }
        }
        if ( adapter.acceptsAgreementChangeEvents()) {
            if ( features!= null) {
                features+=FEATURES_SEPARATOR+ FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS;
            } else {
                features=FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS;
            }
        }
        if ( adapter.supportsErrorNotifications()) {
            if ( features!= null) {
                features+=FEATURES_SEPARATOR+FEATURES_SUPPORTS_ERRNOT;
            } else {
                features=FEATURES_SUPPORTS_ERRNOT;
            }
        }

        if ( adapter.supportsArchive()) {
            if ( features!= null) {
                features+=FEATURES_SEPARATOR+FEATURES_SUPPORTS_ARCHIVE;
            } else {
                features=FEATURES_SUPPORTS_ARCHIVE;
            }
        }
        // The inbound message token is written only for websocket adapters, since only that
        // subtype exposes supportsInboundMessage.
        if (adapter instanceof WebSocketAdapterInfo) {
            WebSocketAdapterInfo webSocketAdapterInfo=(WebSocketAdapterInfo) adapter;
            if (webSocketAdapterInfo.supportsInboundMessage()) {
                if (features != null) {
                    features += FEATURES_SEPARATOR + FEATURES_SUPPORTS_INBOUND_MESSAGE;
                } else {
                    features = FEATURES_SUPPORTS_INBOUND_MESSAGE;
                }
            }
        }
      if ( adapter.supportsInboundMessagePolling()) {
          if ( features!= null) {
              features+=FEATURES_SEPARATOR+FEATURES_SUPPORTS_INBOUND_MESSAGE_POLLING;
          } else {
              features=FEATURES_SUPPORTS_INBOUND_MESSAGE_POLLING;
          }
      }

        // Service order follows the set's iteration order, so the stored string can list the same
        // services in a different order on different writes.
        Set<String> services = adapter.getServices();
        boolean servicesPrefixAdded=false;
        for(String serviceId: services) {
            // The first service adds the prefix, together with a ";" if capabilities came before
            // it; later services are only joined with ",".
            if( !servicesPrefixAdded) {
                servicesPrefixAdded=true;
            if( features!= null) {
                features+=FEATURES_SEPARATOR+FEATURES_SERVICEIDS_PREFIX+serviceId;
            } else {
                features=FEATURES_SERVICEIDS_PREFIX+serviceId;
            }
            } else {
                // Safe to append here because the first loop pass has already made features
                // non-null.
                features+=FEATURES_SERVICE_SEPARATOR+serviceId;
            }
        }
        return features;
    }

    /**
     * Re-syncs the table with the registry after a database reconnect: websocket adapters removed
     * elsewhere are dropped, and each other adapter has its row deleted and is then registered
     * again.
     */
    public void restoreAdapters() throws DbException {
        // The snapshot of websocket rows from all nodes is read once, before the loop, and shared
        // by every check in it.
        Set<PersistedAdapter> persistedWebSocketAdapters = getPersistedWebSocketAdapters();
        for(AdapterInfo adapterInfo: _registry.getAllAdapters()) {
            if (!removeIfDeletedOnAnotherNode(adapterInfo, persistedWebSocketAdapters)) {
                // removeAdapter unregisters the adapter first, so the following addAdapter finds
                // no previous entry and takes the merge branch, writing a fresh row.
                removeAdapter(adapterInfo.getId());
                // Adapters with the address "INTERNAL" are only put back in the registry, never
                // written to the table.
                if ("INTERNAL".equals(adapterInfo.getAddress())) {//XVSIGNORE
                    registerInRegistry(adapterInfo);
                } else {
                    addAdapter(adapterInfo);
                }
            }
        }
    }

    /**
     * Returns true only when the adapter is a websocket adapter with no active sessions, is still
     * the very object registered under its ID, and has no matching row; in that case it is removed
     * from the registry only.
     */
    private boolean removeIfDeletedOnAnotherNode(final AdapterInfo adapterInfo, final Set<PersistedAdapter> persistedWebSocketAdapters) throws DbException {
        synchronized(this) {
            if (adapterInfo instanceof WebSocketAdapterInfo
                && !(((WebSocketAdapterInfo) adapterInfo).hasActiveSessions())
                && _registry.getAdapter(adapterInfo.getId()) == adapterInfo) {

                PersistedAdapter persistedAdapter = PersistedAdapter.of(((WebSocketAdapterInfo) adapterInfo));
                // The live count query runs only when the snapshot contains the adapter, so a row
                // deleted after the snapshot was taken is still noticed.
                if (!(persistedWebSocketAdapters.contains(persistedAdapter)) || !isPersisted(persistedAdapter)) {
                    LOG.info("Adapter {} is not stored in the database on any cluster node (it was deleted on another node, or it is missing in the new database) and is not connected to this node. Not restoring it after the database reconnect.",((WebSocketAdapterInfo)adapterInfo).getId());
                    _registry.removeAdapter(((WebSocketAdapterInfo)adapterInfo).getId());
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when any messenger has a row with this ID and address; the address is expected in its
     * truncated form.
     */
    private boolean isPersisted(final PersistedAdapter persistedAdapter) throws DbException {
        try (final EntityManager em = createNewEntityManager()) {
            Long rows = em.createQuery(SQL_COUNT_ADAPTER_INFOS_BY_ID_AND_ADDRESS, Long.class)
                .setParameter("adapterId", persistedAdapter.adapterId())
                .setParameter("address", persistedAdapter.address())
                .getSingleResult();
            return rows > 0;
        } catch (RuntimeException e) {
            throw new DbException(13028, ERROR_GET_ADAPTER_INFO + persistedAdapter.adapterId() + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    /**
     * Removes the adapter specified from the Messenger database.
     *
     * @param adapterId The ID of the Adapter to be removed to the database.
     *
     * @throws DbException in case of database error.
     */
    public void removeAdapter(final String adapterId) throws DbException {

        // The row is deleted before the registry is touched, so a failing delete leaves the
        // adapter registered and not marked down.
        synchronized (this) {
            deleteFormDB(adapterId);

            AdapterInfo adapterInfo=getAdapter(adapterId);
            if (adapterInfo!=null) {
                // Code still holding this object sees it as down even after it has been
                // unregistered.
                adapterInfo.setIsDown(true);
            }
            _registry.removeAdapter(adapterId);
        }

    }

    /**
     * Equality covers both ID and truncated address, so set lookups match rows only when both
     * agree with the stored values.
     */
    public static record PersistedAdapter(String adapterId, String address) {
        public static PersistedAdapter of(final AdapterInfo adapterInfo) {
            // Truncates exactly as addAdapter does, so a PersistedAdapter built from a live
            // adapter equals one built from its stored row.
            return new PersistedAdapter(adapterInfo.getId(), StringUtils.left(adapterInfo.getAddress(), ADDRESS_MAX_LENGTH));
        }
    }

    public boolean removeWebSocketAdapterOnAllNodes(final String adapterId) throws DbException {
        synchronized(this) {
            // The registry entry is read before the delete, so the result reflects what was
            // registered when the call began.
            AdapterInfo localAdapter = _registry.getAdapter(adapterId);
            int deletedRows = deleteWebSocketAdapterFromDBOfAllNodes(adapterId);

            // Only a websocket adapter is taken out of the registry here; any other type stays
            // registered.
            boolean removedLocal=(localAdapter instanceof WebSocketAdapterInfo);
            if (removedLocal) {
                _registry.removeAdapter(adapterId);
            }
            // True when something was removed locally or at least one row was deleted on any node.
            return removedLocal || deletedRows > 0;
        }
    }

    /**
     * Rows of different messengers with the same ID and address collapse into one set element.
     */
    public Set<PersistedAdapter> getPersistedWebSocketAdapters() throws DbException {
        try (final EntityManager em = createNewEntityManager()) {
            // An Object[] result per row, holding the selected ID and address in that order.
            List<Object[]> rows = em.createQuery(SQL_SELECT_WEBSOCKET_ADAPTER_INFOS, Object[].class).getResultList();
            Set<PersistedAdapter> persistedAdapters = new HashSet<>();
            for(Object[] row : rows) {
                persistedAdapters.add(new PersistedAdapter((String)row[0], (String)row[1]));
            }
            return persistedAdapters;
        } catch (RuntimeException e) {
            throw new DbException(13028, ERROR_GET_ADAPTER_INFO + "adapter API 2.0 adapters :" + e.getMessage(), e); //$NON-NLS-1$
        }
    }


    /**
     * Unregisters the given object only if it is still the registered one and no row in any
     * messenger has its ID and truncated address; the table itself is never changed here.
     */
    public boolean removeAdapterIfNotPersisted(final WebSocketAdapterInfo expected) throws DbException {
        synchronized(this) {
            String adapterId = expected.getId();
            if (_registry.getAdapter(adapterId) != expected) {
                return false;
            }
            if (isPersisted(PersistedAdapter.of(expected))) {
                return false;
            }
            _registry.removeAdapter(adapterId);
            return true;
        }
    }

    /**
     * Runs in its own transaction and returns the number of deleted rows across all nodes.
     */
    private int deleteWebSocketAdapterFromDBOfAllNodes(final String adapterId) throws DbException {
        try(final EntityManager entityManager =createNewEntityManager();) {
            entityManager.getTransaction().begin();
            Query qry = entityManager.createQuery(SQL_DELETE_WEBSOCKET_ADAPTER_INFO_OF_ALL_NODES);
            qry.setParameter("adapterId", adapterId);//XVSIGNORE
            qry.setParameter("messengerId", _messengerConfig.getMessengerId());//XVSIGNORE
            int deletedRows = qry.executeUpdate();
            entityManager.getTransaction().commit();
            return deletedRows;
        } catch (RuntimeException e) {//XVSIGNORE
            throw new DbException(13027,ERROR_REMOVE_ADAPTER_INFO +e.getMessage(),
                    e);
        }
    }


    /**
     * Deletes only this messenger's row; when no row matches, nothing is removed and no error is
     * raised.
     */
    private void deleteFormDB(final String adapterId) throws DbException {
        try(final EntityManager entityManager =createNewEntityManager();) {
            entityManager.getTransaction().begin();

            Query qry = entityManager.createQuery(SQL_DELETE_ADAPTER_INFO_BY_ID);
            qry.setParameter("adapterId", adapterId);//XVSIGNORE
            qry.setParameter("messengerId", _messengerConfig.getMessengerId());//XVSIGNORE
            qry.executeUpdate();
            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {//XVSIGNORE
            throw new DbException(13027,ERROR_REMOVE_ADAPTER_INFO +e.getMessage(),
                    e);
        }
    }

    /**
     * Gets the details of an Adapter identified by the specified ID.
     *
     * @param adapterId The ID of the Adapter which needs to be get.
     *
     * @return An Adapter if it is found
     */
    public AdapterInfo getAdapter(final String adapterId) {
        // Reads the registry only, so an adapter that has a row but is not registered returns
        // null.
        return _registry.getAdapter(adapterId);
    }

    /**
     * Loads the persisted adapters of this messenger into the registry.
     *
     * @throws DbException in case of database error
     */
    public void init() throws DbException {
        // Must run before getAdapter can see persisted adapters, because the registry starts out
        // without them.
        reloadPersistentAdapterList();
    }

    /**
     * Loads the adapters of this messenger from the Messenger database and
     * registers them in the registry.
     *
     * @throws DbException in case of database error.
     */
    private void reloadPersistentAdapterList() throws DbException {
        // Loads every row of this messenger, turns each one into an AdapterInfo, sets its
        // capabilities from the features string and registers it.
        try(final EntityManager entityManager =createNewEntityManager();) {

            CriteriaBuilder criteriaBuilder=entityManager.getCriteriaBuilder();
            CriteriaQuery<de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo> criteriaQuery=
                    criteriaBuilder.createQuery(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class);
            Root<de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo> root=criteriaQuery.from
                    (de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class);
            criteriaQuery.select(root);
            criteriaQuery.where(criteriaBuilder.equal(root.get("id").get("messengerId"),//XVSIGNORE
                              _messengerConfig.getMessengerId()));
            TypedQuery<de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo> adapterQuery=
                    entityManager.createQuery(criteriaQuery);

            for(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI : adapterQuery.getResultList()) {
                AdapterInfo info=getAdapterInfo(hibAI);
                info.setMaximumThreads(hibAI.getMaximumThreads());
                info.setProcessingTimeout(hibAI.getProcessingTimeout());

                // The flags in this block start false so that only the tokens found in the stored
                // string switch them on.
                info.setSupportsAcknowledgements(false);
                info.setSupportsStatusResponses(false);
                info.setSupportsAttachments(false);
                info.setAcceptsAgreementChangeEvents(false);
                info.setAcceptsPartnerChangeEvents(false);
                info.setSupportsArchive(false);
                info.setSupportsInboundMessagePolling(false);

                String features=hibAI.getFeatures();
                if ( features != null) {
                    // For example "SUPP_ACKS;SERVICES=A,B" splits into "SUPP_ACKS" and
                    // "SERVICES=A,B"; unknown tokens are skipped, and an empty string yields one
                    // empty token that matches nothing.
                    String[]adapterFeatures= features.split(FEATURES_SEPARATOR);
                    if ( adapterFeatures != null && adapterFeatures.length > 0) {
                        for(String adapterFeature: adapterFeatures ) {
                            if ( FEATURES_SUPPORTS_ACKS.equals(adapterFeature)) {
                              info.setSupportsAcknowledgements(true);

                            } else if ( FEATURES_SUPPORTS_RESPONSES.equals(adapterFeature)) {
                                info.setSupportsStatusResponses(true);

                            } else if ( FEATURES_SUPPORTS_ATTACHMENTS.equals(adapterFeature)) {
                                info.setSupportsAttachments(true);

                            } else if ( FEATURES_ACCEPT_AGREEMENT_CHANGE_EVENTS.equals(adapterFeature)) {
                                info.setAcceptsAgreementChangeEvents(true);

                            } else if ( FEATURES_ACCEPT_PARTNER_CHANGE_EVENTS.equals(adapterFeature)) {
                                info.setAcceptsPartnerChangeEvents(true);

                            } else if ( FEATURES_SUPPORTS_ERRNOT.equals(adapterFeature)) {
                                info.setSupportsErrorNotification(true);
                              } else if ( FEATURES_SUPPORTS_ARCHIVE.equals(adapterFeature)) {
                                info.setSupportsArchive(true);

                              // SUPP_INMSG is not read back
                            } else if ( FEATURES_SUPPORTS_INBOUND_MESSAGE_POLLING.equals(adapterFeature)) {
                                info.setSupportsInboundMessagePolling(true);

                            } else if ( adapterFeature.startsWith(FEATURES_SERVICEIDS_PREFIX ) ) {

                                // A bare "SERVICES=" leaves an empty remainder, so no service is
                                // added.
                                String serviceIds = adapterFeature.substring(FEATURES_SERVICEIDS_PREFIX.length());
                                if (serviceIds!=null && serviceIds.length() > 0) {
                                    String[] services = serviceIds.split(FEATURES_SERVICE_SEPARATOR);
                                    for(String serviceId: services ) {
                                        info.addService(serviceId);
                                    }
                              }
                              }
                        }
                    }
                }

                // Adapters are registered one by one, so a failure part-way through leaves the
                // earlier ones registered.
                registerInRegistry(info);
            }
        } catch (RuntimeException e) {//XVSIGNORE
            // Runtime failures from the query or the conversion are wrapped into one DbException.
            throw new DbException(13028,ERROR_GET_ADAPTER_INFO +"id.messengerId :" //$NON-NLS-1$
                                  +e.getMessage(), e);
        }
    }

    private AdapterInfo getAdapterInfo(
            de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hibAI) {

        // A "wss" address marks a websocket adapter and becomes its instance ID; the caller then
        // sets threads and timeout on both kinds of adapter.
        if ( hibAI.getAddress().startsWith("wss")) {//XVSIGNORE
            return WebSocketAdapterInfo.createBuilder()
                    .setAdapterId(hibAI.getId().getAdapterId())
                    .setAdapterInstanceId(hibAI.getAddress())
                    .build();
        }
        // Any other address builds a plain AdapterInfo that takes the address and the timeout
        // directly.
        return new AdapterInfo(hibAI.getId().getAdapterId(), hibAI.getAddress(), hibAI.getProcessingTimeout());
    }

      /**
       * Registers an adapter in the registry.
       *
       * @param adapterInfo The AdapterInfo object.
       *
       * @throws DbException in case of database error.
       */
      private void registerInRegistry(final AdapterInfo adapterInfo) throws DbException {
          // Registration happens only through this method, so every path into the registry passes
          // the same point.
          _registry.addAdapter(adapterInfo);
      }


    /**
     * Checks if the underlying DBMS ADAPTER_INFO table is case-sensitive by
     * storing two test adapters whose IDs differ only in case.
     *
     * @throws DbException in case of database error or if the check fails.
     */
    public void dbConsistencyCheck() throws DbException {
        // two test adapters whose IDs differ only in case
        try(final EntityManager entityManager =createNewEntityManager();) {
            // Both test rows go in one transaction; they stay in the table until dbCleanup removes
            // them, so the check must be followed by dbCleanup before it runs again.
            entityManager.getTransaction().begin();

            de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hbAI =new de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo();
            AdapterInfoId aiId =new AdapterInfoId();
            aiId.setAdapterId(TEST_VALUE_ADAPTER_ID);
            aiId.setMessengerId(_messengerConfig.getMessengerId());
            hbAI.setId(aiId);
            hbAI.setAddress(TEST_VALUE_ADDRESS);
            hbAI.setMaximumThreads(TEST_VALUE_MAXIMUM_THREADS);
            hbAI.setProcessingTimeout(TEST_VALUE_MAXIMUM_THREADS);
            // Each test row gets its own features value.
            hbAI.setFeatures(FEATURES_SUPPORTS_ACKS+";"+FEATURES_SUPPORTS_ATTACHMENTS);

            entityManager.persist(hbAI);

            de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo hbAILower =new de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo();
            AdapterInfoId aiIdLower =new AdapterInfoId();
            aiIdLower.setAdapterId(TEST_VALUE_ADAPTER_ID.toLowerCase());
            aiIdLower.setMessengerId(_messengerConfig.getMessengerId());
            hbAILower.setId(aiIdLower);
            hbAILower.setAddress(TEST_VALUE_ADDRESS);
            hbAILower.setMaximumThreads(TEST_VALUE_MAXIMUM_THREADS);
            hbAILower.setProcessingTimeout(TEST_VALUE_MAXIMUM_THREADS);
            hbAILower.setFeatures(FEATURES_SUPPORTS_ACKS);

            entityManager.persist(hbAILower);

            entityManager.getTransaction().commit();
        } catch (RuntimeException e) {//XVSIGNORE
            throw new DbException(13026,ERROR_ADD_ADAPTER_INFO +e.getMessage(), e);
        }

        try (final EntityManager entityManager = createNewEntityManager()) {

            // The SQL query may match loosely under the column's collation, but the Java filter
            // below counts only exact, case-sensitive IDs; a table that kept both rows gives 2,
            // while one that kept a single row gives at most 1 and fails.
            List<String> adapterIds = entityManager.createNativeQuery("SELECT ADAPTER_ID FROM ADAPTER_INFO WHERE MESSENGER_ID = :messengerId AND (ADAPTER_ID = :upperId OR ADAPTER_ID = :lowerId)")//XVSIGNORE
                    .setParameter("messengerId", _messengerConfig.getMessengerId()) //XVSIGNORE
                    .setParameter("upperId", TEST_VALUE_ADAPTER_ID)//XVSIGNORE
                    .setParameter("lowerId", TEST_VALUE_ADAPTER_ID.toLowerCase())//XVSIGNORE
                    .getResultList();

            long matchCount=adapterIds
                    .stream()
                    .filter(id -> TEST_VALUE_ADAPTER_ID.equals(id) || TEST_VALUE_ADAPTER_ID.toLowerCase().equals(id))
                    .count();

            if(matchCount < 2) {
                throw new DbException(13026, "Database case-sensitivity check failed for table ADAPTER_INFO column ADAPTER_ID. Please configure a case-sensitive collation for the ADAPTER_INFO.ADAPTER_ID column ");//XVSIGNORE
            }
        } catch (DbException e) {
            // Rethrown as is, so the check's own message is not wrapped again by the catch below.
            throw e;
        } catch (RuntimeException e) {//XVSIGNORE
            throw new DbException(13026,ERROR_ADD_ADAPTER_INFO +e.getMessage(), e);
        }
    }

    /**
     * Cleanup test values.
     *
     * @throws DbException in case of database error.
     */
    public void dbCleanup() throws DbException {

        try(final EntityManager entityManager =createNewEntityManager();) {
            entityManager.getTransaction().begin();

            CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            CriteriaDelete<de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo> deleteQuery
                    = criteriaBuilder.createCriteriaDelete(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class);
            Root<de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo> root = deleteQuery.from(de.seldadex.xmlpipe.messenger.database.hibernate.AdapterInfo.class);


            // No messenger filter here, so test rows of both IDs are removed for every messenger.
            Predicate predicate = criteriaBuilder.or(
                    criteriaBuilder.equal(root.get("id").get("adapterId"), TEST_VALUE_ADAPTER_ID),//XVSIGNORE
                    criteriaBuilder.equal(root.get("id").get("adapterId"), TEST_VALUE_ADAPTER_ID.toLowerCase())//XVSIGNORE
            );
            deleteQuery.where(predicate);

            // Matching nothing is not an error; the count of deleted rows is not used.
            entityManager.createQuery(deleteQuery).executeUpdate();
            entityManager.getTransaction().commit();

        } catch (RuntimeException e) {//XVSIGNORE
            throw new DbException(13027,ERROR_REMOVE_ADAPTER_INFO +e.getMessage(),
                    e);
        }
    }


} // XVSIGNOREBLOCK
