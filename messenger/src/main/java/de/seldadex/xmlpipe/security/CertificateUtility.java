package de.seldadex.xmlpipe.security;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.cpp.CppPartner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;
import org.apache.wss4j.common.crypto.DERDecoder;
import org.apache.wss4j.common.crypto.X509SubjectPublicKeyInfo;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * This class provides some helper methods for working with Certificates.
 */
public class CertificateUtility {

    private static final String HEADER = "-----BEGIN CERTIFICATE-----";
    private static final String FOOTER = "-----END CERTIFICATE-----";
    public static final String SKI_OID = "2.5.29.14";

    /**
     * Usage text when used signer certificate is signature check successful.
     */
    public static final String DEFAULT_USING_TEXT = "used certificate";
    public static final String TEMP_PREFIX = "temp_$";
    private static final String ISSUER = "Issuer";
    private static final String SN = "SN";
    private static CertificateFactory certFactory = null;
    private static final String SERIAL_NR_SEPARATOR = ":";
    private static Comparator<X509Certificate> _certComparator = null;
    private static final String SEPARATOR = "_";

    public String getBase64(final X509Certificate cert) throws CertificateEncodingException {
        return getBase64(cert.getEncoded());
    }

    public String getBase64(final byte[] encodedCert) {
        final StringBuilder sb = new StringBuilder();
        final String base64EncodedCert = Base64Encoder.encode(encodedCert);
        sb.append(base64EncodedCert);
        return sb.toString();
    }

    /**
     * This method generates a X509 Certificate from a given Base64 String (PEM)
     *
     * @param base64 the Certificate in BASE64
     * @return X509Certificate
     * @throws CertificateException     thrown if fails
     * @throws NoSuchProviderException  thrown if fails
     * @throws InstallCertException     thrown if the certificate format is not recognized
     */
    public X509Certificate getX509Certificate(String base64) throws CertificateException, NoSuchProviderException,
            InstallCertException {

        // Drops any text before the header and after the footer. The footer is cut off by
        // substring and then appended again.
        if (base64.contains(HEADER) && base64.contains(FOOTER)) {
            base64 = base64.substring(base64.indexOf(HEADER), base64.indexOf(FOOTER)) + FOOTER;
        }
        // Normalises both a PEM block and bare Base64 into the same header, body, footer layout.
        base64 = formatBASE64Cert(base64);

        return getX509Certificate(base64.getBytes());
    }

    public String formatBASE64Cert(final String base64Cert) {

        if (base64Cert == null)
            return null;

        // All whitespace and line breaks are removed and the body is rewrapped as a single line
        // between header and footer, each line ending in CRLF.
        String result = base64Cert.replaceAll(HEADER, "");
        result = result.replaceAll(FOOTER, "");
        result = result.replaceAll(" ", "");
        result = result.replaceAll("\t", "");
        result = result.replaceAll("\n", "");
        result = result.replaceAll("\r", "");
        result = HEADER + "\r\n" + result + "\r\n" + FOOTER + "\r\n";
        return result;
    }

    /**
     * Gets the certificate from a byte array.
     *
     * @param certAsBytes certificate as byte array
     * @return X509Certificate corresponding certificate
     * @throws CertificateException    in case of an decoding problem.
     * @throws NoSuchProviderException in case of provider is wrong
     * @throws InstallCertException    thrown if the certificate format is not recognized
     */
    public X509Certificate getX509Certificate(final byte[] certAsBytes)
            throws CertificateException, NoSuchProviderException, InstallCertException {

        final CertificateFactory cf = getCertFactory();
        final ByteArrayInputStream bais = new ByteArrayInputStream(certAsBytes);
        X509Certificate cert;
        try {
            // A null result, or a parse failure surfacing as IndexOutOfBounds or ClassCast, is
            // reported uniformly as InstallCertException 32001.
            cert = (X509Certificate) cf.generateCertificate(bais);
        } catch (IndexOutOfBoundsException | ClassCastException e) { // NOSONAR to fall through
            cert = null;
        }

        if (cert == null) {
            throw new InstallCertException( 32001, "Certificate format not recognized" );
        }
        return cert;
    }

    public CertificateFactory getCertFactory() throws CertificateException, NoSuchProviderException {

        // Created once and shared by all instances through the static field; requires the "BC"
        // provider to be registered, else NoSuchProviderException.
        if (certFactory == null) {
            // use bouncy castle provider to read the decoded certificate
            certFactory = CertificateFactory.getInstance("X.509", "BC");
        }

        return certFactory;
    }

