/*
 * Describes how outgoing messages are signed: a hash algorithm, a signature algorithm and the id
 * of our own certificate. Its fields and constraints match SignAcknowledgementsDto: both
 * algorithms are required, a class-level "AS1" constraint checks the whole object, and the
 * certificate id is marked remote = false. Null fields are omitted from the JSON.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@SignatureEncryptionAlgorithmConstraint(type = "AS1")
@Schema(description = "Packaging options for signing messages", name = "Agreement.AS123.SignMessages")
public class SignMessagesDto {

    /**
     * Null fails validation; the same holds for the signature algorithm.
     */
    @NotNull
    private HashAlgorithm hashAlgorithm;

    @NotNull
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

    /**
     * Marked remote = false, as in SignAcknowledgementsDto; there is no NotNull, so null passes
     * the field constraints.
     */
    @PartnerCertificate(remote = false)
    @TrimmedField
    private String ownPartnerCertificateId;


    public HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Setters return this for chaining.
     */
    public SignMessagesDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    public SignMessagesDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }

    public String getOwnPartnerCertificateId() {
        return ownPartnerCertificateId;
    }

    public SignMessagesDto setOwnPartnerCertificateId(String ownPartnerCertificateId) {
        this.ownPartnerCertificateId = ownPartnerCertificateId;
        return this;
    }
}
