package de.seldadex.xmlpipe.security.ldap;

import com.unboundid.util.HTTPProxySocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for LDAP connections through an HTTP proxy (CONNECT), with TLS on top when an
 * SSL socket factory is given. The work is done by UnboundID's {@link HTTPProxySocketFactory}.
 */
public class LdapProxySocketFactory extends SocketFactory {

    private final HTTPProxySocketFactory delegate;

    /**
     * @param proxy            the HTTP proxy
     * @param timeoutMillis    connect timeout for the proxy in milliseconds
     * @param sslSocketFactory the TLS socket factory, null for plain LDAP
     */
    public LdapProxySocketFactory(final Proxy proxy, final int timeoutMillis, final SSLSocketFactory sslSocketFactory) {
        final InetSocketAddress address = (InetSocketAddress) proxy.address();
        delegate = new HTTPProxySocketFactory(address.getHostString(), address.getPort(), timeoutMillis, sslSocketFactory);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
                               final int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
