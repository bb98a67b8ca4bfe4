/*
 * Serves WSS4J certificate and private-key lookups from in-memory caches that are filled only in
 * the constructors. One constructor caches signing chains with their private keys. The other
 * caches plain certificates, with chains taken from the keystore. `getX509Certificates` reads
 * those caches by issuer and serial, alias or SKI bytes, and `getPrivateKey` resolves keys by
 * alias. `verifyTrust` first checks the leaf's validity against a reference date. It then accepts
 * the leaf through a keystore CA signature or an exact cached match, and finally applies the name
 * constraints. Subclasses choose the error code used when a certificate is unknown.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.crypto.CryptoBase;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;

public abstract class PartnerCrypto extends CryptoBase {

  private static final Logger LOGGER =
      LogManager.getLogger("Messenger." + PartnerCrypto.class.getSimpleName());

  /**
   * Keyed by the alias from `certificateUtility.buildAlias`, the same string `getX509Identifier`
   * returns, so alias lookups and trust checks hit the same entries.
   */
  private final Map<String, X509Certificate[]> certificateIdentifiers = new HashMap<>();
  /**
   * `ByteBuffer` keys compare and hash by content, whereas a raw `byte[]` key would match only the
   * identical array instance.
   */
  private final Map<ByteBuffer, X509Certificate[]> skiBytesMap = new HashMap<>();
  private final Map<IssuerAndSerial, X509Certificate[]> issuerAndSerial = new HashMap<>();
  /**
   * Filled only by the `SignCertInfo` constructor, so an instance built from a plain certificate
   * list has no private keys and `getPrivateKey` always throws for it.
   */
  private final Map<String, PrivateKey> privateKeys = new HashMap<>();

  private final CertificateUtility certificateUtility;
  private final KeystoreBean keystoreBean;
  private final ReferenceDateTask referenceDateTask;

  /**
   * Only stores the collaborators; both caching constructors delegate here before filling the
   * maps.
   */
  private PartnerCrypto(
      final CertificateUtility certificateUtility,
      final KeystoreBean keystoreBean,
      final ReferenceDateTask referenceDateTask) {
    super();
    this.certificateUtility = certificateUtility;
    this.keystoreBean = keystoreBean;
    this.referenceDateTask = referenceDateTask;
  }

  PartnerCrypto(
      final CertificateUtility certificateUtility,
      final KeystoreBean keystoreBean,
      final List<SignCertInfo> signCertInfos,
      final ReferenceDateTask referenceDateTask) {
    this(certificateUtility, keystoreBean, referenceDateTask);

    // A `WSSecurityException` skips just one certificate. Any other exception reaches the outer
    // catch and stops caching for all remaining entries.
    try {
      for (SignCertInfo signCertInfo : signCertInfos) {
        final PrivateKey privateKey = signCertInfo.getPrivateKey();
        final X509Certificate[] chain = signCertInfo.getCertificateChain();
        // The first chain element is treated as the leaf that every cache key is derived from.
        final X509Certificate x509Certificate = chain[0];
        try {
          // Entries are added one after another, so if the SKI extraction throws, the alias and
          // issuer/serial entries for this certificate stay cached without an SKI entry.
          privateKeys.put(certificateUtility.buildAlias(x509Certificate), privateKey);
          certificateIdentifiers.put(certificateUtility.buildAlias(x509Certificate), chain);
          issuerAndSerial.put(new IssuerAndSerial(x509Certificate), chain);
          final byte[] skiBytes = certificateUtility.getSKIBytesFromCert(x509Certificate);
          skiBytesMap.put(ByteBuffer.wrap(skiBytes), chain);
        } catch (WSSecurityException e) {
          LOGGER.warn(
              "Could not build caching id for certificate '{}': {}",
              x509Certificate.getSubjectX500Principal().getName(),
              e.toString());
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not rebuild certificate cache.", e);
    }
  }

  PartnerCrypto(
      final List<X509Certificate> certificates,
      final CertificateUtility certificateUtility,
      final KeystoreBean keystoreBean,
      final ReferenceDateTask referenceDateTask) {
    this(certificateUtility, keystoreBean, referenceDateTask);
    try {
      for (X509Certificate x509Certificate : certificates) {
        X509Certificate[] x509CertificateChain;
        try {
          // If the keystore cannot build a chain, the certificate is cached as a one-element chain
          // so lookups still find it.
          x509CertificateChain = keystoreBean.getKeystore().getCertificateChain(x509Certificate);
        } catch (CertificateException e) {
          LOGGER.trace(
              "could not create certificate chain for {}",
              x509Certificate.getSubjectX500Principal().getName());
          x509CertificateChain = new X509Certificate[] {x509Certificate};
        }
        try {
          certificateIdentifiers.put(
              certificateUtility.buildAlias(x509Certificate), x509CertificateChain);
          issuerAndSerial.put(new IssuerAndSerial(x509Certificate), x509CertificateChain);
          final byte[] skiBytes = certificateUtility.getSKIBytesFromCert(x509Certificate);
          skiBytesMap.put(ByteBuffer.wrap(skiBytes), x509CertificateChain);

        } catch (WSSecurityException e) {
          LOGGER.warn(
              "Could not build caching id for certificate '{}': {}",
              x509Certificate.getSubjectX500Principal().getName(),
              e.toString());
        }
      }
    } catch (Exception e) {
      LOGGER.error("Could not rebuild certificate cache.", e);
    }
  }

  @Override
  @SuppressWarnings("PlaceholderCountMatchesArgumentCount")
  public X509Certificate[] getX509Certificates(final CryptoType cryptoType)
      throws WSSecurityException {
    // Each case logs and breaks out of the switch on a miss or a runtime error, so the method
    // returns null rather than throwing.
    switch (cryptoType.getType()) {
      case ISSUER_SERIAL -> {
        final String issuer = cryptoType.getIssuer();
        final BigInteger serial = cryptoType.getSerial();
        if (issuer == null || serial == null) {
          LOGGER.warn("noCertsFound: issuer or serial is null");
          break;
        }
        try {
          final X509Certificate[] x509CertificateChain =
              issuerAndSerial.get(new IssuerAndSerial(issuer, serial));
          if (x509CertificateChain == null) {
            // The message shows the serial both in the utility's string form and in decimal,
            // followed by the issuer.
            final String certificateAlias = certificateUtility.serialNr2String(serial) + " (" + serial + ")"
                    + " , Issuer: " + issuer;
            LOGGER.warn("Could not find certificate serial: {}", certificateAlias);
            break;
          }
          return x509CertificateChain;
        } catch (RuntimeException e) {
          LOGGER.warn("Issuer: {} or serial: {} is broken", issuer, serial, e);
          break;
        }
      }
      case ALIAS -> {
        final String alias = cryptoType.getAlias();
        try {
          final X509Certificate[] x509CertificateChain = certificateIdentifiers.get(alias);
          if (x509CertificateChain == null) {
            LOGGER.warn("Could not find certificate for alias '{}'.", alias);
            break;
          }
          return x509CertificateChain;
        } catch (RuntimeException e) {
          LOGGER.warn("Alias: {} is broken", alias, e);
          break;
        }
      }
      case SKI_BYTES -> {
        final byte[] skiBytes = cryptoType.getBytes();
        try {
          final X509Certificate[] x509CertificateChain = skiBytesMap.get(ByteBuffer.wrap(skiBytes));
          if (x509CertificateChain == null) {
            // The alias from the request is logged only when it is non-blank; otherwise a fixed
            // placeholder is logged.
            String newAlias = "no alias found.";
            if (StringUtils.isNotBlank(cryptoType.getAlias())) {
              newAlias = cryptoType.getAlias();
            }
            LOGGER.warn("noSKIHandling: SKI bytes is null, Alias: {}", newAlias);
            break;
          }
          return x509CertificateChain;
        } catch (RuntimeException e) {
          LOGGER.warn("SkiBytes: {} is broken", skiBytes, e);
          break;
        }
      }
      default ->
          LOGGER.warn("unsupportedKeyInfo");
    }
    return null;
  }

  @Override
  public String getX509Identifier(final X509Certificate cert) throws WSSecurityException {
    return certificateUtility.buildAlias(cert);
  }

  @Override
  public PrivateKey getPrivateKey(
      final X509Certificate certificate, final CallbackHandler callbackHandler)
      throws WSSecurityException {
    // The callback handler is ignored, and lookup by identifier does not use a password, so null
    // is passed.
    return getPrivateKey(getX509Identifier(certificate), null);
  }

  @Override
  public PrivateKey getPrivateKey(PublicKey publicKey, CallbackHandler callbackHandler)
      throws WSSecurityException {
    // Lookup by public key is not supported; any caller using this path gets a failure.
    throw new WSSecurityException(
        WSSecurityException.ErrorCode.FAILURE,
        "method org.apache.wss4j.common.crypto.Crypto#getPrivateKey(java.security.PublicKey, javax.security.auth.callback.CallbackHandler) is not implemented");
  }

  @Override
  public PrivateKey getPrivateKey(final String identifier, final String password)
      throws WSSecurityException {
    // Issuer and serial are parsed from the alias only to build the error message; the lookup
    // itself uses the identifier string directly.
    final String[] issuerAndSerial = certificateUtility.getIssuerAndSerialForAlias(identifier);
    final String issuer = issuerAndSerial[0];
    final String serial = issuerAndSerial[1];
    final X509Certificate[] x509Certificate = certificateIdentifiers.get(identifier);
    // A key is returned only when both a chain and a key are cached under the identifier.
    if (x509Certificate != null) {
      final PrivateKey privateKey = privateKeys.get(identifier);
      if (privateKey != null) {
        return privateKey;
      }
    }
    @SuppressWarnings("HardcodedFileSeparator")
    final String errorMsg =
        "No private key found for certificate serial: "
            + certificateUtility.serialNr2String(new BigInteger(serial))
            + " ("
            + serial
            + ") , Issuer: "
            + issuer
            + ", Identifier: "
            + identifier
            + ".";
    // Thrown with `FAILED_SIGNATURE`, using the message key "empty" and the built text as the
    // argument.
    throw new XpWSSecurityException(
        WSSecurityException.ErrorCode.FAILED_SIGNATURE, "empty", new String[] {errorMsg});
  }

  /**
   * Validity is checked against the reference date rather than the current clock. The leaf is
   * trusted if a keystore CA whose subject equals the leaf's issuer verifies its signature.
   * Otherwise it is accepted only if it equals the certificate cached under its alias. A trusted
   * leaf must also match the subject and issuer constraints, where any are given.
   */
  @Override
  public void verifyTrust(final X509Certificate[] certs, final boolean enableRevocation, final Collection<Pattern> subjectCertConstraints, final Collection<Pattern> issuerCertConstraints)
      throws WSSecurityException {
    final AtomicBoolean trusted = new AtomicBoolean(false);
    try {
      // Only the leaf `certs[0]` is checked, and only against the reference date rather than the
      // current time.
      certs[0].checkValidity(referenceDateTask.getReferenceDate());
    } catch (CertificateExpiredException | CertificateNotYetValidException e) {
      @SuppressWarnings("HardcodedFileSeparator")
      final String issuer = getIssuer(certs[0]);
      final BigInteger serial = certs[0].getSerialNumber();
      final String identifier = getX509Identifier(certs[0]);
      final String errorMsg =
              "Certificate is Expired or not yet Valid: "
                      + certificateUtility.serialNr2String(serial)
                      + " ("
                      + serial
                      + ") , Issuer: "
                      + issuer
                      + ", Identifier: "
                      + identifier
                      + ".";
      throw new XpWSSecurityException(
              WSSecurityException.ErrorCode.FAILURE, "empty", new String[] {errorMsg});
    }
    try {
      // `findFirst` picks the first CA whose subject equals the leaf's issuer. If that CA's key
      // fails to verify, other CAs with the same subject are not tried.
      final Optional<X509Certificate> issuer = Arrays.stream(getAllCaCertificates()).filter(c -> c.getSubjectX500Principal().equals(
              certs[0].getIssuerX500Principal())
      ).findFirst();
      if (issuer.isPresent()) {
        try {
          certs[0].verify(issuer.get().getPublicKey());
          trusted.set(true);
        } catch (GeneralSecurityException ignore) {
          //just trying if certs[0] is signed by issuer
        }
      }
    } catch (KeyStoreException e) {
      // Failing to enumerate the CA certificates aborts verification instead of falling back to
      // the cache.
      throw new XpWSSecurityException(
              WSSecurityException.ErrorCode.FAILURE, "empty", new String[] {"Could not get all CA certificates"});
    }

    if (!trusted.get()) {
      @SuppressWarnings("HardcodedFileSeparator")
      final String issuer = getIssuer(certs[0]);
      final BigInteger serial = certs[0].getSerialNumber();
      final String identifier = getX509Identifier(certs[0]);
      final X509Certificate[] x509Certificate = certificateIdentifiers.get(identifier);
      // `X509Certificate.equals` compares encoded forms, so the presented leaf must be
      // byte-identical to the cached one, not merely share its alias.
      if (x509Certificate == null || !x509Certificate[0].equals(certs[0])) {
        final String errorMsg =
                "Not known certificate serial: "
                        + certificateUtility.serialNr2String(serial)
                        + " ("
                        + serial
                        + ") , Issuer: "
                        + issuer
                        + ", Identifier: "
                        + identifier
                        + ".";
        // The error code comes from the subclass, so each kind of crypto can report an unknown
        // certificate differently.
        throw new XpWSSecurityException(
                getErrorCode(), "empty", new String[] {errorMsg});
      }
    }
    // The constraint patterns are matched against RFC 2253 names, the format
    // `X500Principal.getName()` returns.
    if (!matchesName(certs[0].getSubjectX500Principal().getName(), subjectCertConstraints)
        || !matchesName(certs[0].getIssuerX500Principal().getName(), issuerCertConstraints)) {
      throw new XpWSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, "empty",
              new String[] {"Certificate does not match the subject or issuer constraints: " + certs[0].getSubjectX500Principal().getName()});
    }
  }

  /**
   * Supplies the error code for the unknown-certificate rejection in `verifyTrust`.
   */
  abstract WSSecurityException.ErrorCode getErrorCode();

  /**
   * Reads every CA from the keystore on each call, so CAs added to the keystore take effect
   * without rebuilding the caches.
   */
  private X509Certificate[] getAllCaCertificates() throws KeyStoreException {
    final List<X509Certificate> certificateList = new ArrayList<>();

    CallalorKeystore keystore = keystoreBean.getKeystore();
    final Enumeration<String> ids = keystore.caCertificateIds();
    while (ids.hasMoreElements()) {
      certificateList.add(keystore.getCA(ids.nextElement()));
    }

    return certificateList.toArray(new X509Certificate[0]);
  }

  private String getIssuer(X509Certificate certificate) {
    return certificate.getIssuerX500Principal().getName();
  }

  @Override
  public void verifyTrust(PublicKey publicKey) throws WSSecurityException {
    // Trust checks by bare public key are not supported and always fail.
    throw new WSSecurityException(
        WSSecurityException.ErrorCode.FAILURE,
        "org.apache.wss4j.common.crypto.Crypto.verifyTrust(java.security.PublicKey) is not implemented");
  }
}
