/*
 * Keeps one configuration connection and a configurable number of data connections open from this
 * client to the listener over WebSockets, all sharing one Jetty client container. The constructor
 * configures and starts the container and loads the identity key and certificate that every
 * endpoint receives. After construction, reconnect shuts down any existing endpoints, then builds
 * a new ConfigEndpoint for "/config" and the DataEndpoint instances for "/data". shutdown and
 * destroy stop the endpoints, and destroy also stops the container. The public lifecycle methods
 * are synchronized on the instance, so a reconnect cannot interleave with a shutdown.
 */
package de.callalor.xmlpipe.websocket;

import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.listener.IListenerManager;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.common.scopes.SimpleContainerScope;
import org.eclipse.jetty.websocket.common.scopes.WebSocketContainerScope;
import org.eclipse.jetty.websocket.jsr356.ClientContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component("WebsocketClient")
public class WebsocketClient 
{
	private final IMessengerConfig messengerConfig;
	private final IFolders folders;
	private final IListenerManager listenerManager;
	private final ClientContainer jettyContainer;
	private final PrivateKey identKey;
	private final X509Certificate identCert;
	/**
	 * Holds the DataEndpoint instances of the current connection set; it is refilled on each
	 * reconnect.
	 */
	private final List<DataEndpoint> dataConnections;
    private ConfigEndpoint configEndpoint;
	private final ApplicationEventPublisher applicationEventPublisher;

	private static final Logger					LOG	= LoggerFactory.getLogger(WebsocketClient.class);
	
	public WebsocketClient(final MessengerActivation messengerActivation, 
							final IMessengerConfig messengerConfig,
							final IFolders folders, 
							final IListenerManager listenerManager,
							final ApplicationEventPublisher applicationEventPublisher) throws Exception
	{
		this.messengerConfig = messengerConfig;
		this.folders = folders;
		this.listenerManager = listenerManager;
		this.applicationEventPublisher = applicationEventPublisher;
		
		// keep the keys ready
		identKey = messengerActivation.getProductIdentificationPK();
		identCert = messengerActivation.getProductIdentificationCert();

		// Text and binary message buffers are limited to 65536 bytes, sessions may idle for
		// 86400000 ms (24 hours), and HTTP connect and idle timeouts are 10 seconds. The container
		// is started here, before any endpoint is created on it.
		WebSocketPolicy policy = WebSocketPolicy.newClientPolicy();
		WebSocketContainerScope scope = new SimpleContainerScope(policy);
		jettyContainer = new ClientContainer(scope);
		jettyContainer.setDefaultMaxBinaryMessageBufferSize(65536);
		jettyContainer.setDefaultMaxTextMessageBufferSize(65536);
		jettyContainer.setDefaultMaxSessionIdleTimeout(86400000L);
		jettyContainer.getSslContextFactory().setTrustAll(false);
		HttpClient client = jettyContainer.getClient().getHttpClient();
		client.setConnectBlocking(false);
		client.setIdleTimeout(10000L);
		client.setConnectTimeout(10000L);
		jettyContainer.start();

		dataConnections = new ArrayList<>(3);
	}
	
	private String buildURL(String path) throws JAXBException
	{
        String listenerHost = messengerConfig.getListenerHost();
        int listenerPort = messengerConfig.getListenerPort();
        String listenerProtocol = messengerConfig.isListenerSSL() ? "wss://" : "ws://";
        return listenerProtocol + listenerHost + ":" + listenerPort + path;
	}
	
	private int getReconnectDelay() {
		return messengerConfig.getReconnectDelay();
	}

	/**
	 * Clears the list without shutting down its entries, so callers must shut the old endpoints
	 * down first, as reconnect does. A count of zero leaves no data connections.
	 */
	private void reinitDataConnections() throws JAXBException {
		dataConnections.clear();
		String dataURL = buildURL("/data");
		int reconnectDelay = getReconnectDelay();
		int count = messengerConfig.getListenerDataConnectionCount();
		for (int i=0; i < count; i++) {
			DataEndpoint data = new DataEndpoint(folders,listenerManager,jettyContainer, dataURL, reconnectDelay, identKey, identCert);
			data.reconnect();
			dataConnections.add(data);			
		}
	}

	/**
	 * The returned future reports only the config endpoint's connection attempt; the data
	 * endpoints are started without being awaited.
	 */
	@PostConstruct
	public synchronized Future<Boolean> reconnect() throws JAXBException {
		shutdown();
		String configURL = buildURL("/config");
		int reconnectDelay = getReconnectDelay();
		configEndpoint = new ConfigEndpoint(jettyContainer, configURL, reconnectDelay, identKey, identCert,applicationEventPublisher);
		Future<Boolean> connectFuture = configEndpoint.reconnect();
		reinitDataConnections();
		return connectFuture;
	}

	/**
	 * The endpoints stay referenced after shutdown; only reinitDataConnections clears the list.
	 */
	public synchronized void shutdown() {
		if (configEndpoint != null) configEndpoint.shutdown();
		for (DataEndpoint dataConnection : dataConnections)
		{
			dataConnection.shutdown();
		}
	}

	/**
	 * Endpoints are shut down before the container stops; a failure while stopping is only logged.
	 */
	@PreDestroy
	private synchronized void destroy() {
		shutdown();
		try {
			jettyContainer.stop();
		} catch (Exception e) {
			LOG.warn("Stopping the websocket container failed", e);
		}
	}

	public ConfigEndpoint getConfigEndpoint() {
		return configEndpoint;
	}
}
