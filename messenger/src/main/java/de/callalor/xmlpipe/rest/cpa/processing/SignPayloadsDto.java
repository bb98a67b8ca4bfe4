/*
 * Carries the outbound signing settings as a JSON-facing DTO whose setters return the instance for
 * chaining. ProcessingDtoFactory fills it from the /sign options and writes it back there, and the
 * @NotNull constraints require hash algorithm, encryption algorithm and format to be set.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureFormat;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * NON_NULL omits null fields from the JSON, but the primitive includeSigningCertificate is always
 * serialized.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for signing payloads",
        name =  "Agreement.Processing.SignPayloads"
)
public class SignPayloadsDto {
    @NotNull
    @Schema(description = "Signature hash algorithm")
    private HashAlgorithm hashAlgorithm;

    /**
     * The factory sets this to RSA only when the hash algorithm resolved to non-null, so an
     * unresolved hash leaves both fields null.
     */
    @NotNull
    @Schema(description = "Signature encryption algorithm")
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

    /**
     * Together with the hash algorithm this forms the single /sign option value; PKCS7 also
     * decides whether the PKCS7 options are written.
     */
    @NotNull
    @Schema(description = "Format of the signature data")
    private SignatureFormat signatureFormat;

    /**
     * The factory reads this from /sign/certificateAlias and writes it back to the same path.
     */
    @PartnerCertificate(remote = false)
    @Schema(description = "Identifier of the own partner certificate used for signing the payload")
    @TrimmedField
    private String ownPartnerCertificateId;

    /**
     * Written back only when signatureFormat is PKCS7; when absent from the options it stays
     * false.
     */
    @Schema(description = "For the PKCS7 signature format it is possible to include the signing certificate. " +
            "This results in a larger signature data block, but it allows the receiver to validate the signature " +
            "even if the certificate is not known by the receiver.")
    private boolean includeSigningCertificate;

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public SignPayloadsDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    public SignPayloadsDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }

    public SignatureFormat getSignatureFormat() {
        return signatureFormat;
    }

    public SignPayloadsDto setSignatureFormat(SignatureFormat signatureFormat) {
        this.signatureFormat = signatureFormat;
        return this;
    }

    public String getOwnPartnerCertificateId() {
        return ownPartnerCertificateId;
    }

    public SignPayloadsDto setOwnPartnerCertificateId(String ownPartnerCertificateId) {
        this.ownPartnerCertificateId = ownPartnerCertificateId;
        return this;
    }

    public boolean isIncludeSigningCertificate() {
        return includeSigningCertificate;
    }

    public SignPayloadsDto setIncludeSigningCertificate(boolean includeSigningCertificate) {
        this.includeSigningCertificate = includeSigningCertificate;
        return this;
    }
}
