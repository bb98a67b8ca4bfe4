package de.seldadex.xmlpipe.security;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.mail.internet.ParseException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * WS-Security operations on SOAP messages. The string constants are the algorithm and key
 * identifier names these operations use.
 */
public interface IWSSecurity {

  /**
   * SOAP 1.2 envelope namespace.
   */
  String S12_NAMESPACE_URI = "http://www.w3.org/2003/05/soap-envelope";
  /**
   * XML Signature namespace.
   */
  String DS_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
  /**
   * Short signature algorithm names, matching the signatureAlgorithm parameter of sign.
   */
  String RSA_SHA1 = "rsa-sha1";
  String RSA_SHA256 = "rsa-sha256";
  String RSA_SHA512 = "rsa-sha512";
  /**
   * Short symmetric cipher names, matching the dataAlgorithm parameter of encrypt.
   */
  String TRIPLE_DES = "tripledes-cbc";
  String AES_128 = "aes128-cbc";
  String AES_256 = "aes256-cbc";
  String AES_128_GCM = "aes128-gcm";
  String AES_256_GCM = "aes256-gcm";
  /**
   * Ways the certificate can be referenced from the security header.
   */
  String ISSUER_AND_SERIAL_NUMBER = "IssuerAndSerialNumber";
  String BINARY_SECURITY_TOKEN = "BinarySecurityToken";
  String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";

  /**
   * Sign SOAP message
   */
  SOAPMessage sign(SOAPMessage message, X509Certificate certificate, String signatureAlgorithm, String digestAlgorithm)
      throws TransformerConfigurationException, TransformerException, SOAPException, IOException, WSSecurityException, ParseException;

  /**
   * Process message for decryption and verification.
   *
   * @param message the message to process.
   * @return the processing result.
   */
  ISecurityResult processSecurityHeaders(SOAPMessage message) throws WSSecurityException, ParseException, IOException,
      SOAPException, TransformerConfigurationException, TransformerException;

  /**
   * Encrypt SOAP message.
   *
   * @param message       the message to encrypt
   * @param certificate   the certificate to use for encryption
   * @param dataAlgorithm the algorithm to use for encrypting data
   * @param keyAlgorithm  the algorithm to use for encrypting the symmetric key
   * @return the encrypted message.
   */
  SOAPMessage encrypt(SOAPMessage message, X509Certificate certificate, String dataAlgorithm, String keyAlgorithm) throws WSSecurityException;
}
