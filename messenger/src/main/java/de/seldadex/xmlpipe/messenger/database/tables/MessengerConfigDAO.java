/*
 * Reads and writes configuration records, each a byte payload keyed by a type string with the
 * changing user and a UTC timestamp, opening a fresh entity manager from the base class for every
 * call. storeMessengerConfig writes update-first: it tries an UPDATE, falls back to an INSERT, and
 * repeats the UPDATE if that insert fails, so a row created concurrently by another process still
 * receives the data. withLockedMessengerConfig first makes sure the row exists, then holds a
 * pessimistic write lock on it for one transaction while a caller-supplied action runs. The
 * remaining methods are single-query lookups, a load of all records, a merge-based import and a
 * delete.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessengerConfigDAO extends BaseDAO {

    private static final Logger _log = LogManager.getLogger("Messenger.MessengerConfigDAO");

    /**
     * Values for the type column, each naming one stored record.
     */
    public static final String MESSENGER_CONFIG = "messenger.xml";
    public static final String LISTENER_CONFIG = "listener.properties";
    public static final String SERVER_CONFIG = "server.xml";
    public static final String HOTFOLDER = "hotfolder.xml";
    public static final String MULTICAST_RULES = "messageMulticastRule.json";
    public static final String CLIENT_ROLES = "clientRoles.json";
    public static final String PARTNER_CERT_SYNC_WATERMARK = "partnerCertSyncWatermark";

    public static final String SCHEMATA = "schemata";
    public static final String ENVELOPES = "envelopes";
    public static final String AGREEMENT_TEMPLATES = "agreement_templates";
    public static final String HTTP_ADAPTERS = "http_adapters";

    // config names for Certificates
    public static final String KEYSTORE = "keystore";
    public static final String KEYSTORE_SSL = "keystore-ssl";
    public static final String TRUST_KEYSTORE_SSL = "trust-keystore-ssl";
    public static final String KEYSTORE_SSL_TEMP = "keystore-ssl-temp";
    public static final String CSR_PEM_TOMCAT= "csr-pem-tomcat";             // Tomcat CSR
    public static final String CSR_PEM_LISTENER= "csr-pem-listener";             // Listener CSR

    // System user for automatic initialization
    public static final String SYSTEM_USER = "SYSTEM";

    public MessengerConfigDAO(HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * Returns the one matching record, or null when none exists, because getSingleResult throws
     * NoResultException on an empty result.
     */
    public MessengerConfig loadMessengerConfig(String configType) {
        try (EntityManager em = createNewEntityManager()) {
            TypedQuery<MessengerConfig> query = em.createQuery("FROM MessengerConfig WHERE type = :configType", MessengerConfig.class);
            query.setParameter("configType", configType);
            return query.getSingleResult();
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Returns the timestamp written to the row, in epoch milliseconds. Each write runs in its own
     * transaction, so the update, insert and retry steps are not atomic as a whole.
     */
    public long storeMessengerConfig(byte[] data, String configType, String username) {
        // Taken once so that every write attempt and the returned value carry the same instant.
        OffsetDateTime timestamp = OffsetDateTime.now(ZoneOffset.UTC);

        if (updateMessengerConfig(data, configType, username, timestamp) > 0) {
            _log.debug("Updated MessengerConfig '{}' in database, changed by {}", configType, username);
            return timestamp.toInstant().toEpochMilli();
        }

        try {
            insertMessengerConfig(data, configType, username, timestamp);
            _log.debug("Inserted new MessengerConfig '{}' to database, changed by {}", configType, username);
        } catch (RuntimeException ex) {  // this can also happen due to an inserted row from a 2nd Messenger instance
            // If another writer created the row between the first UPDATE and the INSERT, this
            // retry now matches it and the insert error is dropped. If the retry still changes
            // nothing, the insert failed for another reason and its exception is rethrown.
            if (updateMessengerConfig(data, configType, username, timestamp) == 0) {
                throw ex;
            }
            _log.debug("Updated concurrently inserted MessengerConfig '{}' in database, changed by {}", configType, username);
        }

        return timestamp.toInstant().toEpochMilli();
    }

    /**
     * Executes the given action on the locked record for the specified messenger config.
     * The function acquires a pessimistic write lock on the configuration row in the database.
     * If the configuration does not exist, it is first inserted with the provided initial data.
     * If that insertion fails with a constraint violation due to a concurrent insertion, processing continues.
     *
     * @param configType  the type of the messenger configuration to lock and process
     * @param initialData the initial byte array data to be stored if the configuration does not exist
     * @param action      the operation to execute on the locked configuration
     * @param <E>         the type of the checked exception that the action may throw
     * @throws E if the action throws an exception of the specified type
     * @throws IllegalStateException if the configuration disappears while acquiring the lock
     */
    public <E extends Exception> void withLockedMessengerConfig(String configType, byte[] initialData, ConfigAction<E> action) throws E {
        // ensure the row exists so there is something to lock
        if (!doesMessengerConfigExist(configType)) {
            try {
                // A newly created row is stamped with SYSTEM_USER and the current UTC time.
                insertMessengerConfig(initialData, configType, SYSTEM_USER, OffsetDateTime.now(ZoneOffset.UTC));
            } catch (RuntimeException ex) {
                // A constraint violation means the row now exists, so locking can go ahead; any
                // other failure propagates before a lock is attempted.
                if (!isConstraintViolationException(ex)) { throw ex; }
                // another transaction inserted this row due to timing, so just proceed
            }
        }

        // The lock, the action and the commit share this one transaction, so the lock is held
        // until commit or rollback.
        try (EntityManager em = createNewEntityManager()) {
            em.getTransaction().begin();
            try {
                // no-op UPDATE on the row before taking the pessimistic lock
                em.createQuery("UPDATE MessengerConfig SET username = username WHERE type = :type")
                        .setParameter("type", configType)
                        .executeUpdate();

                // The type string is the entity id here. A null result means the row was deleted
                // after the existence check above.
                MessengerConfig config = em.find(MessengerConfig.class, configType, LockModeType.PESSIMISTIC_WRITE);
                if (config == null) {
                    throw new IllegalStateException("Configuration disappeared while acquiring lock: " + configType);
                }

                // The action gets the managed entity, so changes it makes are flushed by the
                // commit below. If it throws, the commit is skipped.
                action.accept(config);

                em.getTransaction().commit();
            } finally {
                // The transaction is still active here only if something before the commit threw.
                // Rolling back releases the lock and discards the action's changes.
                if (em.getTransaction().isActive()) { em.getTransaction().rollback(); }
            }
        }
    }

    /**
     * Returns the number of matched rows, 0 when no row has this type; storeMessengerConfig uses
     * that count to decide whether to insert.
     */
    private int updateMessengerConfig(byte[] data, String configType, String username, OffsetDateTime timestamp) {
        try (EntityManager em = createNewEntityManager()) {
            try {
                em.getTransaction().begin();

                int updatedRows = em.createQuery("UPDATE MessengerConfig SET data = :data, username = :username, timestamp = :timestamp WHERE type = :type")
                    .setParameter("data", data)
                    .setParameter("username", username)
                    .setParameter("timestamp", timestamp)
                    .setParameter("type", configType)
                    .executeUpdate();

                em.getTransaction().commit();
                return updatedRows;
            } catch (RuntimeException e) {
                // Rolls back before rethrowing so the entity manager closes with no open
                // transaction.
                if (em.getTransaction().isActive()) { em.getTransaction().rollback(); }
                throw e;
            }
        }
    }

    /**
     * Inserts through a JPQL INSERT statement; a duplicate type fails with a RuntimeException that
     * the callers inspect.
     */
    private void insertMessengerConfig(byte[] data, String configType, String username, OffsetDateTime timestamp) {
        try (EntityManager em = createNewEntityManager()) {
            try {
                em.getTransaction().begin();

                em.createQuery("INSERT INTO MessengerConfig (type, data, username, timestamp) VALUES (:type, :data, :username, :timestamp)")
                        .setParameter("type", configType)
                        .setParameter("data", data)
                        .setParameter("username", username)
                        .setParameter("timestamp", timestamp)
                        .executeUpdate();

                em.getTransaction().commit();
            } catch (RuntimeException e) {
                if (em.getTransaction().isActive()) { em.getTransaction().rollback(); }
                throw e;
            }
        }
    }

    /**
     * Returns an empty Optional when no row has this type.
     */
    public Optional<OffsetDateTime> getTimestampByConfigType(String configType) {
        try (EntityManager em = createNewEntityManager()) {
            TypedQuery<OffsetDateTime> query = em.createQuery("SELECT mc.timestamp FROM MessengerConfig mc WHERE mc.type = :configType", OffsetDateTime.class);
            query.setParameter("configType", configType);
            return Optional.of(query.getSingleResult());
        } catch (NoResultException nre) {
            return Optional.empty();
        }
    }

    /**
     * A missing row yields 0, which looks the same as a row stamped exactly at the epoch. For
     * example, a row stamped one second after the epoch returns 1000.
     */
    public long getTimestampAsLongByConfigType(String configType) {
        return getTimestampByConfigType(configType).map(offsetDateTime -> offsetDateTime.toInstant().toEpochMilli()).orElse(0L);
    }

    public String getUserByConfigType(String configType) {
        try (EntityManager em = createNewEntityManager()) {
            TypedQuery<String> query = em.createQuery("SELECT mc.username FROM MessengerConfig mc WHERE mc.type = :configType", String.class);
            query.setParameter("configType", configType);
            // String.valueOf turns a null username into the text "null"; a missing row yields an
            // empty string instead.
            return String.valueOf(query.getSingleResult());
        } catch (NoResultException nre) {
            return "";
        }
    }

    public boolean doesMessengerConfigExist(String configType) {
        try (EntityManager em = createNewEntityManager()) {
            return doesMessengerConfigExist(em, configType);
        }
    }

    /**
     * Runs on the caller's entity manager, so the check can join a transaction the caller already
     * holds; the one-argument overload opens and closes its own.
     */
    public boolean doesMessengerConfigExist(final EntityManager em, String configType) {
        TypedQuery<Long> countQuery = em.createQuery("SELECT COUNT(mc) FROM MessengerConfig mc WHERE mc.type = :configType", Long.class);
        countQuery.setParameter("configType", configType);
        return countQuery.getSingleResult() > 0;
    }

    public List<MessengerConfig> loadAllMessengerConfigs() {
        try (EntityManager em = createNewEntityManager()) {
            TypedQuery<MessengerConfig> query = em.createQuery("FROM MessengerConfig ORDER BY type", MessengerConfig.class);
            return query.getResultList();
        } catch (NoResultException nre) {
            return Collections.emptyList();
        }
    }

    /**
     * merge inserts the record when its type is not yet stored and otherwise overwrites the stored
     * fields, keeping the imported username and timestamp.
     */
    public void importMessengerConfig(final MessengerConfig messengerConfig) {
        try (EntityManager em = createNewEntityManager()) {
            em.getTransaction().begin();

            em.merge(messengerConfig);

            em.getTransaction().commit();
        }
    }

    /**
     * A type that is not stored matches no rows, so nothing is deleted and no error is raised.
     */
    public void deleteMessengerConfig(String configType) {
        try (EntityManager em = createNewEntityManager()) {
            em.getTransaction().begin();

            em.createQuery("DELETE FROM MessengerConfig WHERE type = :configType")
                .setParameter("configType", configType)
                .executeUpdate();

            em.getTransaction().commit();
        }
    }

    /**
     * Callback for withLockedMessengerConfig; E lets an action throw a checked exception, which
     * reaches the caller unchanged.
     */
    @FunctionalInterface
    public interface ConfigAction<E extends Exception> {
        void accept(MessengerConfig config) throws E;
    }
}
