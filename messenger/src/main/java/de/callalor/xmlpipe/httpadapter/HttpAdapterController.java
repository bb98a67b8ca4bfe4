/*
 * Exposes three HTTP endpoints over a messenger adapter: GET /inbound hands out received messages,
 * GET /ack hands out status signals (ACKs), and POST /outbound submits a message. Each GET first
 * takes the next entry from a file-backed queue, where every entry has a properties file of
 * headers and a payload file. If that queue is empty, it polls HttpAdapter, which streams the item
 * through a callback. A client confirms delivery by echoing X-Id back as X-LastId, and that id is
 * applied to both sources. POST /outbound turns request headers into metadata, pipes the body into
 * HttpAdapter.sendMessage and maps the returned status to 204 or 400.
 */
package de.callalor.xmlpipe.httpadapter;

import de.callalor.api.internal.MessengerNotAcceptingMessagesException;
import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.SerializeableDomainValue;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.headers.Header;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HttpAdapterController {
    /**
     * Shared by all endpoints. Routine header traffic goes to debug, deliveries to info, and
     * refused or broken messages to error.
     */
    private static final Logger LOGGER = LogManager.getLogger(HttpAdapterController.class);

    /**
     * Log4j pattern taking the header name and then its value. setReceivedParameters uses it for
     * every header it sets.
     */
    private static final String LOG_SET_HEADER = "Set header {}={}";
    /**
     * Request header read by both GET endpoints. Only the text "true", in any letter case, makes
     * the handler keep the delivered item until it is confirmed.
     */
    private static final String DELETE_AFTER_CONFIRMATION = "X-DeleteAfterConfirmation";
    /**
     * Request header that carries the X-Id of an item the client already received. Both GET
     * endpoints read it before they select the next item.
     */
    private static final String LAST_ID = "X-LastId";
    /**
     * OpenAPI tag that groups the three operations under one heading in the generated
     * documentation.
     */
    private static final String DOCUMENTATION_TAG = "HttpAdapter";

    /**
     * Source of polled messages and signals, and the sink for outbound messages. Confirmations and
     * immediate completions of polled items are also sent here.
     */
    private final HttpAdapter httpAdapter;

    /**
     * File-backed queue that GET /inbound consults before it polls httpAdapter.
     */
    private final HttpAdapterInboundQueue inboundQueue;

    /**
     * File-backed ACK queue that GET /ack consults first. It also streams polled status updates in
     * servePolledAck.
     */
    private final HttpAdapterAckQueue ackQueue;

    /**
     * Spring injects all three collaborators. The controller keeps no other per-request state in
     * fields, so concurrent requests share only these objects.
     */
    public HttpAdapterController(final HttpAdapter httpAdapter, final HttpAdapterInboundQueue inboundQueue, final HttpAdapterAckQueue ackQueue) {
        this.httpAdapter = httpAdapter;
        this.inboundQueue = inboundQueue;
        this.ackQueue = ackQueue;
    }

    /**
     * Delivers at most one inbound message per call. The steps are: read the delivery mode, apply
     * any confirmation, then serve the file queue or fall back to polling, else answer 404. With
     * X-DeleteAfterConfirmation: true the item stays pending until a later request sends its X-Id
     * as X-LastId.
     */
    @Secured("HTTP_ADAPTER_INBOUND_GET")
    @GetMapping("/inbound")
    @Operation(
            summary = "Get the next received Message.",
            description = "Get the next received Message.<br/><br/><b>permission:</b> HTTP_ADAPTER_INBOUND_GET",
            tags = DOCUMENTATION_TAG)
    @Parameters({
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Delete after confirmation flag. If the value is true, the message is kept until the backend confirms its reception (see Request Header X-LastId). If the reception is not confirmed within the processing timeout, the message is delivered again. If the value is false or the header is not set, the message is regarded as delivered as soon as it has been transmitted. Each request returns the next message that is not waiting for a confirmation, so several clients can fetch messages in parallel; a message can therefore be received more than once and not necessarily in the original order.",
                    name = DELETE_AFTER_CONFIRMATION,
                    content = @Content(schema = @Schema(type = "boolean"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Confirms the reception of a message. The value is the X-Id of the received message (see Response Header X-Id). The confirmation can be sent with the request for the next message.",
                    name = LAST_ID,
                    content = @Content(schema = @Schema(type = "integer")))
    })
    @ApiResponses(value = {
            @ApiResponse(
                    responseCode = "200",
                    description = "The next received message.",
                    headers = {
                            @Header(
                                    description = "Content Type",
                                    name = "Content-Type",
                                    required = true,
                                    schema = @Schema(type = "string", example = "application/xml")),
                            @Header(
                                    description = "Unique ID",
                                    name = "X-Id",
                                    required = true,
                                    schema = @Schema(type = "integer")),
                            @Header(
                                    description = "Message ID",
                                    name = "X-MessageId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Conversation ID",
                                    name = "X-ConversationId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Schemaset",
                                    name = "X-SchemaSet",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Type",
                                    name = "X-MessageType",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Version",
                                    name = "X-MessageVersion",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Sender ID",
                                    name = "X-BackendSenderId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Receiver ID",
                                    name = "X-BackendReceiverId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Filename",
                                    name = "X-Filename",
                                    schema = @Schema(type = "string"))
                    },
                    content = @Content
            ),
            @ApiResponse(
                    responseCode = "404",
                    description = "No messages queued."),
            @ApiResponse(
                    responseCode = "401",
                    description = "Unauthorized."),
            @ApiResponse(
                    responseCode = "403",
                    description = "Forbidden.")
    })
    public void inbound(
            final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        // A missing header and any value other than "true" both leave waitForAck false. For
        // example, "TRUE" gives true, while "yes" or "1" give false, so the item is removed right
        // after streaming.
        final Optional<String> deleteFlag = Optional.ofNullable(request.getHeader(DELETE_AFTER_CONFIRMATION));
        boolean waitForAck = false;
        if (deleteFlag.isPresent()) {
            LOGGER.debug("Received header: {}={}", DELETE_AFTER_CONFIRMATION, deleteFlag.get());
            waitForAck = Boolean.parseBoolean(deleteFlag.get());
        }

        // The same X-LastId goes to both sources, because either the file queue or the polling
        // adapter may have served the confirmed message. A non-numeric value is ignored for
        // polling but is still passed as a string to the file queue.
        final Optional<String> lastId = Optional.ofNullable(request.getHeader(LAST_ID));
        lastId.ifPresent(s -> LOGGER.debug("Received header: {}={}", LAST_ID, s));
        lastId.ifPresent(this::confirmPolledMessage);

        // The confirmation is applied before the next message is selected, so the entry being
        // confirmed is gone from the file queue by the time getNextMessage runs.
        if (lastId.isPresent())
            inboundQueue.deleteCurrentMessageByUniqueId(lastId.get());

        // The file queue has priority. The adapter is polled only when this Optional is empty.
        final Optional<HttpAdapterInboundMessage> nextInboundMessage = inboundQueue.getNextMessage();
        if (nextInboundMessage.isPresent()) {
            Path metaInfoPath = nextInboundMessage.get().getMetaInfoPath();
            Path payloadPath = nextInboundMessage.get().getPayloadPath();
            // Both the properties file and the payload must exist and be writable. Otherwise the
            // entry is dropped from the queue and the client gets 404 for this call, without
            // falling back to polling. The next request moves on to the following entry.
            if (Files.notExists(metaInfoPath) || Files.notExists(payloadPath) || !Files.isWritable(metaInfoPath) || !Files.isWritable(payloadPath)) {
                LOGGER.error("Some of internal files of the message with id {} are not accessible.",
                        nextInboundMessage.get().getMessageUniqueId());
                inboundQueue.deleteCurrentMessageByUniqueId(nextInboundMessage.get().getMessageUniqueId());
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Headers are copied from the properties file before the payload is written, because
            // headers must be set before the body goes out.
            streamMessage(response, metaInfoPath, payloadPath);

            response.setStatus(HttpServletResponse.SC_OK);
            LOGGER.info("Received inbound message with ID '{}'", nextInboundMessage.get().getMessageUniqueId());
            // In the default mode the entry is deleted as soon as it has been streamed. With
            // waitForAck it remains until X-LastId names its unique id.
            if (!waitForAck) {
                inboundQueue.deleteCurrentMessageByUniqueId(nextInboundMessage.get().getMessageUniqueId());
            }
        } else if (!servePolledMessage(response, waitForAck)) {
            LOGGER.debug("No messages queued.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Polls the adapter for one inbound message and streams it from inside the poll callback.
     * Returns true if one was served. An IOException thrown in the callback is kept in an
     * AtomicReference so it can be rethrown here when the poll yields no message. When the poll
     * does yield a message, the recorded error is not rethrown.
     */
    private boolean servePolledMessage(final HttpServletResponse response, final boolean waitForAck) throws IOException {
        final AtomicReference<IOException> deliveryError = new AtomicReference<>();
        final Optional<InboundQueueMessage> nextInboundMessage = httpAdapter.pollInboundMessage(message -> {
            if (message instanceof InboundMessage inboundMessage) {
                try {
                    // The status is set before streaming because the response may commit once body
                    // bytes are written.
                    response.setStatus(HttpServletResponse.SC_OK);
                    streamPollingMessage(response, inboundMessage);
                } catch (IOException e) {
                    deliveryError.set(e);
                    throw e;
                }
            } else {
                // The callback accepts only InboundMessage. Any other type aborts the poll with
                // IllegalStateException naming the class.
                throw new IllegalStateException("Unsupported polling message type: " + message.getClass().getName());
            }
        });
        // An empty result with a recorded IOException means delivery failed mid-stream. The
        // exception is rethrown so the request fails instead of reporting 404.
        if (nextInboundMessage.isEmpty()) {
            if (deliveryError.get() != null) {
                throw deliveryError.get();
            }
            return false;
        }

        final var queueMessage = nextInboundMessage.get();
        response.setStatus(HttpServletResponse.SC_OK);
        LOGGER.info("Received inbound polling message with ID '{}'.", queueMessage.getUniqueId());
        // Without waitForAck the polled message is completed at once. Otherwise it waits for a
        // confirmPolledMessage call carrying its unique id.
        if (!waitForAck) {
            httpAdapter.completePolledMessageWithoutConfirmation(queueMessage.getUniqueId());
        }
        return true;
    }

    /**
     * Writes the polled message's metadata as response headers, then copies its payload stream to
     * the response body. The header names match those the file-queue path takes from its
     * properties files.
     */
    private void streamPollingMessage(
            final HttpServletResponse response, final InboundMessage message) throws IOException {
        final InboundMetaData metadata = message.getInboundMetaData();
        final MessageType messageType = metadata.getMessageType();

        // When the message type is null, Content-Type and the three X-SchemaSet, X-MessageType and
        // X-MessageVersion headers get null, and setHeader then skips them.
        setHeader(response, "Content-Type", messageType == null ? null : value(messageType.getMimeType()));
        setHeader(response,"X-Id", value(metadata.getMessageUniqueId()));
        setHeader(response,"X-MessageId", value(metadata.getMessageId()));
        setHeader(response,"X-ConversationId", value(metadata.getConversationId()));
        setHeader(response,"X-SchemaSet", messageType == null ? null : value(messageType.getSchemaSet()));
        setHeader(response,"X-MessageType", messageType == null ? null : value(messageType.getName()));
        setHeader(response,"X-MessageVersion", messageType == null ? null : value(messageType.getVersion()));
        setHeader(response,"X-BackendSenderId", value(metadata.getSenderId()));
        setHeader(response,"X-BackendReceiverId", value(metadata.getReceiverId()));
        setHeader(response,"X-Filename", value(metadata.getOriginalFilename()));

        // try-with-resources closes the message stream even if the copy to the response fails.
        try (final InputStream inputStream = message.createInputStream()) {
            inputStream.transferTo(response.getOutputStream());
        }
    }

    /**
     * Skips null values so an absent piece of metadata produces no header at all, rather than an
     * empty one. Empty or blank strings are still written.
     */
    private void setHeader(final HttpServletResponse response, final String name, final String value) {
        if (value != null) {
            response.setHeader(name, encodeHeaderValue(value));
        }
    }

    /**
     * Same protocol as inbound, applied to status signals. The file ACK queue is served first,
     * then polled OutboundMessageStatusUpdate signals, else 404. X-DeleteAfterConfirmation and
     * X-LastId behave as in inbound.
     */
    @Secured("HTTP_ADAPTER_ACK_GET")
    @GetMapping("/ack")
    @Operation(
            summary = "Get the next received ACK.",
            description = "Get the next received ACK.<br/><br/><b>permission:</b> HTTP_ADAPTER_ACK_GET",
            tags = DOCUMENTATION_TAG)
    @Parameters({
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Delete after confirmation flag. If the value is true, the ACK is kept until the backend confirms its reception (see Request Header X-LastId). If the reception is not confirmed within the processing timeout, the ACK is delivered again. If the value is false or the header is not set, the ACK is regarded as delivered as soon as it has been transmitted. Each request returns the next ACK that is not waiting for a confirmation, so several clients can fetch ACKs in parallel; an ACK can therefore be received more than once and not necessarily in the original order.",
                    name = DELETE_AFTER_CONFIRMATION,
                    content = @Content(schema = @Schema(type = "boolean"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Confirms the reception of an ACK. The value is the X-Id of the received ACK (see Response Header X-Id). The confirmation can be sent with the request for the next ACK.",
                    name = LAST_ID,
                    content = @Content(schema = @Schema(type = "integer")))
    })
    @ApiResponses(value = {
            @ApiResponse(
                    responseCode = "200",
                    description = "The next received ACK.",
                    headers = {
                            @Header(
                                    description = "Content Type",
                                    name = "Content-Type",
                                    required = true,
                                    schema = @Schema(contentMediaType = "application/xml")
                            ),
                            @Header(
                                    description = "ACK Unique ID",
                                    name = "X-Id",
                                    required = true,
                                    schema = @Schema(type = "integer")),
                            @Header(
                                    description = "ACK Message ID",
                                    name = "X-MessageId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Conversation ID",
                                    name = "X-ConversationId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Unique ID of the sent Message",
                                    name = "X-RefId",
                                    required = true,
                                    schema = @Schema(type = "integer")),
                            @Header(
                                    description = "Message ID of the sent Message",
                                    name = "X-RefMessageId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Schemaset of the sent Message",
                                    name = "X-RefSchemaSet",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Type of the sent Message",
                                    name = "X-RefMessageType",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Version of the sent Message",
                                    name = "X-RefMessageVersion",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Sender ID of the sent Message",
                                    name = "X-RefBackendSenderId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Receiver ID of the sent Message",
                                    name = "X-RefBackendReceiverId",
                                    required = true,
                                    schema = @Schema(type = "string"))
                    },
                    content = @Content
            ),
            @ApiResponse(
                    responseCode = "404",
                    description = "No ACKs queued."),
            @ApiResponse(
                    responseCode = "401",
                    description = "Unauthorized."),
            @ApiResponse(
                    responseCode = "403",
                    description = "Forbidden.")
    })
    public void ack(
            final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        // Parsed with Boolean.parseBoolean, as in inbound: only "true", in any letter case,
        // enables delete-after-confirmation.
        final Optional<String> deleteFlag = Optional.ofNullable(request.getHeader(DELETE_AFTER_CONFIRMATION));
        boolean waitForAck = false;
        if (deleteFlag.isPresent()) {
            LOGGER.debug("Received header: {}={} to get ack", DELETE_AFTER_CONFIRMATION, deleteFlag.get());
            waitForAck = Boolean.parseBoolean(deleteFlag.get());
        }

        final Optional<String> lastId = Optional.ofNullable(request.getHeader(LAST_ID));
        lastId.ifPresent(s -> LOGGER.debug("Received header: {}={} to get ack",LAST_ID, s));

        // Here the file-queue delete runs before the polling confirmation, which is the reverse of
        // the order in inbound. Both receive the same raw header value.
        if (lastId.isPresent()) {
            ackQueue.deleteCurrentAckByUniqueId(lastId.get());
            confirmPolledSignal(lastId.get());
        }

        // The file ACK queue has priority. The adapter's signals are polled only when this queue
        // is empty.
        final Optional<HttpAdapterAckMessage> nextAckMessage = ackQueue.getNextMessage();
        if (nextAckMessage.isPresent()) {
            Path metaInfoPath = nextAckMessage.get().getMetaInfoPath();
            Path payloadPath = nextAckMessage.get().getPayloadPath();
            // An ACK whose properties or payload file is missing or not writable is removed and
            // answered with 404, without falling back to polling.
            if (Files.notExists(metaInfoPath) || Files.notExists(payloadPath) ||
                    !Files.isWritable(metaInfoPath) || !Files.isWritable(payloadPath)) {
                LOGGER.error("Some of internal files of the ack message with id {} are not accessible.",
                        nextAckMessage.get().getMessageUniqueId());
                ackQueue.deleteCurrentAckByUniqueId(nextAckMessage.get().getMessageUniqueId());
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Headers from the properties file precede the payload, as in inbound.
            streamMessage(response, metaInfoPath, payloadPath);
            response.setStatus(HttpServletResponse.SC_OK);
            LOGGER.info("Received ack message with ID '{}'", nextAckMessage.get().getMessageUniqueId());
            // Default mode removes the ACK right after it is streamed. With waitForAck it stays
            // until confirmed by X-LastId.
            if (!waitForAck) {
                ackQueue.deleteCurrentAckByUniqueId(nextAckMessage.get().getMessageUniqueId());
            }
        } else if (!servePolledAck(response, waitForAck)) {
            LOGGER.debug("No ack messages queued.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * Parses X-LastId as a long for the adapter. For example, "42" confirms polled message 42,
     * while "abc" or "" is logged at debug and ignored so the request still proceeds.
     */
    private void confirmPolledMessage(final String lastId) {
        try {
            httpAdapter.confirmPolledMessage(Long.parseLong(lastId));
        } catch (final NumberFormatException e) {
            LOGGER.debug("Ignoring invalid polling confirmation identifier '{}'.", lastId);
        }
    }

    /**
     * The ACK counterpart of confirmPolledMessage. A non-numeric id is logged and skipped, and the
     * rest of the request continues.
     */
    private void confirmPolledSignal(final String lastId) {
        try {
            httpAdapter.confirmPolledSignal(Long.parseLong(lastId));
        } catch (final NumberFormatException e) {
            LOGGER.debug("Ignoring invalid polling confirmation identifier '{}' for ACK.", lastId);
        }
    }

    /**
     * Polls the adapter for one status signal and streams it through ackQueue.streamMessage inside
     * the callback. Returns true when one was served. Error handling mirrors servePolledMessage:
     * an IOException from the callback is rethrown only if the poll reports no signal.
     */
    private boolean servePolledAck(final HttpServletResponse response, final boolean waitForAck) throws IOException {
        final AtomicReference<IOException> deliveryError = new AtomicReference<>();
        final Optional<InboundQueueMessage> nextAckMessage = httpAdapter.pollInboundSignal(message -> {
            if (message instanceof OutboundMessageStatusUpdate statusUpdate) {
                try {
                    response.setStatus(HttpServletResponse.SC_OK);
                    ackQueue.streamMessage(statusUpdate, response);
                } catch (IOException e) {
                    deliveryError.set(e);
                    throw e;
                }
            } else {
                // Only OutboundMessageStatusUpdate signals can be served. Any other type aborts
                // the poll with IllegalStateException.
                throw new IllegalStateException("Unsupported polling signal type: " + message.getClass().getName());
            }
        });
        if (nextAckMessage.isEmpty()) {
            if (deliveryError.get() != null) {
                throw deliveryError.get();
            }
            return false;
        }

        final var queueMessage = nextAckMessage.get();
        response.setStatus(HttpServletResponse.SC_OK);
        LOGGER.info("Received inbound polling ACK with ID '{}'.", queueMessage.getUniqueId());
        // Without waitForAck the signal is completed immediately. Otherwise it waits for
        // confirmPolledSignal with its unique id.
        if (!waitForAck) {
            httpAdapter.completePolledSignalWithoutConfirmation(queueMessage.getUniqueId());
        }
        return true;
    }

    /**
     * Copies every key of the properties file to a response header with the same name, then writes
     * the payload file to the body. The key set has no defined order, so header order can vary
     * between calls. The input streams are closed whether or not the copy succeeds.
     */
    private void streamMessage(HttpServletResponse response, Path metaInfoPath, Path payloadPath) throws IOException {
        final Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(metaInfoPath)) {
            properties.load(inputStream);
        }
        properties.keySet().stream()
                .map(Object::toString)
                .forEach(key -> response.setHeader(key, encodeHeaderValue(properties.getProperty(key))));

        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(payloadPath))) {
            inputStream.transferTo(response.getOutputStream());
        }
    }

    /**
     * Accepts one message. The metadata comes from request headers and the body is streamed to the
     * adapter unbuffered. The result maps to 204 for PROCESSED_AND_QUEUED, SUCCESS or INFO, and to
     * 400 with a plain-text reason otherwise, including when the messenger refuses input.
     */
    @Secured("HTTP_ADAPTER_OUTBOUND_POST")
    @PostMapping(value = "/outbound")
    @Operation(
            summary = "Send Message.",
            description = "Send Message.<br/><br/><b>permission:</b> HTTP_ADAPTER_OUTBOUND_POST",
            tags = DOCUMENTATION_TAG)
    @Parameters({
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Content Type",
                    name = "Content-Type",
                    content = @Content(schema = @Schema(type = "string", example = "application/xml"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Message ID",
                    name = "X-MessageId",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Conversation ID",
                    name = "X-ConversationId",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Schemaset",
                    name = "X-SchemaSet",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Message Type",
                    name = "X-MessageType",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Message Version",
                    name = "X-MessageVersion",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Backend Sender ID",
                    name = "X-BackendSenderId",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Backend Receiver ID",
                    name = "X-BackendReceiverId",
                    content = @Content(schema = @Schema(type = "string"))),
            @Parameter(
                    in = ParameterIn.HEADER,
                    description = "Filename",
                    name = "X-Filename",
                    content = @Content(schema = @Schema(type = "string")))
    })
    @RequestBody(
            description = "Message Content.",
            required = true,
            content = @Content(mediaType = "application/octet-stream", schema = @Schema(type = "string", format = "binary"))
    )
    @ApiResponses(value = {
            @ApiResponse(
                    responseCode = "204",
                    description = "Message successfully processed.",
                    headers = {
                            @Header(
                                    description = "Message ID",
                                    name = "X-MessageId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Conversation ID",
                                    name = "X-ConversationId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Schemaset",
                                    name = "X-SchemaSet",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Type",
                                    name = "X-MessageType",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Version",
                                    name = "X-MessageVersion",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Sender ID",
                                    name = "X-BackendSenderId",
                                    required = true,
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Receiver ID",
                                    name = "X-BackendReceiverId",
                                    required = true,
                                    schema = @Schema(type = "string"))
                    }
            ),
            @ApiResponse(
                    responseCode = "400",
                    description = "Message could not be processed.",
                    content = @Content,
                    headers = {
                            @Header(
                                    description = "Message ID",
                                    name = "X-MessageId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Conversation ID",
                                    name = "X-ConversationId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Schemaset",
                                    name = "X-SchemaSet",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Type",
                                    name = "X-MessageType",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Message Version",
                                    name = "X-MessageVersion",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Sender ID",
                                    name = "X-BackendSenderId",
                                    schema = @Schema(type = "string")),
                            @Header(
                                    description = "Backend Receiver ID",
                                    name = "X-BackendReceiverId",
                                    schema = @Schema(type = "string"))
                    }
            ),
            @ApiResponse(
                    responseCode = "401",
                    description = "Unauthorized."),
            @ApiResponse(
                    responseCode = "403",
                    description = "Forbidden.")
    })
    public void outbound(
            final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        // Built before sending, so every request gets a fresh transfer id and creation time even
        // if the send is refused.
        final SimpleProperties metadata = createOutboundMetadata(request);

        final OutboundMessageStatusUpdate messageResult;
        try {
            // The adapter supplies the output stream and this lambda copies the request body into
            // it. The body can therefore be read only while sendMessage runs.
            messageResult = httpAdapter.sendMessage(output -> request.getInputStream().transferTo(output), metadata);
        } catch (final MessengerNotAcceptingMessagesException e) {
            LOGGER.error("Could not send message with the MessageId '{}': {}",
                    metadata.getProperty(MetaDataPropertiesEnum.MESSAGE_ID), e.getMessage());
            response.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
            response.getOutputStream().write(outboundErrorText(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // The returned metadata headers are set on both the success and the failure path, so a 400
        // can still carry X-MessageId and related headers.
        setReceivedParameters(response, messageResult);
        // Any result except these three counts as failure. For example, CONFIG_ERROR produces 400
        // with the body "Could not process message. " followed by the detail text.
        if (messageResult.getResult() != OutboundStatusEnum.PROCESSED_AND_QUEUED
                && messageResult.getResult() != OutboundStatusEnum.SUCCESS
                && messageResult.getResult() != OutboundStatusEnum.INFO) {
            LOGGER.error("Could not send message with the MessageId '{}': {}",
                    metadata.getProperty(MetaDataPropertiesEnum.MESSAGE_ID), messageResult.getDetailText());
            response.setHeader("Content-Type", "text/plain; charset=\"utf-8\"");
            response.getOutputStream().write(outboundErrorText(messageResult).getBytes(StandardCharsets.UTF_8));
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else {
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            LOGGER.info("Successfully sent message with the MessageId '{}'.",
                    metadata.getProperty(MetaDataPropertiesEnum.MESSAGE_ID));
        }
    }

    /**
     * Uses both the result and the detail text from the status update.
     */
    private String outboundErrorText(final OutboundMessageStatusUpdate messageResult) {
        return outboundErrorText(messageResult.getResult(), messageResult.getDetailText());
    }

    /**
     * Used when only a message is available, as with the refusal exception. The CONFIG_ERROR
     * branch can never apply here.
     */
    private String outboundErrorText(final String detailText) {
        return outboundErrorText(null, detailText);
    }

    /**
     * Maps detail text to the client-facing body. The exact text "Messenger is not activated." is
     * replaced with a longer explanation. The maintenance-mode text passes through unchanged even
     * for CONFIG_ERROR. Any other CONFIG_ERROR detail is prefixed with "Could not process message.
     * ", and everything else is returned as is, which includes null.
     */
    private String outboundErrorText(final OutboundStatusEnum result, final String detailText) {
        if ("Messenger is not activated.".equals(detailText)) {
            return "Messenger is currently not accepting requests. Possible reasons: Not running. Not fully initialized. Not activated/licensed.";
        }
        if ("Messenger is running in a Maintenance Mode.".equals(detailText)) {
            return detailText;
        }
        if (result == OutboundStatusEnum.CONFIG_ERROR) {
            return "Could not process message. " + detailText;
        }
        return detailText;
    }

    /**
     * Each absent header leaves its property unset rather than empty. Content-Type is copied raw,
     * without going through decodeHeaderValue or the debug log used for the X-* headers.
     */
    private SimpleProperties createOutboundMetadata(final HttpServletRequest request) {
        final SimpleProperties metadata = new SimpleProperties();
        // A new transfer id is generated per request and is not taken from the client.
        metadata.setProperty(AdapterPropertiesEnum.TRANSFER_ID, TransferId.generate().getStringValue());
        // Wall-clock milliseconds since the epoch, stored as a decimal string.
        metadata.setProperty(MetaDataPropertiesEnum.CREATION_TIME, String.valueOf(System.currentTimeMillis()));

        setHeaderProperty(request, metadata, "X-MessageId", MetaDataPropertiesEnum.MESSAGE_ID);
        setHeaderProperty(request, metadata, "X-ConversationId", MetaDataPropertiesEnum.CONVERSATION_ID);
        setHeaderProperty(request, metadata, "X-SchemaSet", MetaDataPropertiesEnum.SCHEMA_SET);
        setHeaderProperty(request, metadata, "X-MessageType", MetaDataPropertiesEnum.MESSAGE_TYPE);
        setHeaderProperty(request, metadata, "X-MessageVersion", MetaDataPropertiesEnum.MESSAGE_VERSION);
        setHeaderProperty(request, metadata, "X-BackendSenderId", MetaDataPropertiesEnum.SENDER_ID);
        setHeaderProperty(request, metadata, "X-BackendReceiverId", MetaDataPropertiesEnum.RECEIVER_ID);
        setHeaderProperty(request, metadata, "X-Filename", MetaDataPropertiesEnum.FILENAME);
        final String contentType = request.getHeader("Content-Type");
        if (contentType != null) {
            metadata.setProperty(MetaDataPropertiesEnum.MIME_TYPE, contentType);
        }
        return metadata;
    }

    /**
     * Sets the property only when the header is present. An empty header value is still stored.
     */
    private void setHeaderProperty(
            final HttpServletRequest request,
            final SimpleProperties metadata,
            final String headerName,
            final MetaDataPropertiesEnum property) {
        getValueFor(request, headerName).ifPresent(value -> metadata.setProperty(property, value));
    }

    /**
     * Echoes the adapter's view of the message back as response headers. With null status metadata
     * nothing is set. Unlike setHeader, blank values are skipped too: a sender id of "   "
     * produces no X-BackendSenderId header.
     */
    private void setReceivedParameters(
            final HttpServletResponse response,
            final OutboundMessageStatusUpdate messageResult) {
        final StatusMetaData statusMetaData = messageResult.getStatusMetaData();
        if (statusMetaData == null) {
            return;
        }

        final String messageId = value(statusMetaData.getMessageId());
        if (StringUtils.isNotBlank(messageId)) {
            response.setHeader("X-MessageId", encodeHeaderValue(messageId));
            LOGGER.debug(LOG_SET_HEADER, "X-MessageId", messageId);
        }

        final String conversationId = value(statusMetaData.getConversationId());
        if (StringUtils.isNotBlank(conversationId)) {
            response.setHeader("X-ConversationId", encodeHeaderValue(conversationId));
            LOGGER.debug(LOG_SET_HEADER, "X-ConversationId", conversationId);
        }

        // A null message type suppresses all three type-derived headers.
        final MessageType type = statusMetaData.getMessageType();
        final String schemaSet = type == null ? null : value(type.getSchemaSet());
        if (StringUtils.isNotBlank(schemaSet)) {
            response.setHeader("X-SchemaSet", encodeHeaderValue(schemaSet));
            LOGGER.debug(LOG_SET_HEADER, "X-SchemaSet", schemaSet);
        }

        final String messageType = type == null ? null : value(type.getName());
        if (StringUtils.isNotBlank(messageType)) {
            response.setHeader("X-MessageType", encodeHeaderValue(messageType));
            LOGGER.debug(LOG_SET_HEADER, "X-MessageType", messageType);
        }

        final String messageVersion = type == null ? null : value(type.getVersion());
        if (StringUtils.isNotBlank(messageVersion)) {
            response.setHeader("X-MessageVersion", encodeHeaderValue(messageVersion));
            LOGGER.debug(LOG_SET_HEADER, "X-MessageVersion", messageVersion);
        }

        final String backendSenderId = value(statusMetaData.getSenderId());
        if (StringUtils.isNotBlank(backendSenderId)) {
            response.setHeader("X-BackendSenderId", encodeHeaderValue(backendSenderId));
            LOGGER.debug(LOG_SET_HEADER, "X-BackendSenderId", backendSenderId);
        }

        final String backendReceiverId = value(statusMetaData.getReceiverId());
        if (StringUtils.isNotBlank(backendReceiverId)) {
            response.setHeader("X-BackendReceiverId", encodeHeaderValue(backendReceiverId));
            LOGGER.debug(LOG_SET_HEADER, "X-BackendReceiverId", backendReceiverId);
        }
    }

    /**
     * Null-safe unwrapping of a domain value to its string form, used by every header path in this
     * controller.
     */
    private String value(final SerializeableDomainValue value) {
        return value == null ? null : value.getStringValue();
    }

    /**
     * Returns empty for an absent header. A present value, even an empty one, is logged and passed
     * through decodeHeaderValue.
     */
    private Optional<String> getValueFor(final HttpServletRequest request, final String headerName) {
        final String headerValue = request.getHeader(headerName);
        if (headerValue == null) {
            return Optional.empty();
        }
        LOGGER.debug("Received header {}={}", headerName, headerValue);
        return Optional.of(decodeHeaderValue(headerValue));
    }

    /**
     * Returns the header value unchanged. Every X-* header read in outbound passes through here.
     */
    private String decodeHeaderValue(final String headerValue) {
        return headerValue;
    }

    /**
     * Returns the value unchanged. Every header value written from message metadata passes through
     * here.
     */
    private String encodeHeaderValue(final String headerValue) {
        return headerValue;
    }
}
