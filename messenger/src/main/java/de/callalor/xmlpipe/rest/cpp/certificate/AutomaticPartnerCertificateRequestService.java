/*
 * Requests a partner certificate from the partner registry, but only when automatic requests are
 * switched on in the messenger configuration. requestSignedCertificate reads the default
 * organization, password, key pair algorithm and request email from the configuration. It then
 * generates a key pair, builds a signing request with a fixed set of extensions, sends its PEM
 * text to the registry client and parses the PEM reply into an X.509 certificate. The certificate
 * goes through the keystore's check before the key pair, certificate and password are returned
 * together. Configuration read failures become RegistryException, and certificate or crypto
 * failures become InstallCertException.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.OperatorCreationException;

public class AutomaticPartnerCertificateRequestService {

    /**
     * Result of a successful request: the generated key pair, the certificate parsed from the
     * registry's reply, and the configured default certificate password, which is passed through
     * as is and not used in building the request.
     */
    public static final record SignedKeyPair(KeyPair keyPair, X509Certificate certificate, String password) {}

    /**
     * Country put into every request subject; it is not read from the configuration.
     */
    private static final String DEFAULT_COUNTRY = "DE";

    private final MessengerConfig messengerConfig;
    private final PartnerRegistryClient partnerRegistryClient;
    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateReader;
    private final MessengerActivation messengerActivation;
    private final KeystoreBean keystoreBean;

    public AutomaticPartnerCertificateRequestService(final MessengerConfig messengerConfig, final PartnerRegistryClient partnerRegistryClient,
            final CertificateUtility certificateUtility, final CertificateReader certificateReader,
            final MessengerActivation messengerActivation, final KeystoreBean keystoreBean) {
        this.messengerConfig = messengerConfig;
        this.partnerRegistryClient = partnerRegistryClient;
        this.certificateUtility = certificateUtility;
        this.certificateReader = certificateReader;
        this.messengerActivation = messengerActivation;
        this.keystoreBean = keystoreBean;
    }

    /**
     * Returns empty only when automatic requests are disabled; every other outcome is a present
     * result or an exception. The common name is used unchanged as the subject's CN.
     */
    public Optional<SignedKeyPair> requestSignedCertificate(final String commonName)
            throws RegistryException, GeneralSecurityException, InstallCertException, IOException {
        if (!isAutomaticCertificateRequestEnabled()) {
            return Optional.empty();
        }

        // All four settings are checked before any key is generated, so a missing setting fails
        // with code 33001 before any key pair or registry call is made; a whitespace-only value
        // counts as missing.
        try {
            final String organization = requireValue(messengerConfig.getCertificateDefaultOrganization(), "Certificate default organization is not set in General Settings.");
            final String password = requireValue(messengerConfig.getCertificateDefaultPassword(), "Certificate password is not set in General Settings.");
            final String keyPairAlgorithmStr = requireValue(messengerConfig.getCertificateDefaultKeyPairAlgorithm(), "Certificate key pair algorithm is not set in General Settings.");
            final String email = requireValue(messengerConfig.getCertificateRequestEmail(), "Certificate request email is not set.");
            final KeyPairAlgorithm keyPairAlgorithm = parseKeyPairAlgorithm(keyPairAlgorithmStr);

            // The enum constant supplies both the algorithm name and the key length for the
            // generator.
            final KeyPair keyPair = certificateReader.generateKeyPair(keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength());
            // Subject order is CN, O, C, EmailAddress; for common name "p1" and organization "ORG"
            // this gives CN=p1, O=ORG, C=DE followed by the request email.
            final X500Name subject = new X500NameBuilder(X500Name.getDefaultStyle())
                    .addRDN(BCStyle.CN, commonName)
                    .addRDN(BCStyle.O, organization)
                    .addRDN(BCStyle.C, DEFAULT_COUNTRY)
                    .addRDN(BCStyle.EmailAddress, email)
                    .build();
            // The request gets a temporary alias from the certificate utility and both halves of
            // the new key pair; only its PEM text is sent to the registry.
            final CertificateRequest csr =
                    new CertificateRequest(certificateUtility.generateTempAlias(), subject, buildExtensions(), keyPair.getPublic(), keyPair.getPrivate());
            final String certPem = partnerRegistryClient.requestCertificate(csr.getPEM());
            final X509Certificate x509Certificate = certificateUtility.getX509Certificate(certPem);

            // Any exception from this check propagates, with certificate exceptions mapped below,
            // so no result is returned for a certificate that fails it.
            keystoreBean.getKeystore().checkCertificate(x509Certificate);

            return Optional.of(new SignedKeyPair(keyPair, x509Certificate, password));
        } catch (final CertificateException | NoSuchProviderException | OperatorCreationException e) {
            throw new InstallCertException(32013, new String[] {e.getMessage()}, e.getMessage());
        } catch (final JAXBException e) {
            throw new RegistryException(-1, "Could not read certificate request settings.", e);
        }
    }

    /**
     * A null setting and a false setting both count as disabled, because only Boolean.TRUE passes
     * the equals check.
     */
    private boolean isAutomaticCertificateRequestEnabled() throws RegistryException {
        try {
            return Boolean.TRUE.equals(messengerConfig.getCertificateAutomaticRequest());
        } catch (final JAXBException e) {
            throw new RegistryException(-1, "Could not read automatic certificate request settings.", e);
        }
    }

    /**
     * Builds the OID-to-value map for the request extensions: the product version, a flag derived
     * from the license, and the fixed value "partner".
     */
    private Map<String, String> buildExtensions() {
        final Map<String, String> extensions = new HashMap<>(3);
        extensions.put("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION());

        // Starts as false, so any failure reading the license leaves it false and still produces
        // "true" below.
        boolean licensed = false;
        try {
            licensed = messengerActivation.getLicense().isFullVersion();
        } catch (final Exception ex) {
            // explicitly ignore license errors here
        }
        // A full-version license gives "false"; any other license, or a license error, gives
        // "true".
        extensions.put("1.3.6.1.4.1.14136.3.2", licensed ? "false" : "true");
        extensions.put("1.3.6.1.4.1.14136.3.3", "partner");
        return extensions;
    }

    /**
     * valueOf needs the exact constant name, so a difference in case or spacing is rejected as a
     * RegistryException naming the bad value. Null cannot reach here because requireValue runs
     * first.
     */
    private KeyPairAlgorithm parseKeyPairAlgorithm(final String keyPairAlgorithm) throws RegistryException {
        try {
            return KeyPairAlgorithm.valueOf(keyPairAlgorithm);
        } catch (final IllegalArgumentException ex) {
            throw new RegistryException(-1, "Certificate key pair algorithm is not valid: " + keyPairAlgorithm, ex);
        }
    }

    /**
     * Returns the value unchanged when it contains any non-whitespace character; null, empty or
     * whitespace-only input throws RegistryException 33001 with the given message.
     */
    private String requireValue(final String value, final String message) throws RegistryException {
        if (StringUtils.isBlank(value)) {
            throw new RegistryException(33001, message);
        }
        return value;
    }
}
