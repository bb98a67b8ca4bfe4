/*
 * An internal test adapter that exchanges messages with the messenger over an
 * InternalMessengerConnection. start creates that connection and registers the adapter through
 * AdapterInfoDAO, and stop clears the connection again. sendMessage and sendPing therefore only
 * work between start and stop. The same object serves as the message, status-request,
 * outbound-status and error-notification handler, and most of these callbacks just log.
 * Thread-safe counters of sent and received messages feed the status text.
 */
package de.seldadex.xmlpipe.adapter.test;

import de.callalor.api.InternalAdapterInfo;
import de.callalor.api.internal.InternalAdapter;
import de.callalor.api.internal.InternalMessengerConnection;
import de.callalor.api.internal.InternalMessengerConnectionFactory;
import de.callalor.api.internal.MessageDataWriter;
import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.ErrorNotification;
import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.test.config.TestAdapterConfiguration;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestAdapter implements InternalAdapter, MessageHandler, AdapterStatusRequestHandler,
    OutboundMessageStatusUpdateHandler, ErrorNotificationHandler {

    /**
     * Serves as both the connection identifier passed to the factory and the adapter id published
     * in getAdapterInfo.
     */
    public static final String   ID        = "TestAdapter";
    /**
     * The single key placed in the processing-directive map of every outbound message.
     */
    private static final String  TEST_FLAG = "TestFlag";

    private static final Logger  LOG       = LogManager.getLogger("Messenger.TestAdapter");
    private final TestAdapterConfiguration configuration;
    private final IServerConfigBean serverConfig;
    private final InternalMessengerConnectionFactory connectionFactory;
    private final AdapterInfoDAO adapterInfoDAO;
    private final IdGenerator idGenerator;
    private InternalMessengerConnection messengerConnection;
    /**
     * Volatile so that isRunning sees changes made by start and stop on other threads without
     * locking.
     */
    private volatile boolean running;
    /**
     * Counts only inbound messages that were logged without error; the failure path does not
     * increment it.
     */
    private final AtomicInteger received = new AtomicInteger();
    /**
     * Counts send attempts: it is incremented before the connection is used, so failed sends are
     * counted too.
     */
    private final AtomicInteger sent = new AtomicInteger();

    public TestAdapter(TestAdapterConfiguration configuration, IServerConfigBean serverConfig,
        InternalMessengerConnectionFactory connectionFactory, AdapterInfoDAO adapterInfoDAO, IdGenerator idGenerator) {
        this.configuration = configuration;
        this.serverConfig = serverConfig;
        this.connectionFactory = connectionFactory;
        this.adapterInfoDAO = adapterInfoDAO;
        this.idGenerator = idGenerator;
    }

    @Override
    public synchronized void start() throws Exception {
        if (running) {
            return;
        }
        messengerConnection = connectionFactory.create(ID, this::handleOutboundResult);
        running = true;

        try {
            adapterInfoDAO.addAdapter(new InternalAdapterInfo(this));
        } catch (DbException e) {
            stop();
            throw new IllegalStateException("Could not register TestAdapter.", e);
        }
    }

    @Override
    public synchronized void stop() {
        // After this, sendMessage and sendPing have no connection to use until start runs again.
        messengerConnection = null;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public AdapterInfo getAdapterInfo() {
        // Advertises a processing timeout of 30 and support for status updates, error
        // notifications and inbound messages, matching the handler getters below.
        return AdapterInfo.newBuilder()
            .setAdapterId(ID)
            .setAdapterVersion(Constants.getXP_VERSION())
            .setProcessingTimeout(30)
            .setSupportStatusUpdate(true)
            .setSupportErrorNotification(true)
            .setSupportInboundMessage(true)
            .build();
    }

    @Override
    public InboundMessageStatusUpdate onMessage(InboundMessage message) {
        try {
            // Any exception while reading the metadata, such as a missing identifier, goes to the
            // catch block and produces a TEMPORARY_ERROR status instead of SUCCESS.
            InboundMetaData inboundMetaData = message.getInboundMetaData();
            LOG.info("Received inbound message {} from {} to {}.",
                inboundMetaData.getMessageId().getStringValue(),
                inboundMetaData.getSenderId().getStringValue(),
                inboundMetaData.getReceiverId().getStringValue());
            received.incrementAndGet();
            return InboundMessageStatusUpdate.newBuilder()
                .setInboundMessage(message)
                .setStatus(InboundStatusEnum.SUCCESS)
                .setStatusText("Message received.")
                .build();
        } catch (Exception e) {
            LOG.error("Could not store inbound test message", e);
            // The exception's toString becomes the status text, so the sender sees the exception
            // type and message.
            return InboundMessageStatusUpdate.newBuilder()
                .setInboundMessage(message)
                .setStatus(InboundStatusEnum.TEMPORARY_ERROR)
                .setStatusText(e.toString())
                .build();
        }
    }

    @Override
    public String onAdapterStatusRequest() {
        return getStatus();
    }

    @Override
    public void onOutboundMessageStatusUpdate(OutboundMessageStatusUpdate statusUpdate) {
        LOG.info("Received outbound status update for transfer {}: {}",
            statusUpdate.getTransferId().getStringValue(),
            statusUpdate.getResult());
    }

    @Override
    public void onErrorNotification(ErrorNotification errorNotification) {
        LOG.warn("Received error notification for message {}: {}",
            errorNotification.getMessageId().getStringValue(),
            errorNotification.getDetailText());
    }

    @Override
    public MessageHandler getMessageHandler() {
        // This object implements every handler interface itself, so all four getters return this.
        return this;
    }

    @Override
    public AdapterStatusRequestHandler getAdapterStatusRequestHandler() {
        return this;
    }

    @Override
    public OutboundMessageStatusUpdateHandler getOutboundMessageStatusUpdateHandler() {
        return this;
    }

    @Override
    public ErrorNotificationHandler getErrorNotificationHandler() {
        return this;
    }

    public OutboundMessageStatusUpdate sendMessage(URL fileURL, String originalFilename,
        String senderLocalID, String receiverLocalID, boolean test) throws IOException {
        // A new transfer id and message id are generated for each call, so resending the same file
        // yields distinct messages.
        SimpleProperties metadata = createMetadata(originalFilename, senderLocalID, receiverLocalID, test);
        sent.incrementAndGet();
        try {
            // The writer opens the URL only when the connection invokes it and closes the stream
            // afterwards. Each invocation therefore reads the file from the start.
            MessageDataWriter messageDataWriter = outputStream -> {
                try (InputStream inputStream = fileURL.openStream()) {
                    inputStream.transferTo(outputStream);
                }
            };
            OutboundMessageStatusUpdate result = messengerConnection.sendMessageSynchronously(
                messageDataWriter,
                metadata);
            TransferId transferId = result.getTransferId();
            StatusMetaData statusMetaData = result.getStatusMetaData();
            LOG.info("Sent test message with transfer ID '{}' and message ID '{}'.",
                transferId == null ?
                    metadata.getProperty(AdapterPropertiesEnum.TRANSFER_ID) :
                    transferId.getStringValue(),
                statusMetaData != null && statusMetaData.getMessageId() != null ?
                    statusMetaData.getMessageId().getStringValue() :
                    "");
            return result;
        } catch (IOException e) {
            // Any IOException from the try block, whether it comes from reading the URL or from
            // the send itself, is rethrown with the file URL added to the message.
            throw new IOException("Could not retrieve message from file '" + fileURL + "': " + e.getMessage(), e);
        }
    }

    public OutboundMessageStatusUpdate sendPing(String senderInternalID, String receiverInternalID) throws IOException {
        // Delegates directly, so this also requires start to have been called.
        return messengerConnection.sendPing(senderInternalID, receiverInternalID);
    }

    private SimpleProperties createMetadata(String filename, String senderId, String receiverId, boolean isTestMessage) {
        // Each call generates its own transfer id. sendMessage reads it back from these properties
        // when the result has none.
        String transferId = TransferId.generate().getStringValue();
        SimpleProperties metadata = new SimpleProperties();
        metadata.setProperty(AdapterPropertiesEnum.TRANSFER_ID, transferId);
        metadata.setProperty(MetaDataPropertiesEnum.MESSAGE_ID, idGenerator.generateMessageId());
        metadata.setProperty(MetaDataPropertiesEnum.SENDER_ID, senderId, "");
        metadata.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, receiverId, "");
        // Stored as epoch milliseconds in decimal text.
        metadata.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(System.currentTimeMillis()));
        // Filename and MIME type are set only for a non-blank name. For example, "order.xml" gets
        // both properties, while null or "  " gets neither.
        if (filename != null && !filename.isBlank()) {
            metadata.setProperty(MetaDataPropertiesEnum.FILENAME, filename);
            metadata.setProperty(MetaDataPropertiesEnum.MIME_TYPE, MimeTypeMapper.getMimeType(filename));
        }
        // Produces a one-entry map, for example TestFlag mapped to "true" when test is true.
        metadata.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE,
            Map.of(TEST_FLAG, String.valueOf(isTestMessage)));
        return metadata;
    }

    /**
     * Results with no outbound queue message are ignored. Otherwise the result is first turned
     * into properties and then into an OutboundMessageStatusUpdate. The second factory is written
     * fully qualified because its simple name clashes with the imported one. The update is then
     * passed to the handler method above, which logs it.
     */
    private void handleOutboundResult(SendToListenerResult result) {
        if (result.getXpOutboundQueueMessage() != null) {
            SimpleProperties properties = new OutboundMessageStatusUpdateFactory().createStatusUpdate(result);
            onOutboundMessageStatusUpdate(de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdateFactory.getInstance()
                .createOutboundMessageStatusUpdate(properties));
        }
    }

    public String getID() {
        return ID;
    }

    public String getStatus() {
        // The parts are joined with HTML line breaks. For example, with 3 sent and 5 received the
        // text is "TestAdapter is ready.<br/>Sent 3 Messages.<br/>Received 5 Messages.".
        return "TestAdapter is ready." +
            "<br/>Sent " + sent.get() + " Messages." +
            "<br/>Received " + received.get() + " Messages.";
    }

    public String shutdown() {
        stop();
        return "Shutdown ok.";
    }

    public File getWorkFolder() {
        try {
            // Resolves the configured work path through the server configuration and creates it if
            // it is missing. Any failure is logged and returns null, so callers must handle a null
            // folder.
            File work = serverConfig.getRealFile(configuration.getWork());
            if (!work.exists() && !work.mkdirs()) {
                throw new IOException("Could not create work folder " + work);
            }
            return work;
        } catch (Exception e) {
            LOG.error("Could not retrieve workfolder from configuration", e);
            return null;
        }
    }
}
