/*
 * Builds the detail view of one message from the database and the archive. buildMessageDetailDto
 * opens a single EntityManager, loads the message, and reuses that manager for the log queries and
 * for the failure-event lookup. The manager is closed once the DTO is built. Log entries are
 * capped: past the configured limit, only the earliest half and the latest half are returned, with
 * a separator entry between them. Each entry's text is reduced to the text of an embedded link,
 * and a messagedataid query parameter in that link becomes the referenced message id.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class MessageDetailService {

    /**
     * Matches an HTML link in log text: group 1 is the href, group 2 the link text. Both groups
     * are reluctant, so with two links in one text they match the first link only.
     */
    private static final Pattern PATTERN = Pattern.compile("<a href='(.+?)'>(.*?)</a>");
    private final HibernateSessionFactory hibernateSessionFactory;
    private final int maxMessageLogs;
    private final ArchiveProcessor archiveProcessor;

    public MessageDetailService(final IMessengerProperties messengerProperties, final HibernateSessionFactory hibernateSessionFactory,
                                ArchiveProcessor archiveProcessor) {
        // The limit is read once at construction and defaults to 40; a non-numeric value makes
        // Integer.parseInt throw, so the service is not created.
        maxMessageLogs = Integer.parseInt(messengerProperties.getProperty(
                "callalor.messenger.message_detail.limit",
                "40"));
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.archiveProcessor = archiveProcessor;
    }

    public MessageDetailDto buildMessageDetailDto(final long messageId) {
        // try-with-resources closes the manager after the DTO is assembled, so every query must
        // run inside this block.
        try (EntityManager entityManager = hibernateSessionFactory.createNewEntityManager()) {
            Message dbMessage = entityManager.find(Message.class, messageId);
            // An unknown id raises ResourceNotFoundException instead of returning an empty DTO.
            if (dbMessage == null) {
                throw new ResourceNotFoundException("Could not get message logs for unknown message with id "
                        + messageId);
            }
            // The artifact list comes from the archive processor, not from the entity manager.
            return new MessageDetailDto()
                    .setMessageId(messageId)
                    .setMessageLogs(getMessageLogs(messageId, entityManager))
                    .setProgressState(determineProgressState(dbMessage, entityManager))
                    .setMessageArtifacts(archiveProcessor.listMessageArtifactsInArchive(messageId));
        }
    }

    /**
     * Maps the stored status and the inbound flag to a direction-specific state. Statuses 1 to 3
     * map directly. Statuses 4 and 6 are refined by the latest failure log event. Status 5 is
     * always OUT_RECEIVED_FROM_ADAPTER, whatever the direction. Any other status counts as
     * processed.
     */
    private ProgressState determineProgressState(final Message dbMessage, final EntityManager entityManager) {
        // Only the value 1 means inbound; every other value is treated as outbound.
        boolean isInbound = dbMessage.getInbound() == 1;
        Integer dbStatus = dbMessage.getStatus();
        switch (dbStatus) {
            case 1 -> {
                return isInbound ? ProgressState.IN_RECEIVED_FROM_LISTENER : ProgressState.OUT_RECEIVED_FROM_ADAPTER;
            }
            case 2 -> {
                return isInbound ? ProgressState.IN_PROCESSED : ProgressState.OUT_PROCESSED;
            }
            case 3 -> {
                return isInbound ? ProgressState.IN_DELIVERED_TO_ADAPTER : ProgressState.OUT_DELIVERED_TO_RECEIVER;
            }
            case 4, 6 -> {
                // For example, an inbound message with status 4 whose newest qualifying log maps
                // to an event gets ProgressState.getProgressStateFor(event, true). Without such a
                // log it falls back to IN_PROCESSING_FAILED.
                Optional<MessageLogEvent> logEventOptional = determineLastFailedLogEvent(dbMessage.getId(), entityManager);
                if (logEventOptional.isPresent()) {
                    return ProgressState.getProgressStateFor(logEventOptional.get(), isInbound);
                } else {
                    return isInbound ? ProgressState.IN_PROCESSING_FAILED : ProgressState.OUT_PROCESSING_FAILED;
                }
            }
            case 5 -> {
                return ProgressState.OUT_RECEIVED_FROM_ADAPTER;
            }
            default -> {
                return isInbound ? ProgressState.IN_PROCESSED : ProgressState.OUT_PROCESSED;
            }
        }
    }

    /**
     * Returns the log entry with the highest id whose event id is 500 or above. The result is empty
     * if there is none or if ofEventId returns null.
     */
    private Optional<MessageLogEvent> determineLastFailedLogEvent(final long messageId, EntityManager entityManager) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<MessageLog> criteriaQuery = cb.createQuery(MessageLog.class);
        Root<MessageLog> root = criteriaQuery.from(MessageLog.class);

        criteriaQuery.select(root);

        criteriaQuery.where(
                cb.equal(root.get("messageID"), messageId),
                cb.ge(root.get("logMessageID"), 500));
        // Sorting by id descending and keeping one row selects the newest row by id, not by
        // timestamp.
        criteriaQuery.orderBy(cb.desc(root.get("id")));

        TypedQuery<MessageLog> qry = entityManager.createQuery(criteriaQuery);
        qry.setFirstResult(0);
        qry.setMaxResults(1);
        List<MessageLog> messageLogs = qry.getResultList();
        if (messageLogs != null && !messageLogs.isEmpty()) {
            return Optional.ofNullable(MessageLogEvent.ofEventId(messageLogs.getFirst().getLogMessageID()));
        }
        return Optional.empty();
    }

    /**
     * Counts the message's distinct log rows, then fetches either every row or a head and a tail.
     * With the default limit of 40 and 100 rows, it fetches offsets 0–19, adds a separator, then
     * fetches 20 rows starting at offset 80. An odd limit such as 41 gives a head of 20 and a tail
     * of 21.
     */
    private List<MessageLogDto> getMessageLogs(final long messageId, final EntityManager entityManager) {
        List<MessageLogDto> result = new ArrayList<>();


        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
        Root<MessageLog> root = countQuery.from(MessageLog.class);
        countQuery.select(cb.countDistinct(root)); // Select COUNT(DISTINCT e)
        countQuery.where(cb.equal(root.get("messageID"), messageId));
        Long realCount = entityManager.createQuery(countQuery).getSingleResult();

        //we limit the number of message logs to maxMessageLogs
        if (realCount.intValue() > maxMessageLogs) {
            int resultPart1Size = maxMessageLogs / 2;
            int resultPart2Size = maxMessageLogs - resultPart1Size;
            result.addAll(getMessageLogDtos(messageId, 0, resultPart1Size, entityManager));
            // The separator is not a stored log: it has an epoch-zero timestamp, a dashed text and
            // no referenced id.
            result.add(new MessageLogDto()
                    .setTimestamp(new java.util.Date(0))
                    .setEvent(MessageLogEvent.SEPARATOR)
                    .setAdditionalText("------------------------------"));
            // Starting the tail at count minus its size makes it end exactly at the last row.
            result.addAll(getMessageLogDtos(messageId, realCount.intValue() - resultPart2Size, resultPart2Size,
                    entityManager));
        } else {
            result.addAll(getMessageLogDtos(messageId, 0, realCount.intValue(), entityManager));
        }
        return result;
    }

    /**
     * Fetches one page of log rows and converts each row into a DTO.
     */
    private List<MessageLogDto> getMessageLogDtos(final long messageId, final int firstResult, final int maxResults,
                                                  EntityManager entityManager) {
        List<MessageLogDto> result = new ArrayList<>();
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<MessageLog> messageLogQuery = cb.createQuery(MessageLog.class);
        Root<MessageLog> root = messageLogQuery.from(MessageLog.class);

        messageLogQuery.select(root);

        messageLogQuery.where(
                cb.equal(root.get("messageID"), messageId)
        );

        // Using id as a tie-breaker keeps rows with equal timestamps in a fixed order, so the head
        // and tail offsets refer to the same sequence.
        messageLogQuery.orderBy(cb.asc(root.get("timestamp")),
                cb.asc(root.get("id")));

        TypedQuery<MessageLog> qry = entityManager.createQuery(messageLogQuery);
        qry.setFirstResult(firstResult);
        qry.setMaxResults(maxResults);
        qry.getResultStream().forEach(messageLog -> {
            // The raw additional text is parsed twice: once for the display text and once for the
            // referenced id.
            MessageLogDto messageLogDto = new MessageLogDto()
                    .setTimestamp(new Date(messageLog.getTimestamp()))
                    .setEvent(MessageLogEvent.ofEventId(messageLog.getLogMessageID()))
                    .setAdditionalText(getPlainText(messageLog.getAdditionalText()))
                    .setReferencedMessageId(getReferencedMessageId(messageLog.getAdditionalText()));
            result.add(messageLogDto);
        });
        return result;
    }

    /**
     * Finds the first link and returns the first messagedataid query value from its href. For
     * example, "<a href='/view?messagedataid=42'>copy</a>" gives 42. It returns null without a
     * link or without that parameter, and Long.parseLong throws if the value is not numeric.
     */
    private Long getReferencedMessageId(String additionalText) {
        if (additionalText == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(additionalText);
        if (matcher.find()) {
            String url = matcher.group(1);
            MultiValueMap<String, String> parameters =
                    UriComponentsBuilder.fromUriString(url).build().getQueryParams();
            List<String> param = parameters.get("messagedataid");
            if (param != null && !param.isEmpty()) {
                return Long.parseLong(param.getFirst());
            }
        }
        return null;
    }

    /**
     * When a link is found, only its link text is returned and any surrounding text is dropped;
     * "sent as <a href='x'>copy</a> now" becomes "copy". Text without a link is returned
     * unchanged.
     */
    private String getPlainText(final String originalText) {
        if (originalText == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(originalText);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return originalText;
    }

}
