/*
 * Declares an event log store keyed by String event id: writing entries with a status, adding,
 * testing, listing, counting and deleting them by id, by id pattern, by agreement or by age.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.EventLogEntry;

import java.util.List;

public interface IEventLogDAO {
    String AGR_EVENT_ID = "agreement";
    String AGR_UPDATE_EVENT_ID = "agreementUpdate";
    int STATUS_OK = 0;
    int STATUS_WARN = 1;
    int STATUS_ERROR = 2;

    /**
     * The three fixed-severity writers take every writeEvent argument except its int status, which
     * STATUS_OK, STATUS_WARN and STATUS_ERROR (0, 1, 2) name.
     */
    void writeError(String eventId, String agreementId, String partnerId, String host, String[] errorMessageParams, String details);

    void writeWarning(String eventId, String agreementId, String partnerId, String host, String[] errorMessageParams, String details);

    void writeOK(String eventId, String agreementId, String partnerId, String host, String[] errorMessageParams, String details);

    void writeEvent(String eventId, String agreementId, String partnerId, String host, String[] errorMessageParams, int status, String details);

    void deleteEvent(String eventId);

    int deleteOldOKEvents(long maxAge);

    void add(EventLogEntry e);

    void delete(String eventId);

    void deleteForLikeId(String eventId);

    boolean contains(String eventId);

    List<EventLogEntry> getAllEntries();

    /**
     * Same listing as getAllEntries, but capped at maxResults entries.
     */
    List<EventLogEntry> getAllEntriesLimited(int maxResults);

    long getSize();

    void shutdown();

    String getEventId(String agr, String senderId, String receiverId, String messageType);

    void deleteEventsForAgreement(String agreementId, String localId, String partnerId);

    List<String> getEventIdsForPrefix(String prefix);
}
