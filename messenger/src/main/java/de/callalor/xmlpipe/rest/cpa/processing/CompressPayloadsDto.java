/*
 * Holds the algorithm used to compress messages, which must be non-null when the object is
 * validated; the setter returns the object itself so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.CompressionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Null fields are left out when the object is written to JSON.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "These settings contain the parameter for compress payloads", name = "Agreement.Processing.CompressPayloads")
public class CompressPayloadsDto {

    @NotNull
    @Schema(description = "The compression algorithm that is used to compress messages.")
    private CompressionAlgorithm algorithm;

    public CompressionAlgorithm getAlgorithm() {
        return algorithm;
    }

    public CompressPayloadsDto setAlgorithm(CompressionAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }
}
