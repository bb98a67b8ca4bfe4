/*
 * Hands the global tasks over to a messenger and reads back which messenger holds them, together
 * with that messenger's last heartbeat. Each call works in an entity manager of its own.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.PersistenceException;

import java.time.OffsetDateTime;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GlobalTaskDAO extends BaseDAO {

    public static final Logger LOG = LogManager.getLogger("Messenger.GlobalTaskDAO");

    public GlobalTaskDAO(final HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * With a null oldMessengerId only unassigned tasks are claimed, otherwise only tasks held by
     * that id. The IS NULL branch is needed because "= NULL" matches nothing in SQL. Returns true
     * when at least one row changed; persistence failures are logged and return false.
     */
    public boolean assignGlobalTasksToThisMessenger(Integer oldMessengerId, int messengerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            final int updated = entityManager.createQuery(
                            """
                                    UPDATE GlobalTask g
                                    SET g.executingMessengerId = :messengerId
                                    WHERE (:oldMessengerId IS NULL AND g.executingMessengerId IS NULL)
                                       OR (g.executingMessengerId = :oldMessengerId)
                                    """)
                    .setParameter("messengerId", messengerId)
                    .setParameter("oldMessengerId", oldMessengerId)
                    .executeUpdate();
            entityManager.getTransaction().commit();
            return updated > 0;
        } catch (PersistenceException e) {
            LOG.warn("assigning global tasks to messengerId {} failed {}", messengerId, e.toString());
        }
        return false;
    }

    /**
     * Messenger currently executing global tasks and the time of its last heartbeat.
     */
    public record MessengerInfo(Integer messengerId, OffsetDateTime lastHeartBeat) {

    }

    public Optional<MessengerInfo> getGlobalTasksMessengerId() {
        try (var entityManager = createNewEntityManager()){
            // The join needs both an assigned task and an activation row for its messenger.
            // setMaxResults(1) picks one row when several match; none gives an empty Optional.
            Object[] result = entityManager.createQuery(
                            """
                                    SELECT ma.messengerId, ma.lastHeartBeat
                                    FROM MessengerActivation ma
                                    JOIN GlobalTask gt ON gt.executingMessengerId = ma.messengerId
                                    WHERE gt.executingMessengerId IS NOT NULL
                                    """, Object[].class)
                    .setMaxResults(1).getSingleResult();
            return Optional.of(new MessengerInfo((Integer) result[0], (OffsetDateTime) result[1]));
        } catch (NoResultException | NonUniqueResultException e) {
            return Optional.empty();
        }
    }

}
