/*
 * Listens on a server socket and hands each accepted connection to a new ProcessThread, pausing
 * acceptance while a shared atomic counter is at the configured maximum. The constructor binds the
 * port immediately, so a busy port fails construction, and startServer then runs the accept loop
 * on a daemon thread. Basic authorization credentials are stored as the Base64 of 'user:password'
 * for comparison, and inbound messages are forwarded to the parent HttpAdapter, which must be set
 * through setParent before any arrive.
 */
package de.seldadex.xmlpipe.adapter.http;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpServer implements Runnable {

    private Log _log;

    private final int _serverPort;
    private ServerSocket _server = null;
    /**
     * Starts true and is cleared only after the socket is bound; volatile so the accept thread
     * sees the write made by stopServer.
     */
    private volatile boolean _stopServer = true;
    private final int _maximumConnections;
    /**
     * Changed only through increaseConnections and decreaseConnections; run compares it with
     * _maximumConnections.
     */
    private final AtomicInteger _connectionCounts;
    /**
     * Base64 of 'user:password', or null while no credentials have been stored.
     */
    private String _authentication;
    private final File _workFolder;
    private final File _failedFolder;
    private final String _adapterId;
    private HttpAdapter parent;

    public HttpServer(int port, int maxConnects, File workFolder, File failedFolder, String adapterId)
    throws IOException {
        this.initLogging(adapterId);
        _adapterId          = adapterId;
        _log.info("Starting HttpServer on port: " + port);
        _log.info("maximum connects: " + maxConnects);
        _serverPort         = port;
        _maximumConnections = maxConnects;
        _connectionCounts   = new AtomicInteger(0);
        _workFolder         = workFolder;
        _failedFolder       = failedFolder;

        try {
            _server             = new ServerSocket(_serverPort);
        } catch (BindException e) {
            _log.error("Port " + _serverPort + " seems to be in use already. Init aborted.");
            throw e;
        }
        // The 60-second accept timeout wakes run regularly so it re-checks the stop flag even when
        // no client connects.
        _server.setSoTimeout(60000);
        _stopServer = false;
    }

    protected void initLogging(String adapterId) {
        if (_log == null) {
            _log = LogFactory.getFactory().getInstance(adapterId+".HttpServer");
        }
    }

    public static void main(String[] args) {
        try {
            HttpServer test = new HttpServer(8081, 2, new File("","work"), new File("","failed"), "HttpAdapter");
            test.setAuthorization("testuser", "testpass");
            test.startServer();
            // The server thread is a daemon, so keep the main thread alive while it serves.
            Thread.currentThread().join();
        } catch (Exception e) {
            System.err.println("Could not start HttpServer. Reason: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopServer() {
        // The flag is set before closing, so when the closed socket aborts a blocked accept the
        // loop ends instead of accepting again.
        _stopServer = true;
        try {
            _server.close();
        } catch (IOException e) { }
    }

    public void decreaseConnections() {
        _log.debug("Connection count:" + _connectionCounts.decrementAndGet());
    }

    public void increaseConnections() {
        _log.debug("Connection count:" + _connectionCounts.incrementAndGet());
    }

    /**
     * Accepts incoming connections on the server socket.
     */
    @Override
    public void run() {
        _log.debug("Accepting incoming connection.");
        while (!_stopServer) {
            try {
                Socket socket = _server.accept();
                new ProcessThread(socket, this, _adapterId);
            } catch (InterruptedIOException e) {
                // time out, nothing to do.
            } catch (IOException e) {
                // A socket closed by stopServer also ends up here, after which the while condition
                // ends the loop.
                _log.warn("Connection timed out.");
                // ignored.
            }
            // For example, with a maximum of 2 and two connections counted, no further accept
            // happens and the loop polls every 500 ms until one is released.
            while (_connectionCounts.get() >= _maximumConnections) {
                try {
                    Thread.sleep(500);
                }
                catch (InterruptedException e) {
                    // ignored
                }
            }
        }
    }

    public boolean checkAuthorization(String base64encoded) {
        _log.debug("Checking authorization");
        // Requires an exact match with the stored Base64 string, so the client must send the same
        // encoded 'user:password'.
        return (_authentication.equals(base64encoded));
    }

    public void setAuthorization(String newUser, String newPassword) {
        // A missing or empty credential leaves _authentication untouched, so authorizationRequired
        // stays false unless a pair was stored earlier.
        if (newUser == null || newUser.length() == 0 || newPassword == null || newPassword.length() == 0) {
            _log.info("Authorization disabled.");
        } else {
            _log.info("Authorization enabled.");
            String input = newUser
            +":"
            +newPassword;
            _authentication = Base64Encoder.encode(input);
        }
    }

    public boolean authorizationRequired() {
        return _authentication != null;
    }

    /**
     * Starts the Servers Thread.
     */
    public void startServer() {
        //start the server thread (this class itself is a runnable)
        Thread server = new Thread(this, "HttpAdapter-Server-Port:" + _serverPort);
        // A daemon thread does not keep the JVM alive, which is why main joins its own thread.
        server.setDaemon(true);
        server.start();
    }

    public File getWorkFolder() {
        return _workFolder;
    }

    public File getFailedFolder() {
        return _failedFolder;
    }

    public void setParent(HttpAdapter newParent) {
        parent = newParent;
    }

    public MessageResult sendMessage(BackEndMessage message) throws AdapterException {
        // Requires setParent to have been called; HttpAdapter does so before starting the server.
        return parent.sendMessage(message);
    }

}
