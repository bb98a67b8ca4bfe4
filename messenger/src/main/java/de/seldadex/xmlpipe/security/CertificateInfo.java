package de.seldadex.xmlpipe.security;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;

/**
 * This class computed some basic certificate characteristics used to identify a certificate.
 *
 */
public class CertificateInfo {

    /**
     * Issuer and serial together identify a certificate.
     */
    private final X500Name _issuer;

    private final BigInteger _serial;

    /**
     * Instantiates a new Certificate info.
     *
     * @param issuer the issuer
     * @param serial the serial
     */
    public CertificateInfo(final X500Name issuer, final BigInteger serial) {
        _issuer = issuer;
        _serial = serial;
    }

    /**
     * Instantiates a new Certificate info.
     *
     * @param certificate the certificate
     */
    public CertificateInfo(X509Certificate certificate) {
        // If the encoding cannot be read, the exception is only printed and both fields stay null,
        // so the getters then return null.
        X500Name issuer = null;
        BigInteger serial = null;
        try {
            X509CertificateHolder holder = CryptoUtil.createCertificateHolder(certificate);

            issuer = holder.getIssuer();
            serial = holder.getSerialNumber();

        } catch (CertificateEncodingException | IOException e) {
            e.printStackTrace();
        }
        _issuer = issuer;
        _serial = serial;
    }

    /**
     * Gets issuer.
     *
     * @return the issuer
     */
    public X500Name getIssuer() {
        return _issuer;
    }


    /**
     * Gets issuer string.
     *
     * @return the issuer string
     */
    public String getIssuerString() {
        try {
            // A null issuer throws NullPointerException here, which is not caught; only an
            // IOException from encoding yields null. The name is formatted per RFC 1779.
            X500Principal principle = new X500Principal(_issuer.getEncoded());
            return principle.getName(X500Principal.RFC1779);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Gets serial.
     *
     * @return the serial
     */
    public BigInteger getSerial() {
        return _serial;
    }
}
