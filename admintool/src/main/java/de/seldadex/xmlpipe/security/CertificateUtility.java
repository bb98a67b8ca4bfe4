package de.seldadex.xmlpipe.security;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.wss4j.common.crypto.DERDecoder;
import org.apache.wss4j.common.crypto.X509SubjectPublicKeyInfo;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Static helpers plus instance methods around X.509 certificates, aliases, error texts and
 * PEM-encoded private keys. The PEM-encoding methods delegate to the wrapped Certificate.
 */
public class CertificateUtility {

  public static final String SKI_OID = "2.5.29.14";

  public static final String DEFAULT_USING_TEXT = "used certificate";

  private static final String ISSUER = "Issuer";

  private static final String SN = "SN";

  private static CertificateFactory certFactory = null;

  private final static String SERIAL_NR_SEPARATOR = ":";

  private static Comparator<X509Certificate> _certComparator = null;

  /**
   * Separator between Serial and Issuer in Alias
   */
  private final static String SEPARATOR = "_";

  private final Certificate _certificate;

  public CertificateUtility(Certificate certificate) {
    _certificate = certificate;
  }

  public Comparator<X509Certificate> getCertificateComparator() {
    if (_certComparator == null) {
      _certComparator = new Comparator<X509Certificate>() {
        @Override
        public int compare(X509Certificate cert1, X509Certificate cert2) {
          int result = 0;
          if (cert1.getSerialNumber().intValue() == cert2.getSerialNumber().intValue()) {
            result = 0;
          } else if (cert1.getSerialNumber().intValue() < cert2.getSerialNumber().intValue()) {
            result = -1;
          } else if (cert1.getSerialNumber().intValue() > cert2.getSerialNumber().intValue()) {
            result = 1;
          }
          return result;
        }
      };
    }
    return _certComparator;
  }

  /**
   * Create a base64 encoded string representation
   * from a given certificate. The base64 string will neither contain
   * a header nor a footer
   *
   * @param cert The certificate to transform.
   * @return The base64 encoded representation of the certificate
   */
  public String getBase64(X509Certificate cert) throws CertificateEncodingException {
    return getBase64(cert.getEncoded());
  }

  /**
   * Create a base64 encoded string representation
   * from a given byte array. The base64 string will neither contain
   * a header nor a footer
   *
   * @param encodedCert The certificate to transform.
   * @return The base64 encoded representation of the certificate
   */
  public String getBase64(byte[] encodedCert) {
    StringBuffer sb = new StringBuffer();
    String base64EncodedCert = Base64Encoder.encode(encodedCert, 0);
    sb.append(base64EncodedCert);
    return sb.toString();
  }

  /**
   * Gets the PEM or <i>"readable"</i> base64 encoded representation
   * of a given certificate. The generated certificate string
   * will contain headers and footers.
   *
   * @param cert The certificate to transform.
   * @return The string representation of this certificate.
   * @throws CertificateEncodingException Error encoding certificate.
   */
  public String getBase64WithHeaderFooter(X509Certificate cert)
      throws CertificateEncodingException {
    return _certificate.certificateBase64Encoded(cert);
  }

  /**
   * Gets the PEM or <i>"readable"</i> base64 encoded representation
   * of a given certificate. The generated certificate string
   * will contain headers and footers.
   *
   * @param encodedCert The certificate to transform.
   * @return The string representation of this certificate.
   */
  public String getBase64WithHeaderFooter(byte[] encodedCert) {
    return _certificate.certificateBase64Encoded(encodedCert);
  }

  /**
   * Creates a certificate from a given base64 String representation.
   *
   * @param base64
   * @return The certificate instance encoded in the string
   * @throws CertificateException
   * @throws NoSuchProviderException
   */
  public X509Certificate getX509Certificate(String base64) throws CertificateException,
      NoSuchProviderException, InstallCertException {
    base64 = Certificate.formatBASE64Cert(base64);
    return getX509Certificate(base64.getBytes());
  }