    /**
     * Transforms a big integer serial number into a hexadecimal string with
     * the given separator between the bytes.
     */
    public String serialNr2String(final BigInteger serialNr, final String separator) {
        String serialNrHex = serialNr.toString(16).toUpperCase();
        // Pads to an even number of hex digits so every group is a full byte, e.g. 2748 gives
        // "ABC", then "0ABC", then "0A:BC".
        if (serialNrHex.length() % 2 != 0) {
            serialNrHex = "0" + serialNrHex;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < serialNrHex.length(); i++) {
            if (i != 0 && ((i % 2) == 0)) {
                result.append(separator).append(serialNrHex.charAt(i));
            } else {
                result.append(serialNrHex.charAt(i));
            }
        }

        return result.toString();
    }

    /**
     * transforms a big integer serial number into a colon separated hexadecimal string
     *
     * @param serialNr
     * @return hex string serial number
     */
    public String serialNr2String(final BigInteger serialNr) {
        return serialNr2String(serialNr, SERIAL_NR_SEPARATOR);
    }

    /**
     * Checks if certificates are equal.
     *
     * @param cert1 Certificate 1
     * @param cert2 Certificate 2
     * @return true if certificates are equal
     * @throws CertificateEncodingException
     */
    public boolean certificatesEqual(final X509Certificate cert1, final X509Certificate cert2)
            throws CertificateEncodingException {

        // Equality is byte-for-byte over the DER encodings; ByteBuffer.equals compares contents,
        // not identity.
        return ByteBuffer.wrap(cert1.getEncoded()).equals(ByteBuffer.wrap(cert2.getEncoded()));
    }

