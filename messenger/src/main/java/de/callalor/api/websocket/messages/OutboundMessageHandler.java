/*
 * Receives one outbound message from an adapter in several WebSocket fragments. initializeHandler
 * reads the transfer id and opens a temp file in a per-transfer folder. onMessage appends each
 * fragment and acts once the last one arrives, and onClose closes the stream and deletes the
 * folder. The complete message is rejected if the messenger is not activated or is in maintenance
 * mode; otherwise an executor runs it for asynchronous types, or it is processed on the calling
 * thread for SyncOutboundMessage. The mutable fields hold a single transfer's state, so the calls
 * must come in that order.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.ApiCloseCodes;
import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessageResponse;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;

import jakarta.websocket.CloseReason;
import jakarta.websocket.Session;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundMessageHandler {

  private static final Logger LOG = LogManager.getLogger("Messenger.OutboundMessageHandler");

  /**
   * properties, dataFolder, dataFile, dataStream and transferId are set by initializeHandler and
   * read by onMessage and onClose.
   */
  private SimpleProperties properties;
  private Path dataFolder;
  private File dataFile;
  private OutputStream dataStream;

  private final TempFileCreator tempFileCreator;
  private final Executor executor;
  private final OutboundMessageWorkerFactory outboundMessageWorkerFactory;
  private final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory;
  private TransferId transferId;

  private final MaintenanceManager maintenanceManager;
  private final ActivationControl activationControl;
  private final MessageRegistrationService messageRegistrationService;

  public OutboundMessageHandler(
      final TempFileCreator tempFileCreator,
      final Executor executor,
      final OutboundMessageWorkerFactory outboundMessageWorkerFactory,
      final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory,
      final MaintenanceManager maintenanceManager,
      final ActivationControl activationControl,
      final MessageRegistrationService messageRegistrationService) {

    this.tempFileCreator = tempFileCreator;
    this.executor = executor;
    this.outboundMessageWorkerFactory = outboundMessageWorkerFactory;
    this.outboundMessageStatusUpdateFactory = outboundMessageStatusUpdateFactory;
    this.maintenanceManager = maintenanceManager;
    this.activationControl = activationControl;
    this.messageRegistrationService = messageRegistrationService;
  }

  /**
   * A null dataStream means initializeHandler was not called or failed before opening the stream.
   * That case raises IllegalStateException, which closes the session with PROTOCOL_ERROR.
   */
  public void onMessage(final byte[] partialMessage, final boolean last, final Session session,
      final WebSocketAdapterInfo adapterInfo) {

    try {
      if (Objects.isNull(dataStream)) {
        throw new IllegalStateException("OutboundMessageHandler is not initialized");
      }

      // collect all message parts
      dataStream.write(partialMessage);
      // Earlier fragments only get buffered; the adapter receives no reply until the last fragment
      // arrives.
      if (!last) {
        return;
      }
      // Closing flushes the BufferedOutputStream, so dataFile.length() and the worker see every
      // byte.
      dataStream.close();

      LOG.debug("received {} bytes", dataFile.length());

      ProtocolOutboundMessageResponse.ProtocolOutboundMessageResponseBuilder responseBuilder =
          ProtocolOutboundMessageResponse.createBuilder().setTransferId(transferId);

      // Activation is checked before maintenance mode. Both rejections record a failed message,
      // delete the payload and send REJECTED, and the folder itself is left for onClose.
      if (!activationControl.isActive()) {
        LOG.error("Messenger license not activated. sending blocked.");
        final XpMessage tempMessage = messageRegistrationService.registerMessageFromAdapter(
            adapterInfo.getId());
        messageRegistrationService.logErrorAndSetFailedStatus(tempMessage,
            "Messenger license not activated. sending blocked.");

        Files.deleteIfExists(dataFile.toPath());

        responseBuilder.setResult(StatusUpdateResponseEnum.REJECTED);
        responseBuilder.setResultText("Messenger is not activated.");
        session.getBasicRemote().sendText(responseBuilder.build().toWireFormat());
        LOG.debug("sent OutboundMessageResponse 'RejectOutboundMSG' to adapter");
        return;
      } else if (this.maintenanceManager.isRejectOutboundMSGs()) {
        LOG.error("Messenger is running in maintenance mode and blocks outbound messages.");
        final XpMessage tempMessage = messageRegistrationService.registerMessageFromAdapter(
            adapterInfo.getId());
        messageRegistrationService.logErrorAndSetFailedStatus(tempMessage,
            "Messenger is in maintenance mode. sending blocked.");

        Files.deleteIfExists(dataFile.toPath());

        responseBuilder.setResult(StatusUpdateResponseEnum.REJECTED);
        responseBuilder.setResultText(MessageResult.MAINTENANCE_MODE.getDescription());
        session.getBasicRemote().sendText(responseBuilder.build().toWireFormat());
        LOG.debug("sent OutboundMessageResponse 'RejectOutboundMSG' to adapter");
        return;
      }

      OutboundMessageWorker outboundMessageWorker = outboundMessageWorkerFactory
          .createInstance(dataFile, properties, adapterInfo);

      // Every type other than SyncOutboundMessage takes the asynchronous path, and so does a
      // missing type.
      if (!ProtocolMessageTypeEnum.SyncOutboundMessage.toString()
          .equals(properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE))) {
        try {
          executor.execute(outboundMessageWorker);
          // The worker now owns the payload file and deletes it itself, so onClose must leave it.
          dataFolder = null;
          responseBuilder.setResult(StatusUpdateResponseEnum.SUCCESS);
        } catch (RejectedExecutionException e) {
          // The payload file is not deleted here and dataFolder stays set, so onClose removes it.
          final XpMessage tempMessage = messageRegistrationService.registerMessageFromAdapter(
              adapterInfo.getId());
          messageRegistrationService.logErrorAndSetFailedStatus(tempMessage,
              "Messenger is too busy. sending blocked.");
          responseBuilder.setResult(StatusUpdateResponseEnum.REJECTED);
          responseBuilder.setResultText(e.getMessage());
          return;
        } finally {
          // The finally block runs for both the accepted and the rejected case, so each of them
          // sends its response and calls startExecution on the worker.
          session.getBasicRemote().sendText(responseBuilder.build().toWireFormat());
          LOG.debug("sent OutboundMessageResponse to adapter");
          outboundMessageWorker.startExecution();
        }
      } else {
        // The worker runs on this thread. responseBuilder is not used on this path; the reply is
        // the status-update properties, serialized by store and sent as text.
        SendToListenerResult sendToListenerResult = outboundMessageWorker.processOutboundMessage();
        SimpleProperties statusUpdate = outboundMessageStatusUpdateFactory
            .createStatusUpdate(sendToListenerResult);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        statusUpdate.store(outputStream, null);
        session.getBasicRemote().sendText(outputStream.toString(StandardCharsets.UTF_8));
        LOG.debug("sent OutboundMessageStatusResponse for SyncOutboundMessage to adapter");
      }

    } catch (IOException e) {
      LOG.error("could not write to temp file or could not send response to remote {}: {}",
          dataFile, e);
      closeSession(session, "could not write to temp file", WebSocketCloseCode.INTERNAL_ERROR);
    } catch (DbException e) {
      LOG.error("could not register the blocked message in the database: {}", e.toString());
      closeSession(session, "could not register message", WebSocketCloseCode.INTERNAL_ERROR);
    } catch (IllegalStateException e) {
      LOG.error("OutboundMessageHandler is not initialized.", e);
      closeSession(session, "OutboundMessageHandler is not initialized",
          WebSocketCloseCode.PROTOCOL_ERROR);
    }
  }

  /**
   * The folder and file names come from the transfer id. For example, id 42 gives a folder named
   * from "api-42" and a file named from "payload-42" with suffix ".raw".
   */
  public void initializeHandler(final SimpleProperties properties, final Session session) {
    this.properties = properties;

    try {
      String transferIdValue = properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID);
      transferId = new TransferId(transferIdValue);
      LOG.debug("receiving message with {}", transferId);

      dataFolder = tempFileCreator.createTempFolder("api-" + transferId.getStringValue());
      dataFile = tempFileCreator.createTempFile("payload-" + transferIdValue, ".raw", dataFolder);

      // The stream is opened last, so on a new handler a failure above leaves dataStream null, and
      // the next onMessage closes the session with PROTOCOL_ERROR.
      dataStream = new BufferedOutputStream(Files.newOutputStream(dataFile.toPath()));
    } catch (IOException e) {
      LOG.error("could not create temp file {}: {}", dataFile, e);
      closeSession(session, "could not create temp file", WebSocketCloseCode.INTERNAL_ERROR);
    }
  }

  /**
   * A failure to close is only logged, so callers go on as if the session were closed.
   */
  private void closeSession(Session session, final String reason,
      final WebSocketCloseCode webSocketCloseCode) {
    try {
      session.close(
          new CloseReason(
              new ApiCloseCodes(webSocketCloseCode),
              reason));
    } catch (IOException ex) {
      LOG.error("could not close session.", ex);
    }
  }

  public void onClose() {
    try {
      if (dataStream != null) {
        // Closing again after onMessage has closed the stream has no effect under the Closeable
        // contract.
        dataStream.close();
      }
      // After a handoff to the executor, dataFolder has been set to null.
      tempFileCreator.deleteDirectory(dataFolder);
    } catch (IOException e) {
      LOG.error("could not purge temp data directory {}: {}", dataFolder, e);
    }
  }
}
