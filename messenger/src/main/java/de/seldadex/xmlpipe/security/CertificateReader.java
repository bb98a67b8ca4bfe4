package de.seldadex.xmlpipe.security;

import de.seldadex.common.encoding.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Helper class for reading X509 certificates from PEM files.
 */
public class CertificateReader {

  /**
   * 365 days in milliseconds (365 × 86 400 000). Leap days are not counted.
   */
  private static final long ONE_YEAR = 31536000000L;
  /**
   * X.509 general-name tags as returned by getSubjectAlternativeNames: 1 rfc822Name, 2 dNSName, 7
   * iPAddress.
   */
  private static final int SAN_TYPE_MAIL_ADDRESS = 1;
  private static final int SAN_TYPE_DNS = 2;
  private static final int SAN_TYPE_IP = 7;

  private static SecureRandom _random;
  private static final String SHA_256_WITH_RSA = "SHA256WithRSA";
  private static final String SHA_256_WITH_ECDSA = "SHA256withECDSA";

  public CertificateReader() {
    // Each new instance replaces the static generator that all instances share. Drawing one value
    // seeds it now rather than during the first key generation.
    _random = new SecureRandom();
    _random.nextInt();
  }

  /**
   * Reads the commonName attribute from the certificate's subject.
   *
   * @param cert the certificate
   * @return the commonName attribute
   * @throws CertificateException if the attribute is not found
   */
  public final String retrieveCN(final X509Certificate cert) throws CertificateException {
    return retrieveCertificateAttribute("cn", cert);
  }

