/*
 * Maps the class's own algorithm names to ASN.1 object identifiers and back, builds Bouncy Castle
 * generators for CMS and S/MIME signing and enveloping, and creates the matching parsers,
 * recipients and verifiers. The lookup maps are filled once by the static initializer and only
 * read afterwards. A combined name such as "AES256_GCM/OAEP_SHA256" is the shared format:
 * getUsedEncryptionAlgorithm builds it from a parsed message, and extractSymmetricAlgorithm and
 * extractAsymmetricAlgorithm split it into the two keys that getRecipientInfoGenerator and
 * getASN1ObjectIdentifier accept. Further helpers match a certificate to one of several private
 * keys, protect private keys with a password as PKCS#8, and write PKCS#12 key stores.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.smime.SMIMEValidationException;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyAgreeEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyAgreeRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X448PrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.IESParameterSpec;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMESignedParser;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.jcajce.JcaAlgorithmParametersConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;

/**
 * Contains convenience methods and constant definitions.
 */
public class CryptoUtil {

    /**
     * Used only by storePkcs12PrivateKey, to report a certificate chain that the Bouncy Castle key
     * store shortened.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger.CryptoUtil");

    /*
    *  ##########     Constants      ########## 
     */
    private static final String SHA_512 = "SHA512";
    private static final String SHA_384 = "SHA384";
    private static final String SHA_256 = "SHA256";
    private static final String SHA_224 = "SHA224";
    private static final String SHA_1 = "SHA1";
    private static final String MD_5 = "MD5";
    //signature
    private static final String RSA_SUFFIX = "withRSA";
    /**
     * These are JCA signature names such as "SHA256withRSA", as passed to JcaContentSignerBuilder;
     * signAlgorithms maps signature OIDs onto a subset of them.
     */
    public static final String SIGN_SHA512WITHRSA = SHA_512 + RSA_SUFFIX;
    public static final String SIGN_SHA384WITHRSA = SHA_384 + RSA_SUFFIX;
    public static final String SIGN_SHA256WITHRSA = SHA_256 + RSA_SUFFIX;
    public static final String SIGN_SHA224WITHRSA = SHA_224 + RSA_SUFFIX;
    public static final String SIGN_SHA1WITHRSA = SHA_1 + RSA_SUFFIX;
    public static final String SIGN_MD5WITHRSA = MD_5 + RSA_SUFFIX;
    private static final String ECDSA_SUFFIX = "withECDSA";
    public static final String SIGN_SHA512WITHECDSA = SHA_512 + ECDSA_SUFFIX;
    public static final String SIGN_SHA384WITHECDSA = SHA_384 + ECDSA_SUFFIX;
    public static final String SIGN_SHA256WITHECDSA = SHA_256 + ECDSA_SUFFIX;
    /**
     * The "withRSAandMGF1" suffix names RSASSA-PSS signatures, for example "SHA384withRSAandMGF1".
     * Only getSignatureAlgorithm(SignerInformation) builds these names, from a PSS key OID and a
     * digest OID.
     */
    private static final String RSASSA_PSS_SUFFIX = "withRSAandMGF1";
    public static final String SIGN_SHA512WITHRSA_ANDMGF1 = SHA_512 + RSASSA_PSS_SUFFIX;
    public static final String SIGN_SHA384WITHRSA_ANDMGF1 = SHA_384 + RSASSA_PSS_SUFFIX;
    public static final String SIGN_SHA256WITHRSA_ANDMGF1 = SHA_256 + RSASSA_PSS_SUFFIX;
    public static final String SIGN_SHA224WITHRSA_ANDMGF1 = SHA_224 + RSASSA_PSS_SUFFIX;
    public static final String SIGN_SHA1WITHRSA_ANDMGF1 = SHA_1 + RSASSA_PSS_SUFFIX;
    //encryption
    public static final String ENC_AES128_CBC = "AES128_CBC";
    public static final String ENC_AES192_CBC = "AES192_CBC";
    public static final String ENC_AES256_CBC = "AES256_CBC";
    public static final String ENC_DES_EDE3_CBC = "DES_EDE3_CBC";
    public static final String ENC_AES128_GCM = "AES128_GCM";
    public static final String ENC_AES192_GCM = "AES192_GCM";
    public static final String ENC_AES256_GCM = "AES256_GCM";
    //improved encryption
    public static final String OAEP_SUFFIX = "/OAEP";
    public static final String ECDH_SUFFIX = "/ECDH";
    public static final String SHA1 = "_SHA1";
    public static final String SHA224 = "_SHA224";
    public static final String SHA256 = "_SHA256";
    public static final String SHA512 = "_SHA512";
    public static final String ENC_DES_EDE3_CBC_OAEP = ENC_DES_EDE3_CBC + OAEP_SUFFIX + SHA1;
    public static final String ENC_AES128_CBC_OAEP = ENC_AES128_CBC + OAEP_SUFFIX + SHA1;
    public static final String ENC_AES192_CBC_OAEP = ENC_AES192_CBC + OAEP_SUFFIX + SHA1;
    public static final String ENC_AES256_CBC_OAEP = ENC_AES256_CBC + OAEP_SUFFIX + SHA1;
    public static final String ENC_AES128_CBC_OAEP_SHA256 = ENC_AES128_CBC + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES192_CBC_OAEP_SHA256 = ENC_AES192_CBC + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES256_CBC_OAEP_SHA256 = ENC_AES256_CBC + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES128_CBC_OAEP_SHA512 = ENC_AES128_CBC + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES192_CBC_OAEP_SHA512 = ENC_AES192_CBC + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES256_CBC_OAEP_SHA512 = ENC_AES256_CBC + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES128_GCM_OAEP_SHA256 = ENC_AES128_GCM + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES192_GCM_OAEP_SHA256 = ENC_AES192_GCM + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES256_GCM_OAEP_SHA256 = ENC_AES256_GCM + OAEP_SUFFIX + SHA256;
    public static final String ENC_AES128_GCM_OAEP_SHA512 = ENC_AES128_GCM + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES192_GCM_OAEP_SHA512 = ENC_AES192_GCM + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES256_GCM_OAEP_SHA512 = ENC_AES256_GCM + OAEP_SUFFIX + SHA512;
    public static final String ENC_AES128_GCM_ECDH = ENC_AES128_GCM + ECDH_SUFFIX + SHA224;
    public static final String ENC_AES192_GCM_ECDH = ENC_AES192_GCM + ECDH_SUFFIX + SHA224;
    public static final String ENC_AES256_GCM_ECDH = ENC_AES256_GCM + ECDH_SUFFIX + SHA224;
    public static final String ENC_AES128_GCM_ECDH_SHA256 = ENC_AES128_GCM + ECDH_SUFFIX + SHA256;
    public static final String ENC_AES192_GCM_ECDH_SHA256 = ENC_AES192_GCM + ECDH_SUFFIX + SHA256;
    public static final String ENC_AES256_GCM_ECDH_SHA256 = ENC_AES256_GCM + ECDH_SUFFIX + SHA256;
    public static final String ENC_AES128_GCM_ECDH_SHA512 = ENC_AES128_GCM + ECDH_SUFFIX + SHA512;
    public static final String ENC_AES192_GCM_ECDH_SHA512 = ENC_AES192_GCM + ECDH_SUFFIX + SHA512;
    public static final String ENC_AES256_GCM_ECDH_SHA512 = ENC_AES256_GCM + ECDH_SUFFIX + SHA512;

