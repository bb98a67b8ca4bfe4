/*
 * Registers messages handed over by an adapter in the database and marks messages as failed.
 * registerMessageFromAdapter creates an XpMessage with a generated id, flagged as not inbound,
 * stores it through MessageDAO and writes a log entry. logErrorAndSetFailedStatus logs an error
 * text, writes it to the database log under an inbound or adapter key, and sets the message status
 * to failed.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageRegistrationService {

    private static final Logger LOG = LogManager.getLogger("Messenger.MessageRegistrationService");
    private final MessageDAO messageDAO;
    private final MessengerLog messengerLog;
    private final IdGenerator idGenerator;

    public MessageRegistrationService(MessageDAO messageDAO, MessengerLog messengerLog, IdGenerator idGenerator) {
        this.messageDAO = messageDAO;
        this.messengerLog = messengerLog;
        this.idGenerator = idGenerator;
    }

    public XpMessage registerMessageFromAdapter(String adapterId, String transferId) throws DbException {
        XpMessage tempMessage = new XpMessage();
        tempMessage.setMessageId(idGenerator.generateMessageId());
        // Adapter messages are marked as not inbound, which later decides the log key in
        // logErrorAndSetFailedStatus.
        tempMessage.setInboundMessage(false);
        tempMessage.setAdapterId(adapterId);
        tempMessage.setTransferId(transferId);

        // create entry in database
        try {
            messageDAO.registerMessage(tempMessage, 0);
            // The log entry is written only after registerMessage returns without error. A
            // DbException from either call is logged and rethrown, so the caller gets no message.
            messengerLog.log2db(LogMessageDAO.LOG_MSG_FROM_ADAPTER, tempMessage.getDatabaseId(), tempMessage.getAdapterId());
        } catch (DbException e) {
            // The stack trace is logged only when debug logging is enabled; otherwise only the
            // exception message is logged.
            if (LOG.isDebugEnabled()) {
                LOG.error("message could not be registered in DB: " + e.getMessage(), e);
            } else {
                LOG.error("message could not be registered in DB: {}", e.getMessage());
            }
            throw e;
        }
        return tempMessage;
    }

    public XpMessage registerMessageFromAdapter(String adapterId) throws DbException {
        // The message gets a null transfer id.
        return registerMessageFromAdapter(adapterId, null);
    }

    public void logErrorAndSetFailedStatus(XpMessage tempMessage, String errorText) {
        logErrorAndSetFailedStatus(tempMessage, errorText, MessageFailureCode.INTERNAL_ERROR);
    }

    /**
     * Never throws DbException: database errors are only logged. A null failureCode becomes
     * INTERNAL_ERROR.
     */
    public void logErrorAndSetFailedStatus(XpMessage tempMessage, String errorText, MessageFailureCode failureCode) {
        try {
            LOG.error(errorText);
            // Inbound messages use the receive-error key; adapter messages use the adapter
            // receive-error key.
            if (tempMessage.isInbound()) {
                messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_ERROR, tempMessage.getDatabaseId(), errorText);
            } else {
                messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, tempMessage.getDatabaseId(), errorText);
            }
            messageDAO.updateMessageAndStatus(tempMessage, MessageDAO.MSTATUS_FAILED, failureCode == null ? MessageFailureCode.INTERNAL_ERROR
                    : failureCode);
        } catch (DbException e) {
            LOG.error("could not store log message to database: {}", e.getMessage());
        }
    }

}
