package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;
import de.seldadex.xmlpipe.messenger.database.hibernate.BackendPartnerId;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerAgreement;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.AbstractQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Delivers query methods for the agreement table.
 */
public class PartnerAgreementDAO extends BaseDAO {

    public PartnerAgreementDAO(final HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    public List<PartnerAgreement> loadAllPartnerAgreements() {
        try (EntityManager entityManager = createNewEntityManager()) {
            TypedQuery<PartnerAgreement> query = entityManager.createQuery("FROM "+PartnerAgreement.class.getSimpleName(), PartnerAgreement.class);
            return query.getResultList();
        }catch(NoResultException ignored){
            return Collections.emptyList();
        }
    }

    /**
     * Returns all agreement list items. The paginated list uses {@link #findAgreementListItems}.
     *
     * @return all agreement list items
     */
    public List<AgreementListItem> loadAgreementList() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager
                    .createQuery("FROM " + AgreementListItem.class.getSimpleName(), AgreementListItem.class)
                    .getResultList();
        }
    }

    /**
     * Returns a page of agreement list items, letting the DBMS do the filtering and ordering.
     *
     * @param localPartnerId optional exact filter for own partner id
     * @param remotePartnerId optional exact filter for communication partner id
     * @param localPartnerDisplayName optional substring, case-insensitive filter for own partner name
     * @param remotePartnerDisplayName optional substring, case-insensitive filter for communication partner name
     * @param localPartnerBackendId optional substring, case-insensitive filter for own backend partner id
     * @param remotePartnerBackendId optional substring, case-insensitive filter for communication partner backend id
     * @param adapterId optional substring, case-insensitive filter for adapter id
     * @param packagerName optional substring, case-insensitive filter for packaging id
     * @param accessRestricted true if the result set is limited to agreements whose own partner is remote or allowed
     * @param allowedPartnerIds own partner ids which, together with remote partners, may be seen when restricted
     * @param sortFields columns and directions to sort by, in order of priority
     * @param pageNumber page index
     * @param pageSize maximum number of rows of the page
     *
     * @return one page of the matching agreement list
     */
    public List<AgreementListItem> findAgreementListItems(final Optional<String> localPartnerId, final Optional<String> remotePartnerId,
        final Optional<String> localPartnerDisplayName, final Optional<String> remotePartnerDisplayName,
        final Optional<String> localPartnerBackendId, final Optional<String> remotePartnerBackendId,
        final Optional<String> adapterId, final Optional<String> packagerName,
        final boolean accessRestricted, final Set<String> allowedPartnerIds,
        final List<SortField> sortFields, final int pageNumber, final int pageSize) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            final CriteriaQuery<AgreementListItem> criteriaQuery = cb.createQuery(AgreementListItem.class);
            final Root<AgreementListItem> root = criteriaQuery.from(AgreementListItem.class);
            // The count query builds these predicates with the same builder, so a page and its
            // total always filter the same way.
            criteriaQuery.where(buildAgreementListPredicates(cb, criteriaQuery, root, localPartnerId, remotePartnerId,
                localPartnerDisplayName, remotePartnerDisplayName, localPartnerBackendId, remotePartnerBackendId,
                adapterId, packagerName, accessRestricted, allowedPartnerIds).toArray(new Predicate[0]));
            // Unknown sort fields are dropped in the builder, and the id is always appended as the
            // last key.
            criteriaQuery.orderBy(buildAgreementListOrder(cb, criteriaQuery, root, sortFields));

            final TypedQuery<AgreementListItem> query = entityManager.createQuery(criteriaQuery);
            // The offset comes from the page number and size, so both must describe the same page
            // layout as the count.
            query.setFirstResult(toOffset(pageNumber, pageSize));
            // JPA rejects a negative maximum with an IllegalArgumentException, so pageSize must
            // not be negative.
            query.setMaxResults(pageSize);
            return query.getResultList();
        }
    }

    /**
     * Counts all agreement list items matching the given criteria. Backend partner ids are matched
     * by exists subqueries, so that no row is counted more than once.
     *
     * @param localPartnerId optional exact filter for own partner id
     * @param remotePartnerId optional exact filter for communication partner id
     * @param localPartnerDisplayName optional substring, case-insensitive filter for own partner name
     * @param remotePartnerDisplayName optional substring, case-insensitive filter for communication partner name
     * @param localPartnerBackendId optional substring, case-insensitive filter for own backend partner id
     * @param remotePartnerBackendId optional substring, case-insensitive filter for communication partner backend id
     * @param adapterId optional substring, case-insensitive filter for adapter id
     * @param packagerName optional substring, case-insensitive filter for packaging id
     * @param accessRestricted true if the result set is limited to agreements whose own partner is remote or allowed
     * @param allowedPartnerIds own partner ids which, together with remote partners, may be seen when restricted
     *
     * @return the number of matching agreements
     */
    public long countAgreementListItems(final Optional<String> localPartnerId, final Optional<String> remotePartnerId,
        final Optional<String> localPartnerDisplayName, final Optional<String> remotePartnerDisplayName,
        final Optional<String> localPartnerBackendId, final Optional<String> remotePartnerBackendId,
        final Optional<String> adapterId, final Optional<String> packagerName,
        final boolean accessRestricted, final Set<String> allowedPartnerIds) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final CriteriaBuilder cb = entityManager.getCriteriaBuilder();
            final CriteriaQuery<Long> criteriaQuery = cb.createQuery(Long.class);
            final Root<AgreementListItem> root = criteriaQuery.from(AgreementListItem.class);
            // Counting the root is exact only because backend ids are filtered by exists
            // subqueries and not by joins that could repeat a row.
            criteriaQuery.select(cb.count(root));
            criteriaQuery.where(buildAgreementListPredicates(cb, criteriaQuery, root, localPartnerId, remotePartnerId,
                localPartnerDisplayName, remotePartnerDisplayName, localPartnerBackendId, remotePartnerBackendId,
                adapterId, packagerName, accessRestricted, allowedPartnerIds).toArray(new Predicate[0]));
            return entityManager.createQuery(criteriaQuery).getSingleResult();
        }
    }

    /**
     * Takes AbstractQuery so the same predicates serve both the row query and the count query.
     * Subqueries have to be created on the query they filter. All predicates are ANDed, and an
     * empty list applies no filter.
     */
    private List<Predicate> buildAgreementListPredicates(final CriteriaBuilder cb, final AbstractQuery<?> query,
        final Root<AgreementListItem> root, final Optional<String> localPartnerId, final Optional<String> remotePartnerId,
        final Optional<String> localPartnerDisplayName, final Optional<String> remotePartnerDisplayName,
        final Optional<String> localPartnerBackendId, final Optional<String> remotePartnerBackendId,
        final Optional<String> adapterId, final Optional<String> packagerName,
        final boolean accessRestricted, final Set<String> allowedPartnerIds) {
        final Path<Object> ownPartner = root.get("ownPartner");
        final Path<Object> communicationPartner = root.get("communicationPartner");
        final List<Predicate> predicates = new ArrayList<>();

        // Partner ids match exactly, while names, backend ids, adapter and packaging ids match by
        // substring.
        localPartnerId.ifPresent(id -> predicates.add(cb.equal(ownPartner.get("partnerId"), id)));
        remotePartnerId.ifPresent(id -> predicates.add(cb.equal(communicationPartner.get("partnerId"), id)));
        localPartnerDisplayName.ifPresent(name -> predicates.add(likeIgnoreCase(cb, ownPartner.get("displayName"), name)));
        remotePartnerDisplayName.ifPresent(name -> predicates.add(likeIgnoreCase(cb, communicationPartner.get("displayName"), name)));
        // Backend partner ids belong to their partner, so they are matched by an exists subquery.
        localPartnerBackendId.ifPresent(id -> predicates.add(backendPartnerIdExists(cb, query, ownPartner, id)));
        remotePartnerBackendId.ifPresent(id -> predicates.add(backendPartnerIdExists(cb, query, communicationPartner, id)));
        adapterId.ifPresent(id -> predicates.add(likeIgnoreCase(cb, root.get("adapterId"), id)));
        packagerName.ifPresent(name -> predicates.add(likeIgnoreCase(cb, root.get("packagingId"), name)));

        // Without restriction, allowedPartnerIds is not read at all.
        if (accessRestricted) {
            // An empty set could match no own partner, so only remote own partners remain and no
            // empty IN list is built.
            if (allowedPartnerIds.isEmpty()) {
                // A null remote flag does not count as true, so such rows are excluded.
                predicates.add(cb.isTrue(ownPartner.get("remote")));
            }else{
                predicates.add(cb.or(cb.isTrue(ownPartner.get("remote")), ownPartner.get("partnerId").in(allowedPartnerIds)));
            }
        }
        return predicates;
    }

    private Predicate likeIgnoreCase(final CriteriaBuilder cb, final Expression<String> path, final String value) {
        // Both sides are lowercased, so "Ab" becomes the pattern "%ab%". The characters % and _ in
        // the value keep their LIKE meaning.
        return cb.like(cb.lower(path), "%" + value.toLowerCase() + "%");
    }

    private Predicate backendPartnerIdExists(final CriteriaBuilder cb, final AbstractQuery<?> query,
        final Path<Object> partner, final String backendId) {
        // The subquery is correlated through the partner's id. It selects a constant because
        // EXISTS only asks whether any row matches.
        final Subquery<Long> subquery = query.subquery(Long.class);
        final Root<BackendPartnerId> backendPartnerIdRoot = subquery.from(BackendPartnerId.class);
        subquery.select(cb.literal(1L));
        subquery.where(cb.equal(backendPartnerIdRoot.get("partnerId"), partner.get("partnerId")),
            cb.like(cb.lower(backendPartnerIdRoot.get("backendPartnerId")), "%" + backendId.toLowerCase() + "%"));
        return cb.exists(subquery);
    }

    /**
     * Only these names reach root.get directly, so a sort string from outside cannot name an
     * arbitrary attribute.
     */
    private static final Set<String> SORTABLE_AGREEMENT_PROPERTIES = Set.of("adapterId", "packagingId", "lastChange");

    private List<Order> buildAgreementListOrder(final CriteriaBuilder cb, final CriteriaQuery<?> query,
        final Root<AgreementListItem> root, final List<SortField> sortFields) {
        final List<Order> orders = new ArrayList<>();
        for (final SortField sortField : sortFields) {
            final Expression<?> expression;
            if (SORTABLE_AGREEMENT_PROPERTIES.contains(sortField.field())) {
                expression = root.get(sortField.field());
            }else if ("ownPartnerDisplayName".equals(sortField.field())) {
                expression = root.get("ownPartner").get("displayName");
            }else if ("communicationPartnerDisplayName".equals(sortField.field())) {
                expression = root.get("communicationPartner").get("displayName");
            }else if ("ownPartnerBackendId".equals(sortField.field())) {
                expression = backendIdExpression(cb, query, root.get("ownPartner"));
            }else if ("communicationPartnerBackendId".equals(sortField.field())) {
                expression = backendIdExpression(cb, query, root.get("communicationPartner"));
            }else{
                // Unknown fields are skipped silently instead of failing the query.
                continue;
            }
            // A negative order sorts descending, while zero or a positive order sorts ascending.
            orders.add(sortField.order() < 0 ? cb.desc(expression) : cb.asc(expression));
        }
        // The id as last sort key makes the order of the page deterministic.
        orders.add(cb.asc(root.get("id")));
        return orders;
    }

    private Expression<String> backendIdExpression(final CriteriaBuilder cb, final CriteriaQuery<?> query,
        final Path<Object> partner) {
        // The smallest backend partner id of the partner serves as its sort key.
        final Subquery<String> subquery = query.subquery(String.class);
        final Root<BackendPartnerId> backendPartnerId = subquery.from(BackendPartnerId.class);
        // A partner without backend ids gets a null key, and the DBMS decides where nulls go.
        subquery.select(cb.least(backendPartnerId.<String>get("backendPartnerId")));
        subquery.where(cb.equal(backendPartnerId.get("partnerId"), partner.get("partnerId")));
        return subquery;
    }

    /**
     * Returns null when no agreement has the id, because find yields null for a missing row. The
     * result is detached once the entity manager closes.
     */
    public PartnerAgreement loadPartnerAgreement(final String id) {
        try(EntityManager entityManager = createNewEntityManager()) {
            return loadPartnerAgreement(entityManager, id);
        } catch (NoResultException e) {
            return null;
        }
    }

    private PartnerAgreement loadPartnerAgreement(final EntityManager entityManager, final String id) {
        try {
            return entityManager.find(PartnerAgreement.class, id);
        }catch(NoResultException ignored){
            return null;
        }
    }

    /**
     * Merge inserts or updates by id. Unlike storePartnerAgreement, lastChange is written exactly
     * as given.
     */
    public void importPartnerAgreement(final PartnerAgreement newPartnerAgreement) {
            try(EntityManager entityManager = createNewEntityManager()){
                entityManager.getTransaction().begin();
                entityManager.merge(newPartnerAgreement);
                entityManager.getTransaction().commit();
            }
    }

    public boolean storePartnerAgreement(final PartnerAgreement agreement) {
        // Existence is checked in its own entity manager before the transaction begins. The result
        // is true only if no row with this id was found.
        boolean isNewAgreement = !agreementExists(agreement.getId());

        try(EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Only a missing timestamp is filled in, and an existing one is kept. The caller's
            // object is modified.
            if (Objects.isNull(agreement.getLastChange())) {
                agreement.setLastChange(OffsetDateTime.now(ZoneOffset.UTC));
            }
            entityManager.merge(agreement);
            entityManager.getTransaction().commit();
        }
        return isNewAgreement;
    }

    /**
     * Updates a partner agreement while holding a pessimistic write lock. When the agreement exists and
     * the change reports a modification, the last change timestamp is set to the current time and the
     * transaction is committed; otherwise it is rolled back.
     *
     * @param id id of the agreement to update
     * @param change change to apply, returns true, when the agreement has been changed
     *
     * @return whether the agreement has been changed
     */
    public boolean updatePartnerAgreement(final String id, final java.util.function.Predicate<PartnerAgreement> change) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            try {
                // The row stays locked until commit or rollback, so concurrent updates of one
                // agreement run one after another.
                final PartnerAgreement agreement = entityManager.find(PartnerAgreement.class, id, LockModeType.PESSIMISTIC_WRITE);
                // A missing agreement or an unchanged one writes nothing and leaves lastChange as
                // it was. The rollback releases the lock.
                if (agreement == null || !change.test(agreement)) {
                    entityManager.getTransaction().rollback();
                    return false;
                }
                // The agreement is managed, so its changes and the timestamp are flushed at commit
                // without a merge.
                agreement.setLastChange(OffsetDateTime.now(ZoneOffset.UTC));
                entityManager.getTransaction().commit();
                return true;
            }catch (RuntimeException error) {
                // A failed commit may already have ended the transaction, so rollback is only
                // attempted while it is still active.
                if (entityManager.getTransaction().isActive()) {
                    entityManager.getTransaction().rollback();
                }
                throw error;
            }
        }
    }

    /**
     * Returns whether a partner agreement with the given id exists, using the partner agreement's
     * last change timestamp instead of loading the whole agreement.
     *
     * @param id id of the agreement
     *
     * @return true, when an agreement with the id exists
     */
    public boolean agreementExists(final String id) {
        // An agreement whose lastChange is null counts as absent here.
        return Objects.nonNull(getLastChanged(id));
    }

    public void deletePartnerAgreement(final String id) {
        try(EntityManager entityManager = createNewEntityManager()){
            entityManager.getTransaction().begin();
            // A bulk delete bypasses the persistence context and does not apply JPA cascades. An
            // unknown id deletes nothing.
            entityManager.createQuery("DELETE FROM "+PartnerAgreement.class.getSimpleName()+" WHERE id = :id")
                    .setParameter("id", id)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    public OffsetDateTime getLastChanged(String id) {
        try(EntityManager entityManager = createNewEntityManager()){
            TypedQuery<OffsetDateTime> query = entityManager.createQuery("SELECT lastChange FROM "+PartnerAgreement.class.getSimpleName()+" WHERE id = :id", OffsetDateTime.class);
            query.setParameter("id", id);
            // No matching row leads to NoResultException, which becomes null.
            return query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    public Map<String, OffsetDateTime> getAllAgreementIds() {
        try (EntityManager entityManager = createNewEntityManager()) {
            // Collectors.toMap throws on null values, so every agreement needs a lastChange here.
            return entityManager.createQuery("SELECT id, lastChange FROM " + PartnerAgreement.class.getSimpleName(), Object[].class)
                    .getResultStream()
                    .collect(Collectors.toMap(row -> (String) row[0], row -> (OffsetDateTime) row[1]));
        }
    }

    public Map<String, OffsetDateTime> getAgreementIdsFor(final String partnerId) {
        try(EntityManager entityManager = createNewEntityManager()){
            // The id matches on either side. An agreement with the same partner on both sides
            // appears once, since the map is keyed by agreement id.
            return entityManager.createQuery("""
                            SELECT id, lastChange FROM %s
                            WHERE ownPartnerId = :partnerId OR communicationPartnerId = :partnerId
                            """.formatted(PartnerAgreement.class.getSimpleName()), Object[].class)
                    .setParameter("partnerId", partnerId)
                    .getResultStream()
                    .collect(Collectors.toMap(row -> (String) row[0], row -> (OffsetDateTime) row[1]));
        }
    }

    public Map.Entry<String, OffsetDateTime> getAgreementIdFor(final String ownPartnerId, final String communicationPartnerId) {
        try(EntityManager entityManager = createNewEntityManager()){
            // Returns null when nothing matches. With several matches, the map's iteration order
            // decides which one is returned.
            return entityManager.createQuery("""
                            SELECT id, lastChange FROM %s
                            WHERE ownPartnerId = :partnerId AND communicationPartnerId = :partnerId2
                            """.formatted(PartnerAgreement.class.getSimpleName()), Object[].class)
                    .setParameter("partnerId", ownPartnerId)
                    .setParameter("partnerId2", communicationPartnerId)
                    .getResultStream()
                    .collect(Collectors.toMap(row -> (String) row[0], row -> (OffsetDateTime) row[1]))
                    .entrySet()
                    .stream()
                    .findFirst()
                    .orElse(null);
        }
    }

    public String getLocalPartnerOfAgreement(String agreementId) {
        try(EntityManager entityManager = createNewEntityManager()){
            // Returns null when no agreement has the id.
            TypedQuery<String> query = entityManager.createQuery("SELECT ownPartnerId FROM "+PartnerAgreement.class.getSimpleName()+" WHERE id = :id", String.class);
            query.setParameter("id", agreementId);
            return query.getSingleResult();
        } catch (NoResultException ignored) {
            return null;
        }
    }

    public void saveUrlIsValid(String agreementId, boolean urlIsValid) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // A bulk update leaves lastChange untouched, and an unknown id changes no row.
            entityManager.createQuery("UPDATE " + PartnerAgreement.class.getSimpleName()
                            + " SET urlIsValid = :isValid WHERE id = :id")
                    .setParameter("id", agreementId)
                    .setParameter("isValid", urlIsValid)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    public void saveFallbackUrlIsValid(String agreementId, boolean urlIsValid) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Same as saveUrlIsValid, but for the fallback flag.
            entityManager.createQuery("UPDATE " + PartnerAgreement.class.getSimpleName() + " SET fallbackUrlIsValid = :isValid WHERE id = :id")
                    .setParameter("id", agreementId)
                    .setParameter("isValid", urlIsValid)
                    .executeUpdate();
            entityManager.getTransaction().commit();
        }
    }
}
