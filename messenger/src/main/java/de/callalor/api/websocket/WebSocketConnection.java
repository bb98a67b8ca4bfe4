/*
 * Runs request/response exchanges with an adapter over a WebSocket session. Each call first
 * registers a pending reply with the endpoint, then sends a Java-properties header as a text
 * frame, and may stream a payload as binary fragments closed by an empty final fragment. It then
 * waits up to timeout seconds for the reply. Inbound messages are built from an XpInboundMessage,
 * and their header is also written to a metadata file beside the payload file before that file is
 * streamed. Most methods turn replies and failures into MessageResult codes, a text or log
 * entries; send, receive and the private helpers throw failures to their callers.
 */
package de.callalor.api.websocket;

import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;

import jakarta.websocket.Session;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocketConnection {

  private static final Logger LOG = LogManager.getLogger("Messenger.WebSocketConnection");
  /**
   * Passed as the fallback value for LOG_INFO when the message has no LogInfo processing
   * directive.
   */
  private static final String UNKNOWN="UNKNOWN";

  private final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory;
  private final ErrorNotificationFactory errorNotificationFactory;
  private final Session session;
  private final AbstractEndpoint endpoint;
  /**
   * Seconds to wait for each adapter reply; it is given with TimeUnit.SECONDS to every future.get
   * and quoted in the timeout status texts.
   */
  private final int timeout;

  public WebSocketConnection(final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory, final ErrorNotificationFactory errorNotificationFactory, final Session session,
      final AbstractEndpoint endpoint, final int timeout) {
    this.outboundMessageStatusUpdateFactory = outboundMessageStatusUpdateFactory;
    this.errorNotificationFactory = errorNotificationFactory;
    this.endpoint = endpoint;
    this.session = session;
    this.timeout = timeout;
  }

  /**
   * True only when the endpoint is an ApiInboundEndpoint or a subclass of it; isArchiveConnection
   * tells archive connections apart the same way.
   */
  public boolean isInboundConnection() {
    return endpoint instanceof ApiInboundEndpoint;
  }

  public boolean isArchiveConnection() {
    return endpoint instanceof ApiArchiveEndpoint;
  }

  public Session getSession() {
    return session;
  }

  public AbstractEndpoint getEndpoint() {
    return endpoint;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * Sends a header and an optional body, then returns the adapter's reply header; every failure,
   * including a timeout, is thrown to the caller.
   */
  public SimpleProperties send(final SimpleProperties requestHeader, final Optional<InputStream> requestBody)
      throws IOException, ExecutionException, InterruptedException, TimeoutException {
    // Registered before anything is sent, so a reply that arrives while the body is still
    // streaming already has a future to complete.
    final CompletableFuture<SimpleProperties> response = endpoint.expectResponse();

    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    // The header is serialized in properties format, with the Messenger version as the comment
    // line, and goes out as one text frame.
    requestHeader.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
    session.getBasicRemote().sendText(outputStream.toString());
    LOG.trace("metadata transmitted");

    if (requestBody.isPresent()) {
      final InputStream inputStream = requestBody.get();
      // The body goes out as partial binary fragments of at most 8192 bytes; for example, a
      // 20000-byte stream is sent as 8192, 8192 and 3616 bytes, followed by the empty closing
      // fragment.
      byte[] buffer = new byte[8192];

      int len;
      long total = 0;
      // The loop ends on the -1 that read returns at end of stream.
      while ((len = inputStream.read(buffer)) > 0) {
        session.getBasicRemote().sendBinary(ByteBuffer.wrap(buffer, 0, len), false);
        total += len;
      }
      // The empty fragment with last=true ends the binary message; until it is sent, the fragments
      // above form an unfinished WebSocket message.
      session.getBasicRemote().sendBinary(ByteBuffer.wrap(new byte[0]), true);
      LOG.trace("{} bytes of data transmitted", total);
    }

    // A timeout throws TimeoutException, and a future completed exceptionally throws
    // ExecutionException; both go to the caller.
    return response.get(timeout, TimeUnit.SECONDS);
  }

  /**
   * Sends a header only; the supplier is handed to the endpoint along with the reply registration,
   * and the adapter's reply header is returned once the future completes.
   */
  public SimpleProperties receive(final SimpleProperties requestHeader, final Supplier<OutputStream> supplier)
      throws IOException, ExecutionException, InterruptedException, TimeoutException {
    final CompletableFuture<SimpleProperties> response = endpoint.expectResponse(supplier);

    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    requestHeader.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
    session.getBasicRemote().sendText(outputStream.toString());
    LOG.trace("metadata transmitted");

    return response.get(timeout, TimeUnit.SECONDS);
  }

  /**
   * Sends the message header and payload and maps the adapter's STATUS reply to a MessageResult.
   * IO failures, exceptional replies and timeouts become COULD_NOT_PROCESS_MESSAGE, while an
   * interrupt while waiting is thrown to the caller.
   */
  public MessageResult sendInboundMessage(XpInboundMessage xpInboundMessage) throws InterruptedException {
    LOG.debug("[{}] starting delivery inbound xpInboundQueueMessage to adapter {}", xpInboundMessage.getDatabaseId(),xpInboundMessage.getAdapterId());
    final SimpleProperties properties = convertToInboundMessage(xpInboundMessage);
    final CompletableFuture<SimpleProperties> response = endpoint.expectResponse();
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    String statusText;
    MessageResult result;
    try {
      properties.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
      session.getBasicRemote().sendText(outputStream.toString(StandardCharsets.UTF_8));
      LOG.trace("[{}] metadata transmitted",xpInboundMessage.getDatabaseId());

      try {
        transmitInboundMessageContent(xpInboundMessage, properties);
      } catch (NullPointerException e) {
        String errorText = e.toString();
        LOG.error("[{}] NullPointerException while sending to Adapter {}: {}", xpInboundMessage.getDatabaseId(),xpInboundMessage.getAdapterId(),errorText);
        MessageResult rejectedResult =  new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
        rejectedResult.appendToDescription("Payload file not found.");
        return rejectedResult;
      }

      final SimpleProperties responseProperties = response.get(timeout, TimeUnit.SECONDS);
      final String status = responseProperties.getProperty(AdapterPropertiesEnum.STATUS);
      LOG.trace("[{}] adapter result {}", xpInboundMessage.getDatabaseId(),status);
      // valueOf needs STATUS to be exactly one of the InboundStatusEnum constant names; any other
      // value throws, and that exception is not caught here.
      InboundStatusEnum statusEnum = InboundStatusEnum.valueOf(status);
      statusText = responseProperties.getProperty(AdapterPropertiesEnum.STATUS_TEXT);
      // SUCCESS and REJECTED map to their own codes, and every other status becomes CUSTOM_ERROR;
      // the status-update methods use COULD_NOT_PROCESS_MESSAGE for this case instead.
      switch (statusEnum) {
        case SUCCESS:result = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);break;
        case REJECTED: result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE); break;
        default: result = new MessageResult(MessageResult.CUSTOM_ERROR);break;
      }
    } catch (IOException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.toString();
      LOG.error("[{}] IOException while sending to Adapter {}: {}",xpInboundMessage.getDatabaseId(),xpInboundMessage.getAdapterId(),statusText);
    } catch (ExecutionException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.getCause().toString();
      LOG.error("[{}] Exception while sending to Adapter {}: {}",xpInboundMessage.getDatabaseId(),xpInboundMessage.getAdapterId(),statusText);
    } catch (TimeoutException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      // With a timeout of 30, this reads "no response received within 30 seconds".
      statusText = "no response received within " + timeout + " seconds";
      LOG.error("[{}] Timeout while sending to Adapter {}: {}",xpInboundMessage.getDatabaseId(),xpInboundMessage.getAdapterId(),statusText);
    }
    // Appended, so the adapter's STATUS_TEXT or the failure text is added to the result's
    // description for every outcome that reaches here.
    result.appendToDescription(statusText);
    return result;
  }

  /**
   * Writes the header beside the payload as xp_backendmessage.xml, replacing an existing file
   * since Files.newOutputStream truncates by default. It then streams the payload file in the same
   * 8192-byte fragments as send, closed by an empty final fragment.
   */
  private void transmitInboundMessageContent(XpInboundMessage xpInboundMessage, SimpleProperties properties) throws IOException {
    File dataFile = xpInboundMessage.getCurrentContentReference();
    File metaDataFile = new File(dataFile.getParentFile(), "xp_backendmessage.xml");
    // The metadata file is closed before streaming starts, so an IOException here stops the call
    // before any payload fragment is sent.
    try (final OutputStream fileOutputStream = new BufferedOutputStream(Files.newOutputStream(metaDataFile.toPath()))) {
      properties.store(fileOutputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
    }

    try (final InputStream fileInputStream = Files.newInputStream(dataFile.toPath())) {
      byte[] buffer = new byte[8192];
      int len;
      long total = 0;
      while ((len = fileInputStream.read(buffer)) > 0) {
        session.getBasicRemote().sendBinary(ByteBuffer.wrap(buffer, 0, len), false);
        total += len;
      }
      session.getBasicRemote().sendBinary(ByteBuffer.wrap(new byte[0]), true);
      LOG.trace("[{}] {} bytes of data transmitted",xpInboundMessage.getDatabaseId(),total);
    }
  }

  /**
   * Builds the inbound header: protocol type, payload length, identifiers, timestamps, file name,
   * type, version and MIME data, then the remaining processing directives.
   */
  private SimpleProperties convertToInboundMessage(final XpInboundMessage xpQueueMessage) {
    final SimpleProperties properties = new SimpleProperties();

    properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.InboundMessage.name());
    // The payload file's size in bytes as File.length reports it, which is 0 for a file that does
    // not exist.
    properties.setProperty(AdapterPropertiesEnum.CONTENT_LENGTH, String.valueOf(xpQueueMessage.getCurrentContentReference().length()));
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, String.valueOf(xpQueueMessage.getDatabaseId()));
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_ID, xpQueueMessage.getMessageId());
    properties.setProperty(MetaDataPropertiesEnum.CONVERSATION_ID, xpQueueMessage.getConversationId());
    properties.setProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, String.valueOf(xpQueueMessage.getSequenceNumber()));
    properties.setProperty(MetaDataPropertiesEnum.SENDER_ID, xpQueueMessage.getSenderInternalId());
    properties.setProperty(MetaDataPropertiesEnum.RECEIVER_ID, xpQueueMessage.getReceiverInternalId());
    properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(xpQueueMessage.getMessageTimestamp().getTime()));
    // Falls back to the message timestamp when no registration timestamp is set, so RECEPTION_TIME
    // is filled whenever CREATION_TIME is; both are the millisecond values from getTime.
    properties
        .setProperty(MetaDataPropertiesEnum.RECEPTION_TIME, String.valueOf(xpQueueMessage.getRegistrationTimestamp() != null ? xpQueueMessage.getRegistrationTimestamp().getTime()
            : xpQueueMessage.getMessageTimestamp().getTime()));
    
    String originalFileName = xpQueueMessage.getProcessingDirective("OriginalFilename");
    
    // OriginalFilename takes precedence, and ProcessedOriginalFilename is used only when it is
    // absent.
    if (originalFileName != null)
    {
      properties.setProperty(MetaDataPropertiesEnum.FILENAME, originalFileName);
    }
    else
    {
      properties.setProperty(MetaDataPropertiesEnum.FILENAME, xpQueueMessage.getProcessingDirective("ProcessedOriginalFilename"));
    }
      
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, xpQueueMessage.getMessageType());
    // The display name is given the same raw message type value.
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, xpQueueMessage.getMessageType());
    properties.setProperty(MetaDataPropertiesEnum.MESSAGE_VERSION, xpQueueMessage.getMessageVersion());
    properties.setProperty(MetaDataPropertiesEnum.SCHEMA_SET, xpQueueMessage.getSchemaSet());
    properties.setProperty(MetaDataPropertiesEnum.MIME_TYPE, xpQueueMessage.getCurrentContentType());
    properties.setProperty(MetaDataPropertiesEnum.LOG_INFO,xpQueueMessage.getProcessingDirective("LogInfo"), UNKNOWN);

    // String.matches tests the whole key against this regex, so exactly the keys LogInfo and
    // OriginalFilename are dropped. For example, keys LogInfo, OriginalFilename,
    // ProcessedOriginalFilename and Foo leave ProcessedOriginalFilename and Foo.
    String duplicatedProcessingDirectives = "LogInfo|OriginalFilename";
    Map<String, String> processingDirectives = xpQueueMessage.getProcessingDirectives().entrySet().stream()
        .filter(procDir -> !procDir.getKey().matches(duplicatedProcessingDirectives)).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    properties.setProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE, processingDirectives);

    return properties;
  }

  /**
   * Sends a header-only status update built by the factory and maps the adapter's RESULT: SUCCESS
   * and REJECTED to their codes, and any other value or failure to COULD_NOT_PROCESS_MESSAGE. An
   * interrupt is caught here and still yields a result.
   */
  public MessageResult sendFinalStatusUpdate(final XpInboundMessage xpInboundMessage) {

    LOG.debug("[{}] starting delivery status update with transferId {} to adapter {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getTransferId(), xpInboundMessage.getAdapterId());
    String statusText;
    MessageResult result;
    try {
      final SimpleProperties responseProperties = sendStatusUpdate(outboundMessageStatusUpdateFactory.createStatusUpdate(xpInboundMessage), xpInboundMessage.getDatabaseId());
      final String status = responseProperties.getProperty(AdapterPropertiesEnum.RESULT);
      // RESULT must be exactly a StatusUpdateResponseEnum constant name; any other value makes
      // valueOf throw out of this method.
      StatusUpdateResponseEnum statusEnum = StatusUpdateResponseEnum.valueOf(status);
      statusText = responseProperties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT);
      switch (statusEnum) {
        case SUCCESS:result = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);break;
        case REJECTED: result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE); break;
        default: result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);break;
      }

    } catch (IOException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.toString();
      LOG.error("[{}] IOException while sending to adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    } catch (ExecutionException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.getCause().toString();
      LOG.error("[{}] Exception while sending to adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException cleared, so code further up
      // can still see the interrupt.
      Thread.currentThread().interrupt();
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = "delivery to adapter was interrupted";
      LOG.error("[{}] delivery to adapter {} was interrupted", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId());
    } catch (TimeoutException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = "no response received within " + timeout + " seconds";
      LOG.error("[{}] Timeout while sending to Adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    }

    // setDescription replaces any existing description with the adapter's RESULT_DETAIL_TEXT or
    // the failure text.
    result.setDescription(statusText);

    return result;
  }

  /**
   * Follows the same flow and mapping as sendFinalStatusUpdate, but the header comes from the
   * error notification factory and is sent through sendErrorNotificationToAdapter.
   */
  public MessageResult sendErrorNotification(final XpInboundMessage xpInboundMessage) {

    LOG.debug("[{}] starting delivery error notification with transferId {} to adapter {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getTransferId(), xpInboundMessage.getAdapterId());
    String statusText;
    MessageResult result;
    try {
      final SimpleProperties responseProperties = sendErrorNotificationToAdapter(errorNotificationFactory.createErrorNotification(xpInboundMessage), xpInboundMessage);
      final String status = responseProperties.getProperty(AdapterPropertiesEnum.RESULT);
      StatusUpdateResponseEnum statusEnum = StatusUpdateResponseEnum.valueOf(status);
      statusText = responseProperties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT);
      switch (statusEnum) {
        case SUCCESS:result = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);break;
        case REJECTED: result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE); break;
        default: result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);break;
      }

    } catch (IOException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.toString();
      LOG.error("[{}] IOException while sending to adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    } catch (ExecutionException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = e.getCause().toString();
      LOG.error("[{}] Exception while sending to adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = "delivery to adapter was interrupted";
      LOG.error("[{}] delivery to adapter {} was interrupted", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId());
    } catch (TimeoutException e) {
      result = new MessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
      statusText = "no response received within " + timeout + " seconds";
      LOG.error("[{}] Timeout while sending to Adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), statusText);
    }

    result.setDescription(statusText);

    return result;
  }

  /**
   * Returns either the adapter's RESULT_DETAIL_TEXT or, after any exception, an "ERROR: " text
   * naming that exception.
   */
  public String requestAdapterStatusUpdate() {
    // Registered before the request goes out, as in every exchange in this class.
    CompletableFuture<SimpleProperties> response = endpoint.expectResponse();
    SimpleProperties statusUpdate = new SimpleProperties();
    // The request carries only MESSAGE_TYPE AdapterStatusRequest, and no body follows it.
    statusUpdate.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE,ProtocolMessageTypeEnum.AdapterStatusRequest.name());

    try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {
      statusUpdate.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
      session.getBasicRemote().sendText(outputStream.toString(StandardCharsets.UTF_8));
      return response.get(timeout, TimeUnit.SECONDS).getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT);

    } catch (Exception e) {
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      LOG.error("Could not get Status Response from Adapter message: {}",e.toString());
      return "ERROR: " + e;
    }
  }

  /**
   * Shared by sendFinalStatusUpdate and the SendToListenerResult overload: it sends a header-only
   * update, waits up to timeout seconds and throws every failure to its caller, which maps it.
   */
  private SimpleProperties sendStatusUpdate(final SimpleProperties statusUpdate, final long databaseId) throws IOException, ExecutionException, InterruptedException, TimeoutException {
    final CompletableFuture<SimpleProperties> response = endpoint.expectResponse();

    // Closing a ByteArrayOutputStream has no effect; the try block only scopes the buffer.
    try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {
      statusUpdate.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
      session.getBasicRemote().sendText(outputStream.toString(StandardCharsets.UTF_8));
      LOG.trace("[{}] status update transmitted", databaseId);

      return response.get(timeout, TimeUnit.SECONDS);
    }
  }

  /**
   * Same exchange as sendStatusUpdate, but for error notifications; the message is used only for
   * its database id in the trace log.
   */
  private SimpleProperties sendErrorNotificationToAdapter(final SimpleProperties errorNotification, final XpInboundMessage xpInboundMessage)
      throws IOException, ExecutionException, InterruptedException, TimeoutException {
    final CompletableFuture<SimpleProperties> response = endpoint.expectResponse();

    try (final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {
      errorNotification.store(outputStream, "Messenger " + de.seldadex.xmlpipe.Constants.getXP_VERSION());
      session.getBasicRemote().sendText(outputStream.toString(StandardCharsets.UTF_8));
      LOG.trace("[{}] error notification transmitted", xpInboundMessage.getDatabaseId());

      return response.get(timeout, TimeUnit.SECONDS);
    }
  }

  /**
   * sends a status update for the given sync result to the adapter
   * 
   * @param sendToListenerResult containing information about the sync result
   */
  public void sendStatusUpdate(final SendToListenerResult sendToListenerResult) {
    // Nothing is returned: the adapter's RESULT and RESULT_DETAIL_TEXT are only logged, and every
    // failure below is logged rather than thrown.
    XpOutboundMessage xpMessage = sendToListenerResult.getXpOutboundQueueMessage();
    try {
      final SimpleProperties responseProperties = sendStatusUpdate(outboundMessageStatusUpdateFactory.createStatusUpdate(sendToListenerResult), xpMessage.getDatabaseId());

      final String status = responseProperties.getProperty(AdapterPropertiesEnum.RESULT);
      final String statusText = responseProperties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT);

      LOG.debug("[{}] received sync response for a status update from adapter {} with status {} and message {}", xpMessage.getDatabaseId(), xpMessage.getAdapterId(), status, statusText);
    } catch (IOException | ExecutionException e) {
      // Logs the exception itself, so the reason is kept even when it has no cause.
      LOG.error("[{}] Exception while sending a status update to adapter {}: {}", xpMessage.getDatabaseId(), xpMessage.getAdapterId(), e.toString());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      LOG.error("[{}] delivery of a status update to adapter {} was interrupted", xpMessage.getDatabaseId(), xpMessage.getAdapterId());
    } catch (TimeoutException e) {
      // The timeout is only logged, and the caller receives no sign of it.
      String statusText = "no response received within " + timeout + " seconds";
      LOG.error("[{}] Timeout while sending to Adapter {}: {}", xpMessage.getDatabaseId(), xpMessage.getAdapterId(), statusText);
    }
  }
}
