/*
 * Builds a key from a certificate issuer name and serial number, keeping only the common issuer
 * attributes, so names that differ only in other attributes compare equal. Both equality and
 * hashing use this filtered name together with the serial.
 */
package de.seldadex.xmlpipe.security;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class IssuerAndSerial {

    X500Name   issuerName;
    BigInteger serial;

    private final static ASN1ObjectIdentifier[] COMMON_RDNS = {
        BCStyle.CN, BCStyle.O, BCStyle.OU, BCStyle.C, BCStyle.ST, BCStyle.L, BCStyle.E
    };

    public IssuerAndSerial(String issuer, BigInteger serial) {
        // Rewrites the EMAILADDRESS keyword to E before the issuer string is parsed.
        X500Name full = new X500Name(issuer.replaceAll("EMAILADDRESS=", "E="));
        Set<ASN1ObjectIdentifier> commonOids = Set.of(COMMON_RDNS);
        // Each RDN is kept or dropped by its first attribute type only. For example, "CN=A,
        // SERIALNUMBER=5, O=B" keeps only CN=A and O=B.
        RDN[] filtered = Arrays.stream(full.getRDNs()).filter(rdn -> commonOids.contains(rdn.getFirst().getType())).toArray(RDN[]::new);
        this.issuerName = new X500Name(filtered);
        this.serial = serial;
    }

    public IssuerAndSerial(X509Certificate certificate) {
        // The issuer is read from the certificate's string form and then goes through the same
        // filtering.
        this(certificate.getIssuerDN().getName(), certificate.getSerialNumber());
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof IssuerAndSerial) {
            IssuerAndSerial that = (IssuerAndSerial) o;
            // Objects.equals lets a null serial match another null serial.
            return Objects.equals(this.issuerName, that.issuerName)  &&  Objects.equals(this.serial, that.serial);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(issuerName, serial);
    }
}
