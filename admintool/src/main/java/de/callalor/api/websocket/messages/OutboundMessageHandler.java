/*
 * Receives one outbound message from an adapter in fragments and passes it on for processing.
 * initializeHandler reads the transfer id from the properties and opens a temp payload file in a
 * folder named after it. onMessage appends each fragment to that file. On the last fragment it
 * closes the file, sends a SUCCESS response with the transfer id, and hands the file, properties
 * and adapter info to a worker. onClose discards a transfer that was never finished.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.ApiCloseCodes;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessageResponse;
import de.seldadex.xmlpipe.TempFileCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds state for one outbound message at a time. initializeHandler must run before onMessage.
 * Fragments are collected in a temp file, and the last fragment triggers the acknowledgment and
 * asynchronous processing, or processing on the calling thread while every pool thread is busy.
 */
public class OutboundMessageHandler {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.OutboundMessageHandler");


    private SimpleProperties properties;
    /**
     * Set to null once the worker takes the file, so onClose never deletes a file the worker still
     * owns.
     */
    private File dataFile;
    /**
     * Stays non-null after it is closed on the last fragment. A later fragment without a new
     * initializeHandler fails to write with IOException, which closes the session with
     * INTERNAL_ERROR.
     */
    private FileOutputStream dataStream;
    private final TempFileCreator tempFileCreator;
    private final Executor executor;
    private final OutboundMessageWorkerFactory outboundMessageWorkerFactory;
    private TransferId transferId;

    public OutboundMessageHandler(
            TempFileCreator tempFileCreator,
            ExecutorFactory executorFactory,
            OutboundMessageWorkerFactory outboundMessageWorkerFactory
    ) {
        this.tempFileCreator = tempFileCreator;
        // Each handler builds its own executor once, here, and reuses it for every message.
        this.executor = executorFactory.createExecutor();
        this.outboundMessageWorkerFactory = outboundMessageWorkerFactory;
    }

    public void onMessage(byte[] partialMessage, boolean last, Session session, WebSocketAdapterInfo adapterInfo) {
        try {
            // Null only before the first initializeHandler, or when that call failed before
            // opening the stream.
            if (Objects.nonNull(dataStream)) {
                dataStream.write(partialMessage);

                if (last) {
                    dataStream.close();
                    // Read after close, so the length counts every fragment written.
                    LOG.debug("received {} bytes", dataFile.length());

                    ProtocolOutboundMessageResponse response = ProtocolOutboundMessageResponse.createBuilder()
                            .setTransferId(transferId)
                            .setResult(StatusUpdateResponseEnum.SUCCESS)
                            .build();
                    // The acknowledgment only confirms receipt. The processing result reaches the
                    // adapter later as a status update sent by the worker.
                    session.getBasicRemote().sendText(response.toWireFormat());
                    LOG.debug("sent OutboundMessageResponse to adapter");

                    OutboundMessageWorker outboundMessageWorker = outboundMessageWorkerFactory.createInstance(dataFile, properties, adapterInfo);
                    // The worker runs on another thread and deletes the data file itself when
                    // done. With every pool thread busy it runs on this thread, so the
                    // acknowledged message is still processed.
                    executor.execute(outboundMessageWorker);
                    dataFile = null;
                }
            } else {
                // Caught just below and turned into a PROTOCOL_ERROR close, so callers never see
                // it.
                throw new IllegalStateException("OutboundMessageHandler is not initialized");
            }
        } catch (IOException e) {
            LOG.error("could not write to temp file or could not send response to remote {}: {}", dataFile, e);
            closeSession(session, "could not write to temp file", WebSocketCloseCode.INTERNAL_ERROR);
        } catch (IllegalStateException e) {
            LOG.error("OutboundMessageHandler is not initialized.", e);
            closeSession(session, "OutboundMessageHandler is not initialized", WebSocketCloseCode.PROTOCOL_ERROR);
        }
    }

    public void initializeHandler(SimpleProperties properties, Session session) {
        // Replaced before the steps that can fail, so a failed initialization still leaves these
        // properties in place.
        this.properties = properties;

        try {
            String transferIdValue = this.properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID);
            transferId = new TransferId(transferIdValue);

            LOG.debug("receiving message with {}", transferId);

            // Both the folder name and the file name embed adapter-supplied text, so each is
            // checked to be a single path component before use.
            Path folder = tempFileCreator.createTempFolder(requireSingleNameComponent("api-" + transferId.getStringValue()));
            dataFile = new File(folder.toFile(), requireSingleNameComponent("payload-" + transferIdValue + ".raw"));
            // Opening without append truncates any existing file of the same name.
            dataStream = new FileOutputStream(dataFile);
        } catch (IOException e) {
            LOG.error("could not create temp file {}: {}", dataFile, e);
            // A rejected name or a failed creation closes the session, and dataStream is not
            // reassigned.
            closeSession(session, "could not create temp file", WebSocketCloseCode.INTERNAL_ERROR);
        }
    }

    private static String requireSingleNameComponent(String name) throws IOException {
        // getName returns only the last path component. For "api-a/b" it returns "b", which
        // differs from the whole name, so names with separators are rejected.
        if (!name.equals(new File(name).getName())) {
            throw new IOException("invalid transfer id in file name: " + name);
        }
        return name;
    }

    private void closeSession(Session session, String reason, WebSocketCloseCode webSocketCloseCode) {
        try {
            // A failed close is only logged, so onMessage and initializeHandler return normally
            // either way.
            session.close(new CloseReason(new ApiCloseCodes(webSocketCloseCode), reason));
        } catch (IOException e) {
            LOG.error("could not close session.", e);
        }
    }

    /**
     * After a completed transfer dataFile is null, so only the file of an unfinished transfer is
     * deleted. Closing an already closed FileOutputStream has no effect.
     */
    public void onClose() {
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            if (this.dataFile != null) {
                tempFileCreator.deleteFile(this.dataFile);
            }
        } catch (IOException e) {
            LOG.error("could not purge temp data file {}: {}", dataFile, e);
        }
    }
}
