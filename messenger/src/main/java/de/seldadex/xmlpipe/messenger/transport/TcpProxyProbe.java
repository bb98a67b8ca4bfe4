package de.seldadex.xmlpipe.messenger.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes a proxy instance by opening (and closing again) a TCP connection to it.
 */
class TcpProxyProbe implements ProxyProbe {

    @Override
    public boolean isReachable(final String host, final int port, final int timeoutMillis) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
