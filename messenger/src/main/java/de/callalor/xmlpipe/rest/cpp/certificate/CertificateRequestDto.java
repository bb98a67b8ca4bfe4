/*
 * Carries one stored certificate signing request to REST clients as its id, subject, key algorithm
 * description and PEM text; CertificateRequestService.getAllCertificateRequestsForLocalId fills
 * one DTO per stored request through the setters.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

@Schema(
        description = "A Certificate Signing Request (CSR) or Certification Request is a digital request to create a digital certificate from a public key using a digital signature. " +
                "For more information see explanation on Wikipedia: https://en.wikipedia.org/wiki/Certificate_signing_request"
)
public class CertificateRequestDto {

    /**
     * Filled from the request's id, which the service sets to a temporary alias when it creates
     * the request.
     */
    @NotBlank
    @Schema(description = "The id of the certificate request")
    @TrimmedField
    private String id;

    @NotBlank
    @Schema(description = "The subject of the certificate request")
    @TrimmedField
    private String subject;

    @NotNull
    @Schema(description = "The key pair algorithm which is used")
    @TrimmedField
    private String keyPairAlgo;

    @NotBlank
    @Schema(description = "The certificate request")
    @TrimmedField
    private String certificateRequest;

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public CertificateRequestDto setId(final String id) {
        this.id = id;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public CertificateRequestDto setSubject(final String subject) {
        this.subject = subject;
        return this;
    }

    public String getKeyPairAlgo() {
        return keyPairAlgo;
    }

    public CertificateRequestDto setKeyPairAlgo(final String keyPairAlgo) {
        this.keyPairAlgo = keyPairAlgo;
        return this;
    }

    public String getCertificateRequest() {
        return certificateRequest;
    }

    public CertificateRequestDto setCertificateRequest(final String certificateRequest) {
        this.certificateRequest = certificateRequest;
        return this;
    }

}
