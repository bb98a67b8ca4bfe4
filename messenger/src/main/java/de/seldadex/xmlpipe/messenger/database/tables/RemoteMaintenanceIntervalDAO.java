package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.StateChangeListener;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers access methods for the maintenance intervals of remote partners.
 */
public class RemoteMaintenanceIntervalDAO extends BaseDAO {

    /**
     * Listeners are kept in registration order and are never removed.
     */
    private final List<StateChangeListener> listeners = new ArrayList<>();

    /**
     * Ctor.
     *
     * @param hibernateSessionFactory The session factory to use for database access.
     */
    public RemoteMaintenanceIntervalDAO(final HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * Adds a listener, which is notified after intervals are created, deleted or updated.
     *
     * @param listener The listener to add.
     */
    public void addStateChangeListener(final StateChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * An exception from one listener stops the remaining ones, after the data has already been
     * committed.
     */
    private void notifyListeners() {
        for (final StateChangeListener listener : listeners) {
            listener.onStateChange();
        }
    }

    /**
     * Read all maintenance intervals from the database.
     *
     * @return A list of all remote maintenance intervals.
     */
    public List<RemoteMaintenanceInterval> readAll() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("from RemoteMaintenanceInterval", RemoteMaintenanceInterval.class)
                    .getResultList();
        }
    }

    /**
     * Replaces all remote maintenance intervals in the database.
     *
     * @param newIntervals The new intervals to set.
     */
    public void replaceAll(final List<RemoteMaintenanceInterval> newIntervals) {
        // Like create, deleteAll and update, this notifies listeners after the commit.
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The delete and the inserts share one transaction and are committed together.
            entityManager.createQuery("delete from RemoteMaintenanceInterval")
                    .executeUpdate();
            for (final RemoteMaintenanceInterval interval : newIntervals) {
                // The caller's intervals are modified, since their ids are reset to 0 before
                // persisting.
                interval.setId(0L);
                entityManager.persist(interval);
            }
            entityManager.getTransaction().commit();
        }
        notifyListeners();
    }

    /**
     * Adds a new remote maintenance interval to the database.
     *
     * @param interval The interval to add.
     */
    public void create(final RemoteMaintenanceInterval interval) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.persist(interval);
            entityManager.getTransaction().commit();
        }
        // Listeners run only after the commit has succeeded.
        notifyListeners();
    }

    /**
     * Deletes all intervals for a partner from the database.
     *
     * @param partnerId The id of the partner.
     */
    public void deleteAll(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // A partner without intervals deletes nothing, but listeners are still notified.
            entityManager.createQuery("delete from RemoteMaintenanceInterval where partnerId = :partnerId")
                    .setParameter("partnerId", partnerId)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        }
        notifyListeners();
    }

    /**
     * Stores the partner specific maintenance intervals in the database.
     *
     * @param partnerId The id of the partner.
     * @param newIntervals The new intervals for the partner to store.
     */
    public void update(final String partnerId, final List<RemoteMaintenanceInterval> newIntervals) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Deleting first and inserting afterwards in one transaction replaces the partner's
            // intervals as a whole.
            entityManager.createQuery("delete from RemoteMaintenanceInterval where partnerId = :partnerId")
                    .setParameter("partnerId", partnerId)
                    .executeUpdate();

            // A null or empty list just removes all intervals of the partner. Unlike replaceAll,
            // the ids of the given intervals are kept.
            if (newIntervals != null) {
                for (final RemoteMaintenanceInterval interval : newIntervals) {
                    entityManager.persist(interval);
                }
            }
            entityManager.getTransaction().commit();
        }
        notifyListeners();
    }

    /**
     * Reads all intervals of a partner from the database.
     *
     * @param partnerId The id of the partner.
     *
     * @return A list of all intervals of the partner.
     */
    public List<RemoteMaintenanceInterval> readAll(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("from RemoteMaintenanceInterval where partnerId = :partnerId", RemoteMaintenanceInterval.class)
                    .setParameter("partnerId", partnerId)
                    .getResultList();
        }
    }

}
