/*
 * Describes the hash and signature algorithms that incoming messages are expected to be signed
 * with. It has the same two required fields and the same class-level "AS1" algorithm constraint as
 * ExpectSignedAcknowledgementsDto. Null fields are omitted from the JSON.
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
 * Applied to the whole object, so the check can see both algorithm fields at once.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@SignatureEncryptionAlgorithmConstraint(type = "AS1")
@Schema(name = "Agreement.AS123.ExpectSignedMessages")
public class ExpectSignedMessagesDto {

    /**
     * Null fails validation; the same holds for the signature algorithm.
     */
    @NotNull
    private HashAlgorithm hashAlgorithm;

    @NotNull
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;


    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    /**
     * Setters return this for chaining.
     */
    public ExpectSignedMessagesDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }

    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public ExpectSignedMessagesDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

}
