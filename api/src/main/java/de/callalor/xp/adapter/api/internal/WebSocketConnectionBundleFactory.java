package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.ConnectionStatusChangeHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

/**
 * Builds one WebSocketConnectionBundle per messenger instance. Every pool opens its connections
 * eagerly, so connect failures surface here.
 */
public class WebSocketConnectionBundleFactory {

    /**
     * Opens websocket connections to the remote server for each MessengerInstance specified in the input param.
     * These connections are needed for sending and receiving all types of messages.
     *
     * @param messengerInstances Settings for all Messengers. The adapter will connect to all Messengers defined in this list.
     * @param messageHandler     A handler for the inbound message.
     * @param outboundMessageStatusUpdateHandler
     *                           A handler for the outbound message status update,
     * @param errorNotificationHandler
     *                           A handler for the error notification.
     * @param adapterStatusRequestHandler
     *                           A handler for the adapter status request.
     * @param archiveHandler     A handler for the archive messages.
     * @param workFolder         A folder for interim storage of large messages and the temporary files that
     *                           are generated while processing the inbound messages. The folder must exist.
     * @param uniqueId           A unique id of the adapter.
     * @param signer             An implementation of a signer to calculate the signature of the request body.
     * @param adapterInfo        The adapter settings for general adapter properties.
     * @param connectionStatusChangeHandler
     *                           A handler for reporting connection whenever the number of connections to the messenger changes.
     */
    public List<WebSocketConnectionBundle> connect(final List<MessengerInstance> messengerInstances,
                                final MessageHandler messageHandler,
                                final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
                                final ErrorNotificationHandler errorNotificationHandler,
                                final AdapterStatusRequestHandler adapterStatusRequestHandler,
                                final ArchiveHandler archiveHandler,
                                final File workFolder,
                                final UniqueId uniqueId,
                                final Signer signer,
                                final AdapterInfo adapterInfo,
                                final ConnectionStatusChangeHandler connectionStatusChangeHandler) throws ConnectionException {
        // Runs before any connection is opened. A missing or invalid folder throws
        // IllegalArgumentException, not ConnectionException.
        checkWorkFolderStructure(workFolder);

        // One cached thread pool is shared by the HttpClients of all messenger instances. It is
        // created even when the list is empty, in which case an empty list is returned.
        Executor executor = Executors.newCachedThreadPool(new CallalorThreadFactory("WebSocket-HttpClient-"));
        List<WebSocketConnectionBundle> webSocketConnectionBundles = new ArrayList<>();
        // Every pool opened so far. All are closed again when a later connect fails.
        List<WebSocketConnectionPool> connectionPools = new ArrayList<>();
        for (MessengerInstance messengerInstance : messengerInstances) {
            try {
                // Keeps the platform's default cipher suites but restricts the protocol list to
                // TLSv1.2 only.
                String[] cipherSuites = SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites();
                String[] protocols = new String[]{"TLSv1.2"};
                SSLParameters sslParameters = new SSLParameters(cipherSuites, protocols);
                // Each messenger gets its own client. Redirects are never followed, the system
                // proxy is bypassed, and connecting gives up after 60 seconds.
                HttpClient httpClient = HttpClient.newBuilder()
                        .followRedirects(HttpClient.Redirect.NEVER)
                        .connectTimeout(Duration.ofSeconds(60))
                        .proxy(HttpClient.Builder.NO_PROXY)
                        .executor(executor)
                        .sslContext(createTrustAllSslContext())
                        .sslParameters(sslParameters)
                        .build();

                OutboundWebSocketConnectionFactory outboundWebSocketConnectionFactory = new OutboundWebSocketConnectionFactory(httpClient,
                        messengerInstance.getHostname(), messengerInstance.getPort(), uniqueId,
                        signer, adapterInfo);

                // Same subfolder that checkWorkFolderStructure has already created or verified.
                Path inboundWorkFolder = workFolder.toPath().resolve(Paths.get("inbound"));
                InboundWebSocketConnectionFactory inboundWebSocketConnectionFactory = new InboundWebSocketConnectionFactory(inboundWorkFolder,
                        messageHandler, outboundMessageStatusUpdateHandler, errorNotificationHandler,
                        adapterStatusRequestHandler, httpClient, messengerInstance.getHostname(), messengerInstance.getPort(),
                        uniqueId, signer, adapterInfo);

                Path archiveWorkFolder = workFolder.toPath().resolve(Paths.get("archive"));
                ArchiveWebSocketConnectionFactory archiveWebSocketConnectionFactory = new ArchiveWebSocketConnectionFactory(archiveWorkFolder,
                        archiveHandler, httpClient, messengerInstance.getHostname(), messengerInstance.getPort(),
                        uniqueId, signer, adapterInfo);

                // Shared by all three pools of this messenger, so it receives every pool's count
                // changes.
                ConnectionCountWatcher connectionCountWatcher = new ConnectionCountWatcher(messengerInstance, connectionStatusChangeHandler);

                WebSocketConnectionPool outboundConnectionPool = new WebSocketConnectionPool(outboundWebSocketConnectionFactory,
                        messengerInstance.getOutboundParallelConnections(),
                        connectionCountWatcher::publishTotalOutboundConnectionCount);
                connectionPools.add(outboundConnectionPool);
                // When inbound messages are not supported, the size is 0 and the pool opens no
                // connections. Archiving below follows the same rule.
                WebSocketConnectionPool inboundConnectionPool = new WebSocketConnectionPool(inboundWebSocketConnectionFactory,
                        adapterInfo.isSupportInboundMessage() ? messengerInstance.getInboundParallelConnections() : 0,
                        connectionCountWatcher::publishTotalInboundConnectionCount);
                connectionPools.add(inboundConnectionPool);
                WebSocketConnectionPool archiveConnectionPool = new WebSocketConnectionPool(archiveWebSocketConnectionFactory,
                        adapterInfo.isSupportArchiving() ? messengerInstance.getArchiveParallelConnections() : 0,
                        connectionCountWatcher::publishTotalArchiveConnectionCount);
                connectionPools.add(archiveConnectionPool);
                // The bundle constructor installs the reconnect hook on the outbound pool.
                webSocketConnectionBundles.add(new WebSocketConnectionBundle(outboundConnectionPool, inboundConnectionPool, archiveConnectionPool));
            } catch (URISyntaxException | GeneralSecurityException e) {
                connectionPools.forEach(WebSocketConnectionPool::close);
                throw new ConnectionException("Could not initialize websocket connection.", e);
            } catch (CompletionException e) {
                // Unwraps the CompletionException so the ConnectionException carries the
                // underlying cause.
                connectionPools.forEach(WebSocketConnectionPool::close);
                throw new ConnectionException("Could not initialize websocket connection.", e.getCause());
            } catch (ConnectionException e) {
                connectionPools.forEach(WebSocketConnectionPool::close);
                throw e;
            }
        }
        return webSocketConnectionBundles;
    }

