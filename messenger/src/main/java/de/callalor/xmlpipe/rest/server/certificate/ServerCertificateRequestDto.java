/*
 * Request body carrying a certificate request together with its subject and key pair algorithm.
 * Bean Validation requires all three fields, the subject and request text are marked
 * @TrimmedField, and setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public class ServerCertificateRequestDto {

  @NotBlank
  @Schema(description = "The subject of the certificate request")
  @TrimmedField
  private String subject;

  @NotNull
  @Schema(description = "The key pair algorithm which is used")
  private KeyPairAlgorithm keyPairAlgo;

  @NotBlank
  @Schema(description = "The certificate request")
  @TrimmedField
  private String certificateRequest;

  public String getSubject() {
    return subject;
  }

  public ServerCertificateRequestDto setSubject(String subject) {
    this.subject = subject;
    return this;
  }

  public KeyPairAlgorithm getKeyPairAlgo() {
    return keyPairAlgo;
  }

  public ServerCertificateRequestDto setKeyPairAlgo(
      KeyPairAlgorithm keyPairAlgo) {
    this.keyPairAlgo = keyPairAlgo;
    return this;
  }

  public String getCertificateRequest() {
    return certificateRequest;
  }

  public ServerCertificateRequestDto setCertificateRequest(String certificateRequest) {
    this.certificateRequest = certificateRequest;
    return this;
  }
}
