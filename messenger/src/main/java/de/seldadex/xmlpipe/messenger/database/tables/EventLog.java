/*
 * Keeps a bounded, in-memory log of at most 50 event entries in a concurrent queue, keyed by event
 * id. writeEvent ignores an id that is already present, so a repeated event keeps its first
 * timestamp and status until it is deleted. Lookups and single deletes build a placeholder entry
 * holding only the id and pass it to the queue's equals-based contains and remove. Ids built by
 * getEventId encode sender and receiver, which lets the prefix methods find or delete all sub
 * types for one pair.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.EventLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventLog {
	public static int STATUS_OK = 0;
	public static int STATUS_WARN = 1;
	public static int STATUS_ERROR = 2;
	
	public static String AGR_EVENT_ID = "agreement";
	public static String AGR_UPDATE_EVENT_ID = "agreementUpdate";

	/**
	 * Insertion order is queue order, so the head is the oldest entry still held.
	 */
	private final Queue<EventLogEntry> _allEventLogEntries = new ConcurrentLinkedQueue<>();
	final int _maxQueueSize = 50;

	public void writeError(final String eventId, final String component, final String descriptionKey, final String description, final String[] descArgs, final String location) {
		writeEvent(eventId, component, descriptionKey, description, descArgs, STATUS_ERROR, location);
	}

	public void writeWarning(final String eventId, final String component, final String descriptionKey, final String description, final String[] descArgs, final String location) {
		writeEvent(eventId, component, descriptionKey, description, descArgs, STATUS_WARN, location);
	}
	
	public void writeOK(final String eventId, final String component, final String descriptionKey, final String description, final String[] descArgs, final String location) {
		writeEvent(eventId, component, descriptionKey, description, descArgs, STATUS_OK, location);
	}
	
	/**
	 * The timestamp is taken here in epoch milliseconds, the same scale deleteOldOKEvents compares
	 * against.
	 */
	public void writeEvent(final String eventId, final String component, final String descriptionKey, final String description, final String[] descArgs, final int eventStatus, final String location) {
		if (contains(eventId)) {
			return;
		}

		final EventLogEntry entry = new EventLogEntry(eventId, System.currentTimeMillis(), component, descriptionKey, descArgs, description, eventStatus, location);
		add(entry);
	}
	
	public void deleteEvent(final String eventId) {
		if (contains(eventId)) {
			delete(eventId);
		}
	}
	
	public void add(final EventLogEntry entry) {
		// When the log already holds 50 entries, the head (earliest inserted) is dropped before
		// appending, so the 51st write evicts the first.
		if (_allEventLogEntries.size() >= _maxQueueSize) {
			_allEventLogEntries.remove();
		}
		_allEventLogEntries.add(entry);
	}
	
	/**
	 * Carries only the id; timestamp and status are -1 placeholders.
	 */
	private EventLogEntry createDummyEvent(final String id) {
		return new EventLogEntry(id, -1, null, null, null, -1);
	}
	
	public void delete(final String id) {
		_allEventLogEntries.remove(createDummyEvent(id));
	}
	
	public void deleteForLikeId(final String likeId) {
		// Removing during iteration is allowed because the concurrent queue's iterator is weakly
		// consistent and never throws ConcurrentModificationException.
		for (final EventLogEntry eventLogEntry : _allEventLogEntries) {
			if (eventLogEntry.getId().startsWith(likeId)) {
				_allEventLogEntries.remove(eventLogEntry);
			}
		}		
	}

	/**
	 * maxAge is a cutoff timestamp in milliseconds, not a duration: with maxAge 1000, an OK entry
	 * stamped 999 is removed and one stamped 1000 stays. Warnings and errors are never removed
	 * here.
	 */
	public int deleteOldOKEvents(long maxAge) {
		int result = 0;

		for (final EventLogEntry eventLogEntry : _allEventLogEntries) {
			if (eventLogEntry.getStatus() == STATUS_OK && eventLogEntry.getTimestamp() < maxAge){
				_allEventLogEntries.remove(eventLogEntry);
				result++;
			}
		}
		return result;
	}
	
	public boolean contains(final String id) {
		return _allEventLogEntries.contains(createDummyEvent(id));
	}
	
	/**
	 * Returns a sorted copy ordered by the entries' own compareTo, so callers can change the list
	 * without touching the log.
	 */
	public List<EventLogEntry> getAllEntries() {
		final List<EventLogEntry> eventLogEntries = new ArrayList<>(_allEventLogEntries);
		Collections.sort(eventLogEntries);
		return eventLogEntries;
	}
	
	public void shutdown() {
		_allEventLogEntries.clear();
	}
	
	/**
	 * Example: ("agreement", "S", "R", "x") gives "agreement.senderId=S/receiverId=R/x"; an empty
	 * sub type yields the prefix shared by every sub type of that pair.
	 */
	public String getEventId(final String eventId, final String senderId, final String receiverId, final String eventIdSubType) {
		return eventId + ".senderId=" + senderId + "/" + "receiverId=" + receiverId + "/" +eventIdSubType;
	}

	public List<String> getEventIdsForPrefix(final String prefix) {
		final List<String> result = new ArrayList<>();		
		for (final EventLogEntry eventLogEntry : _allEventLogEntries) {
			if (eventLogEntry.getId().startsWith(prefix)) {
				result.add(eventLogEntry.getId());
			}
		}
		return result;
	}
	
	public void deleteEventsForAgreement(final String eventId, final String senderId, final String receiverId) {
		// deleteForLikeId matches by prefix, so the sub type is left empty
		deleteForLikeId(getEventId(eventId, senderId, receiverId, ""));
	}
	
	/**
	 * Takes the first limit entries of the sorted copy: with limit 2 and five entries, the counter
	 * reaches 3 on the third entry and stops; a limit of 0 or less returns an empty list.
	 */
	public List<EventLogEntry> getAllEntriesLimited(final int limit) {
		final List<EventLogEntry> entriesLimited = new ArrayList<>();
		final List<EventLogEntry> allEntries = getAllEntries();

		int limitCount = 0;
		for (final EventLogEntry event : allEntries) {
			if (++limitCount > limit) {
				break;
			}

			entriesLimited.add(event);
		}

		return entriesLimited;
	}

	public long getSize() {
		return _allEventLogEntries.size();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EventLog other = (EventLog) obj;
		if (_allEventLogEntries == null) {
			if (other._allEventLogEntries != null) {
				return false;
			}
		} else if (!_allEventLogEntries.equals(other._allEventLogEntries)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "EventLog [_allEventLogEntries=" + _allEventLogEntries + ", _maxQueueSize=" + _maxQueueSize + "]";
	}
}
