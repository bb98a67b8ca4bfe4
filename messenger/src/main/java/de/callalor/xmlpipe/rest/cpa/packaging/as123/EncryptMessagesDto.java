/*
 * Describes how outgoing AS1/AS2/AS3-style messages are to be encrypted: a content encryption
 * algorithm, a key encryption algorithm and the id of the partner certificate to encrypt with.
 * Bean validation requires both algorithms, and the certificate id carries a partner-certificate
 * constraint marked remote, unlike the signing DTOs, which mark theirs as not remote. Null fields
 * are left out of the JSON.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.KeyEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS123.EncryptMessages")
public class EncryptMessagesDto {

    /**
     * Null fails bean validation, as does the key algorithm below.
     */
    @NotNull
    private ContentEncryptionAlgorithm contentEncryptionAlgorithm;

    @NotNull
    private KeyEncryptionAlgorithm keyEncryptionAlgorithm;

    /**
     * Marked remote = true, whereas SignMessagesDto and SignAcknowledgementsDto use remote = false
     * for their own certificate ids; this field has no NotNull.
     */
    @PartnerCertificate(remote = true)
    @TrimmedField
    private String communicationPartnerCertificateId;


    public ContentEncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    /**
     * Setters return this so a DTO can be built in one chained expression.
     */
    public EncryptMessagesDto setContentEncryptionAlgorithm(ContentEncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public KeyEncryptionAlgorithm getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public EncryptMessagesDto setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        return this;
    }

    public String getCommunicationPartnerCertificateId() {
        return communicationPartnerCertificateId;
    }

    public EncryptMessagesDto setCommunicationPartnerCertificateId(String communicationPartnerCertificateId) {
        this.communicationPartnerCertificateId = communicationPartnerCertificateId;
        return this;
    }

}