    /*
    *  ##########     OID - Constants      ########## 
     */
    public static final ASN1ObjectIdentifier ID_AES128_CBC = NISTObjectIdentifiers.id_aes128_CBC;
    public static final ASN1ObjectIdentifier ID_AES192_CBC = NISTObjectIdentifiers.id_aes192_CBC;
    public static final ASN1ObjectIdentifier ID_AES256_CBC = NISTObjectIdentifiers.id_aes256_CBC;
    public static final ASN1ObjectIdentifier ID_AES128_GCM = NISTObjectIdentifiers.id_aes128_GCM;
    public static final ASN1ObjectIdentifier ID_AES192_GCM = NISTObjectIdentifiers.id_aes192_GCM;
    public static final ASN1ObjectIdentifier ID_AES256_GCM = NISTObjectIdentifiers.id_aes256_GCM;
    public static final ASN1ObjectIdentifier DES_EDE3_CBC = PKCSObjectIdentifiers.des_EDE3_CBC;
    /**
     * Key-wrap OIDs are used only by the key-agreement recipients, where the content key is
     * wrapped under a key derived from ECDH or ECMQV.
     */
    public static final ASN1ObjectIdentifier ID_DES_EDE3_WRAP = CMSAlgorithm.DES_EDE3_WRAP;
    public static final ASN1ObjectIdentifier ID_AES_128_WRAP = CMSAlgorithm.AES128_WRAP;
    public static final ASN1ObjectIdentifier ID_AES_192_WRAP = CMSAlgorithm.AES192_WRAP;
    public static final ASN1ObjectIdentifier ID_AES_256_WRAP = CMSAlgorithm.AES256_WRAP;
    /**
     * Compared against the key-encryption algorithm of a received message, and used to build the
     * OAEP algorithm identifier when sending.
     */
    private static final ASN1ObjectIdentifier ID_RSAES_OAEP = PKCSObjectIdentifiers.id_RSAES_OAEP;
    private static final ASN1ObjectIdentifier ID_RSASSA_PSS = PKCSObjectIdentifiers.id_RSASSA_PSS;
    private static final ASN1ObjectIdentifier ID_RSA = PKCSObjectIdentifiers.rsaEncryption;
    /**
     * Signature OIDs that combine hash and key type. Both getSignatureAlgorithm lookups and
     * createSMIMESignedGenerator resolve them through signAlgorithms.
     */
    public static final ASN1ObjectIdentifier SHA1_WITH_RSA = PKCSObjectIdentifiers.sha1WithRSAEncryption;
    public static final ASN1ObjectIdentifier SHA224_WITH_RSA = PKCSObjectIdentifiers.sha224WithRSAEncryption;
    public static final ASN1ObjectIdentifier SHA256_WITH_RSA = PKCSObjectIdentifiers.sha256WithRSAEncryption;
    public static final ASN1ObjectIdentifier SHA384_WITH_RSA = PKCSObjectIdentifiers.sha384WithRSAEncryption;
    public static final ASN1ObjectIdentifier SHA512_WITH_RSA = PKCSObjectIdentifiers.sha512WithRSAEncryption;
    public static final ASN1ObjectIdentifier SHA256_WITH_ECDSA = X9ObjectIdentifiers.ecdsa_with_SHA256;
    public static final ASN1ObjectIdentifier SHA384_WITH_ECDSA = X9ObjectIdentifiers.ecdsa_with_SHA384;
    public static final ASN1ObjectIdentifier SHA512_WITH_ECDSA = X9ObjectIdentifiers.ecdsa_with_SHA512;
    public static final ASN1ObjectIdentifier MD5_WITH_RSA = PKCSObjectIdentifiers.md5WithRSAEncryption;
    /**
     * Key-agreement OIDs whose names carry the KDF hash. The three ECDH ones are reachable by name
     * through identifierToECDH.
     */
    public static final ASN1ObjectIdentifier SHA224_WITH_ECDH = CMSAlgorithm.ECDH_SHA224KDF;
    public static final ASN1ObjectIdentifier SHA256_WITH_ECDH = CMSAlgorithm.ECDH_SHA256KDF;
    public static final ASN1ObjectIdentifier SHA512_WITH_ECDH = CMSAlgorithm.ECDH_SHA512KDF;
    /**
     * ECMQV with a SHA-1 KDF is the key agreement used when the receiver has an EC key and no
     * asymmetric name is given.
     */
    public static final ASN1ObjectIdentifier SHA1_WITH_ECMQV = CMSAlgorithm.ECMQV_SHA1KDF;
    // Digests
    private static final ASN1ObjectIdentifier DIGEST_SHA1 = OIWObjectIdentifiers.idSHA1;
    private static final ASN1ObjectIdentifier DIGEST_SHA224 = NISTObjectIdentifiers.id_sha224;
    private static final ASN1ObjectIdentifier DIGEST_SHA256 = NISTObjectIdentifiers.id_sha256;
    private static final ASN1ObjectIdentifier DIGEST_SHA384 = NISTObjectIdentifiers.id_sha384;
    private static final ASN1ObjectIdentifier DIGEST_SHA512 = NISTObjectIdentifiers.id_sha512;
    private static final ASN1ObjectIdentifier DIGEST_MD5 = PKCSObjectIdentifiers.md5;
    // OAEP encryption parameters
    private static final OAEPParameterSpec OAEP_SHA1 = new OAEPParameterSpec("SHA-1", "MGF1",
            new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
    private static final OAEPParameterSpec OAEP_SHA256 = new OAEPParameterSpec("SHA-256", "MGF1",
            new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT);
    private static final OAEPParameterSpec OAEP_SHA512 = new OAEPParameterSpec("SHA-512", "MGF1",
            new MGF1ParameterSpec("SHA-512"), PSource.PSpecified.DEFAULT);

    // lookup tables, filled in the static initializer
    private static final Map<String, ASN1ObjectIdentifier> encAlgorithmToIdentifier = new HashMap<>();
    /**
     * Reverse of encAlgorithmToIdentifier. It lets a received content-encryption OID be turned
     * back into a name that getASN1ObjectIdentifier accepts again.
     */
    private static final Map<ASN1ObjectIdentifier, String> identifierToEncAlgorithm = new HashMap<>();
    /**
     * Holds only nine entries, six RSA and three ECDSA. The PSS names are never stored here; they
     * are built on demand.
     */
    private static final Map<ASN1ObjectIdentifier, String> signAlgorithms = new HashMap<>();
    private static final Map<ASN1ObjectIdentifier, String> digestAlgorithms = new HashMap<>();
    /**
     * Keys are the asymmetric part left by extractAsymmetricAlgorithm, for example "OAEP_SHA256".
     * These keys must stay in step with the case labels in getRecipientInfoGenerator.
     */
    private static final Map<String, OAEPParameterSpec> identifierToOAEP = new HashMap<>();
    private static final Map<String, ASN1ObjectIdentifier> identifierToECDH = new HashMap<>();
    /**
     * Reverse of identifierToECDH, so a received ECDH OID yields the same "ECDH_SHA256"-style part
     * that the sending side parses.
     */
    private static final Map<ASN1ObjectIdentifier, String> ecdhToIdentifier = new HashMap<>();
    /**
     * The GCM names reuse the AES wrap OID of the same key size as their CBC counterparts. For
     * example, both "AES256_CBC" and "AES256_GCM" map to AES-256 key wrap.
     */
    private static final Map<String, ASN1ObjectIdentifier> identifierToKeyWrap = new HashMap<>();

    static {
        signAlgorithms.put(SHA1_WITH_RSA, SIGN_SHA1WITHRSA);
        signAlgorithms.put(SHA224_WITH_RSA, SIGN_SHA224WITHRSA);
        signAlgorithms.put(SHA256_WITH_RSA, SIGN_SHA256WITHRSA);
        signAlgorithms.put(SHA384_WITH_RSA, SIGN_SHA384WITHRSA);
        signAlgorithms.put(SHA512_WITH_RSA, SIGN_SHA512WITHRSA);
        signAlgorithms.put(SHA256_WITH_ECDSA, SIGN_SHA256WITHECDSA);
        signAlgorithms.put(SHA384_WITH_ECDSA, SIGN_SHA384WITHECDSA);
        signAlgorithms.put(SHA512_WITH_ECDSA, SIGN_SHA512WITHECDSA);
        signAlgorithms.put(MD5_WITH_RSA, SIGN_MD5WITHRSA);

        digestAlgorithms.put(DIGEST_MD5, MD_5);
        digestAlgorithms.put(DIGEST_SHA1, SHA_1);
        digestAlgorithms.put(DIGEST_SHA224, SHA_224);
        digestAlgorithms.put(DIGEST_SHA256, SHA_256);
        digestAlgorithms.put(DIGEST_SHA384, SHA_384);
        digestAlgorithms.put(DIGEST_SHA512, SHA_512);

        encAlgorithmToIdentifier.put(ENC_AES128_CBC, ID_AES128_CBC);
        encAlgorithmToIdentifier.put(ENC_AES192_CBC, ID_AES192_CBC);
        encAlgorithmToIdentifier.put(ENC_AES256_CBC, ID_AES256_CBC);
        encAlgorithmToIdentifier.put(ENC_DES_EDE3_CBC, DES_EDE3_CBC);
        encAlgorithmToIdentifier.put(ENC_AES128_GCM, ID_AES128_GCM);
        encAlgorithmToIdentifier.put(ENC_AES192_GCM, ID_AES192_GCM);
        encAlgorithmToIdentifier.put(ENC_AES256_GCM, ID_AES256_GCM);

        identifierToEncAlgorithm.put(ID_AES128_CBC, ENC_AES128_CBC);
        identifierToEncAlgorithm.put(ID_AES192_CBC, ENC_AES192_CBC);
        identifierToEncAlgorithm.put(ID_AES256_CBC, ENC_AES256_CBC);
        identifierToEncAlgorithm.put(DES_EDE3_CBC, ENC_DES_EDE3_CBC);
        identifierToEncAlgorithm.put(ID_AES128_GCM, ENC_AES128_GCM);
        identifierToEncAlgorithm.put(ID_AES192_GCM, ENC_AES192_GCM);
        identifierToEncAlgorithm.put(ID_AES256_GCM, ENC_AES256_GCM);

        identifierToOAEP.put("OAEP_SHA1", OAEP_SHA1);
        identifierToOAEP.put("OAEP_SHA256", OAEP_SHA256);
        identifierToOAEP.put("OAEP_SHA512", OAEP_SHA512);

        identifierToECDH.put("ECDH_SHA224", SHA224_WITH_ECDH);
        identifierToECDH.put("ECDH_SHA256", SHA256_WITH_ECDH);
        identifierToECDH.put("ECDH_SHA512", SHA512_WITH_ECDH);
        ecdhToIdentifier.put(SHA224_WITH_ECDH, "ECDH_SHA224");
        ecdhToIdentifier.put(SHA256_WITH_ECDH, "ECDH_SHA256");
        ecdhToIdentifier.put(SHA512_WITH_ECDH, "ECDH_SHA512");

        identifierToKeyWrap.put(ENC_DES_EDE3_CBC, ID_DES_EDE3_WRAP);
        identifierToKeyWrap.put(ENC_AES128_CBC, ID_AES_128_WRAP);
        identifierToKeyWrap.put(ENC_AES192_CBC, ID_AES_192_WRAP);
        identifierToKeyWrap.put(ENC_AES256_CBC, ID_AES_256_WRAP);
        identifierToKeyWrap.put(ENC_AES128_GCM, ID_AES_128_WRAP);
        identifierToKeyWrap.put(ENC_AES192_GCM, ID_AES_192_WRAP);
        identifierToKeyWrap.put(ENC_AES256_GCM, ID_AES_256_WRAP);
    }

    /*
    *  ##########     Encryption    ########## 
     */
    /**
     *
     * @param encAlgorithm symmetric key algorithm
     * @return ASN1ObjectIdentifier id of the symmetric key algorithm
     */
    public static ASN1ObjectIdentifier getASN1ObjectIdentifier(final String encAlgorithm) {
        // Returns null for any name not entered in the static block, including combined names.
        // Callers must strip the asymmetric part with extractSymmetricAlgorithm first.
        return encAlgorithmToIdentifier.get(encAlgorithm);
    }

    private static String getEncryptionAlgorithm(final ASN1ObjectIdentifier identifier) {
        // Returns null for an OID with no entry; getUsedEncryptionAlgorithm turns that null into
        // NoSuchAlgorithmException.
        return identifierToEncAlgorithm.get(identifier);
    }

    /**
     *
     * @param keyAlgorithmIdentifier The key algorithm identifier
     * @param algorithmIdentifier The algorithm identifier
     * @return String encryption algorithm
     * @throws NoSuchAlgorithmException Thrown if there is no such algorithm
     */
    public static String getUsedEncryptionAlgorithm(final AlgorithmIdentifier keyAlgorithmIdentifier,
                                                    final AlgorithmIdentifier algorithmIdentifier)
            throws NoSuchAlgorithmException {

        // The content-encryption OID is resolved first. An unsupported one throws before the
        // key-encryption algorithm is examined.
        ASN1ObjectIdentifier identifier = algorithmIdentifier.getAlgorithm();
        String algorithm = getEncryptionAlgorithm(identifier);
        if (algorithm == null) {
            throw new NoSuchAlgorithmException("Not supported encryption algorithm: " + identifier.toString());
        }
        ASN1ObjectIdentifier keyAlgorithmIdentifierAlgorithm = keyAlgorithmIdentifier.getAlgorithm();
        // For RSAES-OAEP, the hash comes from the algorithm parameters, not the OID, so the
        // parameters are decoded. The library's name for that hash is appended after "/OAEP_". If
        // it yields "SHA256" for a CBC AES-128 message, the result is "AES128_CBC/OAEP_SHA256",
        // which equals ENC_AES128_CBC_OAEP_SHA256.
        if (ID_RSAES_OAEP.equals(keyAlgorithmIdentifierAlgorithm)) {
            RSAESOAEPparams params = RSAESOAEPparams.getInstance(keyAlgorithmIdentifier.getParameters());
            String hash = new DefaultAlgorithmNameFinder().getAlgorithmName(params.getHashAlgorithm());
            return algorithm + OAEP_SUFFIX + "_" + hash;
        } else if (SHA512_WITH_ECDH.equals(keyAlgorithmIdentifierAlgorithm)
                || SHA256_WITH_ECDH.equals(keyAlgorithmIdentifierAlgorithm)
                || SHA224_WITH_ECDH.equals(keyAlgorithmIdentifierAlgorithm)) {
            // The map value already carries the "ECDH_" prefix. An AES-128-GCM message with the
            // SHA-256 KDF therefore gives "AES128_GCM" + "/" + "ECDH_SHA256", which equals
            // ENC_AES128_GCM_ECDH_SHA256.
            String hash = ecdhToIdentifier.get(keyAlgorithmIdentifierAlgorithm);
            return algorithm + "/" + hash;
        } else {
            // Plain RSA key transport, ECMQV and any other key algorithm all produce the bare
            // symmetric name with no asymmetric part.
            return algorithm;
        }
    }

    /*
    *  ##########     Signature    ########## 
     */
    private static String getSignatureAlgorithm(final ASN1ObjectIdentifier identifier) {
        // Only OIDs that combine hash and key type are found here. A bare rsaEncryption OID gives
        // null.
        return signAlgorithms.get(identifier);
    }

    private static String getDigestAlgorithm(final ASN1ObjectIdentifier identifier) {
        return digestAlgorithms.get(identifier);
    }

    /**
     *
     * @param signerInformation signature information from parsed signature
     * @return used signature algorithm
     * @throws SecurityException if the signature algorithm is not supported
     */
    public static String getSignatureAlgorithm(final SignerInformation signerInformation) throws SecurityException {
        // The signer info exposes its encryption algorithm as a dotted string, which is wrapped as
        // an OID so it can be used as a map key.
        ASN1ObjectIdentifier encryptionAlgOID = new ASN1ObjectIdentifier(signerInformation.getEncryptionAlgOID());
        ASN1ObjectIdentifier digestAlgorithmOID = signerInformation.getDigestAlgorithmID().getAlgorithm();

        // The first attempt covers signer infos whose encryption OID already names hash and key,
        // such as sha256WithRSAEncryption.
        String signatureAlgorithm = getSignatureAlgorithm(encryptionAlgOID);
        if (Objects.nonNull(signatureAlgorithm)) {
            return signatureAlgorithm;
        } else if (ID_RSA.equals(encryptionAlgOID) || ID_RSASSA_PSS.equals(encryptionAlgOID)) {
            String digestAlgorithm = getDigestAlgorithm(digestAlgorithmOID);
            String algorithmSuffix = getAlgorithmSuffix(encryptionAlgOID);
            if (Objects.nonNull(digestAlgorithm) && Objects.nonNull(algorithmSuffix)) {
                return digestAlgorithm + algorithmSuffix;
            }
        }
        // Both OIDs are reported in dotted form, so the unsupported combination can be identified
        // from the message alone. The error code is -1.
        throw new SecurityException(-1,
                "Unsupported signature algorithm: encryption algorithm '"
                + encryptionAlgOID.getId() + "', digest algorithm '"
                + digestAlgorithmOID.getId() + "'.");
    }

    /**
     * Called only after the caller has checked for rsaEncryption or RSASSA-PSS. The empty-string
     * result applies only to other OIDs.
     */
    private static String getAlgorithmSuffix(final ASN1ObjectIdentifier encryptionAlgOID) {
        if (ID_RSA.equals(encryptionAlgOID)) {
            return RSA_SUFFIX;
        } else if (ID_RSASSA_PSS.equals(encryptionAlgOID)) {
            return RSASSA_PSS_SUFFIX;
        }
        return "";
    }

    /**
     *
     * @param signerPrivateKey The signer's private key
     * @param signerCertificate The signer's certificate
     * @param signatureAlgorithm The signature algorithm
     * @return CMSSignedDataStreamGenerator
     * @throws OperatorCreationException Thrown in case of operator creation
     * failure
     * @throws CertificateEncodingException Thrown in case of certificate
     * encoding failure
     */
    public static CMSSignedDataStreamGenerator createStreamGenerator(final PrivateKey signerPrivateKey,
                                                                    final X509Certificate signerCertificate,
                                                                    final ASN1ObjectIdentifier signatureAlgorithm)
            throws OperatorCreationException, CertificateEncodingException {
        // The OID is resolved through signAlgorithms, so only the nine signature OIDs entered
        // there map to a JCA name.
        String signature = getSignatureAlgorithm(signatureAlgorithm);
        return createStreamGenerator(signerPrivateKey, signerCertificate, signature);
    }

    private static CMSSignedDataStreamGenerator createStreamGenerator(final PrivateKey signerPrivateKey,
                                                                      final X509Certificate signerCertificate,
                                                                      final String signatureAlgorithm)
            throws OperatorCreationException, CertificateEncodingException {
        // The content signer binds the private key to the JCA signature name. The key type must
        // suit the name, for example an RSA key for "SHA256withRSA".
        ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).setProvider("BC").build(signerPrivateKey);
        CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
        // The signer info identifies the signer by the given certificate. Its message digest is
        // computed through a BC digest calculator provider built in place.
        gen.addSignerInfoGenerator(
                new JcaSignerInfoGeneratorBuilder(
                        new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                        .build(contentSigner, signerCertificate));
        return gen;
    }

    /**
     *
     * @param receiverCertificate The certificate of the receiver
     * @return CMSEnvelopedGeneratorTupel
     * @throws CertificateEncodingException Thrown in case of certificate
     * encoding failure
     */
    public static CMSEnvelopedGeneratorTupel createGenerator(final X509Certificate receiverCertificate)
            throws CertificateEncodingException {
        // No key-encryption parameters are given, so the key-transport recipient uses the library
        // defaults for the certificate's key. The content-encryption algorithm is not chosen here;
        // CMSEnvelopedGeneratorTupel.open chooses it.
        CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();
        JceKeyTransRecipientInfoGenerator recipientGenerator = new JceKeyTransRecipientInfoGenerator(receiverCertificate);
        recipientGenerator.setProvider("BC");
        edGen.addRecipientInfoGenerator(recipientGenerator);
        return new CMSEnvelopedGeneratorTupel(edGen);
    }

    /**
     * A shorthand to create a CMSEnvelopedGeneratorTupel for an asymmetric and
     * a symmetric algorithm combination, using the BC security provider.
     * The parameter strings may be <code>null</code>.
     *
     * @param receiverCertificate The certificate of the receiver
     * @param asymmetricIdentifier asymmetric key algorithm 
     * @param symmetricIdentifier symmetric key algorithm 
     * @return CMSEnvelopedGeneratorTupel
     * @throws GeneralSecurityException if there was a generic encryption error
     * @throws CMSException if there was a problem generating the underlying CMS
     * structures in BC
     */
    public static CMSEnvelopedGeneratorTupel createGenerator(final X509Certificate receiverCertificate,
                                                             final String asymmetricIdentifier,
                                                             final String symmetricIdentifier)
            throws GeneralSecurityException, CMSException {
        // The recipient is chosen by getRecipientInfoGenerator from the key type and the two name
        // parts. A null symmetric name only matters for the key-agreement branches, where it
        // leaves the wrap OID null.
        CMSEnvelopedDataStreamGenerator edGen = new CMSEnvelopedDataStreamGenerator();
        RecipientInfoGenerator recipientGenerator
                = getRecipientInfoGenerator(receiverCertificate, asymmetricIdentifier, symmetricIdentifier);
        edGen.addRecipientInfoGenerator(recipientGenerator);
        return new CMSEnvelopedGeneratorTupel(edGen);
    }

    public static SMIMEEnvelopedGeneratorTupel createSMIMEGenerator(final X509Certificate receiverCertificate,
                                                                    final String asymmetricIdentifier,
                                                                    final String symmetricIdentifier)
            throws GeneralSecurityException, CMSException {
        // Same recipient selection as createGenerator, but wrapped for producing S/MIME body parts
        // instead of a raw CMS stream.
        SMIMEEnvelopedGenerator edGen = new SMIMEEnvelopedGenerator();
        RecipientInfoGenerator recipientGenerator
                = getRecipientInfoGenerator(receiverCertificate, asymmetricIdentifier, symmetricIdentifier);
        edGen.addRecipientInfoGenerator(recipientGenerator);
        return new SMIMEEnvelopedGeneratorTupel(edGen);
    }

    private static RecipientInfoGenerator getRecipientInfoGenerator(
            X509Certificate receiverCertificate,
            String asymmetricIdentifier,
            String symmetricIdentifier)
            throws GeneralSecurityException, CMSException {

        // Converts a JCA OAEPParameterSpec into the ASN.1 algorithm identifier written into the
        // recipient info, so the receiver can read back the hash choice.
        JcaAlgorithmParametersConverter paramsConverter = new JcaAlgorithmParametersConverter();
        PublicKey receiverPublicKey = receiverCertificate.getPublicKey();
        boolean isReceiverECPublicKey = (receiverPublicKey instanceof ECPublicKey);
        // The wrap OID is looked up before the branch because both key-agreement paths need it. It
        // is null when the symmetric name is null or not among the seven names in
        // identifierToKeyWrap.
        ASN1ObjectIdentifier keyWrapIdentifier = identifierToKeyWrap.get(symmetricIdentifier);
        Object generator;
        // An explicit asymmetric name must match the receiver's key type. Without a name, the key
        // type alone picks the scheme.
        if (asymmetricIdentifier != null) {
            switch (asymmetricIdentifier) {
                case "OAEP_SHA1":
                case "OAEP_SHA256":
                case "OAEP_SHA512":
                    try {
                        // OAEP is RSA key transport, so an EC certificate is rejected before any
                        // generator is built.
                        if (isReceiverECPublicKey) {
                            throw new GeneralSecurityException("Cannot perform RSA with EC key");
                        }
                        OAEPParameterSpec oaepSpec = identifierToOAEP.get(asymmetricIdentifier);
                        // The OAEP identifier is embedded, so the recipient info records which
                        // OAEP hash was used. A spec the converter rejects surfaces as
                        // CMSException rather than as the checked parameter exception.
                        generator = new JceKeyTransRecipientInfoGenerator(
                                receiverCertificate,
                                paramsConverter.getAlgorithmIdentifier(ID_RSAES_OAEP, oaepSpec)).setProvider("BC");

                    } catch (InvalidAlgorithmParameterException e) {
                        throw new CMSException("Could not create RecipientInfoGenerator.", e);
                    }
                    break;
                case "ECDH_SHA224":
                case "ECDH_SHA256":
                case "ECDH_SHA512":
                    // ECDH key agreement needs the receiver's EC public key; an RSA certificate is
                    // rejected here.
                    if (!isReceiverECPublicKey) {
                        throw new GeneralSecurityException("ECDH requires EC key");
                    }
                    ASN1ObjectIdentifier keyExchangeIdentifier = identifierToECDH.get(asymmetricIdentifier);
                    // A fresh ephemeral key pair on the receiver's curve is generated for each
                    // recipient info. Its public half travels in the message as the originator
                    // key.
                    KeyPair keyPair = generateOneTimeECKeyPair((ECPublicKey) receiverPublicKey);
                    generator = new JceKeyAgreeRecipientInfoGenerator(
                            keyExchangeIdentifier, keyPair.getPrivate(), keyPair.getPublic(), keyWrapIdentifier)
                            .setProvider("BC").addRecipient(receiverCertificate);
                    break;
                default:
                    // Any name outside the six case labels fails, including the full combined
                    // name; callers must pass only the part after the slash.
                    throw new GeneralSecurityException("Unknown asymmetric identifier: " + asymmetricIdentifier);
            }
        } else if (isReceiverECPublicKey) {
            KeyPair keyPair = generateOneTimeECKeyPair((ECPublicKey) receiverPublicKey);
            generator = new JceKeyAgreeRecipientInfoGenerator(
                    SHA1_WITH_ECMQV, keyPair.getPrivate(), keyPair.getPublic(), keyWrapIdentifier)
                    .setProvider("BC").addRecipient(receiverCertificate);
        } else {
            // Non-EC receiver with no asymmetric name: plain key transport with library defaults,
            // as in the one-argument createGenerator.
            generator = new JceKeyTransRecipientInfoGenerator(receiverCertificate).setProvider("BC");
        }
        // Both constructed generator types implement RecipientInfoGenerator. The Object-typed
        // variable only exists because setProvider returns the concrete builder type.
        return (RecipientInfoGenerator) generator;
    }

    private static KeyPair
            generateOneTimeECKeyPair(ECPublicKey receiverPublicKey)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The curve parameters are read through the Bouncy Castle key class, so the receiver key
        // must be a BC EC key. Any other ECPublicKey implementation fails this cast with
        // ClassCastException.
        ECParameterSpec ecSpec = ((BCECPublicKey) receiverPublicKey).getParameters();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC", "BC");
        // Initializing with the receiver's own parameter spec puts the one-time key on the same
        // curve, which key agreement requires.
        keyPairGenerator.initialize(ecSpec, new SecureRandom());
        return keyPairGenerator.generateKeyPair();
    }

