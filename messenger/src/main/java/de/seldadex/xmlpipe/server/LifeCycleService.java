/*
 * Runs a thread, started by its own constructor, that accepts connections on a loopback port and
 * reads one short text command from each. The text is mapped to a LifeCycleAction by exact enum
 * name and passed to every registered Server in registration order. shutdown() clears the run flag
 * and closes the socket to end the loop.
 */
package de.seldadex.xmlpipe.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LifeCycleService starts a local TCP socket server on a given port and listens
 * for a LifeCycleAction (e.g. LifeCycleAction.SHUTDOWN), which is passed on to all registered Servers.
 */
public class LifeCycleService extends Thread {
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.LifeCycleService");
    private final ServerSocket _server;
    private final ArrayList<Server> _listeners;
    private final int _portNumber;
    /**
     * Volatile so that a shutdown() call from another thread is seen by the loop in run().
     */
    private volatile boolean _run;

    public LifeCycleService(final int portNumber) throws IOException {
        super("LifeCycleService");
        _portNumber = portNumber;
        _run = true;
        _log.info("Starting new LifeCycleService on port " + _portNumber);
        _server = new ServerSocket();
        _server.bind(new InetSocketAddress("127.0.0.1", _portNumber));
        // The accept timeout makes accept() throw at least every 60 seconds, so the loop rechecks
        // _run even when no client connects.
        _server.setSoTimeout(60000);
        _listeners = new ArrayList<>();
        // The thread starts before the caller can add listeners, so an action arriving earlier
        // reaches no Server.
        start();
    }

    @Override
    public void run() {
        while (_run) {
            Socket socket = null;

            InputStream in = null;
            StringBuilder command = null;
            try {
                socket = _server.accept(); // Will wait for at most 60 seconds. (see ServerSocket.setSoTimeout)
                in = socket.getInputStream();
                command = new StringBuilder();
                // Reads at most 32 characters. For "SHUTDOWN\n" it appends the eight letters and
                // stops at '\n' (10 < 32). A read error is treated like end of stream.
                for (int count = 32; count > 0; count--) {
                    int ch = -1;
                    try {
                        ch = in.read();
                    } catch (IOException ioe) {
                        ch = -1;
                    }

                    if (ch < 32) break; // Also catches -1 returned by InputStream.read
                    command.append((char) ch);
                }
            } catch (IOException ioe) {
                // Nothing to do but to loop again.
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ex) {
                        // Expendable.
                    }
                }
            }

            // A null or empty command, after a timeout or an immediate close, is skipped. valueOf
            // is case-sensitive, so "shutdown" is logged as unknown and ignored.
            if (command != null && command.length() > 0) {
                LifeCycleAction action;
                try {
                    action = LifeCycleAction.valueOf(command.toString());
                } catch (IllegalArgumentException iae) {
                    _log.warn("Ignoring unknown LifeCycleAction '" + command + "'");
                    continue;
                }
                if (_log.isTraceEnabled()) {
                    _log.trace("Sending LifeCycleAction '" + command + "' to " + _listeners.size()
                            + " ILifeCycleListeners");
                }
                // Listeners run synchronously on this thread, so a slow perform() delays the next
                // accept().
                for (Server listener : _listeners) {
                    listener.perform(action);
                }
            }
        }
    }

    public void addLifeCycleListener(final Server listener) {
        if (_log.isTraceEnabled()) {
            _log.trace("Adding new Server '" + (listener != null ? listener.getName() : "null") + "'");
        }
        _listeners.add(listener);
    }

    public void removeLifeCycleListener(final Server listener) {
        if (_log.isTraceEnabled()) {
            _log.trace("Removing Server '" + (listener != null ? listener.getClass().getName() : "null") + "'");
        }
        _listeners.remove(listener);
    }

    /**
     * Closing the socket makes a blocked accept() throw at once, so the loop sees _run as false
     * without waiting for the timeout.
     */
    public void shutdown() {
        _run = false;
        try {
            _server.close();
        } catch (Exception ignored) {
            // ignored
        }
    }
}
