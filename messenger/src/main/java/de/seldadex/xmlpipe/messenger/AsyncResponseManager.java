/*
 * Builds and sends an asynchronous acknowledgement or error response to a message described by a
 * MessageInfo. sendAsyncResponse gets a response XpMessage from createXpResponse, which reverses
 * sender and receiver and resolves the agreement, both partner profiles and the communication. It
 * then registers the response in the message database and gives it a work folder. The packager for
 * the original message's packaging id builds an ACK or an error response, depending on isOK. The
 * packaged message goes onto the outbound queue, addressed to the communication's transport URL.
 * On any failure, errors are logged against the original message, and against the response once
 * one exists, whose status is then set to failed.
 */
package de.seldadex.xmlpipe.messenger;

import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This manager is responsible for creating and sending async responses.
 */
public class AsyncResponseManager {
    /**
     * Private instance of logger for this class.
     */
    public static final Logger _log = LogManager.getLogger("Messenger.AsyncResponse");

    /**
     * Looked up by the original message's packaging id, so the response uses the same packaging as
     * the message it answers.
     */
    private final IPackagingManager _packagingManager;
    private final OutboundQueue _outboundMessageQueue;
    private final MessageDAO _messageDAO;
    private final MessengerLog _messengerLog;
    private final Agreements _agreements;
    private final Profiles _profiles;
    /**
     * Supplies the response timestamp, so it follows the reference date rather than the system
     * clock.
     */
    private final ReferenceDateTask _referenceDate;
    private final IFolders _folders;
    /**
     * Supplies a fresh message id for each response.
     */
    private final IdGenerator _idGenerator;
    private final MessengerConfig messengerConfig;

    /**
     * Initialize the instance.
     * @param packagingManager
     * @param outboundMessageQueue  Instance of the outbound message queue where the response will be added to, for
     *                              sending it to the partner.
     * @param messageDAO            Instance of the messages database interface.
     * @param messengerLog          Database logging interface.
     * @param agreements            Instance of the CPA manager.
     * @param profiles              Instance of the CPP manager.
     * @param referenceDate
     * @param folders               Instance of the folders used by Messenger to store messages.
     * @param idGenerator
     * @param messengerConfig       Messenger-specific configuration information.
     */
    public AsyncResponseManager(final IPackagingManager packagingManager,
                                final OutboundQueue outboundMessageQueue,
                                final MessageDAO messageDAO,
                                final MessengerLog messengerLog,
                                final Agreements agreements,
                                final Profiles profiles,
                                final ReferenceDateTask referenceDate,
                                final IFolders folders,
                                final IdGenerator idGenerator,
                                final MessengerConfig messengerConfig) {
        _packagingManager = packagingManager;
        _outboundMessageQueue = outboundMessageQueue;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _agreements = agreements;
        _profiles = profiles;
        _referenceDate = referenceDate;
        _folders = folders;
        _idGenerator = idGenerator;
        this.messengerConfig = messengerConfig;
    }

    /**
     * Creates an async ACK response or error response and sends it to the initial message sender.
     * @param result
     * @param messageInfo
     */
    public void sendAsyncResponse(final List<ProcessingResult> result, final MessageInfo messageInfo) {
        XpMessage xpResponse = null;
        try {
            // Registration comes before the folder is built, because the folder name and
            // updateMessageFolder both use the database id read after registerMessage.
            xpResponse = createXpResponse(messageInfo);
            _messageDAO.registerMessage(xpResponse);

            File folder = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpResponse.getDatabaseId()));
            folder.mkdirs();
            xpResponse.setCurrentContentReferenceFolder(folder);
            // The folder is stored on the message object and in the database, so both point at the
            // same work directory.
            _messageDAO.updateMessageFolder(xpResponse.getDatabaseId(), folder);

