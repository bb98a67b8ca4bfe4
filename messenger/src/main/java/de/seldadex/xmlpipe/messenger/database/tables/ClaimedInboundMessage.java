/*
 * Immutable pair of a message id and its queued timestamp, compared by both values.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

public record ClaimedInboundMessage(long messageId, long queuedTimestamp) {
}
