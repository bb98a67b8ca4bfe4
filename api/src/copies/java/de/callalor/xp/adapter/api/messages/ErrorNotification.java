/*
 * Read-only view of an error notification about a message: routing ids, timestamps, an optional
 * message type, named processing directives, and a result with detail text.
 * ErrorNotificationFactory builds instances of it from a flat property set.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.ErrorNotificationResultEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.SenderId;

import java.util.Map;
import java.util.Optional;

public interface ErrorNotification {

	ReceiverId getReceiverId();

	SenderId getSenderId();

	MessageId getMessageId();

	ConversationId getConversationId();

	/**
	 * ErrorNotificationFactory leaves the type unset when the type name, version or schema set
	 * equals UNKNOWN.
	 */
	Optional<MessageType> getMessageType();

	ReceptionTime getReceptionTime();

	CreationTime getCreationTime();

	Map<String, ProcessingDirective> getProcessingDirectives();

	ProcessingDirective getProcessingDirective(String name);

	MessageUniqueId getMessageUniqueId();

	ErrorNotificationResultEnum getResult();

	String getDetailText();
}
