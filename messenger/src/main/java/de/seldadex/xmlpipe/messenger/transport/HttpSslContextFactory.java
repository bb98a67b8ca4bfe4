package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.MessengerConfig;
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
 * <p>Erweiterung von SslContextFactory zur dynamischen Auswahl des Client-Zertifikats,
 * wenn der Server TLS Authentifizierung abfragt.</p>
 */
public class HttpSslContextFactory extends SslContextFactory.Client
{
    /**
     * Shares its logger name with other Messenger transport classes through the "Messenger."
     * prefix.
     */
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.HttpSslContextFactory");
    /**
     * Stored for registrations with a null chain, so a lookup never has to handle a null array. It
     * has zero length, so one shared instance is enough.
     */
    private static final X509Certificate[] EMPTY_CHAIN = new X509Certificate[0];
    private final CallalorKeystore _keystore;
    private final MessengerConfig _messengerConfig;

    /**
     * Keyed by "host:port", e.g. "example.org:443". Keys are plain strings, so "Example.org:443"
     * and port 8443 are separate entries.
     */
    private final Map<String, Tuple<X509Certificate[], PrivateKey>> _certificatesAndKeys =
        new HashMap<>();

    /**
     * Erzeugt eine neue Implementierung einer SSL-Kontext-Factory
     *
     * @param inKeyStore           der zu nutzende Keyspeicher
     * @param inMessengerConfig    die Konfiguration des Messengers
     */
    public HttpSslContextFactory(final CallalorKeystore inKeyStore, final MessengerConfig inMessengerConfig)
    {
        super();
        _keystore = inKeyStore;
        _messengerConfig = inMessengerConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jetty.util.ssl.SslContextFactory#newSSLEngine(java.lang.String, int)
     */
    public SSLEngine newSSLEngine(final String host, final int port)
    {
        _log.debug("Creating new SSLEngine for " + host + ":" + port);
        // Throws before any context or engine is built if the factory's lifecycle has not been
        // started.
        checkIsStarted2();

        final SSLContext context =
            getSslContext(host, port);
        final SSLEngine sslEngine;
        // Host and port go to the engine only when session caching is on. JSSE uses them as the
        // peer hint for resuming sessions, so without them no session is reused.
        if (isSessionCachingEnabled())
        {
            sslEngine = context.createSSLEngine(host, port);
        }
        else
        {
            sslEngine = context.createSSLEngine();
        }
        // Applies the factory's configured settings to the engine before it is handed out.
        customize(sslEngine);
        return sslEngine;
    }

    /**
     * Initialisiert den SSL-Kontext der Factory mit dem für Host und Port registrierten Client-Zertifikat
     *
     * @param host der Hostname
     * @param port der Port
     * @return  das SSL-Kontext
     */
    public SSLContext getSslContext(final String host, final int port)
    {
        _log.debug("Getting SSL Context for " + host + ":" + port);
        // Every call builds a new context, with the protocol and provider of the factory's own
        // context, and initialises it with the managers for this host and port.
        final SSLContext shared = super.getSslContext();
        final SSLContext context;
        try
        {
            context = SSLContext.getInstance(shared.getProtocol(), shared.getProvider());
        }
        catch(final NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("Failed to create SSLContext for " + host + ":" + port, e);
        }

        try
        {
            // create TrustManager
            final TrustManager[] tm = {new CertificateTrustManager(_keystore, _messengerConfig)};

            KeyManager[] key = null;
            final Tuple<X509Certificate[], PrivateKey> certificateAndKey = getCertificateAndKey(host, port);
            // No registration, a null chain or an empty chain leaves the key managers null. With
            // null, SSLContext.init falls back to the provider's default key manager.
            if (certificateAndKey != null && certificateAndKey.getLeft() != null && certificateAndKey
                .getLeft().length > 0)
            {
                key = new SSLKeyManager[1];
                key[0] = new SSLKeyManager(certificateAndKey.getLeft(), certificateAndKey.getRight());
            }
            // We do not set a PRNG
            context.init(key, tm, null);
        }
        catch(final KeyManagementException e)
        {
            // The error is only logged, and the context is still returned to the caller.
            _log.error("Failed to create SSLContext for " + host + ":" + port, e);
        }
        return context;
    }

    /**
     * Registiert das Client-Zertifikat mit privatem Schlüssel
     *
     * @param inHost                    der Hostname
     * @param inPort                    der Port
     * @param inCertificateChain        die Zertifikatskette
     * @param inPrivateKey              der private Schlüssel
     */
    public void register(final String inHost, final int inPort,
        final X509Certificate[] inCertificateChain, final PrivateKey inPrivateKey)
    {
        if(_log.isDebugEnabled())
        {
            if (inPrivateKey == null)
                _log.debug("no key for client authentication found");
            if (inCertificateChain == null || inCertificateChain.length == 0)
                _log.debug("no certificate chain for client authentication found");
        }

        // A null chain is stored as an empty one, so getSslContext skips the key manager for it. A
        // null private key is stored as given.
        final X509Certificate[] certificateChain =
            inCertificateChain == null ? EMPTY_CHAIN : inCertificateChain;
        final String hostWithPort = inHost + ":" + inPort;
        final Tuple<X509Certificate[], PrivateKey> certificateAndKey =
            new Tuple<>(certificateChain, inPrivateKey);
        // Registering the same host and port again replaces the earlier chain and key.
        _certificatesAndKeys.put(hostWithPort, certificateAndKey);
    }

    private Tuple<X509Certificate[], PrivateKey> getCertificateAndKey(final String inHost, final int inPort)
    {
        final String hostWithPort = inHost + ":" + inPort;
        final Tuple<X509Certificate[], PrivateKey> certificateAndKey =
            _certificatesAndKeys.get(hostWithPort);
        return certificateAndKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jetty.util.component.AbstractLifeCycle#isStarted()
     */
    private void checkIsStarted2()
    {
        if (!isStarted())
            throw new IllegalStateException("!STARTED: " + this);
    }

    /**
     * Löscht alle registrierten Client-Zertifikate.
     */
    public void clear()
    {
        // After this, every host falls back to the default key manager until register is called
        // again.
        _certificatesAndKeys.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jetty.util.ssl.SslContextFactory#getTrustManagers(java.security.KeyStore,
     * java.util.Collection)
     */
    @Override
    protected TrustManager[] getTrustManagers(final KeyStore inTrustStore,
        final Collection<? extends CRL> inCrls) throws Exception
    {
        // Delegates unchanged to the superclass.
        return super.getTrustManagers(inTrustStore, inCrls);
    }

    /*
     * Konfiguration der Cipher-Suite, hier wird nichts ausgeschlossen.
     */
    @Override
    public String[] getExcludeCipherSuites()
    {
        // Always returns an empty list, and the two setters below ignore their input, so no
        // exclusion can take effect.
        return new String[0];
    }

    @Override
    public void setExcludeCipherSuites(String... strings)
    {
        // NOP
    }

    @Override
    public void addExcludeCipherSuites(String... strings)
    {
        // NOP
    }
}
