package de.seldadex.activation;

import java.security.cert.X509Certificate;

/**
 * Represents a license given by an X.509 certificate and its CA certificate.
 */
public class License extends AbstractModel {

    public static final String LICENSE_HEADER = "-----BEGIN LICENSE-----\n";
    public static final String LICENSE_FOOTER = "\n-----END LICENSE-----\n";

    private final X509Certificate _ca;

    /**
     * Creates a new License.
     *
     * @param licenseCert
     * @param madrasLicenseCA
     */
    public License(X509Certificate licenseCert, X509Certificate madrasLicenseCA) {
        super(licenseCert);
        _ca = madrasLicenseCA;
    }

    /**
     * Returns the CA certificate bound to this license.
     *
     * @return {@link X509Certificate}
     */
    public X509Certificate getCA() {
        return _ca;
    }

    /**
     * A license without certificate is a trial version.
     */
    @Override
    public boolean isTrialVersion() {
        return getCertificate() == null;
    }

    public String getActivationRuleFlag() {
        return isFullVersion() ? getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.6") : "once";
    }

}
