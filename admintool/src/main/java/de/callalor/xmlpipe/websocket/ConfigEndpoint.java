/*
 * Client side of a WebSocket link to a Listener that sends one command at a time and blocks until
 * its answer arrives. sendCommand sends the command headers as a text frame, then the body through
 * the inherited sendData, and waits on a future. The reply's "Name: value" header lines are
 * collected by onMessage and its binary fragments by handleIncomingData, and the final fragment
 * builds the CommandResponse and completes the future. Headers, body buffer and future are shared
 * between the sending thread and the receiving callbacks, so sendCommand is synchronized and
 * clears that state first.
 */
package de.callalor.xmlpipe.websocket;

import de.callalor.securelistener.administration.CommandRequest;
import de.callalor.securelistener.administration.CommandResponse;
import de.seldadex.xmlpipe.events.ListenerConnected;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.websocket.CloseReason;
import javax.websocket.MessageHandler;
import javax.websocket.RemoteEndpoint;
import javax.websocket.WebSocketContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

/**
 * After successful connection an AuthenticationRequest is sent from Listener.
 * That request is answered by method {@link #onMessage(byte[], boolean)}.
 * The ConfigEndpoint is now ready to send/receive {@link CommandRequest}s.
 */
public class ConfigEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {
    static final Logger LOG = LoggerFactory.getLogger("Listener.ConfigEndpoint");
    private Map<String, String> responseHeaders = new HashMap<>();
    private ByteArrayOutputStream responseData = new ByteArrayOutputStream();
    private final ApplicationEventPublisher applicationEventPublisher;
    private CompletableFuture<CommandResponse> responseCompletableFuture; // there is only one CommandRequest allowed at a time.

    public ConfigEndpoint(WebSocketContainer container, String url, int reconnectDelay, PrivateKey key, X509Certificate cert, ApplicationEventPublisher applicationEventPublisher) {
        super(container, url, reconnectDelay, key, cert);
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * send a command to Listener
     *
     * @param commandRequest with headers and optional data
     * @return CommandResponse
     */
    public synchronized CommandResponse sendCommand(CommandRequest commandRequest) {
        RemoteEndpoint.Basic basicRemoteEndpoint = session.getBasicRemote();
        String headersString = commandRequest.getHeadersAsString();
        CommandResponse commandResponse = null;
        try {
            // Clearing before sending keeps headers or bytes of the previous reply out of this
            // one, since the new reply can start arriving as soon as the request goes out.
            resetCachedData();
            LOG.trace("sending Request: {}", commandRequest.getHeader("command"));
            basicRemoteEndpoint.sendText(headersString);
            final byte[] requestData = commandRequest.getData();
            final CompletableFuture<CommandResponse> responseFuture = sendDataAndWaitForResponse(requestData == null ? new byte[0] : requestData, basicRemoteEndpoint);
            // Waits at most TIME_OUT_IN_MILLISECONDS; a timeout, a send failure or an
            // exceptionally completed future all end in an error response and a closed session.
            commandResponse = responseFuture.get(TIME_OUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (IOException | TimeoutException | ExecutionException e) {
            LOG.error("could not send command {}", e.toString());
            commandResponse = createErrorResultAndCloseSession(e);
        } catch (InterruptedException e) {
            LOG.error("send command was interrupted. {}", e.toString());
            // Catching InterruptedException clears the flag, so it is set again for code further
            // up this thread.
            Thread.currentThread().interrupt(); // restore interrupt
            commandResponse = createErrorResultAndCloseSession(e);
        }
        return commandResponse;
    }

    /**
     * Error replies carry the exception text in an X-Error header with an empty body, so callers
     * get a response object instead of an exception, and the session is closed with
     * VIOLATED_POLICY.
     */
    private CommandResponse createErrorResultAndCloseSession(final Exception e) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("X-Error", "Could not send command. " + e.toString());
        final CommandResponse commandResponse = new CommandResponse(headers, new byte[0]);
        closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "could not send command");
        return commandResponse;
    }

    private CompletableFuture<CommandResponse> sendDataAndWaitForResponse(byte[] requestData, RemoteEndpoint.Basic basicRemoteEndpoint) throws IOException {
        // The future is created before any data goes out so that a reply arriving quickly
        // completes this request's future rather than an older one.
        responseCompletableFuture = new CompletableFuture<>();
        sendData(requestData, basicRemoteEndpoint);
        return responseCompletableFuture;
    }

    @Override
    void handleIncomingData(byte[] partialMessage, boolean last) throws IOException {
        // Fragments before the last are appended to the body buffer; the last one only ends the
        // reply, its bytes are not added to the body and only its first byte is logged.
        if (last) {
            handleLastPacket(partialMessage);
        } else {
            handleDataPacket(partialMessage);
        }

    }

    private void handleLastPacket(byte[] partialMessage) {
        LOG.trace("received last packet: {}", partialMessage[0]);
        final CommandResponse commandResponse = new CommandResponse(responseHeaders, responseData.toByteArray());
        responseCompletableFuture.complete(commandResponse);
    }

    private void handleDataPacket(byte[] partialMessage) {
        LOG.trace("receiving Request Data ({}bytes)", partialMessage.length);
        try {
            responseData.write(partialMessage);
        } catch (IOException e) {
            LOG.error("error while forwarding response data {}", e.toString());
        }
    }

    @Override
    public void onMessage(String message) {
        LOG.trace("receiving Request Header");
        // Each line is split at the first ": ", e.g. "command: status" gives name "command" and
        // value "status"; lines without the separator or starting with it are skipped, and a
        // repeated name keeps the last value.
        message.lines().forEach(headerLine -> {
            final int separatorIndex = headerLine.indexOf(": ");
            if (separatorIndex > 0) {
                final String headerName = headerLine.substring(0, separatorIndex);
                final String headerValue = headerLine.substring(separatorIndex+2);
                responseHeaders.put(headerName, headerValue);
            }
        });
    }

    private void resetCachedData() {
        responseHeaders.clear();
        responseData.reset();
    }

    @Override
    Logger getLogger() {
        return LOG;
    }

    @Override
    protected void onAuthenticationCompleted() {
        // Tells Spring event listeners that this Listener connection is authenticated and ready
        // for commands.
        applicationEventPublisher.publishEvent(new ListenerConnected(this));
    }
}
