/*
 * Carries the settings for encrypting payloads: the content encryption algorithm, the format of
 * the encrypted data and the identifier of the partner certificate used for encryption. Algorithm
 * and format must be non-null under validation. Each setter returns this, so a configuration can
 * be built in one chained expression.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionFormat;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Null fields, such as an unset certificate identifier, are omitted from JSON output.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for encrypt payloads", name = "Agreement.Processing.EncryptPayloads")
public class EncryptPayloadsDto {

    @NotNull
    @Schema(description = "The encryption algorithm")
    private EncryptionAlgorithm contentEncryptionAlgorithm;

    @NotNull
    @Schema(description = "Format of the encrypted data")
    private EncryptionFormat format;

    /**
     * Unlike the two fields above, no NotNull applies here; any check of the identifier comes from
     * the PartnerCertificate constraint with remote set to true.
     */
    @PartnerCertificate(remote = true)
    @TrimmedField
    @Schema(description = "Identifier of the communication partner certificate used for encryption of the payload")
    private String communicationPartnerCertificateId;

    public EncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public EncryptPayloadsDto setContentEncryptionAlgorithm(EncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public EncryptionFormat getFormat() {
        return format;
    }

    public EncryptPayloadsDto setFormat(EncryptionFormat format) {
        this.format = format;
        return this;
    }

    public String getCommunicationPartnerCertificateId() {
        return communicationPartnerCertificateId;
    }

    public EncryptPayloadsDto setCommunicationPartnerCertificateId(String communicationPartnerCertificateId) {
        this.communicationPartnerCertificateId = communicationPartnerCertificateId;
        return this;
    }
}
