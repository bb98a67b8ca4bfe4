/*
 * Concrete handler that verifies an inbound ebXML 2.0 message's signature, copies its header data
 * into the stored XpMessage, hands it on through ReceiveFromListener and turns the returned
 * processing results into the synchronous reply. The last result decides the reply. OK yields an
 * ACK only when one was requested and the message has no sequence number, otherwise no reply. Any
 * other code yields an ebXML error message plus an error notification to the adapter. A failed
 * signature check throws before any processing happens.
 */
package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.listener.ErrorNotificationResult;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.ProcessingResultToErrorNotificationResultConverter;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.soap.MessageFactory;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MessengerServices processes inbound messages, handling errors
 * and acknowledgments
 * 
 */
public class MessengerService extends EbXml2Service implements IEbXml2Service {
    private static final Logger _log = LogManager
            .getLogger("Messenger.MessengerService");

    /**
     * Receives the converted results each time an error message is built.
     */
    private final ErrorNotificationService _errorNotificationService;

    public MessengerService(ReferenceDateTask referenceDate, ReceiveFromListener receiveFromListener,
            MessageDAO messageDAO, MessengerLog messengerLog,
            RegistryProfileUpdater registryProfileUpdater, IdGenerator idGenerator, CertificateUtility certificateUtility,
            ErrorNotificationService errorNotificationService, MessageFactory messageFactory) {
        super(referenceDate, receiveFromListener, messageDAO, messengerLog, registryProfileUpdater, idGenerator, certificateUtility, messageFactory);
        this._errorNotificationService = errorNotificationService;
    }

    @Override
    public EbXmlMessage handleMessage(final int messageStatus,
                                      final EbXml2Data data) throws EbXmlException {
        // Runs first, so a message whose signature fails is marked failed and never reaches
        // processMessage.
        checkSignature(data);

        EbXmlMessage resp = null;
        EbXmlMessage message = data.getInboundMessage();
        ProcessingResult[] result = null;
        // A messageStatus of 0 marks a newly received message; any other value marks a duplicate.
        result = processMessage(messageStatus == 0, data);

        // With a null or empty result, only an error is logged and null is returned, so no reply
        // is sent.
        if (result == null || result.length <= 0) {
            _log.error("no processing result was returned for "
                    + message.getMessageId());
        } else {
            // the last processing result decides between ACK and ErrorMessage
            if (result[result.length - 1].getResultCode() == ProcessingResult.OK) {
                // A sequence number of 0 or more suppresses the synchronous ACK even if one was
                // requested.
                if (message.getSequenceNumber() > -1) {
                    _log.debug("Received a message with a sequence. "
                            + "An asynchronous ACK will be created from the inbound queue.");
                } else if (message.isAckRequested()) {
                    resp = buildAcknowledgement(result, data);
                    _log.debug("Ack creation completed");
                }
            } else {
                // Any non-OK final code produces an error message listing all non-OK results, and
                // then the adapter is notified.
                resp = buildErrorMessage(result, data);
                _log.debug("ErrorMessage creation completed");
                notifyAdapter(result, data);
            }
        }

        return resp;
    }

    private void notifyAdapter(ProcessingResult[] results, EbXml2Data data) {
        // All results, OK ones included, go to the converter; the notifications are sent together
        // with the stored XpMessage.
        List<ErrorNotificationResult> notifications = ProcessingResultToErrorNotificationResultConverter.mapResultsToNotificationCodes(results);
        this._errorNotificationService.notifyAdapter(data.getXpMessage(), notifications);
    }

    /**
     * Copies id, conversation, reference, partners, directives, reply flags and timestamp from the
     * inbound message into the XpMessage held by data. It persists that message and returns
     * whatever the ReceiveFromListener yields for it.
     */
    private ProcessingResult[] processMessage(final boolean newMessage,
            final EbXml2Data data) throws EbXmlException {
        EbXmlMessage message = data.getInboundMessage();

        if (_log.isDebugEnabled()) {
            _log.debug("creating XpMessage from EbXML 2.0");
        }

        // fill the XpMessage from the inbound message
        XpMessage xpMessage = data.getXpMessage();
        xpMessage.setMessageId(message.getMessageId());
        xpMessage.setConversationId(message.getConversationId());
        xpMessage.setReferenceId(message.getRefToMessageId());
        xpMessage.setSenderLocalId(data.getSender().getLocalId());
        xpMessage.setReceiverLocalId(data.getReceiver().getLocalId());
        xpMessage.setProcessingDirectives(message.getProcessingDirectives());
        xpMessage.setSyncReplyRequested(message.isSyncReplyRequested());
        xpMessage.setAckRequested(message.isAckRequested());
        xpMessage.setInboundMessage(true);
        xpMessage.setMessageTimestamp(message.getMessageTimestamp());

        try {
            // A DbException only logs a warning and processing continues, so the stored row may
            // lag behind the XpMessage that is handed on.
            this._messageDAO.updateMessage(xpMessage);
        } catch (DbException e) {
            _log.warn("Could not updating MessageType in database. "
                    + e.getMessage());
        }

        // send the message for further processing.

        return this._receiveFromListener.handleMessage(xpMessage);
    }
}
