package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerInstallation;

import jakarta.persistence.EntityManager;

import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.Optional;

/**
 * The installation table holds at most one row, always with id INSTALLATION_ID.
 */
public class MessengerInstallationDAO extends BaseDAO {
    public static final int INSTALLATION_ID = 0;            // the ID of the (single) installation entry

    private final ReferenceDateTask referenceDateTask;

    public MessengerInstallationDAO(HibernateSessionFactory hibernateSessionFactory, ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Retrieves the installation information from the database.
     *
     * @return An {@code Optional} containing the {@code MessengerInstallation} if found,
     *         or an empty {@code Optional} if not found.
     */
    public Optional<MessengerInstallation> loadInstallation() {
        try (EntityManager em = createNewEntityManager()) {
            // find returns null when the row is absent, which becomes an empty Optional.
            return Optional.ofNullable(em.find(MessengerInstallation.class, INSTALLATION_ID));
        }
    }

    /**
     * Convenience method to load just the cluster ID that this messenger instance belongs to.
     *
     * @return installed cluster ID (only if this Messenger has already been installed)
     */
    public String loadClusterId() {
        // Returns null both when no row exists and when the row has no cluster ID yet.
        return loadInstallation().map(MessengerInstallation::getClusterId).orElse(null);
    }

    /**
     * Convenience method to load just the cluster product identifier certificate
     *
     * @return installed cluster product identifier certificate (only if product identifier keys exist)
     */
    public byte[] loadClusterProductIdentifierCert() {
        return loadInstallation().map(MessengerInstallation::getProductCertificate).orElse(null);
    }
    /**
     * Convenience method to load just the cluster product identifier key
     *
     * @return installed cluster product identifier key (only if product identifier keys exist)
     */
    public byte[] loadClusterProductIdentifierKey() {
        return loadInstallation().map(MessengerInstallation::getProductKey).orElse(null);
    }

    /**
     * Claims the cluster identity for this installation. The installation entry is updated with the given
     * values if it has no cluster ID yet; if no entry exists, a new one is inserted.
     *
     * @param clusterId     the cluster ID to claim
     * @param productKey    the product identifier key
     * @param productCert   the product identifier certificate
     * @param username      the user making the change
     * @return the number of rows claimed, or 0 if a cluster ID had already been set
     */
    public int claimClusterIdentity(final String clusterId, final byte[] productKey, final byte[] productCert, final String username) {
        // Uses the reference date rather than the system clock. The update and the insert share
        // one value.
        final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();

        try (EntityManager em = createNewEntityManager()) {
            em.getTransaction().begin();

            // The clusterId IS NULL condition means a cluster ID, once set, is never overwritten.
            // The database applies this check atomically, so only one concurrent claimer can match
            // the row.
            final int claimed = em.createQuery("UPDATE MessengerInstallation\n" +
                    "SET clusterId = :clusterId, productKey = :productKey, productCertificate = :productCertificate,\n" +
                    "    timestamp = :now, username = :username\n" +
                    "WHERE id = :id AND clusterId IS NULL")
                    .setParameter("clusterId", clusterId)
                    .setParameter("productKey", productKey)
                    .setParameter("productCertificate", productCert)
                    .setParameter("now", now)
                    .setParameter("username", username)
                    .setParameter("id", INSTALLATION_ID)
                    .executeUpdate();

            em.getTransaction().commit();
            // A result of 0 means either no row exists or a cluster ID is already set. The checks
            // below tell the two apart.
            if (claimed > 0) { return claimed; }
        }

        // The row exists with a cluster ID, either from earlier or from a concurrent claim.
        if (Objects.nonNull(loadClusterId())) {
            return 0;
        }

        // No row exists yet. Concurrent inserts are settled by the fixed id in insertInstallation.
        return insertInstallation(clusterId, productKey, productCert, username, now);
    }

    /**
     * Returns 1 when this call inserted the row, or 0 when another instance inserted it first.
     */
    private int insertInstallation(final String clusterId, final byte[] productKey, final byte[] productCert, final String username, final OffsetDateTime now) {
        try (EntityManager em = createNewEntityManager()) {
            em.getTransaction().begin();

            // The fixed id makes a second insert fail with a constraint violation instead of
            // creating a second row.
            em.persist(new MessengerInstallation()
                    .setId(INSTALLATION_ID)
                    .setClusterId(clusterId)
                    .setProductKey(productKey)
                    .setProductCertificate(productCert)
                    .setTimestamp(now)
                    .setUsername(username));

            em.getTransaction().commit();
        } catch (RuntimeException ex) {                                         // this can also happen due to an inserted row from a second Messenger instance
            // Only a constraint violation counts as a lost race. Any other failure propagates.
            if (!this.isConstraintViolationException(ex)) { throw ex; }         // so check whether we lost the race
            return 0;
        }

        return 1;
    }
}
