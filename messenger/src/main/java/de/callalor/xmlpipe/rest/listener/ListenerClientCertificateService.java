/*
 * Manages the listener's certificate entries of type CLIENT in ListenerConfigService for the REST
 * layer. It lists them as CertificateDto objects keyed by alias, and it deletes by alias only
 * after an existence check. Before storing an uploaded certificate, it applies two gates in order:
 * the issuing CA must be stored under type CLIENT_CA unless the certificate is self-signed, and
 * the alias built by CertificateUtility must not be taken yet.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ListenerClientCertificateService {

    private static final Logger log = LogManager.getLogger("Messenger." + ListenerClientCertificateService.class.getName());

    private final ListenerConfigService listenerConfigService;

    private final CertificateDtoFactory certificateDtoFactory;

    private final CertificateUtility certificateUtility;

    public ListenerClientCertificateService(
            final ListenerConfigService listenerConfigService,
            final CertificateDtoFactory certificateDtoFactory,
            final CertificateUtility certificateUtility
    ) {
        this.listenerConfigService = listenerConfigService;
        this.certificateDtoFactory = certificateDtoFactory;
        this.certificateUtility = certificateUtility;
    }

    /**
     * Parses each stored entry and converts it to a DTO whose id is the alias. Entries that fail
     * to parse are logged and skipped rather than aborting the whole list.
     */
    public List<CertificateDto> getClientCertificates() {
        final List<CertificateDto> clientCertificates = new ArrayList<>();
        for (ListenerCertificate certificate : listenerConfigService.getCertificates(ListenerCertificate.Type.CLIENT)) {
            try {
                clientCertificates.add(certificateDtoFactory.create(certificateUtility.getX509Certificate(certificate.getCertificate())).setId(certificate.getAlias()));
            } catch (CertificateException | NoSuchProviderException | de.seldadex.xmlpipe.admintool.InstallCertException e) {
                log.error("Could not load client certificate with alias: {}. Error: {}", certificate.getAlias(), e.getMessage());
            }
        }
        return clientCertificates;
    }

    public String installClientCertificates(final String certificate) throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        try {
            final X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
            final String certificateId = certificateUtility.buildAliasForClient(x509Certificate);
            // The CA gate runs before the duplicate gate. For example, a certificate whose issuer
            // has no stored CA is rejected with ListenerConfigException even if its alias already
            // exists, so the caller sees 404 rather than 400.
            if (!isSelfSigned(x509Certificate) && !certificateAuthorityAlreadyExists(x509Certificate)) {
                // The -1 is passed as the first constructor argument of ListenerConfigException.
                // The message names the issuer in RFC 2253 form so the missing CA can be
                // identified.
                throw new ListenerConfigException(-1, String.format("Unable to install the client certificate. Reason: No certificate for CA '%s' found.", x509Certificate.getIssuerX500Principal().getName()));
            }
            if (certificateAlreadyExists(certificateId)) {
                // Thrown as CertificateException so that the catch below logs it and the
                // controller maps it to 400.
                throw new CertificateException(String.format("Listener client certificate already exists. [alias=%s]", certificateId));
            }
            listenerConfigService.installClientCertificate(x509Certificate.getEncoded(), certificateId);
            return certificateId;
        } catch (GeneralSecurityException | de.seldadex.xmlpipe.admintool.InstallCertException e) {
            log.error("Unable to import client certificate.", e);
            throw e;
        }
    }

    private boolean certificateAlreadyExists(final String certificateAlias) {
        return listenerConfigService.getCertificate(ListenerCertificate.Type.CLIENT, certificateAlias) != null;
    }

    private boolean isSelfSigned(final X509Certificate certificate) {
        // Only the issuer and subject names are compared. The signature is not verified here, so
        // any certificate whose issuer name equals its subject name skips the CA lookup.
        return certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
    }

    private boolean certificateAuthorityAlreadyExists(final X509Certificate certificate) {
        // The CA is looked up under the issuer's canonical name. For example, an issuer of
        // "CN=Test CA, O=Example" becomes "cn=test ca,o=example", so the lookup only succeeds if
        // the CA entry was stored under exactly that string.
        String certificateAuthorityAlias = certificate.getIssuerX500Principal().getName("CANONICAL");
        return listenerConfigService.getCertificate(ListenerCertificate.Type.CLIENT_CA, certificateAuthorityAlias) != null;
    }

    public void deleteClientCertificate(String certificateId) throws ListenerConfigException {
        // Existence is checked first so that an unknown id always surfaces as
        // ResourceNotFoundException, which the controller answers with 404.
        if (!certificateAlreadyExists(certificateId)) {
            throw new ResourceNotFoundException(String.format("Listener client certificate does not exist. [id=%s]", certificateId));
        }
        listenerConfigService.deleteCertificate(ListenerCertificate.Type.CLIENT, certificateId);
    }

}
