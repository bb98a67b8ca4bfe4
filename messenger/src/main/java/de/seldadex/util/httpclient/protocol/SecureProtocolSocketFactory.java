/*
 * Adds an overload that takes an existing Socket together with a host, a port and an autoClose
 * flag, beside the inherited ways to create a socket.
 */
package de.seldadex.util.httpclient.protocol;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public interface SecureProtocolSocketFactory
    extends ProtocolSocketFactory {

    public abstract Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException, UnknownHostException;
}
