/*
 * Persists one activation row per cluster node, keyed by instance alias, and one license row with
 * id 0. Each method opens its own short-lived EntityManager, and writes run in their own
 * transaction. A node registers with storeInstanceId and refreshes lastHeartBeat with
 * storeHeartBeat. It counts as active while that beat is newer than MAX_HEARTBEAT_MINUTES;
 * clearHeartBeat and deleteInactiveClusterNode take it out. Store methods follow one upsert path:
 * find by key, create if absent, set fields and a reference timestamp, then commit. Import methods
 * instead merge whole entities as given, and reads map a missing row to empty, null or an unsaved
 * entity depending on the method.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerLicense;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class MessengerActivationDAO extends BaseDAO {

    private static final String PARAM_INSTANCE_ALIAS = "instanceAlias";

    // We always use a fixed id of 0 for creating the only allowed license entity, if needed
    private static final int LICENSE_ID = 0;

    /**
     * Interval between heartbeats in minutes; MAX_HEARTBEAT_MINUTES is derived from it, so
     * changing it also changes how long a node counts as active.
     */
    public static final int HEARTBEAT_MINUTES = 1;

    /**
     * Activity window: 3 * 1 = 3 minutes, so a node whose last heartbeat is more than three
     * minutes old is no longer reported by getOtherActiveActivationInstanceAlias.
     */
    public static final int MAX_HEARTBEAT_MINUTES = 3 * HEARTBEAT_MINUTES;

    /**
     * Supplies the instant written into timestamp, lastStartup and lastHeartBeat;
     * getOtherActiveActivationInstanceAlias uses the UTC system clock for its cutoff instead.
     */
    private final ReferenceDateTask referenceDateTask;


    /**
     * Outcome of deleteInactiveClusterNode; only DELETED means a row was removed, the other three
     * roll the transaction back with no change.
     */
    public enum DeleteClusterNodeResult {
        DELETED,
        NOT_FOUND,
        LAST_NODE,
        NODE_RUNNING
    }


    public MessengerActivationDAO(final HibernateSessionFactory hibernateSessionFactory,
        final ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Empty when no row has the alias; otherwise the row's timestamp column.
     */
    public Optional<OffsetDateTime> getTimestampForMessengerActivation(final String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<OffsetDateTime> query = entityManager.createQuery(
                "SELECT timestamp FROM MessengerActivation WHERE instanceAlias = :instanceAlias",
                OffsetDateTime.class);
            query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias);
            return Optional.of(query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    /**
     * Never returns null: a missing alias yields a new, unsaved MessengerActivation carrying only
     * that alias, so callers must not treat the result as proof that a row exists.
     */
    public MessengerActivation loadMessengerActivation(String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<MessengerActivation> query = entityManager.createQuery("FROM MessengerActivation WHERE instanceAlias = :instanceAlias",
                MessengerActivation.class);
            query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias);
            return query.getSingleResult();
        } catch (NoResultException e) {
            return new MessengerActivation().setInstanceAlias(instanceAlias);
        }
    }

    /**
     * Rows come back sorted by messengerId, and an empty table gives an empty list; the entities
     * are detached once the EntityManager closes.
     */
    public List<MessengerActivation> loadAllMessengerActivations() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<MessengerActivation> query = entityManager.createQuery(
                "FROM MessengerActivation ORDER BY messengerId",
                MessengerActivation.class);
            return query.getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Loads every node row under lock, then decides in one transaction: unknown instanceId, last
     * remaining node, or a heartbeat newer than inactiveSince leave the table as it was; otherwise
     * the row is removed.
     */
    public DeleteClusterNodeResult deleteInactiveClusterNode(final String instanceId, final OffsetDateTime inactiveSince) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The pessimistic write lock holds all rows until commit or rollback, so two
            // concurrent calls cannot each see two nodes and together remove both.
            List<MessengerActivation> activations = entityManager.createQuery(
                    "FROM MessengerActivation ORDER BY messengerId",
                    MessengerActivation.class)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE)
                .getResultList();
            Optional<MessengerActivation> activationToDelete = activations.stream().filter(activation -> Objects.equals(instanceId, activation.getInstanceId()))
                .findFirst();
            // Checks run in this order, so a one-row table holding a different instanceId yields
            // NOT_FOUND rather than LAST_NODE.
            if (activationToDelete.isEmpty()) {
                entityManager.getTransaction().rollback();
                return DeleteClusterNodeResult.NOT_FOUND;
            } else if (activations.size() == 1) {
                entityManager.getTransaction().rollback();
                return DeleteClusterNodeResult.LAST_NODE;
            } else {
                OffsetDateTime lastHeartBeat = activationToDelete.get().getLastHeartBeat();
                // A null heartbeat counts as inactive. With inactiveSince 10:00, a beat at 10:02
                // yields NODE_RUNNING, while 09:58 or exactly 10:00 (isAfter is strict) lets the
                // row be deleted.
                if (lastHeartBeat != null && lastHeartBeat.isAfter(inactiveSince)) {
                    entityManager.getTransaction().rollback();
                    return DeleteClusterNodeResult.NODE_RUNNING;
                }
                // The locked entity is still managed, so commit writes the delete and releases the
                // locks.
                entityManager.remove(activationToDelete.get());
                entityManager.getTransaction().commit();
                return DeleteClusterNodeResult.DELETED;
            }

        }
    }

    /**
     * Returns all license rows with no id filter, unlike the other license reads that use id 0.
     */
    public List<MessengerLicense> loadAllMessengerLicenses() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<MessengerLicense> query = entityManager.createQuery("FROM MessengerLicense",
                MessengerLicense.class);
            return query.getResultList();
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The literal id 0 here and in the other license queries matches LICENSE_ID.
     */
    public Optional<OffsetDateTime> getTimestampForMessengerLicense() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<OffsetDateTime> query = entityManager.createQuery(
                "SELECT timestamp FROM MessengerLicense WHERE id = 0",
                OffsetDateTime.class);
            return Optional.of(query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    /**
     * Null when the license row with id 0 does not exist.
     */
    public MessengerLicense loadMessengerLicense() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<MessengerLicense> query = entityManager.createQuery("FROM MessengerLicense WHERE id = 0",
                MessengerLicense.class);
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * The serial is stored as a decimal string by storeMessengerLicense and parsed back with
     * Long.valueOf. A null column or a missing row gives null, and a serial outside the long range
     * makes Long.valueOf throw NumberFormatException.
     */
    public Long getLicenseSerialNumber() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<String> query = entityManager.createQuery("SELECT serialNumber FROM MessengerLicense WHERE id = 0",
                String.class);
            String serialNumber = query.getSingleResult();
            return Objects.isNull(serialNumber)? null:  Long.valueOf(serialNumber);
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Raw certificate bytes as written by storeInstanceProductKey; null when the alias has no row.
     */
    public byte[] loadMessengerProductIdentifierCert(final String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<byte[]> query = entityManager.createQuery(
                "SELECT productCertificate FROM MessengerActivation WHERE instanceAlias = :instanceAlias",
                byte[].class);
            return query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Raw key bytes from the productKey column; null when the alias has no row.
     */
    public byte[] loadMessengerProductIdentifierKey(final String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<byte[]> query = entityManager.createQuery(
                "SELECT productKey FROM MessengerActivation WHERE instanceAlias = :instanceAlias",
                byte[].class);
            return query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Upserts the activation bytes for one alias, stamping username and reference time; other
     * columns of an existing row are left as they are.
     */
    public void storeMessengerActivation(final byte[] activation, final String instanceAlias, final String username) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            entityManager.getTransaction().begin();
            // find looks up by primary key, so the instance alias is the id of
            // MessengerActivation.
            MessengerActivation messengerActivation = entityManager.find(MessengerActivation.class, instanceAlias);
            if (Objects.isNull(messengerActivation)) {
                messengerActivation = new MessengerActivation();
                messengerActivation.setInstanceAlias(instanceAlias);
            }
            messengerActivation.setActivation(activation);
            messengerActivation.setUsername(username);
            messengerActivation.setTimestamp(now);
            // For a new entity persist schedules the insert; for one loaded by find it is already
            // managed, and the setter changes are written at commit.
            entityManager.persist(messengerActivation);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Keeps the row and only replaces the activation bytes with an empty array, plus username and
     * timestamp. Product key, instance id and heartbeat are untouched, so
     * doesMessengerActivationExist still returns true.
     */
    public void removeActivation(String instanceAlias, String username) {
        storeMessengerActivation(new byte[0], instanceAlias, username);
    }

    /**
     * Same upsert as storeMessengerActivation, writing key and certificate together from one call;
     * the activation bytes are not touched.
     */
    public void storeInstanceProductKey(final byte[] productKey, final byte[] productCertificate, final String instanceAlias,
        final String username) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            entityManager.getTransaction().begin();
            MessengerActivation messengerActivation = entityManager.find(MessengerActivation.class, instanceAlias);
            if (Objects.isNull(messengerActivation)) {
                messengerActivation = new MessengerActivation();
                messengerActivation.setInstanceAlias(instanceAlias);
            }
            messengerActivation.setProductKey(productKey);
            messengerActivation.setProductCertificate(productCertificate);
            messengerActivation.setUsername(username);
            messengerActivation.setTimestamp(now);
            entityManager.persist(messengerActivation);
            entityManager.getTransaction().commit();
        }

    }

    /**
     * Registers a node start: timestamp, lastStartup and lastHeartBeat all get the same instant.
     * The node therefore counts as active at once for getOtherActiveActivationInstanceAlias and
     * deleteInactiveClusterNode.
     */
    public Integer storeInstanceId(final String instanceAlias, final String instanceId, final String username,
        final String ipAddress) {
        try (EntityManager entityManager = createNewEntityManager()) {
            MessengerActivation messengerActivation = entityManager.find(MessengerActivation.class, instanceAlias);
            entityManager.getTransaction().begin();
            if (Objects.isNull(messengerActivation)) {
                messengerActivation = new MessengerActivation();
                messengerActivation.setInstanceAlias(instanceAlias);
            }
            final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            messengerActivation.setUsername(username);
            messengerActivation.setIpAddress(ipAddress);
            messengerActivation.setTimestamp(now);
            messengerActivation.setLastStartup(now);
            messengerActivation.setLastHeartBeat(now);
            messengerActivation.setInstanceId(instanceId);
            entityManager.persist(messengerActivation);
            entityManager.getTransaction().commit();
            // After commit, the entity's messengerId is used if set. Otherwise it is queried by
            // alias through the same still-open EntityManager, which returns null if no row is
            // found.
            if (Objects.nonNull(messengerActivation.getMessengerId())) {
                return messengerActivation.getMessengerId();
            } else {
                return getMessengerId(entityManager, instanceAlias);
            }
        }
    }

    /**
     * Upserts the single license row with id LICENSE_ID and returns the timestamp it wrote. A null
     * license keeps the row but clears the bytes and serial, so doesMessengerLicenseExist stays
     * true.
     */
    public OffsetDateTime storeMessengerLicense(final X509Certificate license, final String username)
        throws CertificateEncodingException {
        try (EntityManager entityManager = createNewEntityManager()) {
            final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            // getEncoded can throw CertificateEncodingException; this runs before the transaction
            // begins, so a failure leaves no transaction open.
            final byte[] licenseBytes = Objects.isNull(license) ? null : license.getEncoded();
            // The BigInteger serial is written in decimal form, which getLicenseSerialNumber reads
            // back.
            final String serialNumber = Objects.isNull(license) ? null: String.valueOf(license.getSerialNumber());
            entityManager.getTransaction().begin();
            MessengerLicense messengerLicense = entityManager.find(MessengerLicense.class, LICENSE_ID);
            if (Objects.isNull(messengerLicense)) {
                messengerLicense = new MessengerLicense();
                messengerLicense.setId(LICENSE_ID);
            }
            messengerLicense.setLicense(licenseBytes);
            messengerLicense.setSerialNumber(serialNumber);
            messengerLicense.setTimestamp(now);
            messengerLicense.setUsername(username);
            entityManager.persist(messengerLicense);
            entityManager.getTransaction().commit();
            return now;
        }
    }

    /**
     * True for any row with the alias, including one whose activation bytes were emptied by
     * removeActivation.
     */
    public boolean doesMessengerActivationExist(String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<Long> query = entityManager.createQuery("SELECT COUNT(mc) FROM MessengerActivation mc"
                + " WHERE mc.instanceAlias = :instanceAlias", Long.class);
            query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias);
            return query.getSingleResult() > 0;
        }
    }

    /**
     * Finds another node that is still alive. The cutoff is UTC now minus MAX_HEARTBEAT_MINUTES,
     * so at 12:00 only beats after 11:57 count, and null heartbeats never match. The newest beat
     * comes first, and setMaxResults(1) keeps getSingleResult from failing on several matches; no
     * match gives null.
     */
    public String getOtherActiveActivationInstanceAlias(String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            OffsetDateTime maxLastHeartBeat = OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(MAX_HEARTBEAT_MINUTES);
            TypedQuery<String> query = entityManager.createQuery("""
                SELECT instanceAlias FROM MessengerActivation
                WHERE instanceAlias != :instanceAlias AND lastHeartBeat > :maxLastHeartBeat
                ORDER BY lastHeartBeat DESC""", String.class);
            return query.setParameter(PARAM_INSTANCE_ALIAS, instanceAlias)
                .setParameter("maxLastHeartBeat", maxLastHeartBeat)
                .setMaxResults(1)
                .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * True as long as the id 0 row exists, even when storing a null license cleared its bytes.
     */
    public boolean doesMessengerLicenseExist() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<Long> query = entityManager.createQuery("SELECT COUNT(mc) FROM MessengerLicense mc"
                + " WHERE mc.id = 0", Long.class);
            return query.getSingleResult() > 0;
        }
    }

    /**
     * merge copies the whole given entity onto the row with its id, inserting or fully overwriting
     * it. No existing field is kept and no reference timestamp is set.
     */
    public void importMessengerActivation(MessengerActivation activation) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.merge(activation);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Same full merge for the license, keyed by the entity's own id rather than forced to
     * LICENSE_ID.
     */
    public void importMessengerLicense(MessengerLicense license) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.merge(license);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Bulk update stamped with the reference time. If no row has the alias, nothing is written and
     * no row is created, so storeInstanceId has to run first.
     */
    public void storeHeartBeat(final String instanceAlias) {
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.createQuery("""
                    UPDATE MessengerActivation
                    SET lastHeartBeat = :now
                    WHERE instanceAlias = :instanceAlias""")
                .setParameter(PARAM_INSTANCE_ALIAS, instanceAlias)
                .setParameter("now", now)
                .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    /**
     * A NULL heartbeat fails the comparison in getOtherActiveActivationInstanceAlias. It also lets
     * deleteInactiveClusterNode remove the node whatever inactiveSince is.
     */
    public void clearHeartBeat(final String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            entityManager.createQuery("UPDATE MessengerActivation SET lastHeartBeat = NULL WHERE instanceAlias = :instanceAlias")
                .setParameter(PARAM_INSTANCE_ALIAS, instanceAlias)
                .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Opens and closes its own EntityManager around the shared lookup.
     */
    public Integer getMessengerId(final String instanceAlias) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return getMessengerId(entityManager, instanceAlias);
        }
    }

    /**
     * Runs on the caller's EntityManager, which the caller keeps open and closes; null when no row
     * has the alias.
     */
    public Integer getMessengerId(final EntityManager entityManager, final String instanceAlias) {
        try {
            return entityManager.createQuery( "SELECT messengerId FROM MessengerActivation messenger WHERE instanceAlias = :instanceAlias",
                    Integer.class)
                .setParameter(PARAM_INSTANCE_ALIAS, instanceAlias)
                .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
