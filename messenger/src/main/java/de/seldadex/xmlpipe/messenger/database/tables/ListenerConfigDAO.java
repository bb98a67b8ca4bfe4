/*
 * Stores listener configuration through JPA: FTP user accounts keyed by name, and listener
 * certificates looked up by alias and type. Each public method opens its own entity manager with
 * createNewEntityManager and closes it before returning, so no state is shared between calls. Each
 * writing method does its work in one transaction that it commits itself. Certificate status
 * changes run as bulk JPQL updates. setListenerCertificateTRUSTED and deletePartnerTrackingRecord
 * share a private helper that removes rows in a partner status for the same alias and type.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificateId;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerFTPUser;

import jakarta.persistence.EntityManager;

import java.security.cert.CRLReason;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Functions to save and load data to/from db for listener-config
 * (listener certificates and ListenerFTPUser entries).
 */
public class ListenerConfigDAO extends BaseDAO {
    
    private static final Logger LOG = LogManager.getLogger("Messenger.ListenerConfigDAO");

    public ListenerConfigDAO(HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * Parameter names shared by several JPQL statements below; each must match a ":now", ":alias"
     * or ":type" placeholder exactly.
     */
    private static final String PARAM_NOW = "now";
    private static final String PARAM_ALIAS = "alias";
    private static final String PARAM_TYPE = "type";
    
    /* Module: ListenerFTP */
    public void saveFtpUser(final String name, final String password, final String partnerLocalId, final String username) {
        // Works as an upsert: an existing user found by name is updated in place, otherwise a new
        // one is created with that name, and in both cases password, partner id and username are
        // overwritten.
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            var user = em.find(ListenerFTPUser.class, name);
            if (Objects.isNull(user)) {
                user = new ListenerFTPUser();
                user.setName(name);
            }
            user.setPassword(password);
            user.setPartnerLocalId(partnerLocalId);
            user.setUsername(username);
            // Every save stamps the current UTC time, unlike importFtpUser, which keeps whatever
            // lastChange the given object carries.
            user.setLastChange(OffsetDateTime.now(ZoneOffset.UTC));
            em.persist(user);
            em.getTransaction().commit();
        }
    }
    
