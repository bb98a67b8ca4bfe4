package de.seldadex.xmlpipe.messenger.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * specific implementation of the SocketFactory interface.
 */

public class CallalorSocketFactory
    extends SocketFactory {

    /**
     * The Proxy used by this socket factory.
     */

    private Proxy _proxy = Proxy.NO_PROXY;

    /**
     * setter for proxy.
     * @param host of the proxy.
     * @param port of the proxy.
     */
    public void setProxy(String host, int port) {
        // Always a SOCKS proxy. The InetSocketAddress constructor resolves the host right away and
        // keeps it unresolved if that fails; a port outside 0..65535 throws
        // IllegalArgumentException.
        _proxy =
            new Proxy(Proxy.Type.SOCKS,
                      new InetSocketAddress(host, port));
    }

    /**
     * @return Socket.
     * @throws IOException if an I/O error occurs when creating the socket.
     */

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; with a proxy set it connects through SOCKS once connect
        // is called.
        Socket socket = null;
        if (_proxy != null && !_proxy.equals(Proxy.NO_PROXY)) {
            socket = new Socket(_proxy);
        } else {
            socket = new Socket();
        }
        return socket;
    }

    /**
     * @return Socket.
     * @param host String Host.
     * @param port int port.
     * @throws IOException If an I/O error occurs when creating the socket.
     * @throws UnknownHostException If the IP address of the host could not be determined
     */

    @Override
    public Socket createSocket(String host, int port)
        throws UnknownHostException, IOException{
        Socket socket = null;
        // Through the proxy the target is resolved by InetSocketAddress before connecting; without
        // one, Socket(host, port) connects directly.
        if (_proxy != null && !_proxy.equals(Proxy.NO_PROXY)) {
            socket = new Socket(_proxy);
            socket.connect(new InetSocketAddress(host, port));
        } else {
            socket = new Socket(host, port);
        }
        return socket;
    }

    /**
     * @return Socket.
     * @param address InetAddress.
     * @param port int port.
     * @throws IOException If an I/O error occurs when creating the socket.
     */

    @Override
    public Socket createSocket(InetAddress address, int port)
        throws IOException{
        Socket socket = null;
        if (_proxy != null && !_proxy.equals(Proxy.NO_PROXY)) {
            socket = new Socket(_proxy);
            socket.connect(new InetSocketAddress(address, port));
        } else {
            socket = new Socket(address, port);
        }
        return socket;
    }

    /**
     * @return Socket.
     * @param host String Host.
     * @param port int Port.
     * @param localAddr InetAddress of a local Address.
     * @param localPort int localPort.
     * @throws IOException If an I/O error occurs when creating the socket.
     * @throws UnknownHostException If the IP address of the host could not be determined
     */

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localAddr, int localPort)
        throws UnknownHostException, IOException {
        Socket socket = null;
        // Through the proxy the socket connects without binding localAddr and localPort; only the
        // direct path binds them.
        if (_proxy != null && !_proxy.equals(Proxy.NO_PROXY)) {
            socket = new Socket(_proxy);
            socket.connect(new InetSocketAddress(host, port));
        } else {
            socket = new Socket(host, port, localAddr, localPort);
        }
        return socket;
    }

    /**
     * @return Socket.
     * @param address InetAddress.
     * @param port int Port.
     * @param localAddress InetAddress of a local address.
     * @param localPort int Local Port
     * @throws IOException If an I/O error occurs when creating the socket.
     */

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort)
        throws IOException {
        Socket socket = null;
        // Same as above: the local address and port are bound only on the direct path.
        if (_proxy != null && !_proxy.equals(Proxy.NO_PROXY)) {
            socket = new Socket(_proxy);
            socket.connect(new InetSocketAddress(address, port));
        } else {
            socket = new Socket(address, port, localAddress, localPort);
        }
        return socket;
    }

    /**
     * @return ServerSocket.
     * @param port int port.
     * @throws IOException - if an I/O error occurs when opening the socket.
     */
    public ServerSocket createServerSocket(int port) throws IOException  {
        // Server sockets never go through the proxy; these overloads are extra methods, not
        // SocketFactory overrides.
        return new ServerSocket(port);
    }

    /**
     * @return ServerSocket.
     * @param port int port.
     * @param backlog int backlog.
     * @throws IOException - if an I/O error occurs when opening the socket.
     */
    public ServerSocket createServerSocket(int port, int backlog) throws IOException  {
        return new ServerSocket(port, backlog);
    }

    /**
     * @return ServerSocket.
     * @param port int port.
     * @param backlog int backlog.
     * @param bindAddr InetAddress.
     * @throws IOException - if an I/O error occurs when opening the socket.
     */
    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException  {
        return new ServerSocket(port, backlog, bindAddr);
    }
}
