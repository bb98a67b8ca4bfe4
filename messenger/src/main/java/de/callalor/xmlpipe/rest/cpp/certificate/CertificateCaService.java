/*
 * Reads, imports and deletes CA certificates in the keystore held by KeystoreBean. Each
 * certificate is converted to a CertificateDto whose id is the keystore key it was found under.
 * The keystore is fetched from the bean on every call and not kept in a field. A CA counts as
 * present exactly when getCA returns non-null for its key.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class CertificateCaService {
    private static final Logger log = LogManager.getLogger("Messenger." + CertificateCaService.class.getName());

    private final KeystoreBean keystoreBean;
    private final CertificateDtoFactory certificateDtoFactory;
    private final CertificateUtility certificateUtility;

    public CertificateCaService(final KeystoreBean keystoreBean, final CertificateDtoFactory certificateDtoFactory, final CertificateUtility certificateUtility) {
        this.keystoreBean = keystoreBean;
        this.certificateDtoFactory = certificateDtoFactory;
        this.certificateUtility = certificateUtility;
    }

    public List<CertificateDto> getAllCaCertificates() throws KeyStoreException {
        final List<CertificateDto> certificateDtoList = new ArrayList<>();
        final CallalorKeystore keystore = keystoreBean.getKeystore();
        // Each id is resolved with getCA, and the list keeps the enumeration's order.
        final Enumeration<String> ids = keystore.caCertificateIds();
        while (ids.hasMoreElements()) {
            final String id = ids.nextElement();
            final X509Certificate caCertificate = keystore.getCA(id);
            final CertificateDto certificateDto = certificateDtoFactory.create(caCertificate);
            // The id comes from the keystore key, not from any field of the certificate.
            certificateDto.setId(id);
            certificateDtoList.add(certificateDto);
        }
        return certificateDtoList;
    }

    public Optional<CertificateDto> getCertificate(final String certificateId) throws KeyStoreException {
        // A null from getCA means no CA is stored under that id, which maps to an empty Optional.
        X509Certificate certificate = keystoreBean.getKeystore().getCA(certificateId);
        if (certificate == null) {
            return Optional.empty();
        }
        CertificateDto certificateDto = certificateDtoFactory.create(certificate);
        certificateDto.setId(certificateId);
        return Optional.of(certificateDto);
    }

    /**
     * The certificate text is parsed by CertificateUtility. The alias is derived from the parsed
     * certificate, so importing the same CA twice replaces the first entry. The returned id is
     * whatever addNewCA reports.
     */
    public String importCaCertificate(final String certificate) throws GeneralSecurityException, InstallCertException {
        try {
            CallalorKeystore keystore = keystoreBean.getKeystore();
            X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
            String certificateAlias = keystore.buildAliasForCA(x509Certificate);
            // Any entry already stored under the same alias is removed before adding, so the
            // import overwrites it.
            if (certificateAlreadyExists(certificateAlias)) {
                keystore.deleteCA(certificateAlias);
            }
            return keystore.addNewCA(x509Certificate);
        } catch (GeneralSecurityException | InstallCertException e) {
            log.error("Unable to import ca certificate.", e);
            throw e;
        }
    }

    public void deleteCaCertificate(final String certificateId) throws KeyStoreException {
        final CallalorKeystore keystore = keystoreBean.getKeystore();
        // An unknown id throws the unchecked ResourceNotFoundException and deletes nothing.
        if (!certificateAlreadyExists(certificateId)) {
            throw new ResourceNotFoundException(String.format("CA does not exist. [id=%s]", certificateId));
        }
        keystore.deleteCA(certificateId);
    }

    /**
     * Takes either an alias or an id, since both are the keys that getCA looks up.
     */
    private boolean certificateAlreadyExists(final String id) throws KeyStoreException {
        return keystoreBean.getKeystore().getCA(id) != null;
    }

}