  /**
   * Creates a certificate from a given byte array.
   *
   * @param certAsBytes
   * @return The certificate instance encoded in the byte array
   * @throws CertificateException
   * @throws NoSuchProviderException
   */
  public X509Certificate getX509Certificate(byte[] certAsBytes) throws CertificateException,
      NoSuchProviderException, InstallCertException {
    CertificateFactory cf = getCertFactory();
    ByteArrayInputStream bais = new ByteArrayInputStream(certAsBytes);
    // an unrecognized format may yield null or a non-X509 result; both are reported as InstallCertException
    X509Certificate cert = null;
    try
    {
      cert = (X509Certificate) cf.generateCertificate(bais);
    } catch (IndexOutOfBoundsException e)
    {
      cert = null;
    } catch (ClassCastException e)
    {
      cert = null;
    }
    if (cert == null)
    {
      throw new InstallCertException(32001, "Certificate format not recognized");
    }
    return cert;
  }

  /**
   * Creates a certificate factory object.
   *
   * @throws CertificateException Error creating certificate factory.
   */
  public CertificateFactory getCertFactory()
      throws CertificateException, NoSuchProviderException {
    if (certFactory == null) {
      certFactory = CertificateFactory.getInstance("X.509", "BC");
    }
    return certFactory;
  }

  /**
   * Transforms a serial number to a string of its hexadecimal byte values
   * separated by the given separator.
   *
   * @param serialNr The decimal serial number.
   * @return The serial number as string.
   */
  public String serialNr2String(BigInteger serialNr, String separator) {
    String serialNrHex = serialNr.toString(16).toUpperCase();
    // Pads to an even number of hex digits so that every pair is exactly one byte.
    if (serialNrHex.length() % 2 != 0) {
      serialNrHex = "0" + serialNrHex;
    }
    String result = "";
    for (int i = 0; i < serialNrHex.length(); i++) {
      // The separator goes before every even position except the first, one per byte boundary.
      if (i != 0 && i % 2 == 0) {
        result += separator + serialNrHex.charAt(i);
      } else {
        result += serialNrHex.charAt(i);
      }
    }
    return result;
  }

  /**
   * Transforms a serial number to a string of its hexadecimal byte values
   * separated by ":".
   *
   * @param serialNr The decimal serial number.
   * @return The serial number as string.
   */
  public String serialNr2String(BigInteger serialNr) {
    return serialNr2String(serialNr, SERIAL_NR_SEPARATOR);
  }

  /**
   * Checks if a given to certificates are equal.
   *
   * @param cert1 certificate 1
   * @param cert2 certificate 2
   * @return true if certificates are equal, false otherwise.
   * @throws CertificateEncodingException Error accessing certificate contents
   */
  public boolean certificatesEqual(X509Certificate cert1, X509Certificate cert2)
      throws CertificateEncodingException {
    // Compares the complete DER encodings byte for byte. Two certificates with the same issuer and
    // serial but different content count as different.
    return ByteBuffer.wrap(cert1.getEncoded()).equals(ByteBuffer.wrap(cert2.getEncoded()));
  }

  /**
   * Construct the CA certificate one-line identifier from the canonical
   * subject name.
   *
   * @param cert The certificate to derive identifier from.
   * @return The certificate ID.
   */
  public String getCACertificateId(X509Certificate cert) {
    // The CANONICAL form normalizes case and whitespace, so differently written forms of the same
    // subject give the same id.
    return cert.getSubjectX500Principal().getName("CANONICAL");
  }

  /**
   * Check if this certificate is currently valid.
   *
   * @param cert The certificate in consideration.
   * @return If currently valid then <code>true</code>
   */
  public boolean isCertValid(X509Certificate cert) {
    boolean valid = true;
    try {
      // Checks against the current system time. Expired and not-yet-valid both give false.
      cert.checkValidity();
    } catch (CertificateExpiredException e) {
      valid = false;
    } catch (CertificateNotYetValidException e) {
      valid = false;
    }
    return valid;
  }

