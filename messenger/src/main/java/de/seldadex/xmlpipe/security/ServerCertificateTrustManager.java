/*
 * Decides whether an HTTPS server's certificate is accepted, acting as the server check of a JSSE
 * trust manager. When the configuration turns certificate checking off, every chain passes.
 * Otherwise the first certificate of the chain is checked against the configured keystore. It is
 * then looked up in the known-server-certificate table under an id built from the issuer name and
 * the serial number. An unseen certificate is stored in Base64 form so that later revocation
 * checks have it. A stored certificate marked disabled or revoked makes the handshake fail with a
 * CertificateException.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.KnownServerCertificate;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Custom trustmanager for HttpClient.
 * checks the server certificate against the keystore and the known certificates in the db.
 * 
 */
public class ServerCertificateTrustManager implements X509TrustManager
{
    /**
     * The logger name puts a "Messenger." prefix before the class name, so its output falls under
     * the messenger logger hierarchy.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + ServerCertificateTrustManager.class.getName());

    private final MessengerConfig       messengerConfig;
    private final CertificateUtility    certificateUtility;
    private final KeystoreBean          keystoreBean;
    private final KnownServerCertificateDAO knownServerCertificateDAO;

    public ServerCertificateTrustManager(final MessengerConfig messengerConfig,
                                         final CertificateUtility certificateUtility,
                                         final KeystoreBean keystoreBean,
                                         final KnownServerCertificateDAO knownServerCertificateDAO) throws IOException
    {
        this.messengerConfig = messengerConfig;
        this.certificateUtility = certificateUtility;
        this.keystoreBean = keystoreBean;
        this.knownServerCertificateDAO = knownServerCertificateDAO;
    }


    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
    {
        // server only
    }


    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
    {
        try
        {
            // The configuration is read again on every handshake. A JAXBException while reading it
            // becomes a CertificateException, so the handshake fails rather than skipping the
            // check.
            if (!messengerConfig.isSSLCertificateCheck())
            {
                return;
            }
        }
        catch (JAXBException e)
        {
            throw new CertificateException("Cannot read SSL certificate checking configuration", e);
        }
        // Only the first entry, the server's own certificate, is examined here. Intermediate
        // certificates in the chain are not looked at by this method.
        final X509Certificate certificate = chain[0];

        // This runs before the database lookup. If it throws, the exception leaves the method
        // before the certificate is looked up or stored.
        keystoreBean.getKeystore().checkCertificate(certificate);

        final String certificateId = getCertificateId(certificate);
        KnownServerCertificate knownServerCertificate;
        try
        {
            knownServerCertificate = knownServerCertificateDAO.loadKnownServerCertificate(certificateId);
        }
        catch (final Exception e)
        {
            LOG.warn("Could not load KnownServerCertificate '{}' from DB: {}", certificateId, e.toString());
            return;
        }
        if (knownServerCertificate == null)
        {
            try
            {
                // A first-seen certificate is accepted and recorded. A failure to store it is only
                // logged, so the handshake still succeeds. Because the lookup then returns null
                // again, the next connection tries to store the record again.
                knownServerCertificateDAO.storeNewKnownServerCertificate(certificateId,
                    certificateUtility.getBase64(certificate));
            }
            catch (final Exception e)
            {
                LOG.error("Could not save certificate '{}' for future revocation checks: {}",
                    certificateId,
                    e.toString());
            }
        }
        else
        {
            // Disabled is tested before revoked, so a certificate that is both gets the disabled
            // message.
            if (knownServerCertificate.isDisabled())
            {
                // this certificate is disabled
                // i.e. not successfully updated the revocation status within the last three days
                throw new CertificateException("Certificate " + certificateId
                    + " was not successfully checked within the last 3 days");
            }
            else if (knownServerCertificate.isRevoked())
            {
                // this certificate has been revoked by the CA
                throw new CertificateException("Certificate " + certificateId
                    + " has been revoked with reason: "
                    + knownServerCertificate.getCrlReason());
            }
            // certificate is known and still valid.
        }
    }


    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        // return an empty array instead of null
        return new X509Certificate[0];
    }


    /**
     * @param certificate
     *            the certificate
     * @return id as unique identifier for an unknown certificate
     */
    private String getCertificateId(final X509Certificate certificate)
    {
        // The id is the issuer distinguished name followed directly by the decimal serial number.
        // For example, issuer "CN=Test CA" with serial 4660 gives "CN=Test CA4660". This string is
        // the key used for both lookup and storage.
        return certificate.getIssuerX500Principal().getName() + certificate.getSerialNumber();
    }
}
