/*
 * Describes the encryption expected on received payloads: the content encryption algorithm and the
 * format of the encrypted data, both required to be non-null under validation. Unlike the outgoing
 * encryption settings, it carries no partner certificate identifier. Setters return this so calls
 * can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected encrypted payloads", name = "Agreement.Processing.ExpectEncryptedPayloads")
public class ExpectEncryptedPayloadsDto {

    /**
     * Both fields use the same algorithm and format types as the outgoing encryption settings, so
     * the values a sender chooses and a receiver expects come from one set.
     */
    @NotNull
    @Schema(description = "The expected encryption algorithm")
    private EncryptionAlgorithm contentEncryptionAlgorithm;

    @NotNull
    @Schema(description = "The expected format of the encrypted data")
    private EncryptionFormat format;

    public EncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    public ExpectEncryptedPayloadsDto setContentEncryptionAlgorithm(EncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public EncryptionFormat getFormat() {
        return format;
    }

    public ExpectEncryptedPayloadsDto setFormat(EncryptionFormat format) {
        this.format = format;
        return this;
    }
}
