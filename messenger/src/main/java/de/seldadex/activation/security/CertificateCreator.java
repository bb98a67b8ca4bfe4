package de.seldadex.activation.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * This class provides certificate related security utility methods based on BouncyCastle.
 */
public class CertificateCreator {

    private static final String CERTIFICATE_TYPE = "X.509";
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSAEncryption";
    private static final String BOUNCY_CASTLE = "BC";

    public static X509Certificate getCertificate(byte[] der) throws GeneralSecurityException {
        CertificateFactory cf = CertificateFactory.getInstance(CERTIFICATE_TYPE, BOUNCY_CASTLE);
        ByteArrayInputStream bais = new ByteArrayInputStream(der);
        return (X509Certificate) cf.generateCertificate(bais);
    }

    /**
     * Creates a self signed certificate using the issuer's private key
     *
     * @param issuer           the name of the issuer
     * @param subjectPublicKey the Public Key of the certificate subject
     * @param notBefore        time before the certificate is valid
     * @param notAfter         time after the certificate is valid
     * @param issuerPrivateKey the issuer's private key used for signing
     * @return the signed certificate
     * @throws CertIOException
     * @throws OperatorCreationException
     * @throws GeneralSecurityException
     */
    public static X509Certificate createSelfSignedCertificate(String issuer, PublicKey subjectPublicKey, Date notBefore, Date notAfter,
                                                              PrivateKey issuerPrivateKey) throws GeneralSecurityException, CertIOException, OperatorCreationException {

        return createCertificate(issuer, null, subjectPublicKey, notBefore, notAfter, issuer, issuerPrivateKey);
    }

    /**
     * create a signed certificate
     *
     * @param subject          the name of the certificate user
     * @param extensions       extension to be added to the certificate
     * @param subjectPublicKey the Public Key of the certificate subject
     * @param notBefore        time before the certificate is valid
     * @param notAfter         time after the certificate is valid
     * @param issuer           the name of the issuer
     * @param issuerPrivateKey the issuer's private key used for signing
     * @return the signed certificate
     * @throws GeneralSecurityException
     * @throws CertIOException
     * @throws OperatorCreationException
     */
    public static X509Certificate createCertificate(String subject, Extension[] extensions, PublicKey subjectPublicKey, Date notBefore,
                                                    Date notAfter, String issuer, PrivateKey issuerPrivateKey) throws GeneralSecurityException, CertIOException, OperatorCreationException {

        return createCertificate(subject, new BigInteger(30, new SecureRandom()), extensions, subjectPublicKey, notBefore, notAfter,
                issuer, issuerPrivateKey);
    }

    /**
     * create a signed certificate
     *
     * @param subject          the name of the certificate user
     * @param serialNumber     the serial number of the certificate
     * @param extensions       extension to be added to the certificate
     * @param subjectPublicKey the Public Key of the certificate subject
     * @param notBefore        time before the certificate is valid
     * @param notAfter         time after the certificate is valid
     * @param issuer           the name of the issuer
     * @param issuerPrivateKey the issuer's private key used for signing
     * @return the signed certificate
     * @throws GeneralSecurityException
     * @throws OperatorCreationException
     * @throws CertIOException
     */
    public static X509Certificate createCertificate(String subject, BigInteger serialNumber, Extension[] extensions, PublicKey subjectPublicKey,
                                                    Date notBefore, Date notAfter, String issuer, PrivateKey issuerPrivateKey) throws GeneralSecurityException, CertIOException,
            OperatorCreationException {

        X500Name subjectName = new X500Name(subject);
        X500Name issuerName = new X500Name(issuer);

        X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(issuerName, serialNumber, notBefore, notAfter,
                subjectName, subjectPublicKey);

        if (extensions != null) {
            for (Extension extension : extensions) {
                certificateBuilder.addExtension(new ASN1ObjectIdentifier(extension.getOID()), extension.getCritical(),
                        new DERUTF8String(extension.getExtensionCommonFormat()));
            }
        }

        ContentSigner sigGen = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).setProvider(BOUNCY_CASTLE).build(issuerPrivateKey);
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(BOUNCY_CASTLE).getCertificate(certificateBuilder.build(sigGen));

        return cert;
    }

    /**
     * Generates a new pair of keys
     *
     * @return new pair of generated keys (1024 bit RSA)
     * @throws GeneralSecurityException
     */
    public static KeyPair generateKeyPair() throws GeneralSecurityException {

        return generateKeyPair("RSA", 1024);
    }

    /**
     * Generates a new pair of keys
     *
     * @param algorithm keypair algorithm
     * @param keysize   keysize (needs to be supported by algorithm)
     * @return new pair of generated keys
     * @throws GeneralSecurityException
     */
    public static KeyPair generateKeyPair(String algorithm, int keysize) throws GeneralSecurityException {

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, BOUNCY_CASTLE);
        kpg.initialize(keysize, new SecureRandom());
        return kpg.generateKeyPair();
    }

    /**
     * extracts the value of an attribute of a certificate name
     *
     * @param attribute the attribute to extract
     * @param name      the certificate subject
     * @return the value of the extracted attribute
     */
    private static String extractAttribute(String attribute, String name) {

        int from = name.toLowerCase().indexOf(attribute + "=");
        if (from == -1) {
            return null;
        }

        from += (attribute + "=").length();
        int to = name.toLowerCase().indexOf(",", from);
        if (to == -1) {
            if (from == name.length()) {
                return null;
            } else {
                to = name.length();
            }
        }

        return name.substring(from, to).trim();
    }

    /**
     * retrieves the value of an attribute of a certificate subject
     *
     * @param attribute            the attribute to extract
     * @param subjectX500Principal a X500Principal object giving the certificate name
     * @return the value of the extracted attribute
     */
    public static String retrieveNameAttribute(String attribute, X500Principal subjectX500Principal) {

        String name = subjectX500Principal.getName(X500Principal.RFC1779);
        return extractAttribute(attribute, name);
    }

    /**
     * creates a public key from an ASN1 object using a SubjectPublicKeyInfo block
     *
     * @param subjectPKInfo the SubjectPublicKeyInfo block to parse
     * @return the public key read in from the SubjectPublicKeyInfo
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws InvalidKeySpecException
     */
    public static PublicKey createPublicKey(SubjectPublicKeyInfo subjectPKInfo) throws IOException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException {

        DERBitString bStr = new DERBitString(subjectPKInfo);

        // now create the public key's spec
        X509EncodedKeySpec xspec = new X509EncodedKeySpec(bStr.getBytes());

        // work out what type of key we are dealing with
        String algorithmId = subjectPKInfo.getAlgorithm().getAlgorithm().getId();
        KeyFactory factory = KeyFactory.getInstance(algorithmId, BOUNCY_CASTLE);

        return factory.generatePublic(xspec);
    }
}
