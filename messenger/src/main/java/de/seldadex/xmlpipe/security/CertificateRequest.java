package de.seldadex.xmlpipe.security;

import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Holds a PKCS#10 Certificate Request. It supports RSA and Elliptic Curve (EC)
 * signing keys.
 *
 */
public class CertificateRequest {

    private static final String SHA_256_WITH_RSA = "SHA256WithRSA";
    private static final String SHA_256_WITH_ECDSA = "SHA256withECDSA";

    private final String id;
    private final PKCS10CertificationRequest _certRequest;
    private final X500Name _subject;

    /**
     * Parses a DER-encoded PKCS#10 request and takes the subject from it; malformed bytes raise
     * IOException.
     */
    public CertificateRequest(final String id, final byte[] encodedCertificateRequest) throws IOException {

        this.id = id;
        _certRequest = new PKCS10CertificationRequest(encodedCertificateRequest);
        _subject = _certRequest.getSubject();
    }

    public CertificateRequest(final String id, final X500Name subject, final PublicKey publicKey, final PrivateKey signingKey)
            throws GeneralSecurityException, OperatorCreationException {
        // The null is the attribute map, so the request is built with no custom attributes and no
        // extensions.
        this(id, subject, null, publicKey, signingKey);
    }

    /**
     * This constructor sets the SAN and the key usage extensions of the
     * certificate request.
     *
     * @param id  Alias of this certificate request
     * @param subject  X500 name of the subject of this certificate request
     * @param keyUsage The key usage defines the use of the public key.
     * @param extendedKeyUsage The extended key usage defines a purpose to use the public
     *                         key.
     * @param publicKey  Public key to use for the certificate request
     * @param signingKey  Signing key of this certificate
     * @param subjectAltNames contains SAN extension
     * @throws GeneralSecurityException If errors in certificate request
     *                                  generation
     * @throws OperatorCreationException If operator for certificate request
     *                                   signing is wrong
     */
    public CertificateRequest(final String id, final X500Name subject, final KeyUsage keyUsage,
                              final ExtendedKeyUsage extendedKeyUsage, final PublicKey publicKey,
                              final PrivateKey signingKey, GeneralNames subjectAltNames)
            throws GeneralSecurityException, OperatorCreationException, IOException {

        this.id = id;
        _subject = subject;

        // The signature algorithm follows the signing key's type, so signingKey must be the
        // private half of publicKey for the request's own signature to verify.
        final ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(signingKey)).build(signingKey);
        final PKCS10CertificationRequestBuilder csrbuilder = new JcaPKCS10CertificationRequestBuilder(_subject, publicKey);

