package de.seldadex.activation;

import de.seldadex.activation.security.ASN1Security;
import de.seldadex.activation.security.CertificateRequest;
import de.seldadex.activation.security.Extension;
import de.seldadex.activation.util.CommonFormat;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.CMSException;

/**
 * This class represents a request for an offline activation code. The
 * request contains the certificate signing request as defined by
 * Public-Key Cryptography Standards #10
 */
public class ActivationRequest {

    public static final String REQUEST_HEADER = "-----BEGIN ACTIVATION REQUEST-----\r\n";
    public static final String REQUEST_FOOTER = "\r\n-----END ACTIVATION REQUEST-----\r\n";
    private static final String FORMAT = "CANONICAL";
    private final CertificateRequest _certRequest;
    private final Extension[] _extensions;
    private final License _license;

    /**
     * Creates a new {@link ActivationRequest} with the given subject name,
     * {@link Extension}s. Data is signed with the given
     * {@link ProductIdentification}.
     *
     * @param subjectX500Principal {@link X500Principal} subject name of the request
     * @param extensions           {@link Extension}s to be used in the request
     * @param productIdent         {@link ProductIdentification} used for signing this
     *                             {@link ActivationRequest}
     * @param licenseCert          {@link License} to use to create the
     *                             {@link ActivationRequest}
     * @throws ActivationException
     */
    public ActivationRequest(X500Principal subjectX500Principal, Extension[] extensions, ProductIdentification productIdent,
                             License licenseCert) throws ActivationException {

        if (productIdent == null) {
            throw new ActivationException(1003L, "product identification is required");
        }
        if (licenseCert == null) {
            throw new ActivationException(1004L, "license or license CA is required");
        }
        if (subjectX500Principal == null) {
            throw new ActivationException(1005L, "subject for activation request is required");
        }
        _license = licenseCert;
        PublicKey publicKey = productIdent.getPublicKey();
        PrivateKey signingKey = productIdent.getPrivateKey();
        _extensions = extensions;

        try {
            X500Name subjectX500Name = new X500Name(subjectX500Principal.getName(FORMAT));
            _certRequest = new CertificateRequest(subjectX500Name, _extensions, publicKey, signingKey);
        } catch (Exception e) {
            ActivationException ae = new ActivationException(1006L, "could not create activation request");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * @return DER encoded X.509 certificate request
     * @throws IOException
     */
    public byte[] getDecodedDER() throws IOException {
        return _certRequest.getDER();
    }

    /**
     * Returns a DER encoded X.509 certificate request, encrypted for the license
     * certificate or, if there is none, for the license CA.
     *
     * @return DER encoded X.509 certificate request
     * @throws ActivationException
     */
    @Deprecated
    public byte[] getEncodedDER() throws ActivationException {

        X509Certificate encodeCert = _license.getCertificate();
        if (encodeCert == null) {
            encodeCert = _license.getCA();
        }

        try {
            return ASN1Security.encrypt(getDecodedDER(), encodeCert);
        } catch (IOException | GeneralSecurityException | CMSException e) {
            ActivationException ae = new ActivationException(1008L, "could not encode activation request");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * Returns a BASE64 encoded, DER encoded, encrypted X.509 activation request .
     *
     * @return BASE64 DER encoded X.509 activation request
     * @throws ActivationException
     */
    @Deprecated
    public String getBase64Encoded() throws ActivationException {
        return CommonFormat.encodeBase64(REQUEST_HEADER, getEncodedDER(), REQUEST_FOOTER);
    }

    /**
     * Returns the {@link Extension}s of this request.
     *
     * @return {@link Extension}
     */
    public Extension[] getExtensions() {
        return _extensions;
    }

    /**
     * Returns the subject of this request.
     *
     * @return {@link X500Name}
     */
    public X500Name getSubject() {
        return _certRequest.getSubject();
    }

    /**
     * Returns the {@link PublicKey} of this request.
     *
     * @return {@link PublicKey}
     * @throws ActivationException
     */
    public PublicKey getPublicKey() throws ActivationException {
        try {
            return _certRequest.getPublicKey();
        } catch (GeneralSecurityException e) {
            ActivationException ae = new ActivationException(1009L, "could not get public key of certificate request");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * Returns the {@link License} of this request.
     *
     * @return {@link License}
     */
    public License getLicense() {
        return _license;
    }
}
