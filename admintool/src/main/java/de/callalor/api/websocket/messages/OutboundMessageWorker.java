/*
 * Hands one received outbound message to the messenger and reports the result back to the adapter.
 * It builds an XpMessage from the adapter's metadata properties, uses the received file as its
 * content, and fills in or normalizes the message id. It then writes the properties as
 * xp_backendmessage.xml and passes the message to the send-to listener. The listener's result goes
 * back over an inbound connection borrowed from the adapter info. The worker owns the data file
 * and deletes it at the end whatever the outcome.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.WebSocketAdapterAccessException;
import de.callalor.api.websocket.WebSocketConnection;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.ISendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OutboundMessageWorker implements Runnable {

    private static final Logger LOG = LoggerFactory
            .getLogger("Messenger.OutboundMessageWorker");

    private static final String PROPERTY_RFC2822_CONFORM_MESSAGE_ID =
            "callalor.rfc2822.conform.message.id";
    /**
     * parseBoolean treats anything but a case-insensitive "true" as false, so normalization stays
     * on unless the property is set to another value.
     */
    private static final String DEFAULT_RFC2822_CONFORM_MESSAGE_ID = "true";

    private final File dataFile;
    private final SimpleProperties messageMetaData;
    private final WebSocketAdapterInfo adapterInfo;
    private final ISendToListener sendToListener;
    private final IIdGenerator idGenerator;
    private final IMessengerProperties messengerProperties;
    private final TempFileCreator tempFileCreator;

    OutboundMessageWorker(
            File dataFile,
            SimpleProperties messageMetaData,
            WebSocketAdapterInfo adapterInfo,
            ISendToListener sendToListener,
            IIdGenerator idGenerator,
            IMessengerProperties messengerProperties,
            TempFileCreator tempFileCreator
    ) {
        this.dataFile = dataFile;
        this.messageMetaData = messageMetaData;
        this.adapterInfo = adapterInfo;
        this.sendToListener = sendToListener;
        this.idGenerator = idGenerator;
        this.messengerProperties = messengerProperties;
        this.tempFileCreator = tempFileCreator;
    }

    @Override
    public void run() {
        try {
            LOG.debug("starting outbound processing");

            //convert simpleProperties to xpMessage
            XpMessage xpMessage = convertSimplePropertiesToXpMessage(messageMetaData);
            // Must precede the metadata write, because the folder for xp_backendmessage.xml is
            // read back from the message after this.
            xpMessage.setCurrentContentReference(dataFile);

            xpMessage.setAdapterId(this.adapterInfo.getId());

            // Runs before the message is published, so the listener always sees a non-null id.
            verifyAndUpdateMessageId(xpMessage);

            //publish message
            try (OutputStream metaDataOutputStream = new FileOutputStream(new File(xpMessage.getCurrentContentReferenceFolder(), "xp_backendmessage.xml"))) {
                // Failure is only logged, and processing continues without the metadata file.
                messageMetaData.store(metaDataOutputStream, null);
            } catch (IOException e) {
                LOG.error("Cannot write to file for adapter meta data. {}", e.getMessage());
            }
            SendToListenerResult sendToListenerResult = this.sendToListener.handleMessage(xpMessage);

            // status update an remote senden
            WebSocketConnection connection = this.adapterInfo.borrowInboundConnection();
            try {
                sendStatusUpdate(sendToListenerResult, connection);
            } finally {
                this.adapterInfo.releaseInboundConnection(connection);
            }
        } catch (WebSocketAdapterAccessException e) {
            // Logged by message only. Other runtime failures, such as a bad sequence number, log
            // the transfer id with a stack trace, and no status update is sent.
            LOG.error(e.getMessage());
        } catch (RuntimeException e) {
            LOG.error("could not process message {}", messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID), e);
        } finally {
            // Runs on success and failure alike, so the payload never outlives the worker unless
            // deletion itself fails.
            if (this.dataFile.exists()) {
                try {
                    tempFileCreator.deleteFile(this.dataFile);
                } catch (IOException e) {
                    LOG.error("Could not delete data file. {}", e.getMessage());
                }
            } else {
                LOG.debug("{} does not exist.", dataFile);
            }
        }
    }

    private void sendStatusUpdate(SendToListenerResult sendToListenerResult,
                                  WebSocketConnection connection) {
        connection.sendStatusUpdate(sendToListenerResult);
    }

    /**
     * Three cases: no id gets a newly generated one; an existing id is replaced by its standard
     * form when the flag is on; otherwise it is kept.
     */
    private void verifyAndUpdateMessageId(XpMessage message) {
        if (message.getMessageId() == null) {
            LOG.debug("generating new message id");

            message.setMessageId(this.idGenerator.generateMessageId());
        } else if (isRFC2822MessageId()) {
            message.setMessageId(this.idGenerator
                    .getStandardMessageId(message.getMessageId()));
        }
    }

    private XpMessage convertSimplePropertiesToXpMessage(SimpleProperties messageMetaData) {
        XpMessage xpMessage = new XpMessage();

        xpMessage.setTransferId(messageMetaData.getProperty(AdapterPropertiesEnum.TRANSFER_ID));
        xpMessage.setMessageId(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_ID));
        xpMessage.setConversationId(messageMetaData.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID));
        // A missing value defaults to "0". A non-numeric value throws NumberFormatException, which
        // run catches as a RuntimeException.
        xpMessage.setSequenceNumber(Integer.parseInt(messageMetaData.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER.toString(), "0")));
        xpMessage.setReceiverInternalId(messageMetaData.getProperty(MetaDataPropertiesEnum.RECEIVER_ID));
        xpMessage.setSenderInternalId(messageMetaData.getProperty(MetaDataPropertiesEnum.SENDER_ID));
        // The timestamp is the moment of conversion, not a value taken from the adapter's
        // metadata.
        xpMessage.setMessageTimestamp(new Date());

        // Filename and log info go into processing directives rather than dedicated fields.
        xpMessage.setProcessingDirective("OriginalFilename", messageMetaData.getProperty(MetaDataPropertiesEnum.FILENAME));
        xpMessage.setMessageType(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE));
        xpMessage.setMessageVersion(messageMetaData.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION));
        xpMessage.setSchemaSet(messageMetaData.getProperty(MetaDataPropertiesEnum.SCHEMA_SET));
        xpMessage.setCurrentContentType(messageMetaData.getProperty(MetaDataPropertiesEnum.MIME_TYPE));
        xpMessage.setProcessingDirective("LogInfo", messageMetaData.getProperty(MetaDataPropertiesEnum.LOG_INFO));

        return xpMessage;
    }

    private boolean isRFC2822MessageId() {
        // Read on every call, not cached here, so each message uses the current property value.
        String value = this.messengerProperties.getProperty(PROPERTY_RFC2822_CONFORM_MESSAGE_ID, DEFAULT_RFC2822_CONFORM_MESSAGE_ID);

        return Boolean.parseBoolean(value);
    }

}
