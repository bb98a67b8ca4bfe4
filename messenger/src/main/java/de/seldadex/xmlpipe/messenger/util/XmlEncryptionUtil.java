package de.seldadex.xmlpipe.messenger.util;

import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML Encryption (W3C xmlenc) of an element with a fresh AES key, which is transported encrypted
 * with the RSA key of the receiver certificate (named by issuer and serial number), and the
 * decryption of such a document with the own keys.
 */
public class XmlEncryptionUtil {

  private static final Logger LOGGER = LogManager.getLogger("Messenger.XmlEncryptionUtil");

  /**
   * The supported algorithms: key transport (RSA) and data encryption (AES).
   */
  public enum XmlEncryptionType {
    RSA_OAEP(XMLCipher.RSA_OAEP),
    RSA_OAEP_11(XMLCipher.RSA_OAEP_11),
    AES_256(XMLCipher.AES_256),
    AES_256_GCM(XMLCipher.AES_256_GCM);

    private final String uri;

    XmlEncryptionType(final String uri) {
      this.uri = uri;
    }

    public String getUri() {
      return uri;
    }
  }

  private final CertificateUtility certificateUtility;

  public XmlEncryptionUtil(final CertificateUtility certificateUtility) {
    this.certificateUtility = certificateUtility;
  }

  /**
   * Encrypts <code>element</code> of <code>doc</code> for the owner of <code>certificate</code>.
   *
   * @param doc            the document
   * @param element        the element to encrypt
   * @param certificate    the receiver certificate; its public key encrypts the data key
   * @param content        true to encrypt the content of the element only, false for the element
   * @param dataEncryption the data encryption algorithm (AES)
   * @param keyEncryption  the key transport algorithm (RSA-OAEP)
   * @return the document with the EncryptedData element
   * @throws Exception if encrypting fails
   */
  public Document encrypt(final Document doc, final Element element, final X509Certificate certificate,
      final boolean content, final XmlEncryptionType dataEncryption, final XmlEncryptionType keyEncryption)
      throws Exception {
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    keyGenerator.init(256);
    SecretKey dataKey = keyGenerator.generateKey();

    final EncryptedKey encryptedKey;
    if (keyEncryption == XmlEncryptionType.RSA_OAEP_11) {
      XMLCipher keyCipher = XMLCipher.getInstance(keyEncryption.getUri(), null, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
      keyCipher.init(XMLCipher.WRAP_MODE, certificate.getPublicKey());
      encryptedKey = keyCipher.encryptKey(doc, dataKey, EncryptionConstants.MGF1_SHA256, null);
    } else {
      XMLCipher keyCipher = XMLCipher.getInstance(keyEncryption.getUri());
      keyCipher.init(XMLCipher.WRAP_MODE, certificate.getPublicKey());
      encryptedKey = keyCipher.encryptKey(doc, dataKey);
    }
    X509Data x509Data = new X509Data(doc);
    x509Data.addIssuerSerial(certificate.getIssuerX500Principal().getName(), certificate.getSerialNumber());
    KeyInfo keyInfoOfKey = new KeyInfo(doc);
    keyInfoOfKey.add(x509Data);
    encryptedKey.setKeyInfo(keyInfoOfKey);

    XMLCipher dataCipher = XMLCipher.getInstance(dataEncryption.getUri());
    dataCipher.init(XMLCipher.ENCRYPT_MODE, dataKey);
    KeyInfo keyInfo = new KeyInfo(doc);
    keyInfo.add(encryptedKey);
    dataCipher.getEncryptedData().setKeyInfo(keyInfo);
    return dataCipher.doFinal(doc, element, content);
  }

  /**
   * Decrypts the first EncryptedData element of <code>doc</code> in place, with the key whose
   * certificate the encrypted key names (or, without such a name, with the first key that fits).
   *
   * @param doc  the document
   * @param keys the own keys
   * @return the result; not decrypted with the error message when no key fits
   */
  public XmlDecryptionResult decrypt(final Document doc, final List<SignCertInfo> keys) {
    NodeList encryptedDataNodes = doc.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS,
        EncryptionConstants._TAG_ENCRYPTEDDATA);
    if (encryptedDataNodes.getLength() == 0) {
      return new XmlDecryptionResult(false, null, "The document is not encrypted.");
    }
    Element encryptedDataElement = (Element) encryptedDataNodes.item(0);
    try {
      XMLCipher cipher = XMLCipher.getInstance();
      cipher.init(XMLCipher.DECRYPT_MODE, null);
      EncryptedData encryptedData = cipher.loadEncryptedData(doc, encryptedDataElement);
      String algorithmUri = encryptedData.getEncryptionMethod().getAlgorithm();
      EncryptedKey encryptedKey = encryptedData.getKeyInfo() == null ? null : encryptedData.getKeyInfo().itemEncryptedKey(0);
      if (encryptedKey == null) {
        return new XmlDecryptionResult(false, null, "The document holds no encrypted key.");
      }
      XMLX509IssuerSerial issuerSerial = getIssuerSerial(encryptedKey);

      String error = "No key found to decrypt the document.";
      for (SignCertInfo key : keys) {
        X509Certificate certificate = key.getCertificateChain()[0];
        if (issuerSerial != null && !isCertificate(certificate, issuerSerial)) {
          continue;
        }
        try {
          XMLCipher keyCipher = XMLCipher.getInstance();
          keyCipher.init(XMLCipher.UNWRAP_MODE, key.getPrivateKey());
          Key dataKey = keyCipher.decryptKey(encryptedKey, algorithmUri);
          XMLCipher dataCipher = XMLCipher.getInstance();
          dataCipher.init(XMLCipher.DECRYPT_MODE, dataKey);
          dataCipher.doFinal(doc, encryptedDataElement);

          XmlDecryptionResult result = new XmlDecryptionResult(true, certificate, null);
          result.setAlgorithmUri(algorithmUri);
          result.setAlgorithm(XpWSSecurity.resolveAlgorithmUri(algorithmUri));
          result.setVersion(XpWSSecurity.resolveAlgorithmVersion(algorithmUri));
          return result;
        } catch (Exception e) {
          LOGGER.debug("Decrypting with certificate {} failed: {}", certificate.getSubjectX500Principal(), e.toString());
          error = "Decrypting failed: " + e;
        }
      }
      if (issuerSerial != null) {
        error = "Message was encrypted for a wrong Certificate. Could not find key for certificate serial: "
            + certificateUtility.serialNr2String(issuerSerial.getSerialNumber()) + " ("
            + issuerSerial.getSerialNumber() + "), Issuer: " + issuerSerial.getIssuerName() + ". " + error;
      }
      return new XmlDecryptionResult(false, null, error);
    } catch (Exception e) {
      return new XmlDecryptionResult(false, null, e.toString());
    }
  }

