/*
 * Builds and runs JPA Criteria searches over stored Message rows for a message monitor, returning
 * one page of DTOs and, on request, a total count. findMessages opens an entity manager and gets
 * its WHERE conditions from preparePredicates, which draws on the principal's partner and adapter
 * whitelists and on the filter fields. It gets its ordering from buildOrderBy, pages the query and
 * maps each row through createMessageDto. When many partner IDs and message types are requested,
 * preparePredicates may turn those filters into exclusions against the full known sets to keep the
 * lists short, or reject the request.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.callalor.xmlpipe.rest.exception.TooManyPartnersAndMessageTypesException;
import de.callalor.xmlpipe.rest.messagetype.MessageTypeDto;
import de.callalor.xmlpipe.rest.messagetype.MessageTypeDtoFactory;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class MessageMonitorService {

    /**
     * The name carries a "Messenger." prefix rather than the bare class name, so this logger is
     * configured under that prefix.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageMonitorService.class.getName());

    private final ClientRoleService clientRoleService;

    private final HibernateSessionFactory hibernateSessionFactory;
    private final MessageTypeDtoFactory messageTypeDtoFactory;
    private final PartnerProfileDAO partnerProfileDAO;

    /**
     * Serves both as the default page size and as the largest page findMessages accepts. It is
     * read once at construction.
     */
    private final int maxMessages;

    /**
     * findMessages passes this as the cap on requested partner IDs plus message types. It is
     * counted after any inversion chosen in preparePredicates.
     */
    public final static Integer MAX_PARTNER_IDS_FOR_MESSAGE_MONITOR = 100;

    private final SchemataConfig schemataConfig;

    /**
     * This sort key is read through the conversation join, because it is not a property of Message
     * itself.
     */
    private static final String SORT_FIELD_CONVERSATION_ID = "conversationId";
    /**
     * These are the only client sort names buildOrderBy turns into expressions; any other name is
     * skipped, so free text never reaches message.get.
     */
    private static final Set<String> SORTABLE_MESSAGE_PROPERTIES = Set.of(
            "id",
            "messageId",
            "messageType",
            "senderId",
            "receiverId",
            "inbound",
            "testFlag",
            "adapterId",
            "protocol",
            "archiveStatus",
            "logInfo",
            "status",
            "messageTime");
    // The entity spells these two properties after its accessors (getLoginfo, getTestflag).
    private static final Map<String, String> SORT_FIELD_PROPERTIES = Map.of(
            "logInfo", Message.PROPERTY_LOGINFO,
            "testFlag", Message.PROPERTY_TESTFLAG);

    public MessageMonitorService(ClientRoleService clientRoleService,
                                 final HibernateSessionFactory hibernateSessionFactory,
                                 final IMessengerProperties messengerProperties,
                                 final PartnerProfileDAO partnerProfileDAO,
                                 final MessageTypeDtoFactory messageTypeDtoFactory,
                                 final SchemataConfig schemataConfig) {
        this.clientRoleService = clientRoleService;
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.partnerProfileDAO = partnerProfileDAO;
        this.messageTypeDtoFactory = messageTypeDtoFactory;
        // Integer.parseInt throws NumberFormatException if the property is not numeric, which
        // makes construction of this component fail.
        this.maxMessages = Integer.parseInt(
                messengerProperties.getProperty(
                        "callalor.messenger.message_monitor.limit", "2000"));
        this.schemataConfig = schemataConfig;
    }

    public List<Predicate> preparePredicates(final EntityManager entityManager,
                                             final CriteriaBuilder cb,
                                             Root<Message> message,
                                             final MessageFilterDto filter,
                                             Principal principal) {
        // With a null limit, the partner and message-type count check and the inversion logic are
        // skipped entirely.
        return preparePredicates(entityManager, cb, message, filter, principal, null);
    }

    public List<Predicate> preparePredicates(final EntityManager entityManager,
                                             final CriteriaBuilder cb,
                                             Root<Message> message,
                                             final MessageFilterDto filter,
                                             Principal principal,
                                             final Integer maximumNumberOfPartnersAndMessageTypes) {
        // The returned predicates are meant to be ANDed; findMessages passes them as an array to
        // where(). A null principal with an empty filter yields an empty list, meaning no
        // restriction. Predicates are bound to the given root, so each query root needs its own
        // call.
        List<Predicate> predicates = new ArrayList<>();

        if (principal != null) {
            // add whitelist filter for partners
            List<Predicate> partnerWhitelistPredicates = new ArrayList<>();
            // Each whitelisted partner adds two alternatives: sender equal to the partner with
            // inbound 0, and receiver equal to the partner with inbound 1. All alternatives go
            // into a single OR. An empty whitelist adds nothing, so it does not restrict.
            this.clientRoleService.getWhitelistedPartners(principal.getName()).forEach(partnerId -> {
                partnerWhitelistPredicates.add(cb.and(cb.equal(message.get("senderId"), partnerId), cb.equal(message.get("inbound"), 0)));
                partnerWhitelistPredicates.add(cb.and(cb.equal(message.get("receiverId"), partnerId), cb.equal(message.get("inbound"), 1)));
            });
            if (!partnerWhitelistPredicates.isEmpty()) {
                predicates.add(cb.or(partnerWhitelistPredicates.toArray(new Predicate[] {})));
            }
        }

        if (principal != null) {
            // add whitelist filter for adapters
            // Combined with the partner whitelist by AND, so a user restricted on both must match
            // both.
            List<String> whitelistedAdapters = this.clientRoleService.getWhitelistedAdapters(principal.getName());
            if (!whitelistedAdapters.isEmpty()) {
                predicates.add(getAdapterIdsPredicate(whitelistedAdapters, cb, message));
            }
        }

        // A value containing % is used as a LIKE pattern; any other value must match exactly. The
        // message ID and conversation ID filters below follow the same rule.
        if (filter.getLogInfo() != null) {
            if (filter.getLogInfo().contains("%")) {
                predicates.add(cb.like(message.get(Message.PROPERTY_LOGINFO), filter.getLogInfo()));
            } else {
                predicates.add(cb.equal(message.get(Message.PROPERTY_LOGINFO), filter.getLogInfo()));
            }
        }

        // When both lists are set, the two status predicates are ORed. For example, inbound [] and
        // outbound [X] gives (inbound = 0) OR (status in X AND inbound = 0), which keeps every
        // outbound message.
        if (filter.getInboundStates() != null && filter.getOutboundStates() != null) {
            predicates.add(cb.or(
                    getMessageStatusPredicate(filter.getInboundStates(), true, cb, message),
                    getMessageStatusPredicate(filter.getOutboundStates(), false, cb, message)));
        } else if (filter.getInboundStates() != null) {
            predicates.add(getMessageStatusPredicate(filter.getInboundStates(), true, cb, message));
        } else if (filter.getOutboundStates() != null) {
            predicates.add(getMessageStatusPredicate(filter.getOutboundStates(), false, cb, message));
        }

        if (filter.getMessageId() != null) {
            if (filter.getMessageId().contains("%")) {
                predicates.add(cb.like(message.get("messageId"), filter.getMessageId()));
            } else {
                predicates.add(cb.equal(message.get("messageId"), filter.getMessageId()));
            }
        }

        if (filter.getConversationId() != null) {
            // The conversation is reached through a LEFT join, so a message without a conversation
            // has a null conversationId and fails both the equality and the LIKE test.
            var conversation = getConversationJoin(message);

            if (filter.getConversationId().contains("%")) {
                predicates.add(cb.like(conversation.get("conversationId"), filter.getConversationId()));
            } else {
                predicates.add(cb.equal(conversation.get("conversationId"), filter.getConversationId()));
            }
        }

        if (CollectionUtils.isNotEmpty(filter.getMessageCategories())) {
            predicates.add(getMessageCategoriesPredicate(filter.getMessageCategories(), cb, message));
        }

        if (CollectionUtils.isNotEmpty(filter.getAdapterIds())) {
            // This is ANDed with any adapter whitelist predicate added above, so a message must
            // satisfy both sets of adapter IDs.
            predicates.add(getAdapterIdsPredicate(filter.getAdapterIds(), cb, message));
        }

        boolean invertPartnerFilter = false;
        boolean invertMessageTypeFilter = false;

        var messageTypes = filter.getMessageTypes();
        var localPartnerIds = filter.getLocalPartnerIds();
        var remotePartnerIds = filter.getRemotePartnerIds();
        Set<String> allMessageTypes = new HashSet<>();
        // Local and remote IDs are merged into one set, so an ID given in both lists counts once
        // toward the limit.
        HashSet<String> partnerIds = Stream
                .concat(
                        CollectionUtils.isNotEmpty(localPartnerIds) ? localPartnerIds.stream() : Stream.empty(),
                        CollectionUtils.isNotEmpty(remotePartnerIds) ? remotePartnerIds.stream() : Stream.empty())
                .collect(Collectors.toCollection(HashSet::new));
        int messageTypesSize = CollectionUtils.isNotEmpty(messageTypes) ? messageTypes.size() : 0;

        // Example: the limit is 100, 80 of 90 known partners are requested and 30 of 200 known
        // types are requested, a sum of 110. The partner filter inverts because 10 < 80, which
        // costs 10. The type filter does not invert because 170 ≥ 30, which costs 30. The total of
        // 40 passes.
        if (maximumNumberOfPartnersAndMessageTypes != null && (messageTypesSize + partnerIds.size()) > maximumNumberOfPartnersAndMessageTypes) {
            // we compare the count of provided partner and messageTypes with a count of all partner IDs and message types and create a filter by counting the lesser of those - the positive cases - and inverting what we read if our negative case is lower
            var totalPartnerCount = this.partnerProfileDAO.getTotalPartnerCount(entityManager);
            var numberOfNegatedPartnerIds = totalPartnerCount - partnerIds.size();
            invertPartnerFilter = numberOfNegatedPartnerIds < partnerIds.size();

            // allMessageTypes is filled only here. Outside this branch it stays empty, but
            // invertMessageTypeFilter is then false, so the empty set is never read.
            allMessageTypes = getDistinctMessageTypes();
            var totalMessageTypeCount =  allMessageTypes.size();
            var numberOfNegatedMessageTypes = totalMessageTypeCount - messageTypesSize;
            invertMessageTypeFilter = numberOfNegatedMessageTypes < messageTypesSize;
            
            var countWithNeededInversions = (invertPartnerFilter ? numberOfNegatedPartnerIds : partnerIds.size()) + (invertMessageTypeFilter ? numberOfNegatedMessageTypes : messageTypesSize);

            if (countWithNeededInversions > maximumNumberOfPartnersAndMessageTypes) {
                throw new TooManyPartnersAndMessageTypesException("Too many partnerIds and MessageTypes provided. Maximum allowed is " + maximumNumberOfPartnersAndMessageTypes);
            }
        }

        if (CollectionUtils.isNotEmpty(messageTypes)) {
            if (invertMessageTypeFilter) { // we need to filter on the NOT instead
                // The result excludes every known type that was not requested. Types missing from
                // the known set therefore still match, and requested types missing from it have no
                // effect.
                List<String> excludedMessageTypes = allMessageTypes.stream()
                        .filter(mt -> !messageTypes.contains(mt))
                        .toList();
                predicates.add(cb.not(message.get("messageType").in(excludedMessageTypes)));
            } else {
                predicates.add(message.get("messageType").in(messageTypes));
            }
        }

        if (CollectionUtils.isNotEmpty(filter.getSchemaSets())) {
            predicates.add(message.get("schemaSet").in(filter.getSchemaSets()));
        }

        // The merged set only decides whether a partner filter applies. The non-inverted branch
        // below still uses the local and remote lists separately.
        if (CollectionUtils.isNotEmpty(partnerIds)) {
            if (invertPartnerFilter) { // we need to filter on the NOT instead
                // When inverted, a message is kept if its sender or its receiver is not among the
                // other known partners, as the positive filter keeps it if one side was requested.
                // Partner IDs not in the profile table are never excluded.
                var excludedPartnerIds = this.partnerProfileDAO.getPartnerIdsOfAllPartners(entityManager).stream().filter(id -> !partnerIds.contains(id)).toList();
                if (CollectionUtils.isNotEmpty(excludedPartnerIds)) {
                    predicates.add(
                        cb.or(
                            cb.not(message.get("senderId").in(excludedPartnerIds)),
                            cb.not(message.get("receiverId").in(excludedPartnerIds))
                        )
                    );
                }
            } else {
                // Each non-empty list adds its own OR, and the two are ANDed. With local [A] and
                // remote [B], a message from A to B or from B to A matches, but a message from A
                // to A does not.
                if (CollectionUtils.isNotEmpty(localPartnerIds)) {
                    predicates.add(cb.or(message.get("senderId").in(localPartnerIds),
                            message.get("receiverId").in(localPartnerIds)));
                }
                if (CollectionUtils.isNotEmpty(remotePartnerIds)) {
                    predicates.add(cb.or(message.get("senderId").in(remotePartnerIds),
                            message.get("receiverId").in(remotePartnerIds)));
                }
            }
        }

        if (filter.getFromDate() != null) {
            // Both bounds are inclusive and are compared as epoch milliseconds, since messageTime
            // is matched against Date.getTime().
            predicates.add(cb.ge(message.get("messageTime"), filter.getFromDate().getTime()));
        }

        if (filter.getToDate() != null) {
            predicates.add(cb.le(message.get("messageTime"), filter.getToDate().getTime()));
        }

        if (CollectionUtils.isNotEmpty(filter.getArchiveStatus())) {
            // The archive status values are mapped to their stored integers before the IN test.
            var daoStates = new ArrayList<Integer>();
            var states = filter.getArchiveStatus();
            states.forEach(s -> daoStates.add(s.getDbValue()));
            predicates.add(message.get("archiveStatus").in(daoStates));
        }

        if(CollectionUtils.isNotEmpty(filter.getFailureCodes())) {
            predicates.add(message.get("failureCode").in(filter.getFailureCodes()));
        }

        return predicates;
    }

    /**
     * Client sort fields are applied in the given order. An order below 0 sorts descending; null,
     * 0 or a positive value sorts ascending. If no field is usable, the newest messageTime comes
     * first. An id descending tiebreak is appended unless the client asked for id, so rows with
     * equal sort keys keep a fixed order across offset pages.
     */
    private List<Order> buildOrderBy(final CriteriaBuilder cb, final Root<Message> message, final List<MessageSortFieldDto> sortFields) {
        List<Order> orders = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(sortFields)) {
            for (MessageSortFieldDto sortField : sortFields) {
                Expression<?> expression;
                if (SORT_FIELD_CONVERSATION_ID.equals(sortField.getField())) {
                    expression = getConversationJoin(message).get("conversationId");
                } else if (sortField.getField() != null && SORTABLE_MESSAGE_PROPERTIES.contains(sortField.getField())) {
                    expression = message.get(SORT_FIELD_PROPERTIES.getOrDefault(sortField.getField(), sortField.getField()));
                } else {
                    continue;
                }

                orders.add(sortField.getOrder() != null && sortField.getOrder() < 0 ? cb.desc(expression) : cb.asc(expression));
            }
        }

        if (orders.isEmpty()) {
            orders.add(cb.desc(message.get("messageTime")));
        }

        // This looks for the raw name "id" in the request, so an id sort the client gave is never
        // duplicated by the default tiebreak.
        boolean sortsById = CollectionUtils.isNotEmpty(sortFields) && sortFields.stream().anyMatch(sortField -> "id".equals(sortField.getField()));
        if (!sortsById) {
            orders.add(cb.desc(message.get("id")));
        }

        return orders;
    }

    private Join<Message, Conversation> getConversationJoin(final Root<Message> message) {
        // An existing join on this root is reused, so the conversation filter and the conversation
        // sort share one LEFT join rather than adding a second one.
        for (Join<Message, ?> join : message.getJoins()) {
            if ("conversation".equals(join.getAttribute().getName())) {
                return (Join<Message, Conversation>) join;
            }
        }
        return message.join("conversation", JoinType.LEFT);
    }

    private Predicate getMessageStatusPredicate(List<MessageStatus> states, boolean isInbound, CriteriaBuilder cb, Root<Message> root) {
        // Empty list of inboundStates/outboundStates means "only outbound"/"only inbound"
        if (states.isEmpty()) {
            return cb.equal(root.get("inbound"), isInbound ? 0 : 1);
        }

        // Statuses are mapped to their stored integers and tied to the direction flag: 1 for
        // inbound, 0 for outbound.
        var daoStates = new ArrayList<Integer>();
        states.forEach(s -> daoStates.add(s.getDbValue()));
        return cb.and(root.get("status").in(daoStates),
                cb.equal(root.get("inbound"), isInbound ? 1 : 0));
    }

    /**
     * SIGNAL is schema set "callalor" and TEST and PRODUCTION exclude that set, so the categories
     * never overlap.
     */
    private Predicate getAdapterIdsPredicate(final List<String> adapterIds, CriteriaBuilder cb, Root<Message> messageRoot) {
        List<Predicate> orPredicates = new ArrayList<>();
        // Each adapter ID matches either exactly or followed by a tab and any suffix. For example,
        // "ad1" matches "ad1" and "ad1\tx" but not "ad10". createMessageDto cuts stored values at
        // the same tab.
        adapterIds.forEach(adapterId -> {
            orPredicates.add(cb.equal(messageRoot.get("adapterId"), adapterId));
            orPredicates.add(cb.like(messageRoot.get("adapterId"), adapterId + "\t%"));
        });
        return cb.or(orPredicates.toArray(new Predicate[] {}));
    }

    private Predicate getMessageCategoriesPredicate(final List<MessageCategory> messageCategories, CriteriaBuilder cb, Root<Message> messageRoot) {
        // The caller only invokes this with a non-empty list. The chosen categories are ORed; if
        // no entry produces a predicate, cb.or of nothing is a false disjunction and matches no
        // row.
        List<Predicate> orList = new ArrayList<>();

        messageCategories.forEach(messageCategory -> {
            switch (messageCategory) {
                case SIGNAL: {
                    orList.add(cb.equal(messageRoot.get("schemaSet"), "callalor"));
                    break;
                }
                case TEST: {
                    orList.add(cb.and(
                            cb.equal(messageRoot.get(Message.PROPERTY_TESTFLAG), 1),
                            cb.notEqual(messageRoot.get("schemaSet"), "callalor")));
                    break;
                }
                case PRODUCTION: {
                    orList.add(cb.and(
                            cb.equal(messageRoot.get(Message.PROPERTY_TESTFLAG), 0),
                            cb.notEqual(messageRoot.get("schemaSet"), "callalor")));
                    break;
                }
                default: {
                    LOG.warn(String.format("Received unknown MessageStatus: %s", messageCategory));
                    break;
                }
            }
        });
        return cb.or(orList.toArray(new Predicate[0]));
    }

    private Set<String> getDistinctMessageTypes() {
        // Every schema in the config is mapped through the DTO factory to its message type. PING,
        // PONG and ACK are then added, and the size of the resulting set is the total type count
        // used for inversion.
        var messageTypes = this.schemataConfig.getAllSchemaData().stream().map(messageTypeDtoFactory::create).map(MessageTypeDto::getMessageType).collect(Collectors.toSet());
        messageTypes.add("PING");
        messageTypes.add("PONG");
        messageTypes.add("ACK");
        return messageTypes;
    }

    public MessageSearchResultDto findMessages(final MessageFilterDto filter, Principal principal) {
        var result = new MessageSearchResultDto();
        // A missing page size defaults to the configured limit, and a larger one is rejected. A
        // negative page number is clamped to 0.
        var pageSize = filter.getPageSize() != null ? filter.getPageSize() : this.maxMessages;

        if (pageSize > this.maxMessages) {
            throw new IllegalArgumentException("pageSize " + pageSize + " exceeds the configured message monitor limit of " + this.maxMessages);
        }

        var pageNumber = filter.getPageNumber() != null ? Math.max(filter.getPageNumber(), 0) : 0;

        // try-with-resources closes the entity manager whether the search succeeds or fails.
        try(var entityManager = hibernateSessionFactory.createNewEntityManager()) {
            var cb = entityManager.getCriteriaBuilder();
            var criteriaQuery = cb.createQuery(Message.class);
            var message = criteriaQuery.from(Message.class);

            // The partner and message-type limit applies here, so
            // TooManyPartnersAndMessageTypesException can be thrown before any query runs; the
            // catch below logs it and rethrows it.
            criteriaQuery.where(preparePredicates(entityManager, cb, message, filter, principal, MessageMonitorService.MAX_PARTNER_IDS_FOR_MESSAGE_MONITOR).toArray(new Predicate[0]));
            criteriaQuery.select(message);
            criteriaQuery.orderBy(buildOrderBy(cb, message, filter.getSortFields()));

            var query = entityManager.createQuery(criteriaQuery);
            // The offset is computed as a long so the product cannot wrap. For example, page 3
            // with size 50 gives 150, while page 2,000,000 with size 2000 gives 4e9, which exceeds
            // Integer.MAX_VALUE and is rejected.
            var offset = (long) pageNumber * pageSize;
            if (offset > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("pageNumber " + pageNumber + " with pageSize " + pageSize + " exceeds the maximum supported offset");
            }

            query.setFirstResult((int) offset);
            query.setMaxResults(pageSize);

            var messages = query.getResultList();

            // The count is computed unless the flag is explicitly false; null counts as a request.
            if (!Boolean.FALSE.equals(filter.getIncludeTotalResultCount())) {
                int totalResultCount;

                // A non-empty short page must be the last one, so the total is known without
                // another query: offset 100 with 37 rows gives 137. A full page or an empty page
                // needs the count query.
                if (!messages.isEmpty() && messages.size() < pageSize) {
                    totalResultCount = (int) (offset + messages.size());
                } else {
                    CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
                    // The count query needs its own root, and the predicates are rebuilt for it
                    // because they are bound to a root. No ordering is needed for a count.
                    var countMessage = countQuery.from(Message.class);

                    countQuery.select(cb.count(countMessage));
                    countQuery.where(preparePredicates(entityManager, cb, countMessage, filter, principal, MessageMonitorService.MAX_PARTNER_IDS_FOR_MESSAGE_MONITOR).toArray(new Predicate[0]));

                    // The Long count is narrowed to int for the result DTO.
                    totalResultCount = entityManager.createQuery(countQuery).getSingleResult().intValue();
                }

                result.setTotalResultCount(totalResultCount);
            }

            var messageList = new ArrayList<MessageDto>();
            // Null rows are skipped rather than mapped.
            messages.stream().filter(Objects::nonNull)
                    .forEach(dbMessage -> messageList.add(createMessageDto(dbMessage)));

            result.setMessages(messageList);

            // detach entities in order to free heap space
            entityManager.clear();
        } catch (Exception e) {
            // The same exception is rethrown after logging, so callers still see the original
            // type.
            LOG.error(e.getClass() + " while searching for messages: " + e.getMessage(), e);
            throw e;
        }

        return result;
    }

    private MessageDto createMessageDto(final Message message) {
        // inbound, test and ackReceived are true only when the stored value is 1, and null counts
        // as false. A sequence number of null or -1 becomes null. Only the part of adapterId
        // before the first tab is kept. messageTime is exposed as the registration time.
        return new MessageDto()
                .setId(message.getId())
                .setInbound(message.getInbound() == 1)
                .setStatus(this.getMessageStatus(message.getStatus()))
                .setFailureCode(message.getFailureCode())
                .setTest(message.getTestflag() != null && message.getTestflag() == 1)
                .setCreationTime(this.getDate(message.getCreationTime()))
                .setRegistrationTime(this.getDate(message.getMessageTime()))
                .setSenderId(message.getSenderId())
                .setReceiverId(message.getReceiverId())
                .setMessageId(message.getMessageId())
                .setConversationId(message.getConversation() == null ? null : message.getConversation().getConversationId())
                .setSequenceNumber(message.getSequenceNumber() == null || message.getSequenceNumber() == -1 ? null : message.getSequenceNumber())
                .setSchemaSet(message.getSchemaSet())
                .setMessageType(message.getMessageType())
                .setTransmissionProtocol(message.getProtocol())
                .setPackager(message.getPackagingId())
                .setAdapterId(message.getAdapterId() != null ? message.getAdapterId().split("\t")[0] : null)
                .setAckReceived(message.getAckReceived() != null && message.getAckReceived() == 1)
                .setLogInfo(message.getLoginfo())
                .setClusterNodeId(message.getMessengerId())
                .setArchiveStatus(getMessageArchiveStatus(message.getArchiveStatus()));

    }

    /**
     * Stored times are epoch milliseconds; null stays null.
     */
    private Date getDate(final Long timestamp) {
        if (timestamp == null) {
            return null;
        }

        return new Date(timestamp);
    }

    /**
     * If fromDBValue rejects the stored value with IllegalArgumentException, a warning is logged
     * and the DTO gets a null status instead of the whole search failing.
     */
    private MessageStatus getMessageStatus(final Integer status) {
        try {
            return MessageStatus.fromDBValue(status);
        } catch (IllegalArgumentException e) {
            LOG.warn(e.getMessage());
            return null;
        }
    }

    /**
     * A null stored value maps to UNPROCESSED. A value that fromDBValue rejects is logged and
     * replaced by the status for stored value 0.
     */
    private MessageArchiveStatus getMessageArchiveStatus(final Integer archiveStatus) {
        try {
            return Objects.isNull(archiveStatus) ? MessageArchiveStatus.UNPROCESSED : MessageArchiveStatus.fromDBValue(archiveStatus);
        } catch (IllegalArgumentException e) {
            LOG.warn(e.getMessage());
            return MessageArchiveStatus.fromDBValue(0);
        }
    }
}