    /*
    *  ##########     Signature    ######################################
     */
    public static SMIMESignedGenerator createSMIMESignedGenerator(final PrivateKey signerPrivateKey,
                                                                  final X509Certificate signerCertificate,
                                                                  final ASN1ObjectIdentifier signatureAlgorithm,
                                                                  final String contentTransferEncoding)
            throws CertificateEncodingException, OperatorCreationException, IOException, NoSuchAlgorithmException {
        // Only the nine OIDs in signAlgorithms resolve. Anything else, including the PSS OID,
        // throws NoSuchAlgorithmException here instead of reaching the builder.
        String algorithm = signAlgorithms.get(signatureAlgorithm);
        if (StringUtils.isBlank(algorithm)) {
            throw new NoSuchAlgorithmException("Not supported signing algorithm: '" + signatureAlgorithm + "'.");
        }
        return createSMIMESignedGenerator(signerPrivateKey, signerCertificate, algorithm, contentTransferEncoding);
    }

    public static SMIMESignedGenerator createSMIMESignedGenerator(final PrivateKey signerPrivateKey,
                                                                  final X509Certificate signerCertificate,
                                                                  final String signatureAlgorithm,
                                                                  final String contentTransferEncoding)
            throws CertificateEncodingException, OperatorCreationException, IOException {
        SMIMESignedGenerator edGen;
        // Without an encoding, the generator keeps its default content transfer encoding. With
        // one, the value is passed to both the constructor and the setter.
        if (contentTransferEncoding == null) {
            // RFC3851_MICALGS sets the digest-name style used for the micalg parameter of the
            // multipart/signed header.
            edGen = new SMIMESignedGenerator(SMIMESignedGenerator.RFC3851_MICALGS);
        } else {
            edGen = new SMIMESignedGenerator(contentTransferEncoding, SMIMESignedGenerator.RFC3851_MICALGS);
            edGen.setContentTransferEncoding(contentTransferEncoding);
        }
        // The digest calculator provider built here computes the signed content's message digest
        // for the signer info.
        SignerInfoGeneratorBuilder sigInfoGenBuilder = new SignerInfoGeneratorBuilder(createDigestCalculator());

        // setup an ContentSigner object with signing algorithm
        JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(signatureAlgorithm);
        contentSignerBuilder.setProvider("BC");
        ContentSigner contentSigner = contentSignerBuilder.build(signerPrivateKey);

        // The certificate is re-encoded as a BC holder, which the generic
        // SignerInfoGeneratorBuilder needs in order to identify the signer.
        X509CertificateHolder certHolder = createCertificateHolder(signerCertificate);

        SignerInfoGenerator sigInfoGen = sigInfoGenBuilder.build(contentSigner, certHolder);
        // A single signer is added. The returned generator can then sign any MIME part with this
        // key and certificate.
        edGen.addSignerInfoGenerator(sigInfoGen);
        return edGen;
    }

