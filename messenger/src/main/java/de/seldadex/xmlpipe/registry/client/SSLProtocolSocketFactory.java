/*
 * Supplies TLS sockets to a commons-httpclient client, using a lazily built SSLContext that trusts
 * only through a CertificateTrustManager over the given keystore and config. Every createSocket
 * variant checks the server certificate against the requested host name after connecting. If that
 * check or the connect throws, the socket is closed and the exception is rethrown.
 */
package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.ssl.CertificateTrustManager;
import de.seldadex.xmlpipe.messenger.transport.ssl.HostnameChecker;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLProtocolSocketFactory implements SecureProtocolSocketFactory{
	/** Log object for this class. */
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.SSLProtocolSocketFactory");

    /** Factory for javax.net.ssl.SSLSocket instances*/
    private SSLContext _sslcontext;
    /**
     * Both are handed to CertificateTrustManager when the context is first built.
     */
    private final MessengerConfig messengerConfig;
    private final CallalorKeystore keyStore;
    
    /** Transport layer protocol used by SSLContext. */
    private static final String TLS = "TLS";

    /**
     * No I/O happens here; the SSLContext is built on the first socket request.
     */
    public SSLProtocolSocketFactory(CallalorKeystore keyStore, MessengerConfig messengerConfig) {
      this.keyStore = keyStore;
      this.messengerConfig = messengerConfig;
    }

    
    /**
     * Of the createSocket variants, only this one honours the connection timeout from params.
     */
    public Socket createSocket(
    		final String host, 
    		final int port,
        final InetAddress localAddress, 
        final int localPort, 
        final HttpConnectionParams params)
        throws IOException {
        
    	
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }

        int timeout = params.getConnectionTimeout();
        SSLSocketFactory socketfactory = getSSLContext().getSocketFactory();
        Socket socket = null;
        try {
        // Zero means no connect timeout, so the four-argument factory call blocks until connected.
        if (timeout == 0) {
        	
            socket = socketfactory.createSocket(host, port, localAddress, localPort);
            
        } else {
            socket = socketfactory.createSocket();
            SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
            SocketAddress remoteaddr = new InetSocketAddress(host, port);
            // A null localAddress with port 0 binds to the wildcard address and an ephemeral port.
            socket.bind(localaddr);
            socket.connect(remoteaddr, timeout);
            // Uses the same value as the read timeout, so the TLS handshake started by
            // verifyHostname is also bounded.
            socket.setSoTimeout(timeout);
            
            
        }
        verifyHostname(socket, host);
        // Clears the read timeout to 0 (no timeout) on both branches once the host name has been
        // verified.
        socket.setSoTimeout(0);
        } catch (IOException | RuntimeException e) {
            // Closes the half-open connection so that a failed handshake or host check does not
            // leak it.
            IOUtil.closeStreamQuietly(socket);
            throw e;
        }
        return socket;
    }

    public Socket createSocket(
            final String host,
            final int port,
            final InetAddress clientHost,
            final int clientPort)
            throws IOException {
    	
    	Socket socket = getSSLContext().getSocketFactory()
        .createSocket(host, port, clientHost, clientPort);
    	return verified(socket, host);
    }

    public Socket createSocket(final String host, final int port)
            throws IOException {
    	
    	Socket socket = getSSLContext().getSocketFactory()
        .createSocket(host, port);
    	return verified(socket, host);
    }

    /**
     * Layers TLS over an existing connection; autoClose decides whether closing the TLS socket
     * also closes the underlying one.
     */
    public Socket createSocket(
            final Socket socket,
            final String host,
            final int port,
            final boolean autoClose) throws IOException {
        	    	
        Socket newSocket = getSSLContext().getSocketFactory()
        	.createSocket(socket, host, port, autoClose);
        return verified(newSocket, host);
    }
    
    /**
     * Sockets that are not SSLSockets pass unchecked. getSession starts the handshake if needed,
     * and any failure surfaces as an SSLPeerUnverifiedException, which is an IOException, so
     * callers close the socket.
     */
    private void verifyHostname(Socket socket, final String hostname) throws SSLException {
    	// Verify the server certificate
		if(socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket)socket;
			SSLSession session = sslSocket.getSession();
			if(_log.isDebugEnabled())
				_log.debug("SSL session with protocol: " + session.getProtocol() + " and cipher: " + session.getCipherSuite() + " established.");
			Certificate[] certs = session.getPeerCertificates();
			if(certs == null || certs.length == 0)
				throw new SSLPeerUnverifiedException ("No server certificates found!");
			// The chain is ordered leaf first, so certs[0] is the server's own certificate.
			if(certs[0] instanceof X509Certificate) {
				X509Certificate x509 = (X509Certificate)certs[0];
				try {
          HostnameChecker.getInstance().match(hostname, x509);
				} catch (CertificateException e) {
					throw new SSLPeerUnverifiedException(
							"SSL server certificate problem:" + e.getMessage());
				}
			} else {
				throw new SSLPeerUnverifiedException("Server did not supply an X509 cert.");
			}
		}
    }
    
    /** Verifies the host name and closes the socket when that fails. */
    private Socket verified(final Socket socket, final String host) throws IOException {
        try {
            verifyHostname(socket, host);
        } catch (IOException | RuntimeException e) {
            IOUtil.closeStreamQuietly(socket);
            throw e;
        }
        return socket;
    }

    /**
     * @return the current instance of SSLContext. If none have been initialised, create a new one.
     */
    private SSLContext getSSLContext() {
        // Built once and cached; if creation returned null, the next call tries again.
        if (this._sslcontext == null) {
            this._sslcontext = createSSLContext();
        }
        return this._sslcontext;
    }

    private SSLContext createSSLContext() {
    	SSLContext ctx = null;
    	try {
		ctx = SSLContext.getInstance(TLS);
		// Passing null key managers means no client certificate is offered; a null SecureRandom
		// selects the default source.
		TrustManager[] tm = {new CertificateTrustManager(this.keyStore, this.messengerConfig)};
		ctx.init(null, tm, null);
	} catch (NoSuchAlgorithmException | KeyManagementException e) {
		// On failure the error is only logged and ctx stays null.
		_log.error("could not create SSLContext: " + e.toString()); 
	}		
		
        return ctx;
    }
}
