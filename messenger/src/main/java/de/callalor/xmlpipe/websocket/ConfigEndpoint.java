package de.callalor.xmlpipe.websocket;

import de.callalor.securelistener.administration.CommandRequest;
import de.callalor.securelistener.administration.CommandResponse;
import de.seldadex.xmlpipe.events.ListenerConnected;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.CloseReason;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.RemoteEndpoint;
import jakarta.websocket.WebSocketContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Websocket client endpoint. This class acts as a client to the remote
 * websocket server that is implemented in the messenger service.
 * A request consists of a message header and optional message data, both
 * sent by sendCommand(). The response header is received by onMessage(),
 * the response data is received as partial binary messages. The response is
 * complete when the last packet arrives; then a CommandResponse is created
 * from the received header and data and the response CompletableFuture is
 * completed. If an error occurred, the error result is created by
 * createErrorResultAndCloseSession(), which closes the websocket session
 * with close code VIOLATED_POLICY.
 */
@ClientEndpoint
public class ConfigEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {

	static final Logger LOG = LogManager.getLogger("Listener.ConfigEndpoint");

	private Map<String, String> responseHeaders = new HashMap<>();
	private ByteArrayOutputStream responseData = new ByteArrayOutputStream();
	private final ApplicationEventPublisher applicationEventPublisher;
	private CompletableFuture<CommandResponse> responseCompletableFuture;
	private final String					url;


	public ConfigEndpoint(final WebSocketContainer container, final String url, final int reconnectDelay, final PrivateKey key, final X509Certificate cert, final ApplicationEventPublisher applicationEventPublisher, final String authenticationId) {
		super(container, url, reconnectDelay, key, cert, authenticationId);
		this.applicationEventPublisher = applicationEventPublisher;
		this.url = url;
	}

	/**
	 * Send a Request to the websocket Server.
	 *
	 * @param commandRequest Request packet that will be send.
	 * @return Response packet from the remot websocket endpoint.
	 */
	public synchronized CommandResponse sendCommand(final CommandRequest commandRequest) {
		final RemoteEndpoint.Basic basicRemoteEndpoint = this.session.getBasicRemote();
		String headersString = commandRequest.getHeadersAsString();
		CommandResponse commandResponse = null;
		try {
			resetCachedData();
			LOG.trace("sending Request: {}", commandRequest.getHeader("command"));
			basicRemoteEndpoint.sendText(headersString);
			byte[] requestData = commandRequest.getData();
			if (requestData == null) {
				requestData = new byte[0];
			}

			final CompletableFuture<CommandResponse> responseFuture = sendDataAndWaitForResponse(requestData, basicRemoteEndpoint);
			commandResponse = responseFuture.get(TIME_OUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
		} catch (final IOException | TimeoutException | ExecutionException e) {
			LOG.error("could not send command {}", e.toString());
			commandResponse = createErrorResultAndCloseSession(e);
		} catch (final InterruptedException e) {
			LOG.error("send command was interrupted. {}", e.toString());
			Thread.currentThread().interrupt();
			commandResponse = createErrorResultAndCloseSession(e);
		}
		return commandResponse;
	}

	private CommandResponse createErrorResultAndCloseSession(final Exception e) {
		final Map<String, String> headers = new HashMap<>();
		headers.put("X-Error", "Could not send command. " + e.toString());
		final CommandResponse commandResponse = new CommandResponse(headers, new byte[0]);
		closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "could not send command");
		return commandResponse;
	}

	private CompletableFuture<CommandResponse> sendDataAndWaitForResponse(final byte[] requestData, final RemoteEndpoint.Basic basicRemoteEndpoint) throws IOException {
		this.responseCompletableFuture = new CompletableFuture<>();
		sendData(requestData, basicRemoteEndpoint);
		return this.responseCompletableFuture;
	}

	@Override
	void handleIncomingData(final byte[]partialMessage, final boolean last) throws IOException {
		if (last) {
			handleLastPacket(partialMessage);
		} else {
			handleDataPacket(partialMessage);
		}
	}

	private void handleLastPacket(final byte[]partialMessage) {
		LOG.trace("received last packet: {}", partialMessage[0]);
		final CommandResponse commandResponse = new CommandResponse(this.responseHeaders, this.responseData.toByteArray());
		this.responseCompletableFuture.complete(commandResponse);
	}

	private void handleDataPacket(final byte[]partialMessage) {
		LOG.trace("receiving Request Data ({}bytes)", partialMessage.length);
		try {
			this.responseData.write(partialMessage);
		} catch (final IOException e) {
			LOG.error("error while forwarding response data {}", e.toString());
		}
	}

	@Override
	public void onMessage(final String message) {
		LOG.trace("receiving Request Header");
		message.lines().forEach(headerLine -> {
			final int separatorIndex = headerLine.indexOf(": ");
			if (separatorIndex > 0) {
				final String headerName = headerLine.substring(0, separatorIndex);
				final String headerValue = headerLine.substring(separatorIndex + 2);
				this.responseHeaders.put(headerName, headerValue);
			}
		});
	}

	private void resetCachedData() {
		this.responseHeaders.clear();
		this.responseData.reset();
	}

	@Override
	Logger getLogger() {
		return LOG;
	}

    @Override
    protected void onAuthenticationCompleted() {
        this.applicationEventPublisher.publishEvent(new ListenerConnected(this));
    }


	@Override
	public boolean equals(final Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final ConfigEndpoint that = (ConfigEndpoint) o;
		return Objects.equals(this.url, that.url);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.url);
	}

}
