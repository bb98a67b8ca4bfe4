package de.seldadex.activation;

import de.seldadex.activation.security.CertificateCreator;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Represents a product identification certificate holding the corresponding private key for the
 * certificate. Instances of this type are used to create a license request.
 */
public class ProductIdentification extends AbstractModel {

    private final PrivateKey _privateKey;

    /**
     * Creates a new product identification using the give certificate and private key.
     *
     * @param identCert
     * @param privateKey
     */
    public ProductIdentification(X509Certificate identCert, PrivateKey privateKey) {
        super(identCert);
        _privateKey = privateKey;
    }

    /**
     * Gets the private key of the product identification.
     *
     * @return the private key
     */
    public PrivateKey getPrivateKey() {
        return _privateKey;
    }

    /**
     * Creates a self-signed product identification.
     *
     * @param productName the issuer and subject name of the self-signed certificate
     * @return {@link ProductIdentification}
     * @throws GeneralSecurityException
     */
    public static ProductIdentification createProductIdenfication(String productName) throws GeneralSecurityException {

        KeyPair keyPair = CertificateCreator.generateKeyPair();

        Date notBefore = new Date(0L);
        Date notAfter = new Date(7289564400000L);

        // create cert
        X509Certificate cert = null;
        try {
            cert = CertificateCreator.createSelfSignedCertificate(productName, keyPair.getPublic(), notBefore, notAfter,
                    keyPair.getPrivate());
            return new ProductIdentification(cert, keyPair.getPrivate());
        } catch (CertIOException | OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    @Override
    public boolean isTrialVersion() {
        return true;
    }

}