  /**
   * Check if a given certificate is already installed for a given partner.
   *
   * @param certToInstall the certificate that potentially will be installed
   * @param partner       the partner for which the certificate to install is
   *                      considered
   * @return true if certificate is already installed, false otherwise.
   * @throws CertificateEncodingException Certificates error.
   */
  public boolean isCertAlreadyInstalled(X509Certificate certToInstall, ICppPartner partner)
      throws CertificateEncodingException {
    boolean isInstalled = false;
    Set<X509Certificate> installedCerts = partner.getAllCertificates();
    // An empty set gives false. An encoding failure of any installed certificate propagates
    // instead of returning a result.
    for (X509Certificate installedCert : installedCerts) {
      if (certificatesEqual(installedCert, certToInstall)) {
        isInstalled = true;
      }
    }
    return isInstalled;
  }

  /**
   * Creates a string that describes a certificate providing subject, serial (hex
   * and decimal) and issuer.
   *
   * @param cert the certificate to describe.
   * @return the string description
   */
  public String toUsingInfoText(X509Certificate cert) {
    return toUsingInfoText(cert, null, DEFAULT_USING_TEXT);
  }

  /**
   * Creates a string that describes a certificate providing subject, serial (hex
   * and decimal) and issuer.
   *
   * @param cert the certificate to describe.
   * @param using an additional text to describe a certificate.
   * @return the string description
   */
  public String toUsingInfoText(X509Certificate cert, String using) {
    return toUsingInfoText(cert, null, using);
  }

  /**
   * Creates a string that describes a certificate providing subject, serial (hex
   * and decimal) and issuer.
   *
   * @param cert the certificate to describe.
   * @param rfc  the rfc identifier for the issuerDn format.
   * @param using an additional text to describe a certificate.
   * @return the string description
   */
  public String toUsingInfoText(X509Certificate cert, String rfc, String using) {
    // A null certificate gives null, not an empty string.
    if (cert == null) {
      return null;
    }
    // A null or blank rfc selects RFC1779.
    String issuerDn = getIssuerDN(cert, rfc);
    // A blank using text falls back to DEFAULT_USING_TEXT. Example output: "used certificate CN=X;
    // SN: 10:00 (4096), Issuer: CN=CA".
    StringBuffer buffer = new StringBuffer(StringUtils.isBlank(using)?DEFAULT_USING_TEXT:using);
    buffer.append(" ").append(cert.getSubjectX500Principal().toString()).append("; ").append(SN).append(": ");
    buffer.append(serialNr2String(cert.getSerialNumber())).append(" (");
    buffer.append(cert.getSerialNumber()).append("), ").append(ISSUER).append(": ").append(issuerDn);
    return buffer.toString();
  }

  /**
   * Creates an error message that describes that the Signature certificate has not been exchanged.
   *
   * @param certificate the signature certificate of the message.
   * @return the error message
   */
  public String getSignatureUnknownErrorText(X509Certificate certificate) {
    List<X509Certificate> certificates = new ArrayList<X509Certificate>(1);
    // A null certificate leaves the list empty, which yields the "without Certificate Information"
    // text.
    if (certificate != null) {
      certificates.add(certificate);
    }
    return getSignatureUnknownErrorText(certificates);
  }

  /**
   * Creates an error message that describes that the Signature certificate has not been exchanged.
   *
   * @param certificates the list of signature certificates of the message.
   * @return the error message
   */
  public String getSignatureUnknownErrorText(List<X509Certificate> certificates) {
    List<CertificateInfo> certificateInfos = new ArrayList<CertificateInfo>();
    if (certificates != null) {
      for (X509Certificate certificate : certificates) {
        certificateInfos.add(new CertificateInfo(certificate));
      }
    }
    return getSignatureUnknownErrorTextFor(certificateInfos);
  }

  /**
   * Creates an error message that describes that the Encryption certificate has not been exchanged.
   *
   * @param certificates the list of encryption certificates of the message.
   * @return the error message
   */
  public String getDecryptionUnknownErrorText(List<X509Certificate> certificates) {
    List<CertificateInfo> certificateInfos = new ArrayList<CertificateInfo>();
    if (certificates != null) {
      for (X509Certificate certificate : certificates) {
        certificateInfos.add(new CertificateInfo(certificate));
      }
    }
    return getDecryptionUnknownErrorTextFor(certificateInfos);
  }

