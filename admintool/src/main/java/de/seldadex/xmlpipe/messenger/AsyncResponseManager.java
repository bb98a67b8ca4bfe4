/*
 * Builds and sends an asynchronous reply to a received message once its processing results are
 * known. During init the manager registers itself with the inbound queueing DAO as an async
 * response listener. sendAsyncResponse creates a new outbound message addressed back to the
 * original sender and registers it in the database. It gives the message a work folder named after
 * its database id, lets the packager for the original packaging id turn it into an acknowledgement
 * or an error response, and hands it to the outbound queue. A failure at any step is logged
 * against the original message, and also against the response if it was already created, whose
 * status is then updated.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;

public class AsyncResponseManager implements IAsyncResponseManager {
    //---- BEGIN: internal fields: ----------------------

    private static Log _log = new Log("Messenger.AsyncResponse");

    //---- END: internal fields: ------------------------


    //---- BEGIN: constructor injected fields: ----------

    private final IPackagingManager _packagingManager;
    private final IOutboundMessageQueue _outboundMessageQueue;
    private final IMessageDAO _messageDAO;
    private final IFileRefDAO _fileRefDAO;
    private final IMessengerLog _messengerLog;
    private final IAgreements _agreements;
    private final IClusterControl _clusterControl;
    private final IReferenceDateTask _referenceDate;
    private final IFolders _folders;
    private final IIdGenerator _idGenerator ;
    private final IInboundQueueingDAO _inboundQueueingDAO;



    //---- END: constructor injected fields: ------------


    //---- BEGIN: constructor and initialisation: -------

    public AsyncResponseManager(final IPackagingManager packagingManager,
                                final IOutboundMessageQueue outboundMessageQueue,
                                final IMessageDAO messageDAO,
                                final IFileRefDAO fileRefDAO,
                                final IMessengerLog messengerLog,
                                final IAgreements agreements,
                                final IClusterControl clusterControl,
                                final IReferenceDateTask referenceDate,
                                final IFolders folders,
                                final IIdGenerator idGenerator,
                                final IInboundQueueingDAO inboundQueueingDAO) {
        _packagingManager = packagingManager;
        _outboundMessageQueue = outboundMessageQueue;
        _messageDAO = messageDAO;
        _fileRefDAO = fileRefDAO;
        _messengerLog = messengerLog;
        _agreements = agreements;
        _clusterControl = clusterControl;
        _referenceDate = referenceDate;
        _folders = folders;
        _idGenerator = idGenerator;
        _inboundQueueingDAO = inboundQueueingDAO;
    }

    @PostConstruct
    public void init() {
        // Registration happens in the @PostConstruct step rather than the constructor, so the
        // listener is handed over only after every injected field has been assigned.
        _inboundQueueingDAO.addAsyncResponseListener(this);
    }


    //---- END: constructor and initialisation: ---------


    //---- BEGIN: interface IAsyncResponseManager: ------

    @Override
    public void sendAsyncResponse(final List<ProcessingResult> result, final MessageInfo messageInfo) {

        // Declared outside the try block so the catch can tell how far the work got. If it is
        // still null there, createXpResponse failed, for example on a missing agreement or
        // communication, and only the original message gets the error entry.
        XpMessage xpResponse = null;
        try {
            xpResponse = createXpResponse(messageInfo);

            // The response is registered before its folder is built, because the folder name below
            // is read from the response's database id.
            _messageDAO.registerMessage(xpResponse);

            // now get the xpResponse folder
            final File folder = new File(_folders.getWorkOutboundFolder(), String.valueOf(xpResponse.getDatabaseId()));
            // Creates missing parent folders as well; a folder that already exists is simply
            // reused.
            folder.mkdirs();
            xpResponse.setCurrentContentReferenceFolder(folder);
            // Stores the folder for the response's database id, so the message's content
            // references point to this work folder.
            _fileRefDAO.updateMessageFolder(xpResponse.getDatabaseId(), folder);

            // get packager by ID
            final String packagingId = messageInfo.getPackagingId();
            // The packager is chosen by the original message's packaging id, so the reply is
            // packaged the same way the request was. createXpResponse also copies that id into the
            // response.
            final BasePackager packager = _packagingManager.getPackager(packagingId);


            // One successful result is enough for an acknowledgement. Result codes [5, 0] give an
            // ack, while [5, 3], an empty list or null all give an error response.
            if (isOK(result)) {
                // Logged against the original message's database id with code 2, linking the
                // response's message id and database id. The error branch uses code 7 instead.
                _messengerLog.log2dbWithHref(2,
                        messageInfo.getDatabaseId(),
                        xpResponse.getMessageId(),
                        xpResponse.getMessageId(),
                        xpResponse.getDatabaseId(),
                        false);
                // The packager returns the message to use from here on. The variable is reassigned
                // so that the later steps and the catch block work on the packaged result. The
                // original message's signed-ack request is passed through.
                xpResponse = packager.createAsyncAck(result, xpResponse,messageInfo.isSignedAckRequested());


            } else {
                _messengerLog.log2dbWithHref(7,
                        messageInfo.getDatabaseId(),
                        xpResponse.getMessageId(),
                        xpResponse.getMessageId(),
                        xpResponse.getDatabaseId(),
                        false);

                xpResponse = packager.createErrorResponse(result, xpResponse,messageInfo.isSignedAckRequested());
            }
            xpResponse.setPackaged(true);

            // now set the correct Url before sending out the ACK
            final String destinationURL = xpResponse.getCommunication().getTransportURL();
            // The URL comes from the communication that createXpResponse resolved from the
            // agreement between the two local ids.
            xpResponse.setDestinationUrl(destinationURL);
            // now put the ACK into the outbound queue
            _outboundMessageQueue.deliverMessageToPartner(xpResponse);
            _log.info(messageInfo.getDatabaseId(), "Async response created");
        } catch (Exception e) {
            // Code 522 is always written against the original message. A second entry and a status
            // change follow only if the response object exists.
            _messengerLog.log2db(522, messageInfo.getDatabaseId(), "ACK could not be created: " + e.getMessage());
            if (xpResponse != null) {
                _messengerLog.log2db(522, xpResponse.getDatabaseId(), "ACK could not be created: " + e.getMessage());
                // createXpResponse sets the response as outbound, so this gives 0 unless the
                // packager returned a message marked inbound.
                int direction = xpResponse.isInbound() ? 1 : 0;
                _messageDAO.updateMessageStatus(xpResponse.getDatabaseId(), xpResponse.getMessageId(), direction, 4);
            }
            _log.error(messageInfo.getDatabaseId(), "Async response could not be created: " + e.getMessage());
        }
    }

    // true if at least one processing result has result code 0
    private boolean isOK(final List<ProcessingResult> result) {
        boolean isOK = false;
        // The loop stops at the first result with code 0; a null list falls straight through to
        // false.
        if (result != null) {
            for (final ProcessingResult procResult : result) {
                if (procResult.getResultCode() == 0) {
                    isOK = true;
                    break;
                }
            }
        }
        return isOK;
    }

    //---- END: interface IAsyncResponseManager: --------


    //---- BEGIN: Helpers: ------------------------------

    private XpMessage createXpResponse(final MessageInfo messageInfo) throws AgreementNotFoundException, CommunicationNotFoundException {

        // The response mirrors the original message's conversation and references it by both
        // database id and message id.
        final XpMessage xpResponse = new XpMessage();
        xpResponse.setMessageId(_idGenerator.generateMessageId());
        xpResponse.setConversationDatabaseId(messageInfo.getConversationDatabaseId());
        xpResponse.setConversationId(messageInfo.getConversationId());
        xpResponse.setMessageTimestamp(_referenceDate.getReferenceDate());
        xpResponse.setMessengerId(_clusterControl.getClusterId());
        xpResponse.setReferenceDatabaseId(messageInfo.getDatabaseId());
        xpResponse.setReferenceId(messageInfo.getMessageId());
        // Sender and receiver are swapped, so the reply goes back to whoever sent the original
        // message.
        xpResponse.setSenderLocalId(messageInfo.getReceiverId());
        xpResponse.setReceiverLocalId(messageInfo.getSenderId());
        // Both lookups use the already swapped ids. An AgreementNotFoundException or
        // CommunicationNotFoundException propagates to sendAsyncResponse, where xpResponse is
        // still null.
        xpResponse.setAgreement(_agreements.getAgreement(xpResponse.getSenderLocalId(), xpResponse.getReceiverLocalId()));
        xpResponse.setCommunication(xpResponse.getAgreement().getCommunication(xpResponse.getSenderLocalId(), xpResponse.getReceiverLocalId()));
        xpResponse.setInboundMessage(false);
        xpResponse.setIsAck(true);
        xpResponse.setMessagePackaging(messageInfo.getPackagingId());
        xpResponse.setProtocol(messageInfo.getProtocol());
        // Type, schema set and version are fixed values, whatever the original message carried.
        xpResponse.setMessageType("ACK");
        xpResponse.setSchemaSet("callalor");
        xpResponse.setMessageVersion("2.1");
        return xpResponse;
    }

    //---- END: Helpers: --------------------------------

}
