/*
 * Opens and keeps WebSocket links to each enabled listener in the messenger configuration: one
 * config endpoint and a configured number of data endpoints per listener, all sharing one Jetty
 * client container. startup builds and starts that container, then reconnect closes any existing
 * endpoints and creates fresh ones. stop closes the endpoints before it stops the container. Every
 * endpoint receives the identity key, certificate and cluster id taken from the activation in the
 * constructor. The two endpoint lists are the shared state, and each reconnect rebuilds them as a
 * whole.
 */
package de.callalor.xmlpipe.websocket;

import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.messenger.Messenger;
import de.seldadex.xmlpipe.listener.ListenerManager;

import jakarta.xml.bind.JAXBException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.transport.HttpClientTransportDynamic;
import org.eclipse.jetty.ee10.websocket.jakarta.client.JakartaWebSocketClientContainer;
import org.eclipse.jetty.ee10.websocket.jakarta.common.JakartaWebSocketContainer;
import org.eclipse.jetty.io.ClientConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * The WebsocketClient manages the connection to the XPipe listeners via WebSocket.
 */
@Component("WebsocketClient")
public class WebsocketClient {

  /**
   * Session idle timeout in milliseconds: 24*60*60*1000 = 86,400,000.
   */
  private static final int            ONE_DAY          = 24 * 60 * 60 * 1000;
  /**
   * Limit in bytes for buffered binary and text messages.
   */
  private static final int            SIZE64KB         = 65536;
  private static final Logger         LOG              = LogManager.getLogger("Messenger.WebsocketClient");

  private final MessengerConfig       messengerConfig;
  private final IFolders              folders;
  private final ListenerManager       listenerManager;
  /**
   * Set only by init, so it is null until startup has run; stop checks for null for the case where
   * init never ran or failed early.
   */
  private JakartaWebSocketContainer   jettyContainer;
  private final PrivateKey            identKey;
  private final X509Certificate       identCert;
  private final String                clusterId;

  /**
   * Plain list; it only changes inside the synchronized reconnect and shutdown.
   */
  private final List<DataEndpoint>           dataConnections;
  /**
   * Synchronized because getConfigEndpoints hands it out; reconnect also locks it, so a caller
   * that synchronizes on the list never sees it half rebuilt.
   */
  private final List<ConfigEndpoint>         configEndpoints;
  private final ApplicationEventPublisher    applicationEventPublisher;


  public WebsocketClient( final MessengerActivation activation, final MessengerConfig messengerConfig, final IFolders folders,
                          final ListenerManager listenerManager, final ApplicationEventPublisher applicationEventPublisher) throws Exception {
    this.messengerConfig            = messengerConfig;
    this.folders                    = folders;
    this.listenerManager            = listenerManager;
    this.applicationEventPublisher  = applicationEventPublisher;
    this.identKey                   = activation.getClusterProductIdentificationPK();
    this.identCert                  = activation.getClusterProductIdentificationCert();
    this.clusterId                  = activation.getClusterId();
    this.dataConnections            = new ArrayList<>(3);
    this.configEndpoints            = Collections.synchronizedList(new ArrayList<>());
  }

  private void init() throws Exception {

    final ClientConnector     clientConnector = new ClientConnector();
    clientConnector.setSslContextFactory(new SslContextFactory.Client());
    final HttpClient          httpClient = new HttpClient(new HttpClientTransportDynamic(clientConnector));
    httpClient.setConnectBlocking(false);
    httpClient.setIdleTimeout(10000);
    httpClient.setConnectTimeout(10000);
    this.jettyContainer = new JakartaWebSocketClientContainer(httpClient);
    this.jettyContainer.setDefaultMaxBinaryMessageBufferSize(SIZE64KB);
    this.jettyContainer.setDefaultMaxTextMessageBufferSize(SIZE64KB);
    this.jettyContainer.setDefaultMaxSessionIdleTimeout(ONE_DAY);
    this.jettyContainer.start();
  }