  /**
   * Reads subjectAltName from the certificate's SAN.
   *
   * @param certificate the certificate
   * @param type        the type of subjectAltName to read
   * @return list of found attributes
   */
  private List<String> getSubjectAltNames(final X509Certificate certificate, final int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (List<?> subjectAltName : subjectAltNames) {
        // Each entry is [Integer tag, value]. For the tags read here the value is a String, so the
        // casts below hold.
        if (subjectAltName != null && subjectAltName.size() >= 2) {
          Integer altNameType = (Integer) subjectAltName.get(0);
          if (altNameType != null && altNameType == type) {
            String altName = (String) subjectAltName.get(1);
            if (altName != null) {
              result.add(altName);
            }
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      // An unparsable SAN extension gives an empty list, the same as a missing one.
      return Collections.emptyList();
    }
  }

  /**
   * Reads the email attribute from the certificate's subject.
   *
   * @param cert the certificate
   * @return the email attribute
   * @throws CertificateException if the email attribute is not found
   */
  public final String retrieveEmail(final X509Certificate cert) throws CertificateException {
    try {
      // Tries the short "e" key first, then "emailaddress". If both are absent, the second
      // lookup's exception is the one thrown.
      return retrieveCertificateAttribute("e", cert);
    } catch (CertificateException e) {
      return retrieveCertificateAttribute("emailaddress", cert);
    }
  }

  /**
   * Reads the email addresses from the certificate's SAN.
   *
   * @param cert the certificate
   * @return the email addresses, empty if none are found
   */
  public final List<String> retrieveSAN_Emails(final X509Certificate cert) {
    return getSubjectAltNames(cert, SAN_TYPE_MAIL_ADDRESS);
  }


  /**
   * Reads the requested certificate attribute.
   *
   * @param attribute cn, e, o, etc.
   * @param cert      loaded certificate
   * @return the attribute value of the certificate
   * @throws CertificateException if the attribute value is not found
   */
  private final String retrieveCertificateAttribute(final String attribute, final X509Certificate cert) throws CertificateException {

    String subjectDN = cert.getSubjectDN().getName();

    // Matching is case-insensitive. For "CN=Test, O=Org" and "cn", from becomes 3 and to becomes
    // 7, which returns "Test".
    String lowerDN = subjectDN.toLowerCase();
    int from = lowerDN.indexOf(attribute + "=");
    while (from > 0 && ",+ ".indexOf(lowerDN.charAt(from - 1)) == -1) {
      from = lowerDN.indexOf(attribute + "=", from + 1);
    }

    if (from == -1) {
      throw new CertificateException("Certificate attribute '" + attribute + "' not found in certificate.");
    }

    from += (attribute + "=").length();
    int to = subjectDN.toLowerCase().indexOf(",", from);

    if (to == -1) {
      // The attribute is last in the DN with nothing after "=". An empty value followed by a comma
      // instead returns "".
      if (from == subjectDN.length()) {
        throw new CertificateException("Certificate attribute '" + attribute + "' is empty.");
      }

      to = subjectDN.length();
    }

    return subjectDN.substring(from, to).trim();
  }

  /**
   * Reads the certificate from the specified PEM file.
   *
   * @param filename the file to read
   * @return the X509Certificate
   * @throws java.io.IOException              if the file cannot be read
   * @throws java.security.cert.CertificateException   if no valid X509 format
   * @throws java.security.NoSuchProviderException if the provider is not found in your environment
   */
  public final X509Certificate readCertificateFromFile(final String filename) throws IOException, CertificateException, NoSuchProviderException {
    try (InputStream in = new BufferedInputStream(Files.newInputStream(new File(filename).toPath()))) {
      return readCertificateFromInputStream(in);
    }
  }

  /**
   * Reads the certificate from the specified input stream.
   *
   * @param inputStream the input stream from which to read the certificate
   * @return the X509Certificate
   * @throws java.security.cert.CertificateException   if no valid X509 format
   * @throws java.security.NoSuchProviderException if the provider is not found in your environment
   */
  private X509Certificate readCertificateFromInputStream(final InputStream inputStream) throws CertificateException, NoSuchProviderException {
    // Always uses the "BC" provider. If it is not registered, NoSuchProviderException is thrown.
    CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
    return (X509Certificate) factory.generateCertificate(inputStream);
  }

  /**
   * Generates a key pair based on the specified parameters.
   *
   * @param algorithm the crypto algroithm
   * @param keySize   the size of the key
   * @return the key pair
   * @throws java.security.GeneralSecurityException if the key algorithm is not found or the provider is not available
   */
  public KeyPair generateKeyPair(final String algorithm, final Integer keySize) throws GeneralSecurityException {
    // Only the exact string "RSA" selects RSA, and keySize is used only there. Ed25519 and Ed448
    // match in any case. Any other name is treated as a curve id.
    if (algorithm.equals("RSA")) {
      return generateRSAKeyPair(algorithm, keySize);
    }

    if (isEdDsaAlgorithm(algorithm)) {
      return generateEdDsaKeyPair(algorithm);
    }

    return generateECKeypair(algorithm);
  }

  private String getAlgorithm(PrivateKey privateKey) {
    // EdDSA keys sign with their curve name, for example "Ed25519", because no separate digest is
    // chosen.
    if (privateKey instanceof EdECPrivateKey edECPrivateKey) {
      return edECPrivateKey.getParams().getName();
    }
    if (isEdDsaAlgorithm(privateKey.getAlgorithm())) {
      return privateKey.getAlgorithm(); // Ed25519 / Ed448 direct instead of EdDSA
    }
    if (privateKey instanceof ECPrivateKey) {
      return SHA_256_WITH_ECDSA;
    }
    if (privateKey instanceof RSAPrivateKey) {
      return SHA_256_WITH_RSA;
    }
    throw new IllegalArgumentException("Private Key type is not supported.");
  }

  private static boolean isEdDsaAlgorithm(final String algorithm) {
    return "Ed25519".equalsIgnoreCase(algorithm) || "Ed448".equalsIgnoreCase(algorithm);
  }

  private KeyPair generateEdDsaKeyPair(final String algorithm) throws GeneralSecurityException {
    return KeyPairGenerator.getInstance(algorithm).generateKeyPair();
  }

  /**
   * Creates a RSA key pair.
   *
   * @param algorithm the crypto algorithm (e.g. RSA)
   * @param keySize   the requested key size
   * @return the key pair
   * @throws java.security.GeneralSecurityException if the algorithm is not available
   */
  private KeyPair generateRSAKeyPair(String algorithm, Integer keySize) throws GeneralSecurityException {

    final KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, "BC");

    synchronized (kpg) {
      kpg.initialize(keySize, _random);
    }

    return kpg.generateKeyPair();
  }

  /**
   * Creates an elliptic curve key pair.
   *
   * @param curveId the elliptic curve identifier (e.g. secp256r1)
   * @return the key pair
   * @throws java.security.GeneralSecurityException if the elliptic curve identifier is unkown or not supported
   */
  private KeyPair generateECKeypair(String curveId) throws GeneralSecurityException {

    final ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveId);
    final KeyPairGenerator kpGen = KeyPairGenerator.getInstance("ECDSA", "BC");

    synchronized (kpGen) {
      kpGen.initialize(spec, _random);
    }

    return kpGen.generateKeyPair();
  }

