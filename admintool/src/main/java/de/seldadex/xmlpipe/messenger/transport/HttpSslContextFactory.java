package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.ssl.CertificateTrustManager;
import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.util.Tuple;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Class adds ability to do SSL client authentication via HTTPS clients.
 */
public class HttpSslContextFactory extends SslContextFactory {
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.HttpSslContextFactory");
    private static final X509Certificate[] EMPTY_CHAIN = new X509Certificate[0];
    private final CallalorKeystore _keystore;
    private final IMessengerConfig _messengerConfig;
    private final Map<String, Tuple<X509Certificate[], PrivateKey>> _certificatesAndKeys = new HashMap<String, Tuple<X509Certificate[], PrivateKey>>();

    /**
     * The keystore and messenger config are handed to a new CertificateTrustManager each time a
     * context is prepared.
     */
    public HttpSslContextFactory(CallalorKeystore keystore, IMessengerConfig messengerConfig) {
        _keystore = keystore;
        _messengerConfig = messengerConfig;
    }

    /**
     * Create a new SSLEngine using the SSLContext initialised for the given peer host and port.
     *
     * @param host The peer host
     * @param port The peer port
     * @return A new SSLEngine instance
     */
    public SSLEngine newSSLEngine(String host, int port) {
        _log.debug("Creating new SSLEngine for " + host + ":" + port);
        // Throws IllegalStateException unless the Jetty lifecycle has started this factory.
        checkIsStarted2();
        SSLContext context = getSslContext(host, port);
        // With session caching on, the peer host and port are passed so JSSE can tie cached
        // sessions to that peer. Without caching, the engine gets no peer hint.
        SSLEngine sslEngine = isSessionCachingEnabled() ? context.createSSLEngine(host, port) : context.createSSLEngine();
        customize(sslEngine);
        return sslEngine;
    }

    /**
     * @param host http(s) host
     * @param port http(s) port
     * @return the <code>SSLContext</code> initialised with the key material registered for the host/port
     */
    public SSLContext getSslContext(String host, int port) {
        _log.debug("Getting SSL Context for " + host + ":" + port);

        // Every call builds a new context, with the protocol and provider of the superclass
        // context, and initialises it with this target's key material.
        SSLContext shared = super.getSslContext();
        SSLContext context;
        try {
            context = SSLContext.getInstance(shared.getProtocol(), shared.getProvider());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Failed to create SSLContext for " + host + ":" + port, e);
        }
        try {
            TrustManager[] trustManagers = new TrustManager[1];
            trustManagers[0] = new CertificateTrustManager(_keystore, _messengerConfig);

            KeyManager[] key = null;
            Tuple<X509Certificate[], PrivateKey> certificateAndKey = getCertificateAndKey(host, port);
            // A null key manager array is passed unless a non-empty chain was registered for this
            // exact host:port. The provider's default key manager then applies and this factory
            // offers no registered client certificate.
            if (certificateAndKey != null && certificateAndKey.getLeft() != null && certificateAndKey.getLeft().length > 0) {
                key = new SSLKeyManager[1];
                key[0] = new SSLKeyManager(certificateAndKey.getLeft(), certificateAndKey.getRight());
            }
            // A null SecureRandom leaves the choice of randomness to the provider.
            context.init(key, trustManagers, null);
        } catch (KeyManagementException e) {
            // On failure the error is only logged, and the context is returned as it stood.
            _log.error("Failed to create SSLContext for " + host + ":" + port, e);
        }

        return context;
    }

    /**
     * Register the given certificate for the target. This certificate and private key will be used when a HTTPS
     * client is created to send out content to the given host and port.
     * <p>
     *
     * @param host             target host. The client certificate will be used every time a
     *                         connection will be established with this host/port.
     * @param port             target port
     * @param certificateChain the certificate that will be used for client authentication
     * @param key              the private key corresponding to the certificate that will be used for client authentication
     */
    public void register(String host, int port, X509Certificate[] certificateChain, PrivateKey key) {
        if (_log.isDebugEnabled()) {
            if (key == null) {
                _log.debug("no key for client authentication found");
            }

            if (certificateChain == null || certificateChain.length == 0) {
                _log.debug("no certificate chain for client authentication found");
            }

        }

        // A null chain is stored as an empty array, so getSslContext treats it like "no client
        // certificate".
        if (certificateChain == null)
            certificateChain = EMPTY_CHAIN;
        // The key is the literal host string plus port; host "mx" and port 443 give "mx:443". A
        // later call for the same host and port replaces the earlier entry. A null key is stored
        // as given.
        String hostWithPort = host + ":" + port;
        Tuple<X509Certificate[], PrivateKey> certificateAndKey = new Tuple<X509Certificate[], PrivateKey>(certificateChain, key);
        _certificatesAndKeys.put(hostWithPort, certificateAndKey);
    }

    /**
     * Get the certificate chain and private key that has been registered for the given host/port
     *
     * @param host
     * @param port
     * @return certificate chain and private key (nullable)
     */
    private Tuple<X509Certificate[], PrivateKey> getCertificateAndKey(String host, int port) {
        // Must build the key exactly as register does, or lookups miss.
        String hostWithPort = host + ":" + port;
        Tuple<X509Certificate[], PrivateKey> certificateAndKey = _certificatesAndKeys.get(hostWithPort);
        return certificateAndKey;
    }

    private void checkIsStarted2() {
        if (!isStarted())
            throw new IllegalStateException("!STARTED: " + this);
    }

    /**
     * After this, every context is initialised without registered client key material.
     */
    public void clear() {
        _certificatesAndKeys.clear();
    }

    @Override
    protected TrustManager[] getTrustManagers(KeyStore trustStore, Collection<? extends CRL> crls) throws Exception {
        return super.getTrustManagers(trustStore, crls);
    }

    /**
     * Always reports no excluded suites, and the setter and adder below ignore their input.
     */
    public String[] getExcludeCipherSuites() {
        return new String[0];
    }

    @Override
    public void setExcludeCipherSuites(String... cipherSuites) {
        // not required
    }

    public void addExcludeCipherSuites(String... cipher) {
        // not required
    }
}
