/*
 * Builds TLS sockets for LDAPS connections that present a local client certificate when one
 * qualifies. Each createSocket call first picks a certificate with getTLSCertificateKey. It then
 * builds a fresh BCJSSE SSLContext from that key, its keystore chain and the server certificate
 * trust manager, or falls back to a context with default managers when no certificate qualifies.
 * Every returned SSL socket is limited to TLS 1.2 and 1.3 and reports its finished handshake back
 * to this factory, which logs it. Cipher suite queries are answered by the default factory built
 * once in the constructor.
 */
package de.seldadex.xmlpipe.security.ldap;

import de.callalor.xmlpipe.rest.certificate.ExtendedKeyUsage;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.ServerCertificateTrustManager;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * The factory registers itself as the handshake listener on each socket it creates, so one
 * instance logs the handshakes of all its connections.
 */
public class LdapSSLSocketFactory extends SSLSocketFactory implements HandshakeCompletedListener {

    private static final Logger LOG = LogManager.getLogger("Messenger." + LdapSSLSocketFactory.class.getName());

    public static final String TLSV_1_2 = "TLSv1.2";
    public static final String TLSV_1_3 = "TLSv1.3";
    /**
     * Well-known extended key usage identifier for TLS client authentication (id-kp-clientAuth).
     */
    public static final String TLS_CLIENT_AUTH_OID = "1.3.6.1.5.5.7.3.2";

    /**
     * Built once and reused both for cipher suite queries and as the fallback factory when no
     * client certificate qualifies.
     */
    private final SSLSocketFactory defaultFactory;
    private final ServerCertificateTrustManager serverCertificateTrustManager;
    private final MessengerConfig messengerConfig;
    private final PartnerProfileDAO partnerProfileDAO;
    private final CertificateUtility certificateUtility;
    private final ReferenceDateTask referenceDateTask;
    private final IPasswordCrypt passwordCrypt;
    private final KeystoreBean keystoreBean;

    public LdapSSLSocketFactory(ServerCertificateTrustManager serverCertificateTrustManager,
                                MessengerConfig messengerConfig,
                                PartnerProfileDAO partnerProfileDAO,
                                CertificateUtility certificateUtility,
                                ReferenceDateTask referenceDateTask,
                                IPasswordCrypt passwordCrypt,
                                KeystoreBean keystoreBean) throws GeneralSecurityException {
        this.serverCertificateTrustManager = serverCertificateTrustManager;
        this.messengerConfig = messengerConfig;
        this.partnerProfileDAO = partnerProfileDAO;
        this.certificateUtility = certificateUtility;
        this.referenceDateTask = referenceDateTask;
        this.passwordCrypt = passwordCrypt;
        this.keystoreBean = keystoreBean;
        // Built last; if the BCJSSE provider is not registered, getInstance throws
        // NoSuchProviderException and construction fails with it.
        defaultFactory = createDefaultSocketFactory();
    }