    /**
     *
     * @return DigestCalculatorProvider
     * @throws OperatorCreationException Thrown if there is an operator creation
     * failure
     */
    private static DigestCalculatorProvider createDigestCalculator() throws OperatorCreationException {
        // Shared by signing, parsing and verification, so all digests are computed by the same
        // provider.
        JcaDigestCalculatorProviderBuilder builder = new JcaDigestCalculatorProviderBuilder();
        builder.setProvider("BC");
        return builder.build();
    }

    /**
     *
     * @param privateKeyToBeUsed Private key to be used
     * @return JceKeyTransEnvelopedRecipient
     */
    public static JceKeyTransEnvelopedRecipient createTransEnvelopedRecipient(PrivateKey privateKeyToBeUsed) {
        // For messages whose content key was encrypted to an RSA-type key, the key-transport case
        // that getRecipientInfoGenerator produces for non-EC receivers.
        JceKeyTransEnvelopedRecipient privateKeyRecipient = new JceKeyTransEnvelopedRecipient(privateKeyToBeUsed);
        privateKeyRecipient.setProvider("BC");
        return privateKeyRecipient;
    }

    /**
     *
     * @param privateKeyToBeUsed Private key to be used
     * @return JceKeyAgreeEnvelopedRecipient
     */
    public static JceKeyAgreeEnvelopedRecipient createKeyAgreeEnvelopedRecipient(PrivateKey privateKeyToBeUsed) {
        // For messages whose content key was delivered by key agreement (ECDH or ECMQV); the
        // private key must be the EC key matching the certificate used when sending.
        JceKeyAgreeEnvelopedRecipient privateKeyRecipient = new JceKeyAgreeEnvelopedRecipient(privateKeyToBeUsed);
        privateKeyRecipient.setProvider("BC");
        return privateKeyRecipient;
    }

