/*
 * Describes the signature expected on received payloads as three required values: the hash
 * algorithm, the signature encryption algorithm and the signature format. All three carry NotNull,
 * so a validated object must have each one set, and setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected signed payloads", name = "Agreement.Processing.ExpectSignedPayloads")
public class ExpectSignedPayloadsDto {

    /**
     * The hash and signature algorithm types come from the processing data package, not the
     * packaging ones; no constraint on this class checks whether the two form a supported pair,
     * only that each is present.
     */
    @Schema(description = "The expected signature hash algorithm")
    @NotNull
    private HashAlgorithm hashAlgorithm;

    @Schema(description = "The expected signature encryption algorithm")
    @NotNull
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

    /**
     * The format is validated on its own, with no link to the chosen algorithms.
     */
    @Schema(description = "The expected format of the signature data")
    @NotNull
    private SignatureFormat signatureFormat;

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public ExpectSignedPayloadsDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    public ExpectSignedPayloadsDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }

    public SignatureFormat getSignatureFormat() {
        return signatureFormat;
    }

    public ExpectSignedPayloadsDto setSignatureFormat(SignatureFormat signatureFormat) {
        this.signatureFormat = signatureFormat;
        return this;
    }
}
