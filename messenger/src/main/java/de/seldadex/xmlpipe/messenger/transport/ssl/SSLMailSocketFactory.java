package de.seldadex.xmlpipe.messenger.transport.ssl;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Eine SSLSocketFactory für javax.net.SocketFactory;
 */

public class SSLMailSocketFactory extends SSLSocketFactory
{
    /**
     * Das Protokoll.
     */
    public static final String               TLS            = "TLS";

    /**
     * Der Logger.
     */
    private static final Log                 _log           = LogFactory.getLog("Messenger.SSLProtocolSocketFactory");

    /**
     * Die Factory.
     */
    private static SSLSocketFactory          _instance      = null;

    /**
     * Die Factory.
     */
    private final SSLSocketFactory           _socketFactory;

    /**
     * Creates a new socket factory.
     * 
     * @param inKeyStore Keystore für Server-Zertifikate, wird für die Gültigkeitsprüfung der
     *            Zertifikate benötigt
     * @param inMessengerConfig die Konfiguration
     * @param inCertChain the certificate
     * @param inKey the key
     * @param inProtocol the protocol
     * @throws GeneralSecurityException if an error occurs while creating the SSL Socket Factory
     */
    public SSLMailSocketFactory(final CallalorKeystore inKeyStore,
                                final MessengerConfig inMessengerConfig,
                                final X509Certificate[] inCertChain,
                                final PrivateKey inKey,
                                final String inProtocol)
        throws GeneralSecurityException
    {
        // All socket creation is delegated to this factory, which is built once per instance and
        // never replaced.
        _socketFactory = getSSLSocketFactory(inKeyStore, inMessengerConfig, inProtocol, inCertChain, inKey);
    }

    /**
     * Creates a new socket factory.
     * 
     * @param inKeyStore Keystore für Server-Zertifikate, wird für die Gültigkeitsprüfung der
     *            Zertifikate benötigt
     * @param inMessengerConfig die Konfiguration
     * @throws GeneralSecurityException if an error occurs while creating the SSL Socket Factory
     */
    public SSLMailSocketFactory(final CallalorKeystore inKeyStore, final MessengerConfig inMessengerConfig)
        throws GeneralSecurityException
    {
        // Uses TLS as the SSLContext protocol and no client certificate.
        this(inKeyStore, inMessengerConfig, TLS);
    }

    /**
     * Creates a new socket factory.
     * 
     * @param inKeyStore Keystore für Server-Zertifikate, wird für die Gültigkeitsprüfung der
     *            Zertifikate benötigt
     * @param inMessengerConfig die Konfiguration
     * @param inProtocol the protocol
     * @throws GeneralSecurityException if an error occurs while creating the SSL Socket Factory
     */
    public SSLMailSocketFactory(final CallalorKeystore inKeyStore,
                                final MessengerConfig inMessengerConfig,
                                final String inProtocol)
        throws GeneralSecurityException
    {
        // With a null chain, getSSLSocketFactory installs no key manager, so no client certificate
        // is configured.
        this(inKeyStore, inMessengerConfig, null, null, inProtocol);
    }

    /**
     * Bestimmt den SSLSocketFactory
     * 
     * @param inKeyStore Keystore für Server-Zertifikate, wird für die Gültigkeitsprüfung der
     *            Zertifikate benötigt
     * @param inMessengerConfig die Konfiguration
     * @param inProtocol das Protokoll
     * @param _certChain die Zertifikatskette
     * @param _key der SSL-Schlüssel
     * @return der Socket Factory
     * @throws GeneralSecurityException wenn beim Erzeugen ein Fehler auftritt
     */
    private static SSLSocketFactory getSSLSocketFactory(final CallalorKeystore inKeyStore,
                                                        final MessengerConfig inMessengerConfig,
                                                        final String inProtocol,
                                                        final X509Certificate[] _certChain,
                                                        final PrivateKey _key)
        throws GeneralSecurityException
    {
        SSLContext context = null;
        // An unknown protocol name makes this throw NoSuchAlgorithmException, which is a
        // GeneralSecurityException, so the constructors fail rather than return a half-built
        // factory.
        context = SSLContext.getInstance(inProtocol);

        // create TrustManager

        final TrustManager[] tm = { new CertificateTrustManager(inKeyStore, inMessengerConfig, false) };

        KeyManager[] key = null;
        // A key manager is added only for a non-empty chain. The key is passed as given, even if
        // null. With no key manager, SSLContext.init uses the provider's default key manager.
        if (_certChain != null && _certChain.length > 0)
        {
            key = new SSLKeyManager[1];
            key[0] = new SSLKeyManager(_certChain, _key);
        }

        // The random source is null, so SSLContext uses its default SecureRandom.
        context.init(key, tm, null);
        return context.getSocketFactory();
    }