  /**
   * Creates an error message that describes that the Signature certificate has not been exchanged.
   *
   * @param certificateInfo the signature certificate of the message.
   * @return the error message
   */
  public String getSignatureUnknownErrorText(CertificateInfo certificateInfo) {
    List<CertificateInfo> certificateInfos = new ArrayList<CertificateInfo>(1);
    if (certificateInfo != null) {
      certificateInfos.add(certificateInfo);
    }
    return getSignatureUnknownErrorTextFor(certificateInfos);
  }

  /**
   * Creates an error message that describes that the Encryption certificate has not been exchanged.
   *
   * @param certificateInfos the list of encryption certificates of the message.
   * @return the error message
   */
  public String getDecryptionUnknownErrorTextFor(List<CertificateInfo> certificateInfos) {
    return getCertificateUnknownErrorText(certificateInfos,
        "Message was encrypted without Certificate Information!",
        "Message was encrypted with unknown Certificate");
  }

  /**
   * Creates an error message that describes that the Signature certificate has not been exchanged.
   *
   * @param certificateInfos the list of signature certificates of the message.
   * @return the error message
   */
  public String getSignatureUnknownErrorTextFor(List<CertificateInfo> certificateInfos) {
    return getCertificateUnknownErrorText(certificateInfos,
        "Signature was created without Certificate Information!",
        "Signature was created with unknown Certificate");
  }

  /**
   * Creates an error message that describes that the certificate has not been exchanged.
   *
   * @param certificateInfos the list of signature certificates of the message.
   * @param noCertInfoText   the text to be returned when no certificate information is available
   * @param errorTextPrefix  the text that prefixes the certificate data information
   * @return the error message
   */
  private String getCertificateUnknownErrorText(List<CertificateInfo> certificateInfos, String noCertInfoText, String errorTextPrefix) {
    // A null or empty list returns noCertInfoText unchanged.
    if (certificateInfos == null || certificateInfos.isEmpty()) {
      return noCertInfoText;
    } else {
      StringBuffer buffer = new StringBuffer(errorTextPrefix);
      // Makes the prefix plural. "...unknown Certificate" becomes "...unknown Certificates: " when
      // there is more than one entry.
      if (certificateInfos.size() > 1) {
        buffer.append("s: ");
      } else {
        buffer.append(": ");
      }
      for (CertificateInfo cert : certificateInfos) {
        buffer.append("[");
        buffer.append(SN).append(": ");
        buffer.append(serialNr2String(cert.getSerial()));
        buffer.append(" (" + cert.getSerial() + ")");
        buffer.append(" ").append(ISSUER).append(": ");
        buffer.append(cert.getIssuerString());
        buffer.append("] ");
      }
      // The trim removes the space left after the last "] ".
      return buffer.toString().trim();
    }
  }

  /**
   * Creates the Issuer DN format based on the given certificate and if a rfc identifier
   * is given, according to this format.
   *
   * @param certificate the certificate from which to create the issuer DN.
   * @param rfc         the rfc identifier for the issuerDn format. If blank, RFC1779 is used.
   * @return the issuer DN string.
   */
  public String getIssuerDN(X509Certificate certificate, String rfc) {
    String issuerDn = "";
    if (!StringUtils.isBlank(rfc)) {
      // X500Principal.getName accepts only RFC1779, RFC2253 or CANONICAL here, and throws
      // IllegalArgumentException for other names.
      issuerDn = certificate.getIssuerX500Principal().getName(rfc);
    } else {
      issuerDn = certificate.getIssuerX500Principal().getName("RFC1779");
    }
    return issuerDn.trim();
  }