  /**
   * Encodes the certificate to BASE64 and prepends & appends the necessary header/footer.
   *
   * @param certificate the certificate to encode
   * @return the base64 encoded string representing the certificate with appropriate header/footer
   * @throws java.security.cert.CertificateEncodingException if an error occurs while encoding the certificate in DER format.
   */
  public final String certificateBase64Encoded(final X509Certificate certificate) throws CertificateEncodingException {
    return certificateBase64Encoded(certificate.getEncoded());
  }

  /**
   * Encodes the text (binary data) with BASE64.
   *
   * @param encodedCert the data to encode
   * @return the BASE64 encoded data enclosed by certificate header/footer
   */
  public static final String certificateBase64Encoded(final byte[] encodedCert) {
    StringBuilder sb = new StringBuilder();
    // Lines of 64 characters, as PEM uses, wrapped between the BEGIN and END CERTIFICATE lines.
    String base64EncodedCert = Base64Encoder.encode(encodedCert, 64);
    String HEADER = "-----BEGIN CERTIFICATE-----\n";
    String FOOTER = "\n-----END CERTIFICATE-----\n";
    sb.append(HEADER);
    sb.append(base64EncodedCert);
    sb.append(FOOTER);

    return sb.toString();
  }

  /**
   * Creates an X.509 certificate with the provided information
   *
   * @param subject containing filled in valid details
   * @param publicKey the public key of the certificate subject
   * @param issuer containing filled in valid issuer details
   * @param privateKey the private key of the issuer (if self signed same as subject's private key)
   * @return the created certificate, valid for one year
   *
   * @throws GeneralSecurityException security errors
   * @throws OperatorCreationException creating a signer failed
   */
  public final X509Certificate createCertificate(final X500Name subject, final PublicKey publicKey,
                                                 final X500Name issuer, final PrivateKey privateKey) throws GeneralSecurityException, OperatorCreationException {
    final Date notBefore = new Date();
    // notAfter is notBefore plus ONE_YEAR, that is 365 days later to the millisecond.
    final Date notAfter = new Date(notBefore.getTime() + ONE_YEAR);

    // The serial number is the creation time in milliseconds, so it differs only between calls
    // made in different milliseconds.
    final X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
      issuer, // the issuer
      BigInteger.valueOf(System.currentTimeMillis()), // the certificate serial number
      notBefore, // the date before which the certificate is not valid
      notAfter, // the date after which the certificate is not valid
      subject, // the subject of the new certificate
      publicKey); // the public key of the new certificate

    // The signature algorithm follows the issuer's private key type, not the subject's public key.
    final ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(privateKey)).setProvider("BC").build(privateKey);

    return new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateBuilder.build(signer));
  }

}