    /**
     * Check whether the given work folder exists and whether the inbound and archive sub directories are present.
     */
    private void checkWorkFolderStructure(final File workFolder) {
        // check work folder
        if (workFolder.isFile() || !workFolder.exists()) {
            // A path that exists but is a regular file is rejected just like a missing one.
            throw new IllegalArgumentException("The work folder '" + workFolder.getAbsolutePath() + "' does not exist.");
        }

        // check the inbound sub directory
        Path inboundWorkFolder = workFolder.toPath().resolve(Paths.get("inbound"));
        if (Files.notExists(inboundWorkFolder)) {
            try {
                // Creates a single level only. This works because the parent work folder was
                // checked to exist above.
                Files.createDirectory(inboundWorkFolder);
            } catch (IOException e) {
                throw new IllegalArgumentException("Could not create the subdirectory '" + inboundWorkFolder + "': " + e);
            }
        } else {
            // An existing path is accepted unless it is a regular file.
            if (Files.isRegularFile(inboundWorkFolder)) {
                throw new IllegalArgumentException("The following path is not a directory '" + inboundWorkFolder + "'.");
            }
        }

        // check the archive sub directory
        Path archiveWorkFolder = workFolder.toPath().resolve(Paths.get("archive"));
        if (Files.notExists(archiveWorkFolder)) {
            try {
                Files.createDirectory(archiveWorkFolder);
            } catch (IOException e) {
                throw new IllegalArgumentException("Could not create the subdirectory '" + archiveWorkFolder + "': " + e);
            }
        } else {
            if (Files.isRegularFile(archiveWorkFolder)) {
                throw new IllegalArgumentException("The following path is not a directory '" + archiveWorkFolder + "'.");
            }
        }
    }

    private SSLContext createTrustAllSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        // Trusts any server certificate and host name: the messenger makes a new self-signed
        // certificate at each start, so no trust store could hold it.
        SSLContext trustAllSslContext = SSLContext.getInstance("TLS");
        // No key managers: the adapter proves its identity by the signed challenge, not by TLS.
        trustAllSslContext.init(null, new TrustManager[]{new ApiX509ExtendedTrustManager()}, new SecureRandom());
        return  trustAllSslContext;
    }
}