    private SSLSocketFactory createDefaultSocketFactory() throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE");
        // Null arguments make the context use the provider's default key managers, trust managers
        // and random source, so sockets from it present no client certificate.
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }

    /**
     * A new context is built on every socket request, so a certificate installed or expired since
     * the last connection takes effect on the next one. The cost is a database query and a private
     * key decryption per socket.
     */
    private SSLSocketFactory createSocketFactory() throws IOException {
        SignCertInfo signCertInfo = getTLSCertificateKey();
        // The connection still proceeds without a client certificate, and a server that demands
        // one rejects the handshake.
        if (signCertInfo == null) {
            LOG.warn("no TLS client certificate found. TLS authentication will fail.");
            return defaultFactory;
        }

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE");

            final SSLKeyManager[] keyManagers = new SSLKeyManager[]{new SSLKeyManager(signCertInfo.getCertificateChain(), signCertInfo.getPrivateKey())};
            // Unlike the default context, server certificates here are judged by
            // serverCertificateTrustManager.
            sslContext.init(keyManagers, new TrustManager[]{serverCertificateTrustManager}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException ge) {
            // Wrapped because the socket factory methods that call this may only throw
            // IOException.
            throw new IOException(ge);
        }
    }

    /**
     * Walks the local client-auth certificates in the order the DAO returns them and takes the
     * first one that passes all checks. Its subject O must equal the configured organisation, and
     * it must be valid at the reference date. Its private key must decrypt and its chain must be
     * found in the keystore. Any exception for one entry is logged and the next entry is tried.
     * Null results when none passes or the list is empty.
     */
    private SignCertInfo getTLSCertificateKey() {
        for (PartnerCertificateData partnerCertificateData : partnerProfileDAO.getLocalPartnerCertificateDataByExtendedKeyUsage(ExtendedKeyUsage.CLIENT_AUTH)) {
            try {
                final X509Certificate certificate = certificateUtility.getX509Certificate(partnerCertificateData.getCertificate());
                // Read for each candidate, so a changed organisation setting applies on the next
                // lookup.
                final String expectedO = messengerConfig.getProperty("callalor.messenger.bdew.csr.org", "");
                // A certificate without an O attribute gives null from getO and is skipped.
                if (!expectedO.equals(getO(certificate))) {
                    continue;
                }
                // Checks against the reference date task rather than the system clock; an expired
                // or not-yet-valid certificate throws here and the loop moves on.
                certificate.checkValidity(referenceDateTask.getReferenceDate());
                LOG.trace("selected certificate for LDAPS: {}", certificate.getSubjectX500Principal().getName());
                final String password = passwordCrypt.decryptPassword(partnerCertificateData.getPrivateKeyPassword());
                final PrivateKey privateKey = CryptoUtil.createPrivateKey(password, partnerCertificateData.getEncryptedPrivateKey());
                // The chain sent in the handshake comes from the keystore, not from the database
                // record.
                final X509Certificate[] certificateChain = keystoreBean.getKeystore().getCertificateChain(certificate);
                return new SignCertInfo(password, privateKey, certificateChain);
            } catch (Exception e) {
                LOG.warn("could not fetch certificate error:{}", e.toString());
            }
        }
        return null;
    }

    /**
     * True when a local TLS client certificate is installed, without checking organisation or
     * validity.
     */
    public boolean hasClientAuthenticationCertificateCandidate() {
        // Only tests that at least one candidate exists, whereas hasUsableClientCertificate runs
        // the full selection, including key decryption.
        return !partnerProfileDAO.getLocalPartnerCertificateDataByExtendedKeyUsage(ExtendedKeyUsage.CLIENT_AUTH).isEmpty();
    }

    /**
     * True when a client certificate would be presented, see {@link #getTLSCertificateKey()}.
     */
    public boolean hasUsableClientCertificate() {
        return getTLSCertificateKey() != null;
    }

    /**
     * Returns the first O attribute of the subject as a string, or null when there is none. For
     * example, a subject "CN=a, O=Example, C=DE" gives "Example".
     */
    private String getO(final X509Certificate x509Certificate) throws CertificateEncodingException {
        final X500Name x500name = new JcaX509CertificateHolder(x509Certificate).getSubject();
        if (x500name.getRDNs(BCStyle.O) != null && x500name.getRDNs(BCStyle.O).length != 0) {
            final RDN o = x500name.getRDNs(BCStyle.O)[0];
            return IETFUtils.valueToString(o.getFirst().getValue());
        }
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return defaultFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return defaultFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Each createSocket overload follows the same pattern: it builds a fresh factory,
        // delegates the same arguments to it, then applies enableTLS.
        return enableTLS(createSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(createSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket() throws IOException {
        // Produces an unconnected socket; the protocol restriction still applies before the caller
        // connects it.
        return enableTLS(createSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(createSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(createSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(createSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that are not SSLSockets come back unchanged; for SSL sockets, protocols below TLS
     * 1.2 cannot be negotiated.
     */
    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket sslSocket) {
            sslSocket.setEnabledProtocols(new String[]{TLSV_1_2, TLSV_1_3});
            sslSocket.addHandshakeCompletedListener(this);
        }
        return socket;
    }

    @Override
    public void handshakeCompleted(HandshakeCompletedEvent event) {
        String server = null;
        try {
            // getPeerPrincipal throws when the peer was not verified; server then stays null and
            // the log line shows null.
            server = event.getPeerPrincipal().getName();
        } catch (SSLPeerUnverifiedException e) {
            // ignore
        }
        LOG.trace("LDAPS {} {} server: {}", event.getCipherSuite(), event.getSession().getProtocol(), server);
    }
}
