/*
 * Holds the compression algorithm expected on incoming payloads, required to be non-null under
 * validation; it has the same shape as the outgoing compression settings, and its setter returns
 * this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.CompressionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for expected compressed payloads", name = "Agreement.Processing.ExpectCompressedPayloads")
public class ExpectCompressedPayloadsDto {

    /**
     * An unset algorithm is omitted from JSON output, and a null one fails validation.
     */
    @NotNull
    @Schema(description = "The expected compression algorithm that is used to compress messages.")
    private CompressionAlgorithm algorithm;

    public CompressionAlgorithm getAlgorithm() {
        return algorithm;
    }

    public ExpectCompressedPayloadsDto setAlgorithm(CompressionAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }
}
