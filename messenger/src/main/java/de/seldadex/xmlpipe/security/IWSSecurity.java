/*
 * Contract for the WS-Security step on SOAP messages: signing an outgoing message, encrypting it
 * for one certificate, and processing the security headers of an incoming message together with
 * its attachments. Algorithms and certificate reference styles are named by the short string
 * constants declared here; the two namespaces are the only full URIs.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.mail.internet.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.List;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;

public interface IWSSecurity {
  String S12_NAMESPACE_URI = "http://www.w3.org/2003/05/soap-envelope";
  String DS_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
  /**
   * Signature algorithm names, each pairing a key type (RSA or ECDSA) with a digest.
   */
  String RSA_SHA1 = "rsa-sha1";
  String RSA_SHA256 = "rsa-sha256";
  String RSA_SHA512 = "rsa-sha512";
  String ECDSA_SHA1 = "ecdsa-sha1";
  String ECDSA_SHA256 = "ecdsa-sha256";
  String ECDSA_SHA512 = "ecdsa-sha512";
  /**
   * Content encryption names: Triple DES, and AES at 128, 192 or 256 bits in CBC or GCM mode.
   */
  String TRIPLE_DES = "tripledes-cbc";
  String AES_128_CBC = "aes128-cbc";
  String AES_192_CBC = "aes192-cbc";
  String AES_256_CBC = "aes256-cbc";
  String AES_128_GCM = "aes128-gcm";
  String AES_192_GCM = "aes192-gcm";
  String AES_256_GCM = "aes256-gcm";
  /**
   * Certificate reference styles: issuer plus serial number, the certificate embedded as a binary
   * token or as a PKI path, or a subject key identifier.
   */
  String ISSUER_AND_SERIAL_NUMBER = "IssuerAndSerialNumber";
  String BINARY_SECURITY_TOKEN = "BinarySecurityToken";
  String BINARY_SECURITY_TOKEN_PKIPATH = "BinarySecurityTokenPkiPath";
  String SUBJECT_KEY_IDENTIFIER = "SubjectKeyIdentifier";
  /**
   * RSA-OAEP names. The plain forms give a digest only, "11_mgf" forms give only the mask
   * function, and the rest give both; e.g. rsa-oaep-11_sha256_mgf-sha1 means a SHA-256 digest with
   * a SHA-1 mask function.
   */
  String RSA_OAEP = "rsa-oaep";
  String RSA_OAEP_SHA1 = "rsa-oaep_sha1";
  String RSA_OAEP_SHA256 = "rsa-oaep_sha256";
  String RSA_OAEP_SHA384 = "rsa-oaep_sha384";
  String RSA_OAEP_SHA512 = "rsa-oaep_sha512";
  String RSA_OAEP_11_MGF_SHA1 = "rsa-oaep-11_mgf-sha1";
  String RSA_OAEP_11_MGF_SHA224 = "rsa-oaep-11_mgf-sha224";
  String RSA_OAEP_11_MGF_SHA256 = "rsa-oaep-11_mgf-sha256";
  String RSA_OAEP_11_MGF_SHA384 = "rsa-oaep-11_mgf-sha384";
  String RSA_OAEP_11_MGF_SHA512 = "rsa-oaep-11_mgf-sha512";
  String RSA_OAEP_11_SHA1_MGF_SHA1 = "rsa-oaep-11_sha1_mgf-sha1";
  String RSA_OAEP_11_SHA1_MGF_SHA224 = "rsa-oaep-11_sha1_mgf-sha224";
  String RSA_OAEP_11_SHA1_MGF_SHA256 = "rsa-oaep-11_sha1_mgf-sha256";
  String RSA_OAEP_11_SHA1_MGF_SHA384 = "rsa-oaep-11_sha1_mgf-sha384";
  String RSA_OAEP_11_SHA1_MGF_SHA512 = "rsa-oaep-11_sha1_mgf-sha512";
  String RSA_OAEP_11_SHA256_MGF_SHA1 = "rsa-oaep-11_sha256_mgf-sha1";
  String RSA_OAEP_11_SHA256_MGF_SHA224 = "rsa-oaep-11_sha256_mgf-sha224";
  String RSA_OAEP_11_SHA256_MGF_SHA256 = "rsa-oaep-11_sha256_mgf-sha256";
  String RSA_OAEP_11_SHA256_MGF_SHA384 = "rsa-oaep-11_sha256_mgf-sha384";
  String RSA_OAEP_11_SHA256_MGF_SHA512 = "rsa-oaep-11_sha256_mgf-sha512";
  String RSA_OAEP_11_SHA384_MGF_SHA1 = "rsa-oaep-11_sha384_mgf-sha1";
  String RSA_OAEP_11_SHA384_MGF_SHA224 = "rsa-oaep-11_sha384_mgf-sha224";
  String RSA_OAEP_11_SHA384_MGF_SHA256 = "rsa-oaep-11_sha384_mgf-sha256";
  String RSA_OAEP_11_SHA384_MGF_SHA384 = "rsa-oaep-11_sha384_mgf-sha384";
  String RSA_OAEP_11_SHA384_MGF_SHA512 = "rsa-oaep-11_sha384_mgf-sha512";
  String RSA_OAEP_11_SHA512_MGF_SHA1 = "rsa-oaep-11_sha512_mgf-sha1";
  String RSA_OAEP_11_SHA512_MGF_SHA224 = "rsa-oaep-11_sha512_mgf-sha224";
  String RSA_OAEP_11_SHA512_MGF_SHA256 = "rsa-oaep-11_sha512_mgf-sha256";
  String RSA_OAEP_11_SHA512_MGF_SHA384 = "rsa-oaep-11_sha512_mgf-sha384";
  String RSA_OAEP_11_SHA512_MGF_SHA512 = "rsa-oaep-11_sha512_mgf-sha512";
  /**
   * ECDH-ES with ConcatKDF; the middle segment matches one of the two mode constants below and the
   * suffix names the digest.
   */
  String ECDH_ES_CONCATKDF_EMPTY_SHA256 = "ECDH-ES-ConcatKDF-empty-sha256";
  String ECDH_ES_CONCATKDF_EMPTY_SHA512 = "ECDH-ES-ConcatKDF-empty-sha512";
  String ECDH_ES_CONCATKDF_GENERATED_SHA256 = "ECDH-ES-ConcatKDF-generated-sha256";
  String ECDH_ES_CONCATKDF_GENERATED_SHA512 = "ECDH-ES-ConcatKDF-generated-sha512";
  String CONCATKDF_MODE_EMPTY = "empty";
  String CONCATKDF_MODE_GENERATED = "generated";

  /**
   * Signs document using crypto and signCertInfo, with algorithm and keyInfoType as string
   * selectors, and returns the signed message.
   */
  SOAPMessage sign(SOAPMessage document, Crypto crypto, SignCertInfo signCertInfo, String algorithm, String keyInfoType) throws SOAPException, IOException, TransformerException, WSSecurityException, ParseException;
  /**
   * Takes two Crypto instances, a general one and one for signature verification, plus the
   * attachment streams.
   */
  XpWSSecurity.SecurityResult processSecurityHeaders(Crypto crypto, Crypto signatureVerificationCrypto, SOAPMessage message,
      List<InputStream> attachments) throws WSSecurityException, ParseException, IOException, SOAPException, TransformerException;

  /**
   * Encrypts for the given certificate, with separate content and key encryption algorithm names;
   * only WSSecurityException is declared.
   */
  SOAPMessage encrypt(SOAPMessage message, Crypto outCrypto, X509Certificate cert, String algorithm, String keyInfoType,
      String keyEncryptionAlgorithm)
      throws WSSecurityException;
}
