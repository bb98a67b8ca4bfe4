/*
 * Carries the answer to a status query for a server certificate signing request: whether one is
 * pending, plus its subject, key pair algorithm and PEM text. Setters return the instance so all
 * fields can be filled in one chained expression. Fields that are never set remain null, and
 * pending stays false.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import io.swagger.v3.oas.annotations.media.Schema;

public class ServerCertificateRequestStatusDto {

    @Schema(description = "Whether a certificate request is currently pending")
    private boolean pending;

    @Schema(description = "The subject of the pending certificate request")
    private String subject;

    @Schema(description = "The key pair algorithm information of the pending certificate request")
    private String keyPairAlgo;

    @Schema(description = "The PEM-encoded certificate signing request text, if it is still available")
    private String certificateRequest;

    public boolean isPending() {
        return pending;
    }

    /**
     * Returns this so calls can be chained, for example new
     * ServerCertificateRequestStatusDto().setPending(true).setSubject(subject).
     */
    public ServerCertificateRequestStatusDto setPending(boolean pending) {
        this.pending = pending;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public ServerCertificateRequestStatusDto setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getKeyPairAlgo() {
        return keyPairAlgo;
    }

    public ServerCertificateRequestStatusDto setKeyPairAlgo(String keyPairAlgo) {
        this.keyPairAlgo = keyPairAlgo;
        return this;
    }

    public String getCertificateRequest() {
        return certificateRequest;
    }

    public ServerCertificateRequestStatusDto setCertificateRequest(String certificateRequest) {
        this.certificateRequest = certificateRequest;
        return this;
    }
}
