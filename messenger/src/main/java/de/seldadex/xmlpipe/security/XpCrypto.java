/*
 * Adapts the cached certificate data to the WSS4J Crypto contract used for message signing and
 * encryption. Certificate lookups by issuer/serial, alias or SKI bytes are delegated to
 * CertificateProvider and return null when nothing matches. Private keys are found through the
 * alias built by CertificateUtility. Trust verification checks validity at the reference date
 * supplied by ReferenceDateTask, then accepts either a signature by a keystore CA or an exact
 * match with a registered certificate. Subclasses only choose the error code thrown when a private
 * key is missing.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.wss4j.common.crypto.CryptoBase;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XpCrypto extends CryptoBase {

    private static final Logger _log = LoggerFactory.getLogger("Messenger.XpCrypto");

    /**
     * Source of every certificate and key lookup; its maps must be built before lookups can
     * succeed.
     */
    private final CertificateProvider certificateProvider;

    private final CertificateUtility _certificateUtility;

    /**
     * Supplies the date used for validity checks instead of the current time.
     */
    private final ReferenceDateTask referenceDateTask;

    protected XpCrypto(final CertificateProvider certificateProvider,
            final CertificateUtility certificateUtility,
            final ReferenceDateTask p_referenceDateTask) {
        this.certificateProvider = certificateProvider;
        _certificateUtility = certificateUtility;
        referenceDateTask = p_referenceDateTask;
    }

    /**
     * Chosen by each subclass and used only for the missing-private-key exception.
     */
    abstract WSSecurityException.ErrorCode getErrorCode();

    @Override
    public X509Certificate[] getX509Certificates(final CryptoType cryptoType) {
        // Each branch either returns a cached chain or breaks out to the final null; lookup
        // failures are logged, never thrown.
        switch (cryptoType.getType()) {

            case ISSUER_SERIAL: {
                final String issuer = cryptoType.getIssuer();
                final BigInteger serial = cryptoType.getSerial();
                // A missing issuer or serial returns null without a lookup.
                if (issuer == null || serial == null) {
                    _log.warn("noCertsFound: issuer or serial is null");
                    break;
                }

                try {
                    final X509Certificate[] certs = this.certificateProvider.find(issuer, serial);
                    if (certs == null) {
                        final String msg = _certificateUtility.serialNr2String(serial) + " (" + serial
                                + ") , Issuer: " + issuer;
                        _log.warn("Could not find certificate serial: {}", msg);
                        break;
                    }
                    else {
                        return certs;
                    }
                }
                catch (final RuntimeException e) {
                    _log.warn("Issuer: {} or serial: {} is broken", issuer, serial, e);
                }
                break;
            }

            case ALIAS: {
                final String alias = cryptoType.getAlias();

                try {
                    final X509Certificate[] certs = this.certificateProvider.find(alias);
                    if (certs == null) {
                        _log.warn("Could not find certificate for alias '{}'.", alias);
                        break;
                    }
                    else {
                        return certs;
                    }
                }
                catch (final RuntimeException e) {
                    _log.warn("Alias: {} is broken", alias, e);

                }
                break;
            }
            case SKI_BYTES: {

                final byte[] skiBytes = cryptoType.getBytes();

                try {
                    final X509Certificate[] certs = this.certificateProvider.find(skiBytes);
                    if (certs == null) {
                        // Only for the log message: the request's alias is shown when present,
                        // otherwise a fixed placeholder.
                        String newAlias = "no alias found.";
                        if (StringUtils.isNotBlank(cryptoType.getAlias())) {
                            newAlias = cryptoType.getAlias();
                        }
                        _log.warn("noSKIHandling: SKI bytes is null, Alias: {}",newAlias);
                        break;
                    }
                    else {
                        return certs;
                    }
                }
                catch (final RuntimeException e) {
                    _log.warn("SkiBytes: {} is broken", skiBytes, e);
                }
                break;
            }
            default:
                // Any other reference type, such as a thumbprint or endpoint reference, falls
                // through to null.
                _log.warn("unsupportedKeyInfo");


        }
        return null;
    }

    @Override
    public String getX509Identifier(final X509Certificate certificate) throws WSSecurityException {
        return _certificateUtility.buildAlias(certificate);
    }


    @Override
    public PrivateKey getPrivateKey(final X509Certificate certificate,
            final CallbackHandler callbackHandler) throws WSSecurityException {
        // The callback handler is not consulted; the key is found only through the certificate's
        // alias.
        return getPrivateKey(getX509Identifier(certificate), null);
    }

    @Override
    public PrivateKey getPrivateKey(final String identifier, final String password)
            throws WSSecurityException {
        // The issuer and serial parsed from the alias are used only to build the error message
        // below.
        String[] isuerAndSerial = _certificateUtility.getIssuerAndSerialForAlias(identifier);
        String issuer = isuerAndSerial[0];
        String serial = isuerAndSerial[1];
        // The key is returned only when both a chain and a private key are cached under this
        // alias, which holds just for local partners.
        final X509Certificate[] x509Certificate = certificateProvider.find(identifier);
        if (x509Certificate != null) {
            PrivateKey privateKey = this.certificateProvider.findPrivateKey(identifier);
            if (privateKey != null) {
                return privateKey;
            }
        }

        // The serial is parsed back from its text form into a BigInteger for display.
        final String errorMsg =
                "No private key found for certificate serial: " + _certificateUtility
                        .serialNr2String(new BigInteger(serial)) + " (" + serial + ") , Issuer: "
                        + issuer + ".";

        throw new XpWSSecurityException(errorMsg, this.getErrorCode(), "noPrivateKey",
                new String[]{identifier});
    }

    /**
     * Only the first certificate of the given chain is checked; it must pass validity, then CA
     * signature or explicit registration, then the name constraints.
     */
    @Override
    public void verifyTrust(final X509Certificate[] certs, final boolean enableRevocation,
            final Collection<Pattern> subjectCertConstraints,
            final Collection<Pattern> issuerCertConstraints) throws WSSecurityException {
        // Set only when a keystore CA verifies the leaf's signature.
        AtomicBoolean trusted = new AtomicBoolean(false);
        try {
            // Checking against the reference date means a certificate is judged as of that date;
            // for example, one that expired yesterday still passes when the reference date is last
            // week.
            certs[0].checkValidity(referenceDateTask.getReferenceDate());
        }
        catch (final CertificateExpiredException | CertificateNotYetValidException e) {
            final String issuer = getIssuer(certs[0]);
            final BigInteger serial = certs[0].getSerialNumber();
            final String identifier = this.getX509Identifier(certs[0]);

            final String errorMsg =
                    "Certificate is Expired or not yet Valid: " + _certificateUtility.serialNr2String(serial)
                            + " (" + serial + ") , Issuer: " + issuer + "'.";
            throw new XpWSSecurityException(errorMsg, WSSecurityException.ErrorCode.FAILURE, "noSigCryptoFile",
                    new String[]{identifier});
        }

        try {
            // Picks the first keystore CA whose subject equals the leaf's issuer; another CA with
            // the same subject is not tried.
            final Optional<X509Certificate> issuer = Arrays.stream(certificateProvider.getAllCaCertificates())
                    .filter(c -> c.getSubjectX500Principal().equals(certs[0].getIssuerX500Principal()))
                    .findFirst();
            if (issuer.isPresent()) {
                try {
                    // If verification throws, trusted stays false and the explicit lookup below
                    // decides the outcome.
                    certs[0].verify(issuer.get().getPublicKey());
                    trusted.set(true);
                }
                catch (GeneralSecurityException e) {
                    // catch and do nothing
                }
            }
        }
        catch (KeyStoreException e) {
            // Failing to read the CA certificates rejects the certificate instead of falling back
            // to the explicit check.
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Could not get all CA certificates");
        }

        if (!trusted.get()) {
            // check certificate explicitly
            final String issuer = getIssuer(certs[0]);
            final BigInteger serial = certs[0].getSerialNumber();
            final String identifier = this.getX509Identifier(certs[0]);
            // The certificate is accepted only if the chain cached under its own alias contains an
            // equal certificate, so a forged certificate that maps to a known alias still fails.
            final X509Certificate[] x509Certificate = certificateProvider.find(identifier);

            if (x509Certificate == null || Arrays.stream(x509Certificate).noneMatch(certs[0]::equals)) {
                final String errorMsg = "Not known certificate serial: " + _certificateUtility
                        .serialNr2String(serial) + " (" + serial + ") , Issuer: " + issuer + "'.";
                throw new XpWSSecurityException(errorMsg, WSSecurityException.ErrorCode.FAILURE, "noSigCryptoFile",
                        new String[]{identifier});
            }
        }

        // A trusted certificate must also match the subject and issuer constraints, where any are given.
        if (!matchesName(certs[0].getSubjectX500Principal().getName(), subjectCertConstraints)
                || !matchesName(certs[0].getIssuerX500Principal().getName(), issuerCertConstraints)) {
            final String errorMsg = "Certificate does not match the subject or issuer constraints: "
                    + certs[0].getSubjectX500Principal().getName();
            throw new XpWSSecurityException(errorMsg, WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, "noSigCryptoFile",
                    new String[]{this.getX509Identifier(certs[0])});
        }
    }


    /**
     * Private key lookup by public key is not supported and always throws.
     */
    @Override
    public PrivateKey getPrivateKey(final PublicKey publicKey, final CallbackHandler callbackHandler)
            throws WSSecurityException {
        throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE,
                "method org.apache.wss4j.common.crypto.Crypto#getPrivateKey(java.security.PublicKey, "
                        + "javax.security.auth.callback.CallbackHandler) is not implemented");
    }

    /**
     * Trust checks on a bare public key always throw.
     */
    @Override
    public void verifyTrust(final PublicKey publicKey) throws WSSecurityException {
        throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE,
                "method org.apache.wss4j.common.crypto.Crypto#verifyTrust(java.security.PublicKey) is not implemented");
    }

    /**
     * Issuer distinguished name in the JDK's default RFC 2253 string form.
     */
    private String getIssuer(final X509Certificate certificate) {
        return certificate.getIssuerX500Principal().getName();
    }
}
