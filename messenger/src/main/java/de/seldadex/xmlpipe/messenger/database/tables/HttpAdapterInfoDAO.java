/*
 * Loads, stores and deletes HTTP adapter configurations keyed by adapter id, each call in an
 * entity manager of its own. storeHttpAdapter first asks httpAdapterExists, which goes through
 * getLastChanged, then stamps the UTC change time and user, merges and reports whether the adapter
 * was new. importHttpAdapter merges the given values unchanged. getMaxLastChangeAsLong reduces all
 * change stamps to one number.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpAdapterInfoDAO extends BaseDAO {
    
    public static final Logger LOG = LogManager.getLogger("Messenger.HttpAdapterInfoDAO");
    private static final String PARAM_ADAPTER_ID = "adapterId";

    public HttpAdapterInfoDAO(final HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * Sorted by adapter id; getResultList already returns an empty list when no rows exist.
     */
    public List<HttpAdapterInfo> getAllHttpAdapters() {
        try (EntityManager entityManager = createNewEntityManager()){

            TypedQuery<HttpAdapterInfo> query =
                    entityManager.createQuery("FROM HttpAdapterInfo ORDER BY adapterId", HttpAdapterInfo.class);
            return query.getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null when no adapter has this id; a NonUniqueResultException from getSingleResult is
     * not caught and reaches the caller.
     */
    public HttpAdapterInfo getHttpAdapter(final String adapterId) {
        try (var entityManager = createNewEntityManager()){

            TypedQuery<HttpAdapterInfo> query =
                    entityManager.createQuery("FROM HttpAdapterInfo WHERE adapterId = :adapterId",
                            HttpAdapterInfo.class);
            query.setParameter(PARAM_ADAPTER_ID, adapterId);
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Same lookup keyed by port; null when no adapter uses it.
     */
    public HttpAdapterInfo getHttpAdapterByPort(final Integer port) {
        try (var entityManager = createNewEntityManager()){

            TypedQuery<HttpAdapterInfo> query =
                    entityManager.createQuery("FROM HttpAdapterInfo WHERE port = :port",
                            HttpAdapterInfo.class);
            query.setParameter("port", port);
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Persists or updates HTTP adapter configuration.
     *
     * @param httpAdapterInfo HTTP adapter to store
     * @param username username of requester
     * @return <code>true</code> if the HTTP adapter did not exist before
     */
    public boolean storeHttpAdapter(final HttpAdapterInfo httpAdapterInfo,
                                    final String username) {
        // Checked in a separate entity manager before the write, so the result describes the state
        // before this merge.
        final var isNewHttpAdapter = !httpAdapterExists(httpAdapterInfo.getAdapterId());
        // persist or merge http adapter in database
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Stamp and user are set on the passed object itself, so the caller sees them after
            // the call.
            httpAdapterInfo.setLastChange(OffsetDateTime.now(ZoneOffset.UTC));
            httpAdapterInfo.setUsername(username);
            // merge inserts or updates by entity identity; the passed instance itself does not
            // become managed.
            entityManager.merge(httpAdapterInfo);
            entityManager.getTransaction().commit();
        }
        return isNewHttpAdapter;
    }

    /**
     * Unlike storeHttpAdapter, keeps lastChange and username exactly as supplied.
     */
    public void importHttpAdapter(final HttpAdapterInfo httpAdapterInfo) {
        try (var entityManager = createNewEntityManager()){
            entityManager.getTransaction().begin();
            entityManager.merge(httpAdapterInfo);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * An adapter counts as existing when getLastChanged finds a non-null value for its id.
     */
    public boolean httpAdapterExists(final String adapterId) {
        return Objects.nonNull(getLastChanged(adapterId));
    }

    /**
     * Removes all configuration of given HTTP adapter.
     *
     * @param adapterId adapter id
     */
    public void deleteHttpAdapter(final String adapterId) {
        // Bulk delete; an unknown id deletes nothing and raises no error.
        try (var entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.createQuery("DELETE FROM HttpAdapterInfo WHERE adapterId = :adapterId")
                    .setParameter(PARAM_ADAPTER_ID, adapterId)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Returns null when no adapter has this id.
     */
    public OffsetDateTime getLastChanged(final String adapterId) {
        try (var entityManager = createNewEntityManager()){

            TypedQuery<OffsetDateTime> query =
                    entityManager.createQuery("SELECT lastChange FROM HttpAdapterInfo WHERE adapterId = :adapterId",
                            OffsetDateTime.class);
            query.setParameter(PARAM_ADAPTER_ID, adapterId);
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Latest lastChange of all HTTP adapters in epoch milliseconds, 0 when there is none; the
     * config watcher reloads the adapters when it rises.
     */
    public long getMaxLastChangeAsLong() {
        try (var entityManager = createNewEntityManager()) {
            final OffsetDateTime max = entityManager
                    .createQuery("SELECT MAX(lastChange) FROM HttpAdapterInfo", OffsetDateTime.class)
                    .getSingleResult();
            // MAX over an empty table yields null, which maps to 0. A stamp one second after the
            // epoch gives 1000.
            return max == null ? 0L : max.toInstant().toEpochMilli();
        }
    }

}
