/*
 * Applies and checks WS-Security on SOAP messages with attachments through WSS4J.
 * processSecurityHeaders decrypts and verifies an incoming message and reports which algorithms,
 * certificates and key reference types it found. encrypt and sign build the outgoing security
 * header. Each of these turns the SOAP part into a DOM document, hands the attachments to WSS4J as
 * streams through an AttachmentCallbackHandler, and runs the engine or builder. It then writes the
 * resulting document back into the same SOAPMessage and, where WSS4J returns processed
 * attachments, swaps in their content. Static maps, filled once in the static initializer,
 * translate in both directions between short configuration names such as "rsa-sha256" or
 * "aes128-gcm" and algorithm URIs or WSS4J key identifier numbers.
 */
package de.seldadex.xmlpipe.security;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.messenger.packaging.AS4DataSource;
import de.seldadex.xmlpipe.messenger.packaging.AttachmentCallbackHandler;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.activation.DataHandler;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.WSSPolicyException;
import org.apache.wss4j.common.bsp.BSPRule;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.Attachment;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.str.STRParser;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.encryption.params.ConcatKDFParams;
import org.apache.xml.security.encryption.params.HKDFParams;
import org.bouncycastle.jcajce.interfaces.XDHPublicKey;
import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance can serve many messages: it keeps no per-message fields, and the only per-call
 * state is the thread-local Crypto set and cleared inside processSecurityHeaders.
 */
public class XpWSSecurity implements IWSSecurity {
   private static final Logger _log = LogManager.getLogger("Messenger.XpWSSecurity");

   private static final String ENC_NS10 = "http://www.w3.org/2001/04/xmlenc#";
   private static final String ENC_NS11 = "http://www.w3.org/2009/xmlenc11#";
   private static final String DSIG_NS10 = "http://www.w3.org/2000/09/xmldsig#";
   private static final String DSIG_NS11 = "http://www.w3.org/2009/xmldsig11#";
   /**
    * Byte lengths of the random salt and info values generated for each HKDF-based encryption, so
    * every encrypted message gets fresh values.
    */
   private static final int HKDF_SALT_LENGTH = 32;
   private static final int HKDF_INFO_LENGTH = 32;
   /**
    * Shared by all threads and all calls through randomBytes; it is never reseeded here.
    */
   private static final SecureRandom RANDOM = new SecureRandom();
   
   /**
    * maps signature algorithm name to digest method URI
    */
   private static final Map<String, String> _digestAlgorithmToURI = new HashMap<>();
   /**
    * Maps a signature option name to the signature method URI passed to WSSecSignature; sign needs
    * an entry both here and in the digest map, or it rejects the name.
    */
   private static final Map<String, String> _signatureAlgorithmToURI;
   /**
    * maps key info type name to the WSS4J key identifier type used for encryption
    */
   private static final Map<String, Integer> _keyInfoTypeToWSKeyInfo;

   /**
    * Same names as the encryption key info map plus "BinarySecurityTokenPkiPath", which shares its
    * number with "BinarySecurityToken" and differs only by a flag set in sign.
    */
   private static final Map<String, Integer> signingKeyInfoTypeToWSKeyInfo;

   /**
    * Maps a configured key encryption option name to its algorithm object. It is the exact inverse
    * of keyEncAlgoObjectToKeyEncAlgo and is also read by the static
    * checkCertificateSupportsKeyEncryption before any message is built.
    */
   public static final Map<String, KeyEncryptionAlgorithm> keyEncAlgoToKeyEncAlgoObject;

   /**
    * maps digest method URI to algorithm name
    */
   private static final Map<String, String> _uriToDigestAlgorithm;
   /**
    * maps signature method URI to algorithm name
    */
   private static final Map<String, String> _uriToSignatureAlgorithm;
   /**
    * maps WSS4J key reference type to key info type name
    */
   private static final Map<STRParser.REFERENCE_TYPE, String> _wsKeyInfoToKeyInfoType;
   /**
    * Maps a full algorithm description (transport or agreement URI, MGF, digest, ConcatKDF mode,
    * HKDF HMAC) to its option name; on receipt it is looked up with an object rebuilt from the
    * EncryptedKey element.
    */
   private static final Map<KeyEncryptionAlgorithm, String> keyEncAlgoObjectToKeyEncAlgo;
   
   /**
    * maps encryption algorithm name to URI
    */
   private static final Map<String, String> _encryptionAlgorithmToURI;
   /**
    * maps URI to encryption algorithm name
    */
   private static final Map<String, String> _uriToEncryptionAlgorithm;
   
   /**
    * Holds the decryption Crypto for the current thread only while processSecurityHeaders runs; it
    * is set before the engine starts and removed in a finally block, so no value leaks to pooled
    * threads.
    */
   private static final ThreadLocal<Crypto> CRYPTO_THREAD_LOCAL;