  /**
   * @param type the algorithm
   * @return a text naming the algorithm for logs
   */
  public String encryptionTypeToString(final XmlEncryptionType type) {
    return "Xml encryption: [Version=" + XpWSSecurity.resolveAlgorithmVersion(type.getUri()) + ", Algorithm="
        + XpWSSecurity.resolveAlgorithmUri(type.getUri()) + ", AlgorithmUri=" + type.getUri() + "]";
  }

  private static XMLX509IssuerSerial getIssuerSerial(final EncryptedKey encryptedKey) {
    KeyInfo keyInfo = encryptedKey.getKeyInfo();
    try {
      if (keyInfo != null && keyInfo.lengthX509Data() > 0 && keyInfo.itemX509Data(0).lengthIssuerSerial() > 0) {
        return keyInfo.itemX509Data(0).itemIssuerSerial(0);
      }
    } catch (Exception e) {
      LOGGER.warn("Could not get certificate information from the encrypted key: {}", e.toString());
    }
    return null;
  }

  private static boolean isCertificate(final X509Certificate certificate, final XMLX509IssuerSerial issuerSerial) {
    BigInteger serial = issuerSerial.getSerialNumber();
    return certificate.getSerialNumber().equals(serial)
        && certificate.getIssuerX500Principal().equals(new X500Principal(issuerSerial.getIssuerName()));
  }
}