    /**
     * check if a x509Certificate is valid
     *
     * @param cert the certificate
     * @return true if valid
     */
    public boolean isCertValid(final X509Certificate cert) {
        boolean valid = true;
        try {
            // Checks against the current time only; an expired or not-yet-valid certificate yields
            // false instead of an exception.
            cert.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * checks if a certificate is already installed
     *
     * @param certToInstall the certificate to check
     * @param partner       the partner where the certificate has to be installed
     * @return true if certificate is already installed
     * @throws CertificateEncodingException
     */
    public boolean isCertAlreadyInstalled(final X509Certificate certToInstall, final CppPartner partner)
            throws CertificateEncodingException {

        boolean isInstalled = false;

        final Set<X509Certificate> installedCerts = partner.getAllCertificates();
        for (final X509Certificate installedCert : installedCerts) {

            if (certificatesEqual(installedCert, certToInstall)) {
                isInstalled = true;
            }
        }

        return isInstalled;
    }

    /**
     * Generate usage text with given static text. Default usage text is "used
     * certificate"
     *
     * @param cert
     * @return usage text with given static text
     */
    public String toUsingInfoText(final X509Certificate cert) {
        return toUsingInfoText(cert, null, DEFAULT_USING_TEXT);
    }

    /**
     * @param cert
     * @param using
     * @return toUsingInfoText(cert, null, using)
     */
    public String toUsingInfoText(final X509Certificate cert, final String using) {
        return toUsingInfoText(cert, null, using);
    }

    /**
     * @param cert
     * @param rfc
     * @param using
     * @return toUsingInfoText(cert, rfc, using)
     */
    public String toUsingInfoText(final X509Certificate cert, final String rfc, final String using) {
        if (cert == null)
            return null;

        String issuerDn = getIssuerDN(cert, rfc);
        StringBuilder builder = new StringBuilder(StringUtils.isBlank(using) ? DEFAULT_USING_TEXT : using);
        // Produces e.g. "used certificate CN=x; SN: 0A:BC (2748), Issuer: ..."; a blank using text
        // falls back to the default.
        builder.append(" ").append(cert.getSubjectX500Principal().toString()).append("; ").append(SN).append(": ");
        builder.append(serialNr2String(cert.getSerialNumber())).append(" (");
        builder.append(cert.getSerialNumber()).append("), ").append(ISSUER).append(": ").append(issuerDn);
        return builder.toString();
    }

    /**
     * @param certificate
     * @return generate error text for "Signature was created with unknown Certificate"
     */
    public String getSignatureUnknownErrorText(final X509Certificate certificate) {
        List<X509Certificate> certificates = new ArrayList<>(1);
        if (certificate != null) {
            certificates.add(certificate);
        }
        return getSignatureUnknownErrorText(certificates);
    }

    /**
     * @param certificates
     * @return generate error text for "Signature was created with unknown Certificate"
     */
    public String getSignatureUnknownErrorText(final List<X509Certificate> certificates) {
        List<CertificateInfo> certificateInfos = new ArrayList<>();
        if (certificates != null) {
            for (final X509Certificate certificate : certificates) {
                certificateInfos.add(new CertificateInfo(certificate));
            }
        }
        return getSignatureUnknownErrorTextFor(certificateInfos);
    }

    /**
     * @param certificateInfos
     * @return generate error text for "Message was encrypted with unknown Certificate"
     */
    public String getDecryptionUnknownErrorTextFor(final List<CertificateInfo> certificateInfos) {
        return getCertificateUnknownErrorText(certificateInfos, "Message was encrypted without Certificate Information!",
                "Message was encrypted with unknown Certificate");
    }

    /**
     * @param certificateInfos
     * @return generate error text for "Signature was created with unknown Certificate"
     */
    public String getSignatureUnknownErrorTextFor(final List<CertificateInfo> certificateInfos) {
        return getCertificateUnknownErrorText(certificateInfos, "Signature was created without Certificate Information!",
                "Signature was created with unknown Certificate");
    }

    private String getCertificateUnknownErrorText(final List<CertificateInfo> certificateInfos,
                                                  final String noCertInfoText, final String errorTextPrefix) {
        // A null or empty list yields the "without Certificate Information" text instead of an
        // empty listing.
        if (certificateInfos == null || certificateInfos.isEmpty()) {
            return noCertInfoText;
        }

        StringBuilder builder = new StringBuilder(errorTextPrefix);
        if (certificateInfos.size() > 1) {
            // Makes the prefix plural when more than one certificate is listed.
            builder.append("s: ");
        } else {
            builder.append(": ");
        }
        for (CertificateInfo cert : certificateInfos) {
            builder.append("[SN: ").append(serialNr2String(cert.getSerial())).append(" (").append(cert.getSerial())
                    .append(")").append(" Issuer: ").append(cert.getIssuerString()).append("] ");
        }
        // Removes the trailing space left after the last bracketed entry.
        return builder.toString().trim();
    }

    public String getIssuerDN(final X509Certificate certificate, final String rfc) {
        String issuerDn;
        // rfc is passed to X500Principal.getName as the format name, so it must be one that method
        // accepts; blank falls back to RFC1779.
        if (!StringUtils.isBlank(rfc)) {
            issuerDn = certificate.getIssuerX500Principal().getName(rfc);
        } else {
            issuerDn = certificate.getIssuerX500Principal().getName("RFC1779");
        }

        return issuerDn.trim();
    }


    public byte[] getSKIBytesFromCert(X509Certificate cert) throws WSSecurityException {
        byte[] derEncodedValue = cert.getExtensionValue(SKI_OID);
        // The extension value is an OCTET STRING wrapping the DER of the key identifier, itself an
        // OCTET STRING, hence two tag checks before the bytes are read.
        if (cert.getVersion() >= 3 && derEncodedValue != null) {
            final DERDecoder extVal = new DERDecoder(derEncodedValue);
            extVal.expect((byte) 0x04); // Expect an OCTET STRING
            extVal.getLength(); // Get the length of the OCTET STRING
            extVal.expect((byte) 0x04); // Expect an OCTET STRING (SKI is an
            // octet string of an octet string)
            final int keyIDLen = extVal.getLength();
            return extVal.getBytes(keyIDLen);
        } else {
            // Without an SKI extension, or for certificates below version 3, the identifier is the
            // SHA-1 digest of the subject public key bits.
            X509SubjectPublicKeyInfo spki = new X509SubjectPublicKeyInfo(
                    cert.getPublicKey());
            byte[] value = spki.getSubjectPublicKey();
            try {
                final MessageDigest digest = MessageDigest
                        .getInstance("SHA-1");
                return digest.digest(value);
            } catch (final Exception ex) {
                throw new IllegalArgumentException(
                        "No SKI certificate extension and no SHA1 message digest available",
                        ex);
            }
        }
    }

    public String buildAliasForCA(final X509Certificate cert) {
        // The canonical form normalises the DN, so equivalent issuer names give the same alias.
        return cert.getSubjectX500Principal().getName(X500Principal.CANONICAL);
    }

    public String buildAliasForClient(final X509Certificate cert) {
        try {
            X500Name x500name = new JcaX509CertificateHolder(cert).getSubject();
            // Alias is CN, underscore, decimal serial number and ".cert"; a subject without a CN
            // throws ArrayIndexOutOfBoundsException, and an encoding failure returns null.
            RDN cn = x500name.getRDNs(BCStyle.CN)[0];
            return IETFUtils.valueToString(cn.getFirst().getValue()) + SEPARATOR + cert.getSerialNumber() + ".cert";
        } catch (CertificateEncodingException e) {
            return null;
        }
    }

    public String buildAlias(X509Certificate certificate) {
        if (certificate == null) return null;
        return buildAlias(getIssuerX500PrincipalName(certificate), getSerialNumber(certificate));

    }

    /**
     * The layout is serial number, underscore, issuer DN; getIssuerAndSerialForAlias reverses it.
     */
    public String buildAlias(final String issuerDN, final String serialNumber) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(serialNumber);
        stringBuilder.append(SEPARATOR);
        stringBuilder.append(issuerDN);
        return stringBuilder.toString();
    }

    public String[] getIssuerAndSerialForAlias(final String alias) {
        String[] result = new String[2];
        // Splits at the first underscore, which is safe because the decimal serial holds none,
        // while underscores in the issuer DN stay intact. For example "12345_CN=A_B" gives
        // {"CN=A_B", "12345"}. The issuer goes at index 0 and the serial at index 1.
        int index = alias.indexOf(SEPARATOR);
        if (index < 0) {
            throw new IllegalArgumentException("Wrong alias format: " + alias);
        }
        result[1] = alias.substring(0, index);
        result[0] = alias.substring(index + 1);
        return result;
    }

    public String getOrganizationalUnit(X509Certificate certificate) throws Exception {
        LdapName ldapName = new LdapName(certificate.getSubjectX500Principal().getName());
        List<Rdn> rdns = ldapName.getRdns();
        // LdapName lists RDNs starting from the rightmost, so with several OUs the one written
        // last in the DN string is returned. Returns null when there is no OU.
        for (Rdn rdn : rdns) {
            if ("OU".equalsIgnoreCase(rdn.getType())) {
                return rdn.getValue().toString();
            }
        }
        return null;
    }

    public String getSerialNumber(final X509Certificate certificate) {
        return certificate.getSerialNumber().toString();
    }

    public String getIssuerX500PrincipalName(final X509Certificate certificate) {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getKeyAlgorithmInfo(final X509Certificate certificate) {
        PublicKeyAlgorithmUtility publicKeyAlgorithmUtility = new PublicKeyAlgorithmUtility();
        return publicKeyAlgorithmUtility.determineKeyAlgorithm(certificate.getPublicKey());
    }

    public String getIssuer(final X509Certificate certificate) {
        return certificate.getIssuerX500Principal().toString();
    }

    public String getSubject(final X509Certificate certificate) {
        return certificate.getSubjectX500Principal().toString();
    }

    public OffsetDateTime getValidFrom(final X509Certificate certificate) {
        // Validity dates are returned at UTC offset regardless of the default time zone.
        return certificate.getNotBefore().toInstant().atOffset(ZoneOffset.UTC);
    }

    public OffsetDateTime getValidTo(final X509Certificate certificate) {
        return certificate.getNotAfter().toInstant().atOffset(ZoneOffset.UTC);
    }


    /**
     * Store a private key with its certificate in a pkcs12 key store
     *
     * @param certAlias          alias of the certificate
     * @param privateKeyPassword password for the private key
     * @param privateKey         private key to store
     * @param chain              certificate chain
     * @param output             out stream where the pkcs12 is written to
     * @throws GeneralSecurityException
     * @throws IOException
     */

    public void storePkcs12PrivateKey(String certAlias, String privateKeyPassword, PrivateKey privateKey,
                                      Certificate[] chain, OutputStream output) throws GeneralSecurityException, IOException {
      CryptoUtil.storePkcs12PrivateKey(certAlias, privateKeyPassword, privateKey, chain, output);
    }

    /**
     * Generates a temporary alias based on the current timestamp and a default prefix.
     *
     * @return the temporary alias
     */
    public String generateTempAlias() {
      // Two calls within the same millisecond return the same alias.
      return TEMP_PREFIX + System.currentTimeMillis();
    }

}