            String packagingId = messageInfo.getPackagingId();
            BasePackager packager = _packagingManager.getPackager(packagingId);
            // Chooses ACK or error response from the whole result list. Example: results [error,
            // OK] produce an ACK, while an empty list or null produces an error response.
            if (isOK(result)) {
                // The log entry belongs to the original message's database id but references the
                // response's message id and database id.
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OK_CREATED,
                                             messageInfo.getDatabaseId(),
                                             xpResponse.getMessageId(),
                                             xpResponse.getMessageId(),
                                             xpResponse.getDatabaseId(),
                                             false);
                // The packager returns the message to send, and that return value replaces
                // xpResponse. Whether it is signed follows the original message's signed-ACK
                // request.
                xpResponse = packager.createAsyncAck(result, xpResponse, messageInfo.isSignedAckRequested());
            } else {
                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_ERROR_CREATED,
                                             messageInfo.getDatabaseId(),
                                             xpResponse.getMessageId(),
                                             xpResponse.getMessageId(),
                                             xpResponse.getDatabaseId(),
                                             false);
                xpResponse = packager.createErrorResponse(result, xpResponse, messageInfo.isSignedAckRequested());
            }

            xpResponse.setPackaged(true);
            // The destination is the transport URL of the communication resolved in
            // createXpResponse for the reversed sender and receiver pair.
            String destinationURL = xpResponse.getCommunication().getTransportURL();
            xpResponse.setDestinationUrl(destinationURL);
            _outboundMessageQueue.deliverMessageToPartner(xpResponse);

            _log.info("Async response created");
        } catch (Exception e) {
            // The original message always gets the failure log entry, whatever step failed.
            _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR,
                                 messageInfo.getDatabaseId(),
                                 "ACK could not be created: " + e.getMessage());
            // xpResponse is null only when createXpResponse threw. If packaging threw, xpResponse
            // is still the registered, unpackaged response, and that is the one marked failed.
            if (xpResponse != null) {
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_PACKAGE_ERROR,
                                     xpResponse.getDatabaseId(),
                                     "ACK could not be created: " + e.getMessage());
                _messageDAO.updateMessageStatus(xpResponse.getDatabaseId(),
                                                xpResponse.getMessageId(),
                                                MessageDAO.MSTATUS_FAILED);
            }
            _log.error("Async response could not be created: {}", e.getMessage());
        }
    }

    /**
     * This method checks if the result indicates success.. An empty result will be treated as NOK.
     * @param  result
     * @return
     */
    private boolean isOK(final List<ProcessingResult> result) {
        // Scanning stops at the first OK entry. Other result codes in the list do not matter once
        // one entry is OK.
        boolean isOK = false;
        if (result != null) {
            for (ProcessingResult procResult : result) {
                if (procResult.getResultCode() == ProcessingResult.OK) {
                    isOK = true;
                    break;
                }
            }
        }
        return isOK;
    }

    /**
     * Generates a new XpMessage object instance, which can be solo used for XML message packaging.
     * @param  messageInfo
     * @return
     * @throws AgreementNotFoundException
     * @throws CommunicationNotFoundException
     * @throws ProfileException
     * @throws AgreementException
     */
    private XpMessage createXpResponse(final MessageInfo messageInfo) throws AgreementNotFoundException,
                                                                             CommunicationNotFoundException,
                                                                             ProfileException,
                                                                             AgreementException {
        XpMessage xpResponse = new XpMessage();
        xpResponse.setMessageId(_idGenerator.generateMessageId());
        // The conversation ids are copied, so the response joins the original message's
        // conversation.
        xpResponse.setConversationDatabaseId(messageInfo.getConversationDatabaseId());
        xpResponse.setConversationId(messageInfo.getConversationId());
        xpResponse.setMessageTimestamp(_referenceDate.getReferenceDate());
        xpResponse.setMessengerId(messengerConfig.getMessengerId());
        // The reference ids point back to the message being acknowledged.
        xpResponse.setReferenceDatabaseId(messageInfo.getDatabaseId());
        xpResponse.setReferenceId(messageInfo.getMessageId());
        // Sender and receiver are swapped: the response goes from the original receiver back to
        // the original sender.
        xpResponse.setSenderLocalId(messageInfo.getReceiverId());
        xpResponse.setReceiverLocalId(messageInfo.getSenderId());
        // The agreement is looked up for the swapped pair. Its own and communication partner ids
        // then select the two profiles.
        Agreement agreement = _agreements.getAgreement(xpResponse.getSenderLocalId(),
                                                       xpResponse.getReceiverLocalId(),
                                                       true);
        xpResponse.setAgreement(agreement);
        xpResponse.setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));
        xpResponse.setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner()
                .getId(), true));
        // The communication comes from the agreement for the same swapped pair, and later supplies
        // the destination URL.
        xpResponse.setCommunication(xpResponse.getAgreement().getCommunication(xpResponse.getSenderLocalId(),
                                                                               xpResponse.getReceiverLocalId()));
        xpResponse.setInboundMessage(false);
        xpResponse.setIsAck(true);
        xpResponse.setMessagePackaging(messageInfo.getPackagingId());
        xpResponse.setProtocol(messageInfo.getProtocol());
        // Type, schema set and version are fixed and do not depend on the original message's
        // packaging or protocol.
        xpResponse.setMessageType("ACK");
        xpResponse.setSchemaSet("callalor");
        xpResponse.setMessageVersion("2.1");
        return xpResponse;
    }
}
