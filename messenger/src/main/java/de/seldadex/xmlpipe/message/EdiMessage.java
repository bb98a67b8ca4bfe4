package de.seldadex.xmlpipe.message;

/**
 * Identifiers read from an EDI (EDIFACT, X12) interchange.
 */
public interface EdiMessage {

	String getSenderId();

	String getReceiverId();

	String getMessageId();

	String getMessageType();

	String getMessageVersion();
}
