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

/**
 * An {@link ErrorNotification} is passed into an {@link XPManagerAdapterService} via
 * the {@link XPManagerAdapterService#notifyError(ErrorProtocol)} call to notify about
 * errors that occurred within the Messenger during processing of inbound/outbound
 * external messages with the adapter. An implementation of this interface
 * consist of at least:
 * <ul>
 *     <li> {@link ErrorNotification#getMessageId()}
 *     <li> {@link ErrorNotification#getMessageUniqueId()}
 * </ul>
 * Moreover, the following information can be included within an {@link ErrorNotification}:
 * <ul>
 *     <li> {@link ErrorNotification#getSenderId()}
 *     <li> {@link ErrorNotification#getReceiverId()}
 *     <li> {@link ErrorNotification#getConversationId()}
 *     <li> {@link ErrorNotification#getMessageType()}
 * </ul>
 * An {@link ErrorNotification} must then include two essential pieces of information:
 * <ul>
 *     <li> {@link ErrorNotification#getResult()}: Result of the external message
 *     processing with the adapter. "Result" may be any of the values
 *     of the {@link ErrorNotificationResultEnum} enum.
 *     <li> {@link ErrorNotification#getDetailText()}: Gives hints where/what exactly
 *     went wrong while processing the external message with the adapter.
 * </ul>
 */
public interface ErrorNotification
{
    /**
     * Returns a {@link ReceiverId} that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link ReceiverId}
     */
    ReceiverId getReceiverId();

    /**
     * Returns a {@link SenderId} that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link SenderId}
     */
    SenderId getSenderId();

    /**
     * Returns a {@link MessageId} that resulted from the original external message
     * that is handled by the adapter. Must be contained.
     * @return a {@link MessageId}
     */
    MessageId getMessageId();

    /**
     * Returns a {@link ConversationId} that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link ConversationId}
     */
    ConversationId getConversationId();

    /**
     * Returns a {@link MessageType} that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link MessageType}
     */
    Optional<MessageType> getMessageType();

    /**
     * Returns the receiving time that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link ReceptionTime}
     */
    ReceptionTime getReceptionTime();

    /**
     * Returns the creation time that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a {@link CreationTime}
     */
    CreationTime getCreationTime();

    /**
     * Returns a Map of {@link ProcessingDirective}s that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @return a Map of {@link ProcessingDirective}s
     */
    Map<String, ProcessingDirective> getProcessingDirectives();


    /**
     * Returns a {@link ProcessingDirective} for the given key that resulted from the original external message
     * that is handled by the adapter. May be contained in the {@link ErrorNotification} but does not have to.
     * @param key the key
     * @return a {@link ProcessingDirective}
     */
    ProcessingDirective getProcessingDirective(String key);

    /**
     * This {@link MessageUniqueId} is created the {@link XPManagerAdapterService} and may be used with most {@link XPManagerAdapterService}'s
     * functions. The included {@link InstallationId} indicates the specific {@link XPManagerAdapterService} installation and is identical
     * to the ID that is used in the XPManager's main configuration to resolve {@link SenderId}s or {@link ReceiverId}s.
     * @return a unique {@link MessageUniqueId} of this message
     */
    MessageUniqueId getMessageUniqueId();

    /**
     * Returns the processing result of the original external message
     * that is handled by the adapter. Must be contained in the {@link ErrorNotification}.
     * @return an {@link ErrorNotificationResultEnum}
     */
    ErrorNotificationResultEnum getResult();

    /**
     * Returns a text that describes the result details of the processing of the original external message
     * that is handled by the adapter. Must be contained in the {@link ErrorNotification}.
     * @return the details
     */
    String getDetailText();
}
