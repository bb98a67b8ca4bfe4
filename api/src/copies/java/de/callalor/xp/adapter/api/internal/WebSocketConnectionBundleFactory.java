/*
 * Builds one connection bundle per messenger instance. connect first makes sure the work folder
 * has an "inbound" subdirectory. For each instance it then creates an HttpClient limited to
 * TLSv1.2, wraps it in outbound and inbound connection factories, and gives each factory a pool
 * sized from the instance's parallel-connection counts. All clients share one cached thread pool
 * executor. A setup failure on any instance ends the loop with a ConnectionException, so no list
 * is returned at all.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ConnectionException;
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

public class WebSocketConnectionBundleFactory {

	public List<WebSocketConnectionBundle> connect(List<MessengerInstance> messengerInstances, MessageHandler messageHandler, 
				OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler, AdapterStatusRequestHandler adapterStatusRequestHandler,
				File workFolder, UniqueId uniqueId, Signer signer, AdapterInfo adapterInfo) throws ConnectionException {

		// The check runs before any client is built, so a missing or invalid work folder fails
		// with IllegalArgumentException rather than ConnectionException.
		checkWorkFolderStructure(workFolder);
		final Executor executor = Executors.newCachedThreadPool();
		List<WebSocketConnectionBundle> webSocketConnectionBundles = new ArrayList<>();
		for (MessengerInstance messengerInstance : messengerInstances) {
			try {
				// Cipher suites come from the platform's default SSL parameters, while the
				// protocol list is narrowed to TLSv1.2 alone.
				String[] cipherSuites = SSLContext.getDefault().getDefaultSSLParameters().getCipherSuites();
		        String[] protocols = new String[] {"TLSv1.2"};
		        SSLParameters sslParameters = new SSLParameters(cipherSuites, protocols);

				// Redirects are never followed and no proxy is used, even if a default proxy
				// selector is set. Connection attempts give up after 60 seconds.
				HttpClient httpClient = HttpClient.newBuilder()
						.followRedirects(HttpClient.Redirect.NEVER)
						.connectTimeout(Duration.ofSeconds(60L))
						.proxy(HttpClient.Builder.NO_PROXY)
						.executor(executor)
						.sslContext(createTrustAllSslContext())
						.sslParameters(sslParameters)
						.build();
				OutboundWebSocketConnectionFactory outboundWebSocketConnectionFactory = new OutboundWebSocketConnectionFactory(
						httpClient, messengerInstance.getHostname(), messengerInstance.getPort(), uniqueId, signer,
						adapterInfo);
				// This resolves the same "inbound" subfolder that checkWorkFolderStructure created
				// or verified.
				Path inboundWorkFolder = workFolder.toPath().resolve(Paths.get("inbound"));				
				InboundWebSocketConnectionFactory inboundWebSocketConnectionFactory = new InboundWebSocketConnectionFactory(
						inboundWorkFolder, messageHandler, outboundMessageStatusUpdateHandler, adapterStatusRequestHandler,
						httpClient, messengerInstance.getHostname(), messengerInstance.getPort(), uniqueId, signer, adapterInfo);

				// Each pool is sized by the matching outbound or inbound parallel-connection count
				// of the instance.
				WebSocketConnectionPool outboundConnectionPool = new WebSocketConnectionPool(outboundWebSocketConnectionFactory, 
						messengerInstance.getOutboundParallelConnections());
				WebSocketConnectionPool inboundConnectionPool = new WebSocketConnectionPool(inboundWebSocketConnectionFactory, 
						messengerInstance.getInboundParallelConnections());

				webSocketConnectionBundles.add(new WebSocketConnectionBundle(outboundConnectionPool, inboundConnectionPool));
			} catch (URISyntaxException | GeneralSecurityException e) {
				throw new ConnectionException("Could not initialize websocket connection.", e);
			} catch (CompletionException e) {
				throw new ConnectionException("Could not initialize websocket connection.", e.getCause());
			} 
		}
		return webSocketConnectionBundles;
	}

	/**
	 * The work folder must already exist as a directory; a regular file or a missing path is
	 * rejected. If the "inbound" subdirectory is absent it is created, which needs only its parent
	 * to exist, and the first check ensures that. A regular file at that path is rejected. An
	 * IOException during creation becomes IllegalArgumentException with the error text.
	 */
	private void checkWorkFolderStructure(File workFolder) {
		if (workFolder.isFile() || !workFolder.exists()) {
			throw new IllegalArgumentException("The work folder '" + workFolder.getAbsolutePath() + "' does not exist.");
		}

		Path inboundWorkFolder = workFolder.toPath().resolve(Paths.get("inbound"));

		if (Files.notExists(inboundWorkFolder)) {
			try {
				Files.createDirectory(inboundWorkFolder);
			} catch (IOException e) {
				throw new IllegalArgumentException("Could not create the subdirectory '" + inboundWorkFolder +"': " + e.toString());
			}
		} else if (Files.isRegularFile(inboundWorkFolder)) {
			throw new IllegalArgumentException("The following path is not a directory '" + inboundWorkFolder +"'.");
		}
		
	}

	private SSLContext createTrustAllSslContext() throws NoSuchAlgorithmException, KeyManagementException {
		TrustManager[] trustAllCerts = new TrustManager[]{new ApiX509ExtendedTrustManager()};
		SSLContext trustAllSslContext = SSLContext.getInstance("SSL");
		trustAllSslContext.init(null, trustAllCerts, new SecureRandom());
		return trustAllSslContext;
	}
}