    /**
     *
     * @param message The MimePart message
     * @param tempFile temporary file
     * @return SMIMESignedParser
     * @throws OperatorCreationException Thrown if there is an operator creation
     * failure
     * @throws MessagingException Thrown if there is a messaging failure
     * @throws CMSException Thrown if there is a CMS failure
     * @throws IOException Thrown if there is an IO failure
     * @throws SMIMEException Thrown if there is a SMIME failure
     * @throws SMIMEValidationException Thrown if validation fails
     */
    public static SMIMESignedParser createSMIMESignedParser(final MimePart message, final File tempFile)
            throws OperatorCreationException, MessagingException,
            CMSException, IOException, SMIMEException, SMIMEValidationException {
        SMIMESignedParser result = null;
        // multipart/signed is the detached form: the content is cast to MimeMultipart, and the
        // signed part is read with the "binary" transfer encoding. The temp file buffers the
        // content while the parser works through it.
        if (message.isMimeType("multipart/signed")) {
            result = new SMIMESignedParser(createDigestCalculator(), (MimeMultipart) message.getContent(), "binary",
                    tempFile);
        } else if (MimeMultipartUtils.isSMIMESigned(message)) {
            result = new SMIMESignedParser(createDigestCalculator(), message, tempFile);
        } else {
            // Any other content type fails with validation code 26000 before any parsing is
            // attempted.
            throw new SMIMEValidationException(26000,
                    "Invalid S/MIME data. ContentType is neither multipart/signed, nor application/pkcs7-mime, nor application/x-pkcs7-mime.");
        }
        return result;
    }

