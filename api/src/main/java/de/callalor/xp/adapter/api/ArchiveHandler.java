/*
 * Callbacks for archive requests: store and get each return a response object, and delete returns
 * nothing. Any of them may throw ArchiveException to report a failure. The three onMessage
 * overloads are chosen at compile time by the message type passed in.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.messages.ArchiveDeleteMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetResponse;
import de.callalor.xp.adapter.api.messages.ArchiveStoreMessage;
import de.callalor.xp.adapter.api.messages.ArchiveStoreResponse;

public interface ArchiveHandler {

	ArchiveStoreResponse onMessage(ArchiveStoreMessage message) throws ArchiveException;

	ArchiveGetResponse onMessage(ArchiveGetMessage message) throws ArchiveException;

	void onMessage(ArchiveDeleteMessage message) throws ArchiveException;
}
