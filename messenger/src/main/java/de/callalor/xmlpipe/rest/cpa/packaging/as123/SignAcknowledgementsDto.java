/*
 * Describes how acknowledgements sent to the partner are signed: a hash algorithm, a signature
 * algorithm and the id of one of our own certificates. Both algorithms are required, a class-level
 * "AS1" constraint checks the object as a whole, and the certificate id carries a
 * partner-certificate constraint with remote = false. Null fields are omitted from the JSON.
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
@Schema(description = "Packaging options for signing acknowledgements", name = "Agreement.AS123.SignAcknowledgements")
public class SignAcknowledgementsDto {

    /**
     * Null fails validation, as does the signature algorithm below.
     */
    @NotNull
    private HashAlgorithm hashAlgorithm;

    @NotNull
    private SignatureEncryptionAlgorithm signatureEncryptionAlgorithm;

    /**
     * Marked remote = false, unlike EncryptMessagesDto, which uses remote = true for the partner's
     * certificate. There is no NotNull here.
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
    public SignAcknowledgementsDto setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public SignatureEncryptionAlgorithm getSignatureEncryptionAlgorithm() {
        return signatureEncryptionAlgorithm;
    }

    public SignAcknowledgementsDto setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
        this.signatureEncryptionAlgorithm = signatureEncryptionAlgorithm;
        return this;
    }

    public String getOwnPartnerCertificateId() {
        return ownPartnerCertificateId;
    }

    public SignAcknowledgementsDto setOwnPartnerCertificateId(String ownPartnerCertificateId) {
        this.ownPartnerCertificateId = ownPartnerCertificateId;
        return this;
    }
}
