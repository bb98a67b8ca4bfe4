/*
 * Opens the archive WebSocket for the adapter. Each create call builds a new endpoint wired to the
 * archive handler and close listener, connects it over the wss scheme to the configured host and
 * port under the path /archive, and returns socket and endpoint paired in a connection object.
 * init blocks twice: first until the handshake completes within the ten second connect timeout,
 * then on the endpoint's waitForAuthentication.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Logger;

public class ArchiveWebSocketConnectionFactory implements WebSocketConnectionFactory {

	final private static Logger LOG = Logger.getLogger(ArchiveWebSocketConnectionFactory.class.getName());
	private final Path archiveWorkFolder;
	private final ArchiveHandler archiveHandler;
	private final UniqueId uniqueId;
	private final Signer signer;
	private final AdapterInfo adapterInfo;
	private final HttpClient httpClient;
	private final String hostname;
	private final int port;

	ArchiveWebSocketConnectionFactory(final java.nio.file.Path archiveWorkFolder, final ArchiveHandler archiveHandler,
			final HttpClient httpClient, final String hostname, final int port, final UniqueId uniqueId,
			final Signer signer, final AdapterInfo adapterInfo) {
		this.archiveWorkFolder = archiveWorkFolder;
		this.archiveHandler = archiveHandler;
		this.httpClient = httpClient;
		this.hostname = hostname;
		this.port = port;
		this.uniqueId = uniqueId;
		this.signer = signer;
		this.adapterInfo = adapterInfo;
	}

	@Override
	public WebSocketConnection create(OnCloseListener listener) throws ConnectionException, URISyntaxException {

		final ArchiveWebSocketEndpoint archiveWebSocketEndpoint = new ArchiveWebSocketEndpoint(this.archiveWorkFolder,
				this.archiveHandler, this.uniqueId, this.signer, this.adapterInfo, listener);
		final WebSocket archiveWebSocket = this.init(archiveWebSocketEndpoint);
		return new ArchiveWebSocketConnection(archiveWebSocket, archiveWebSocketEndpoint);
	}

	private WebSocket init(final ArchiveWebSocketEndpoint archiveWebSocketEndpoint)
			throws URISyntaxException, ConnectionException {
		final URI archiveUri = new URI("wss", null, this.hostname, this.port, "/archive", null, null);
		CompletableFuture<WebSocket> future = this.httpClient.newWebSocketBuilder()
				.header("User-Agent", "CALLALOR XP Adapter API").connectTimeout(Duration.ofSeconds(10))
				.buildAsync(archiveUri, archiveWebSocketEndpoint);

		LOG.fine(() -> "Waiting for websocket connect to " + archiveUri);
		WebSocket webSocket;
		try {
			// join wraps a failed handshake in CompletionException; the innermost cause, such as a
			// refused connection, supplies the message of the ConnectionException.
			webSocket = future.join();
		} catch (CompletionException e) {
			Exception cause = findRootCause(e);
			throw new ConnectionException("Could not establish archive connection (" + hostname + ":" + port + "): "
					+ cause.getMessage(), cause);
		}

		LOG.fine(() -> "Waiting for authentication on " + webSocket);
		// The endpoint already receives frames, so the authentication exchange runs through it
		// while this thread waits.
		archiveWebSocketEndpoint.waitForAuthentication();

		return webSocket;
	}

	/**
	 * Follows the cause chain to the deepest Exception; a cause that is an Error, or no cause,
	 * ends the walk at the current exception.
	 */
	private Exception findRootCause(final Exception e) {
		if (e.getCause() instanceof Exception) {
			return findRootCause((Exception) e.getCause());
		}

		return e;
	}

}