   static {
      _digestAlgorithmToURI.put("rsa-sha1", "http://www.w3.org/2000/09/xmldsig#sha1");
      _digestAlgorithmToURI.put("rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256");
      _digestAlgorithmToURI.put("rsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512");
      _digestAlgorithmToURI.put("ecdsa-sha1", "http://www.w3.org/2000/09/xmldsig#sha1");
      _digestAlgorithmToURI.put("ecdsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256");
      _digestAlgorithmToURI.put("ecdsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512");
      _digestAlgorithmToURI.put("eddsa-ed25519", "http://www.w3.org/2001/04/xmlenc#sha256");
   
      _signatureAlgorithmToURI = new HashMap<>();
      _signatureAlgorithmToURI.put("rsa-sha1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1");
      _signatureAlgorithmToURI.put("rsa-sha256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
      _signatureAlgorithmToURI.put("rsa-sha512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
      _signatureAlgorithmToURI.put("ecdsa-sha1", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
      _signatureAlgorithmToURI.put("ecdsa-sha256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
      _signatureAlgorithmToURI.put("ecdsa-sha512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
      _signatureAlgorithmToURI.put("eddsa-ed25519", "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519");
   
      // Integers here are passed unchanged to the builder's setKeyIdentifierType; names missing
      // from this map make encrypt fail before anything is built.
      _keyInfoTypeToWSKeyInfo = new HashMap<>();
      _keyInfoTypeToWSKeyInfo.put("IssuerAndSerialNumber", 2);
      _keyInfoTypeToWSKeyInfo.put("BinarySecurityToken", 1);
      _keyInfoTypeToWSKeyInfo.put("SubjectKeyIdentifier", 4);
   
      signingKeyInfoTypeToWSKeyInfo = new HashMap<>();
      signingKeyInfoTypeToWSKeyInfo.put("IssuerAndSerialNumber", 2);
      signingKeyInfoTypeToWSKeyInfo.put("BinarySecurityToken", 1);
      signingKeyInfoTypeToWSKeyInfo.put("BinarySecurityTokenPkiPath", 1);
      signingKeyInfoTypeToWSKeyInfo.put("SubjectKeyIdentifier", 4);

      _uriToDigestAlgorithm = new HashMap<>();
      _uriToDigestAlgorithm.put("http://www.w3.org/2000/09/xmldsig#sha1", "rsa-sha1");
      _uriToDigestAlgorithm.put("http://www.w3.org/2001/04/xmlenc#sha256", "rsa-sha256");
      _uriToDigestAlgorithm.put("http://www.w3.org/2001/04/xmlenc#sha512", "rsa-sha512");
      _uriToDigestAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "ecdsa-sha1");
      _uriToDigestAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "ecdsa-sha256");
      _uriToDigestAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "ecdsa-sha512");
   
      _uriToSignatureAlgorithm = new HashMap<>();
      _uriToSignatureAlgorithm.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "rsa-sha1");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "rsa-sha256");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "rsa-sha512");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "ecdsa-sha1");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "ecdsa-sha256");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "ecdsa-sha512");
      _uriToSignatureAlgorithm.put("http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519", "eddsa-ed25519");
   
      // Reverse direction for received messages: only these three reference types give a name, and
      // any other type, or a missing one, gives null.
      _wsKeyInfoToKeyInfoType = new HashMap<>();
      _wsKeyInfoToKeyInfoType.put(STRParser.REFERENCE_TYPE.ISSUER_SERIAL, "IssuerAndSerialNumber");
      _wsKeyInfoToKeyInfoType.put(STRParser.REFERENCE_TYPE.DIRECT_REF, "BinarySecurityToken");
      _wsKeyInfoToKeyInfoType.put(STRParser.REFERENCE_TYPE.KEY_IDENTIFIER, "SubjectKeyIdentifier");

      keyEncAlgoObjectToKeyEncAlgo = new HashMap<>();
      // Version 1.0 RSA-OAEP entries carry no MGF URI; the optional digest URI alone tells them
      // apart, so an EncryptedKey without a DigestMethod resolves to "rsa-oaep".
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", null, null), "rsa-oaep");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", null, "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep_sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", null, "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep_sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", null, "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep_sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", null, "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep_sha512");
      // Version 1.1 RSA-OAEP entries always name an MGF. With no digest they differ from the
      // digest-bearing entries below only in that one field, which equals and hashCode both
      // include.
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha1", null), "rsa-oaep-11_mgf-sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha224", null), "rsa-oaep-11_mgf-sha224");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha256", null), "rsa-oaep-11_mgf-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha384", null), "rsa-oaep-11_mgf-sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha512", null), "rsa-oaep-11_mgf-sha512");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha1", "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep-11_sha1_mgf-sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha224", "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep-11_sha1_mgf-sha224");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha256", "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep-11_sha1_mgf-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha384", "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep-11_sha1_mgf-sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha512", "http://www.w3.org/2000/09/xmldsig#sha1"), "rsa-oaep-11_sha1_mgf-sha512");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha1", "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep-11_sha256_mgf-sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha224", "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep-11_sha256_mgf-sha224");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha256", "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep-11_sha256_mgf-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha384", "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep-11_sha256_mgf-sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha512", "http://www.w3.org/2001/04/xmlenc#sha256"), "rsa-oaep-11_sha256_mgf-sha512");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha1", "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep-11_sha384_mgf-sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha224", "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep-11_sha384_mgf-sha224");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha256", "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep-11_sha384_mgf-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha384", "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep-11_sha384_mgf-sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha512", "http://www.w3.org/2001/04/xmldsig-more#sha384"), "rsa-oaep-11_sha384_mgf-sha512");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha1", "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep-11_sha512_mgf-sha1");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha224", "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep-11_sha512_mgf-sha224");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha256", "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep-11_sha512_mgf-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha384", "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep-11_sha512_mgf-sha384");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("http://www.w3.org/2009/xmlenc11#rsa-oaep", "http://www.w3.org/2009/xmlenc11#mgf1sha512", "http://www.w3.org/2001/04/xmlenc#sha512"), "rsa-oaep-11_sha512_mgf-sha512");
      // The two-argument constructor fixes the agreement URI to ECDH-ES and sets the ConcatKDF
      // mode ("empty" or "generated"), which encrypt uses to choose how the KDF party and
      // algorithm fields are filled.
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("empty", "http://www.w3.org/2001/04/xmlenc#sha256"), "ECDH-ES-ConcatKDF-empty-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("empty", "http://www.w3.org/2001/04/xmlenc#sha512"), "ECDH-ES-ConcatKDF-empty-sha512");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("generated", "http://www.w3.org/2001/04/xmlenc#sha256"), "ECDH-ES-ConcatKDF-generated-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(new KeyEncryptionAlgorithm("generated", "http://www.w3.org/2001/04/xmlenc#sha512"), "ECDH-ES-ConcatKDF-generated-sha512");
      // HKDF entries set only the agreement URI and the HMAC URI. A non-null HMAC URI is the field
      // encrypt tests first to choose the HKDF branch.
      keyEncAlgoObjectToKeyEncAlgo.put(
            KeyEncryptionAlgorithm.hkdf("http://www.w3.org/2009/xmlenc11#ECDH-ES", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"), "ECDH-ES_HKDF-hmac-sha256");
      keyEncAlgoObjectToKeyEncAlgo.put(
            KeyEncryptionAlgorithm.hkdf("http://www.w3.org/2021/04/xmldsig-more#x25519", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"), "X25519_HKDF-hmac-sha256");
      keyEncAlgoToKeyEncAlgoObject = new HashMap<>();
      // Inverts the map above. This loses nothing because every option name on the right-hand side
      // is distinct; a duplicate name would silently keep only one object.
      keyEncAlgoObjectToKeyEncAlgo.forEach((object, algo) -> keyEncAlgoToKeyEncAlgoObject.put(algo, object));
   
      // Names and URIs for the symmetric content cipher. encrypt rejects names that are not here,
      // and received data references with other URIs leave the reported encryption algorithm null.
      _encryptionAlgorithmToURI = new HashMap<>();
      _encryptionAlgorithmToURI.put("tripledes-cbc", "http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
      _encryptionAlgorithmToURI.put("aes128-cbc", "http://www.w3.org/2001/04/xmlenc#aes128-cbc");
      _encryptionAlgorithmToURI.put("aes128-gcm", "http://www.w3.org/2009/xmlenc11#aes128-gcm");
      _encryptionAlgorithmToURI.put("aes192-cbc", "http://www.w3.org/2001/04/xmlenc#aes192-cbc");
      _encryptionAlgorithmToURI.put("aes192-gcm", "http://www.w3.org/2009/xmlenc11#aes192-gcm");
      _encryptionAlgorithmToURI.put("aes256-cbc", "http://www.w3.org/2001/04/xmlenc#aes256-cbc");
      _encryptionAlgorithmToURI.put("aes256-gcm", "http://www.w3.org/2009/xmlenc11#aes256-gcm");
      
      _uriToEncryptionAlgorithm = new HashMap<>();
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2001/04/xmlenc#tripledes-cbc", "tripledes-cbc");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2001/04/xmlenc#aes128-cbc", "aes128-cbc");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2009/xmlenc11#aes128-gcm", "aes128-gcm");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2001/04/xmlenc#aes192-cbc", "aes192-cbc");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2009/xmlenc11#aes192-gcm", "aes192-gcm");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2001/04/xmlenc#aes256-cbc", "aes256-cbc");
      _uriToEncryptionAlgorithm.put("http://www.w3.org/2009/xmlenc11#aes256-gcm", "aes256-gcm");
      
      CRYPTO_THREAD_LOCAL = new ThreadLocal<>();
   }
   
   /**
    * Must be paired with clearThreadCache in a finally block, as processSecurityHeaders does,
    * because the value otherwise stays on the thread.
    */
   private static void initThreadCache(final Crypto crypto) {
      CRYPTO_THREAD_LOCAL.set(crypto);
      _log.trace("Crypto thread cache initialized");
   }
   
   private static void clearThreadCache() {
      CRYPTO_THREAD_LOCAL.remove();
      _log.trace("Crypto thread cache cleared");
   }
   
   /**
    * Searches only the direct children and compares local names without namespaces; the first
    * match wins and null is returned when nothing matches, including for a node without children.
    */
   private Node findChildNode(final Node parentNode, final String childLocalName) {
      if (parentNode.hasChildNodes()) {
         NodeList childNodes = parentNode.getChildNodes();
         for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            if (childLocalName.equals(childNode.getLocalName())) {
               return childNode;
            }
         }
      }
      return null;
   }
   
   /**
    * Compares the attribute's local name only, ignoring any namespace, and returns the first match
    * or null. Attributes created without namespace support have a null local name and never match.
    */
   private Node findAttribute(final Node element, final String attributeLocalName) {
      if (element.hasAttributes()) {
         NamedNodeMap attributes = element.getAttributes();
         for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (attributeLocalName.equals(attribute.getLocalName())) {
               return attribute;
            }
         }
      }
      return null;
   }
   
   /**
    * Wraps every attachment as a WSS4J Attachment, runs the security engine over the DOM copy of
    * the envelope, then puts decrypted attachment content and the processed document back into
    * soapMessage. Each attachment stream is added to openedInputStreams, so on success the caller
    * must close them; on any listed exception they are closed here before rethrowing. The result
    * always holds the message, and every other field is null when the matching action or mapping
    * is missing.
    */
   @Override
   public SecurityResult processSecurityHeaders(final Crypto crypto4Decryption, final Crypto crypto4SignVerification, final SOAPMessage soapMessage,
                                                final List<InputStream> openedInputStreams) throws WSSecurityException, ParseException, IOException, SOAPException,
         TransformerException {
      final List<Attachment> attachments = new ArrayList<>();
      // Set before the try so the finally below always clears it, even when reading an attachment
      // fails.
      initThreadCache(crypto4Decryption);
      final WSHandlerResult wsHandlerResults;
      try {
         final Iterator<AttachmentPart> iterator = soapMessage.getAttachments();
         while (iterator.hasNext()) {
            final AttachmentPart attachmentPart = iterator.next();
            final Attachment attachment = new Attachment();
            // Parsing the header may throw ParseException for a malformed Content-Type; only the
            // base type (without parameters) is passed on as the MIME type.
            final ContentType contentType = new ContentType(attachmentPart.getContentType());
            attachment.setMimeType(contentType.getBaseType());
            attachment.setId(SOAPMessageUtils.asContentIdValue(attachmentPart.getContentId()));
            InputStream inputStream = attachmentPart.getDataHandler().getInputStream();
            // The stream is registered before being handed to WSS4J, so the catch block can close
            // it even if a later attachment fails.
            openedInputStreams.add(inputStream);
            attachment.setSourceStream(inputStream);
            attachments.add(attachment);
         }
         final AttachmentCallbackHandler attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);
   
         final Document document = SOAPUtil.toDocument(soapMessage);
         final WSSecurityEngine secEngine = new WSSecurityEngine();
         final RequestData requestData = new RequestData();
         requestData.setSigVerCrypto(crypto4SignVerification);
         requestData.setDecCrypto(crypto4Decryption);
         // A no-op callback handler, so WSS4J gets no password or key material through callbacks
         // and must take keys from the two Crypto objects.
         requestData.setCallbackHandler(callbacks -> {
         });
         // These three Basic Security Profile rules are not enforced for incoming messages; all
         // other BSP checks stay active.
         requestData.setIgnoredBSPRules(Arrays.asList(BSPRule.R5621, BSPRule.R5620, BSPRule.R5426));
         requestData.setAttachmentCallbackHandler(attachmentCallbackHandler);
         // Looked up by name at each call; if the BouncyCastle provider is not registered this
         // passes null.
         requestData.setSignatureProvider(Security.getProvider("BC"));
         // Decryption and signature checks change the document in place; a failure throws
         // WSSecurityException, which reaches the catch below.
         wsHandlerResults = secEngine.processSecurityHeader(document, requestData);
   
         // Only attachments WSS4J returned through the handler are replaced. A returned id with no
         // matching part is skipped, and the part keeps its own Content-Type header instead of the
         // returned MIME type.
         for (final Attachment responseAttachment : attachmentCallbackHandler.getResponseAttachments()) {
            InputStream inputStream = responseAttachment.getSourceStream();
            final AttachmentPart part = findAttachmentByContentId(soapMessage, responseAttachment.getId());
            if (part == null) {
               continue;
            }
            final String contentType = part.getContentType();
      
            part.setDataHandler(new DataHandler(new AS4DataSource(inputStream, contentType)));
         }
   
         // Writing the DOM back and calling saveChanges is what makes the decrypted envelope and
         // the new attachment handlers visible in the SOAPMessage returned to the caller.
         soapMessage.getSOAPPart().setContent(new DOMSource(document));
         soapMessage.saveChanges();
      } catch (WSSecurityException | ParseException | IOException | SOAPException | TransformerException e) {
         // Closes every stream opened so far, including ones already passed to WSS4J, and logs
         // close failures so the original exception is still thrown.
         openedInputStreams.forEach(
               openedInputStream -> {
                  try {
                     openedInputStream.close();
                  } catch (IOException ioException) {
                     _log.error("Could not close opened input stream.", ioException);
                  }
               }
         );
         throw e;
      } finally {
         clearThreadCache();
      }
   
      X509Certificate signCertificate = null;
      String signAlgorithm = null;
      String signKeyInfo = null;
      X509Certificate encCertificate = null;
      String encAlgorithm = null;
      String encKeyInfo = null;
      String keyEncAlgorithm = null;
      if (wsHandlerResults != null) {
         // action 4: encryption
         final List<WSSecurityEngineResult> encResults = wsHandlerResults.getActionResults().get(4);
         if (encResults != null && !encResults.isEmpty()) {
            // Only the first encryption result is inspected; the reported certificate, algorithm
            // and key info come from that one EncryptedKey even if there are more.
            final WSSecurityEngineResult encActionResult = encResults.get(0);
            encCertificate = (X509Certificate) encActionResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
            List<WSDataRef> dataRefs = (List<WSDataRef>) encActionResult.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
            if (dataRefs != null && !dataRefs.isEmpty()) {
               WSDataRef dataRef = dataRefs.get(0);
               // The content cipher is read from the first data reference only. For example, a
               // reference with algorithm ".../xmlenc11#aes128-gcm" reports "aes128-gcm", while an
               // unmapped URI leaves the value null.
               encAlgorithm = _uriToEncryptionAlgorithm.get(dataRef.getAlgorithm());
            }
      
            keyEncAlgorithm = getKeyEncryptionAlgorithm(encActionResult);
      
            encKeyInfo = getEncryptionKeyInfoType(encActionResult);
         }
   
   
         // action 2: signature
         final List<WSSecurityEngineResult> signResults = wsHandlerResults.getActionResults().get(2);
         if (signResults != null && !signResults.isEmpty()) {
            final WSSecurityEngineResult signActionResult = signResults.get(0);
            signCertificate = (X509Certificate) signActionResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
            // Only the first signature result is used; its key reference type and signature method
            // URI go through the reverse maps, so unknown values become null.
            final STRParser.REFERENCE_TYPE keyRefType = (STRParser.REFERENCE_TYPE) signActionResult.get(WSSecurityEngineResult.TAG_X509_REFERENCE_TYPE);
            signKeyInfo = _wsKeyInfoToKeyInfoType.get(keyRefType);
            signAlgorithm = _uriToSignatureAlgorithm.get((String) signActionResult.get(WSSecurityEngineResult.TAG_SIGNATURE_METHOD));
         }
      }
   
      // SecurityResult is an inner class, so it can only be created from an instance of this
      // class, as done here.
      SecurityResult securityResult = new SecurityResult();
      securityResult.setSoapMessage(soapMessage);
      securityResult.setSignAlgorithm(signAlgorithm);
      securityResult.setSignCertificate(signCertificate);
      securityResult.setSignKeyInfoType(signKeyInfo);
      securityResult.setEncAlgorithm(encAlgorithm);
      securityResult.setEncCertificate(encCertificate);
      securityResult.setEncKeyInfoType(encKeyInfo);
      securityResult.setKeyEncAlgorithm(keyEncAlgorithm);
   
      return securityResult;
   }
   
   /**
    * Prefers the X.509 reference type WSS4J recorded. When there is none, it searches the
    * EncryptedKey token for xmlenc 1.0 RecipientKeyInfo descendants, as written for key agreement.
    * Each one is checked for X509IssuerSerial, then X509SKI, then X509Certificate in the xmldsig
    * 1.0 namespace; the first hit names the type. null is returned when nothing matches or the
    * token is not an Element.
    */
   private String getEncryptionKeyInfoType(final WSSecurityEngineResult encActionResult) {
      final STRParser.REFERENCE_TYPE keyRefType = (STRParser.REFERENCE_TYPE) encActionResult.get(WSSecurityEngineResult.TAG_X509_REFERENCE_TYPE);
      if (keyRefType != null) {
         return _wsKeyInfoToKeyInfoType.get(keyRefType);
      }
      final Object token = encActionResult.get(WSSecurityEngineResult.TAG_TOKEN_ELEMENT);
      if (token instanceof Element encryptedKey) {
         NodeList recipientKeyInfos = encryptedKey.getElementsByTagNameNS(ENC_NS10, "RecipientKeyInfo");
         for (int i = 0; i < recipientKeyInfos.getLength(); i++) {
            Element recipientKeyInfo = (Element) recipientKeyInfos.item(i);
            if (recipientKeyInfo.getElementsByTagNameNS(DSIG_NS10, "X509IssuerSerial").getLength() > 0) {
               return "IssuerAndSerialNumber";
            }
            if (recipientKeyInfo.getElementsByTagNameNS(DSIG_NS10, "X509SKI").getLength() > 0) {
               return "SubjectKeyIdentifier";
            }
            if (recipientKeyInfo.getElementsByTagNameNS(DSIG_NS10, "X509Certificate").getLength() > 0) {
               return "BinarySecurityToken";
            }
         }
         return null;
      }
      return null;
   }
   
   /**
    * Encrypts the SOAP body content as WSS4J's builder defaults it, plus all attachments when
    * there are any, for one recipient certificate. keyEncryptionAlgorithm selects one of three
    * set-ups: HKDF key agreement, ConcatKDF key agreement, or plain RSA-OAEP key transport.
    * WSSecurityException passes through after logging, and any other exception is wrapped in one
    * with code FAILURE.
    */
   @Override
   public SOAPMessage encrypt(final SOAPMessage soapMessage, final Crypto crypto4Encryption, final X509Certificate certificate, final String algorithm,
                              final String keyInfoType, final String keyEncryptionAlgorithm) throws WSSecurityException {
      try {
         final Document doc = SOAPUtil.toDocument(soapMessage, true);
   
         final WSSecHeader secHeader = new WSSecHeader(doc);
         secHeader.insertSecurityHeader();
   
         final XpWSSecEncrypt builder = new XpWSSecEncrypt(secHeader);
         // Fails before any cryptography runs when the name is unknown, for example
         // "BinarySecurityTokenPkiPath", which is only accepted for signing.
         final Integer wsKeyInfo = _keyInfoTypeToWSKeyInfo.get(keyInfoType);
         if (wsKeyInfo == null) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Key Info type '" + keyInfoType + "' is unknown.");
         }
         builder.setKeyIdentifierType(wsKeyInfo);
         final KeyEncryptionAlgorithm keyEncryptionAlgorithmObject = keyEncAlgoToKeyEncAlgoObject.get(keyEncryptionAlgorithm);
         if (keyEncryptionAlgorithmObject == null) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Key Encryption Algorithm '" + keyEncryptionAlgorithm + "' is unknown.");
         }
         // HKDF branch, for example "X25519_HKDF-hmac-sha256": the key derived from the agreement
         // wraps the content key with the AES key wrap that matches the content cipher size. Salt
         // and info are 32 fresh random bytes each per message.
         if (keyEncryptionAlgorithmObject.hkdfHmacAlgorithm != null) {
            String encryptionMethod;
            encryptionMethod = getKeyWrapAlgorithm(algorithm);
            // The key length is taken from the key wrap URI, for example the length of kw-aes128
            // when the content cipher is "aes128-gcm", so the derived key fits the wrap algorithm.
            final int keySize = JCEMapper.getKeyLengthFromURI(encryptionMethod);
            builder.setKeyDerivationParameters(
                  HKDFParams.createBuilder(keySize, keyEncryptionAlgorithmObject.hkdfHmacAlgorithm)
                        .salt(randomBytes(HKDF_SALT_LENGTH))
                        .info(randomBytes(HKDF_INFO_LENGTH))
                        .build()
            );
            builder.setKeyDerivationMethod("http://www.w3.org/2021/04/xmldsig-more#hkdf");
            builder.setKeyEncAlgo(encryptionMethod);
            builder.setKeyAgreementMethod(keyEncryptionAlgorithmObject.keyEncAlgo);
            // In this branch the recipient's X.509 data is not embedded; the ConcatKDF branch
            // leaves the builder's default.
            builder.setEmbedRecipientX509Data(false);
         } else if (keyEncryptionAlgorithmObject.concatKDFmode != null) {
            final boolean generate = "generated".equals(keyEncryptionAlgorithmObject.concatKDFmode);
            final String encryptionMethod = getKeyWrapAlgorithm(algorithm);
            final int keySize = JCEMapper.getKeyLengthFromURI(encryptionMethod);
            final ConcatKDFParams keyDerivationParameters;
            if (generate) {
               // PartyUInfo carries the subject name and PartyVInfo the issuer name, both
               // hex-encoded by getHexBinaryFromString; the AlgorithmID is the JCE name of the key
               // wrap URI, encoded the same way.
               final String subjectHex = getHexBinaryFromString(certificate.getSubjectX500Principal().getName());
               final String issuerHex = getHexBinaryFromString(certificate.getIssuerX500Principal().getName());
               final String algorithmIDHex = getHexBinaryFromString(JCEMapper.translateURItoJCEID(encryptionMethod));
      
               keyDerivationParameters = ConcatKDFParams.createBuilder(
                     keySize,
                     keyEncryptionAlgorithmObject.digest)
                     .algorithmID(algorithmIDHex)
                     .partyUInfo(subjectHex)
                     .partyVInfo(issuerHex)
                     .build();
            } else {
               keyDerivationParameters = ConcatKDFParams
                     .createBuilder(keySize, keyEncryptionAlgorithmObject.digest)
                     .algorithmID("").partyUInfo("").partyVInfo("").build();
            }
            builder.setKeyDerivationParameters(keyDerivationParameters);
            builder.setKeyEncAlgo(encryptionMethod);
            builder.setKeyAgreementMethod(keyEncryptionAlgorithmObject.keyEncAlgo);
         } else {
            builder.setKeyEncAlgo(keyEncryptionAlgorithmObject.keyEncAlgo);
            builder.setMGFAlgorithm(keyEncryptionAlgorithmObject.mgfAlgorithm);
            builder.setDigestAlgorithm(keyEncryptionAlgorithmObject.digest);
         }
         // The recipient is named by the identifier the Crypto derives from the certificate, so
         // that certificate must be known to crypto4Encryption.
         builder.setUserInfo(crypto4Encryption.getX509Identifier(certificate));
   
         // The content cipher is checked only here, after the key set-up: an unknown name such as
         // "tripledes-cbc" with key agreement first logs a key wrap warning in
         // getKeyWrapAlgorithm, whereas an unmapped name fails here with WSSPolicyException.
         final String algorithmUri = _encryptionAlgorithmToURI.get(algorithm);
         if (algorithmUri == null) {
            _log.error("unknown encryption algorithm {}", algorithm);
            throw new WSSPolicyException("unknown encryption algorithm");
         }
         builder.setSymmetricEncAlgorithm(algorithmUri);
         // The content key is encrypted for the recipient certificate and not sent in the clear.
         builder.setEncryptSymmKey(true);
   
         final List<WSEncryptionPart> wsEncryptionParts = new ArrayList<>();
         final List<Attachment> attachments = new ArrayList<>();
         // Identity comparison is used so only the exact stream objects given to the message are
         // treated as handed over, whatever equals the stream classes define.
         Set<InputStream> transferredResponseStreams = Collections.newSetFromMap(new IdentityHashMap<>());
         AttachmentCallbackHandler attachmentCallbackHandler = null;
         try {
            final Iterator<AttachmentPart> iterator = soapMessage.getAttachments();
            // A single "cid:Attachments" part with "Content" makes the builder encrypt every
            // attachment given to the callback handler; with no attachments only the default parts
            // are encrypted.
            if (iterator.hasNext()) {
               final WSEncryptionPart attachmentEncPart = new WSEncryptionPart(
                     "cid:Attachments",
                     "Content"
               );
               wsEncryptionParts.add(attachmentEncPart);
               while (iterator.hasNext()) {
                  final AttachmentPart attachmentPart = iterator.next();
                  final Attachment attachment = new Attachment();
                  final ContentType contentType = new ContentType(attachmentPart.getContentType());
                  attachment.setMimeType(contentType.getBaseType());
                  attachment.setId(SOAPMessageUtils.asContentIdValue(attachmentPart.getContentId()));
                  attachment.setSourceStream(attachmentPart.getDataHandler().getInputStream());
         
                  attachments.add(attachment);
               }
               attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);
               builder.setAttachmentCallbackHandler(attachmentCallbackHandler);
            }
            builder.getParts().addAll(wsEncryptionParts);
            // The symmetric key is generated to fit the chosen content cipher URI, for example a
            // 256-bit AES key for "aes256-gcm".
            final KeyGenerator keyGen = KeyUtils.getKeyGenerator(builder.getSymmetricEncAlgorithm());
            final SecretKey symmetricKey = keyGen.generateKey();

            // Encrypts the document in place and writes the encrypted attachments to the handler's
            // response list.
            final Document encryptedDoc = builder.build(crypto4Encryption, symmetricKey);

            // Each encrypted attachment replaces the original part's content, and the part gets
            // the MIME type WSS4J set on the encrypted attachment.
            if (attachmentCallbackHandler != null) {
               for (Attachment encryptedAttachment : attachmentCallbackHandler.getResponseAttachments()) {
                  final InputStream stream = encryptedAttachment.getSourceStream();

                  final AttachmentPart part = findAttachmentByContentId(soapMessage, encryptedAttachment.getId());
                  if (part == null) {
                     _log.error("Can't find attachment with id '" + encryptedAttachment.getId() + "' to set encrypted content.");
                     // Stops at the first unmatched id. Its stream and those of any later
                     // encrypted attachments stay outside the handed-over set and are closed in
                     // the finally block.
                     break;
                  }
                  final String contentType = encryptedAttachment.getMimeType();
                  part.setDataHandler(new DataHandler(new AS4DataSource(stream, contentType)));
                  // Recorded so the finally block leaves this stream open; the message now reads
                  // from it.
                  transferredResponseStreams.add(stream);
               }
            }

            soapMessage.getSOAPPart().setContent(new DOMSource(encryptedDoc));
            soapMessage.saveChanges();
            return soapMessage;
         } finally {
            // Runs on success and on failure: the original plaintext streams are always closed,
            // and only those encrypted streams not now owned by the message are closed.
            closeUntransferredAttachmentStreams(attachments, transferredResponseStreams);
            if (attachmentCallbackHandler != null) {
               closeUntransferredAttachmentStreams(attachmentCallbackHandler.getResponseAttachments(), transferredResponseStreams);
            }
         }
      } catch (WSSecurityException wsse) {
         _log.error("could not encrypt message", wsse);
         throw wsse;
      } catch (Exception ex) {
         _log.error(ex.getMessage());
         throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, ex);
      }
   }
   
   /**
    * Signs the SOAP 1.2 Body content, the ebMS 3 Messaging header element and, when present, all
    * attachments, using the first certificate in signCertInfo's chain. The option name must appear
    * in both the digest and signature URI maps. Attachment content is only read here, never
    * replaced, so every attachment stream is closed once the signature is built.
    */
   @Override
   public SOAPMessage sign(final SOAPMessage soapMessage, final Crypto crypto4Signing, final SignCertInfo signCertInfo, final String algorithm,
                           final String keyInfoType) throws TransformerException, SOAPException, IOException, WSSecurityException, ParseException {
      final String digestAlgo = _digestAlgorithmToURI.get(algorithm);
      final String signatureAlgorithm = _signatureAlgorithmToURI.get(algorithm);
      if (digestAlgo == null || signatureAlgorithm == null) {
         throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Algorithm '" + algorithm + "' is not supported.");
      }
      final Document plainDocument = SOAPUtil.toDocument(soapMessage, true);
      final WSSecHeader secHeader = new WSSecHeader(plainDocument);
      secHeader.insertSecurityHeader();
      // Index 0 is taken as the signer's own certificate; an empty chain throws
      // ArrayIndexOutOfBoundsException before any signing.
      final X509Certificate certificate = signCertInfo.getCertificateChain()[0];

      final WSSecSignature wsSecSignature = new WSSecSignature(secHeader);
      wsSecSignature.setAddInclusivePrefixes(true);
      wsSecSignature.setUserInfo(crypto4Signing.getX509Identifier(certificate), null);
      wsSecSignature.setDigestAlgo(digestAlgo);
      wsSecSignature.setSignatureAlgorithm(signatureAlgorithm);
      SignatureEncryptionAlgorithm signatureEncryptionAlgorithm = SignatureEncryptionAlgorithm.ofOptionValue(algorithm);
      // BouncyCastle is chosen for ECDSA with an EC key and for Ed25519; for example "rsa-sha256"
      // keeps the builder's default provider.
      if ((certificate.getPublicKey() instanceof ECPublicKey && SignatureEncryptionAlgorithm.ECDSA.equals(signatureEncryptionAlgorithm)) ||
            (SignatureEncryptionAlgorithm.EDDSA_ED25519.equals(signatureEncryptionAlgorithm))) {
         wsSecSignature.setSignatureProvider(Security.getProvider("BC"));
      }

      // A null key info type means "IssuerAndSerialNumber"; any other unknown name is rejected.
      final String tempKeyInfoType = keyInfoType == null ? "IssuerAndSerialNumber" : keyInfoType;
      final Integer wsKeyInfo = signingKeyInfoTypeToWSKeyInfo.get(tempKeyInfoType);
      if (wsKeyInfo == null) {
         throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Key Info type '" + tempKeyInfoType + "' is unknown.");
      }
      wsSecSignature.setKeyIdentifierType(wsKeyInfo);
      // Same key identifier number as "BinarySecurityToken", but the token carries the whole
      // certificate path instead of one certificate.
      if ("BinarySecurityTokenPkiPath".equals(tempKeyInfoType)) {
         wsSecSignature.setUseSingleCertificate(false);
      }

      final List<WSEncryptionPart> wsEncryptionParts = new ArrayList<>();
      // Both parts name their element by local name and namespace; "Content" signs the Body's
      // children, while "Element" signs the Messaging element as a whole.
      final WSEncryptionPart bodyEncryptionPart = new WSEncryptionPart(
            "Body",
            "http://www.w3.org/2003/05/soap-envelope",
            "Content"
      );
      wsEncryptionParts.add(bodyEncryptionPart);
      final WSEncryptionPart messagingEncryptionPart = new WSEncryptionPart(
            "Messaging",
            "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/",
            "Element"
      );
      wsEncryptionParts.add(messagingEncryptionPart);
      final Iterator<AttachmentPart> iterator = soapMessage.getAttachments();
      final List<Attachment> attachments = new ArrayList<>();
      AttachmentCallbackHandler attachmentCallbackHandler = null;
      final Document signedDoc;
      try {
         // As in encrypt, one "cid:Attachments" part covers every attachment handed to the
         // callback handler.
         if (iterator.hasNext()) {
            final WSEncryptionPart attachmentEncPart = new WSEncryptionPart(
                  "cid:Attachments",
                  "Content"
            );
            wsEncryptionParts.add(attachmentEncPart);
            while (iterator.hasNext()) {
               final AttachmentPart attachmentPart = iterator.next();
               final Attachment attachment = new Attachment();
               final ContentType contentType = new ContentType(attachmentPart.getContentType());
               attachment.setMimeType(contentType.getBaseType());
               attachment.setId(SOAPMessageUtils.asContentIdValue(attachmentPart.getContentId()));
               InputStream attachmentStream = attachmentPart.getDataHandler().getInputStream();
               attachment.setSourceStream(attachmentStream);

               attachments.add(attachment);
            }
            attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);
            wsSecSignature.setAttachmentCallbackHandler(attachmentCallbackHandler);
         }

         wsSecSignature.getParts().addAll(wsEncryptionParts);

         // Signs in place. Signing fails if crypto4Signing cannot supply the private key for the
         // certificate's identifier.
         signedDoc = wsSecSignature.build(crypto4Signing);
      } finally {
         // Both the source streams and any streams WSS4J returned are closed whether or not build
         // succeeded, because the message parts keep their own data handlers.
         closeAllAttachmentStreams(attachments);
         if (attachmentCallbackHandler != null) {
            closeAllAttachmentStreams(attachmentCallbackHandler.getResponseAttachments());
         }
      }

      soapMessage.getSOAPPart().setContent(new DOMSource(signedDoc));
      soapMessage.saveChanges();
      return soapMessage;
   }
   
   /**
    * Passes an empty set, so every non-null stream in the list is closed.
    */
   private void closeAllAttachmentStreams(final List<Attachment> attachments) {
      closeUntransferredAttachmentStreams(attachments, Collections.emptySet());
   }
   
   /**
    * Closes each non-null source stream unless it is in transferredStreams (compared by the set's
    * own rules); close errors are only logged so the remaining streams are still closed.
    */
   private void closeUntransferredAttachmentStreams(final List<Attachment> attachments, Set<InputStream> transferredStreams) {
      for (Attachment attachment : attachments) {
         final InputStream stream = attachment.getSourceStream();
         if (stream != null && !transferredStreams.contains(stream)) {
            try {
               stream.close();
            } catch (Exception e) {
               _log.warn("Could not close attachment stream", e);
            }
         }
      }
   }
   
   /**
    * Value object describing a key encryption set-up. Which optional fields are non-null decides
    * the branch in encrypt: an HKDF HMAC first, then a ConcatKDF mode, otherwise RSA-OAEP
    * transport. Instances are map keys, so equals and hashCode cover all five fields.
    */
   static class KeyEncryptionAlgorithm {
      private final String keyEncAlgo;
      private final String mgfAlgorithm;
      private final String digest;
      private final String concatKDFmode;
      private final String hkdfHmacAlgorithm;

      public KeyEncryptionAlgorithm(final String keyEncAlgo, final String mgfAlgorithm, String digest) {
         this(keyEncAlgo, mgfAlgorithm, digest, null, null);
      }

      /**
       * Always produces an ECDH-ES agreement with ConcatKDF, where digest is the KDF hash and
       * concatKDFmode is "empty" or "generated".
       */
      public KeyEncryptionAlgorithm(String concatKDFmode, String digest) {
         this("http://www.w3.org/2009/xmlenc11#ECDH-ES", null, digest, concatKDFmode, null);
      }

      /**
       * Leaves the MGF, digest and ConcatKDF mode null, so only the agreement URI and the HMAC URI
       * tell entries apart.
       */
      public static KeyEncryptionAlgorithm hkdf(String keyAgreementMethod, String hkdfHmacAlgorithm) {
         return new KeyEncryptionAlgorithm(keyAgreementMethod, null, null, null, hkdfHmacAlgorithm);
      }

      private KeyEncryptionAlgorithm(String keyEncAlgo, String mgfAlgorithm, String digest, String concatKDFmode, String hkdfHmacAlgorithm) {
         this.keyEncAlgo = keyEncAlgo;
         this.mgfAlgorithm = mgfAlgorithm;
         this.digest = digest;
         this.concatKDFmode = concatKDFmode;
         this.hkdfHmacAlgorithm = hkdfHmacAlgorithm;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o)
            return true;
         if (o instanceof KeyEncryptionAlgorithm) {
            KeyEncryptionAlgorithm that = (KeyEncryptionAlgorithm) o;
            // keyEncAlgo is compared directly, so it must be non-null in this object; the optional
            // fields use null-safe comparison.
            return keyEncAlgo.equals(that.keyEncAlgo) &&
                  Objects.equals(mgfAlgorithm, that.mgfAlgorithm) &&
                  Objects.equals(digest, that.digest) &&
                  Objects.equals(concatKDFmode, that.concatKDFmode) &&
                  Objects.equals(hkdfHmacAlgorithm, that.hkdfHmacAlgorithm);
         } else {
            return false;
         }
      }

      @Override
      public int hashCode() {
         // Uses the same five fields as equals, which keeps lookups in both static maps
         // consistent.
         return Objects.hash(keyEncAlgo, mgfAlgorithm, digest, concatKDFmode, hkdfHmacAlgorithm);
      }
   }
   
   /**
    * Read-only view for callers: setters are protected, except setKeyEncAlgorithm, which is public
    * and returns this for chaining.
    */
   public class SecurityResult {
      private X509Certificate _signCertificate;
      private String _signAlgorithm;
      private String _signKeyInfoType;
      private X509Certificate _encCertificate;
      private String _encAlgorithm;
      private String _encKeyInfoType;
      private String keyEncAlgorithm;
      private SOAPMessage _soapMessage;
   
      public String getSignAlgorithm() {
         return _signAlgorithm;
      }
   
      protected void setSignAlgorithm(final String signAlgorithm) {
         _signAlgorithm = signAlgorithm;
      }
   
      public X509Certificate getSignCertificate() {
         return _signCertificate;
      }
   
      protected void setSignCertificate(final X509Certificate signCertificate) {
         _signCertificate = signCertificate;
      }
   
      public X509Certificate getEncCertificate() {
         return _encCertificate;
      }
   
      protected void setEncCertificate(final X509Certificate encCertificate) {
         _encCertificate = encCertificate;
      }
   
      public String getEncAlgorithm() {
         return _encAlgorithm;
      }
   
      protected void setEncAlgorithm(final String encAlgorithm) {
         _encAlgorithm = encAlgorithm;
      }
   
      public String getEncKeyInfoType() {
         return _encKeyInfoType;
      }
   
      protected void setEncKeyInfoType(final String encKeyInfoType) {
         _encKeyInfoType = encKeyInfoType;
      }
   
      public String getKeyEncAlgorithm() {
         return keyEncAlgorithm;
      }
   
      public SecurityResult setKeyEncAlgorithm(String keyEncAlgorithm) {
         this.keyEncAlgorithm = keyEncAlgorithm;
         return this;
      }
   
      public String getSignKeyInfoType() {
         return _signKeyInfoType;
      }
   
      protected void setSignKeyInfoType(final String signKeyInfoType) {
         _signKeyInfoType = signKeyInfoType;
      }
   
      public SOAPMessage getSoapMessage() {
         return _soapMessage;
      }
   
      protected void setSoapMessage(final SOAPMessage soapMessage) {
         _soapMessage = soapMessage;
      }
   
   }
   
   /**
    * Tries signature method URIs first and then content cipher URIs, and returns null when neither
    * map knows the URI. Digest and key encryption URIs are not looked up here.
    */
   public static String resolveAlgorithmUri(String uri) {
      String result = _uriToSignatureAlgorithm.get(uri);
      if (StringUtils.isBlank(result)) {
         result = _uriToEncryptionAlgorithm.get(uri);
      }
      return result;
   }
   
   /**
    * Decides by namespace prefix. For example ".../2009/xmlenc11#aes128-gcm" gives "1.1" and
    * ".../2001/04/xmldsig-more#rsa-sha256" gives null, since only the four xmlenc and xmldsig base
    * namespaces are recognised; a null argument throws NullPointerException.
    */
   public static String resolveAlgorithmVersion(String baseNamespace) {
      if (baseNamespace.startsWith(ENC_NS10) || baseNamespace.startsWith(DSIG_NS10)) {
         return "1.0";
      } else if (baseNamespace.startsWith(ENC_NS11) || baseNamespace.startsWith(DSIG_NS11)) {
         return "1.1";
      } else {
         return null;
      }
   }
   
   /**
    * Picks the AES key wrap that matches the content cipher's key size, whether CBC or GCM. For
    * example "aes192-gcm" gives kw-aes192, while any other name, such as "tripledes-cbc", logs a
    * warning and falls back to kw-aes256.
    */
   private String getKeyWrapAlgorithm(String algorithm) {
      switch (algorithm) {
         case "aes128-cbc":
         case "aes128-gcm":
            return "http://www.w3.org/2001/04/xmlenc#kw-aes128";
         case "aes192-cbc":
         case "aes192-gcm":
            return "http://www.w3.org/2001/04/xmlenc#kw-aes192";
         case "aes256-cbc":
         case "aes256-gcm":
            return "http://www.w3.org/2001/04/xmlenc#kw-aes256";
         default:
            _log.warn("Unexpected algorithm {}. Will use KeyEntryptionAlgorithm {}", algorithm, "http://www.w3.org/2001/04/xmlenc#kw-aes256");
            return "http://www.w3.org/2001/04/xmlenc#kw-aes256";
      }
   }

   /**
    * Checks, before encryption, that the certificate's key type fits the chosen option: ECDH-ES
    * options need an EC key, the x25519 option needs an X25519 key, and every RSA-OAEP option
    * needs an RSA key. An unknown option name returns without error, so encrypt is left to reject
    * it.
    */
   public static void checkCertificateSupportsKeyEncryption(final String keyEncryptionAlgorithm, final X509Certificate certificate) throws WSSecurityException {
      final KeyEncryptionAlgorithm keyEncryptionAlgorithmObject = keyEncAlgoToKeyEncAlgoObject.get(keyEncryptionAlgorithm);
      if (keyEncryptionAlgorithmObject == null) {
         return;
      }

      final PublicKey publicKey = certificate.getPublicKey();
      final boolean keyTypeSupported;
      switch (keyEncryptionAlgorithmObject.keyEncAlgo) {
         case "http://www.w3.org/2009/xmlenc11#ECDH-ES":
            keyTypeSupported = publicKey instanceof ECPublicKey;
            break;
         case "http://www.w3.org/2021/04/xmldsig-more#x25519":
            keyTypeSupported = isX25519Key(publicKey);
            break;
         default:
            keyTypeSupported = publicKey instanceof RSAPublicKey;
            break;
      }

      final boolean supported = keyTypeSupported;
      if (!supported) {
         throw new WSSecurityException(
               WSSecurityException.ErrorCode.FAILURE,
               keyEncryptionAlgorithm + " does not support " + describePublicKeyType(publicKey) + "."
         );
      }
   }

   /**
    * Accepts a JDK XECPublicKey whose named parameters are X25519, or a BouncyCastle XDHPublicKey
    * whose algorithm name equals "X25519" ignoring case.
    */
   private static boolean isX25519Key(final PublicKey publicKey) {
      if (publicKey instanceof XECPublicKey) {
         XECPublicKey xecPublicKey = (XECPublicKey) publicKey;
         return xecPublicKey.getParams() instanceof NamedParameterSpec
               && NamedParameterSpec.X25519.getName().equals(((NamedParameterSpec) xecPublicKey.getParams()).getName());
      }

      return publicKey instanceof XDHPublicKey && NamedParameterSpec.X25519.getName().equalsIgnoreCase(publicKey.getAlgorithm());
   }

   /**
    * Used only to build the error text; keys that are neither RSA nor EC are described by their
    * algorithm name, for example "XDH" or "EdDSA".
    */
   private static String describePublicKeyType(final PublicKey publicKey) {
      if (publicKey instanceof RSAPublicKey) {
         return "RSAPublicKey";
      }

      if (publicKey instanceof ECPublicKey) {
         return "ECPublicKey";
      }

      return publicKey.getAlgorithm();
   }
   
   /**
    * On receipt, turns the EncryptedKey's method back into an option name. An AES key wrap URI, as
    * used after key agreement, is returned unchanged as a URI. Otherwise the MGF and DigestMethod
    * Algorithm attributes under EncryptionMethod are read. For example, rsa-oaep-mgf1p with
    * DigestMethod sha256 and no MGF gives "rsa-oaep_sha256"; an unknown combination logs a warning
    * and returns null.
    */
   private String getKeyEncryptionAlgorithm(WSSecurityEngineResult encActionResult) {
      String keyEncAlgorithm = (String) encActionResult.get(WSSecurityEngineResult.TAG_ENCRYPTED_KEY_TRANSPORT_METHOD);
      if (!isWrappedKeyAlgorithm(keyEncAlgorithm)) {
         final String keyTransportMethod = keyEncAlgorithm;
         String mgfAlgorithm = null;
         String digestAlgorithm = null;
         final Element encryptedKeyElement = (Element) encActionResult.get(WSSecurityEngineResult.TAG_TOKEN_ELEMENT);
         Node encryptionMethodElement = findChildNode(encryptedKeyElement, "EncryptionMethod");
         if (encryptionMethodElement != null) {
            Node mgfElement = findChildNode(encryptionMethodElement, "MGF");
            if (mgfElement != null) {
               Node algorithmAttribute = findAttribute(mgfElement, "Algorithm");
               if (algorithmAttribute != null) {
                  mgfAlgorithm = algorithmAttribute.getNodeValue();
               }
            }
            Node digestElement = findChildNode(encryptionMethodElement, "DigestMethod");
            if (digestElement != null) {
               Node algorithmAttribute = findAttribute(digestElement, "Algorithm");
               if (algorithmAttribute != null) {
                  digestAlgorithm = algorithmAttribute.getNodeValue();
               }
            }
         }
         // Built with the three-field constructor, so ConcatKDF and HKDF entries can never match
         // here.
         keyEncAlgorithm = keyEncAlgoObjectToKeyEncAlgo.get(new KeyEncryptionAlgorithm(keyTransportMethod, mgfAlgorithm, digestAlgorithm));
         if (keyEncAlgorithm == null) {
            _log.warn("Could not determine used Key Encryption Algorithm: (keyEncAlgo: '{}', mgfAlgorithm: '{}, digestAlgorithm: '{}').", keyTransportMethod, mgfAlgorithm, digestAlgorithm);
         }
      }
      return keyEncAlgorithm;
   }
   
   /**
    * True only for the three AES key wrap URIs; null and any other URI give false.
    */
   private boolean isWrappedKeyAlgorithm(String algorithm) {
      return "http://www.w3.org/2001/04/xmlenc#kw-aes128".equals(algorithm) ||
            "http://www.w3.org/2001/04/xmlenc#kw-aes192".equals(algorithm) ||
            "http://www.w3.org/2001/04/xmlenc#kw-aes256".equals(algorithm);
   }
   
   /**
    * Hex-encodes the ASCII bytes and puts a "00" byte in front; for example "AB" becomes "004142".
    * Characters outside ASCII are replaced by the charset's replacement byte.
    */
   private String getHexBinaryFromString(String input) {
      return "00" + Hex.toHexString(input.getBytes(StandardCharsets.US_ASCII));
   }

   /**
    * Each call draws fresh bytes from the shared SecureRandom, so salt and info differ between
    * messages.
    */
   private static byte[] randomBytes(final int length) {
      final byte[] bytes = new byte[length];
      RANDOM.nextBytes(bytes);
      return bytes;
   }

   /**
    * Normalises the id with asContentIdValue, then searches for a Content-ID header equal to that
    * value, then to its asContentIdHeader form. The first matching part is returned, and null when
    * neither form matches.
    */
   private AttachmentPart findAttachmentByContentId(final SOAPMessage soapMessage, final String id) {
      String bare = SOAPMessageUtils.asContentIdValue(id);
      for (String candidate : new String[]{bare, SOAPMessageUtils.asContentIdHeader(bare)}) {
         MimeHeaders headers = new MimeHeaders();
         headers.addHeader("Content-ID", candidate);
         Iterator<AttachmentPart> parts = soapMessage.getAttachments(headers);
         if (parts != null && parts.hasNext()) {
            return parts.next();
         }
      }
      return null;
   }
}
