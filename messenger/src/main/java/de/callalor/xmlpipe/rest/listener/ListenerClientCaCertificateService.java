/*
 * Connects the REST layer to the listener's certificate entries of type CLIENT_CA in
 * ListenerConfigService. It reads stored entries and converts them into CertificateDto objects,
 * parses uploaded certificate text and stores it under an alias built by CertificateUtility, and
 * removes entries by alias. The alias serves as the public id, so the list, install and delete
 * operations all share that one key.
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
public class ListenerClientCaCertificateService {

    private static final Logger log = LogManager.getLogger("Messenger." + ListenerClientCaCertificateService.class.getName());

    private final ListenerConfigService listenerConfigService;

    private final CertificateDtoFactory certificateDtoFactory;

    private final CertificateUtility certificateUtility;

    public ListenerClientCaCertificateService(
            final ListenerConfigService listenerConfigService,
            final CertificateDtoFactory certificateDtoFactory,
            final CertificateUtility certificateUtility
    ) {
        this.listenerConfigService = listenerConfigService;
        this.certificateDtoFactory = certificateDtoFactory;
        this.certificateUtility = certificateUtility;
    }

    /**
     * Each stored entry is parsed back into an X509Certificate and converted to a DTO. If parsing
     * fails, the alias is logged and the entry is skipped, so the result can hold fewer items than
     * the store and is an empty list, not null, when nothing can be read.
     */
    public List<CertificateDto> getClientCaCertificates() {
        final List<CertificateDto> caCertificates = new ArrayList<>();
        for (ListenerCertificate certificate : listenerConfigService.getCertificates(ListenerCertificate.Type.CLIENT_CA)) {
            try {
                // The DTO id is set to the stored alias, which is the value
                // deleteClientCaCertificate later expects.
                caCertificates.add(certificateDtoFactory.create(certificateUtility.getX509Certificate(certificate.getCertificate())).setId(certificate.getAlias()));
            } catch (CertificateException | NoSuchProviderException | de.seldadex.xmlpipe.admintool.InstallCertException e) {
                log.error("Could not load client ca certificate with alias: {}. Error: {}", certificate.getAlias(), e.getMessage());
            }
        }
        return caCertificates;
    }

    /**
     * Parses the text, derives the alias with buildAliasForCA, and stores the DER bytes from
     * getEncoded under that alias. This method does no existence lookup, so what happens on a
     * repeated upload depends on installClientCaCertificate.
     */
    public String installClientCaCertificates(final String certificate) throws ListenerConfigException, de.seldadex.xmlpipe.admintool.InstallCertException, CertificateException, NoSuchProviderException {
        try {
            final X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
            final String certificateId = certificateUtility.buildAliasForCA(x509Certificate);
            listenerConfigService.installClientCaCertificate(x509Certificate.getEncoded(), certificateId);
            return certificateId;
        } catch (GeneralSecurityException | de.seldadex.xmlpipe.admintool.InstallCertException e) {
            log.error("Unable to import client ca certificate.", e);
            throw e;
        }
    }

    /**
     * An alias counts as present when the lookup for type CLIENT_CA returns a non-null entry.
     */
    private boolean certificateAlreadyExists(final String certificateAlias) {
        return listenerConfigService.getCertificate(ListenerCertificate.Type.CLIENT_CA, certificateAlias) != null;
    }

    public void deleteClientCaCertificate(String certificateId) throws ListenerConfigException {
        // Checking existence first means an unknown id always surfaces as
        // ResourceNotFoundException, whatever deleteCertificate would do with a missing alias.
        if (!certificateAlreadyExists(certificateId)) {
            throw new ResourceNotFoundException(String.format("Listener client CA does not exist. [id=%s]", certificateId));
        }
        listenerConfigService.deleteCertificate(ListenerCertificate.Type.CLIENT_CA, certificateId);
    }
}
