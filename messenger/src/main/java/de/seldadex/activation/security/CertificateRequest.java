package de.seldadex.activation.security;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Represents a certificate request. Extensions are added to the request as
 * strings of the form OID{@link CertificateRequest#KEY_SEPARATOR}value.
 *
 * @see Extension
 */
public class CertificateRequest {

    public static final String KEY_SEPARATOR = "=";
    private static final String BOUNCY_CASTLE = "BC";
    private static final String ALGORITHM = "SHA1WithRSA";
    private final ASN1Sequence _certRequest;
    private final ASN1Set _attributes;
    private final X500Name _subject;
    private final PublicKey _publicKey;

    /**
     * Create a certification request with the given subject name, public key and signing key.
     *
     * @param subjectName
     * @param publicKey
     * @param signingKey
     * @throws GeneralSecurityException
     * @throws OperatorCreationException
     */
    public CertificateRequest(X500Name subjectName, PublicKey publicKey, PrivateKey signingKey) throws GeneralSecurityException, OperatorCreationException {

        this(subjectName, null, publicKey, signingKey);
    }

    /**
     * Create a certification request with the given subject name, extensions, public key and signing key.
     *
     * @param subjectName
     * @param extensions
     * @param publicKey
     * @param signingKey
     * @throws GeneralSecurityException
     * @throws OperatorCreationException
     */
    public CertificateRequest(X500Name subjectName, Extension[] extensions, PublicKey publicKey, PrivateKey signingKey) throws GeneralSecurityException,
            OperatorCreationException {

        this._subject = subjectName;
        this._publicKey = publicKey;
        this._attributes = createASN1Set(extensions);

        try {

            // create the certification request info
            ASN1Sequence requestInfo = buildCertificationRequestInfo(subjectName, SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()),
                    _attributes);

            // now create the signer
            ContentSigner signer = new JcaContentSignerBuilder(ALGORITHM).setProvider(BOUNCY_CASTLE).build(signingKey);

            // sign the request info
            OutputStream signerStream = signer.getOutputStream();
            signerStream.write(requestInfo.getEncoded("DER"));
            signerStream.close();

            // assemble the signed request
            ASN1EncodableVector request = new ASN1EncodableVector();
            request.add(requestInfo);
            request.add(signer.getAlgorithmIdentifier());
            request.add(new DERBitString(signer.getSignature()));

            this._certRequest = new DERSequence(request);

        } catch (IOException e) {
            throw new GeneralSecurityException("could not create certificate request", e);
        }
    }

    /**
     * Load a certification request from the given DER encoded data.
     *
     * @param der
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public CertificateRequest(byte[] der) throws GeneralSecurityException, IOException {

        // create an input stream
        try (ASN1InputStream asn1In = new ASN1InputStream(der)) {
            _certRequest = (ASN1Sequence) asn1In.readObject();
        }

        // and now create the various components - first the request info...
        ASN1Sequence requestInfo = ASN1Sequence.getInstance(_certRequest.getObjectAt(0));
        this._subject = X500Name.getInstance(requestInfo.getObjectAt(1));
        SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(requestInfo.getObjectAt(2));
        this._attributes = (requestInfo.size() > 3) ? ASN1Set.getInstance((ASN1TaggedObject) requestInfo.getObjectAt(3), false) : null;

        // get the public key
        this._publicKey = CertificateCreator.createPublicKey(publicKeyInfo);
    }

    /**
     * Builds the PKCS#10 certification request info
     *
     * @return the request info sequence
     */
    private static ASN1Sequence buildCertificationRequestInfo(X500Name subjectName, SubjectPublicKeyInfo publickeyInfo, ASN1Set attributes) {

        ASN1EncodableVector requestInfo = new ASN1EncodableVector();
        requestInfo.add(new ASN1Integer(0));
        requestInfo.add(subjectName);
        requestInfo.add(publickeyInfo);
        requestInfo.add(new DERTaggedObject(false, 0, attributes));

        return new DERSequence(requestInfo);
    }

    /**
     * @return the subject of the {@link CertificateRequest}
     */
    public X500Name getSubject() {
        return _subject;
    }

    /**
     * Serializes the instance to a byte array
     *
     * @return the DER representation of this request
     * @throws IOException
     */
    public byte[] getDER() throws IOException {

        return _certRequest.getEncoded("DER");
    }

    /**
     * Returns the public key of the request
     *
     * @return the public key
     * @throws GeneralSecurityException
     */
    public PublicKey getPublicKey() throws GeneralSecurityException {

        return _publicKey;
    }

    /**
     * Creates a new ASN1Set for the given extensions
     *
     * @param extensions the extensions to add to the ASN1Set
     * @return the new ASN1Set instance
     */
    public static ASN1Set createASN1Set(Extension[] extensions) {

        ASN1EncodableVector vector = new ASN1EncodableVector();

        if (extensions != null) {
            for (Extension extension : extensions) {
                String parameter = extension.getOID() + KEY_SEPARATOR;
                String values = extension.getExtensionCommonFormat();
                if (values != null) {
                    parameter += values;
                }
                vector.add(new DERUTF8String(parameter));
            }
        }

        return new DERSet(vector);
    }
}
