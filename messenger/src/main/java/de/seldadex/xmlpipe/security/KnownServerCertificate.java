/*
 * Mutable bean holding a certificate as a string, the time value of its last successful check and
 * a trust flag, with a no-argument constructor and setters for filling it field by field.
 */
package de.seldadex.xmlpipe.security;

public class KnownServerCertificate {

    private String certificate;

    private long lastSuccessfulCheck;

    private boolean isTrusted;

    public KnownServerCertificate() {
    }

    public KnownServerCertificate(String certificate, long lastSuccessfulCheck,
            boolean isTrusted) {
        this.certificate = certificate;
        this.lastSuccessfulCheck = lastSuccessfulCheck;
        this.isTrusted = isTrusted;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public long getLastSuccessfulCheck() {
        return lastSuccessfulCheck;
    }

    public void setLastSuccessfulCheck(long lastSuccessfulCheck) {
        this.lastSuccessfulCheck = lastSuccessfulCheck;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean trusted) {
        isTrusted = trusted;
    }
}
