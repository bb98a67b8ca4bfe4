/*
 * Declares three ways to create a client socket to a host and port: with the host and port only,
 * with a local address and port as well, or with HttpConnectionParams added.
 */
package de.seldadex.util.httpclient.protocol;

import de.seldadex.util.httpclient.ConnectTimeoutException;
import de.seldadex.util.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public interface ProtocolSocketFactory {

    public abstract Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
        throws IOException, UnknownHostException;

    /**
     * Only this overload declares ConnectTimeoutException, so callers that pass params must handle
     * it as well as IOException and UnknownHostException.
     */
    public abstract Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
        throws IOException, UnknownHostException, ConnectTimeoutException;

    public abstract Socket createSocket(String host, int port)
        throws IOException, UnknownHostException;
}
