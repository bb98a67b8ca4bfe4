/*
 * Carries the outcome of an XML signature check as filled in by XmlSignatureUtil.isSignatureValid:
 * the valid flag, the chosen certificate, the signature algorithm details and an error message on
 * failure. When the document is unsigned or no certificates are given, the result returns before
 * any algorithm fields are set, so those stay null.
 */
package de.seldadex.xmlpipe.messenger.util;

import java.security.cert.X509Certificate;

public class XmlSignatureValidationResult {
  /**
   * Stays false until setValid is called.
   */
  private boolean _valid;
  /**
   * Set only when a supplied certificate matched the signature's issuer and serial, or verified
   * the signature.
   */
  private X509Certificate _certificate;

  private String version;
  private String algorithm;
  private String algorithmUri;
  private String jceAlgorithm;
  private String _errorMessage;



  public X509Certificate getCertificate() {
    return _certificate;
  }

  public void setCertificate(X509Certificate certificate) {
    this._certificate = certificate;
  }

  public boolean isValid() {
    return _valid;
  }

  public void setValid(boolean valid) {
    _valid = valid;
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

  public String getJceAlgorithm() {
    return jceAlgorithm;
  }

  public void setJceAlgorithm(String jceAlgorithm) {
    this.jceAlgorithm = jceAlgorithm;
  }

  public String getErrorMessage() {
    return _errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this._errorMessage = errorMessage;
  }

  /**
   * Only the algorithm fields appear here; the valid flag, certificate and error message are left
   * out.
   */
  @Override
  public String toString() {
    return "Signature validation result: [Version=" + version +
        ", Algorithm=" + algorithm +
        ", AlgorithmUri=" + algorithmUri +
        ", JCEAlgorithm=" + jceAlgorithm + "]";
  }
}
