/*
 * Bridges an HTTP endpoint and the messenger: init loads the configuration, creates the work and
 * failed folders, starts an HttpServer for inbound posts and builds an HttpSender for outbound
 * ones, then registers a GenericAdapter with the messenger. Messages posted to the server reach
 * sendMessage and are handed to the GenericAdapter, while messages given to receiveMessage are
 * posted onward by the HttpSender. The configuration is shared state read by almost every method,
 * so getID, getStatus and the others only work after init has loaded it. A failure after the
 * server has started triggers shutdown, which tolerates components that were never created.
 */
package de.seldadex.xmlpipe.adapter.http;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.IInternalAdapter;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.http.config.HttpAdapterConfig;
import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import jakarta.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpAdapter implements ISpecificAdapter, IInternalAdapter {


    protected static final String CATEGORY                  = "HttpAdapter";
    /**
     * Loaded once in init; every configuration getter below reads from it, so it must be set
     * before any of them is called.
     */
    private HttpAdapterConfig _config;
    private Log _log;
    /**
     * Each HttpAdapter instance has its own GenericAdapter, created during init.
     */
    private GenericAdapter _genericAdapter = null;
    private HttpServer _httpServer;
    private HttpSender _httpSender;
    private boolean _initialized = false;

    @Override
    public void init(URL configResource) throws Exception {
        if (!_initialized) {

            try {
                // prepare the configuration
                if (configResource == null) {
                    // A missing resource fails here and propagates unchanged, because only
                    // JAXBException is wrapped into an AdapterException below.
                    throw new IllegalArgumentException("Configuration resource is required (e.g. 'httpadapter.xml').");
                }
                _config = new HttpAdapterConfig(configResource);
                // The logger name is built from the adapter ID, which comes from the
                // configuration, so this call must follow the config load and precede every log
                // statement.
                initLogger();
                this.getLog().info("Initialization started.");

                this.getLog().debug("Adapter will connect to messenger:");
                this.getLog().debug("   Address: " + _config.getMessengerAddress());
                this.getLog().debug("   Port:    " + _config.getMessengerPort());
                this.getLog().debug("   Path:    " + _config.getMessengerPath());

                // Absent work and failed folders are created before they are handed to the
                // HttpServer.
                if (!_config.getWorkFileFolder().isDirectory()) {
                    _config.getWorkFileFolder().mkdirs();
                }

                if (!_config.getFailedFileFolder().isDirectory()) {
                    _config.getFailedFileFolder().mkdirs();
                }
            } catch (JAXBException je) {
                System.out.println("Error while accessing the httpadapter configuration." + je);
                throw new AdapterException(je);
            }
            //set initialized to true, so we dont start it twice

            _initialized = true;


            try {
                this.startHttpServer();
                this.startHttpSender();
            } catch (IOException ioe) {
                // An IOException can only come from the HttpServer constructor (e.g. a port
                // already in use), so shutdown finds both the server and the GenericAdapter still
                // null and skips them.
                this.shutdown();
                throw new AdapterException("Could not initialize HttpServer.", ioe);
            }

            this.getLog().info("Connecting to the messenger.");
            try {
                this.initializeGenericAdapter();
            } catch (AdapterException ae) {
                this.getLog().fatal("Could not register adapter at the messenger.", ae);
                // The server thread is already running at this point, so shutdown stops it and
                // also closes the GenericAdapter if it was created before the failure.
                this.shutdown();
                throw ae;
            }
            this.getLog().info("Initialization finished.");
        } else {
            throw new IllegalAccessException("The HTTPAdapter is already initialized.");
        }
    }

    /**
     * Creates the GenericAdapter under this adapter's ID, registers this instance as its end
     * adapter and opens the messenger connection from the configured address, port and path; an
     * IOException from these calls is wrapped in AdapterException.
     */
    private void initializeGenericAdapter() throws AdapterException {
        this.getLog().debug("Creating GenericAdapter instance.");
        try {
            _genericAdapter = new GenericAdapter(this.getID());
            _genericAdapter.setEndAdapter(this);
            _genericAdapter.addMessengerConnection(_config.getMessengerAddress(),
                    _config.getMessengerPort(), _config.getMessengerPath());
        } catch (IOException ioe) {
            throw new AdapterException("Error while creating GenericAdapter instance.", ioe);
        }
        this.getLog().debug("Connection to messenger successfully established.");
    }

    private void initLogger() {
        this.setLog(LogFactory.getFactory().getInstance(this.getID() + ".HttpAdapter"));
    }

    private void startHttpServer() throws IOException {
        this.getLog().info("Try to start HTTP-Server ...");
        _httpServer = new HttpServer(_config.getHttpServerPort(), _config.getMaxConnections(),
                                     _config.getWorkFileFolder(), _config.getFailedFileFolder(),
                                     this.getID());
        // The parent is set before the server starts, so inbound messages can be forwarded through
        // sendMessage; credentials enable Basic authorization only when both are non-empty.
        _httpServer.setParent(this);
        _httpServer.setAuthorization(_config.getHttpServerUsername(), _config.getHttpServerPassword());
        _httpServer.startServer();
        this.getLog().info("HTTP-Server started successful !");
    }

    private void startHttpSender() {
        _httpSender = new HttpSender(_config.getHttpReceiverAddress(),
                                     _config.getHttpReceiverPort(),
                                     _config.getHttpReceiverPath(),
                                     _config.getHttpReceiverUsername(),
                                     _config.getHttpReceiverPassword(),
                                     _config.getStripBackEndEnvelope(),
                                     this.getID());

    }

    /**
     * Message received by the HTTP-Server.
     * The message is sent on using the Generic Adapter.
     * @return MessageResult of the processing
     */
    public MessageResult sendMessage(BackEndMessage message) throws AdapterException {
        // _genericAdapter is null until init has connected to the messenger.
        return _genericAdapter.sendMessage(message);
    }

    @Override
    public boolean doSelfCheck() {
        return true;
    }

    @Override
    public String getID() {
        return _config.getAdapterId();
    }

    @Override
    public int getNumberOfParallelThreads() {
        // Reports the same limit the HttpServer uses to pause accepting new connections.
        return _config.getMaxConnections();
    }

    @Override
    public String getStatus() {
        String status = "<font class=\"font\" id=\"normal\" >&nbsp;&nbsp;" +
                        "Status for HttpAdapter:</font><br>";
        status += "<font class=\"font\" id=\"content\" >&nbsp;" +
                  "Sending incoming messages to: " +
                  "http://" + _config.getHttpReceiverAddress() +
                  ":" + _config.getHttpReceiverPort() +
                  _config.getHttpReceiverPath() + " .</font><br>\n";
        status += "<font class=\"font\" id=\"content\" >&nbsp;" +
                  "Waiting for outgoing messages on: http://localhost:" + _config.getHttpServerPort() + " .</font>\n";
        return status;
    }

    public File getWorkFolder() {
        return _config.getWorkFileFolder();
    }

    @Override
    public MessageResult receiveAcknowledgement(BackEndMessage message) {
        // ignore
        return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
    }

    @Override
    public MessageResult receiveMessage(BackEndMessage message) {
        // Posts synchronously and returns the MessageResult that HttpSender derives from the HTTP
        // status.
        return _httpSender.postMessage(message);
    }

    @Override
    public MessageResult receiveTestMessage(BackEndMessage message) {
        return this.receiveMessage(message);
    }

    /**
     * The null checks let this run after a partial init; the sender holds no connection to
     * release, and _initialized stays set, so this instance cannot be initialized again.
     */
    public String shutdown() {
        if (_httpServer != null) {
            _httpServer.stopServer();
        }
        if (_genericAdapter != null) {
            _genericAdapter.shutdown();
        }
        return "Shutdown complete.";
    }

    @Override
    public boolean supportsAcknowledgements() {
        return false;
    }

    @Override
    public boolean supportsAttachments() {
        return false;
    }

    @Override
    public void stop() throws Exception {
        String result = this.shutdown();
        this.getLog().info("stopping HttpAdapter: " + result);
    }

    public Log getLog() {
        return _log;
    }

    public void setLog(Log log) {
        _log = log;
    }
}
