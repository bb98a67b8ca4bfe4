/*
 * Decides whether a server certificate chain is accepted during an SSL handshake.
 * checkServerTrusted rejects a null or empty chain and, when server checking was enabled at
 * construction, passes the chain to checkCertificate. That method reads the SSL-check setting from
 * the messenger config and falls back to the strict path if it cannot be read. The strict path has
 * the keystore verify the issuer of the first certificate, and the relaxed path checks only that
 * certificate's validity dates. Client chains are only logged.
 */
package de.seldadex.xmlpipe.messenger.transport.ssl;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A lazy TrustManager.
 */
public class CertificateTrustManager implements X509TrustManager {

    private static Log _log = LogFactory.getFactory().getInstance(
            "Messenger.CertificateTrustManager");
    private final CallalorKeystore keyStore;
    private final IMessengerConfig messengerConfig;
    private final boolean _serverCertificateCheck;

    /**
     * The two-argument form enables server certificate checking.
     */
    public CertificateTrustManager(CallalorKeystore keyStore, IMessengerConfig messengerConfig) {
        this(keyStore, messengerConfig, true);

    }

    public CertificateTrustManager(CallalorKeystore keyStore, IMessengerConfig messengerConfig,
            boolean serverCertificateCheck) {
        this.keyStore = keyStore;
        this.messengerConfig = messengerConfig;
        _serverCertificateCheck = serverCertificateCheck;
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Nothing is verified for client chains; the method only logs the first certificate.
        _log.trace("Client Certificate:" + chain[0]);
    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if ((chain != null) && (chain.length > 0)) {
            _log.trace("Certificate chain contains " + chain.length + " certificates.");
            // When this flag is false, any non-empty chain is accepted without further checks.
            if (_serverCertificateCheck) {
                try {
                    checkCertificate(chain);
                }
                catch (CertificateException e) {
                    _log.error("Received server certificate:\n" + chain[0].toString());
                    _log.error(e.getMessage());
                    // Rethrown after logging so the handshake fails.
                    throw e;
                }
            }
        }
        else {
            // got no certificates
            throw new CertificateException("No certificates in chain.");
        }
    }

    private void checkCertificate(X509Certificate[] chain) throws CertificateException,
            CertificateExpiredException, CertificateNotYetValidException {

        boolean certCheck;

        try {
            certCheck = messengerConfig.isSSLCertificateCheck();
        }
        catch (JAXBException e) {
            // An unreadable config selects the stricter issuer check rather than the date-only
            // check.
            certCheck = true;
        }

        if (certCheck) {
            // Only chain[0] is passed, so the rest of the chain is not examined here.
            keyStore.verifyCertificateIssuer(chain[0]);
        }
        else {
            X509Certificate certificate = chain[0];
            if (_log.isTraceEnabled()) {
                _log.trace(" Certificate: " + certificate.getSubjectDN().getName());
            }
            // Only the validity period of the first certificate is checked here.
            // In case of an invalid Certificate, checkValidity() throws a CertificateExpiredException
            // / CertificateNotYetValidException
            certificate.checkValidity();
        }
    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means no issuer hints are offered to the peer.
        return new X509Certificate[0];
    }

}
