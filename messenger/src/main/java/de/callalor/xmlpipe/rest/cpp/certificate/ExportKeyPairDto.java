/*
 * Returns an exported key pair: the id it was stored under, and the keystore as Base64 text.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

/**
 * Null fields are omitted from the output, so a response without a keystore shows only the id.
 */
@Validated
@Schema(description = "Describes a KeyPair to be exported")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExportKeyPairDto {

    @Schema(description = "The KeyPair id")
    @TrimmedField
    private String id;

    @Schema(description = "PK12 Format base64 encoded keystore")
    @TrimmedField
    private String keystore;

    public String getKeystore() {
        return keystore;
    }

    public ExportKeyPairDto setKeystore(String keystore) {
        this.keystore = keystore;
        return this;
    }

    public String getId() {
        return id;
    }

    public ExportKeyPairDto setId(String id) {
        this.id = id;
        return this;
    }
}
