/*
 * Mutable holder for the outcome of an XML decryption: whether it succeeded, the certificate
 * involved, any error message, and version and algorithm details. The constructor sets only the
 * first three; version, algorithm and algorithmUri stay null until their setters are called.
 */
package de.seldadex.xmlpipe.messenger.util;

import java.security.cert.X509Certificate;

public class XmlDecryptionResult {
    private X509Certificate _certificate;
    private boolean _decrypted;
    private String version;
    private String algorithm;
    private String algorithmUri;
    private String _errorMessage;

    /**
     * No argument is checked, so the certificate and error message may be null.
     */
    public XmlDecryptionResult(final boolean decrypted, final X509Certificate certificate, final String errorMessage) {
        _decrypted = decrypted;
        _certificate = certificate;
        _errorMessage = errorMessage;
    }

    public X509Certificate getCertificate() {
        return _certificate;
    }

    public void setCertificate(final X509Certificate certificate) {
        _certificate = certificate;
    }

    public boolean isDecrypted() {
        return _decrypted;
    }

    public void setDecrypted(final boolean decrypted) {
        _decrypted = decrypted;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithmUri() {
        return algorithmUri;
    }

    public void setAlgorithmUri(String algorithmUri) {
        this.algorithmUri = algorithmUri;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        _errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The text includes only version, algorithm and algorithm URI; it leaves out the decrypted
        // flag, the certificate and the error message.
        return "Xml decryption result: [Version=" + version + ", Algorithm=" + algorithm + ", AlgorithmUri=" + algorithmUri + "]";
    }
}
