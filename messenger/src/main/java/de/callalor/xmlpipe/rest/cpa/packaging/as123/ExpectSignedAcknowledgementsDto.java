/*
 * Describes the hash and signature algorithms that acknowledgements received from the partner are
 * expected to be signed with. Both fields are required, and a class-level constraint parameterized
 * with "AS1" receives the whole object, so it can check the two algorithms together. Null fields
 * are omitted from the JSON.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Class-level, so it is evaluated against the complete DTO rather than a single field.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@SignatureEncryptionAlgorithmConstraint(type = "AS1")
@Schema(description = "Packaging options for expecting signed acknowledgements", name = "Agreement.AS123.ExpectSignedAcknowledgements")
public class ExpectSignedAcknowledgementsDto {

    /**
     * Null fails validation, as does the signature algorithm below.
     */
    @NotNull
    private HashAlgorithm hashAlgorithm;

    @NotNull
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;


    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Setters return this for chaining.
     */
    public ExpectSignedAcknowledgementsDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    public ExpectSignedAcknowledgementsDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }
}