    public void importFtpUser(final ListenerFTPUser listenerFTPUser) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // merge inserts the user or overwrites the stored row with the same name, taking all
            // fields as given.
            em.merge(listenerFTPUser);
            em.getTransaction().commit();
        }
    }
    
    public ListenerFTPUser loadFtpUser(final String name) {
        try (var em = createNewEntityManager()) {
            // Returns null when no user has this name.
            return em.find(ListenerFTPUser.class, name);
        }
    }
    
    public List<ListenerFTPUser> loadFtpUsers() {
        try (var em = createNewEntityManager()) {
            return em.createQuery("FROM ListenerFTPUser ORDER BY name", ListenerFTPUser.class).getResultList();
        }
    }

    /**
     * Delete ftp-users which are not in list
     * @param userNames Setof ftp-users to keep in db
     */
    public void deleteFtpUsersExcept(final Set<String> userNames) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // An empty set means no user is kept, so every row is removed with an unconditional
            // delete instead of binding an empty list. For example, {"a","b"} leaves only the
            // users named a and b.
            if( userNames.isEmpty() ) {
                em.createQuery("DELETE FROM ListenerFTPUser").executeUpdate();
            }
            else {
                em.createQuery("DELETE FROM ListenerFTPUser WHERE name NOT IN :userNames")
                    .setParameter("userNames", userNames)
                    .executeUpdate();
            }
            em.getTransaction().commit();
        }        
    }
    
    /* Module: Listener = Listener for partners using Certificates */

    
    public void saveListenerCertificate(final ListenerCertificate listenerCertificate) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // merge inserts the certificate or overwrites the stored one with the same id with all
            // given fields.
            em.merge(listenerCertificate);
            em.getTransaction().commit();
        }
    }
    
    public ListenerCertificate loadListenerCertificate(final String alias, final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            // The lookup key is built from alias and type together, so the same alias under
            // another type is a separate entry; returns null when absent.
            return em.find(ListenerCertificate.class, new ListenerCertificateId(alias, type));
        }
    }
    
    public List<ListenerCertificate> loadListenerCertificatesByType(final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            return em.createQuery("FROM ListenerCertificate WHERE aliasAndType.type = :type", ListenerCertificate.class)
                    .setParameter(PARAM_TYPE, type)
                    .getResultList();
        }
    }
    
    public List<ListenerCertificate> loadListenerCertificates() {
        try (var em = createNewEntityManager()) {
            return em.createQuery("FROM ListenerCertificate", ListenerCertificate.class).getResultList();
        }
    }
    
    /**
     * Set status of certificate /module to TRUSTED and remove partner tracking records
     * for the same alias and type.
     * 
     * @param alias String certificate/DN-alias
     * @param type ListenerCertificate.Type
     */
    public void setListenerCertificateTRUSTED(final String alias, final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // The delete and the following update share one transaction and commit together. A row
            // in PARTNER_TEMPORARILY_DISABLED or PARTNER_REVOKED is therefore removed, not set to
            // TRUSTED.
            deletePartnerTrackingRecord( em, alias, type);     // delete tracking records before update
            // Clears any CRL reason and sets lastCheck and lastSuccessfulCheck to the same UTC
            // instant.
            em.createQuery("UPDATE ListenerCertificate\n" +
                            "SET status=:status, crlReason=null, lastCheck=:now, lastSuccessfulCheck=:now\n" +
                            "WHERE aliasAndType.alias=:alias AND aliasAndType.type=:type")
                    .setParameter("status", ListenerCertificate.Status.TRUSTED)
                    .setParameter(PARAM_NOW, OffsetDateTime.now(ZoneOffset.UTC))
                    .setParameter(PARAM_ALIAS, alias)
                    .setParameter(PARAM_TYPE, type)
                    .executeUpdate();
            em.getTransaction().commit();
        }
    }
    
    /**
     * Updates status, CRL reason and last check time of a certificate.
     * 
     * @param alias String certificate/DN-alias
     * @param type ListenerCertificate.Type
     * @param status ListenerCertificate.Status
     * @param crlReason CRLReason reason by a revoked certificate as specified in RFC5280
     */
    public void setListenerCertificateStatus(final String alias, final ListenerCertificate.Type type, final ListenerCertificate.Status status, final CRLReason crlReason) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // Unlike the TRUSTED variant, lastSuccessfulCheck is left unchanged. A null crlReason
            // clears the stored reason.
            em.createQuery("UPDATE ListenerCertificate\n" +
                            "SET status=:status, crlReason=:crlReason, lastCheck=:now\n" +
                            "WHERE aliasAndType.alias=:alias AND aliasAndType.type=:type")
                    .setParameter("status", status)
                    .setParameter("crlReason", crlReason)
                    .setParameter(PARAM_NOW, OffsetDateTime.now(ZoneOffset.UTC))
                    .setParameter(PARAM_ALIAS, alias)
                    .setParameter(PARAM_TYPE, type)
                    .executeUpdate();
            em.getTransaction().commit();
        }
    }
    
    public List<String> loadListenerCertificateAliasesByType(final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            return  em.createQuery("SELECT aliasAndType.alias FROM ListenerCertificate WHERE aliasAndType.type = :type", String.class)
                    .setParameter(PARAM_TYPE, type)
                    .getResultList();
        }
    }

    public void importCertificate(ListenerCertificate listenerCertificate) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // A certificate not yet stored is persisted exactly as given. An existing one keeps
            // its stored data but is forced to TEMPORARILY_DISABLED with reason UNSPECIFIED,
            // taking only the two check timestamps from the imported object.
            var certFromDB = em.find(ListenerCertificate.class, listenerCertificate.getId());
            if (Objects.isNull(certFromDB)) {
                em.persist(listenerCertificate);
                LOG.info("Imported listener certificate {}", listenerCertificate.getId());
            } else {
                certFromDB.setStatus(ListenerCertificate.Status.TEMPORARILY_DISABLED);
                certFromDB.setCrlReason(CRLReason.UNSPECIFIED);
                certFromDB.setLastCheck(listenerCertificate.getLastCheck());
                certFromDB.setLastSuccessfulCheck(listenerCertificate.getLastSuccessfulCheck());
                // certFromDB is already managed by this entity manager, so its changes are written
                // at commit.
                em.persist(certFromDB);
                LOG.trace("Update {} certificate {} in database to TEMPORARILY_DISABLED ({})", listenerCertificate.getType(), listenerCertificate.getAlias(), listenerCertificate.getLastCheck());
            }
            em.getTransaction().commit();
        }
    }
    
    /**
     * Removes temporary tracking record for all entries with status PARTNER_TEMPORARILY_DISABLED and
     * PARTNER_REVOKED
     * 
     * @param alias  String Certificate alias
     * @param type  ListenerCertifiate.Type
     */
    public void deletePartnerTrackingRecord(final String alias, final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // Wraps the shared helper in its own transaction for callers that hold no entity
            // manager.
            deletePartnerTrackingRecord( em, alias, type);
            em.getTransaction().commit();
        }
    }
    
    /**
     * Uses the caller's entity manager and expects its transaction to be active, because JPA
     * refuses a bulk executeUpdate without one. Rows of this alias and type in any status other
     * than the two partner statuses are kept.
     */
    private static void deletePartnerTrackingRecord(final EntityManager em, final String alias, final ListenerCertificate.Type type) {
        em.createQuery("DELETE FROM ListenerCertificate\n" +
                        "WHERE aliasAndType.alias=:alias AND aliasAndType.type=:type AND status IN (:partnerStatuses)")
                .setParameter(PARAM_ALIAS, alias)
                .setParameter(PARAM_TYPE, type)
                .setParameter("partnerStatuses", List.of(
                        ListenerCertificate.Status.PARTNER_TEMPORARILY_DISABLED,
                        ListenerCertificate.Status.PARTNER_REVOKED
                ))
                .executeUpdate();
    }
    
    public void deleteCertificate(final String alias, final ListenerCertificate.Type type) {
        try (var em = createNewEntityManager()) {
            em.getTransaction().begin();
            // Removes the entry for alias and type whatever its status, including partner tracking
            // rows.
            var deleteCount = em.createQuery("DELETE ListenerCertificate WHERE aliasAndType.alias=:alias AND aliasAndType.type=:type")
                    .setParameter(PARAM_ALIAS, alias)
                    .setParameter(PARAM_TYPE, type)
                    .executeUpdate();
            // A missing certificate is not an error; the log entry is written only when a row was
            // actually removed.
            if( deleteCount > 0 ) {
                LOG.info("Deleted listener {} certificate '{}' from database", type, alias);
            }
            em.getTransaction().commit();
        }
    }


}