    public static X509CertificateHolder createCertificateHolder(X509Certificate certificate)
            throws CertificateEncodingException, IOException {
        // Conversion goes through the DER encoding, so the holder reflects exactly the bytes of
        // the certificate.
        return new X509CertificateHolder(certificate.getEncoded());
    }

    public static X509Certificate createCertificate(X509CertificateHolder certificateHolder) throws CertificateException {
        // The reverse of createCertificateHolder, producing a JCA certificate through the BC
        // provider.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateHolder);
    }

    public static SignerInformationVerifier createVerifier(X509Certificate certificate) throws OperatorCreationException {
        // A null certificate yields a null verifier instead of an exception, so callers must check
        // the result before verifying a signer.
        if (certificate == null) {
            return null;
        } else {
            JcaSignerInfoVerifierBuilder signerInfoBuilder = new JcaSignerInfoVerifierBuilder(createDigestCalculator());
            signerInfoBuilder.setProvider("BC");
            // The finder and name generator let the verifier map the signer info's algorithm OIDs
            // to the signature it checks, including bare key OIDs combined with a digest OID.
            signerInfoBuilder.setSignatureAlgorithmFinder(new DefaultSignatureAlgorithmIdentifierFinder());
            signerInfoBuilder.setSignatureAlgorithmNameGenerator(new DefaultCMSSignatureAlgorithmNameGenerator());
            return signerInfoBuilder.build(certificate);
        }
    }

    /*
    *  ############     Inner classes     ############
     */
    /**
     * A tupel of CMSEnvelopedDataStreamGenerator for the use with different
     * possible encryption algorithms.
     *
     */
    public static class CMSEnvelopedGeneratorTupel {

        /**
         * Holds a generator with its recipients already added. Only open adds the
         * content-encryption algorithm and starts writing.
         */
        private final CMSEnvelopedDataStreamGenerator generator;

        private CMSEnvelopedGeneratorTupel(CMSEnvelopedDataStreamGenerator generator) {
            this.generator = generator;
        }

