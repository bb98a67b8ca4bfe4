package de.seldadex.xmlpipe.messenger.util;

import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.XpWSSecurity;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlSignatureUtil {
  private static final String RSA_SHA1_TAG = XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1;
  private static final String RSA_SHA1 = "rsa-sha1";

  private static final Logger LOGGER = LogManager.getLogger("Messenger.XmlSignatureUtil");
  private final CertificateUtility certificateUtility;

  public XmlSignatureUtil(final CertificateUtility certificateUtility) {
    this.certificateUtility = certificateUtility;
  }

  /**
   * Creates an XML Signature to <code>doc</code> with privatekey and x509 certificate.
   *
   * @param doc The document to sign
   * @param x509Certificate The certificate
   * @param privateKey the private key
   * @throws Exception If a general problem occures
   */
  public void sign(final Document doc, final X509Certificate x509Certificate,
      final PrivateKey privateKey) throws Exception {
    if (isSigned(doc)) {
      return;
    }

    Transforms transforms = new Transforms(doc);
    transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
    transforms.addTransform(Transforms.TRANSFORM_C14N_OMIT_COMMENTS);

    final XMLSignature signature = new XMLSignature(doc, "http://www.w3.org/2000/09/xmldsig#", RSA_SHA1_TAG);
    signature.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
    signature.addKeyInfo(x509Certificate);
    KeyInfo keyInfo = signature.getKeyInfo();
    keyInfo.itemX509Data(0).addSubjectName(x509Certificate.getSubjectX500Principal().getName());
    keyInfo.itemX509Data(0).addIssuerSerial(x509Certificate.getIssuerX500Principal().getName(),
        x509Certificate.getSerialNumber());
    doc.getDocumentElement().appendChild(signature.getElement());
    signature.sign(privateKey);
  }

  /**
   * Validates the XML Signature with the given certificate
   *
   * @param doc The document with the XML Signature
   * @param certificate The certificate to validate with
   * @return the validation result
   * @throws Exception, if any exception occurs while validating
   */
  XmlSignatureValidationResult isSignatureValid(final Document doc,
      final X509Certificate certificate) throws Exception {

    ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>(1);
    certificates.add(certificate);
    return isSignatureValid(doc, certificates);
  }

  /**
   * Validates the XML Signature with the given certificate
   *
   * @param doc The document with the XML Signature
   * @param certificates The certificates to validate with
   * @return the validation result
   * @throws Exception, if any exception occurs while validating
   */
  public XmlSignatureValidationResult isSignatureValid(final Document doc,
      final Collection<X509Certificate> certificates) throws Exception {
    XmlSignatureValidationResult validationResult = new XmlSignatureValidationResult();
    if (!isSigned(doc)) {
      validationResult.setValid(false);
      validationResult.setErrorMessage("The document is not signed.");
      return validationResult;
    }
    if (certificates == null || certificates.size() == 0) {
      validationResult.setValid(false);
      validationResult.setErrorMessage("No certificate found to verify the XML Signature.");
      return validationResult;
    }

    Element sigElement = getSignature(doc);
    XMLSignature signature = new XMLSignature(sigElement, "http://www.w3.org/2000/09/xmldsig#");

    SignatureAlgorithm signatureAlgorthm = signature.getSignedInfo().getSignatureAlgorithm();
    validationResult.setAlgorithm(XpWSSecurity.resolveAlgorithmUri(signatureAlgorthm.getAlgorithmURI()));
    validationResult.setAlgorithmUri(signatureAlgorthm.getAlgorithmURI());
    validationResult.setJceAlgorithm(signatureAlgorthm.getJCEAlgorithmString());
    validationResult.setVersion(XpWSSecurity
        .resolveAlgorithmVersion(signatureAlgorthm.getBaseNamespace()));

    X500Principal xmlSignatureIssuerPrincipal = null;
    BigInteger xmlSignatureCertificateSerialNr = null;

    KeyInfo kinfo = signature.getKeyInfo();
    if (kinfo != null) {
      X509Certificate cert = kinfo.getX509Certificate();
      if (cert != null) {
        xmlSignatureIssuerPrincipal = cert.getIssuerX500Principal();
        xmlSignatureCertificateSerialNr = cert.getSerialNumber();
      } else {
        for (int i = 0; i < kinfo.lengthX509Data(); i++) {
          try {
            xmlSignatureIssuerPrincipal = null;
            xmlSignatureCertificateSerialNr = null;
            X509Data x509Data = kinfo.itemX509Data(i);
            XMLX509IssuerSerial x509IssuerSerial = x509Data.itemIssuerSerial(0);
            if (x509IssuerSerial != null) {
              xmlSignatureCertificateSerialNr = x509IssuerSerial.getSerialNumber();
              xmlSignatureIssuerPrincipal = new X500Principal(x509IssuerSerial.getIssuerName());
            }
          } catch (Exception e) {
            LOGGER.warn("Could not get certificate information from the XML Signature Element: "
                + e.toString());
          }
        }
      }
    }

    if (xmlSignatureCertificateSerialNr != null && xmlSignatureIssuerPrincipal != null) {
      // There is Certificate information inside the XML Signature
      for (X509Certificate certificate : certificates) {
        if (certificate.getSerialNumber().equals(xmlSignatureCertificateSerialNr)
            && certificate.getIssuerX500Principal().equals(xmlSignatureIssuerPrincipal)) {
          validationResult.setCertificate(certificate);
          validationResult.setValid(signature.checkSignatureValue(certificate));
          return validationResult;
        }
      }
      // Validate failed. Could not find the right certificate.
      validationResult.setValid(false);
      String errorMsg =
          "Message was signed with a wrong Certificate. Could not find certificate serial: "
              + this.certificateUtility.serialNr2String(xmlSignatureCertificateSerialNr) + " ("
              + xmlSignatureCertificateSerialNr + ") , Issuer: " + xmlSignatureIssuerPrincipal
                  .toString();
      validationResult.setErrorMessage(errorMsg);
      return validationResult;
    } else {
      // There is no Certificate information inside the XML Signature Try all the certificates
      for (X509Certificate certificate : certificates) {
        if (signature.checkSignatureValue(certificate)) {
          validationResult.setCertificate(certificate);
          validationResult.setValid(signature.checkSignatureValue(certificate));
          return validationResult;
        }
      }
      // validate failed. No certificate was right.
      validationResult.setValid(false);
      String errorMsg =
          "Message was signed with a wrong Certificate or the signature is not vaild.";
      validationResult.setErrorMessage(
          "Message was signed with a wrong Certificate or the signature is not vaild.");
      return validationResult;
    }
  }

  private Element getSignature(final Document doc) {
    NodeList nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
    if (nodeList != null && nodeList.getLength() > 0) {
      return (Element) nodeList.item(0);
    }
    return null;
  }

  /**
   * Delete the signature tag from doc.
   *
   * @param doc The document with tag.
   * @return true if successfull
   */
  public boolean deleteSignatureTag(final Document doc) {
    Node signatureChild = getSignature(doc);
    if (signatureChild != null) {
      signatureChild.getParentNode().removeChild(signatureChild);
      return true;
    }
    return false;
  }

  /**
   * Checks if doc contains a signature.
   *
   * @param doc The document to be checked
   * @return true, if a signature is present
   */
  private boolean isSigned(final Document doc) {
    Element sigElement = getSignature(doc);

    if (sigElement == null){
      return false;
    }
    return true;
  }
}
