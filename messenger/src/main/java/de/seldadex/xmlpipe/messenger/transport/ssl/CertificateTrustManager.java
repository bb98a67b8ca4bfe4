/*
 * Decides whether a server's TLS certificate chain is accepted, while client chains are only
 * logged. A server chain must be non-empty. When this instance has checking enabled, the messenger
 * configuration chooses between validating the leaf through the keystore and checking only its
 * validity dates. Failures are logged with the received certificate and rethrown, so the
 * connection is refused.
 */
package de.seldadex.xmlpipe.messenger.transport.ssl;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import jakarta.xml.bind.JAXBException;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateTrustManager implements X509TrustManager {

    private static Logger _log = LogManager.getLogger("Messenger.CertificateTrustManager");

    /**
     * Fixed per instance; the two-argument constructor sets it to true, and when false any
     * non-empty server chain is accepted.
     */
    private final boolean _serverCertificateCheck;
    private final MessengerConfig messengerConfig;
    private final CallalorKeystore keyStore;

    public CertificateTrustManager(final CallalorKeystore keyStore, final MessengerConfig messengerConfig) {
        this(keyStore, messengerConfig, true);
    }

    public CertificateTrustManager(final CallalorKeystore keyStore, final MessengerConfig messengerConfig, final boolean serverCertificateCheck) {
        this.keyStore = keyStore;
        this.messengerConfig = messengerConfig;
        _serverCertificateCheck = serverCertificateCheck;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Logs only the first certificate, at trace level.
        _log.trace("Client Certificate:" + chain[0]);

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if ((chain != null) && (chain.length > 0)) {
            _log.trace("Certificate chain contains " + chain.length + " certificates.");

            if (_serverCertificateCheck) {
                try {
                    checkCertificate(chain);
                } catch (CertificateException e) {
                    // Logs the full leaf before rethrowing so the rejected certificate can be
                    // inspected.
                    _log.error("Received server certificate:\n" + chain[0].toString());
                    _log.error(e.getMessage());
                    throw e;
                }
            }
        } else
            throw new CertificateException("No certificates in chain.");
    }

    private void checkCertificate(final X509Certificate[] chain) throws CertificateException, CertificateExpiredException, CertificateNotYetValidException {
        boolean certCheck = false;
        try {
            // Queried on each check; a JAXBException from it becomes a CertificateException, which
            // rejects the chain.
            certCheck = this.messengerConfig.isSSLCertificateCheck();
        } catch (JAXBException e) {
            throw new CertificateException("Cannot read SSL certificate checking configuration", e);
        }

        if (certCheck) {
            // Only the leaf is passed to the keystore; the rest of the chain is not examined here.
            keyStore.checkServerCertificate(chain[0]);
        } else {
            X509Certificate certificate = chain[0];

            if (_log.isTraceEnabled())
                _log.trace(" Certificate: " + certificate.getSubjectDN().getName());

            // Throws CertificateExpiredException or CertificateNotYetValidException when the
            // current time is outside the leaf's validity dates.
            certificate.checkValidity();
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array advertises no issuers to the peer.
        return new X509Certificate[0];
    }

}