        /**
         *
         * @param dataType The ASN1ObjectIdentifier
         * @param out The output stream
         * @return OutputStream
         * @throws IOException In case of IO failure
         * @throws CMSException In case of a CMS failure
         */
        public OutputStream open(ASN1ObjectIdentifier dataType, OutputStream out) throws CMSException, IOException {
            // The same OID is passed as the content-encryption algorithm to the builder and as the
            // first argument to generator.open. The stream returned by open writes the enveloped
            // structure to out, and it must be closed to complete that output.
            JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(dataType);
            builder.setProvider("BC");
            OutputEncryptor encryptor = builder.build();
            return generator.open(dataType, out, encryptor);
        }
    }

    public static class SMIMEEnvelopedGeneratorTupel {

        private final SMIMEEnvelopedGenerator generator;

        private SMIMEEnvelopedGeneratorTupel(SMIMEEnvelopedGenerator generator) {
            this.generator = generator;
        }

        public MimeBodyPart generate(ASN1ObjectIdentifier dataType, MimeMessage mimeMessage) throws CMSException, SMIMEException {
            // A new encryptor is built on each call, so each generated part gets its own content
            // key under the algorithm named by dataType.
            OutputEncryptor encryptor = builderEncryptor(dataType);
            return generator.generate(mimeMessage, encryptor);
        }

        /**
         * Same as the message overload, but it encrypts a single body part instead of a whole
         * message.
         */
        public MimeBodyPart generate(ASN1ObjectIdentifier dataType, MimeBodyPart mimePart) throws CMSException, SMIMEException {
            OutputEncryptor encryptor = builderEncryptor(dataType);
            return generator.generate(mimePart, encryptor);
        }

        /**
         * The OID must be a content-encryption OID the builder knows, for example one from
         * getASN1ObjectIdentifier; an unknown OID surfaces as CMSException from build.
         */
        private OutputEncryptor builderEncryptor(ASN1ObjectIdentifier dataType) throws CMSException {
            JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(dataType);
            builder.setProvider("BC");
            return builder.build();
        }
    }

    /*
    *  ############     Utility     ############
     */
    /**
     * Compares two principals for equality. First the given certInfoIssuer
     * (assumed to be BouncyCastle) is converted into a JCA X500Principal and
     * then compared to the given issuerX500Principal.
     *
     * @param certInfoIssuer X500Name
     * @param issuerX500Principal X500Principal
     * @return true if both are equal and false if not
     * @throws IOException IO problems
     */
    public static boolean isPrincipalsEqual(X500Name certInfoIssuer, X500Principal issuerX500Principal) throws IOException {
        // Re-reading the BC name's DER encoding as an X500Principal makes the comparison use JCA
        // principal equality, which compares canonical forms rather than the raw encoding.
        X500Principal newP = new X500Principal(certInfoIssuer.getEncoded());
        return issuerX500Principal.equals(newP);
    }

    /**
     * Finds the private key matching the given certificate's public key.
     *
     * @param cert X509Certificate from which to get the public key
     * @param privateKeys Collection< PrivateKey > set of private keys
     * @return PrivateKey from set or null
     */
    public static PrivateKey findPrivateKey(X509Certificate cert, Collection<PrivateKey> privateKeys) {
        // The strategy depends on the certificate's key type. The first matching key in iteration
        // order is returned, and null is returned when none match or the collection is empty.
        PublicKey publicKey = cert.getPublicKey();

        // For RSA, an equal modulus identifies the pair, so no cryptographic operation is needed.
        if (publicKey instanceof RSAPublicKey rsaPublicKey) {
            for (PrivateKey tempPK : privateKeys) {
                if (tempPK instanceof RSAKey privateKey) {
                    if (rsaPublicKey.getModulus().equals(privateKey.getModulus())) {
                        return tempPK;
                    }
                }
            }
        } else if (publicKey instanceof ECPublicKey ecPublicKey) {
            // EC private keys do not expose the public point, so each candidate is tested with an
            // encrypt-decrypt round trip.
            for (PrivateKey tempPK : privateKeys) {
                if (tempPK instanceof ECPrivateKey privateKey) {
                    if (checkPublicPrivateKey(ecPublicKey, privateKey)) {
                        return privateKey;
                    }
                }
            }
        } else {
            // EdDSA is recognized by curve name on both sides. A candidate must have the same
            // name, such as "Ed25519", before the sign-and-verify test runs.
            String edDsaAlgorithm = getEdDsaAlgorithm(publicKey);
            if (edDsaAlgorithm != null) {
                for (PrivateKey privateKey : privateKeys) {
                    if (edDsaAlgorithm.equals(getEdDsaAlgorithm(privateKey))
                            && checkEdDsaPublicPrivateKey(publicKey, privateKey, edDsaAlgorithm)) {
                        return privateKey;
                    }
                }
            } else if (CertificateKeyType.of(publicKey) == CertificateKeyType.XDH) {
                for (PrivateKey privateKey : privateKeys) {
                    if (checkXdhPublicPrivateKey(publicKey, privateKey)) {
                        return privateKey;
                    }
                }
            }
        }
        return null;
    }