        // The extensionRequest attribute is only added when at least one extension is given, so a
        // request without extensions carries no empty attribute.
        if (subjectAltNames != null || keyUsage != null || extendedKeyUsage != null) {
            // All extensions go into one generator so they end up in a single extensionRequest
            // attribute rather than one attribute each.
            ExtensionsGenerator extGen = new ExtensionsGenerator();
            if (subjectAltNames != null)
                extGen.addExtension(Extension.subjectAlternativeName, false, subjectAltNames);
            // Key usage and extended key usage are marked critical; the subject alternative name
            // is not.
            if (keyUsage != null)
                extGen.addExtension(Extension.keyUsage, true, keyUsage);
            if (extendedKeyUsage != null)
                extGen.addExtension(Extension.extendedKeyUsage, true, extendedKeyUsage);
            csrbuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extGen.generate());
        }

        _certRequest = csrbuilder.build(signer);

    }

    /**
     * @param id Alias of this certificate request
     * @param subject  X500 name of the subject of this certificate request
     * @param extensions  A Map<String, String> with OIDs as key and String to
     *                    add as Attributes to the Certificate Request
     * @param publicKey  Public key to use for the certificate request
     * @param signingKey  Signing key of this certificate
     * @param subjectAltNames contains SAN extension
     * @throws GeneralSecurityException If errors in certificate request
     *                                  generation
     * @throws OperatorCreationException If operator for certificate request
     *                                   signing is wrong
     */
    public CertificateRequest(final String id, final X500Name subject, final Map<String, String> extensions,
                              final PublicKey publicKey, final PrivateKey signingKey, GeneralNames subjectAltNames)
        throws GeneralSecurityException, OperatorCreationException {

        this.id = id;
        _subject = subject;

        final ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(signingKey)).build(signingKey);
        final PKCS10CertificationRequestBuilder csrbuilder = new JcaPKCS10CertificationRequestBuilder(_subject, publicKey);
        // Custom attributes are added before the extension request, in the map's iteration order.
        addAttributes(csrbuilder, extensions);

        // Add SAN
        try {
            if (subjectAltNames != null) {
                ExtensionsGenerator extGen = new ExtensionsGenerator();
                extGen.addExtension(Extension.subjectAlternativeName, false, subjectAltNames);
                csrbuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extGen.generate());
            }
        } catch (IOException e) {
        	// should not occur here as this is already a safe conversion
        }

        _certRequest = csrbuilder.build(signer);
    }

    /**
     * @param id Alias of this certificate request
     * @param subject  X500 name of the subject of this certificate request
     * @param extensions  A Map<String, String> with OIDs as key and String to add
     * as Attributes to the Certificate Request
     * @param publicKey  Public key to use for the certificate request
     * @param signingKey  Signing key of this certificate
     * @throws GeneralSecurityException If errors in certificate request generation
     * @throws OperatorCreationException If operator for certificate request signing is wrong
     */
    public CertificateRequest(final String id, final X500Name subject, final Map<String, String> extensions,
                              final PublicKey publicKey, final PrivateKey signingKey)
            throws GeneralSecurityException, OperatorCreationException {
        this(id, subject, extensions, publicKey, signingKey, null);
    }

    public String getId() {
        return id;
    }

    /**
     * Only EC and RSA keys are accepted, both with SHA-256; any other key type fails with
     * IllegalArgumentException before anything is signed.
     */
    private String getAlgorithm(PrivateKey privateKey) {
        if (privateKey instanceof ECPrivateKey) {
            return SHA_256_WITH_ECDSA;
        }
        if (privateKey instanceof RSAPrivateKey) {
            return SHA_256_WITH_RSA;
        }
        throw new IllegalArgumentException("Private Key type is not supported.");
    }

    /**
     * Each key must be a dotted OID string, or ASN1ObjectIdentifier rejects it with
     * IllegalArgumentException. Each value is encoded as a UTF8String. A null map adds nothing.
     */
    private void addAttributes(final PKCS10CertificationRequestBuilder csrbuilder, final Map<String, String> extensions) {

        if (extensions != null) {
            for (final String oid : extensions.keySet()) {
                csrbuilder.addAttribute(new ASN1ObjectIdentifier(oid), new DERUTF8String(extensions.get(oid)));
            }
        }
    }

    public String getSubject() {
        return _subject.toString();
    }

    public String getSubjectCN() {
        // Uses the first CN of the subject; a subject without a CN throws
        // ArrayIndexOutOfBoundsException.
        final RDN cn = _subject.getRDNs(BCStyle.CN)[0];
        return IETFUtils.valueToString(cn.getFirst().getValue());
    }

    public String getPEM() throws IOException {
        return getPEM(_certRequest);
    }

    /**
     * Rebuilds a JCA key from the SubjectPublicKeyInfo inside the request, so it reflects the
     * request as built or parsed.
     */
    public PublicKey getPublicKey() throws PEMException {

        final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        return converter.getPublicKey(_certRequest.getSubjectPublicKeyInfo());
    }

    private String getPEM(final Object object) throws IOException {

        final StringWriter stringWriter = new StringWriter();
        final JcaPEMWriter pemWrt = new JcaPEMWriter(stringWriter);
        // The writer must be flushed before the buffered PEM text is read from the StringWriter.
        pemWrt.writeObject(object);
        pemWrt.flush();
        pemWrt.close();
        return stringWriter.toString();
    }

    public byte[] getDER() throws IOException {
        return _certRequest.getEncoded();
    }
}
