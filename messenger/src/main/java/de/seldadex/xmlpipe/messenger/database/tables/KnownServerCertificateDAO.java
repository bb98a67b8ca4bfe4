/*
 * Reads, writes and deletes KnownServerCertificate rows through JPA, opening a new EntityManager
 * for each public call and closing it with try-with-resources. Lookups by id use
 * entityManager.find. Storing a certificate updates an existing row or creates one, sets status 1,
 * clears the CRL reason and stamps both check times with the date from ReferenceDateTask. Each
 * write runs in its own transaction around merge or remove.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.KnownServerCertificate;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class KnownServerCertificateDAO extends BaseDAO {
    /**
     * Supplies the timestamp written into both check fields when a certificate is stored.
     */
    private final ReferenceDateTask referenceDateTask;

    public KnownServerCertificateDAO(HibernateSessionFactory hibernateSessionFactory,
                                     ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);
        this.referenceDateTask = referenceDateTask;
    }

    public List<KnownServerCertificate> loadAllKnownServerCertificates() {
        try (final EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<KnownServerCertificate> query = entityManager.createQuery(
                    "FROM KnownServerCertificate", KnownServerCertificate.class);
            // Loads every row of the table into memory at once.
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns null when no row has the given id, since find yields null for an unknown key.
     */
    public KnownServerCertificate loadKnownServerCertificate(final String id) {
        try (final EntityManager entityManager = createNewEntityManager()) {
            return loadKnownServerCertificate(entityManager, id);
        } catch (final NoResultException e) {
            return null;
        }
    }

    private KnownServerCertificate loadKnownServerCertificate(
            final EntityManager entityManager, final String id) {
        try {
            return entityManager.find(KnownServerCertificate.class, id);
        } catch (final NoResultException e) {
            return null;
        }
    }

    public void storeNewKnownServerCertificate(final String id, final String certificate) {
        try (final EntityManager entityManager = createNewEntityManager()) {
            KnownServerCertificate knownServerCertificate =
                    loadKnownServerCertificate(entityManager, id);

            // With no existing row, the new entity gets the given id, so merge inserts it;
            // otherwise merge writes the changed fields of the loaded row.
            if (Objects.isNull(knownServerCertificate)) {
                knownServerCertificate = new KnownServerCertificate();
                knownServerCertificate.setId(id);
            }

            knownServerCertificate.setCertificate(certificate);
            knownServerCertificate.setStatus(1);
            knownServerCertificate.setCrlReason(null);
            knownServerCertificate.setLastSuccessfulCheck(referenceDateTask.getReferenceOffsetDateTime());
            // Both fields hold the same instant for a freshly stored certificate.
            knownServerCertificate.setLastCheck(knownServerCertificate.getLastSuccessfulCheck());

            entityManager.getTransaction().begin();
            entityManager.merge(knownServerCertificate);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * merge inserts when the id is unknown and updates otherwise; the passed object itself does
     * not become managed.
     */
    public void save(final KnownServerCertificate knownServerCertificate) {
        try (final EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.merge(knownServerCertificate);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Returns false without opening a transaction when no row has the id; remove works because the
     * entity was found through this same, still-open EntityManager.
     */
    public boolean delete(final String id) {
        try (final EntityManager entityManager = createNewEntityManager()) {
            final KnownServerCertificate knownServerCertificate =
                    loadKnownServerCertificate(entityManager, id);

            if (knownServerCertificate == null) {
                return false;
            }

            entityManager.getTransaction().begin();
            entityManager.remove(knownServerCertificate);
            entityManager.getTransaction().commit();

            return true;
        }
    }
}