  public void startup() {
    try {
      init();

      // Each future covers one config endpoint. A future that answers false, throws or is not done
      // within 5 seconds is only logged, so startup goes on with whatever did connect.
      List<Future<Boolean>>   reconnects = reconnect();
      for (Future<Boolean> future : reconnects) {
        try {
          if (!future.get(5000, TimeUnit.MILLISECONDS)) {
            WebsocketClient.LOG.warn("Failed to establish WebSocket connection.");
          }
        } catch (Exception e) {
          WebsocketClient.LOG.warn("Error while waiting for WebSocket connection establishment.", e);
        }
      }

    } catch (Exception e) {
      // Failures are logged and not rethrown, so startup never passes an exception to its caller.
      LOG.error("Unable to initialize the WebSocketClient service.", e);
    }
  }


  private String buildURL(final String path, Messenger.XpListener listenerConfig) throws JAXBException {
    String websocketHost = listenerConfig.getHost();
    int websocketPort = listenerConfig.getPort();

    // build the websocket URLs
    // example: wss://host:port/config
    String   urlPrefix = listenerConfig.isSsl() ? "wss://" : "ws://";
    return urlPrefix + websocketHost + ":" + websocketPort + path;
  }

  private int getReconnectDelay() {
    return messengerConfig.getReconnectDelay();
  }

  private List<Future<Boolean>> reinitDataConnections(Messenger.XpListener xpListener) throws JAXBException {
    List<Future<Boolean>>   connectFutures = new ArrayList<>();

    String dataURL = buildURL("/data", xpListener);
    int reconnectDelay = getReconnectDelay();
    int count = xpListener.getDataConnectionCount();

    // A count of zero or less creates no data endpoint.
    for (int i = 0; i < count; i++) {
      DataEndpoint        data    = new DataEndpoint(folders, listenerManager, jettyContainer,
                                                                dataURL, reconnectDelay, identKey, identCert, this.clusterId);

      // The endpoint starts connecting before it is recorded; its future goes only into the local
      // list.
      connectFutures.add(data.reconnect());
      dataConnections.add(data);
    }

    return connectFutures;
  }

  /**
   * Creates the Websocket connections for all enabled listeners.
   */
  public synchronized List<Future<Boolean>> reconnect() throws JAXBException {

    List<Future<Boolean>>   connectFutures = new ArrayList<>();

    synchronized (configEndpoints) {
  
      // Closing and clearing the previous endpoints first keeps repeated calls from piling up
      // connections.
      shutdown();
  
      for (Messenger.XpListener xpListener : messengerConfig.getXpListeners()) {
        if (xpListener.isEnabled()) {
            String configURL = buildURL("/config", xpListener);

            int reconnectDelay = getReconnectDelay();
            ConfigEndpoint configEndpoint = new ConfigEndpoint(jettyContainer, configURL,reconnectDelay, identKey, identCert, this.applicationEventPublisher, this.clusterId);
            configEndpoints.add(configEndpoint);

            Future<Boolean> connectFuture = configEndpoint.reconnect();
            connectFutures.add(connectFuture);

            // The data futures it returns are not added, so callers of reconnect wait only for the
            // config connections.
            reinitDataConnections(xpListener);
        } 
      }
    }
    return connectFutures;
  }

  /**
   * Closes all connections.
   */
  public synchronized void shutdown() {
    try {
      for (ConfigEndpoint configEndpoint : configEndpoints) {
        configEndpoint.shutdown();
      }
      for (DataEndpoint dataConnection : dataConnections) {
        dataConnection.shutdown();
      }
    } finally {
      // The lists are cleared even if an endpoint's shutdown throws, so a later reconnect starts
      // empty.
      configEndpoints.clear();
      dataConnections.clear();
    }
  }

  /**
   * Returns the config endpoints.
   */
  public List<ConfigEndpoint> getConfigEndpoints() {
    // Returns the live list, not a copy; every reconnect replaces its contents.
    return configEndpoints;
  }

  public void stop() {
    try {
      // Endpoints are closed before the container they were created on is stopped.
      shutdown();
      if (jettyContainer != null) {
        jettyContainer.stop();
      }
    } catch (Exception e) {
      LOG.error("Unable to stop WebSocketClient service.", e);
    }
  }
}