    private static boolean checkXdhPublicPrivateKey(final PublicKey publicKey, final PrivateKey privateKey) {
        try {
            // The PKCS#8 structure wraps the raw scalar in an inner octet string, which
            // parsePrivateKey exposes for unwrapping.
            PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(privateKey.getEncoded());
            ASN1ObjectIdentifier curve = privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();
            byte[] rawPrivateKey = ASN1OctetString.getInstance(privateKeyInfo.parsePrivateKey()).getOctets();

            // Calculate the public key derived from the X25519 or X448 private key
            byte[] derivedPublicKey;
            // The curve is taken from the private key's algorithm identifier. The public key is
            // re-derived from the raw private bytes, read from offset 0.
            if (EdECObjectIdentifiers.id_X25519.equals(curve)) {
                derivedPublicKey = new X25519PrivateKeyParameters(rawPrivateKey, 0).generatePublicKey().getEncoded();
            } else if (EdECObjectIdentifiers.id_X448.equals(curve)) {
                derivedPublicKey = new X448PrivateKeyParameters(rawPrivateKey, 0).generatePublicKey().getEncoded();
            } else {
                // A private key on any other algorithm cannot match an XDH certificate key.
                return false;
            }

            // Compare the derived public key to the original public key
            byte[] rawPublicKey = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()).getPublicKeyData().getBytes();
            return Arrays.equals(derivedPublicKey, rawPublicKey);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static boolean checkPublicPrivateKey(ECPublicKey ecPublicKey, ECPrivateKey ecPrivateKey) {
        try {
            // create a casual IES parameter spec
            byte[] derivation = new byte[8];
            byte[] encoding = new byte[8];
            Random random = new Random();
            random.nextBytes(derivation);
            random.nextBytes(encoding);
            IESParameterSpec param = new IESParameterSpec(derivation, encoding, 256);
            // now we create a ciper able to do ECIES encryption and decrpytion
            Cipher iesCipher = Cipher.getInstance("ECIES", "BC");
            // we initialize the IES cipher with the public key
            iesCipher.init(Cipher.ENCRYPT_MODE, ecPublicKey, param);
            // create a byte array we want to encrypt
            byte[] bytesToEncrypt = "MU5T4F4L1V35".getBytes();
            // encrypt bytes from byte array
            byte[] encryptedBytes = iesCipher.doFinal(bytesToEncrypt);
            // now we have to switch the cipher to decryption with the private key
            iesCipher.init(Cipher.DECRYPT_MODE, ecPrivateKey, param);
            // decrypt the byte array
            byte[] decryptedBytes = iesCipher.doFinal(encryptedBytes);
            if (!Arrays.equals(bytesToEncrypt, decryptedBytes)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            // if we got an exception, chances are that we're having a mismatching key pair
            return false;
        }
    }

    private static String getEdDsaAlgorithm(final Key key) {
        // For an EdECKey, the curve name comes from its parameters, for example "Ed25519". Other
        // key classes fall back to their algorithm name, compared case-insensitively.
        if (key instanceof EdECKey edECKey) {
            return edECKey.getParams().getName();
        } else if ("Ed25519".equalsIgnoreCase(key.getAlgorithm())) {
            return "Ed25519";
        } else if ("Ed448".equalsIgnoreCase(key.getAlgorithm())) {
            return "Ed448";
        }
        // Null marks a non-EdDSA key. For the certificate key, this sends findPrivateKey on to the
        // XDH check.
        return null;
    }

    private static boolean checkEdDsaPublicPrivateKey(final PublicKey publicKey, final PrivateKey privateKey,
                                                      final String algorithm) {
        try {
            // Create a small (random) challenge and use it to verify the key pair
            byte[] challenge = new byte[32];
            new SecureRandom().nextBytes(challenge);
            // Sign the challenge with the private key
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(challenge);
            byte[] signature = signer.sign();
            // Verify the signature with the public key
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(challenge);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public static PKCS8EncryptedPrivateKeyInfo createPkcs8PrivateKeyInfo(String password, PrivateKey privateKey)
            throws OperatorCreationException {
        // The private key is encrypted under AES-256-CBC with a key derived from the password. A
        // null password fails at toCharArray.
        JceOpenSSLPKCS8EncryptorBuilder pkcs8 = new JceOpenSSLPKCS8EncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC);
        pkcs8.setProvider("BC");
        pkcs8.setPasssword(password.toCharArray());
        OutputEncryptor encryptor = pkcs8.build();

        // The builder wraps the key's PKCS#8 encoding, and build encrypts it with the encryptor
        // above.
        JcaPKCS8EncryptedPrivateKeyInfoBuilder encryptedPkcs8 = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(privateKey);

        return encryptedPkcs8.build(encryptor);
    }

    public static PrivateKey createPrivateKey(String password, byte[] encryptedPrivateKey) throws OperatorCreationException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, PKCSException, NoSuchProviderException {
        // The decryptor provider picks the decryption scheme from the encrypted structure, so keys
        // from createPkcs8PrivateKeyInfo can be read back with the same password.
        JceOpenSSLPKCS8DecryptorProviderBuilder decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder();
        InputDecryptorProvider decryptorProvider = decryptor.build(password.toCharArray());
        PKCS8EncryptedPrivateKeyInfo encryptedKeyInfo = new PKCS8EncryptedPrivateKeyInfo(encryptedPrivateKey);
        // A wrong password surfaces here as PKCSException, before any key object is created.
        PrivateKeyInfo pkInfo = encryptedKeyInfo.decryptPrivateKeyInfo(decryptorProvider);
        PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(pkInfo.getEncoded());
        // The KeyFactory is selected by the dotted OID of the key algorithm. The decrypted key
        // info alone decides the key type, with no caller hint.
        String algOid = pkInfo.getPrivateKeyAlgorithm().getAlgorithm().getId();
        KeyFactory kf = KeyFactory.getInstance(algOid, "BC");
        return kf.generatePrivate(pkcs8);
    }

    public static void storePkcs12PrivateKey(String alias, String password, PrivateKey privateKey,
                                             Certificate[] chain, OutputStream output) throws GeneralSecurityException, IOException {
        // Loading with null input initializes an empty PKCS#12 store, which setKeyEntry requires
        // before any entry can be added.
        KeyStore store = KeyStore.getInstance("PKCS12", "BC");
        store.load(null, null);
        store.setKeyEntry(alias, privateKey, password.toCharArray(), chain);

        // The chain is read back to detect whether the stored entry kept every certificate passed
        // in.
        int storeChainLength = store.getCertificateChain(alias).length;
        if (storeChainLength != chain.length) {
            // On a length mismatch, the entry is rebuilt in a fresh store from the SUN provider
            // and written out instead of the BC store.
            LOG.warn("Certificate chain length (" + storeChainLength
                    + ") in KeyStore does not match the number of certificates in the given chain ("
                    + chain.length
                    + ")");
            // Use SUN provider as alternative
            store = KeyStore.getInstance("PKCS12", "SUN");
            store.load(null, null);
            store.setKeyEntry(alias, privateKey, password.toCharArray(), chain);
        }
        // The store is written protected by the same password as the key entry, so one password
        // opens both.
        store.store(output, password.toCharArray());
    }

    /**
     * Extracts the symmetric algorithm part, if an algorithm has an asymmetric
     * part.
     *
     * @param algorithm algorithm
     * @return only the symmetric part of an algorithm
     */
    public static String extractSymmetricAlgorithm(final String algorithm) {
        // Example: "AES256_GCM/OAEP_SHA256" has "/OAEP" at index 10, giving "AES256_GCM".
        // Requiring index > 0 means a name that starts with the suffix is returned whole.
        int oaepSuffixIndex = algorithm.indexOf(OAEP_SUFFIX);
        if (oaepSuffixIndex > 0) {
            return algorithm.substring(0, oaepSuffixIndex);
        }
        // For "AES128_GCM/ECDH_SHA512", the "/ECDH" check applies only when no "/OAEP" was found,
        // and the result is "AES128_GCM". A bare name is returned unchanged.
        int ecdhSuffixIndex = algorithm.indexOf(ECDH_SUFFIX);
        if (ecdhSuffixIndex > 0) {
            return algorithm.substring(0, ecdhSuffixIndex);
        }
        return algorithm;
    }

    /**
     *
     * @param algorithm algorithm
     * @return asymmetric part of algorithm or <code>null</code> if there is no
     * asymmetric part
     */
    public static String extractAsymmetricAlgorithm(final String algorithm) {
        // Skipping the slash (index + 1) leaves a key of identifierToOAEP. For example,
        // "AES256_GCM/OAEP_SHA256" gives "OAEP_SHA256".
        int oaepSuffixIndex = algorithm.indexOf(OAEP_SUFFIX);
        if (oaepSuffixIndex > 0) {
            return algorithm.substring(oaepSuffixIndex + 1);
        }
        // "AES128_GCM/ECDH_SHA512" gives "ECDH_SHA512", which is a key of identifierToECDH and one
        // of the case labels in getRecipientInfoGenerator.
        int ecdhSuffixIndex = algorithm.indexOf(ECDH_SUFFIX);
        if (ecdhSuffixIndex > 0) {
            return algorithm.substring(ecdhSuffixIndex + 1);
        }
        // Null means no asymmetric part. Passed on to createGenerator, it selects the key-type
        // defaults in getRecipientInfoGenerator.
        return null;
    }
}
