package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.certificate.ExtendedKeyUsage;
import de.callalor.xmlpipe.rest.certificate.SubjectAlternativeNameDto;
import de.seldadex.xmlpipe.config.DatabaseType;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CertificateRevocationStatus;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.BackendPartnerId;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfileData;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartyId;
import de.seldadex.xmlpipe.messenger.database.hibernate.SubjectAlternativeName;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.AbstractQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Data access object for {@link PartnerProfile} and related objects.
 */
public class PartnerProfileDAO extends BaseDAO {

    /** Logger. */
    public static final Logger LOG = LogManager.getLogger("Messenger.PartnerProfileDAO");

    private final CertificateUtility certificateUtility;

    private final CertificateDtoFactory certificateDtoFactory;
    private final ReferenceDateTask referenceDateTask;

    public PartnerProfileDAO(final HibernateSessionFactory hibernateSessionFactory,
            final CertificateUtility certificateUtility,
            final CertificateDtoFactory certificateDtoFactory,
            final ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);

        this.certificateUtility = certificateUtility;
        this.certificateDtoFactory = certificateDtoFactory;
        this.referenceDateTask = referenceDateTask;
    }

    public List<PartnerProfile> getAllPartnerProfiles() {
        try (EntityManager entityManager = createNewEntityManager()) {

            // create a type-safe query to get all partnerProfiles in the database ordered by partnerID
            final TypedQuery<PartnerProfile> query =
                entityManager.createQuery("FROM PartnerProfile ORDER BY partnerId", PartnerProfile.class);

            // execute the query
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The only property names buildPartnerListOrder accepts for sorting.
     */
    private static final Set<String> SORTABLE_PARTNER_PROPERTIES =
        Set.of("displayName", "backendId", "remote", "lastChange");

    /**
     * Lists the partners accessible by a user (all partners if
     * {@code accessRestricted} is {@code false}). Supports filtering by display
     * name, backend partner ID, and the remote flag, along with multi-criteria
     * sorting and pagination.
     */
    public List<PartnerProfile> findPartnerProfiles(final Optional<String> displayName,
            final Optional<String> backendId, final Optional<Boolean> remote, final boolean accessRestricted,
            final Set<String> allowedPartnerIds, final List<SortField> sortFields, final int pageNumber,
            final int pageSize) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            final CriteriaQuery<PartnerProfile> criteriaQuery = cb.createQuery(PartnerProfile.class);
            final Root<PartnerProfile> root = criteriaQuery.from(PartnerProfile.class);
            criteriaQuery.where(buildPartnerListPredicates(cb, criteriaQuery, root, displayName, backendId, remote,
                accessRestricted, allowedPartnerIds).toArray(Predicate[]::new));
            criteriaQuery.orderBy(buildPartnerListOrder(cb, criteriaQuery, root, sortFields));

            final TypedQuery<PartnerProfile> query = entityManager.createQuery(criteriaQuery);
            // Paging bounds; setMaxResults takes pageSize unchanged.
            query.setFirstResult(toOffset(pageNumber, pageSize));
            query.setMaxResults(pageSize);
            return query.getResultList();
        }
    }

    /**
     * Counts the partners matching the given filters.
     */
    public long countPartnerProfiles(final Optional<String> displayName, final Optional<String> backendId,
            final Optional<Boolean> remote, final boolean accessRestricted, final Set<String> allowedPartnerIds) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            final CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
            final Root<PartnerProfile> root = criteriaQuery.from(PartnerProfile.class);
            criteriaQuery.select(cb.count(root));
            criteriaQuery.where(buildPartnerListPredicates(cb, criteriaQuery, root, displayName, backendId, remote,
                accessRestricted, allowedPartnerIds).toArray(Predicate[]::new));
            // The count query uses the same filters but no ordering or paging.
            return entityManager.createQuery(criteriaQuery).getSingleResult();
        }
    }

    /**
     * Builds the query restrictions shared by the list query and the count query:
     * equality/LIKE filters plus the access restriction. The optional backend
     * partner ID filter is expressed as an {@code EXISTS} subquery over all of
     * the partner's backend IDs.
     */
    private List<Predicate> buildPartnerListPredicates(final CriteriaBuilder cb, final AbstractQuery<?> query,
            final Root<PartnerProfile> root, final Optional<String> displayName, final Optional<String> backendId,
            final Optional<Boolean> remote, final boolean accessRestricted, final Set<String> allowedPartnerIds) {
        // The same predicates feed the list and the count query, so the total and the pages agree.
        final List<Predicate> predicates = new ArrayList<>();
        // Case-insensitive substring match. A % or _ in the input acts as a LIKE wildcard.
        displayName.ifPresent(name -> predicates
            .add(cb.like(cb.lower(root.get("displayName")), "%" + name.toLowerCase() + "%")));
        remote.ifPresent(r -> predicates.add(cb.equal(root.get("remote"), r)));
        backendId.ifPresent(id -> {
            final Subquery<Long> subquery = query.subquery(Long.class);
            final Root<BackendPartnerId> backendPartnerIdRoot = subquery.from(BackendPartnerId.class);
            // Only the existence of a row matters, so a constant is selected.
            subquery.select(cb.literal(1L));
            subquery.where(cb.equal(backendPartnerIdRoot.get("partnerId"), root.get("partnerId")),
                cb.like(cb.lower(backendPartnerIdRoot.get("backendPartnerId")), "%" + id.toLowerCase() + "%"));
            predicates.add(cb.exists(subquery));
        });
        if (accessRestricted) {
            // Remote partners are part of the overview for everyone; local
            // partners only reach those granted explicitly.
            predicates.add(allowedPartnerIds.isEmpty()
                ? cb.isTrue(root.get("remote"))
                : cb.or(cb.isTrue(root.get("remote")), root.get("partnerId").in(allowedPartnerIds)));
        }
        return predicates;
    }

    /**
     * Orders the rows by every sort criterion in sequence; the technical
     * partner ID closes the list making the order deterministic (and thus
     * giving stable page borders) across pages. The backend ID sorts by the
     * lexicographically smallest backend ID a partner maps to.
     */
    private List<Order> buildPartnerListOrder(final CriteriaBuilder cb, final CriteriaQuery<?> query,
            final Root<PartnerProfile> root, final List<SortField> sortFields) {
        final List<Order> orders = new ArrayList<>();
        for (final SortField sortField : sortFields) {
            // Only whitelisted names reach root.get, which fails for an unknown attribute. Unknown
            // sort fields are skipped without an error.
            if (!SORTABLE_PARTNER_PROPERTIES.contains(sortField.field())) {
                continue;
            }
            final Expression<?> expression;
            if ("backendId".equals(sortField.field())) {
                final Subquery<String> backendId = query.subquery(String.class);
                final Root<BackendPartnerId> backendPartnerId = backendId.from(BackendPartnerId.class);
                // The minimum over all backend IDs of the partner. A partner without any gets
                // null, and where nulls sort depends on the database.
                backendId.select(cb.least(backendPartnerId.<String>get("backendPartnerId")));
                backendId.where(cb.equal(backendPartnerId.get("partnerId"), root.get("partnerId")));
                expression = backendId;
            } else {
                expression = root.get(sortField.field());
            }
            // A negative order sorts descending; zero or positive sorts ascending.
            orders.add(sortField.order() < 0 ? cb.desc(expression) : cb.asc(expression));
        }
        // Unique tiebreaker closing the list: without it the sort is not a
        // total order and paging is not deterministic.
        orders.add(cb.asc(root.get("partnerId")));
        return orders;
    }

    /**
     * Checks, whether a partner is a remote partner.
     */
    public boolean isPartnerRemote(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<Boolean> query =
                entityManager.createQuery("SELECT pp.remote FROM PartnerProfile pp WHERE pp.partnerId = :partnerId",
                    Boolean.class);
            query.setParameter("partnerId", partnerId);
            // A null remote column and a missing partner both read as not remote.
            return Boolean.TRUE.equals(query.getSingleResult());
        } catch (final NoResultException e) {
            return false;
        }
    }

    public List<PartnerCertificateData> getAllPartnerCertificates() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartnerCertificateData> query =
                entityManager.createQuery("FROM PartnerCertificateData ORDER BY partnerId",
                    PartnerCertificateData.class);
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    public List<PartnerCertificateData> getAllPartnerCertificatesExpiredBefore(final OffsetDateTime threshold) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartnerCertificateData> query = entityManager.createQuery(
                "FROM PartnerCertificateData WHERE validTo < :threshold " + "ORDER BY partnerId",
                PartnerCertificateData.class);
            // Strict comparison: a certificate whose validTo equals the threshold is not returned.
            query.setParameter("threshold", threshold);
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    public Map<String, String> getPartnerDisplayNames() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final List<Object[]> results = entityManager
                .createQuery("SELECT pp.partnerId, pp.displayName FROM PartnerProfile pp", Object[].class)
                .getResultList();
            final Map<String, String> displayNames = new HashMap<>();
            // partnerId is the primary key (it is used with find), so no entry is overwritten.
            results.forEach(result -> displayNames.put((String) result[0], (String) result[1]));
            return displayNames;
        } catch (final NoResultException e) {
            return Collections.emptyMap();
        }
    }

    public List<PartnerCertificateData> getAllValidPartnerCertificatesForPartnerId(final String partnerId,
            final OffsetDateTime now) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartnerCertificateData> query = entityManager.createQuery(
                "FROM PartnerCertificateData WHERE partnerId = :partnerId AND revocationStatus = 'OK' AND :now BETWEEN validFrom AND validTo ORDER BY partnerId",
                PartnerCertificateData.class);
            // BETWEEN includes both ends. With validity stored in whole seconds, a stored validTo
            // of 12:00:00 is excluded at 12:00:00.400.
            query.setParameter("now", now);
            query.setParameter("partnerId", partnerId);
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    public List<PartnerCertificateData> getAllPartnerCertificatesForPartnerId(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartnerCertificateData> query = entityManager.createQuery(
                "FROM PartnerCertificateData WHERE partnerId = :partnerId "
                    + "ORDER BY partnerId",
                PartnerCertificateData.class);
            query.setParameter("partnerId", partnerId);
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the cache revision of the partner profile, or {@code null} if the
     * partner is not stored in the database.
     */
    public Long getPartnerCacheRevision(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<Long> query = entityManager
                .createQuery("SELECT pp.cacheRevision FROM PartnerProfile pp WHERE pp.partnerId = :partnerId",
                    Long.class);
            query.setParameter("partnerId", partnerId);
            return query.getSingleResult();
        } catch (final NoResultException e) {
            return null;
        }
    }

    /** Revocation status plus the certificate bytes used to match it on import. */
    private record StoredRevocationStatus(byte[] certificate, CertificateRevocationStatus status) {}

    /**
     * Returns the DER encoded certificates currently flagged as revoked for the
     * partner.
     */
    public List<byte[]> getRevokedCertificates(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager
                .createQuery("SELECT pcd.certificate FROM PartnerCertificateData pcd " + "WHERE pcd.partnerId = "
                    + ":partnerId AND pcd.revocationStatus = 'REVOKED'", byte[].class)
                .setParameter("partnerId", partnerId).getResultList();
        }
    }

    /** The stored revocation status per certificate. */
    private List<StoredRevocationStatus> queryStoredRevocationStatus(final EntityManager entityManager,
            final String partnerId) {
        // The column order of this select fixes the row indexes read below. Any revocationStatus
        // other than "REVOKED" counts as not revoked.
        return entityManager.createQuery("SELECT pcd.certificate, pcd.revocationStatus, "
            + "pcd.lastSuccessfulRevocationCheck FROM PartnerCertificateData pcd WHERE pcd.partnerId = :partnerId",
            Object[].class).setParameter("partnerId", partnerId).getResultStream()
            .map(row -> new StoredRevocationStatus((byte[]) row[0],
                new CertificateRevocationStatus("REVOKED".equals(row[1]), (OffsetDateTime) row[2])))
            .toList();
    }

    public List<PartnerProfile> getAllLocalPartnerProfiles() {
        try (EntityManager entityManager = createNewEntityManager()) {

            // create a type-safe query to get all local partnerProfiles in the database
            final TypedQuery<PartnerProfile> query =
                entityManager.createQuery("FROM PartnerProfile WHERE remote = false", PartnerProfile.class);

            // execute the query
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    public List<PartnerProfile> getAllRemotePartnerProfiles() {
        try (EntityManager entityManager = createNewEntityManager()) {

            // create a type-safe query to get all remote partnerProfiles in the database
            final TypedQuery<PartnerProfile> query =
                entityManager.createQuery("FROM PartnerProfile WHERE remote = true", PartnerProfile.class);

            // execute the query
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }
    public List<PartnerProfile> getAllRemotePartnerProfilesFromRegistry() {
        try (EntityManager entityManager = createNewEntityManager()) {

            final String hql;
            // Oracle stores an empty string as NULL, so "<> ''" would compare with NULL and
            // exclude every row. There IS NOT NULL alone also excludes empty paths.
            if (DatabaseType.ORACLE.equals(getDatabaseType())) {
                hql = "FROM PartnerProfile WHERE remote = true AND registryAutoupdate = true "
                    + "AND registryPath IS NOT NULL";
            } else {
                hql = "FROM PartnerProfile WHERE remote = true AND registryAutoupdate = true "
                    + "AND registryPath IS NOT NULL AND registryPath <> ''";
            }
            // create a type-safe query to get the auto-updated remote registry partnerProfiles
            final TypedQuery<PartnerProfile> query = entityManager.createQuery(hql, PartnerProfile.class);

            // execute the query
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }
    public List<PartnerProfile> getAllLocalPartnerProfilesFromRegistry() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final String hql;
            // Same Oracle empty-string handling as for the remote registry query.
            if (DatabaseType.ORACLE.equals(getDatabaseType())) {
                hql = "FROM PartnerProfile WHERE remote = false AND registryPath IS NOT NULL";
            } else {
                hql = "FROM PartnerProfile WHERE remote = false AND registryPath IS NOT NULL "
                    + "AND registryPath <> ''";
            }
            // create a type-safe query to get the local registry partnerProfiles
            final TypedQuery<PartnerProfile> query = entityManager.createQuery(hql, PartnerProfile.class);

            // execute the query
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the partner for the given partner ID or {@link Optional#empty()} if
     * the partner is not stored in the database.
     */
    public Optional<PartnerProfile> getPartnerProfile(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            // create a type-safe query to get the partnerProfile from the database
            final TypedQuery<PartnerProfile> query =
                entityManager.createQuery("FROM PartnerProfile WHERE partnerId = :partnerId", PartnerProfile.class);
            query.setParameter("partnerId", partnerId);

            // execute the query
            return Optional.ofNullable(query.getSingleResult());
        } catch (final NoResultException e) {
            // nothing to do as the result list is empty
            return Optional.empty();
        }
    }

    /**
     * Returns the {@link PartnerProfileData} object from the database for a
     * partnerId.
     *
     * @param partnerId the partnerId to get the object from
     * @return the {@link PartnerProfileData} object
     * @throws ProfileStoreAccessException if the object cannot be found
     */
    public PartnerProfileData getPartnerProfileData(final String partnerId) throws ProfileStoreAccessException {
        try (EntityManager entityManager = createNewEntityManager()) {

            // create a type-safe query to get the partnerProfileData from the database
            final TypedQuery<PartnerProfileData> query =
                entityManager.createQuery("FROM PartnerProfileData WHERE partnerId = :partnerId",
                    PartnerProfileData.class);
            query.setParameter("partnerId", partnerId);

            // execute the query
            return query.getSingleResult();
        } catch (final NoResultException e) {
            // A missing row is reported as a checked exception rather than an empty result.
            throw new ProfileStoreAccessException(-1, "No profile data found for partnerId: " + partnerId);
        }
    }

    /**
     * Updates the private profile of the given partner. Increments the last
     * change and the cache revision under pessimistic lock, writes the private
     * profile in the same transaction, and sets the new cache revision in the
     * given partner instance.
     *
     * @param cppPartner the partner whose private profile is updated
     * @throws ProfileStoreAccessException if the database access fails
     */
    public void updatePrivateProfile(final CppPartner cppPartner) throws ProfileStoreAccessException {
        final ByteArrayOutputStream privatePart = new ByteArrayOutputStream();

        // Exported before the transaction begins, so no row lock is held while the profile is
        // serialized.
        cppPartner.exportPrivatePart(privatePart);

        OffsetDateTime lastChange = null;
        long cacheRevision = 0;
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
            entityManager.getTransaction().begin();

            // This row lock serializes the update with storePartnerProfile, updateRevocationStatus
            // and refreshValid for the same partner. So the revision increment below cannot
            // interleave with another increment for that partner.
            final PartnerProfile partnerProfile =
                entityManager.find(PartnerProfile.class, cppPartner.getLocalId(), LockModeType.PESSIMISTIC_WRITE);
            if (partnerProfile == null) {
                entityManager.getTransaction().rollback();
                throw new ProfileStoreAccessException(-1,
                    "Could not update private profile for partnerId: " + cppPartner.getLocalId());
            }
            // Last change must strictly increase for each partner. It is the current UTC time cut
            // to milliseconds, or one millisecond past the stored value if the clock has not moved
            // beyond it. Example: stored 10:00:00.250 and now 10:00:00.250 (or earlier) gives
            // 10:00:00.251. A null stored value takes the current time as is.
            lastChange = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
            if (partnerProfile.getLastChange() != null && !lastChange.isAfter(partnerProfile.getLastChange())) {
                lastChange = partnerProfile.getLastChange().plus(1, ChronoUnit.MILLIS);
            }
            partnerProfile.setLastChange(lastChange);
            // Incremented while the row lock is held, so each update yields a distinct revision.
            cacheRevision = partnerProfile.getCacheRevision() + 1;
            partnerProfile.setCacheRevision(cacheRevision);

            final int count =
                entityManager.createQuery("UPDATE PartnerProfileData SET privateProfile = :privateProfile "
                    + "WHERE partnerId = :partnerId").setParameter("privateProfile", privatePart.toByteArray())
                    .setParameter("partnerId", cppPartner.getLocalId()).executeUpdate();
            // Exactly one PartnerProfileData row must be updated. Otherwise everything is rolled
            // back, so revision and last change are not bumped without the private profile being
            // written.
            if (count != 1) {
                entityManager.getTransaction().rollback();
                throw new ProfileStoreAccessException(-1,
                    "Could not update private profile for partnerId: " + cppPartner.getLocalId());
            }
            entityManager.getTransaction().commit();
            } catch (final RuntimeException e) {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                throw e;
            }
        } catch (final ProfileStoreAccessException e) {
            // Passed on unchanged. Only other runtime failures are logged and wrapped with the
            // partner ID.
            throw e;
        } catch (final RuntimeException e) {
            LOG.error("Failed to update private profile for partnerId {}: {}", cppPartner.getLocalId(),
                e.toString());
            throw new ProfileStoreAccessException(-1,
                "Could not update private profile for partnerId: " + cppPartner.getLocalId() + ": " + e);
        }
        // The partner takes the new revision only after the commit succeeded. Every failure path
        // above throws before this line.
        cppPartner.setCacheRevision(cacheRevision);
    }

    /**
     * Stores the given {@link CppPartner} to the endpoint database. This method
     * also overwrites a partner if the partner ID already exists in the database
     * and sets lastChange field in the database to {@link Instant#now()}.
     *
     * @param cppPartner The {@link CppPartner} to be stored to the database.
     * @throws ProfileStoreAccessException If the partner can't be stored, e.g.
     *     because it has no local partner ID or no internal ID.
     */
    public long storePartnerProfile(final CppPartner cppPartner, final String username)
        throws ProfileStoreAccessException {

        // set lastChange time
        final long lastChange = Instant.now().toEpochMilli();

        // The same millisecond value is stored as last change and returned to the caller.
        storePartnerProfile(cppPartner, lastChange, username);

        return lastChange;
    }

    /** A certificate together with its subject alternative names, ready to persist. */
    private record CertificateToPersist(String certId, PartnerCertificateData certificateData,
        java.util.List<SubjectAlternativeNameDto> subjectAlternativeNames) {}

    public void storePartnerProfile(final CppPartner cppPartner, final long lastChange, final String username)
        throws ProfileStoreAccessException {

        final String partnerId = cppPartner.getLocalId();

        // The internal ID is checked first; it becomes the partner's only backend ID.
        if (StringUtils.isBlank(cppPartner.getInternalId())) {
            throw new ProfileStoreAccessException(-1, "Internal ID is missing for partnerId: " + partnerId);
        }

        if (StringUtils.isBlank(partnerId)) {
            throw new ProfileStoreAccessException(-1,
                "Partner without local partnerId can't be stored (internalId= " + cppPartner.getInternalId() + ")");
        }

        // Parse certs and store them in memory with all relevant information
        final List<CertificateToPersist> certificatesToPersist = new ArrayList<>();
        // Failures for a single certificate are logged and that certificate is left out. The
        // profile is still stored with the remaining ones.
        for (final String certId : cppPartner.getCertificateIds()) {
            try {
                final X509Certificate x509Certificate = cppPartner.getX509Certificate(certId);

                final String certAlias = cppPartner.buildAliasForPartnerCertificate(x509Certificate);

                byte[] encodedPrivateKey = null;
                byte[] password = null;
                // Only local partners carry private keys; remote partners store null for both key
                // and password.
                if (!cppPartner.isRemote()) {
                    try {
                        final var signCertInfo = cppPartner.getPrivateKey(certId);
                        final PrivateKey privateKey = signCertInfo.getPrivateKey();
                        // A missing key is stored as null, and the password below is still read.
                        if (privateKey == null) {
                            LOG.error("Private key not found for certificate alias {}", certAlias);
                        } else {
                            final PKCS8EncryptedPrivateKeyInfo privateKeyInfo =
                                CryptoUtil.createPkcs8PrivateKeyInfo(cppPartner.getPrivateKeyPassword(certAlias),
                                    privateKey);
                            encodedPrivateKey = privateKeyInfo.getEncoded();
                        }
                    } catch (final CertificateException | ProfileException | OperatorCreationException
                        | IOException e) {
                        LOG.error("Error while retrieving private key for certId {} : {}", certId, e.getMessage());
                    }

                    // Read even when key retrieval above failed.
                    password = cppPartner.getEncryptedPrivateKeyPassword(certAlias);
                }
                // Set Subject Key Identifier
                String skiHexString = null;
                try {
                    final byte[] skiBytes = certificateUtility.getSKIBytesFromCert(x509Certificate);
                    // Lowercase hex, e.g. bytes 0x1A 0xFF give "1aff". On failure the SKI is
                    // stored as null.
                    skiHexString = Hex.encodeHexString(skiBytes);
                } catch (final WSSecurityException wsse) {
                    LOG.error("Failed to get SKI bytes from certificate: {}", wsse.getMessage());
                }

                // A parse failure leaves this list empty, so no SAN rows are written for the
                // certificate.
                List<SubjectAlternativeNameDto> sanDtos = new ArrayList<>();

                // Get Subject Alternative Names
                try {
                    sanDtos = certificateDtoFactory.getSubjectAlternativeNames(x509Certificate);
                } catch (final CertificateParsingException e) {
                    LOG.error("Failed to get subject alternative names from certificate: {}", e.getMessage());
                }

                // A parse failure stores an empty extended key usage list.
                List<ExtendedKeyUsage> extendedKeyUsages = new ArrayList<>();

                // Add Extended Key Usages
                try {
                    extendedKeyUsages = certificateDtoFactory.getExtendedKeyUsages(x509Certificate);
                } catch (final CertificateParsingException e) {
                    LOG.error("Failed to get extended key usages from certificate: {}", e.getMessage());
                }

                // The partnerCertificateData to persist gets created here and stored in
                // CertificateToPersist
                try {
                    final PartnerCertificateData certificateData = new PartnerCertificateData();

                    // The serial is stored as lowercase hex without leading zeros, e.g. serial 255
                    // becomes "ff". For the validity, a notAfter of 23:59:59.999 is stored as
                    // 23:59:59 UTC.
                    certificateData.setPartnerId(partnerId).setCertificate(x509Certificate.getEncoded())
                        .setSubjectKeyIdentifier(skiHexString).setInternalCertId(certId)
                        .setSerial(x509Certificate.getSerialNumber().toString(16))
                        .setIssuer(certificateUtility.getIssuer(x509Certificate))
                        .setSubjectDn(certificateUtility.getSubject(x509Certificate))
                        .setKeyPairAlgo(certificateUtility.getKeyAlgorithmInfo(x509Certificate))
                        .setKeyUsage(certificateDtoFactory.getKeyUsages(x509Certificate))
                        .setExtendedKeyUsage(extendedKeyUsages).setEncryptedPrivateKey(encodedPrivateKey)
                        .setPrivateKeyPassword(password)
                        // Validity is stored truncated to whole seconds
                        .setValidFrom(x509Certificate.getNotBefore().toInstant().truncatedTo(ChronoUnit.SECONDS)
                            .atOffset(ZoneOffset.UTC))
                        .setValidTo(x509Certificate.getNotAfter().toInstant().truncatedTo(ChronoUnit.SECONDS)
                            .atOffset(ZoneOffset.UTC));

                    // Only certificates whose DER encoding succeeded are persisted.
                    certificatesToPersist.add(new CertificateToPersist(certId, certificateData, sanDtos));
                } catch (final CertificateEncodingException e) {
                    LOG.error("Certificate with ID {} for partnerId {} could not be added to DB: {}", certId, partnerId,
                        e.getMessage());
                }
            } catch (final CertificateIdNotFoundException nfe) {
                // A certificate ID listed by the partner but not resolvable is skipped.
                LOG.error("Certificate with ID {} not found for partnerId {}: {}", certId, partnerId, nfe.getMessage());
            }
        }

        // Prepare Data which will be persisted in Transaction
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
            // Both parts are exported before the transaction begins, so the row lock is not held
            // during the export.
            final ByteArrayOutputStream publicPart = new ByteArrayOutputStream();

            cppPartner.exportPublicPart(publicPart);

            final ByteArrayOutputStream privatePart = new ByteArrayOutputStream();
            cppPartner.exportPrivatePart(privatePart);

            entityManager.getTransaction().begin();

            // Locks an existing row until commit. The detached copy only supplies the old cache
            // revision, while the merge below writes a profile built entirely from cppPartner. No
            // row means a new partner, whose revision starts at the current time in millis.
            final PartnerProfile storedProfile =
                entityManager.find(PartnerProfile.class, partnerId, LockModeType.PESSIMISTIC_WRITE);
            if (storedProfile != null) {
                entityManager.detach(storedProfile);
            }
            // Must run before the certificate rows are deleted below. Afterwards the previous
            // revocation states would be gone and could not be carried over to the re-imported
            // certificates.
            final List<StoredRevocationStatus> storedStatus = queryStoredRevocationStatus(entityManager, partnerId);
            final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            for (final CertificateToPersist certificateToPersist : certificatesToPersist) {
                setRevocationStatus(certificateToPersist, storedStatus, cppPartner, now);
            }
            final boolean valid =
                isValid(certificatesToPersist.stream().map(CertificateToPersist::certificateData).toList(), now);

            // Delete existing records of this partnerId
            entityManager.createQuery("DELETE PartyId WHERE partnerId = :partnerId").setParameter("partnerId", partnerId)
                .executeUpdate();
            // Backend IDs and party IDs are replaced wholesale. The profile merged below carries
            // exactly one backend ID, the internal ID, and a null registry timestamp when
            // lastModified is zero or negative.
            entityManager.createQuery("DELETE BackendPartnerId WHERE partnerId = :partnerId")
                .setParameter("partnerId", partnerId).executeUpdate();
            // Certificate rows are recreated with newly generated IDs. IDs handed out earlier,
            // e.g. in a RevocationCheckResult, then no longer match and are skipped by
            // updateRevocationStatus.
            entityManager.createQuery("DELETE PartnerCertificateData WHERE partnerId = :partnerId")
                .setParameter("partnerId", partnerId).executeUpdate();

            // Persist new data
            entityManager
                .merge(new PartnerProfile().setPartnerId(partnerId)
                    .setDisplayName(cppPartner.getDisplayName()).setRemote(cppPartner.isRemote())
                    .setRegistryPath(cppPartner.getRemoteFile())
                    .setRegistryAutoupdate(cppPartner.isAutoupdate())
                    .setRegistryTimestamp(cppPartner.getLastModified() > 0
                        ? OffsetDateTime.ofInstant(Instant.ofEpochMilli(cppPartner.getLastModified()),
                            ZoneId.of("UTC"))
                        : null)
                    .setValid(valid).setDefaultCertificateId(cppPartner.getDefaultCertRefId())
                    .setAs1DefaultCertificateId(safeGetCertificateId(cppPartner, "AS1"))
                    .setAs2DefaultCertificateId(safeGetCertificateId(cppPartner, "AS2"))
                    .setAs3DefaultCertificateId(safeGetCertificateId(cppPartner, "AS3"))
                    .setAs4DefaultCertificateId(safeGetCertificateId(cppPartner, "AS4"))
                    .setEbXmlDefaultCertificateId(safeGetCertificateId(cppPartner, "EbXml20"))
                    .setProcessingDefaultCertificateId(safeGetProcessingId(cppPartner, "Messenger 2.1"))
                    .setUsername(username)
                    .setLastChange(OffsetDateTime.ofInstant(Instant.ofEpochMilli(lastChange), ZoneOffset.UTC))
                    // new profiles start with the current time in millis as
                    // revision, existing ones increment their revision
                    .setCacheRevision(storedProfile == null ? System.currentTimeMillis()
                        : storedProfile.getCacheRevision() + 1)
                    .setBackendPartnerIds(Set
                        .of(new BackendPartnerId().setPartnerId(partnerId)
                            .setBackendPartnerId(cppPartner.getInternalId())))
                    .setPartyIds(cppPartner.getPartyIdList().stream()
                        .map(cppPartnerPartyId -> new PartyId().setPartnerId(partnerId)
                            .setPartyIdType(cppPartnerPartyId.getType()).setPartyIdId(cppPartnerPartyId.getValue()))
                        .collect(Collectors.toSet())));

            // Merge inserts the profile data row for a new partner and overwrites the existing one
            // otherwise.
            entityManager.merge(new PartnerProfileData().setPartnerId(partnerId).setPublicProfile(publicPart.toByteArray())
                .setPrivateProfile(privatePart.toByteArray()));

            // Persist certificate data
            for (final CertificateToPersist certificateToPersist : certificatesToPersist) {
                // The certificate row is persisted first so that its subject alternative name rows
                // can reference its generated ID.
                entityManager.persist(certificateToPersist.certificateData());

                // Handle SubjectAlternativeNames if present
                for (final SubjectAlternativeNameDto cppSan : certificateToPersist.subjectAlternativeNames()) {
                    final SubjectAlternativeName san = new SubjectAlternativeName()
                            .setPartnerCertificateDataId(
                                    certificateToPersist.certificateData().getPartnerCertificateDataId())
                            .setNameType(cppSan.getType().toString())
                            .setNameValue(cppSan.getValue());

                    entityManager.persist(san);
                }

                LOG.debug("Certificate with ID {} for partnerId {} added to DB", certificateToPersist.certId(),
                    partnerId);
            }

            entityManager.getTransaction().commit();
            } catch (final RuntimeException e) {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                throw e;
            }
        } catch (final RuntimeException e) {
            LOG.error("Failed to store partner profile for partnerId {} {}", cppPartner.getLocalId(), e.toString());
            throw e;
        }
    }

    /**
     * Determines the certificate's revocation status while importing a new
     * profile. Precedence: status imported with the CPP, status already
     * stored, status indicated by legacy CPP tags; without any status the
     * certificate counts as not revoked.
     */
    private static void setRevocationStatus(final CertificateToPersist certificateToPersist,
        final List<StoredRevocationStatus> storedStatus, final CppPartner cppPartner, final OffsetDateTime now) {
        // The stored status is matched on the DER bytes, not on the certificate ID. So a
        // certificate keeps its status when re-imported under another ID, and the first matching
        // stored row wins.
        final PartnerCertificateData certificateData = certificateToPersist.certificateData();
        final Optional<CertificateRevocationStatus> status = cppPartner
            .getImportedRevocationStatus(certificateToPersist.certId())
            .or(() -> storedStatus.stream()
                .filter(stored -> Arrays.equals(stored.certificate(), certificateData.getCertificate()))
                .map(StoredRevocationStatus::status).findFirst())
            .or(() -> cppPartner.getLegacyRevocationStatus(certificateToPersist.certId()));
        // a missing or future check time defaults to the reference time
        OffsetDateTime lastSuccessfulCheck =
            status.map(CertificateRevocationStatus::lastSuccessfulCheck).orElse(null);
        // Example: a stored check time later than the reference time is replaced by the reference
        // time. A missing check is also recorded as the reference time.
        if (lastSuccessfulCheck == null || lastSuccessfulCheck.isAfter(now)) {
            lastSuccessfulCheck = now;
        }
        // Without a status from any source the certificate is stored as "OK".
        certificateData.setRevocationStatus(
            status.map(CertificateRevocationStatus::revoked).orElse(false) ? "REVOKED" : "OK")
            .setLastSuccessfulRevocationCheck(lastSuccessfulCheck);
    }

    /**
     * Outcome of one revocation check for a partner certificate, given to
     * {@link #updateRevocationStatus(String, List)}.
     */
    public record RevocationCheckResult(long partnerCertificateDataId, boolean revoked,
        OffsetDateTime lastSuccessfulCheck) {}

    /**
     * Persists the revocation check results for a partner in a single
     * transaction, under a pessimistic lock on the partner profile. If any
     * revocation state changed, the partner validity is recomputed and the
     * cache revision is incremented.
     *
     * @return {@code true} if the revocation state of any certificate changed
     */
    public boolean updateRevocationStatus(final String partnerId, final List<RevocationCheckResult> results) {
        // An empty result list returns without opening a transaction.
        if (results.isEmpty()) {
            return false;
        }
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
                return updateRevocationStatus(entityManager, partnerId, results);
            } catch (final RuntimeException e) {
                // The inner method begins the transaction, so any failure inside it is rolled back
                // here before the exception propagates.
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                throw e;
            }
        }
    }

    private boolean updateRevocationStatus(final EntityManager entityManager, final String partnerId,
        final List<RevocationCheckResult> results) {
        entityManager.getTransaction().begin();
        final PartnerProfile partnerProfile =
            entityManager.find(PartnerProfile.class, partnerId, LockModeType.PESSIMISTIC_WRITE);
        if (partnerProfile == null) {
            entityManager.getTransaction().rollback();
            // A partner deleted in the meantime is not an error; nothing is written and false is
            // returned.
            return false;
        }
        // Keyed by primary key, so no key collides.
        final Map<Long, PartnerCertificateData> certificates = entityManager
            .createQuery("FROM PartnerCertificateData WHERE partnerId = :partnerId", PartnerCertificateData.class)
            .setParameter("partnerId", partnerId).getResultStream()
            .collect(Collectors.toMap(PartnerCertificateData::getPartnerCertificateDataId, certificate -> certificate));
        boolean changed = false;
        for (final RevocationCheckResult result : results) {
            final PartnerCertificateData certificate = certificates.get(result.partnerCertificateDataId());
            // Results for certificates no longer stored for this partner, e.g. after a re-import,
            // are ignored.
            if (certificate == null) {
                continue;
            }
            // Compared before the overwrite, and only a flip of the revoked flag counts as a
            // change. The check time is written and committed even when nothing flipped.
            changed |= certificate.isRevoked() != result.revoked();
            certificate.setRevocationStatus(result.revoked() ? "REVOKED" : "OK")
                .setLastSuccessfulRevocationCheck(result.lastSuccessfulCheck());
        }
        if (changed) {
            // Validity is recomputed over all certificates of the partner, including those absent
            // from the results, using the just-updated entities.
            partnerProfile.setValid(isValid(certificates.values(), referenceDateTask.getReferenceOffsetDateTime()));
            partnerProfile.setCacheRevision(partnerProfile.getCacheRevision() + 1);
        }
        entityManager.getTransaction().commit();
        return changed;
    }

    /**
     * A partner is valid if it has no stored certificate data or at least one
     * certificate usable at the given time.
     */
    public static boolean isValid(final Collection<PartnerCertificateData> certificates, final OffsetDateTime now) {
        // A partner without certificates counts as valid. Otherwise one usable certificate is
        // enough.
        return certificates.isEmpty() || certificates.stream()
            .anyMatch(certificate -> certificate.isUsableAt(now));
    }

    /**
     * Returns {@code true}, if a partner profile exists for the given
     * partner ID.
     */
    public boolean doesPartnerProfileExist(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<Long> query =
                entityManager.createQuery("SELECT COUNT(pp) FROM PartnerProfile pp WHERE pp.partnerId = :partnerId",
                    Long.class);
            query.setParameter("partnerId", partnerId);
            return query.getSingleResult() > 0;
        }
    }

    /**
     * Recomputes the stored validity flag of a partner (see
     * {@link #isValid(Collection, OffsetDateTime)}) within one transaction
     * under the partner row lock.
     *
     * @return the new validity, or {@link Optional#empty()} if the partner
     *     doesn't exist or the flag was already current
     */
    public Optional<Boolean> refreshValid(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            try {
                entityManager.getTransaction().begin();
                final PartnerProfile partnerProfile =
                    entityManager.find(PartnerProfile.class, partnerId, LockModeType.PESSIMISTIC_WRITE);
                if (partnerProfile == null) {
                    entityManager.getTransaction().rollback();
                    return Optional.empty();
                }
                final boolean valid = isValid(
                    entityManager
                        .createQuery("FROM PartnerCertificateData WHERE partnerId = :partnerId",
                            PartnerCertificateData.class)
                        .setParameter("partnerId", partnerId).getResultList(),
                    referenceDateTask.getReferenceOffsetDateTime());
                // Compared before the overwrite. The flag is committed either way, but only a
                // change is reported.
                final boolean changed = partnerProfile.isValid() != valid;
                partnerProfile.setValid(valid);
                entityManager.getTransaction().commit();
                return changed ? Optional.of(valid) : Optional.empty();
            } catch (final RuntimeException e) {
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                throw e;
            }
        }
    }

    /**
     * Deletes a partner profile from the database.
     *
     * @return {@code true} if the partner was actually deleted
     */
    public boolean deletePartnerProfile(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // A bulk JPQL delete runs no entity cascades or lifecycle callbacks. This statement
            // itself removes only PartnerProfile rows.
            final int count = entityManager.createQuery("DELETE FROM PartnerProfile WHERE partnerId = :partnerId")
                .setParameter("partnerId", partnerId).executeUpdate();
            entityManager.getTransaction().commit();
            return count > 0;
        }
    }

    /**
     * Returns the partner ID for a given party ID type and party ID ID or {@link Optional#empty()}
     * if none was found.
     * <p>
     * If the party ID type is "E-Mail" the given party ID is converted to lowercase.
     *
     * @param partyIdType the party ID type.
     * @param partyIdId the party ID value.
     * @return the partner ID for the given party ID type and party ID ID or {@link Optional#empty()}
     *      if none was found.
     */
    public Optional<String> getPartnerIdForPartyId(final String partyIdType, String partyIdId) {
        // Only E-Mail party IDs are compared in lowercase; other types must match exactly. A null
        // value stays null.
        if ("E-Mail".equals(partyIdType)) {
            partyIdId = StringUtils.lowerCase(partyIdId);
        }
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartyId> query =
                entityManager.createQuery("FROM PartyId WHERE partyIdType = :partyIdType AND partyIdId = :partyIdId",
                    PartyId.class);
            query.setParameter("partyIdType", partyIdType);
            query.setParameter("partyIdId", partyIdId);
            final List<PartyId> result = query.getResultList();

            // The query has no ORDER BY, so if several partners share the party ID the database
            // decides which one is returned.
            return result.stream().findFirst().map(PartyId::getPartnerId);
        }
    }

    /**
     * Returns the number of remote partners in the database.
     *
     * @return The number of remote partners in the database.
     */
    public long getRemotePartnerCount() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<Long> query =
                entityManager.createQuery("SELECT COUNT(pp) FROM PartnerProfile pp WHERE pp.remote = true", Long.class);
            return query.getSingleResult();
        }
    }

    /**
     * Returns the number of local (non-remote) partners in the database.
     *
     * @return The number of local partners in the database.
     */
    public long getLocalPartnerCount() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<Long> query =
                entityManager.createQuery("SELECT COUNT(pp) FROM PartnerProfile pp WHERE pp.remote = false", Long.class);
            return query.getSingleResult();
        }
    }

    /**
     * Returns the total number of partners in the database.
     *
     * @return The total number of partners in the database.
     */
    public long getTotalPartnerCount() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return getTotalPartnerCount(entityManager);
        }
    }

    /**
     * Returns the total number of partners in the database.
     *
     * @param entityManager The {@link EntityManager}.
     *
     * @return The total number of partners in the database.
     */
    public long getTotalPartnerCount(final EntityManager entityManager) {
        final TypedQuery<Long> query = entityManager.createQuery("SELECT COUNT(pp) FROM PartnerProfile pp", Long.class);
        return query.getSingleResult();
    }

    /**
     * Finds all distinct values of field {@code displayName} for all partner profiles that don't
     * have "partnerId" as partner ID.
     *
     * @param partnerId the partner ID to exclude from the query
     * @return all distinct values of field {@code displayName} for all partner profiles that don't
     *      have "partnerId" as partner ID
     */
    public SortedSet<String> getAllDistinctDisplayNamesExcludePartner(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query =
                entityManager.createQuery("SELECT DISTINCT pp.displayName FROM PartnerProfile pp WHERE pp.partnerId != :partnerId",
                    String.class);
            query.setParameter("partnerId", partnerId);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Returns the (technical) partner ID for a backend partner ID or
     * {@link Optional#empty()} if none was found.
     *
     * @param backendPartnerId the backend partner ID
     * @return the partner ID for the backend partner ID or {@link Optional#empty()} if none was
     *      found
     */
    public Optional<String> getPartnerIdForBackendPartnerId(final String backendPartnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<BackendPartnerId> query =
                entityManager.createQuery("FROM BackendPartnerId WHERE backendPartnerId = :backendPartnerId",
                    BackendPartnerId.class);
            query.setParameter("backendPartnerId", backendPartnerId);
            final List<BackendPartnerId> result = query.getResultList();

            // If the backend ID maps to several partners, the one returned depends on the
            // database's row order.
            return result.stream().findFirst().map(BackendPartnerId::getPartnerId);
        }
    }

    /**
     * Returns the first backend partner ID for a (technical) partner ID or
     * {@link Optional#empty()} if none was found.
     *
     * @param partnerId the partner ID
     * @return the backend partner ID for the partner ID or {@link Optional#empty()} if none was
     *      found
     */
    public Optional<String> getBackendPartnerIdForPartnerId(final String partnerId) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<BackendPartnerId> query =
                entityManager.createQuery("FROM BackendPartnerId WHERE partnerId = :partnerId", BackendPartnerId.class);
            query.setParameter("partnerId", partnerId);
            final List<BackendPartnerId> result = query.getResultList();

            // With several backend IDs, "first" is whatever row the database returns first; there
            // is no ORDER BY.
            return result.stream().findFirst().map(BackendPartnerId::getBackendPartnerId);
        }
    }

    /**
     * Returns the partner IDs of all partners in the database that are not remote.
     *
     * @return The partner IDs of all local partners in the database.
     */
    public SortedSet<String> getPartnerIdsOfAllLocalPartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query =
                entityManager.createQuery("SELECT pp.partnerId FROM PartnerProfile pp WHERE pp.remote = false", String.class);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Returns the partner IDs of all partners in the database that are remote.
     *
     * @return The partner IDs of all remote partners in the database.
     */
    public SortedSet<String> getPartnerIdsOfAllRemotePartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query =
                entityManager.createQuery("SELECT pp.partnerId FROM PartnerProfile pp WHERE pp.remote = true", String.class);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    public List<PartnerCertificateData> getAllValidPartnerCertificates(final OffsetDateTime now) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<PartnerCertificateData> query = entityManager.createQuery(
                "FROM PartnerCertificateData WHERE revocationStatus = 'OK' AND :now BETWEEN validFrom AND validTo ORDER BY partnerId",
                PartnerCertificateData.class);
            // Same inclusive bounds and whole-second validity as for the per-partner query.
            query.setParameter("now", now);
            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the partner IDs of all partners in the database.
     *
     * @return The partner IDs of all partners in the database.
     */
    public SortedSet<String> getPartnerIdsOfAllPartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return getPartnerIdsOfAllPartners(entityManager);
        }
    }

    /**
     * Returns the partner IDs of all partners in the database.
     *
     * @param entityManager The {@link EntityManager}.
     *
     * @return The partner IDs of all partners in the database.
     */
    public SortedSet<String> getPartnerIdsOfAllPartners(final EntityManager entityManager) {
        final TypedQuery<String> query = entityManager.createQuery("SELECT pp.partnerId FROM PartnerProfile pp", String.class);
        return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Returns the backend partner IDs of all remote partners in the database.
     *
     * @return The backend partner IDs of all remote partners in the database.
     */
    public Set<String> getBackendPartnerIdsOfAllRemotePartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query = entityManager
                .createQuery("SELECT bpi.backendPartnerId FROM BackendPartnerId bpi, PartnerProfile pp "
                    + "WHERE pp.remote = true AND pp.partnerId = bpi.partnerId", String.class);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Returns the backend partner IDs of all local partners in the database.
     *
     * @return The backend partner IDs of all local partners in the database.
     */
    public Set<String> getBackendPartnerIdsOfAllLocalPartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query = entityManager
                .createQuery("SELECT bpi.backendPartnerId FROM BackendPartnerId bpi, PartnerProfile pp "
                    + "WHERE pp.remote = false AND pp.partnerId = bpi.partnerId", String.class);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * Returns the backend partner IDs of all partners in the database.
     *
     * @return the backend partner IDs of all partners in the database.
     */
    public Set<String> getBackendPartnerIdsOfAllPartners() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query =
                entityManager.createQuery("SELECT bpi.backendPartnerId FROM BackendPartnerId bpi", String.class);
            return query.getResultStream().collect(Collectors.toCollection(TreeSet::new));
        }
    }

    public Optional<String> getPartnerIdForRegistryPath(final String registryPath) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query =
                entityManager.createQuery("SELECT pp.partnerId FROM PartnerProfile pp WHERE pp.registryPath = :registryPath", String.class);
            query.setParameter("registryPath", registryPath);
            // Several partners with the same registry path yield an arbitrary one of them.
            return query.getResultList().stream().findFirst();
        }
    }

    public List<PartnerCertificateData> getLocalPartnerCertificateDataByExtendedKeyUsage(final ExtendedKeyUsage extendedKeyUsage) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final String queryString = "SELECT pcd FROM PartnerCertificateData pcd JOIN PartnerProfile pp "
                + "ON pcd.partnerId = pp.partnerId WHERE pcd.extendedKeyUsage LIKE :extendedKeyUsage "
                + "AND pp.remote = false";
            final TypedQuery<PartnerCertificateData> query = entityManager.createQuery(queryString,
                PartnerCertificateData.class);
            // Substring match on the stored extended key usage text, using the enum's string form.
            query.setParameter("extendedKeyUsage", "%" + extendedKeyUsage + "%");
            return query.getResultList();
        }
    }

    private String safeGetCertificateId(final CppPartner partner, final String packageName) {
        try {
            return partner.getPackagingCertificateId(packageName);
        } catch (final PackageIdNotFoundException e) {
            // A missing package stores a null default certificate ID.
            LOG.warn("Failed to retrieve packaging certificate ID: {}", e.getMessage());
            return null;
        }
    }

    private String safeGetProcessingId(final CppPartner partner, final String pipelineId) {
        try {
            return partner.getPipelineCertRef(pipelineId);
        } catch (final PipelineIdNotFoundException e) {
            // A missing pipeline stores a null processing certificate ID.
            LOG.warn("Failed to retrieve processing certificate ID: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns a list of all partner profiles stored in the database matching the
     * provided filters: all profiles, or only those with a specific backend
     * partner ID, local/remote status, or display name.
     *
     * @param internalId the backend partner ID to filter by
     * @param isLocal whether to filter local partners
     * @param displayName the display name to filter by
     * @return partner profiles matching the filters, ordered by partner ID
     */
    public List<PartnerProfile> getAllPartnerProfiles(final Optional<String> internalId,
        final Optional<Boolean> isLocal,
        final Optional<String> displayName) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final StringBuilder queryBuilder = new StringBuilder("SELECT pp FROM PartnerProfile pp");
            final boolean needsJoin = internalId.isPresent();

            // The backend ID table is joined only when filtering by it, since the join condition
            // is added only then.
            if (needsJoin) {
                queryBuilder.append(", BackendPartnerId bpi");
            }

            final List<String> conditions = new ArrayList<>();

            if (internalId.isPresent()) {
                conditions.add("pp.partnerId = bpi.partnerId AND bpi.backendPartnerId = :internalId");
            }
            if (isLocal.isPresent()) {
                conditions.add("pp.remote = :remote");
            }
            if (displayName.isPresent()) {
                conditions.add("pp.displayName LIKE :displayName");
            }

            if (!conditions.isEmpty()) {
                queryBuilder.append(" WHERE ").append(String.join(" AND ", conditions));
            }

            queryBuilder.append(" ORDER BY pp.partnerId");
            final TypedQuery<PartnerProfile> query = entityManager.createQuery(queryBuilder.toString(), PartnerProfile.class);

            internalId.ifPresent(s -> query.setParameter("internalId", s));
            // isLocal is inverted onto the remote column: true selects remote = false.
            isLocal.ifPresent(aBoolean -> query.setParameter("remote", !aBoolean));
            // Plain LIKE, so case sensitivity follows the database collation. A % or _ in the
            // input acts as a wildcard.
            displayName.ifPresent(s -> query.setParameter("displayName", "%" + s + "%"));

            return query.getResultList();
        } catch (final NoResultException e) {
            return Collections.emptyList();
        }
    }
}