  /**
   * Gets the value of the subject key identifier (ski) from a given
   * certificate.
   *
   * @param cert Certificate instance containing the ski
   * @return The subject key identifier (ski)
   */
  public byte[] getSKIBytesFromCert(X509Certificate cert) throws WSSecurityException {
    // getExtensionValue returns the extension wrapped in an OCTET STRING, or null when the
    // extension is absent.
    final byte[] derEncodedValue = cert.getExtensionValue(SKI_OID);

    // Certificates before version 3 carry no extensions. Without the extension, the identifier is
    // the SHA-1 of the subject public key bits, always 20 bytes.
    if (cert.getVersion() < 3 || derEncodedValue == null) {
      X509SubjectPublicKeyInfo spki =
          new X509SubjectPublicKeyInfo(cert.getPublicKey());

      byte[] value = spki.getSubjectPublicKey();

      // Any failure to compute the digest is rethrown as an unchecked IllegalArgumentException.
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return digest.digest(value);
      } catch (Exception ex) {
        throw new IllegalArgumentException("No SKI certificate extension and no SHA1 message digest available", ex);
      }
    }
    // Two nested OCTET STRINGs (tag 4): the outer wrapper from getExtensionValue, then the key
    // identifier itself. The outer length is read only to step past it. The inner length gives the
    // number of bytes returned.
    DERDecoder extVal = new DERDecoder(derEncodedValue);
    //
    // check for the correct tags
    //
    extVal.expect((byte) 4);
    extVal.getLength();
    extVal.expect((byte) 4);
    int keyIDLen = extVal.getLength();
    return extVal.getBytes(keyIDLen);
  }

  /**
   * Builds an alias according to serialNumber_issuerDN.
   *
   * @param certificate is the certificate to build the alias for.
   * @return the generated id
   */
  public String buildAlias(X509Certificate certificate) {
    // A null certificate gives a null alias.
    if (certificate == null) {
      return null;
    }
    // The serial is in decimal, and the issuer is in the default RFC2253 form of getName().
    return buildAlias(getIssuerX500PrincipalName(certificate), getSerialNumber(certificate));
  }

  /**
   * Builds an alias according to serialNumber_issuerDN.
   *
   * @param issuerDN     is the issuerDN of the alias.
   * @param serialNumber is the serial number of the alias.
   * @return the generated id
   */
  public String buildAlias(String issuerDN, String serialNumber) {
    StringBuilder stringBuilder = new StringBuilder();
    // Format serial_issuer, for example "4096_CN=CA,O=Org". getIssuerAndSerialForAlias depends on
    // the serial coming first.
    stringBuilder.append(serialNumber);
    stringBuilder.append(SEPARATOR);
    stringBuilder.append(issuerDN);
    return stringBuilder.toString();
  }

  /**
   * Extracts serial nr and issuer from a given alias according to the alias
   * format.
   *
   * @param alias an alias created with {@link #buildAlias}
   * @return 2-sized string array containing the issuer DN in first and serial
   * number in second element.
   */
  public String[] getIssuerAndSerialForAlias(String alias) {
    String[] result = new String[2];
    // Splits at the first "_". A decimal serial never contains one, so underscores inside the
    // issuer DN stay with the issuer. Example: "4096_CN=A_B" gives {"CN=A_B", "4096"}. An alias
    // without "_" is rejected.
    int index = alias.indexOf(SEPARATOR);
    if (index < 0) {
      throw new IllegalArgumentException("Wrong alias format: " + alias);
    }
    // The array order is the reverse of the alias order: index 0 is the issuer, index 1 the
    // serial.
    result[1] = alias.substring(0, index);
    result[0] = alias.substring(index + 1);
    return result;
  }

  public String getSerialNumber(X509Certificate certificate) {
    return certificate.getSerialNumber().toString();
  }

  public String getIssuerX500PrincipalName(X509Certificate certificate) {
    return certificate.getIssuerX500Principal().getName();
  }

  /**
   * Examples: "RSA [2048]" gives the modulus bit length, and "EC [name]" gives the curve name. If
   * the curve cannot be named, the whole result is "unknown".
   */
  public String getKeyAlgorithmInfo(X509Certificate certificate) {
    try {
      PublicKey publicKey = certificate.getPublicKey();
      if (publicKey instanceof ECPublicKey) {
        return String.format("%s [%s]", publicKey.getAlgorithm(), deriveCurveName(publicKey));
      } else if (publicKey instanceof RSAPublicKey) {
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
        return String.format("%s [%s]", publicKey.getAlgorithm(), rsaPublicKey.getModulus().bitLength());
      } else {
        return publicKey.getAlgorithm();
      }
    } catch (GeneralSecurityException e) {
      return "unknown";
    }
  }

  public PrivateKey generatePrivateKey(byte[] encodedKey, String algorithm) throws GeneralSecurityException {
    // Needs the BC provider registered. encodedKey must be a PKCS#8 DER structure.
    KeyFactory keyFactory = KeyFactory.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);
    return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
  }

  private static String deriveCurveName(ECParameterSpec ecParameterSpec) throws GeneralSecurityException {
    // Linear search over all named curves, matching order n, cofactor h, curve and generator. When
    // several names describe the same curve, whichever enumerates first is returned. No match
    // throws GeneralSecurityException.
    Enumeration names = ECNamedCurveTable.getNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();

      X9ECParameters params = ECNamedCurveTable.getByName(name);
      if (params.getN().equals(ecParameterSpec.getN())
          && params.getH().equals(ecParameterSpec.getH())
          && params.getCurve().equals(ecParameterSpec.getCurve())
          && params.getG().equals(ecParameterSpec.getG())) {
        return name;
      }
    }
    throw new GeneralSecurityException("Could not find name for curve");
  }

  public static String deriveCurveName(PublicKey publicKey) throws GeneralSecurityException {
    // JCA parameters are converted to the BC form so that one comparison serves both key types.
    if (publicKey instanceof ECPublicKey) {
      ECPublicKey pk = (ECPublicKey) publicKey;
      java.security.spec.ECParameterSpec params = pk.getParams();
      return deriveCurveName(EC5Util.convertSpec(params));
    } else if (publicKey instanceof org.bouncycastle.jce.interfaces.ECPublicKey) {
      org.bouncycastle.jce.interfaces.ECPublicKey pk = (org.bouncycastle.jce.interfaces.ECPublicKey) publicKey;
      return deriveCurveName(pk.getParameters());
    } else {
      // Unchecked, so getKeyAlgorithmInfo's catch of GeneralSecurityException would not turn it
      // into "unknown". That caller passes only ECPublicKey instances.
      throw new IllegalArgumentException("Can only be used with instances of ECPublicKey (either jce or bc implementation)");
    }
  }

  public PKCS8EncryptedPrivateKeyInfo createPkcs8PrivateKeyInfo(String password, PrivateKey privateKey) throws OperatorCreationException {
    return CryptoUtil.createPkcs8PrivateKeyInfo(password, privateKey);
  }

  public PrivateKey createPrivateKey(String password, byte[] encryptedPrivateKey)
      throws OperatorCreationException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, PKCSException, NoSuchProviderException {
    return CryptoUtil.createPrivateKey(password, encryptedPrivateKey);
  }

  /**
   * Produces an OpenSSL-style encrypted PEM with AES-256-CBC. readPEM reads this format back.
   */
  public String writePEM(PrivateKey privateKey, String password) throws IOException {
    StringWriter sw = new StringWriter();

    // The writer buffers its output. Closing it here flushes everything into sw before toString is
    // read.
    try (JcaPEMWriter pemWriter = new JcaPEMWriter(sw)) {
      PEMEncryptor encryptor = new JcePEMEncryptorBuilder("AES-256-CBC").build(password.toCharArray());

      JcaMiscPEMGenerator gen = new JcaMiscPEMGenerator(privateKey, encryptor);
      pemWriter.writeObject(gen);
    }

    return sw.toString();
  }

  public PrivateKey readPEM(String encryptedKey, String password) throws IOException {
    PEMParser pemParser = new PEMParser(new StringReader(encryptedKey));
    // The input must be an encrypted key pair PEM as written by writePEM. Any other first object
    // fails the cast.
    PEMEncryptedKeyPair encryptedKeyPair = (PEMEncryptedKeyPair) pemParser.readObject();

    PEMDecryptorProvider decryptorProvider = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
    PEMKeyPair pemKeyPair = encryptedKeyPair.decryptKeyPair(decryptorProvider);

    // The key is built through the BC provider, which must be registered.
    JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME);
    return converter.getPrivateKey(pemKeyPair.getPrivateKeyInfo());
  }
}