    /**
     * Erzeugt die Systemabhängige Standard-Factory
     * 
     * @param inKeyStore Keystore für Server-Zertifikate, wird für die Gültigkeitsprüfung der
     *            Zertifikate benötigt
     * @param inMessengerConfig die Konfiguration
     * @return die Factory
     */
    public synchronized static SocketFactory getDefault(final CallalorKeystore inKeyStore,
                                                        final MessengerConfig inMessengerConfig)
    {
        // Only the first successful call's keystore and config are used. Later calls get the
        // cached factory whatever arguments they pass, and synchronization ensures it is built
        // only once.
        if (_instance == null)
        {
            try
            {
                // Returns the plain JSSE factory, not an SSLMailSocketFactory wrapper, with TLS
                // and no client certificate.
                _instance = getSSLSocketFactory(inKeyStore, inMessengerConfig, TLS, null, null);
            }
            catch (final GeneralSecurityException e)
            {
                // On failure _instance stays null, so this call returns null and the next call
                // tries again.
                _log.error("could not create Factory instance.", e);
            }
        }
        return _instance;
    }

    /**
     * Erzeugt einen Socket und verbindet mit den angegebenen Parametern
     * 
     * @param host der Host
     * @param port der Port
     * @param clientHost lokale Adresse
     * @param clientPort lokaler Port
     * @return der SSL-Socket
     * @throws IOException wenn keine Verbindung hergestellt werden konnte.
     * @throws UnknownHostException Der Host ist unbekannt
     * @see javax.net.SocketFactory#createSocket(String, int, InetAddress, int)
     */
    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress clientHost,
                               final int clientPort) throws IOException, UnknownHostException
    {
        // The delegate comes from an SSLContext, so the socket it returns is an SSLSocket. The
        // cast only documents that.
        final SSLSocket sslSocket = (SSLSocket) _socketFactory.createSocket(host,
                                                                            port,
                                                                            clientHost,
                                                                            clientPort);
        return sslSocket;
    }

    /**
     * Erzeugt einen Socket und verbindet mit den angegebenen Parametern
     * 
     * @param host der Host
     * @param port der Port
     * @return der SSL-Socket
     * @throws IOException wenn keine Verbindung hergestellt werden konnte.
     * @throws UnknownHostException Der Host ist unbekannt
     * @see javax.net.SocketFactory#createSocket(String, int)
     */
    @Override
    public Socket createSocket(final String host, final int port) throws IOException,
        UnknownHostException
    {
        final SSLSocket sslSocket = (SSLSocket) _socketFactory.createSocket(host, port);
        return sslSocket;
    }

    /**
     * Erzeugt einen Socket und verbindet mit den angegebenen Parametern
     * 
     * @param s ist bereits ein Socket vorhanden, wird dieser verwendet
     * @param host der Host
     * @param port der Port
     * @param autoClose ob s beim Schließen des SSL-Sockets mit geschlossen werden soll
     * @return der SSL-Socket
     * @throws IOException wenn keine Verbindung hergestellt werden konnte.
     * @see javax.net.ssl.SSLSocketFactory#createSocket(Socket , String , int , boolean)
     */
    @Override
    public Socket createSocket(final Socket s,
                               final String host,
                               final int port,
                               final boolean autoClose) throws IOException
    {
        // Layers TLS over the already connected socket s. When autoClose is true, closing the SSL
        // socket also closes s.
        final SSLSocket sslSocket = (SSLSocket) _socketFactory.createSocket(s, host, port, autoClose);
        return sslSocket;
    }

    /**
     * Erzeugt einen Socket und verbindet mit den angegebenen Parametern
     * 
     * @param host der Host
     * @param port der Port
     * @return der SSL-Socket
     * @throws IOException wenn keine Verbindung hergestellt werden konnte.
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException
    {
        final SSLSocket sslSocket = (SSLSocket) _socketFactory.createSocket(host, port);
        return sslSocket;
    }

    /**
     * Erzeugt einen Socket und verbindet mit den angegebenen Parametern
     * 
     * @param host der Host
     * @param port der Port
     * @param localHost lokale Adresse
     * @param localPort lokaler Port
     * @return der SSL-Socket
     * @throws IOException wenn keine Verbindung hergestellt werden konnte.
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int, java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort) throws IOException
    {
        final SSLSocket sslSocket = (SSLSocket) _socketFactory.createSocket(host,
                                                                            port,
                                                                            localHost,
                                                                            localPort);
        return sslSocket;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
     */
    @Override
    public String[] getDefaultCipherSuites()
    {
        // Reports the delegate's suites, so the list matches the context built for this instance.
        return _socketFactory.getDefaultCipherSuites();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
     */
    @Override
    public String[] getSupportedCipherSuites()
    {
        return _socketFactory.getSupportedCipherSuites();
    }
}
